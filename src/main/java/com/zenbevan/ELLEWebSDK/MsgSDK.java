/*
 * Wraps calls to one HTTP endpoint, choosing the server operation by the fun code placed in a
 * form-style parameter string. bindingWithMac, updateToken and unbindingWithMac post synchronously
 * through HttpUtils.doPost and return true when no exception is thrown, without reading the
 * response. The other methods hand an OnMsgBlock callback to HttpUtils.doPostAsyn, so their
 * results arrive through that callback. The static UserToken is shared state read only by
 * bindingWithMac, so it must be assigned before that call.
 */
package com.zenbevan.ELLEWebSDK;

import com.zenbevan.Callback.OnMsgBlock;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MsgSDK {

    /**
     * Static, so one value serves every instance; if it is never set, the binding request carries
     * the text "null" as its token.
     */
    public static String UserToken;

    private static String encode(String value) {
        try {
            // String.valueOf turns a null argument into "null" before encoding; for example, "a
            // b&c" becomes "a+b%26c".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw text if the charset were reported as unsupported.
            return String.valueOf(value);
        }
    }


    public boolean bindingWithMac(long mac, String GTToken){
        String getServerAPI = "http://api.example/db/etdbapi";
        // mac is appended as its decimal text, so 1234 gives mac=1234.
        String parameters = "fun=30001&mac="+mac+"&uuid="+GTToken+"&type=android&token="+UserToken;
        try {
            HttpUtils.doPost(getServerAPI, parameters);
            // true only means doPost returned without throwing; the response body is not examined.
            return true;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * 更新用户的GTToken
     * @param ServerToken 服务器下发的用户token
     * @param GTToken 推送token
     * @return 请求未抛出异常时返回 true
     */
    public boolean updateToken(String ServerToken, String GTToken){
        String getServerAPI = "http://api.example/db/etdbapi";
        // Uses the ServerToken argument rather than the static UserToken.
        String parameters = "fun=30004&token="+ServerToken+"&uuid="+GTToken;
        try {
            HttpUtils.doPost(getServerAPI, parameters);
            return true;
        }catch (Exception e){

        }

        return false;
    }


    public boolean unbindingWithMac(long mac, String uuid){
        String getServerAPI = "http://api.example/db/etdbapi";
        // Unlike bindingWithMac, no token parameter is sent.
        String parameters = "fun=30002&mac="+mac+"&uuid="+uuid+"&type=android";
        try {
            HttpUtils.doPost(getServerAPI, parameters);
            return true;
        }catch (Exception e){

        }

        return false;
    }

    /**
     * 获取设备在指定时间段内的消息
     * @param start 开始时间
     * @param end 结束时间
     * @param mac 设备mac
     */
    public void getMsgFrom(long start, long end, long mac, OnMsgBlock callBack){
        String getServerAPI = "http://api.example/db/etdbapi";
        // start and end are sent as decimal long values under starttime and endtime.
        String parameters = "fun=20012&mac="+mac+"&starttime="+start+"&endtime="+end;
        try {
            HttpUtils.doPostAsyn(getServerAPI, parameters,callBack);
        } catch (Exception e) {
            // Failures while starting the request are printed here, and this method does not pass
            // them to callBack.
            e.printStackTrace();
        }

    }

    public void getDevList(String token, OnMsgBlock callBack){
        String getServerAPI = "http://api.example/db/etdbapi";
        String parameters = "fun=40004&token="+token;
        try {
            HttpUtils.doPostAsyn(getServerAPI, parameters, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * 添加一个用户
     */
    public void addUser(String account, String pwd, String imei, OnMsgBlock callBack){
        String addUserServerAPI = "http://api.example/db/etdbapi";
        // The account, password and imei pass through encode, so characters such as & or = stay
        // inside their own parameter.
        String parameters = "fun=40001&account="+encode(account)+"&pwd="+encode(pwd)+"&imei="+encode(imei);
        try {
            HttpUtils.doPostAsyn(addUserServerAPI, parameters,callBack);

        } catch (Exception e) {
        }

    }

    /**
     * 获取用户信息
     * @param token 用户token
     */
    public void getUserInfo(String token, OnMsgBlock callBack){
        String userInfoAPI = "http://api.example/db/etdbapi";

        String parameters = "fun=40002&token="+token;
        try {
            // An exception here is discarded without output, and callBack is not told of it by
            // this method.
            HttpUtils.doPostAsyn(userInfoAPI, parameters,callBack);
        } catch (Exception e) {}

    }

    public void userLogin(String account, String pwd, OnMsgBlock callBack){

        String loginUserServerAPI = "http://api.example/db/etdbapi";
        // Uses the same encoding as addUser.
        String parameters = "fun=40003&account="+encode(account)+"&pwd="+encode(pwd);
        try {
            HttpUtils.doPostAsyn(loginUserServerAPI, parameters, callBack);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }



}
