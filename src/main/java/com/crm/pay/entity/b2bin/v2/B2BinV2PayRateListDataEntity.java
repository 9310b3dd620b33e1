/*
 * Wraps a list of B2BinV2PayRateEntity in a field named data.
 */
package com.crm.pay.entity.b2bin.v2;

import java.util.List;
import lombok.Data;

@Data
public class B2BinV2PayRateListDataEntity {
    private List<B2BinV2PayRateEntity> data;
}
