/*
 * Envelope of one data entry, a list of included entries, and meta holding time and sign strings.
 */
package com.crm.pay.entity.callback.b2b.v2;

import com.crm.pay.entity.b2bin.v2.B2BinV2PayMetaEntity;
import java.util.List;
import lombok.Data;

@Data
public class B2BinV2CallbackEntity {
    private B2BinV2CallbackDataEntity data;
    private List<B2BinV2CallbackDataIncludedEntity> included;
    private B2BinV2PayMetaEntity meta;
}
