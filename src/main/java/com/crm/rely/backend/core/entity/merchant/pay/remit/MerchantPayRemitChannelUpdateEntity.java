/*
 * Only a Long id for the remit channel update, unconstrained.
 */
package com.crm.rely.backend.core.entity.merchant.pay.remit;

import lombok.Data;

@Data
public class MerchantPayRemitChannelUpdateEntity {
    private Long id;
}
