/*
 * Filters remittance channels by cId, country, state and a channel code list.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import lombok.Data;

import java.util.List;

@Data
public class SysRemittanceChannelListEntity {
    private Long cId;
    private String country;
    private String state;
    private List<String> channelCode;
}
