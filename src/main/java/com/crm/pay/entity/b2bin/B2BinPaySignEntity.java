/*
 * Time and hash strings, nested as sign inside B2BinCallbackEntity.
 */
package com.crm.pay.entity.b2bin;

import lombok.Data;

@Data
public class B2BinPaySignEntity {
    private String time;
    private String hash;
}
