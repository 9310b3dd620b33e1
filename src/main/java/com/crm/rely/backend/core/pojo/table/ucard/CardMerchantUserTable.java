/*
 * JPA entity for card_merchant_user, linking a uniqueId to customId and cId along with email,
 * mobile and Integer cardCategory and authStatus codes.
 */
package com.crm.rely.backend.core.pojo.table.ucard;

import com.crm.rely.backend.core.pojo.BaseTable;
import lombok.Data;

import javax.persistence.Entity;
import javax.persistence.Table;

@Data
@Entity
@Table(name = "card_merchant_user")
public class CardMerchantUserTable extends BaseTable {
    private String uniqueId;
    private Long customId;
    private Long cId;
    private String email;
    private String mobile;
    private Integer cardCategory;
    private Integer authStatus;
}
