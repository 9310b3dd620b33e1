/*
 * Maps a merchant buy-order callback body; fastjson binds each field to the capitalized JSON key
 * in its annotation, such as MerchantUID, so Java names differ from wire names, and money stays a
 * string.
 */
package com.crm.pay.entity.callback.bear;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class BearExBodyPayCallbackEntity {
    /**
     * 账号
     */
    @JSONField(name = "MerchantUID")
    private String merchantUID;
    /**
     * 订单号
     */
    @JSONField(name = "MerchantBuyOrderNo")
    private String merchantBuyOrderNo;
    /**
     * 状态
     */
    @JSONField(name = "MerchantBuyOrderStatus")
    private String merchantBuyOrderStatus;
    /**
     * 数量
     */
    @JSONField(name = "MerchantBuyOrderMoney")
    private String merchantBuyOrderMoney;
}
