package org.prinevik.apps.form.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the platform's form element: a node of the form tree.
 */
public class Element {
    private final String id;
    private final Element parent;
    private final List<Element> children = new ArrayList<>();

    public Element(String id, Element parent) {
        this.id = id;
        this.parent = parent;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    public String getId() {
        return id;
    }

    public Element getParent() {
        return parent;
    }

    public List<Element> getChildren() {
        return children;
    }
}
