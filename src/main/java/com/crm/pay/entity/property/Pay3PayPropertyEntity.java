/*
 * Holds the deposit API settings: a secret, the token, payment-method, checkout, query and
 * callback URLs, and a list of pay types.
 */
package com.crm.pay.entity.property;

import java.util.List;

import lombok.Data;

/**
 * Pay3PayPropertyEntity 存款API接口配置类
 */
@Data
public class Pay3PayPropertyEntity {

    private String apiSecret;

    private String tokenUrl;

    private String paymentMethodsUrl;

    private String checkoutOrderUrl;

    /**
     * Lombok derives getQueryOrdeUrlr and setQueryOrdeUrlr from this exact name.
     */
    private String queryOrdeUrlr;

    private String callbackUrlUrl;

    private String baseUrl;

    private List<Pay3PayTypePropertyEntity> payType;
}
