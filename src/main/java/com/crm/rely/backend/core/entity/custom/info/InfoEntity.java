package com.crm.rely.backend.core.entity.custom.info;

import com.crm.rely.backend.core.constant.PrefixEnum;
import lombok.Data;

/**
 * The signed-in user, kept by the sign-in service in Redis as JSON under the Access-Token.
 */
@Data
public class InfoEntity {
    private PrefixEnum prefix;
    private String firstName;
    private String middle;
    private String lastName;
    private CustomInfo customInfo;
    private IbInfo ibInfo;

    @Data
    public static class CustomInfo {
        private Long id;
        private Long cId;
        private Integer status;
        private String email;
        private String phone;
        private String country;
        private String state;
    }

    /** the agent (or sales) side */
    @Data
    public static class IbInfo {
        private Long id;
        private Long cId;
        private String email;
        private String stamp;
    }
}
