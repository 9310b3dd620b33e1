package com.crm.rely.backend.core.constant;

/**
 * Kind of signed-in user (InfoEntity.prefix).
 */
public enum PrefixEnum {
    PREFIX_CUSTOM,
    PREFIX_SALE,
    PREFIX_MANAGER
}
