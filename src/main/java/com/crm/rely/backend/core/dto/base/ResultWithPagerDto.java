/*
 * Paged list answers: data is a List of T and pager carries the PageDto paging; every constructor
 * except the no-argument one sets code 200 and message success.
 */
package com.crm.rely.backend.core.dto.base;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.ArrayList;
import java.util.List;

@Getter
@Setter
@NoArgsConstructor
public class ResultWithPagerDto<T> extends BaseResultDto<List<T>> {
    private PageDto pager;

    /**
     * Starts data as an empty ArrayList, never null, when no rows are given.
     */
    public ResultWithPagerDto(PageDto pager) {
        this(pager, new ArrayList<>());
    }

    public ResultWithPagerDto(PageDto pager, List<T> data) {
        super(200, "success", data);
        this.pager = pager;
    }

    public static <T> ResultWithPagerDto<T> success(PageDto pager) {
        return new ResultWithPagerDto<>(pager);
    }

    /** data is typed by the caller's answer (some callers hand over a sibling DTO list) */
    @SuppressWarnings("unchecked")
    public static <T> ResultWithPagerDto<T> success(PageDto pager, List<?> data) {
        return new ResultWithPagerDto<>(pager, (List<T>) data);
    }

    /**
     * Builds with 200 and success first, then overwrites code and msg with the given values.
     */
    public static <T> ResultWithPagerDto<T> result(int code, String msg, PageDto pager, List<T> data) {
        ResultWithPagerDto<T> dto = new ResultWithPagerDto<>(pager, data);
        dto.setCode(code);
        dto.setMsg(msg);
        return dto;
    }
}
