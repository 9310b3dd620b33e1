/*
 * Holds the fields of a withdrawal order query: the merchant order number, the query type and the
 * goods type. Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.crm.pay.entity.ugatepay;

import lombok.Data;

@Data
public class UGagePayWithdrawQueryEntity {

    /**
     * 商家订单号，保证每次请求唯一，不可重复
     */
    private String merchantSellOrderNo;

    /**
     * 查询订单方式，订单查询类型：1:根据商家提交订单号查询，2:根据UGatePay返回订单号查询，3:根据商家提交和UGatePay都查询，默认为1
     */
    private Integer withdrawInfoType;

    /**
     * 商品类型
     */
    private String payType;
}
