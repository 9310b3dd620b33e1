/*
 * Bundles an amount and a note with customId and cId, tagged with the CustomWalletSourceEnum value
 * that is fixed when the object is built.
 */
package com.crm.rely.backend.core.entity.custom.wallet.history;

import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomWalletHistoryAddEntity {
    private Long customId;
    private Long cId;
    private BigDecimal amount;
    private String note;
    private CustomWalletSourceEnum source;

    /**
     * This is the only constructor, because Lombok adds none once one is declared, so every
     * instance starts with its source set; setSource can still change it later.
     */
    public CustomWalletHistoryAddEntity(CustomWalletSourceEnum source) {
        this.source = source;
    }
}
