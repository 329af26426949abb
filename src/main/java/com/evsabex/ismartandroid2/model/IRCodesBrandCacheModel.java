package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * A cached IR code brand: its displayName for deviceType, language and IR box type (iremoteType).
 */
public class IRCodesBrandCacheModel extends BaseModel {

    private static final long serialVersionUID = -4300932283071718805L;

    private int id;
    private String deviceType;
    private String displayName; // brand name
    private String language;
    private String iremoteType; // IR box type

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
        this.id = (int) id;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getIremoteType() {
        return iremoteType;
    }

    public void setIremoteType(String iremoteType) {
        this.iremoteType = iremoteType;
    }
}
