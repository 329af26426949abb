/*
 * Adds, lists, updates and deletes saved color records through the Color data-access object
 * created in the constructor, selecting single rows by their numeric id.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.ColorModel;

import java.util.ArrayList;
import java.util.List;

public class ColorManager {

    private static volatile ColorManager mInstance;

    private AbstractDao<ColorModel> dao;

    public static ColorManager getInstance() {
        synchronized (ColorManager.class) {
            if (mInstance == null) {
                mInstance = new ColorManager();
                return mInstance;
            } else {
                return mInstance;
            }
        }
    }

    public ColorManager() {
        dao = DAOFactory.getDao(DAOFactory.DaoType.Color);
    }

    public boolean addColor(final ColorModel model) {
        // Returns true without checking the insert, and unlike camera records no earlier row is
        // removed first.
        dao.insertItem(model);
        return true;
    }

    public boolean deleteColorById(final int id) {
        List<String> con = new ArrayList<>();
        // The int id goes into the condition unquoted, for example 7 gives id = 7, so it needs no
        // escaping.
        con.add("id = " + id);
        return dao.deleteItemByFeiled(con, "and");
    }

    public boolean updateColorById(final ColorModel model, final int id) {
        List<String> con = new ArrayList<>();
        con.add("id = " + id);
        return dao.updateItemByFeiled(model, con, "and");
    }

    public List<ColorModel> getAllColor() {
        return dao.getItemByFeiled(null, null, null);
    }

    public boolean deleteAllColor() {
        return dao.deleteItemByFeiled(null, null);
    }

}
