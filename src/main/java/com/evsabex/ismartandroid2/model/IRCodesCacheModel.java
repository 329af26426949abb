package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * A cached IR code for one key of a remote model: modelID, brandId, displayName (brand), keyName,
 * codeData and codeLen, for deviceType and IR box type iremoteType; enable 1 usable.
 * DownloadStatu and TestStatu are screen state of the brand list and are not stored.
 */
public class IRCodesCacheModel extends BaseModel {

    private static final long serialVersionUID = 1418306929734440817L;

    private int id;
    private int modelID;
    private int brandId;
    private String displayName; // brand name
    private int keyName;
    private String codeData;
    private int codeLen;
    private String deviceType;
    private int enable; // 1 usable
    private String iremoteType; // IR box type
    public transient int DownloadStatu; // download state of the entry on screen
    public transient int TestStatu; // test state of the entry on screen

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

    public int getModelID() {
        return modelID;
    }

    public void setModelID(int modelID) {
        this.modelID = modelID;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getKeyName() {
        return keyName;
    }

    public void setKeyName(int keyName) {
        this.keyName = keyName;
    }

    public String getCodeData() {
        return codeData;
    }

    public void setCodeData(String codeData) {
        this.codeData = codeData;
    }

    public int getCodeLen() {
        return codeLen;
    }

    public void setCodeLen(int codeLen) {
        this.codeLen = codeLen;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getIremoteType() {
        return iremoteType;
    }

    public void setIremoteType(String iremoteType) {
        this.iremoteType = iremoteType;
    }
}
