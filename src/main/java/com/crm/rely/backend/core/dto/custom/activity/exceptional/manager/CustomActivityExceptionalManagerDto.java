/*
 * Empty Lombok data class; it declares no fields of its own.
 */
package com.crm.rely.backend.core.dto.custom.activity.exceptional.manager;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerDto {
}
