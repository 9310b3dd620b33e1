/*
 * Token envelope: token data, errors as one string, meta with time and sign.
 */
package com.crm.pay.entity.b2bin.v2;

import lombok.Data;

@Data
public class B2BinV2PayTokenDataEntity {
    private B2BinV2PayTokenEntity data;
    private String errors;
    private B2BinV2PayMetaEntity meta;
}
