/*
 * Reuses KoraCallbackDataEntity as data but carries no event field.
 */
package com.crm.pay.entity.callback.korapay.checkout;

import com.crm.pay.entity.callback.korapay.KoraCallbackDataEntity;
import lombok.Data;

@Data
public class KoraCheckoutCallbackEntity {
    private KoraCallbackDataEntity data;
}
