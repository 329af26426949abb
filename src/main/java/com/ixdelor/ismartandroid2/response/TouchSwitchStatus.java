/*
 * Wraps a touch switch reply without reading its data. After Status copies the packet, the
 * constructor sets STATUS_ERROR for func 0 and STATUS_NORMAL otherwise. A null packet throws at
 * getFunc, and the catch also turns that into STATUS_ERROR.
 */
package com.ixdelor.ismartandroid2.response;

import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;

public class TouchSwitchStatus extends Status
{

    public TouchSwitchStatus(Packet pkt)
    {
        super(pkt);

        try
        {
            if (pkt.getFunc() == 0x00)
            {
                GLog.d("CallbackManager", "touchSwitch回调失败函数 seq:" + seq);
                this.status = STATUS_ERROR;
            }
            else
            {
                GLog.d("CallbackManager", "touchSwitch回调成功函数 seq:" + seq);
                this.setSignal(pkt.getSignal());
                this.status = STATUS_NORMAL;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            GLog.d("CallbackManager", "touchSwitch解析数据出错 seq:" + seq);
            this.status = STATUS_ERROR;
        }
    }

    public JSONObject getModelJSONObj()
    {
        return ConvertUtils.getValueJSONObj(this);
    }
}
