/*
 * Maps tenant type strings to two constants; the string field is only read by the lookup below,
 * since no getter exposes it.
 */
package com.selnoria.onshore.extsyncclient.model.enums;

public enum OceanBaseTenantType {
    ORACLE("oracle"),
    MYSQL("mysql");

    private final String type;

    OceanBaseTenantType(String type) {
        this.type = type;
    }

    /**
     * Matches ignoring case, so "Oracle" gives ORACLE; any other input, null included, falls back
     * to MYSQL rather than failing.
     */
    public static OceanBaseTenantType fromTenantType(String type) {
        for (OceanBaseTenantType tenantType : values()) {
            if (tenantType.type.equalsIgnoreCase(type)) {
                return tenantType;
            }
        }
        return MYSQL;
    }
}
