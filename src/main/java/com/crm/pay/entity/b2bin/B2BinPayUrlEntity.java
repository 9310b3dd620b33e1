/*
 * Primitive int status defaults to 0; the other fields, some snake_case, are strings.
 */
package com.crm.pay.entity.b2bin;

import lombok.Data;

@Data
public class B2BinPayUrlEntity {
    private int status;
    private String message;
    private String url;
    private String tracking_id;
    private String callback_url;
    private String address;
}
