/*
 * Pairs one customId and one login with a single closeFunction value.
 */
package com.crm.rely.backend.core.entity.custom.login;

import lombok.Data;

@Data
public class CustomLoginValidatedCloseFunctionEntity {
    private Long customId;
    private Long login;
    private String closeFunction;
}
