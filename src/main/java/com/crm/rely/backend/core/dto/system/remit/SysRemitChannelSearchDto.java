/*
 * Stands alone rather than extending SysRemitChannelTable and lists channel fields flat: name,
 * icon and introduce texts with en variants, currencies, URLs, an amount range, integer flags, and
 * bank entries as SysChannelBankDto.
 */
package com.crm.rely.backend.core.dto.system.remit;

import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import lombok.Data;

import java.math.BigDecimal;
import java.util.List;

@Data
public class SysRemitChannelSearchDto {
    private Long id;
    private String code;
    private String name;
    private String enName;
    private String icon;
    private String enIcon;
    private String introduce;
    private String enIntroduce;
    private String currency;
    private String transformCurrency;
    private String requestUrl;
    private String withdrawUrl;
    private String type;
    private BigDecimal minAmount;
    private BigDecimal maxAmount;
    private Integer valid;
    private Integer bankValid;
    private Integer subIndex;
    /**
     * These id and country lists hold strings, while cId elsewhere is a Long.
     */
    private List<String> cIds;
    private List<String> countrys;
    private List<String> excludeCIds;
    private List<SysChannelBankDto> banks;
}
