/*
 * A FinanceFollowTransferView subclass that adds no fields or methods.
 */
package com.crm.rely.backend.core.dto.finance.follow.transfer;

import com.crm.rely.backend.core.pojo.view.FinanceFollowTransferView;

public class FinanceFollowTransferSearchDto extends FinanceFollowTransferView {
}
