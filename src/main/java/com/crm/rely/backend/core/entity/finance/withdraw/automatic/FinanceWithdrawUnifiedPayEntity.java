/*
 * Adds nothing to FinanceWithdrawAutomaticBaseEntity and uses its inherited accessors.
 */
package com.crm.rely.backend.core.entity.finance.withdraw.automatic;

public class FinanceWithdrawUnifiedPayEntity extends FinanceWithdrawAutomaticBaseEntity {
}
