/*
 * Carries a Korapay checkout's payment reference and URL, with fastjson reading the URL from the
 * checkout_url key.
 */
package com.crm.pay.dto.korapay.checkout;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class KorapayCheckoutRequestPayDataDto {

  /**
   * 支付订单号码
   */
  private String  reference;

  /**
   * 支付地址
   */
  @JSONField(name = "checkout_url")
  private String  checkoutUrl;
}
