/*
 * Innermost callback details: transaction and request ids, address, amount, blockchain, direction
 * and status as strings, plus token and mined-block objects.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody.callback;

import lombok.Data;

@Data
public class VaultodyItemEntity {
    private String transactionId;
    private String requestId;
    private String address;
    private String amount;
    private String blockchain;
    private String direction;
    private String status;
    private VaultodyTokenEntity token;
    private VaultodyMinedInBlockEntity minedInBlock;
}
