/*
 * JPA entity for merchant_pay_custom_info, storing a name, email and phone against a merId, with
 * Lombok accessors.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "merchant_pay_custom_info")
public class MerchantPayCustomInfoTable extends BaseTable {
    private Long merId;
    private String name;
    private String email;
    private String phone;
}
