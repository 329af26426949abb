/*
 * Manages custom records grouped by deviceId, where one row is picked out by the pair of its name
 * and deviceId. Each method builds condition strings, quoting and escaping the name but writing
 * the int deviceId bare. It hands them to the Custom data-access object with the joiner "and".
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.CustomModel;

import java.util.ArrayList;
import java.util.List;

public class CustomManager {

    private static volatile CustomManager mInstance;

    private AbstractDao<CustomModel> dao;

    public static CustomManager getInstance() {
        synchronized (CustomManager.class) {
            if (mInstance == null) {
                mInstance = new CustomManager();
                return mInstance;
            } else {
                return mInstance;
            }
        }
    }

    public CustomManager() {
        dao = DAOFactory.getDao(DAOFactory.DaoType.Custom);
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubles single quotes so a name like a'b becomes a''b inside the quoted literal; null
        // stays null.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean addCustom(final CustomModel model) {
        // No existing row is removed before inserting, and true is returned without checking the
        // insert.
        dao.insertItem(model);
        return true;
    }

    public boolean deleteCustomeByNameAddress(String name, int deviceId) {
        List<String> con = new ArrayList<>();
        con.add("name = '" + escapeSql(name) + "'");
        con.add("deviceId = " + deviceId);
        return dao.deleteItemByFeiled(con, "and");
    }

    public boolean deleteCustomByAddress(int deviceId) {
        List<String> con = new ArrayList<>();
        con.add("deviceId = " + deviceId);
        return dao.deleteItemByFeiled(con, "and");
    }

    public boolean updateCustomByAddress(final CustomModel model) {
        List<String> con = new ArrayList<>();
        // The match key comes from the model itself, so this updates the row with the model's
        // current name and deviceId and cannot rename a row or move it to another device.
        con.add("name = '" + escapeSql(model.getName()) + "'");
        con.add("deviceId = " + model.getDeviceId());
        return dao.updateItemByFeiled(model, con, "and");
    }

    public List<CustomModel> getCustomByAddress(int deviceId) {
        List<String> con = new ArrayList<>();
        con.add("deviceId = " + deviceId);
        return dao.getItemByFeiled(con, "and", null);
    }

    public CustomModel getCustomByNameAddress(String name, int deviceId) {
        List<String> con = new ArrayList<>();
        con.add("name = '" + escapeSql(name) + "'");
        con.add("deviceId = " + deviceId);
        List<CustomModel> models = dao.getItemByFeiled(con, "and", null);
        // Returns the first match, or null when the result is null or empty.
        if (models != null && models.size() >= 1) {
            return models.get(0);
        } else {
            return null;
        }
    }

    public List<CustomModel> getAllCustom() {
        return dao.getItemByFeiled(null, null, null);
    }
}
