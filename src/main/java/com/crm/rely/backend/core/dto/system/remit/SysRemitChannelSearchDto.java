package com.crm.rely.backend.core.dto.system.remit;

import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import lombok.Data;

import java.util.List;

@Data
public class SysRemitChannelSearchDto {
    private String code;
    private Integer bankValid;
    private List<String> cIds;
    private List<String> countrys;
    private List<String> excludeCIds;
    private List<SysChannelBankDto> banks;
}
