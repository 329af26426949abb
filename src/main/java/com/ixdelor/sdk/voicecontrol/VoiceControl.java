/*
 * Carries out a spoken command against devices and scenes in the current room. matchAndExec first
 * rewrites Chinese numerals, then hands the message, room and language to the device selector, and
 * then tries scenes. The best scene is run by a SceneRunner, which reports each action back
 * through onActionStateChange as a VoiceControlResult to the listener. setAdapter and setListener
 * must be called before matchAndExec, because matchScene uses both without a null check.
 */
package com.ixdelor.sdk.voicecontrol;

import com.ixdelor.ismartandroid2.model.SceneInfo;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.scene.ActionData;
import com.ixdelor.sdk.scene.ActionListener;
import com.ixdelor.sdk.scene.SceneAdapter;
import com.ixdelor.sdk.scene.SceneRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VoiceControl implements ActionListener {
    private static final String TAG = "VoiceControl";

    public static final int LAN_CN = 0;
    public static final int LAN_EN = 1;

    private int mLan = LAN_CN;

    private int mCurrentRoom;
    private VoiceControlAdapter mAdapter;
    private VoiceControlListener mListener;

    /**
     * This list keeps started scene runners so that isRunning can poll them; they are dropped only
     * once nothing is running.
     */
    private List<SceneRunner> sceneRunners = new ArrayList<SceneRunner>();

    private DeviceSelecter deviceSelecter;

    public VoiceControl(int currentRoom) {
        mCurrentRoom = currentRoom;
        deviceSelecter = new DeviceSelecter();
    }

    /**
     * 设置当前房间
     */
    public void setCurRoom(int currentRoom) {
        mCurrentRoom = currentRoom;
    }

    /**
     * 匹配并执行语音指令
     */
    public boolean matchAndExec(String msg) throws Exception {
        // The numerals are rewritten before anything else, so both device and scene matching see
        // digits. The |= below evaluates both matchers, so one message can drive devices and also
        // run a scene.
        msg = replaceNumber(msg);
        boolean result = false;
        deviceSelecter.setCurrentRoom(mCurrentRoom);
        deviceSelecter.setLan(mLan);
        deviceSelecter.setMsg(msg);
        result |= deviceSelecter.selectDevice();
        result |= matchScene(msg);
        if (!result) {
            GLog.i(TAG, "无法理解指令");
        }
        return result;
    }

    /**
     * 匹配语音指令中的场景并执行最匹配的场景
     */
    private boolean matchScene(String msg) {
        msg = msg.toLowerCase(Locale.CHINA);
        int count = mAdapter.getSceneCount();
        boolean result = false;
        List<Map<String, Object>> sceneInfos = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < count; i++) {
            SceneInfo scene = mAdapter.getSceneInfo(i);
            String sceneName = scene.getName().toLowerCase(Locale.CHINA);
            // When a scene has no phrase list, or an empty one, its own lowercase name becomes its
            // only phrase. Every phrase found in the message is collected, across all scenes.
            List<String> sceneNames = SceneSetting.getScenes(mLan).get(sceneName);
            if (sceneNames == null || sceneNames.size() == 0) {
                if (sceneNames == null) {
                    sceneNames = new ArrayList<String>();
                }
                sceneNames.add(sceneName);
            }
            for (int j = 0; j < sceneNames.size(); j++) {
                String sn = sceneNames.get(j);
                if (msg.contains(sn)) {
                    result = true;
                    GLog.i(TAG, "匹配到场景：" + sn);
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", sn);
                    map.put("scene", scene);
                    sceneInfos.add(map);
                }
            }
        }
        // This picks the longest phrase in a chain of containment. For 看电影, 电影 is collected first
        // and then 看电影, which contains it and is longer, so 看电影 wins. A later match that does not
        // contain the current pick is skipped, even if it is longer.
        if (sceneInfos.size() > 0) {
            Map<String, Object> tmpMap = sceneInfos.get(0);
            String tmpSceneName = (String) tmpMap.get("name");
            SceneInfo tmpSceneInfo = (SceneInfo) tmpMap.get("scene");
            for (int i = 1; i < sceneInfos.size(); i++) {
                Map<String, Object> map = sceneInfos.get(i);
                String name = (String) map.get("name");
                if (name.contains(tmpSceneName)) {
                    if (name.length() > tmpSceneName.length()) {
                        tmpSceneName = name;
                        tmpSceneInfo = (SceneInfo) map.get("scene");
                    }
                }
            }
            GLog.i(TAG, "最匹配到场景：" + tmpSceneName);

            SceneInfo scene = tmpSceneInfo;
            // A scene without actions is not run; the listener gets NO_ACTION with the scene id in
            // the cmd slot.
            if (mAdapter.getActionCount(scene) == 0) {
                VoiceControlResult vcr = new VoiceControlResult(VoiceControlResult.NO_ACTION, scene.getId(), "", 0, 0);
                mListener.onCommandFinish(vcr);
            } else {
                SceneRunner runner = new SceneRunner();
                sceneRunners.add(runner);
                VoiceSceneAdapter adapter = new VoiceSceneAdapter(scene);
                runner.setAdapter(adapter);
                runner.setListener(this);
                runner.execute(false);
            }
        }
        return result;
    }

    public void setLan(int lan) {
        mLan = lan;
    }

    public void setAdapter(VoiceControlAdapter adapter) {
        mAdapter = adapter;
        deviceSelecter.setAdapter(adapter);
    }

    public void setListener(VoiceControlListener listener) {
        mListener = listener;
        deviceSelecter.setListener(listener);
    }

    /**
     * Only send states 2 to 5 produce a result; any other state returns without notifying the
     * listener.
     */
    @Override
    public void onActionStateChange(ActionData action) {
        if (mListener != null) {
            int result = VoiceControlResult.CONTROL_SUCCESS;
            if (action.getSendState() == 2) {
                result = VoiceControlResult.CONTROL_SUCCESS;
            } else if (action.getSendState() == 3) {
                result = VoiceControlResult.CONTROL_FAIL;
            } else if (action.getSendState() == 4) {
                result = VoiceControlResult.NO_IRKEY;
            } else if (action.getSendState() == 5) {
                result = VoiceControlResult.NO_IRBOX;
            } else {
                return;
            }
            int cmd = action.getFunc();
            // 该类型设备的指令保存在 data 中
            if ((action.getDeviceType() & 0xFF) == 32) {
                // This throws NumberFormatException if the data of such a device is not numeric.
                cmd = Integer.parseInt(action.getData());
            }
            // Codes above 115 keep only their last two digits, so 301 is reported as 1.
            if (cmd > 115) {
                cmd = cmd % 100;
            }
            String mac = action.getDeviceMac();
            if (mac == null || "".equals(mac)) {
                mac = action.getData();
            }
            VoiceControlResult vcr = new VoiceControlResult(result, cmd, mac, action.getDeviceType(), action.getDeviceVer());
            mListener.onCommandFinish(vcr);
        }
    }

    /**
     * This binds one scene so that the runner reads that scene's actions from the shared adapter.
     */
    private class VoiceSceneAdapter implements SceneAdapter {
        private SceneInfo scene;

        public VoiceSceneAdapter(SceneInfo s) {
            scene = s;
        }

        @Override
        public int getActionCount() {
            return mAdapter.getActionCount(scene);
        }

        @Override
        public ActionData getActionData(int i) {
            return mAdapter.getActionData(scene, i);
        }

    }

    /**
     * 将中文数字转换为阿拉伯数字
     */
    private String replaceNumber(String string) {
        String str = string;
        int i;
        String[] strNum = { ".*[零|一|二|三|四|五|六|七|八|九]+十.*", ".*十+[零|一|二|三|四|五|六|七|八|九].*" };
        String[] numAArray = { "零", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };
        String[] numArray = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
        // For 二十五 both patterns match, so 十 is dropped to give 二五, and the loop gives 25. For 二十
        // only the first pattern matches, so 十 becomes 0 and the result is 20. For 十五, 十 becomes
        // 1, giving 15. A bare 十 matches neither pattern and becomes 10 in the loop.
        if (str.matches(strNum[0]) && str.matches(strNum[1])) {
            str = str.replace(numAArray[10], "");// 十前后都有数字，如二十五
        }
        if (str.matches(strNum[0])) {
            str = str.replace(numAArray[10], numArray[0]);// 十前有数字，如二十
        }
        if (str.matches(strNum[1])) {
            str = str.replace(numAArray[10], numArray[1]);// 十后有数字，如十五
        }
        for (i = 0; i < numAArray.length; i++) {
            str = str.replace(numAArray[i], numArray[i]);
        }
        return str;
    }

    /**
     * Scene runners are checked only when the device selector is idle. When nothing is running,
     * finished runners are cleared so the list does not grow.
     */
    public boolean isRunning() {
        boolean result = deviceSelecter.isRunning();
        if (!result) {
            for (SceneRunner sceneRunner : sceneRunners) {
                result |= sceneRunner.isRunning();
            }
        }
        if (!result && sceneRunners.size() > 0) {
            sceneRunners.clear();
        }
        return result;

    }
}
