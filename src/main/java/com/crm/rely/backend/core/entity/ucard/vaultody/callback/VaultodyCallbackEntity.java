/*
 * Top of a nested callback body; its one field holds the data level.
 */
package com.crm.rely.backend.core.entity.ucard.vaultody.callback;

import lombok.Data;

@Data
public class VaultodyCallbackEntity {
    private VaultodyDataEntity data;
}
