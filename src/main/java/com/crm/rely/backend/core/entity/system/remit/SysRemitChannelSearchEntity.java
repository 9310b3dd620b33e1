/*
 * Searches remit channels by code, name, enName, valid and bankValid, paged by a PageDto.
 */
package com.crm.rely.backend.core.entity.system.remit;

import com.crm.rely.backend.core.dto.base.PageDto;
import lombok.Data;

@Data
public class SysRemitChannelSearchEntity {
    private String code;
    private String name;
    private String enName;
    private Integer valid;
    private Integer bankValid;
    private PageDto page;
}
