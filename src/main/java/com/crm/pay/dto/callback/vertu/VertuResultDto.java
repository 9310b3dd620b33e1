package com.crm.pay.dto.callback.vertu;

import lombok.Data;

@Data
public class VertuResultDto {
}
