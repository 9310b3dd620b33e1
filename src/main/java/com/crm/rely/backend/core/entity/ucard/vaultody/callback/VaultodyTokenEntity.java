/*
 * Holds only tokensAmount, kept as a string rather than a number.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody.callback;

import lombok.Data;

@Data
public class VaultodyTokenEntity {
    private String tokensAmount;
}
