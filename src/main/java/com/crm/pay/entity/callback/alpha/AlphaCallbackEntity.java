package com.crm.pay.entity.callback.alpha;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/**
 * The ordinals give the field order of the signed JSON body.
 */
@Data
public class AlphaCallbackEntity {
    @JSONField(ordinal = 1)
    private String id;
    @JSONField(ordinal = 2)
    private String foreign_id;
    @JSONField(ordinal = 3)
    private CurrencyReceivedCallbackEntity currency_received;
    @JSONField(ordinal = 4)
    private String status;
}
