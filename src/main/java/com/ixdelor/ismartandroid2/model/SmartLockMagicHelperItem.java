/*
 * Plain data record for one ordered entry of a smart-lock helper, linking a lock scene to its
 * parent helper by id.
 */
package com.ixdelor.ismartandroid2.model;

public class SmartLockMagicHelperItem extends BaseModel {

    private int id; // id
    private int smartLockMagicHelperId;
    /**
     * Id of the lock scene this entry refers to.
     */
    private int lockScenceId;
    private int number; // 序号

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Cast narrowing: ids outside int range keep only their low 32 bits.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    public int getSmartLockMagicHelperId() {
        return smartLockMagicHelperId;
    }

    public void setSmartLockMagicHelperId(int smartLockMagicHelperId) {
        this.smartLockMagicHelperId = smartLockMagicHelperId;
    }

    public int getLockScenceId() {
        return lockScenceId;
    }

    public void setLockScenceId(int scenceId) {
        this.lockScenceId = scenceId;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int index) {
        this.number = index;
    }
}
