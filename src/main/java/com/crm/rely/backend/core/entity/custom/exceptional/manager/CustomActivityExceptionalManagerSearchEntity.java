/*
 * Declares no fields; any instance equals any other of its class.
 */
package com.crm.rely.backend.core.entity.custom.exceptional.manager;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerSearchEntity {
}
