/*
 * An event string and one nested data entry.
 */
package com.crm.pay.entity.callback.korapay;

import lombok.Data;

@Data
public class KoraCallbackEntity {
    private String event;
    private KoraCallbackDataEntity data;
}
