/*
 * Pairs one cId with a list of remittance channel codes.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import lombok.Data;

import java.util.List;

@Data
public class SysRemittanceChannelUpdateCustomByCIdEntity {
    private Long cId;
    private List<String> remittanceChannelCodes;
}
