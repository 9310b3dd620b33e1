/*
 * Carries a callback's whole content as one raw string.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * Lombok generates the getter, setter, equals, hashCode and toString.
 */
@Data
public class SticCallbackEntity {

    /**
     * 回调内容
     */
    private String callback;

}
