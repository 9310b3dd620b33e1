/*
 * Filters remit channels by cId, country and a list of channel codes.
 */
package com.crm.rely.backend.core.entity.system.remit;

import lombok.Data;

import java.util.List;

@Data
public class SysRemitChannelListEntity {
    private Long cId;
    private String country;
    private List<String> channelCode;
}
