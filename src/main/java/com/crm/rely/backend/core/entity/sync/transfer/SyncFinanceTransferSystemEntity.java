/*
 * Describes one transfer between two logins: the withdraw side's login and platform, the deposit
 * side's login, platform, currency and type, with id, cId, email, serial, amount, sign and
 * secretKey.
 */
package com.crm.rely.backend.core.entity.sync.transfer;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class SyncFinanceTransferSystemEntity {
    private Long id;
    private Long cId;
    private String email;
    private String serial;
    private BigDecimal amount;
    private Long withdrawLogin;
    private String withdrawPlatform;
    private Long depositLogin;
    private String depositPlatform;
    private String depositCurrency;
    private Long depositType;
    private String sign;
    private String secretKey;
}
