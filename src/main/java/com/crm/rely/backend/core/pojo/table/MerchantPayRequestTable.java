/*
 * JPA entity for merchant_pay_request, storing requestBody and responseBody strings for one merId
 * and seqId.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "merchant_pay_request")
public class MerchantPayRequestTable extends BaseTable {
    private Long merId;
    private String seqId;
    private String requestBody;
    private String responseBody;
}
