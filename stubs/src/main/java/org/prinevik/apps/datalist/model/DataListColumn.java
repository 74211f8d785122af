package org.prinevik.apps.datalist.model;

/**
 * Stands in for the platform's data list column.
 */
public class DataListColumn {
}
