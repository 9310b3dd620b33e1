package com.crm.pay.entity.callback;

import lombok.Data;

/**
 * spaysworld回调实体
 *
 */
@Data
public class SpaysworldCallbackEntity {

}
