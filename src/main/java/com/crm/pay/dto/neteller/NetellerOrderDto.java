/*
 * Models a Neteller payment order as a Lombok bean: identifiers, status and status timestamps,
 * amount and currency, plus nested billing details, gateway response, Neteller data and two link
 * lists. The amount and the time fields are plain strings, so callers must parse them, while the
 * order lifetime is an Integer number of seconds.
 */
package com.crm.pay.dto.neteller;

import java.util.List;
import lombok.Data;

/**
 * Because dupCheck and liveMode are Boolean wrappers, Lombok names their getters getDupCheck and
 * getLiveMode, and they can return null when unset.
 */
@Data
public class NetellerOrderDto {
  //订单号
  private String                           id;
  //支付方式
  private String                           paymentType;
  //支付句柄令牌
  private String                           paymentHandleToken;
  //商户参考号
  private String                           merchantRefNum;
  //币种
  private String                           currencyCode;
  //是否开启重复校验
  private Boolean                          dupCheck;
  //状态
  private String                           status;
  //是否生产模式
  private Boolean                          liveMode;
  private String                           usage;
  private String                           action;
  private String                           executionMode;
  //金额
  private String                           amount;
  private NetellerOrderBillingDetailDto    billingDetails;
  private String                           customerIp;
  //有效时间（秒）
  private Integer                          timeToLiveSeconds;
  private NetellerOrderGatewayResponseDto  gatewayResponse;
  private NetellerOrderNetellerDto         neteller;
  /**
   * returnLinks and links keep NetellerOrderLinkDto entries in two separate lists.
   */
  private List<NetellerOrderLinkDto>       returnLinks;
  //交易时间
  private String                           txnTime;
  //更新时间
  private String                           updatedTime;
  //状态时间
  private String                           statusTime;
  private List<NetellerOrderLinkDto>       links;
  //交易类型
  private String                           transactionType;
  //状态原因
  private String                           statusReason;
  //过期前状态
  private String                           statusBeforeExpiry;
  private String                           simulator;
  private String                           gatewayReconciliationId;
}
