/*
 * Stores and looks up infrared key codes per device through two DAOs: one holds individually
 * learned keys, the other holds a code library per device. Lookups try the learned key first and
 * fall back to the device's library, and both checkKeyExist and getIRKey use code type 2 for that
 * fallback. Conditions reach the DAOs as "column=value" strings, and most methods turn DAO
 * exceptions into null or false.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.IRLib;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.List;

public class KeyManager {

    private static volatile KeyManager mInstance;

    private Context mCtx;

    private DaoInterface<IRKey> mKeyDao;
    private DaoInterface<IRLib> mKeyDaoHxd;

    /**
     * Both DAOs are fetched once here, and the Context given here is the one kept for the life of
     * the singleton.
     */
    private KeyManager(Context ctx) {
        mCtx = ctx;
        mKeyDao = DaoFactory.getDao(7, ctx);
        mKeyDaoHxd = DaoFactory.getDao(8, ctx);
    }

    /**
     * Double-checked locking on the volatile field: only the first caller's Context is used, and
     * later calls ignore their argument.
     */
    public static KeyManager getInstance(Context ctx) {
        if (mInstance == null) {
            synchronized (KeyManager.class) {
                if (mInstance == null) {
                    mInstance = new KeyManager(ctx);
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns the learned key's code type if one exists, 2 if only a code library is stored for
     * the device, or -1 if neither is found; query errors in the two lookups also fall through to
     * these results.
     */
    public int checkKeyExist(int deviceId,int key){
        IRKey irkey = getKeyCode(deviceId,key);
        if(irkey != null){
            return irkey.getCodeType();
        }else {
            IRLib irLib = getLib(deviceId);
            if(irLib != null){
                return 2;
            }
        }
        return -1;
    }

    public boolean addIRKey(IRKey key) {
        boolean result = false;
        try {
            // The value returned by insertItem becomes the key's id; if the insert throws, the
            // exception is printed, false is returned and the id is left unchanged.
            key.setId(mKeyDao.insertItem(key));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean addIRLib(IRLib lib) {
        boolean result = false;
        try {
            lib.setId(mKeyDaoHxd.insertItem(lib));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean deleteIRLib(int deviceId){
        List<String> con = new ArrayList<String>();
        con.add("deviceid=" + deviceId);
        boolean result = false;
        try {
            result = mKeyDaoHxd.deleteItemByFeiled(con, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the other delete methods, a DAO failure here is rethrown as a RuntimeException
     * instead of returning false.
     */
    public boolean deleteDeviceKeys(int deviceId) {
        List<String> con = new ArrayList<String>();
        con.add("deviceid=" + deviceId);
        try {
            return mKeyDao.deleteItemByFeiled(con, null);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    //删除单一按键
    public boolean deleteDeviceKey(int deviceId,int key){

        try {
            List<String> con = new ArrayList<>();
            con.add("deviceid=" + deviceId);
            con.add("name=" + key);
            // With both conditions joined by "and", only this device's key with this name is
            // removed.
            return mKeyDao.deleteItemByFeiled(con, "and");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    //获取码库
    public IRLib  getLib(int deviceId){
        IRLib code = null;
        List<String> con = new ArrayList<String>();
        con.add("deviceid=" + deviceId);
        try {
            List<IRLib> result = mKeyDaoHxd.getItemByFeiled(con, null, null);
            if (result.size() > 0) {
                code = result.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return code;
    }

    public List<IRLib> getAllLib()throws Exception{
        return mKeyDaoHxd.getItemByFeiled(null,null,null);
    }

    //获取学习的指定按键编码
    public IRKey getKeyCode(int deviceId, int keyName) {
        // Matches device id and key name together; the first row wins if several match, and null
        // means no row was found or the query threw.
        IRKey key = null;
        List<String> con = new ArrayList<String>();
        con.add("deviceid=" + deviceId);
        con.add("name=" + keyName);
        try {
            List<IRKey> result = mKeyDao.getItemByFeiled(con, "and", null);
            if (result.size() > 0) {
                key = result.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }
    /**
     * 获取按键码值
     * @param deviceId
     * @param keyName
     * @return 若按键码值为空，则返回设备的码库
     */
    public IRKey getIRKey(int deviceId, int keyName){
        IRKey key = getKeyCode(deviceId,keyName);
        if(key == null){
            IRLib lib = getLib(deviceId);
            if(lib != null){
                // With no learned key, a new IRKey that is not saved is built from the library's
                // data and code group with code type 2.
                key = new IRKey(keyName,deviceId,lib.getData(),lib.getCodeGroup(),2);
            }
        }
        return key;
    }

    public List<IRKey> getAllKeys() throws Exception {
        // These full listings, unlike the single lookups, let DAO exceptions reach the caller.
        return mKeyDao.getItemByFeiled(null, null, null);
    }

    /**
     * 检查设备类型、版本号、红外类型是否符合
     * @param deviceType
     * @param ver
     * @param codeType
     * @return true匹配，false不匹配
     */
    public boolean checkKeyMatch(int deviceType , int ver , int codeType){
        // Code type 0 accepts only deviceType 0x20 with ver 0; types 1 and 2 accept 0x45 at any
        // ver, or 0x20 only with ver 0x10; other code types fail. Example: (0x20, 0x10, 2) passes,
        // but (0x20, 0, 2) fails.
        switch (codeType){
            case 0:
                if(deviceType != 0x20 || ver != 0){
                    return false;
                }
                break;
            case 1:
            case 2:
                if(deviceType != 0x45 && !(deviceType == 0x20 && ver == 0x10)){
                    return false;
                }
                break;
            default:
                return false;
        }
        return true;
    }
}
