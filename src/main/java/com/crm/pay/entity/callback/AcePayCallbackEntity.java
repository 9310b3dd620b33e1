/*
 * Carries a payment callback's trade numbers, coins, trade state, total fee, completion time,
 * nonce and sign, all as strings.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class AcePayCallbackEntity {
    private String mech_trade_no;
    private String out_trade_no;
    private String main_coin;
    private String sub_coin;
    private String trade_state;
    private String total_fee;
    private String complete_time;
    private String nonce_str;
    private String sign;
}
