/*
 * Middle level of the callback: an event string and one item.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody.callback;

import lombok.Data;

@Data
public class VaultodyDataEntity {
    private String event;
    private VaultodyItemEntity item;
}
