/*
 * Plain holder pairing an id and a display name with an optional Fragment and two flags, selected
 * and updated. The constructors fill different subsets of these fields, and the flags can later be
 * changed through the setters.
 */
package com.branoro.basecore.ai.b2b.core.model;

import android.support.v4.app.Fragment;

public class BaseEntity {

    public String id;
    public String name;
    public Fragment fragment;
    public boolean is_select;
    /**
     * No constructor sets this flag, so it starts false until setIs_update is called.
     */
    public boolean is_update;

    public BaseEntity(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public BaseEntity(String id, String name, Fragment fragment) {
        this.id = id;
        this.name = name;
        this.fragment = fragment;
    }

    /**
     * The flag comes before the fragment in this parameter list, unlike the order of the fields.
     */
    public BaseEntity(String id, String name, boolean is_select, Fragment fragment) {
        this.id = id;
        this.name = name;
        this.is_select = is_select;
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean is_select() {
        return is_select;
    }

    public void setIs_select(boolean is_select) {
        this.is_select = is_select;
    }

    public boolean is_update() {
        return is_update;
    }

    public void setIs_update(boolean is_update) {
        this.is_update = is_update;
    }
}
