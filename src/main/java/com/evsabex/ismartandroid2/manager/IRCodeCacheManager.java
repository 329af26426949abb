/*
 * Caches infrared remote brand lists and key code sets in two tables, each reached through its own
 * DAO. Lookups match three string columns exactly, joined with "and". Bulk adds go through
 * insertItemByTransaction and return its result, while single adds always return true.
 * clearAllIRCache empties both tables. The manager is a lazily created singleton using
 * double-checked locking.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.IRCodesBrandCacheModel;
import com.evsabex.ismartandroid2.model.IRCodesCacheModel;

import java.util.ArrayList;
import java.util.List;

public class IRCodeCacheManager {
    private static volatile IRCodeCacheManager mInstance;
    private AbstractDao<IRCodesBrandCacheModel> mBrandDao;
    private AbstractDao<IRCodesCacheModel> mCodesDao;

    private IRCodeCacheManager() {
        mBrandDao = DAOFactory.getDao(DAOFactory.DaoType.IRCodesBrandCache);
        mCodesDao = DAOFactory.getDao(DAOFactory.DaoType.IRCodesCache);
    }

    public static IRCodeCacheManager getInstance() {
        if (mInstance == null) {
            synchronized (IRCodeCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new IRCodeCacheManager();
                }
            }
        }
        return mInstance;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * brandName is compared with the DisplayName column and iremoteBoxType with the iremoteType
     * column.
     */
    public List<IRCodesCacheModel> getCodeByBrandAndType(String brandName, String deviceType, String iremoteBoxType) {
        List<String> con = new ArrayList<String>();
        con.add("DisplayName='" + escapeSql(brandName) + "'");
        con.add("DeviceType='" + escapeSql(deviceType) + "'");
        con.add("iremoteType='" + escapeSql(iremoteBoxType) + "'");
        return mCodesDao.getItemByFeiled(con, "and", null);
    }

    /**
     * Brands are filtered by language as well as device and box type, so each language's list is
     * cached separately.
     */
    public List<IRCodesBrandCacheModel> getAllBrandByDevicesType(String deviceType, String language, String boxType) {
        List<String> con = new ArrayList<String>();
        con.add("DeviceType='" + escapeSql(deviceType) + "'");
        con.add("language='" + escapeSql(language) + "'");
        con.add("iremoteType='" + escapeSql(boxType) + "'");
        return mBrandDao.getItemByFeiled(con, "and", null);
    }

    public boolean addBrand(List<IRCodesBrandCacheModel> listModel) {
        return mBrandDao.insertItemByTransaction(listModel);
    }

    /**
     * Sets only device type and display name. language and iremoteType are not set here, and
     * getAllBrandByDevicesType filters on both.
     */
    public boolean addBrand(String name, String deviceType) {
        IRCodesBrandCacheModel cb = new IRCodesBrandCacheModel();
        cb.setDeviceType(deviceType);
        cb.setDisplayName(name);
        mBrandDao.insertItem(cb);
        return true;
    }

    public boolean addCode(List<IRCodesCacheModel> listModel) {
        return mCodesDao.insertItemByTransaction(listModel);
    }

    /**
     * Copies each argument onto a new code model; iremoteType is not set, although
     * getCodeByBrandAndType filters on it.
     */
    public boolean addCode(int modelID, String displayName, int keyName, String codeData, int enable, int codeLen, String deviceType) {
        IRCodesCacheModel cc = new IRCodesCacheModel();
        cc.setCodeData(codeData);
        cc.setCodeLen(codeLen);
        cc.setDeviceType(deviceType);
        cc.setDisplayName(displayName);
        cc.setEnable(enable);
        cc.setKeyName(keyName);
        cc.setModelID(modelID);
        mCodesDao.insertItem(cc);
        return true;
    }
    
    /**
     * && stops early: if clearing the brand table returns false, the code table is left as it is
     * and false is returned.
     */
    public boolean clearAllIRCache(){
        return mBrandDao.deleteItemByFeiled(null, null)
                &&mCodesDao.deleteItemByFeiled(null, null);
    }

}
