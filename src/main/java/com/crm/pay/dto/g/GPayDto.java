/*
 * Carries an order status result, mapping snake_case JSON keys through fastjson and creating
 * instances through a Lombok constructor that takes every field.
 */
package com.crm.pay.dto.g;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * G 平台订单状态dto
 */
@AllArgsConstructor
@Data
public class GPayDto {
    /**
     * The generated constructor takes the fields in declaration order: this order number first,
     * then the second one, the status and the error message.
     */
    @JSONField(name = "company_order_num")
    private String companyOrderNum;

    @JSONField(name = "mownecum_order_num")
    private String mownecumOrderNum;

    /**
     * A primitive int, so a missing status stays 0 rather than null.
     */
    @JSONField(name = "status")
    private int status;

    @JSONField(name = "error_msg")
    private String errorMsg;
}
