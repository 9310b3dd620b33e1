/*
 * Lombok @Data bean pairing a bank code with source and contract addresses.
 */
package com.crm.pay.entity.property;

import lombok.Data;

/**
 * 属性对象
 */
@Data
public class VaultodyPayWithdrawAddressPropertyEntity {

    private String bankCode;

    private String fromAddress;

    private String contractAddress;

}
