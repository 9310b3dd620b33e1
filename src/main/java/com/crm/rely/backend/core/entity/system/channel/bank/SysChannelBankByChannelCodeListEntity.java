/*
 * Filters channel banks by a required channelCode, optionally narrowed by a list of bankCodes and
 * a country.
 */
package com.crm.rely.backend.core.entity.system.channel.bank;

import lombok.Data;
import org.hibernate.validator.constraints.NotBlank;

import java.util.List;

@Data
public class SysChannelBankByChannelCodeListEntity {
    @NotBlank(message = "parameter_error")
    private String channelCode;
    private List<String> bankCodes;
    private String country;
}
