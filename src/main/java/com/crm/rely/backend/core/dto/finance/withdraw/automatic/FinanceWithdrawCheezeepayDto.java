package com.crm.rely.backend.core.dto.finance.withdraw.automatic;

import lombok.Data;

@Data
public class FinanceWithdrawCheezeepayDto {
}
