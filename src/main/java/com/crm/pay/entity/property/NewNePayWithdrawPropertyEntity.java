package com.crm.pay.entity.property;

import lombok.Data;

/**
 * 取款属性实体
 */

@Data
public class NewNePayWithdrawPropertyEntity {
    /** 基本请求URL */
    private String baseUrl;
    /** 取款请求URL */
    private String withdrawUrl;
    /** 取款查询URL */
    private String withdrawQueryUrl;

    /** 异步通知URL */
    private String notifyUrl;
    /** 异步通知URL(代收代付) */
    private String agentNotifyUrl;

    /** 商户编号 */
    private String scode;
    /** hashKey */
    private String hashKey;
    /** hashKeyIv */
    private String hashIv;

}
