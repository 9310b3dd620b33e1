/*
 * Wraps a list of B2BinPayRateEntity in a field named data.
 */
package com.crm.pay.entity.b2bin;

import java.util.List;
import lombok.Data;

@Data
public class B2BinPayRateListDataEntity {
    private List<B2BinPayRateEntity> data;
}
