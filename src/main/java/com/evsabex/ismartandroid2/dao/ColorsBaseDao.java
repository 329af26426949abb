/*
 * Maps rows of the colors table to ColorModel objects; DbHelper inserts eight preset colours
 * whenever it opens the table empty.
 */
package com.evsabex.ismartandroid2.dao;

import android.database.Cursor;

import com.evsabex.ismartandroid2.model.ColorModel;

/**
 * Saved light colours (table colors).
 */
public class ColorsBaseDao extends AbstractDao<ColorModel> {

    public ColorsBaseDao() {
        super();
        // Inherited operations address tableName, so it is set here, after super().
        tableName = "colors";
    }

    @Override
    public ColorModel parseItem(Cursor cursor) {
        return fillItem(cursor, new ColorModel());
    }
}
