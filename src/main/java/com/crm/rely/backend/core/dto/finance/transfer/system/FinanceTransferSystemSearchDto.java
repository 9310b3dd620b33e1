/*
 * Extends FinanceTransferSystemView with no added fields or methods.
 */
package com.crm.rely.backend.core.dto.finance.transfer.system;

import com.crm.rely.backend.core.pojo.view.FinanceTransferSystemView;

public class FinanceTransferSystemSearchDto extends FinanceTransferSystemView {
}
