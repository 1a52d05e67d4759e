package com.branoro.msmartsdk.b2blibs.data.entity;

import android.content.ContentValues;
import android.os.Parcelable;

/**
 * Base of the rows the b2blibs DAOs store: a row gives its column values, can be parcelled and
 * copied.
 */
public abstract class BaseEntity implements Parcelable, Cloneable {

    public abstract ContentValues getContentValues();

    @Override
    public BaseEntity clone() throws CloneNotSupportedException {
        return (BaseEntity) super.clone();
    }
}
