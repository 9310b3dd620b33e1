/*
 * Describes one email to send: subject, an EmailSendEnum value, a template name with a
 * string-to-string map, users, a bcc integer with bccUsers, and the adding IP and time.
 */
package com.crm.rely.backend.core.entity.system.email;

import com.crm.rely.backend.core.constant.EmailSendEnum;
import lombok.Data;

import java.util.Date;
import java.util.Map;

@Data
public class SysEmailSendEntity {
    private String subject;
    private EmailSendEnum emailSendEnum;
    private String templateName;
    private Map<String, String> map;
    private String users;
    private Integer bcc;
    private String bccUsers;
    private String addIp;
    private Date addTime;
}
