/*
 * Declares no fields, so @Data gives it only equals, hashCode and toString.
 */
package com.crm.rely.backend.core.entity.ib.belong;

import lombok.Data;

@Data
public class AgentBelongChangeAddEntity {
}
