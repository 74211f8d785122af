package org.prinevik.apps.datalist.model;

/**
 * Stands in for the platform's data list.
 */
public class DataList {
    private final String id;

    public DataList(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
