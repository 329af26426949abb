package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * A face of a door bell's face group (FaceGroupConfig table): uid, userInfo (the visitor name),
 * imagePath on the control server and the group groupId.
 */
public class FaceModel extends BaseModel {

    private static final long serialVersionUID = -6058380096419002236L;

    private String uid;
    private String userInfo; // visitor name
    private String imagePath;
    private String groupId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
