/*
 * JPA entity for ucard_card: a card row keyed by uniqueId with cardNo, cardNumber and an Integer
 * cardTypeId. Its status and logisticsStatus are Strings, not integers.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "ucard_card")
public class UcardCardTable extends BaseTable {
    private String uniqueId;
    private String cardNo;
    private String cardNumber;
    private Integer cardTypeId;
    private String status;
    private String logisticsStatus;
}
