/*
 * Declares nothing beyond the fields FinanceCustomTransferView already provides.
 */
package com.crm.rely.backend.core.dto.finance.custom;

import com.crm.rely.backend.core.pojo.view.FinanceCustomTransferView;

public class FinanceCustomTransferSearchDto extends FinanceCustomTransferView {
}
