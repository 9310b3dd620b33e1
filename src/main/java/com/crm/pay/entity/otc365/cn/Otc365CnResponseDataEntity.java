/*
 * Holds one link string.
 */
package com.crm.pay.entity.otc365.cn;

import lombok.Data;

@Data
public class Otc365CnResponseDataEntity {
    private String link;
}
