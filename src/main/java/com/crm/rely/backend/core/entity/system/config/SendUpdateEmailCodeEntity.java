/*
 * Records the email, IP, time and user for sending an update code.
 */
package com.crm.rely.backend.core.entity.system.config;

import lombok.Data;

import java.util.Date;

@Data
public class SendUpdateEmailCodeEntity {
    private String email;
    private String ip;
    private Date time;
    private Long user;
}
