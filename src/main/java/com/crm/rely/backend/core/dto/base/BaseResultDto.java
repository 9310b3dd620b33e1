/*
 * Builds answers as a code, a message key and optional data through static factories: the success
 * factories set 200 and the key success unless a message is passed, while error defaults to 500
 * and the key system_error.
 */
package com.crm.rely.backend.core.dto.base;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * code 200 = success; msg is a message-bundle key, translated when the answer is written.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class BaseResultDto<T> {
    private int code;
    private String msg;
    private T data;

    /**
     * Leaves data null; the error factories use it because they carry no payload.
     */
    public BaseResultDto(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static <T> BaseResultDto<T> success() {
        return new BaseResultDto<>(200, "success");
    }

    public static <T> BaseResultDto<T> success(T data) {
        return new BaseResultDto<>(200, "success", data);
    }

    public static <T> BaseResultDto<T> success(String msg, T data) {
        return new BaseResultDto<>(200, msg, data);
    }

    /**
     * Delegates to error(String), so the code is 500.
     */
    public static <T> BaseResultDto<T> error() {
        return error("system_error");
    }

    public static <T> BaseResultDto<T> error(String msg) {
        return new BaseResultDto<>(500, msg);
    }

    public static <T> BaseResultDto<T> error(int code, String msg) {
        return new BaseResultDto<>(code, msg);
    }
}
