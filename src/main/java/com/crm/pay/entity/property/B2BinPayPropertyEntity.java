/*
 * Key, secret, tokenHead, URLs and wallet strings, a single currency string, and a currencys list
 * of per-currency entries; Lombok names its getter getCurrencys.
 */
package com.crm.pay.entity.property;

import com.crm.pay.entity.b2bin.B2BinPayCurrencyPropertyEntity;
import java.util.List;
import lombok.Data;

@Data
public class B2BinPayPropertyEntity {
    private String key;
    private String secret;
    private String tokenHead;
    private String baseUrl;
    private String wallet;
    private String currency;
    private String receiveUrl;
    private String successUrl;
    private String errorUrl;
    private List<B2BinPayCurrencyPropertyEntity> currencys;
}
