/*
 * Holds a serial and cardNo with the requesting IP and time.
 */
package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

import java.util.Date;

@Data
public class CardSendEmailCodeEntity {
    private String serial;
    private String cardNo;
    private String ip;
    private Date time;
}
