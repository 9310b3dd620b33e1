/*
 * Extends SysRemittanceChannelDto with an id, English name and icon, introduce texts, requestUrl,
 * the integers free, valid and subIndex, string lists of cIds, excluded cIds, countrys and states,
 * and banks.
 */
package com.crm.rely.backend.core.dto.system.remittance;

import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import lombok.Data;

import java.util.List;

@Data
public class SysRemittanceChannelSearchDto extends SysRemittanceChannelDto {
    private Long id;
    private String enName;
    private String enIcon;
    private String introduce;
    private String enIntroduce;
    private String requestUrl;
    private Integer free;
    private Integer valid;
    private Integer subIndex;
    private List<String> cIds;
    private List<String> excludeCIds;
    private List<String> countrys;
    private List<String> states;
    private List<SysChannelBankDto> banks;
}
