/*
 * Holds a Long id as its one and only field here.
 */
package com.crm.rely.backend.core.entity.merchant.pay.remittance.channel;

import lombok.Data;

@Data
public class MerchantPayRemittanceChannelUpdateEntity {
    private Long id;
}
