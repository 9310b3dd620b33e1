/*
 * Holds a payment callback's values in snake_case fields, with money as BigDecimal to keep exact
 * decimals and ids, times and the timestamp as Integer; Lombok @Data generates getters, setters,
 * equals, hashCode and toString.
 */
package com.crm.pay.entity.callback;

import java.math.BigDecimal;
import lombok.Data;

@Data
public class HuanyuPayCallbackEntity {
    private Integer merchant_id;
    private Integer order_id;// 平台订单id
    private String order_no;// 上游订单号
    private Integer order_type;
    private String status;// 状态
    private BigDecimal cny_amount;// 折合人民币
    private BigDecimal merchant_amount;// 商户实际应得
    private BigDecimal merchant_actual_amount;// 实际成交
    private BigDecimal service_amount;// 手续费
    private Integer createtime;
    private Integer updatetime;
    private Integer timestamp;//请求时间戳
    private String nonce;//随机字符串
    private String signature;//签名
}
