/*
 * Five strings, including checkoutUrl and timeLimit, the latter held as text.
 */
package com.crm.pay.entity.nganluong;

import lombok.Data;

@Data
public class NganluongCreateEntity {
    private String errorCode;
    private String description;
    private String checkoutUrl;
    private String timeLimit;
    private String token;
}
