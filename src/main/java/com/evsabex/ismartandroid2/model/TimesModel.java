/*
 * Stores one timer slot with no checks: the "HH:mm" form of both times is kept only by the code
 * that sets them, and orders comes back exactly as set.
 */
package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * Open and close times ("HH:mm") of an outlet timer for the device devMac.
 */
public class TimesModel extends BaseModel {

    /**
     * Java serialization checks this number, so changing it makes earlier serialized copies fail
     * to load.
     */
    private static final long serialVersionUID = 3958470180766420115L;

    private int id;
    private String devMac;
    private String timeOpen; // "HH:mm"
    private String timeClose; // "HH:mm"
    private int orders;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes the row id as insertItem returns it.
     */
    public void setId(long id) {
        // Only the low 32 bits survive the cast, so 2147483648 would turn into -2147483648.
        this.id = (int) id;
    }

    public String getDevMac() {
        return devMac;
    }

    public void setDevMac(String devMac) {
        this.devMac = devMac;
    }

    public String getTimeOpen() {
        return timeOpen;
    }

    public void setTimeOpen(String timeOpen) {
        this.timeOpen = timeOpen;
    }

    public String getTimeClose() {
        return timeClose;
    }

    public void setTimeClose(String timeClose) {
        this.timeClose = timeClose;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
