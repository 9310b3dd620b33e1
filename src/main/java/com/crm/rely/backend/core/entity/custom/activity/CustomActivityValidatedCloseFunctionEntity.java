/*
 * Pairs a customId and one login with a closeFunction string.
 */
package com.crm.rely.backend.core.entity.custom.activity;

import lombok.Data;

@Data
public class CustomActivityValidatedCloseFunctionEntity {
    private Long customId;
    private Long login;
    private String closeFunction;
}
