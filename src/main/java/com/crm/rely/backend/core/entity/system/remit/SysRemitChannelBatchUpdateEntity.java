/*
 * Batches several remit channel updates under one email and emailCode pair.
 */
package com.crm.rely.backend.core.entity.system.remit;

import lombok.Data;

import java.util.List;

@Data
public class SysRemitChannelBatchUpdateEntity {
    private List<SysRemitChannelBaseUpdateEntity> data;
    private String email;
    private String emailCode;
}
