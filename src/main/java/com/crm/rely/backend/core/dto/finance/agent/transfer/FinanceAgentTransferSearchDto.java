/*
 * Subclass of FinanceAgentTransferView that adds no fields or behaviour.
 */
package com.crm.rely.backend.core.dto.finance.agent.transfer;

import com.crm.rely.backend.core.pojo.view.FinanceAgentTransferView;

public class FinanceAgentTransferSearchDto extends FinanceAgentTransferView {
}
