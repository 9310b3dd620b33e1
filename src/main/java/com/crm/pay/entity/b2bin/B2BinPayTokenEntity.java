/*
 * Snake_case fields yield accessors such as getAccess_token; code stays an Integer.
 */
package com.crm.pay.entity.b2bin;

import lombok.Data;

@Data
public class B2BinPayTokenEntity {
    private String access_token;
    private String token_type;
    private Integer code;
    private String error;
}
