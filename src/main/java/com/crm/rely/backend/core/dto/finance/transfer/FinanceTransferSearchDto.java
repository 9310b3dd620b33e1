/*
 * A FinanceTransferView subclass that declares no additional members.
 */
package com.crm.rely.backend.core.dto.finance.transfer;

import com.crm.rely.backend.core.pojo.view.FinanceTransferView;

public class FinanceTransferSearchDto extends FinanceTransferView {
}
