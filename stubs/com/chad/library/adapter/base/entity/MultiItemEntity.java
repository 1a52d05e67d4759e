/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library), which no public registry
 * serves in its 2.x form: an item that names its own view type.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
