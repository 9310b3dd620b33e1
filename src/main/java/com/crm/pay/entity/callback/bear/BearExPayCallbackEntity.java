package com.crm.pay.entity.callback.bear;

import lombok.Data;

/**
 * data: JSON text of a BearExBodyPayCallbackEntity, sign: MD5(data + callbackKey)
 */
@Data
public class BearExPayCallbackEntity {
    private String data;
    private String sign;
}
