/*
 * Builds and sends POST requests that add, switch, query and delete magic rules and scene timers.
 * A single lazily created instance holds the HttpManager. Each request method picks a BaseServer
 * from deviceType and appends an endpoint path to the base URL that server derives from macStr. It
 * then fills a string parameter map, passes it through setParams, and posts getParams() with the
 * caller's handler. Results come back only through that handler.
 */
package com.ixdelor.ismartandroid2.remoteControlService.ifttt;

import com.ixdelor.ismartandroid2.manager.HttpManager;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class RemoteIFTTTConfigServer {
    /**
     * volatile, so the double-checked lock in getinstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile RemoteIFTTTConfigServer instance;
    /**
     * Fetched once when the singleton is built, then reused for every request.
     */
    private HttpManager mHttpManager = HttpManager.getInstance();

    private RemoteIFTTTConfigServer() {
    }

    /**
     * Checks for null once without locking on the common path, then again inside the lock, so two
     * racing threads create only one instance.
     */
    public static RemoteIFTTTConfigServer getinstance() {
        if (instance == null) {
            synchronized (RemoteIFTTTConfigServer.class) {
                if (instance == null) {
                    instance = new RemoteIFTTTConfigServer();
                }
            }
        }
        return instance;
    }

    /**
     * 添加/更新魔法
     */
    public void addOrUpdateMagic(int deviceType, String macStr, String userName, String magicStr, int type, AsyncHttpResponseHandler httpResponseHandler) {
        // deviceType 1 selects the local gateway server and any other value the cloud server; the
        // base URL ends with a slash, so the path is appended without one.
        BaseServer baseServer = IFTTTServerFactory.createServer(deviceType);
        String url = baseServer.serverUrl(macStr) + "api/ifttt/custom/build";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("userName", userName);
        paramMap.put("value", magicStr);
        // Numbers are sent as decimal strings, e.g. type 2 becomes "2".
        paramMap.put("type", type + "");
        baseServer.setParams(paramMap);
        mHttpManager.SendPostRequest(url, baseServer.getParams(), httpResponseHandler);
    }

    /**
     * 切换魔法开关状态
     */
    public void switchMagic(int deviceType, String server, String userName, String magicStr, int type, int state, AsyncHttpResponseHandler resopnseHandler) {
        // Passes configId -1, which the full overload treats as absent, so no configId parameter
        // is posted.
        switchMagic(deviceType, server, userName, magicStr, type, state, -1, resopnseHandler);
    }

    /**
     * 切换魔法开关状态，configId小于0时不传
     */
    public void switchMagic(int deviceType, String macStr, String userName, String magicStr, int type, int state, int configId, AsyncHttpResponseHandler resopnseHandler) {
        BaseServer baseServer = IFTTTServerFactory.createServer(deviceType);
        String url = baseServer.serverUrl(macStr) + "api/ifttt/custom/switch";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("value", magicStr);
        paramMap.put("type", type + "");
        paramMap.put("enable", state + "");
        // Zero is a valid configId and is sent; only negative values are dropped.
        if (configId >= 0) {
            paramMap.put("configId", configId + "");
        }
        paramMap.put("userName", userName);
        baseServer.setParams(paramMap);
        mHttpManager.SendPostRequest(url, baseServer.getParams(), resopnseHandler);
    }

    /**
     * 查询魔法列表
     */
    public void queryMagicList(int deviceType, String macStr, String userName, String[] magicStr, int type, AsyncHttpResponseHandler resopnseHandler) {
        // optionType 0 means the optionType parameter is left out.
        queryMagicList(deviceType, macStr, userName, magicStr, type, 0, resopnseHandler);
    }

    /**
     * 查询魔法列表，optionType大于0时才传
     */
    public void queryMagicList(int deviceType, String macStr, String userName, String[] magicStr, int type, int optionType, AsyncHttpResponseHandler resopnseHandler) {
        BaseServer baseServer = IFTTTServerFactory.createServer(deviceType);
        String url = baseServer.serverUrl(macStr) + "api/ifttt/custom/query";
        // An IdentityHashMap compares keys by reference, so each new String("value") below is a
        // separate key and every array element is posted; e.g. {"a","b"} yields two value entries,
        // where a HashMap would keep only the last.
        Map<String, String> paramMap = new IdentityHashMap<>();
        // A null array sends no value entries. The literal keys below are interned constants, so
        // each of them appears once.
        if (magicStr != null) {
            for (int i = 0; i < magicStr.length; i++) {
                paramMap.put(new String("value"), magicStr[i]);
            }
        }
        paramMap.put("type", type + "");
        paramMap.put("userName", userName);
        if (optionType > 0) {
            paramMap.put("optionType", optionType + "");
        }
        baseServer.setParams(paramMap);
        mHttpManager.SendPostRequest(url, baseServer.getParams(), resopnseHandler);
    }

    /**
     * 根据定时任务ID删除定时任务
     *
     * @param id
     * @param resopnseHandler
     */
    public void deleteSceneTimer(int deviceType, String macStr, String userName, int id, AsyncHttpResponseHandler resopnseHandler) {
        BaseServer baseServer = IFTTTServerFactory.createServer(deviceType);
        // Shares this endpoint with deleteSceneTimeBySceneId. type "1" sets this call apart from
        // that method, which posts type "2" with a scene ID in the same id field.
        String url = baseServer.serverUrl(macStr) + "api/ifttt/custom/deleteSceneTimer";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", id + "");
        paramMap.put("type", "1");
        paramMap.put("userName", userName);
        baseServer.setParams(paramMap);
        mHttpManager.SendPostRequest(url, baseServer.getParams(), resopnseHandler);
    }

    /**
     * 根据情景ID删除定时任务
     *
     * @param sceneId
     * @param resopnseHandler
     */
    public void deleteSceneTimeBySceneId(int deviceType, String macStr, String userName, int sceneId, AsyncHttpResponseHandler resopnseHandler) {
        BaseServer baseServer = IFTTTServerFactory.createServer(deviceType);
        String url = baseServer.serverUrl(macStr) + "api/ifttt/custom/deleteSceneTimer";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", sceneId + "");
        paramMap.put("type", "2");
        paramMap.put("userName", userName);
        baseServer.setParams(paramMap);
        mHttpManager.SendPostRequest(url, baseServer.getParams(), resopnseHandler);
    }

    /**
     * 删除魔法
     *
     * @param magicStr
     * @param type
     * @param configId
     * @param onlySelf
     * @param resopnseHandler
     */
    public void deleteCustomMagic(int deviceType, String macStr, String userName, String magicStr, int type, int configId, int onlySelf, AsyncHttpResponseHandler resopnseHandler) {
        BaseServer baseServer = IFTTTServerFactory.createServer(deviceType);
        String url = baseServer.serverUrl(macStr) + "api/ifttt/custom/deleteCustomConfig";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("value", magicStr);
        // onlySelf 1 sends onlySelf alongside value and userName and leaves out type and configId.
        // Any other onlySelf value sends type and configId, each only when it is not negative;
        // e.g. type 3 with configId -1 sends type only.
        if (onlySelf == 1) {
            paramMap.put("onlySelf", onlySelf + "");
        } else {
            if (type >= 0) {
                paramMap.put("type", type + "");
            }
            if (configId >= 0) {
                paramMap.put("configId", configId + "");
            }
        }
        paramMap.put("userName", userName);
        baseServer.setParams(paramMap);
        mHttpManager.SendPostRequest(url, baseServer.getParams(), resopnseHandler);
    }
}
