/*
 * Decodes replies from a room sensor: live readings, the user and room names, scene lists, scene
 * configuration and voice commands. The constructor treats func 0 as failure with status 0.
 * Otherwise it sets status 3 before parseData, which picks a layout from the inherited func. A
 * text layout rejected by checkDataValidity, or a failed charset lookup, drops status back to 0.
 * Any other exception reaches the constructor's catch and is only logged, so status stays 3 and
 * fields filled before the error keep their values.
 */
package com.ixdelor.ismartandroid2.response;

import com.ixdelor.ismartandroid2.aidl.Packet;
import com.ixdelor.ismartandroid2.utils.GLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class SmartRoomSenorResponse extends Status {

    private static final long serialVersionUID = 1L;

    /**
     * These fields default to 0, empty strings and empty lists, so a failed or unmatched reply
     * never exposes null text or lists.
     */
    private int sceneNumber = 0;
    private int voiceOrderNumber = 0;
    private int isConfig = 0;
    private int received = 0;
    private int curTemperature = 0;
    private int curHumidity = 0;
    private int curLumen = 0;
    private int curPM25 = 0;

    private String userName = "";
    private String roomName = "";

    /**
     * These lists are created once per object and handed out directly by their getters, so callers
     * share the same instances.
     */
    private List<String> scenes = new ArrayList<String>();
    private List<String> scenesConfig = new ArrayList<String>();
    private List<String> supportOrders = new ArrayList<String>();



    public SmartRoomSenorResponse(Packet p) {
        super(p);
        if (p == null) {
            return;
        }
        // An index error from a short array is also caught here, so a truncated reply looks like a
        // partial success rather than a failure.
        try {
            if (p.getFunc() == 0) {// 失败的情况，调用失败的回调函数
                GLog.d("CallbackManager", "SmartRoomSenorResponse回调失败函数 seq:" + seq);
                status = 0;
            } else {// 调用成功的回调函数
                GLog.d("CallbackManager", "SmartRoomSenorResponse回调成功函数 seq:" + seq);
                status = 3;
                parseData(p);
                setSignal(p.getSignal());
            }
        } catch (Exception e) {
            e.printStackTrace();
            GLog.d("CallbackManager", "SmartRoomSenorResponse解析数据错误 seq:" + seq);
        }
    }

    public int getSceneNumber() {
        return sceneNumber;
    }

    public int getVoiceOrderNumber() {
        return voiceOrderNumber;
    }

    public int getIsConfig() {
        return isConfig;
    }

    public int getTemperature() {
        return curTemperature;
    }

    public int getHumidity() {
        return curHumidity;
    }

    public int getLumen() {
        return curLumen;
    }

    public int getPM2_5() {
        return curPM25;
    }

    public String getUserName() {
        return userName;
    }

    public String getRoomName() {
        return roomName;
    }

    public List<String> getScenes() {
        return scenes;
    }

    public List<String> getScenesConfig() {
        return scenesConfig;
    }

    public List<String> getVoiceOrders() {
        return supportOrders;
    }

    private void parseData(Packet pkt) {
        GLog.d("SmartRoomSenorResponse", "----func=" + func);
        byte[] data = pkt.getData();
        // This uses the func field from the base object rather than re-reading the packet; a func
        // with no case leaves every value at its default.
        switch (func) {
            // Bytes 0 to 3 are single values and bytes 4 to 11 are four big-endian 16-bit
            // readings, so 0x01,0x0A at bytes 4..5 give a temperature of 266.
            case -2:// 传感器普通状态的响应
                this.sceneNumber = data[0] & 0xff;//场景个数
                this.voiceOrderNumber = data[1] & 0xff;//语音指令个数
                GLog.d("SmartRoomSenorResponse", "----data[2]="+data[2]);
                // This byte is not masked, so it is stored signed, unlike the neighbouring counts.
                this.isConfig = data[2];//是否进行过配置，0x00--未过配置，0x01----已经过配置
                this.received = (data[3]) & 0xff;
                this.curTemperature = (data[4] & 0xff) * 256 + (data[5] & 0xff);
                this.curHumidity = (data[6] & 0xff) * 256 + (data[7] & 0xff);
                this.curLumen = (data[8] & 0xff) * 256 + (data[9] & 0xff);
                this.curPM25 = (data[10] & 0xff) * 256 + (data[11] & 0xff);
                GLog.d("SmartRoomSenorResponse", "----sceneNumber=" + sceneNumber);
                break;
            // The user name is taken from bytes 11–35 (25 bytes) and the room name from bytes
            // 36–59 (24 bytes). Padding zero bytes are not trimmed, so they remain inside the
            // decoded strings.
            case 0x23:// 用户名和设备房间名
                try {
                    byte[] temp = null;
                    if(checkDataValidity(data)){
                        temp = new byte[25];
                        System.arraycopy(data, 11, temp, 0,
                                temp.length);
                        this.userName = new String(temp, "utf-8");

                        temp = new byte[24];
                        System.arraycopy(data, 36, temp, 0,
                                temp.length);
                        this.roomName = new String(temp, "utf-8");
                        GLog.d("SmartRoomSenorResponse", "----userName=" + userName + "---roomName=" + roomName);
                    }else{
                        this.status = 0;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    this.status = 0;
                }

                break;
            case 0x26:// 场景配置信息
                try {
                    String config = "";
                    if(checkDataValidity(data)) {
                        // 最后一个字节不属于文本内容
                        byte[] scenesConfigByte = new byte[data.length - 1];
                        System.arraycopy(data, 0, scenesConfigByte, 0, scenesConfigByte.length);
                        String scenesData = new String(scenesConfigByte, "utf-8");
                        if (scenesData.length() > 0) {
                            // split never returns null and drops trailing empty pieces, so "a,b,"
                            // yields two entries. The null and length checks that follow therefore
                            // always pass.
                            String[] scenesConfigArry = scenesData.split(",");
                            if (scenesConfigArry != null && scenesConfigArry.length > 0) {
                                // Clearing before adding ensures a reparse replaces the list
                                // instead of appending duplicates.
                                scenesConfig.clear();
                                for (int i = 0; i < scenesConfigArry.length; i++) {
                                    config = scenesConfigArry[i];
                                    // Only configuration entries have embedded NUL characters
                                    // removed; scene names and voice commands keep any NULs they
                                    // contain.
                                    config = config.replace("\0", "");
                                    GLog.d("SmartRoomSenorResponse", "----config=" + config);
                                    scenesConfig.add(config);
                                }
                            }
                        }
                    }else{
                        this.status = 0;
                    }
                } catch(UnsupportedEncodingException e) {
                    e.printStackTrace();
                    this.status = 0;
                }

                break;
            case 0x32:// 场景信息
                try {
                    if(checkDataValidity(data)) {
                        // Scene names use the same layout as the configuration text, minus the
                        // final byte and comma-separated, but the entries are stored untrimmed.
                        byte[] scenesByte = new byte[data.length - 1];
                        System.arraycopy(data, 0, scenesByte, 0, scenesByte.length);
                        String scenesData = new String(scenesByte, "utf-8");
                        GLog.d("SmartRoomSenorResponse", "----scenesData=" + scenesData);
                        if (scenesData.length() > 0) {
                            String[] scenesArry = scenesData.split(",");
                            if (scenesArry != null && scenesArry.length > 0) {
                                scenes.clear();
                                for (int i = 0; i < scenesArry.length; i++) {
                                    scenes.add(scenesArry[i]);
                                }
                            }
                        }
                    }else{
                        this.status = 0;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    this.status = 0;
                }

                break;
            // Voice commands use the same comma-separated layout, and they replace supportOrders
            // only when the decoded text is non-empty.
            case 0x52:// 语音指令
                try {
                    if(checkDataValidity(data)) {
                        byte[] orderByte = new byte[data.length - 1];
                        System.arraycopy(data, 0, orderByte, 0, orderByte.length);
                        String orderData = new String(orderByte, "utf-8");
                        GLog.d("SmartRoomSenorResponse", "----orderData=" + orderData);
                        if (orderData.length() > 0) {
                            String[] orderArry = orderData.split(",");
                            if (orderArry != null && orderArry.length > 0) {
                                supportOrders.clear();
                                for (int i = 0; i < orderArry.length; i++) {
                                    supportOrders.add(orderArry[i]);
                                }
                            }
                        }
                    }else{
                        this.status = 0;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    this.status = 0;
                }

                break;
        }
    }
}
