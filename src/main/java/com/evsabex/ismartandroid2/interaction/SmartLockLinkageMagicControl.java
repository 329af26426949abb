/*
 * Loads door-lock linkage configurations from a remote HTTP service or from the local database and
 * hands them to one registered QueryMagicListListener. The HTTP path sends the requested type
 * together with its old/new counterpart, and SmartLockHandler parses the JSON reply into
 * SmartLockLinkageVo objects. When accountByUser is set, it keeps only those created by the
 * logged-in account. The two database paths go through MagicManager and the handler fields below.
 * Results are delivered either on the callback's own thread or posted to the UI thread of the
 * activity behind the weak reference, and a listener must be set when they arrive to receive them.
 */
package com.evsabex.ismartandroid2.interaction;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.ifttt.RemoteIFTTTConfigServer;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.model.SmartLockLinkageVo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SmartLockLinkageMagicControl {


    private static final String TAG = "SmartLockLinkageMagicControl";
    /**
     * Codes 5 and 6 are the older open-door and security linkage types, and 9 and 10 their newer
     * forms. In a reply, older types carry a plain integer scene id in "value", while newer types
     * carry a JSON string.
     */
    public final static int TYPE_LOCK_LINKAGE_OPEN = 5;//门锁联动-开门
    public final static int TYPE_LOCK_LINKAGE_SERCURITY = 6;//门锁联动-安防
    public final static int TYPE_LOCK_LINKAGE_OPEN_NEW = 9;//新-门锁联动-开门
    public final static int TYPE_LOCK_LINKAGE_SERCURITY_NEW = 10;//新-门锁联动-安防

    private WeakReference<Activity> weakReference = null;
    private Activity activity = null;
    private List<SmartLockLinkageVo> smartLockLinkageVos = null;
    private int lockLinkageCount = 0;
    private QueryMagicListListener lockLinkageListener;
    /**
     * Raised in onSuccess only by entries of type 9 or 10 and never reset, so it holds the highest
     * such id seen across all queries on this instance. For example, ids 3 and 7 of type 9 plus id
     * 12 of type 5 leave it at 7.
     */
    private int configIDMax = 0;//已经配置的最大ID；

    /**
     * The result is posted to the UI thread and the exception is logged, so the listener
     * still hears back when the database query fails.
     */
    private DataModifyHandler<List<SmartLockMagicHelper>> lockLinkageHelperHandler = new DataModifyHandler<List<SmartLockMagicHelper>>() {
        @Override
        public void onResult(List<SmartLockMagicHelper> smartLockMagicHelpers, Exception e) {
            if (e != null) {
                runSmartLockMagicHelpersOnUi(smartLockMagicHelpers);
                GLog.i(TAG, "----getSmartLockMagicHelperList failed: " + e);
                return;
            }
            GLog.i(TAG, "----smartLockMagicHelpers=" + smartLockMagicHelpers.size());
            runSmartLockMagicHelpersOnUi(smartLockMagicHelpers);
        }
    };

    /**
     * On error it still posts whatever list it received, so the listener hears back as long as the
     * activity still exists. Unlike the helper-list handler, it logs nothing on success.
     */
    private DataModifyHandler<List<SmartLockMagicHelperItem>> lockLinkageHelperItemHandler = new DataModifyHandler<List<SmartLockMagicHelperItem>>() {
        @Override
        public void onResult(List<SmartLockMagicHelperItem> smartLockMagicHelperItems, Exception e) {
            if (e != null) {
                runOnUi(smartLockMagicHelperItems);
                GLog.i(TAG, "----getSmartLockMagicHelperItem failed: " + e);
                return;
            }
            runOnUi(smartLockMagicHelperItems);
        }
    };


    /**
     * The activity is kept both weakly and in the activity field, and the run methods refresh that
     * field from the weak reference before each post. The MagicManager instance serves the two
     * database queries.
     */
    public SmartLockLinkageMagicControl(Activity activity) {
        weakReference = new WeakReference<Activity>(activity);
        this.activity = weakReference.get();
        mMagicManager = MagicManager.getInstance(activity);
    }

    /**
     * Sends one request that covers type and its counterpart: a query for 6 also asks for 10, and
     * a query for 10 also asks for 6. Any type other than 5, 6, 9 or 10 goes out with optionType
     * 0. The reply comes back through SmartLockHandler, which passes serverType, type and
     * optionType to the listener unchanged, and isReturnOnUiThread chooses the thread the listener
     * is called on.
     */
    public void queryLockLinkageMagicListFormHttp(int serverType, String server, String deviceAddr, String[] deviceAddrs, int type, boolean accountByUser, boolean isReturnOnUiThread) {
        // 旧类型与新类型互为对应的查询类型
        int optionType = 0;
        switch (type) {
            case TYPE_LOCK_LINKAGE_SERCURITY:
                optionType = TYPE_LOCK_LINKAGE_SERCURITY_NEW;
                break;
            case TYPE_LOCK_LINKAGE_SERCURITY_NEW:
                optionType = TYPE_LOCK_LINKAGE_SERCURITY;
                break;
            case TYPE_LOCK_LINKAGE_OPEN:
                optionType = TYPE_LOCK_LINKAGE_OPEN_NEW;
                break;
            case TYPE_LOCK_LINKAGE_OPEN_NEW:
                optionType = TYPE_LOCK_LINKAGE_OPEN;
                break;
            default:
                break;
        }
        RemoteIFTTTConfigServer.getinstance().queryMagicList(serverType, server, deviceAddr, deviceAddrs, type, optionType, new SmartLockHandler(serverType, type, optionType, accountByUser, isReturnOnUiThread));
    }

    /**
     * Stays 0 until at least one successful HTTP reply has contained a type 9 or 10 entry.
     */
    public int getConfigIDMax() {
        return configIDMax;
    }


    /**
     * Created once per request, so it can report the reply together with the same serverType,
     * type, optionType and flags the query was made with.
     */
    private class SmartLockHandler implements AsyncHttpResponseHandler {

        private int serverType = 0;
        private int type = 0;
        private int optionType = 0;
        private boolean accountByUser = false;
        private boolean isReturnOnUiThread = false;


        public SmartLockHandler(int serverType, int type, int optionType, boolean accountByUser, boolean isReturnOnUiThread) {
            this.serverType = serverType;
            this.type = type;
            this.optionType = optionType;
            this.accountByUser = accountByUser;
            this.isReturnOnUiThread = isReturnOnUiThread;
        }


        /**
         * A transport failure is reported as result false with a null list. When
         * isReturnOnUiThread is false, the listener runs on whatever thread invoked this callback.
         */
        @Override
        public void onFailure(Throwable throwable, String s) {
            if (isReturnOnUiThread) {
                runOnUi(serverType, type, optionType, false, null);
            } else {
                if (lockLinkageListener != null)
                    lockLinkageListener.lockLinkageMagicResultFormHttp(serverType, type, optionType, false, null);
            }
        }

        @Override
        public void onSuccess(int i, String s) {
            // When result is false, nothing is parsed: SystemUtil.errorReminder is shown with the
            // reply and the list reported stays null.
            JSONObject jo = JSON.parseObject(s);
            boolean result = jo.getBooleanValue("result");
            List<SmartLockLinkageVo> smartLoackLikageVos = null;
            if (result) {
                JSONArray ja = jo.getJSONArray("value");
                // A missing "value" array leaves the list null even when result is true, while an
                // empty array gives an empty list.
                if (ja != null && ja.size() >= 0) {
                    smartLoackLikageVos = new ArrayList<SmartLockLinkageVo>();
                    for (int i1 = 0; i1 < ja.size(); i1++) {
                        // Each outer element is one lock: its deviceAddr is stamped on every
                        // linkage built from its "config" array, and a lock with no configs adds
                        // nothing.
                        JSONArray ja1 = ja.getJSONObject(i1).getJSONArray("config");
                        String lockMac = ja.getJSONObject(i1).getString("deviceAddr");
                        if (ja1 != null && ja1.size() > 0) {
                            for (int i2 = 0; i2 < ja1.size(); i2++) {
                                JSONObject o = ja1.getJSONObject(i2);
                                SmartLockLinkageVo smartLoackLikageVo = new SmartLockLinkageVo();
                                smartLoackLikageVo.setLockMac(lockMac);
                                SmartLockMagicHelper smartLockMagicHelper = new SmartLockMagicHelper();//模板数据和item中的共有数据
                                int state = o.getIntValue("enable");
                                smartLockMagicHelper.setStatus(state);
                                int id = o.getIntValue("id");
                                smartLockMagicHelper.setServiceId(id);
                                // time is read as start-end, so "08:00-18:00" gives start "08:00"
                                // and end "18:00".
                                String[] times = o.getString("time").split("-");
                                smartLockMagicHelper.setStartTime(times[0]);
                                smartLockMagicHelper.setEndTime(times[1]);
                                // The time zone is set only when the key is present. A null, empty
                                // or literal "null" value falls back to the current time zone from
                                // TimeUtils.
                                if (o.containsKey("timeZone")) {
                                    String timeZone = o.getString("timeZone");
                                    if (timeZone == null || timeZone.isEmpty() || timeZone.equals("null")) {
                                        timeZone = TimeUtils.getCurTimeZone();
                                    }
                                    smartLockMagicHelper.setTimeZone(timeZone);
                                }
                                // This local type shadows the handler's field only inside the loop
                                // body, so the final report still carries the queried type, not
                                // the type of the last entry.
                                int type = 0;
                                int scendId = 0;
                                String userIds = "";
                                type = o.getIntValue("type");
                                smartLockMagicHelper.setType(type);
                                // Any type other than 5, 6, 9 or 10 keeps scene id 0 and empty
                                // userIds.
                                switch (type) {
                                    case TYPE_LOCK_LINKAGE_OPEN:
                                    case TYPE_LOCK_LINKAGE_SERCURITY:
                                        scendId = o.getIntValue("value");
                                        break;
                                    case TYPE_LOCK_LINKAGE_OPEN_NEW:
                                    case TYPE_LOCK_LINKAGE_SERCURITY_NEW:
                                        //这里移除转义字符"\"；
                                        String value = o.getString("value");
                                        // Backslashes are stripped so that an escaped string such
                                        // as {\"sceneId\":4} parses as {"sceneId":4}.
                                        JSONObject object = JSONObject.parseObject(value.replace("\\", ""));
                                        scendId = object.getIntValue("sceneId");
                                        userIds = object.getString("userIds");
                                        if (configIDMax < id) {
                                            configIDMax = id;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                smartLockMagicHelper.setUserIds(userIds);
                                smartLoackLikageVo.setSmartLockMagicHelper(smartLockMagicHelper);
                                // Each linkage gets exactly one item, which carries its scene id.
                                List<SmartLockMagicHelperItem> smartLockMagicHelperItems = new ArrayList<SmartLockMagicHelperItem>();
                                SmartLockMagicHelperItem smartLockMagicHelperItem = new SmartLockMagicHelperItem();
                                smartLockMagicHelperItem.setLockScenceId(scendId);
                                smartLockMagicHelperItem.setNumber(1);//现在 是模板设置成1位；
                                smartLockMagicHelperItems.add(smartLockMagicHelperItem);
                                smartLoackLikageVo.setSmartLockMagicHelperItems(smartLockMagicHelperItems);
                                String userName = o.getString("userName");
                                smartLoackLikageVo.setUserName(userName);//配置生成者；
                                // Only configs whose userName equals the saved login_name are
                                // kept. When no login name is saved, the comparison is against an
                                // empty string.
                                if (accountByUser) {
                                    String curAccountUserName = activity.getSharedPreferences("CONFIG",
                                            Context.MODE_PRIVATE).getString("login_name", "");
                                    if (curAccountUserName.equals(userName))
                                        smartLoackLikageVos.add(smartLoackLikageVo);
                                } else {
                                    smartLoackLikageVos.add(smartLoackLikageVo);
                                }
                            }
                        }
                    }
                }
            } else {
                SystemUtil.errorReminder(activity, jo);
            }
            // Reports the same way as onFailure, but with the parsed result and list.
            if (isReturnOnUiThread) {
                runOnUi(serverType, type, optionType, result, smartLoackLikageVos);
            } else {
                if (lockLinkageListener != null)
                    lockLinkageListener.lockLinkageMagicResultFormHttp(serverType, type, optionType, result, smartLoackLikageVos);
            }

        }


    }

    private MagicManager mMagicManager;

    /**
     * The result reaches the listener only through lockLinkageHelperHandler, which posts it to the
     * UI thread.
     */
    public void queryLockLinkageMagicHelperListFormDB() {
        //查询所有门锁联动模板,
        mMagicManager.getSmartLockMagicHelperList(lockLinkageHelperHandler);
    }

    public void queryLockLinkageMagicHelperItemListFormDB(SmartLockMagicHelper smartlockhelper) {
        //查询所有门锁联动模板item,
        mMagicManager.getSmartLockMagicHelperItem(smartlockhelper, lockLinkageHelperItemHandler);
    }


    //异步回调，下面made Runable 回调RemoteIFTTTConfigServer 中异步请求数据或者数据库异步回调！
    private void runOnUi(final int serverType, final int type, final int optionType, final boolean result, final List<SmartLockLinkageVo> smartLoackLikageVos) {
        // If the activity has been collected, the result is dropped and the listener is not
        // called. The listener is read when the runnable runs, so replacing it in between changes
        // who receives the result.
        if (weakReference != null && weakReference.get() != null) {
            activity = weakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lockLinkageListener != null)
                        lockLinkageListener.lockLinkageMagicResultFormHttp(serverType, type, optionType, result, smartLoackLikageVos);
                }
            });
        }
    }

    /**
     * Same drop rule as the HTTP variant, for the helper list read from the database.
     */
    private void runSmartLockMagicHelpersOnUi(final List<SmartLockMagicHelper> smartLockMagicHelpers) {
        if (weakReference != null && weakReference.get() != null) {
            activity = weakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lockLinkageListener != null)
                        lockLinkageListener.getlockLinkageHelperListResultFormDB(smartLockMagicHelpers);
                }
            });
        }
    }

    /**
     * Same drop rule as the HTTP variant, for the item list read from the database.
     */
    private void runOnUi(final List<SmartLockMagicHelperItem> smartLockMagicHelperItems) {
        if (weakReference != null && weakReference.get() != null) {
            activity = weakReference.get();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lockLinkageListener != null)
                        lockLinkageListener.getlockLinkageHelperItemListResultFormDB(smartLockMagicHelperItems);
                }
            });
        }
    }

    /**
     * All three callbacks go to the same listener. The HTTP one may arrive off the UI thread when
     * isReturnOnUiThread is false, while the two database ones arrive only through a UI-thread
     * post.
     */
    public interface QueryMagicListListener {
        //通过HTTP接口 查询联动类型列表回调
        void lockLinkageMagicResultFormHttp(int serverType, int type, int optionType, boolean result, List<SmartLockLinkageVo> smartLoackLikageVos);


        //        获取所有门锁联动数据库回调
        void getlockLinkageHelperListResultFormDB(List<SmartLockMagicHelper> smartLockMagicHelpers);

        //获取所有门锁联动item数据库回调，显示门锁关联的场景数据；
        void getlockLinkageHelperItemListResultFormDB(List<SmartLockMagicHelperItem> smartLockMagicHelperItems);

    }

    /**
     * Only one listener is held: setting a new one replaces the old, and results that arrive while
     * none is set are discarded.
     */
    public void setLockLinkageListener(QueryMagicListListener lockLinkageListener) {
        this.lockLinkageListener = lockLinkageListener;
    }

}
