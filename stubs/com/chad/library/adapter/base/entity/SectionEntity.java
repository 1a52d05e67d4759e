/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): a list item that is either a
 * section header (header text) or a row carrying t.
 */
package com.chad.library.adapter.base.entity;

public abstract class SectionEntity<T> {
    public final boolean isHeader;
    public final T t;
    public final String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}
