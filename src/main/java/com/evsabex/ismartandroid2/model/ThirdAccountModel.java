package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * A third-party account (e.g. Amazon, Google) linked to the account userName, as the cloud
 * returns it: thirdTag names the service, thirdAccount the account there, enable 1 linked.
 */
public class ThirdAccountModel extends BaseModel {

    private static final long serialVersionUID = -2188391634306045313L;

    private String userName;
    private String thirdTag; // service, e.g. "Amazon"
    private String thirdAccount;
    private int enable; // 1 linked

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getThirdTag() {
        return thirdTag;
    }

    public void setThirdTag(String thirdTag) {
        this.thirdTag = thirdTag;
    }

    public String getThirdAccount() {
        return thirdAccount;
    }

    public void setThirdAccount(String thirdAccount) {
        this.thirdAccount = thirdAccount;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
