/*
 * Fieldless, so every instance shares one hashCode under @Data.
 */
package com.crm.pay.entity.callback.ofa;

import lombok.Data;

@Data
public class OfaPayoutCallbackEntity {
}
