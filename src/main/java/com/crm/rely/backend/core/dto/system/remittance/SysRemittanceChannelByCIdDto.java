/*
 * Extends SysRemittanceChannelShowView as it is, adding no fields or methods of its own.
 */
package com.crm.rely.backend.core.dto.system.remittance;

import com.crm.rely.backend.core.pojo.view.SysRemittanceChannelShowView;

public class SysRemittanceChannelByCIdDto extends SysRemittanceChannelShowView {
}
