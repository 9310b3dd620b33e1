/*
 * Same as the single-login variant, but takes a list of logins instead.
 */
package com.crm.rely.backend.core.entity.custom.activity;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityValidatedLoginsCloseFunctionEntity {
    private Long customId;
    private List<Long> logins;
    private String closeFunction;
}
