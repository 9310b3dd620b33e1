/*
 * Stores a merId and seqId with requestBody and responseBody strings.
 */
package com.crm.rely.backend.core.entity.merchant.pay.request;

import lombok.Data;

@Data
public class MerchantPayRequestAddEntity {
    private Long merId;
    private String seqId;
    private String requestBody;
    private String responseBody;
}
