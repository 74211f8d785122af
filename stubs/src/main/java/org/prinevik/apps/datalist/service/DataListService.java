package org.prinevik.apps.datalist.service;

import java.util.Map;

/**
 * Stands in for the platform's data list service.
 */
public class DataListService {

    public static Object evaluateColumnValueFromRow(Object row, String name) {
        return ((Map<?, ?>) row).get(name);
    }
}
