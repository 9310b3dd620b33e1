/*
 * Adds the modifying IP, time and user to every remit channel update field.
 */
package com.crm.rely.backend.core.entity.system.remit;

import lombok.Data;

import java.util.Date;

@Data
public class SysRemitChannelBaseUpdateEntity extends SysRemitChannelUpdateEntity {
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
}
