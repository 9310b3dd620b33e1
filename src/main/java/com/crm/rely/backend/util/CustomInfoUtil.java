package com.crm.rely.backend.util;

import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import org.apache.commons.lang3.StringUtils;

import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CustomInfoUtil {
    public static String getName(CustomInfoTable table) {
        return getName(table.getFirstName(), table.getMiddle(), table.getLastName(), table.getCountry());
    }

    public static String getName(String firstName, String middle, String lastName) {
        return getName(firstName, middle, lastName, null);
    }

    /**
     * Full name: for a Chinese customer family name first with no spaces, otherwise the given
     * names first, space separated. Blank parts are left out.
     */
    public static String getName(String firstName, String middle, String lastName, String country) {
        boolean cn = CountryUtil.isCN(country);
        return (cn ? Stream.of(lastName, middle, firstName) : Stream.of(firstName, middle, lastName))
                .filter(StringUtils::isNotBlank).map(String::trim).collect(Collectors.joining(cn ? "" : " "));
    }
}
