package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

public class FinanceWithdrawUcardpayEntity extends FinanceWithdrawAutomaticBaseEntity {
}
