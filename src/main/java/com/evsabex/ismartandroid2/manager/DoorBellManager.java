/*
 * Reads, inserts and deletes doorbell records synchronously through one DAO on the caller's
 * thread. Records are selected by mac, optionally combined with serverId or path. Each method
 * builds escaped, quoted condition fragments and passes "and" so they are joined. The manager is a
 * lazily created singleton using double-checked locking.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.DoorBell;

import java.util.ArrayList;
import java.util.List;

public class DoorBellManager {
    private AbstractDao<DoorBell> mDoorBellDao;
    private static volatile DoorBellManager mInstance;

    private DoorBellManager() {
        mDoorBellDao = DAOFactory.getDao(DAOFactory.DaoType.DoorbellConfig);
    }

    public static DoorBellManager getInstance() {
        if (mInstance == null) {
            synchronized (DoorBellManager.class) {
                if (mInstance == null) {
                    mInstance = new DoorBellManager();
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
     * Always returns true; the value returned by insertItem is discarded.
     */
    public boolean insertDoorBell(DoorBell doorBell) {
        mDoorBellDao.insertItem(doorBell);
        return true;
    }
    
    /**
     * Returns every record for the mac, in the order the DAO gives them.
     */
    public List<DoorBell> getDoorBell(String mac) {
        List<String> con = new ArrayList<String>();
        con.add("mac='" + escapeSql(mac) + "'");
        return mDoorBellDao.getItemByFeiled(con,"and", null);
    }
    
    /**
     * Both values must match. Returns the first such record, or null when the result list is null
     * or empty.
     */
    public DoorBell getDoorBellByServerIdAndMac(String ServerId, String mac) {
        List<String> con = new ArrayList<String>();
        con.add("serverId='" + escapeSql(ServerId) + "'");
        con.add("mac='" + escapeSql(mac) + "'");
        List<DoorBell> doorBellList = mDoorBellDao.getItemByFeiled(con, "and", null);
        return (doorBellList!=null && doorBellList.size()>0)?doorBellList.get(0):null;
    }
    
    /**
     * Returns the DAO's own delete result, unlike insertDoorBell, which always reports true.
     */
    public boolean deleteDoorBellMsgBy(String ServerId, String mac) {
        List<String> con = new ArrayList<String>();
        con.add("serverId='" + escapeSql(ServerId) + "'");
        con.add("mac='" + escapeSql(mac) + "'");
        return mDoorBellDao.deleteItemByFeiled(con, "and");
    }

    /**
     * Overload that also matches path, so it normally narrows to a single message; the first match
     * is returned.
     */
    public DoorBell getDoorBell(String mac, String path) {
        List<String> con = new ArrayList<String>();
        con.add("mac='" + escapeSql(mac) + "'");
        con.add("path='"+escapeSql(path)+"'");
        List<DoorBell> doorBellList = mDoorBellDao.getItemByFeiled(con, "and", null);
        return (doorBellList!=null&&doorBellList.size()>0)?doorBellList.get(0):null;
    }

    public boolean deleteDoorBellMsg(String mac,String path){
        List<String> con = new ArrayList<String>();
        con.add("mac='" + escapeSql(mac) + "'");
        con.add("path='"+escapeSql(path)+"'");
        return mDoorBellDao.deleteItemByFeiled(con, "and");
    }
    
    /**
     * Removes every record for the mac, whatever its server id or path.
     */
    public boolean deleteDoorBellByMac(String mac){
        List<String> con = new ArrayList<String>();
        con.add("mac='" + escapeSql(mac) + "'");
        return mDoorBellDao.deleteItemByFeiled(con, "and");
    }
}
