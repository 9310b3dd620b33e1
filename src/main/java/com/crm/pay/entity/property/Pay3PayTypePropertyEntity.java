/*
 * Lombok @Data bean with no fields, so it carries no settings.
 */
package com.crm.pay.entity.property;

import lombok.Data;

@Data
public class Pay3PayTypePropertyEntity {
}
