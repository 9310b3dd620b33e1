/*
 * Wraps one B2BinPayUrlEntity in a field named data.
 */
package com.crm.pay.entity.b2bin;

import lombok.Data;

@Data
public class B2BinPayUrlDataEntity {
    private B2BinPayUrlEntity data;
}
