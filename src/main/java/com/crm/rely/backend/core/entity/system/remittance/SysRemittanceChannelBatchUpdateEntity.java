/*
 * Groups many remittance channel updates under a single email and emailCode pair.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import lombok.Data;

import java.util.List;

@Data
public class SysRemittanceChannelBatchUpdateEntity {
    private List<SysRemittanceChannelBasehUpdateEntity> data;
    private String email;
    private String emailCode;
}
