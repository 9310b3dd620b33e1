/*
 * Mostly snake_case strings describing one payment, with a list of transactions, a nested currency
 * object and a sign object instead of a plain sign string.
 */
package com.crm.pay.entity.callback;

import com.crm.pay.entity.b2bin.B2BinPayCurrencyEntity;
import com.crm.pay.entity.b2bin.B2BinPaySignEntity;
import com.crm.pay.entity.b2bin.B2BinPayTransactionEntity;
import java.util.List;
import lombok.Data;

@Data
public class B2BinCallbackEntity {
    private String id;
    private String url;
    private String address;
    private String created;
    private String expired;
    private String status;
    private String tracking_id;
    private String callback_url;
    private String success_url;
    private String error_url;
    private String amount;
    private String actual_amount;
    private String pow;
    private String message;
    private List<B2BinPayTransactionEntity> transactions;
    /**
     * sign is a B2BinPaySignEntity with time and hash strings, so getSign returns an object, not
     * text.
     */
    private B2BinPaySignEntity sign;
    private B2BinPayCurrencyEntity currency;
}
