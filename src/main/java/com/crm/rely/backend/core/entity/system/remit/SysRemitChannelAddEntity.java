/*
 * Input for adding a remit channel: code, paired name, icon and introduce texts with English
 * variants, currencies, request and withdraw URLs, type, amount limits, a country list, included
 * and excluded id lists, nested bank rows, and an email with emailCode.
 */
package com.crm.rely.backend.core.entity.system.remit;

import com.crm.rely.backend.core.entity.system.channel.bank.SysChannelBankSaveEntity;
import lombok.Data;
import org.hibernate.validator.constraints.NotBlank;

import java.math.BigDecimal;
import java.util.List;

@Data
public class SysRemitChannelAddEntity {
    @NotBlank(message = "parameter_error")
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
    private List<String> countrys;
    private Integer valid;
    private Integer bankValid;
    private Integer subIndex;
    /**
     * Both id lists hold strings, not the Long type used for cId fields elsewhere.
     */
    private List<String> cIds;
    private List<String> excludeCIds;
    private List<SysChannelBankSaveEntity> banks;
    private String email;
    private String emailCode;
}
