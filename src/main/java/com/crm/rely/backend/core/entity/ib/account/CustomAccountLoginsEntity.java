/*
 * Holds one login number with its platform name as a Lombok bean.
 */
package com.crm.rely.backend.core.entity.ib.account;

import lombok.Data;

@Data
public class CustomAccountLoginsEntity {
    private Long login;
    private String platform;
}
