package com.crm.pay.entity.callback.stic;

import lombok.Data;

/**
 * Stic支付回调报文的实体类
 */
@Data
public class SticCallbackEntity {
    /**
     * 报文信息
     */
    private String callback;
}
