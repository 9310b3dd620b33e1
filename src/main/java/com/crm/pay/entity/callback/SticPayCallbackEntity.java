/*
 * Holds parameters as a string and, separately, a SticPayParametersCallbackEntity object; nothing
 * here links them.
 */
package com.crm.pay.entity.callback;

import lombok.Data;

@Data
public class SticPayCallbackEntity {
    private Integer code;
    private String message;
    private String parameters;
    private SticPayParametersCallbackEntity payParametersCallbackEntity;
}
