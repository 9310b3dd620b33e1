/*
 * Adds the modifying IP, time and user on top of the remittance update fields.
 */
package com.crm.rely.backend.core.entity.system.remittance;

import lombok.Data;

import java.util.Date;

@Data
public class SysRemittanceChannelBasehUpdateEntity extends SysRemittanceChannelUpdateEntity {
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
