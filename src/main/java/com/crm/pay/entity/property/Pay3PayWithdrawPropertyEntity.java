/*
 * Holds the withdrawal payout API settings: secret, client id, token and order URLs, plain and
 * agent callbacks, and pay types sharing the deposit entry type.
 */
package com.crm.pay.entity.property;

import java.util.List;

import lombok.Data;

/**
 * Pay3PayWithdrawPropertyEntity 提款代付API接口配置类
 */
@Data
public class Pay3PayWithdrawPropertyEntity {

    private String apiSecret;
    private String clientId;
    private String tokenUrl;
    private String baseUrl;
    private String paymentMethodsUrl;
    private String payoutOrderUrl;
    private String queryOrderUrl;
    private String callbackUrl;
    private String agentCallbackUrl;
    /**
     * The Lombok getter returns this list reference directly, or null if never set.
     */
    private List<Pay3PayTypePropertyEntity> payType;

}
