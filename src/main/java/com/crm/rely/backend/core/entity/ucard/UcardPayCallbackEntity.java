package com.crm.rely.backend.core.entity.ucard;

import lombok.Data;

@Data
public class UcardPayCallbackEntity {
}
