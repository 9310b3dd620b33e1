package com.crm.rely.backend.core.dto.system.remittance;

import com.crm.rely.backend.core.dto.system.remittance.channel.bank.SysChannelBankDto;
import lombok.Data;

import java.util.List;

@Data
public class SysRemittanceChannelSearchDto extends SysRemittanceChannelDto {
    private List<String> cIds;
    private List<String> excludeCIds;
    private List<String> countrys;
    private List<String> states;
    private List<SysChannelBankDto> banks;
}
