/*
 * Extends FinanceSynonymTransferView unchanged, adding no fields or methods.
 */
package com.crm.rely.backend.core.dto.finance.synonym.transfer;

import com.crm.rely.backend.core.pojo.view.FinanceSynonymTransferView;

public class FinanceSynonymTransferSearchDto extends FinanceSynonymTransferView {
}
