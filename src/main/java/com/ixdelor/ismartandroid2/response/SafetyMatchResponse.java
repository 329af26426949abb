/*
 * Interprets a safety device's pairing reply, which the factory routes here for device types 49
 * and 51. A failed reply (func 0) records the source MAC in upper case with status 0. A successful
 * reply records the signal and sets status 3. Exceptions are logged, not thrown.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.util.Locale;

public class SafetyMatchResponse extends Status {

    private boolean matchSuccess;

    public SafetyMatchResponse(Packet p) {
        super(p);
        if (p == null) {
            return;
        }
        try {
            if (p.getFunc() == 0) {// 失败的情况，调用失败的回调函数
                GLog.d("CallbackManager", "safetyCallback回调失败函数 seq:" + seq);
                // A fixed locale is used so that upper-casing the MAC text gives the same letters
                // whatever the phone's default locale is.
                mac = ConvertUtils.boxAddrByteArrayToString(p.getSrcMac()).toUpperCase(Locale.CHINA);
                status = 0;
            } else {// 调用成功的回调函数
                GLog.d("CallbackManager", "safetyCallback回调成功函数 seq:" + seq);
                setSignal(p.getSignal());
                status = 3;
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "safetyCallback解析数据出错 seq:" + seq);
        }
    }

    public boolean isMatchSuccess() {
        return matchSuccess;
    }

    public void setMatchSuccess(boolean matchSuccess) {
        this.matchSuccess = matchSuccess;
    }

    @Override
    public JSONObject getModelJSONObj() {
        return ConvertUtils.getValueJSONObj(this);
    }
}
