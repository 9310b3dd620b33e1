/*
 * Applies one closeFunction value to a whole list of logins under a single customId.
 */
package com.crm.rely.backend.core.entity.custom.login;

import java.util.List;

import lombok.Data;

@Data
public class CustomLoginValidatedLoginsCloseFunctionEntity {
    private Long customId;
    private List<Long> logins;
    private String closeFunction;
}
