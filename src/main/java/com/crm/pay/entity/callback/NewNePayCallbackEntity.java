/*
 * Fieldless holder; every instance shares one hashCode.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class NewNePayCallbackEntity {
}
