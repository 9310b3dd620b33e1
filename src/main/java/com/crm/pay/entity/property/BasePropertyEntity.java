/*
 * Empty class with no fields or methods, so it has only Object's behaviour.
 */
package com.crm.pay.entity.property;

public class BasePropertyEntity {
}
