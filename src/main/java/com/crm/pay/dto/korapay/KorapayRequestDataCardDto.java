/*
 * Describes a card by its type, first six and last four digits and expiry date, using snake_case
 * JSON keys.
 */
package com.crm.pay.dto.korapay;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

@Data
public class KorapayRequestDataCardDto {
    @JSONField(name = "card_type")
    private String cardType;
    @JSONField(name = "first_six")
    private String firstSix;
    @JSONField(name = "last_four")
    private String lastFour;
    private String expiry;
}
