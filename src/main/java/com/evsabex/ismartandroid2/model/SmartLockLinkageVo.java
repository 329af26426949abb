/*
 * Bundles one linkage for transfer. The helper and its item list are held by reference as given,
 * so changes made through those objects show up here, and both getters return null until their
 * setters have been called.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;

import java.util.List;

/**
 * A smart-lock linkage config as the server holds it: the lock's MAC, the account that made it
 * (userName), the linkage itself and its lock scene entries.
 */
public class SmartLockLinkageVo extends BaseModel {

    /**
     * Java serialization checks this number against serialized instances, so changing it makes
     * earlier copies unreadable.
     */
    private static final long serialVersionUID = -4817736015293000941L;

    private String lockMac;
    private String userName; // 配置生成者
    private SmartLockMagicHelper smartLockMagicHelper;
    private List<SmartLockMagicHelperItem> smartLockMagicHelperItems;

    public String getLockMac() {
        return lockMac;
    }

    public void setLockMac(String lockMac) {
        this.lockMac = lockMac;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public SmartLockMagicHelper getSmartLockMagicHelper() {
        return smartLockMagicHelper;
    }

    public void setSmartLockMagicHelper(SmartLockMagicHelper smartLockMagicHelper) {
        this.smartLockMagicHelper = smartLockMagicHelper;
    }

    public List<SmartLockMagicHelperItem> getSmartLockMagicHelperItems() {
        return smartLockMagicHelperItems;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list change this object;
     * an empty list and null stay distinct.
     */
    public void setSmartLockMagicHelperItems(List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {
        this.smartLockMagicHelperItems = smartLockMagicHelperItems;
    }
}
