/*
 * Pairs an email to send with a cId; @AllArgsConstructor replaces the no-argument constructor
 * @Data would give, so both values are passed in declaration order.
 */
package com.crm.rely.backend.core.entity.web.notice.record;

import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class WebNoticeRecordAndEmailMqEntity {
    private SysEmailSendEntity sysEmailSendEntity;
    private Long cId;
}
