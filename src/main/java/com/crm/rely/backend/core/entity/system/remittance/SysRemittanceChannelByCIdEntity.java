/*
 * Holds a single cId, with no validation constraint on it.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import lombok.Data;

@Data
public class SysRemittanceChannelByCIdEntity {
    private Long cId;
}
