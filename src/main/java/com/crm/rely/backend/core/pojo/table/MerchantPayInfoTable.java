/*
 * JPA entity for merchant_pay_info, holding per login a country, a BigDecimal fixedRate, secretKey
 * and accessKey strings, and a whitelist string.
 */
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

import java.math.BigDecimal;

@Data
@Entity
@Table(name = "merchant_pay_info")
public class MerchantPayInfoTable extends BaseTable {
    private Long login;
    private String country;
    private BigDecimal fixedRate;
    private String secretKey;
    private String accessKey;
    private String whitelist;
}
