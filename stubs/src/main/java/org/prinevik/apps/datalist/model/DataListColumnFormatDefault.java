package org.prinevik.apps.datalist.model;

import org.prinevik.plugin.base.ExtDefaultPlugin;

/**
 * Stands in for the platform's data list column formatter plugin type.
 */
public abstract class DataListColumnFormatDefault extends ExtDefaultPlugin {
    public abstract String format(DataList dataList, DataListColumn column, Object row, Object value);
}
