/*
 * Request update input consisting of a lone Long id field.
 */
package com.crm.rely.backend.core.entity.merchant.pay.request;

import lombok.Data;

@Data
public class MerchantPayRequestUpdateEntity {
    private Long id;
}
