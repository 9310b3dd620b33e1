/*
 * Holds id, customId, userId, an integer defaultBank flag, an ip string and a Date time.
 */
package com.crm.rely.backend.core.entity.custom.bank;

import java.util.Date;

import lombok.Data;

@Data
public class CustomBankSaveEntity {
    private Long id;
    private Long customId;
    private Integer defaultBank;
    private String ip;
    private Date time;
    private Long userId;
}
