package com.crm.rely.backend.util;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Sign strings "k=v&k=v" from maps.
 */
public class MapUtil {
    /**
     * A copy ordered by key, descending when desc.
     */
    public static <V> Map<String, V> sortByKey(Map<String, V> map, boolean desc) {
        Map<String, V> sorted = new TreeMap<>(desc ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder());
        sorted.putAll(map);
        return sorted;
    }

    /**
     * The entries in the map's order as k=v joined by &; a null value is written empty.
     */
    public static String getString(Map<String, ?> map) {
        return map.entrySet().stream().map(e -> e.getKey() + "=" + (e.getValue() == null ? "" : e.getValue()))
                .collect(Collectors.joining("&"));
    }

    public static String getStringSortByKey(Map<String, ?> map) {
        return getString(sortByKey(map, false));
    }

    /**
     * As getStringSortByKey, leaving out null and empty values when skipEmpty.
     */
    public static String getStringSortByKey(Map<String, ?> map, boolean desc, boolean skipEmpty) {
        Map<String, ?> sorted = sortByKey(map, desc);
        if (skipEmpty) {
            sorted.values().removeIf(v -> v == null || v.toString().isEmpty());
        }
        return getString(sorted);
    }

    public static Map<String, String> convertToStringMap(Map<String, ?> map) {
        Map<String, String> result = new LinkedHashMap<>();
        map.forEach((k, v) -> result.put(k, v == null ? null : v.toString()));
        return result;
    }
}
