/*
 * Lombok bean holding Kubo authentication data, including a nested KuboAuthResultDto result.
 */
package com.crm.pay.dto.kubo;

import lombok.Data;

@Data
public class KuboAuthDto {

  private String  partnerId;

  private KuboAuthResultDto result;

  private String  timestamp;

  private String  LoginName;

  private String  AuthToken;
}
