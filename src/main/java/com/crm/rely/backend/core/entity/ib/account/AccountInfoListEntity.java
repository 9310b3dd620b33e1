/*
 * Holds an email with two Long ids, customId and cId, through Lombok accessors.
 */
package com.crm.rely.backend.core.entity.ib.account;

import lombok.Data;

@Data
public class AccountInfoListEntity {
    private Long cId;
    private String email;
    private Long customId;
}
