/*
 * Holds the two order numbers carried in a callback's data object.
 */
package com.crm.pay.dto.callback.otc365.cn;

import lombok.Data;

/**
 * 聚合支付回调 response["data"] 数据参数
 */
@Data
public class Otc365CnCallbackResponseDataDto {
    private String otcOrderNum;
    private String companyOrderNum;
}
