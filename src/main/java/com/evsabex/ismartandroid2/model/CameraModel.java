package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * A stored IP camera login: camera UID (cameraID, column cameraId), login name and password, and
 * its nickname in reserve.
 */
public class CameraModel extends BaseModel {

    private static final long serialVersionUID = 2519082367018842011L;

    private int id;
    private String cameraID; // camera UID
    private String loginName;
    private String loginPwd;
    private String reserve; // nickname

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

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getLoginPwd() {
        return loginPwd;
    }

    public void setLoginPwd(String loginPwd) {
        this.loginPwd = loginPwd;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
