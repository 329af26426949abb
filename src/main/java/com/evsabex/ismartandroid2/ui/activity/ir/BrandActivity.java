/*
 * Lets the user pick an infrared code set for one device: it shows brands and then models for the
 * chosen brand, test-sends codes through the room's IR box and, after confirmation, stores the
 * chosen model's full key data against the device. onCreate calls checkNeedUpdate, which compares
 * the server cache version with the stored one and then starts downloadBrandRun. Cache misses fall
 * back to server requests through MyHandler: brands via loadBrandNameData and explainBrandData,
 * models via loadModelNameData and explainModeData. Background threads, the single-thread pool and
 * the UI thread all share codeList, searchResultBrandList and currentBrandName, and MyHandler
 * applies their results to the views. isHxwIRemoteBox, set in creatDevice, chooses between the two
 * server APIs and between sending code data raw or encoded.
 */
package com.evsabex.ismartandroid2.ui.activity.ir;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.device.IRemoteBase;
import com.ixdelor.ismartandroid2.manager.KeyManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.IRLib;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.IRemoteModelAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.IRCodeCacheManager;
import com.evsabex.ismartandroid2.model.IRCodesBrandCacheModel;
import com.evsabex.ismartandroid2.model.IRCodesCacheModel;
import com.evsabex.ismartandroid2.remoteControlService.AsyncHttpResponseHandlerDiff;
import com.evsabex.ismartandroid2.remoteControlService.RemoteAsyhandlerCallBackIRmoteBrand;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.DelDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 红外码选取界面，负责红外码的下载、测试和选取
 */
public class BrandActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "BrandActivity";
    /**
     * IR_BOX devices of the current room. Only the first one is used, for its rc type and for its
     * address when the sender is built.
     */
    private List<Device> mIRBoxList;// 设备信息
    private ImageButton backBtn;// 返回
    private EditText searchEditText;// 搜索框
    private LinearLayout contentLayout;// 布局

    private ListView brandListView; // 品牌
    private ProgressBar brandBar;// 品牌加载进位条
    private TextView brandText;// 品牌加载显示文档

    private ListView listView;// 型号列表
    private ProgressBar modelBar;// 加载型号进度条
    private TextView modelText;// 加载型号显示文档
    private iSmartApplication isapp;
    /**
     * Message codes dispatched by MyHandler on msg.what. Each value must stay distinct, or one
     * case would swallow another's messages.
     */
    private static final int DISMISS_TIP = 11;// 延迟隐藏tip
    private static final int LOAD_BRAND_FAILED = 0;// 加载品牌失败
    private static final int LOAD_BRAND_SUCCESS = 1;// 加载品牌成功
    private static final int LOAD_MODEL_FAILED = 2;// 加载型号失败
    private static final int LOAD_MODEL_SUCCESS = 3;// 加载型号成功
    private static final int DOWNLOAD_MODEL_FAILED = 4;// 下载型号失败
    private static final int DOWNLOAD_MODEL_SUCCESS = 5;// 下载型号成功
    private static final int LOAD_SHOW_CHANGE_UI = 6;// 显示加载默认品牌显示的ui
    private static final int LOAD_INVISIABLE_CHANGE_UI = 7;// 显示品牌加载失败的ui
    private static final int FINISH_TEST_SEND_IRCODE = 8;// 测试发送指令完成
    private static final int SEND_MESSAGE_TOAST_TIMES = 9;// 发送码次数
    private static final int SEND_NEXT_TESTING_CODE = 10;// 开始发送下一个测试码

    /**
     * Read from the first IR box. IRMOTE_PLUG is mapped to IRMOTE_V2 in onCreate. The value keys
     * the cache lookups and is stored on every parsed brand and model.
     */
    private String irmoteBoxType;// 红外转发器型号
    /**
     * Country code of the current locale, e.g. "CN". explainModeData compares it with "CN" to pick
     * the brandCN name over brandEN.
     */
    private String local;// 语言环境CN\EN
    /**
     * Built once in creatDevice. Both sending tasks use it to emit codes.
     */
    private IRemoteBase irDevices;// 红外转发器
    private IRemoteBrand brandAdapter;// 品牌适配器
    private IRemoteModelAdapter brAdapter;// 型号适配器
    private LinearLayout textViewTips;
    /**
     * True for IRMOTE_V2 and IRMOTE_PLUG boxes. It selects the Hxw server endpoints, the IRLib
     * storage path, and sending code data without encoding.
     */
    private boolean isHxwIRemoteBox = false;

    /**
     * Backing list of brandAdapter, passed by reference, so clear and addAll here are what the
     * list shows after notifyDataSetChanged. It holds either all brands or the search matches.
     */
    private List<IRCodesBrandCacheModel> searchResultBrandList;// 搜索框监听的品牌list
    /**
     * Backing list of brAdapter. Row indexes in it are the tags of the row test and choose buttons
     * that onClick reads.
     */
    private List<IRCodesCacheModel> codeList = new ArrayList<IRCodesCacheModel>();// 型号list
    /**
     * Full brand list from the cache or the server. The search watcher filters from it, and
     * drawBrandsView decides empty or non-empty from its size.
     */
    private List<IRCodesBrandCacheModel> brandList;// 服务器获取品牌list
    private Device deviceModel;// 型号信息
    /**
     * Brand whose models are being loaded. Model responses tagged with a different brand name are
     * dropped, so a slow reply for a previous brand cannot fill the list.
     */
    private String currentBrandName = "??";// 当前品牌
    /**
     * Row sent by sendTestCMD. It is set from the same button tag as currentTestingPosition.
     */
    private int currentClickPosition = 0;
    /**
     * Row whose full data is downloaded after the DelDialog confirmation. Download callbacks
     * update DownloadStatu on this row.
     */
    private int currentDownloadPosition = 0;
    private int currentTestingPosition = 0;
    /**
     * Row where automatic sending resumes. SendTestListCMD advances it and BtnOnClick resets it to
     * 0 for a new brand.
     */
    private int testingPosition = 0;
    /**
     * Single-thread executor, so model lookups and cache saves run one at a time in submission
     * order. It is shut down in onDestroy, and submitters check isShutdown first.
     */
    private ExecutorService threadPool;// 加载线程池
    private MyHandler mHandle;// 消息机制
    private String irType;// 红外转发器品牌类型
    /**
     * sendFlag keeps sendTestCMD looping and sendListFlag keeps SendTestListCMD looping. Clearing
     * either makes its loop stop at the next check.
     */
    private boolean sendFlag = false;
    private boolean sendListFlag = false;
    /**
     * Identifies the current auto-send thread. A thread whose reference has been replaced leaves
     * its loop and does not report completion.
     */
    private volatile Thread sendListThread;// 当前自动发送线程
    private SharedPreferences spf;// 配置文件
    /**
     * Label toggles between self_send_control_cmd and stop as automatic sending starts and ends.
     */
    private Button selfSendingButton;

    /**
     * 初始化界面
     */
    private void initView() {
        searchEditText = (EditText) findViewById(R.id.search_edittext);
        selfSendingButton = (Button) findViewById(R.id.sending_all);
        selfSendingButton.setOnClickListener(this);
        // Every edit of the search box refilters the brand list through watcher.
        searchEditText.addTextChangedListener(watcher);
        brandBar = (ProgressBar) findViewById(R.id.brandBar);
        modelBar = (ProgressBar) findViewById(R.id.modelBar);
        brandText = (TextView) findViewById(R.id.brandText);
        modelText = (TextView) findViewById(R.id.modelText);
        contentLayout = (LinearLayout) findViewById(R.id.linear);
        brandListView = (ListView) findViewById(R.id.brandListView);
        listView = (ListView) findViewById(R.id.listview);
        textViewTips = (LinearLayout) findViewById(R.id.brand_tips);
        // Tapping the tips panel routes to onClick, which slides it away when visible.
        textViewTips.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });
        // The help button toggles the tips panel by sliding it over its own height. With a height
        // of 120 it moves from -120 to 0 when shown and from 0 to -120 when hidden.
        Button helpBtn = (Button) findViewById(R.id.editBtn);
        helpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (textViewTips.getVisibility() != View.VISIBLE) {
                    setViewAnimation(-textViewTips.getHeight(), 0,
                            textViewTips, View.VISIBLE);
                } else {
                    setViewAnimation(0, -textViewTips.getHeight(),
                            textViewTips, View.GONE);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.brand_layout);
        searchResultBrandList = new ArrayList<IRCodesBrandCacheModel>();
        isapp = (iSmartApplication) this.getApplication();
        local = getResources().getConfiguration().locale.getCountry();// CN\EN
        // The Device being configured arrives as the serializable "deviceinfo" extra. Its id is
        // the owner of the keys saved later, and its rctype picks the brand category.
        deviceModel = (Device) getIntent().getExtras().getSerializable(
                "deviceinfo");
        // At least one IR_BOX is required. Without one the activity finishes before the handler,
        // pool or views are set up, so none of the loaders start.
        mIRBoxList = isapp.getCurrentRoom().getDeviceByType(this,
                "IR_BOX");
        if (mIRBoxList == null || mIRBoxList.size() < 1) {
            finish();
            return;
        }
        // 初始化设置红外类型
        irmoteBoxType = mIRBoxList.get(0).getRctype();
        // Plug boxes use the same code sets as IRMOTE_V2, so they are looked up under that type.
        if ("IRMOTE_PLUG".equals(irmoteBoxType)) {
            irmoteBoxType = "IRMOTE_V2";
        }
        // Created here on the UI thread, so the handler's messages are processed on the main
        // looper, and background tasks post view changes through it.
        mHandle = new MyHandler();
        spf = this.getSharedPreferences("CONFIG", Context.MODE_PRIVATE);
        threadPool = Executors.newSingleThreadExecutor();
        initView();
        irType = deviceModel.getRctype();
        // TVBOX devices use the STB category for brand and model lookups.
        if ("TVBOX".equals(irType)) {
            irType = "STB";
        }
        brandAdapter = new IRemoteBrand(this, R.layout.zq_brand_item,
                searchResultBrandList);
        brandListView.setAdapter(brandAdapter);
        // Tapping the already highlighted brand does nothing. Any other tap highlights it and
        // reloads models through BtnOnClick.
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                GLog.v(TAG, "POSTION:" + position);
                if (position != brandAdapter.getSelectedPosition()) {
                    brandAdapter.setSelectedPosition(position);
                    brandAdapter.notifyDataSetChanged();
                    BtnOnClick(position);
                }

            }
        });
        // The activity is passed as click listener, so the row buttons testImage and chooseImage
        // reach onClick with their row index as tag.
        brAdapter = new IRemoteModelAdapter(this, codeList, this);
        brAdapter.setBrandType(irType);
        Log.v(TAG, "brAdapter Count:" + brAdapter.getCount());
        listView.setAdapter(brAdapter);
        // 检查数据库版本
        checkNeedUpdate(irType);
        // Sets isHxwIRemoteBox and builds the IR sender used by both sending tasks.
        creatDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing both flags makes any running send loop stop at its next check, so nothing is
        // emitted while the screen is paused.
        this.sendFlag = false;
        this.sendListFlag = false;
        selfSendingButton.setText(R.string.self_send_control_cmd);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts a thread that waits 3 seconds and then posts DISMISS_TIP, which
        // slides the tips panel away if it is still visible.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    mHandle.sendEmptyMessage(DISMISS_TIP);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (threadPool != null) {
            // Queued tasks may still finish, but new submissions would be rejected, which is why
            // the submitters test isShutdown.
            threadPool.shutdown();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // DelDialog is started with RESULTCODE as its request code, and returning the same code
        // counts as confirmation. Any other result leaves the row untouched.
        if (requestCode == DelDialog.RESULTCODE
                && resultCode == DelDialog.RESULTCODE) {
            GLog.e("tag", "download basedata=============>");
            // The bounds check covers codeList having been cleared or refilled by a brand switch
            // or search while the dialog was open.
            if (codeList.size() > currentDownloadPosition) {
                // DownloadStatu 1 marks the row as downloading. The callbacks later set 2 on
                // success, 3 on a failed request, or 0 when the server reports failure.
                codeList.get(currentDownloadPosition).DownloadStatu = 1;
                brAdapter.notifyDataSetChanged();
                loadModelFullData(
                        "" + codeList.get(currentDownloadPosition).getModelID(),
                        "" + codeList.get(currentDownloadPosition).getBrandId());
            }
        }
    }

    /**
     * 品牌点击状态
     * 
     * @param position
     */
    private void BtnOnClick(int position) {
        // Changing brand stops both single and automatic test sending and resets the button label.
        if (sendFlag) {
            sendFlag = false;
        }
        if (sendListFlag) {
            sendListFlag = false;
            selfSendingButton.setText(R.string.self_send_control_cmd);
        }
        // position indexes searchResultBrandList, the possibly filtered list shown, not brandList.
        currentBrandName = searchResultBrandList.get(position).getDisplayName();
        // The old brand's models are removed and shown empty at once. Testing of the new brand
        // will start from its first row.
        codeList.clear();
        brAdapter.notifyDataSetChanged();
        testingPosition = 0;// 从第一个开始测试
        // codeList has just been cleared, so the loading state is shown and downloadModelRun is
        // queued for the new currentBrandName on the pool thread.
        if (codeList == null || codeList.size() == 0) {
            modelText.setVisibility(View.VISIBLE);
            modelBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            modelText.setText(R.string.being_loaded);
            // 开启加载型号数据进程
            threadPool.submit(downloadModelRun);
        } else {
            if (codeList.size() > 0) {
                modelText.setVisibility(View.GONE);
                modelBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                brAdapter.notifyDataSetChanged(); // 重新设置数据
            } else {
                modelText.setVisibility(View.VISIBLE);
                modelBar.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.GONE);
                modelText.setText(R.string.temporarily_no_data);
            }
        }
    }

    /**
     * 加载品牌数据线程任务
     */
    Runnable downloadBrandRun = new Runnable() {

        // Runs on a plain new thread started by checkNeedUpdate. It reads cached brands for the
        // category, locale and box type, which are the same keys explainBrandData stores them
        // under.
        @Override
        public void run() {
            // 查询品牌数据库
            brandList = IRCodeCacheManager.getInstance().getAllBrandByDevicesType(
                    irType, local, irmoteBoxType);
            // The adapter list is refilled here off the UI thread. The views are refreshed only
            // when LOAD_BRAND_SUCCESS reaches drawBrandsView.
            searchResultBrandList.clear();
            searchResultBrandList.addAll(brandList);
            // The first brand becomes current, matching the adapter's initial highlight at 0. An
            // empty cache posts LOAD_BRAND_FAILED, which fetches brands from the server.
            if (searchResultBrandList != null && searchResultBrandList.size() > 0) {
                currentBrandName = searchResultBrandList.get(0).getDisplayName();
                Log.v(TAG, "数据库中有品牌数据,currentBrandName:" + currentBrandName);
                mHandle.sendEmptyMessage(LOAD_BRAND_SUCCESS);// 开始请求本地型号数据
            } else {
                Log.v(TAG, "数据库中无品牌数据,申请网络请求数据");
                mHandle.sendEmptyMessage(LOAD_BRAND_FAILED);// 开始请求网络品牌数据
            }

        }
    };

    /**
     * Parses a server brand reply: an object with boolean "result" and an array "value" of brand
     * name strings. It runs on the UI thread via runOnUiThread. It returns false on a JSON error
     * or a null value, though the callers do not use the result.
     */
    private boolean explainBrandData(String content, String lan) {
        try {
            Log.v(TAG, "content" + content);
            boolean resultflag = new JSONObject(content)
                    .getBoolean("result");
            if (!resultflag) {
                GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
                mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
            } else {
                int defaultPosition = 0;
                brandList = new ArrayList<IRCodesBrandCacheModel>();
                searchResultBrandList.clear();
                // A null value leaves both brand lists empty and only shows a toast. No success
                // message is posted, so models are not loaded.
                if(new JSONObject(content).isNull("value")) {
                    Toast.makeText(isapp,
                            R.string.current_brand_has_not_control,
                            Toast.LENGTH_SHORT).show();
                    return false;
                }
                JSONArray jsonArray = new JSONObject(content)
                        .getJSONArray("value");
                // An empty array shows cloud_no_data. The loop below then adds nothing, so no save
                // or success message follows.
                if (jsonArray == null || jsonArray.length() < 1) {
                    brandBar.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    brandText.setVisibility(View.VISIBLE);
                    brandText.setText(R.string.cloud_no_data);
                    Toast.makeText(
                            isapp,
                            R.string.current_brand_has_not_control,
                            Toast.LENGTH_SHORT).show();
                }
                // Each entry becomes a brand model tagged with category, box type and locale, so a
                // later cache lookup with the same keys finds it.
                for (int i = 0; i < jsonArray.length(); i++) {
                    IRCodesBrandCacheModel model = new IRCodesBrandCacheModel();
                    model.setDeviceType(irType);
                    model.setDisplayName(jsonArray.get(i).toString());
                    model.setIremoteType(irmoteBoxType);
                    model.setLanguage(local);
                    brandList.add(model);
                }
                // With value ["A","B"], two brands are added and "A" becomes current. They are
                // saved to the cache on a separate thread while LOAD_BRAND_SUCCESS shows them and
                // loads A's models.
                if (brandList.size() > 0) {
                    searchResultBrandList.addAll(brandList);
                    currentBrandName = searchResultBrandList.get(defaultPosition)
                            .getDisplayName();
                    // 开启保存数据线程
                    new Thread(saveBrandDataToCache).start();
                    mHandle.sendEmptyMessage(LOAD_BRAND_SUCCESS);
                }

            }
            return true;
        } catch (JSONException e) {
            Log.v(TAG, "JSONException:" + e.toString());
            return false;
        }
    }

    /**
     * 加载品牌数据
     */
    private void loadBrandNameData(String IRType) {
        // The Hxw endpoint also takes the locale. Both variants parse success on the UI thread
        // because explainBrandData touches views, and report failure through
        // LOAD_INVISIABLE_CHANGE_UI.
        if (isHxwIRemoteBox) {
            RemoteDeviceControlService.getinstance().loadHxwBrandNameData(
                    IRType, local, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            GLog.e("BrandActivity.loadBrandNameData",
                                    "loadBrandNameData");
                            mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
                        }

                        @Override
                        public void onSuccess(int statusCode, final String content) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    explainBrandData(content, local);
                                }
                            });

                        }
                    });
        } else {
            RemoteDeviceControlService.getinstance().loadBrandNameData(IRType,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            GLog.e("BrandActivity.loadBrandNameData",
                                    "loadBrandNameData");
                            mHandle.sendEmptyMessage(LOAD_INVISIABLE_CHANGE_UI);
                        }

                        @Override
                        public void onSuccess(int statusCode, final String content) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    explainBrandData(content, local);
                                }
                            });

                        }
                    });
        }
    }

    /**
     * 绑定品牌视图数据
     */
    private void drawBrandsView(int position) {
        // Visibility depends on brandList, the full list, so an empty search result still shows
        // the content layout.
        if (brandList.size() > 0) {
            brandBar.setVisibility(View.GONE);
            brandText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            brandBar.setVisibility(View.INVISIBLE);
            brandText.setVisibility(View.VISIBLE);
            brandText.setText(R.string.temporarily_no_data);
            contentLayout.setVisibility(View.GONE);
        }
        brandAdapter.notifyDataSetChanged();
    }

    /**
     * 加载型号
     */
    Runnable downloadModelRun = new Runnable() {

        // Runs on the pool thread. It appends cached models of currentBrandName to codeList rather
        // than replacing them, which is why BtnOnClick clears the list before queueing this task.
        @Override
        public void run() {
            // 查询型号数据库
            List<IRCodesCacheModel> listModel = IRCodeCacheManager.getInstance()
                    .getCodeByBrandAndType(currentBrandName, irType,
                            irmoteBoxType);
            // A cache hit goes straight to LOAD_MODEL_SUCCESS. A miss posts LOAD_MODEL_FAILED,
            // which requests models from the server.
            if (listModel != null && listModel.size() > 0) {
                codeList.addAll(listModel);
                Log.v(TAG, "数据库中有遥控器数据,");
                mHandle.sendEmptyMessage(LOAD_MODEL_SUCCESS);// 开始请求本地遥控器型号数据
            } else {
                Log.v(TAG, "数据库中无遥控器数据,");
                mHandle.sendEmptyMessage(LOAD_MODEL_FAILED);
            }
        }
    };
    /**
     * 保存品牌数据任务到品牌数据库
     */
    Runnable saveBrandDataToCache = new Runnable() {

        @Override
        public void run() {
            // Saves brandList as it stands when the thread runs.
            IRCodeCacheManager.getInstance().addBrand(brandList);
        }
    };

    /**
     * 加载型号数据回调
     */
    private RemoteAsyhandlerCallBackIRmoteBrand handler = new RemoteAsyhandlerCallBackIRmoteBrand() {

        // Wrapped by AsyncHttpResponseHandlerDiff with the brand name current at request time, so
        // both callbacks know which brand the reply belongs to.
        @Override
        public void onSuccess(String brandName, int statusCode, String content) {
            explainModeData(content, brandName);
        }

        @Override
        public void onFailure(String brandName, Throwable error, String content) {
            GLog.e("BrandActivity.GetRemoteBoxOnlineStatus", "loadBrandModelNameData");
            // Failure is shown only if the user is still on the requested brand. Otherwise it is
            // only logged.
            if (brandName.equals(currentBrandName)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        modelBar.setVisibility(View.INVISIBLE);
                        modelText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        modelText.setText(R.string.load_fail);
                    }
                });
            } else {
                GLog.v("BrandActivity", "下载失败，所下载下来的红外码与当前显示的品牌不一致，不显示");
            }
        }
    };

    /**
     * 解析型号数据，并将它加到集合中
     * 
     * @param content
     *            型号数据json
     * @param brandName
     *            品牌名称
     */
    private void explainModeData(String content, String brandName) {
        // Parses a server model reply into IRCodesCacheModel rows. Each field is read under a
        // capitalized key first and a lowercase key second: if "KeyName" is null, "keyName" is
        // used.
        try {
            boolean resultflag = new JSONObject(content)
                    .getBoolean("result");
            if (!resultflag) {
                GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
                modelBar.setVisibility(View.INVISIBLE);
                modelText.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                modelText.setText(R.string.load_fail);
            } else {
                // A null value shows cloud_no_data with a toast. An empty array shows load_fail.
                // Neither changes codeList.
                if(new JSONObject(content).isNull("value")) {
                    modelBar.setVisibility(View.INVISIBLE);
                    modelText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    modelText.setText(R.string.cloud_no_data);
                    Toast.makeText(isapp,
                            R.string.current_brand_has_not_control,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONArray jsonArray = new JSONObject(content)
                        .getJSONArray("value");
                if (jsonArray == null || jsonArray.length() < 1) {
                    modelBar.setVisibility(View.INVISIBLE);
                    modelText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    modelText.setText(R.string.load_fail);
                    Toast.makeText(
                            isapp,
                            R.string.current_brand_has_not_control,
                            Toast.LENGTH_SHORT).show();
                } else {
                    List<IRCodesCacheModel> parsedList = new ArrayList<IRCodesCacheModel>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jb = jsonArray.getJSONObject(i);
                        IRCodesCacheModel model = new IRCodesCacheModel();

                        if (jb.isNull("KeyName")) {
                            model.setKeyName(Integer.valueOf(jb
                                    .getString("keyName")));// 键值名称
                        } else {
                            model.setKeyName(Integer.valueOf(jb
                                    .getString("KeyName")));// 键值名称
                        }
                        // Spaces in code data become dashes, e.g. "A1 B2" becomes "A1-B2".
                        // saveFullDataToDatabase applies the same replacement before converting
                        // code strings to bytes.
                        String tempStrings = "";
                        if (jb.isNull("CodeData")) {
                            tempStrings = jb.getString("codeData")
                                    .replace(" ", "-");
                        } else {
                            tempStrings = jb.getString("CodeData")
                                    .replace(" ", "-");
                        }
                        model.setCodeData(tempStrings);// 遥控器码数据
                        if (jb.isNull("DeviceType")) {
                            model.setDeviceType(jb
                                    .getString("deviceType"));// 遥控器码类型
                        } else {
                            model.setDeviceType(jb
                                    .getString("DeviceType"));// 遥控器码类型
                        }
                        // Without DisplayName, the name comes from brandCN when the locale country
                        // is "CN" and from brandEN otherwise.
                        if (jb.isNull("DisplayName")) {
                            if (local.equals("CN")) {
                                model.setDisplayName(jb
                                        .getString("brandCN"));// 遥控器品牌名称
                            } else {
                                model.setDisplayName(jb.getString("brandEN"));// 遥控器品牌名称
                            }
                        } else {
                            model.setDisplayName(jb
                                    .getString("DisplayName"));// 遥控器品牌名称
                        }
                        // The numeric fields share one try. If ModelID fails to parse, brandID and
                        // CodeLen are skipped, but the row is still added with those fields unset.
                        try {
                            if (jb.isNull("ModelID")) {
                                model.setModelID(Integer.valueOf(jb
                                        .getString("codeID")));// 遥控器分组ID
                            } else {
                                model.setModelID(Integer.valueOf(jb
                                        .getString("ModelID")));// 遥控器分组ID
                            }
                            // A missing brandID becomes 0, which loadModelFullData later sends as
                            // the string "0".
                            if (jb.isNull("brandID")) {
                                model.setBrandId(0);// 遥控器品牌Id
                            } else {
                                model.setBrandId(jb.getInt("brandID"));// 遥控器品牌Id
                            }
                            if (jb.isNull("CodeLen")) {
                                model.setCodeLen(Integer.valueOf(jb
                                        .getString("codeLen")));// 遥控器码数据长度
                            } else {
                                model.setCodeLen(Integer.valueOf(jb
                                        .getString("CodeLen")));// 遥控器码数据长度
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // New rows are enabled, untested (TestStatu 0) and not downloaded
                        // (DownloadStatu 0), so the adapter shows them in their idle state.
                        model.setEnable(1);
                        model.setIremoteType(irmoteBoxType);
                        model.TestStatu = 0;
                        model.DownloadStatu = 0;
                        parsedList.add(model);
                    }
                    // The rows are added to codeList, queued for caching on the single-thread
                    // pool and shown only when the response belongs to the brand still shown.
                    if (brandName.equals(currentBrandName)) {
                        codeList.addAll(parsedList);
                        if (!threadPool.isShutdown()) {
                            threadPool.submit(saveDataToCache);
                        }
                        mHandle.sendEmptyMessage(LOAD_MODEL_SUCCESS);
                    } else {
                        GLog.v("BrandActivity", "所下载下来的红外码与当前显示的品牌不一致，不显示");
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors are only logged, so the model panel keeps whatever state it showed
            // before.
            Log.v(TAG,
                    "JSONException:" + e.toString());
        }
    }

    /**
     * 向服务器加载遥控器型号数据
     */
    private void loadModelNameData() {
        // The handler is tagged with currentBrandName at request time. The reply is compared with
        // the current name when it arrives.
        AsyncHttpResponseHandlerDiff mHandler = new AsyncHttpResponseHandlerDiff(
                handler, currentBrandName);
        if (isHxwIRemoteBox) {
            RemoteDeviceControlService.getinstance().loadHxwBrandModelNameData(
                    currentBrandName, irType, local, mHandler);
        } else {
            RemoteDeviceControlService.getinstance().loadBrandModelNameData(
                    currentBrandName, irType, mHandler);
        }
    }

    /**
     * Slides view vertically from start to end pixels over 700 ms. The target visibility is
     * applied before the animation starts, and clearAnimation at the end drops the fill-after
     * offset so the view rests at its laid-out position.
     */
    private void setViewAnimation(int start, int end, final View view,
            final int top) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, start, end);
        animation.setDuration(700);
        animation.setFillAfter(true);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            public void onAnimationStart(Animation animation) {

            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
            }
        });
        view.setVisibility(top);
        view.startAnimation(animation);
    }

    /**
     * 红外、型号点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles automatic testing. Any single test is stopped first so only one sending loop
            // is active.
            case R.id.sending_all:
                if (sendFlag) {
                    sendFlag = false;
                }
                // Each start creates a new thread and stores it in sendListThread. An older thread
                // sees the reference change and leaves its loop.
                if (!sendListFlag) {
                    sendListFlag = true;
                    sendListThread = new Thread(new SendTestListCMD());
                    sendListThread.start();
                    selfSendingButton.setText(R.string.stop); // stop
                } else {
                    selfSendingButton
                            .setText(R.string.self_send_control_cmd);
                    // Stopping removes every row highlight before clearing the flag.
                    if (codeList.size() >= currentTestingPosition) {
                        for (int i = 0; i < codeList.size(); i++) {
                            codeList.get(i).TestStatu = 0;
                        }
                        brAdapter.notifyDataSetChanged();
                    }
                    sendListFlag = false;
                }
                break;
            case R.id.testImage:// 测试按钮
                // The tag carries the row index as text. All highlights are cleared and only this
                // row is marked as testing.
                currentTestingPosition = Integer.valueOf(v.getTag().toString());
                Log.v(TAG, v.getTag().toString());
                if (codeList.size() >= currentTestingPosition) {
                    for (int i = 0; i < codeList.size(); i++) {
                        codeList.get(i).TestStatu = 0;
                    }
                    codeList.get(currentTestingPosition).TestStatu = 1;
                    brAdapter.notifyDataSetChanged();
                }
                currentClickPosition = Integer.valueOf(v.getTag().toString());
                // A single test stops automatic sending, then sends this row twice on a new
                // thread. Without a sender, only the send_failed toast appears.
                if (irDevices != null) {
                    if (sendListFlag) {
                        sendListFlag = false;
                        selfSendingButton
                                .setText(R.string.self_send_control_cmd);
                    }
                    sendFlag = true;
                    new Thread(sendTestCMD).start();
                } else {
                    Toast.makeText(isapp,
                            R.string.send_failed,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.chooseImage:// 选择码
                // Remembers the row and asks for confirmation in DelDialog. The download itself
                // starts in onActivityResult when the dialog returns RESULTCODE.
                currentDownloadPosition = Integer.valueOf(v.getTag().toString());
                Bundle mIntent = new Bundle();
                mIntent.putString("replaceTip", getResources().getString(
                        R.string.select_model));
                mIntent.putString("sureText", getResources().getString(
                        R.string.ok));
                mIntent.putString("cancleText", getResources().getString(
                        R.string.cancle));
                Intent intent = new Intent(this, DelDialog.class);
                intent.putExtras(mIntent);
                startActivityForResult(intent, DelDialog.RESULTCODE);
                break;
            case R.id.brand_tips:// 提示
                // Tapping the tips only hides them; showing is done by the help button.
                if (textViewTips.getVisibility() == View.VISIBLE) {
                    setViewAnimation(0, -textViewTips.getHeight(), textViewTips,
                            View.GONE);
                }
                break;

            default:
                break;
        }
    }

    /**
     * 下载全部码
     * 
     * @param modelId
     * @param brandID
     */
    private void loadModelFullData(String modelId, String brandID) {
        // Downloads the full key data of one model and stores it under deviceModel's id. On
        // success every row's DownloadStatu is reset to 0 and this row gets 2, so only one row
        // shows as downloaded. A failed request sets 3.
        Log.v(TAG, "loadModelFullData modelId:"
                + modelId);
        if (isHxwIRemoteBox) {
            RemoteDeviceControlService.getinstance().loadHxwModelFullData(
                    modelId, irType, brandID, new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, final String content) {
                            try {
                                // In the Hxw reply, "value" holds one code group that
                                // saveHxwDataToDatabase stores as a single IRLib, instead of
                                // per-key entries.
                                JSONObject jsonObj = new JSONObject(content);
                                boolean resultflag = jsonObj.getBoolean("result");
                                if (!resultflag) {
                                    GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
                                    Toast.makeText(isapp,
                                            R.string.download_ircode_failed,
                                            Toast.LENGTH_SHORT).show();
                                    if (codeList.size() > currentDownloadPosition) {
                                        codeList.get(currentDownloadPosition).DownloadStatu = 0;
                                    }
                                } else {
                                    if (jsonObj.isNull("value")) {
                                        Toast.makeText(isapp,
                                                R.string.current_brand_has_not_control,
                                                Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    saveHxwDataToDatabase(jsonObj);
                                    for (IRCodesCacheModel model : codeList) {
                                        model.DownloadStatu = 0;
                                    }
                                    if (codeList.size() > currentDownloadPosition) {
                                        codeList.get(currentDownloadPosition).DownloadStatu = 2;
                                    }
                                }
                                // The adapter refresh is posted to the UI thread after the status
                                // changes above.
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        brAdapter.notifyDataSetChanged();
                                    }
                                });
                            } catch (JSONException e) {
                                Log.v(TAG, "JSONException:" + e.toString());
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(isapp,
                                            R.string.download_ircode_failed,
                                            Toast.LENGTH_SHORT).show();
                                    if (codeList.size() > currentDownloadPosition) {
                                        codeList.get(currentDownloadPosition).DownloadStatu = 3;
                                        brAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
        } else {
            // The non-Hxw reply is parsed on the UI thread. Its "value" array holds one entry per
            // key, which saveFullDataToDatabase turns into IRKey rows.
            RemoteDeviceControlService.getinstance().loadModelFullData(modelId,
                    irType, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(Throwable error, String content) {
                            GLog.e("BrandActivity.GetRemoteBoxOnlineStatus", "loadModelFullData");
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(isapp,
                                            R.string.download_ircode_failed,
                                            Toast.LENGTH_SHORT).show();
                                    if (codeList.size() > currentDownloadPosition) {
                                        codeList.get(currentDownloadPosition).DownloadStatu = 3;
                                        brAdapter.notifyDataSetChanged();

                                    }
                                }
                            });
                        }

                        @Override
                        public void onSuccess(int statusCode, final String content) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        boolean resultflag = new JSONObject(content)
                                                .getBoolean("result");
                                        // A server-side failure resets the row to 0, idle, rather
                                        // than 3, which is used only for a failed request.
                                        if (!resultflag) {
                                            GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
                                            Toast.makeText(isapp,
                                                    R.string.download_ircode_failed,
                                                    Toast.LENGTH_SHORT).show();
                                            if (codeList.size() > currentDownloadPosition) {
                                                codeList.get(currentDownloadPosition).DownloadStatu = 0;
                                                brAdapter.notifyDataSetChanged();
                                            }
                                        } else {
                                            if(new JSONObject(content).isNull("value")) {
                                                Toast.makeText(isapp,
                                                        R.string.current_brand_has_not_control,
                                                        Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            JSONArray jsonArray = new JSONObject(content)
                                                    .getJSONArray("value");
                                            saveFullDataToDatabase(jsonArray);
                                            for (IRCodesCacheModel model : codeList) {
                                                model.DownloadStatu = 0;
                                            }
                                            if (codeList.size() > currentDownloadPosition) {
                                                codeList.get(currentDownloadPosition).DownloadStatu = 2;
                                                brAdapter.notifyDataSetChanged();
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 将下载下来的码存入数据库
     * 
     * @param obj
     */
    private void saveHxwDataToDatabase(final JSONObject obj) {
        // Writes on a new thread. If another write holds isSaving, this one is skipped with only a
        // log line.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isSaving) {
                    GLog.v("BrandActivity", "正在写入数据库");
                } else {
                    isSaving = true;
                    // The device's existing keys and IRLib are deleted first, so after success the
                    // device owns just the downloaded group.
                    KeyManager.getInstance(isapp)
                            .deleteDeviceKeys(deviceModel.getId());
                    KeyManager.getInstance(isapp).deleteIRLib(deviceModel.getId());
                    try {
                        IRLib model = new IRLib();
                        model.setDeviceId(deviceModel.getId());
                        // "value" is itself a JSON string and is parsed again to read the int
                        // "group" and the string "code".
                        JSONObject object = new JSONObject(obj.getString("value"));
                        model.setCodeGroup(object.getInt("group"));
                        model.setData(object.getString("code"));
                        KeyManager.getInstance(isapp).addIRLib(model);
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(isapp,
                                        R.string.zq_add_camera_failed,
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // Clearing isSaving in finally lets the next download write even after a
                        // parse or storage error.
                        isSaving = false;
                    }
                }

            }
        }).start();

    }

    /**
     * 将下载下来的码存入数据库
     * 
     * @param jsonArray
     */
    private void saveFullDataToDatabase(final JSONArray jsonArray) {
        // Writes on a new thread under the same isSaving guard. Existing keys are deleted, then
        // one IRKey is added per element with non-empty CodeData.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (isSaving) {
                    GLog.v("BrandActivity", "正在写入数据库");
                } else {
                    isSaving = true;
                    KeyManager.getInstance(isapp)
                            .deleteDeviceKeys(deviceModel.getId());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                            if (jsonObject.getString("CodeData") != null
                                    && jsonObject.getString("CodeData").length() > 0) {
                                // Dashed code text is turned into bytes, encoded, and turned back
                                // into text before storage. SendTestListCMD applies the same
                                // conversion before sending on non-Hxw boxes.
                                byte[] byteData = ConvertUtils.boxAddrStringToByteArray(jsonObject
                                        .getString("CodeData").replace(" ", "-"));
                                String cmd = ConvertUtils.boxAddrByteArrayToString(ConvertUtils
                                        .encoderIrData(byteData));
                                // The key number comes from KeyName. An element that fails to
                                // parse shows a toast and the loop goes on to the next one.
                                IRKey key = new IRKey(jsonObject.getInt("KeyName"),
                                        deviceModel.getId(), cmd, -1, 0);
                                KeyManager.getInstance(isapp).addIRKey(key);
                            }
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(isapp,
                                            R.string.zq_add_camera_failed,
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                    isSaving = false;
                }
            }
        }).start();

    }

    /**
     * 检查红外码缓存版本，需要时清除缓存，然后加载品牌数据
     * 
     * @param devicesType
     */
    private void checkNeedUpdate(String devicesType) {
        // Asks the server for the current IR code cache version. A failed request or a null value
        // still starts the brand load from the local cache.
        Log.v(TAG, "checkNeedUpdate devicesType:"
                + devicesType);
        RemoteDeviceControlService.getinstance().checkNeedUpdate(devicesType,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onFailure(Throwable error, String content) {
                        GLog.e("BrandActivity.GetRemoteBoxOnlineStatus",
                                "loadModelFullData");
                        // 开启品牌线程
                        new Thread(downloadBrandRun).start();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            Log.v(TAG, "content:" + content);
                            boolean resultflag = new JSONObject(content)
                                    .getBoolean("result");
                            if (!resultflag) {
                                GLog.d("TAG", "Brand Status onSuccess. resultflag = false");
                            } else {
                                Log.v(TAG, (new JSONObject(content).isNull("value")) + "");
                                if (new JSONObject(content).isNull("value")) {
                                    new Thread(downloadBrandRun).start();
                                } else {
                                    JSONObject jsonObject = new JSONObject(content)
                                            .getJSONObject("value");
                                    if (jsonObject != null) {
                                        // The version is compared with irCodeCacheVersion (default
                                        // -1). If it was never stored, the server value is stored
                                        // and the cache kept. If stored 3 and server 5, the cache
                                        // is cleared and 5 stored. If stored 5 and server 5,
                                        // nothing changes.
                                        int version = jsonObject.getInt("version");
                                        int currentVeriosn = spf.getInt(
                                                "irCodeCacheVersion", -1);
                                        Log.v(TAG, "version:" + version
                                                + " currentVeriosn:" + currentVeriosn);
                                        if (currentVeriosn < 0) {// 初次存储
                                            SharedPreferences.Editor edit = spf.edit();
                                            edit.putInt(
                                                    "irCodeCacheVersion",
                                                    version);
                                            edit.commit();
                                        } else if (currentVeriosn < version) {
                                            // 清除数据
                                            IRCodeCacheManager.getInstance().clearAllIRCache();
                                            SharedPreferences.Editor edit = spf.edit();
                                            edit.putInt(
                                                    "irCodeCacheVersion",
                                                    version);
                                            edit.commit();
                                        }
                                    }
                                    // The brand load starts only after any cache clearing above,
                                    // so it never reads rows from an outdated version.
                                    new Thread(downloadBrandRun).start();
                                }
                            }
                        } catch (JSONException e) {
                            Log.v(TAG, "JSONException:" + e.toString());
                        }
                    }
                });
    }

    /**
     * Shared by both save methods so that one device key write runs at a time. A save that finds
     * it set is dropped.
     */
    private boolean isSaving = false;

    /**
     * Runs on the main looper and applies all background results to the views. It also starts the
     * next step of the loading chain.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The cache had no brands, so the loading state is shown and brands are requested
                // from the server.
                case LOAD_BRAND_FAILED:
                    // 无品牌数据，开始调用远程加载品牌数据
                    brandBar.setVisibility(View.VISIBLE);
                    brandText.setVisibility(View.VISIBLE);
                    brandText.setText(R.string.being_loaded);
                    Log.v(TAG, "无品牌数据，开始调用远程加载品牌数据");
                    loadBrandNameData(irType);
                    break;
                // Shown when the server brand request fails or reports result false.
                case LOAD_INVISIABLE_CHANGE_UI:
                    brandBar.setVisibility(View.INVISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    brandText.setVisibility(View.VISIBLE);
                    brandText.setText(R.string.load_fail);
                    Toast.makeText(BrandActivity.this, R.string.download_ircode_failed, Toast.LENGTH_LONG).show();
                    break;
                case LOAD_SHOW_CHANGE_UI:// 显示加载默认品牌显示的ui
                    brandBar.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.GONE);
                    brandText.setVisibility(View.VISIBLE);
                    brandText.setText(R.string.being_loaded);
                    break;
                // Shows the brands and queues the model lookup for currentBrandName, which was set
                // to the first brand.
                case LOAD_BRAND_SUCCESS:
                    modelText.setVisibility(View.VISIBLE);
                    modelBar.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    drawBrandsView(0);
                    Log.v(TAG, "品牌数据成功加载，开始加载遥控器数据");
                    // 开启加载型号数据进程
                    if (!threadPool.isShutdown()) {
                        threadPool.submit(downloadModelRun);
                    }
                    break;
                // The cache had no models for this brand, so they are requested from the server.
                case LOAD_MODEL_FAILED:// 型号数据加载失败开始调用远程加载型号数据
                    Log.v(TAG, "开始调用远程加载遥控器数据");
                    loadModelNameData();
                    break;
                // The list jumps back to its first row. An empty codeList shows
                // temporarily_no_data instead.
                case LOAD_MODEL_SUCCESS:
                    if (codeList.size() > 0) {
                        modelText.setVisibility(View.GONE);
                        modelBar.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        Log.v(TAG, "modelList SIZE:" + codeList.size());
                        brAdapter.notifyDataSetChanged(); // 重新设置数据
                        listView.setSelection(0);
                        Log.v(TAG, "brAdapter Count:" + brAdapter.getCount());
                    } else {
                        modelBar.setVisibility(View.INVISIBLE);
                        modelText.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        modelText.setText(R.string.temporarily_no_data);
                    }
                    break;
                // Posted when either sending task ends. It resets the auto-send label and flag and
                // clears every row highlight.
                case FINISH_TEST_SEND_IRCODE:
                    selfSendingButton.setText(R.string.self_send_control_cmd);
                    sendListFlag = false;
                    if (codeList.size() > currentTestingPosition) {
                        for (int i = 0; i < codeList.size(); i++) {
                            codeList.get(i).TestStatu = 0;
                        }
                        brAdapter.notifyDataSetChanged();
                    }
                    break;
                case SEND_MESSAGE_TOAST_TIMES:
                    String tips = msg.getData().get("times").toString();
                    break;

                // Posted by onResume's delayed thread. It hides the tips only if they are still
                // visible.
                case DISMISS_TIP:
                    if (textViewTips.getVisibility() == View.VISIBLE) {
                        setViewAnimation(0, -textViewTips.getHeight(),
                                textViewTips, View.GONE);
                    }
                    break;
                case SEND_NEXT_TESTING_CODE:// 发送第n+1个码
                    // "order" is the row being sent. Order 3 clears row 2's highlight and marks
                    // row 3, so the highlight follows the automatic sending.
                    int id = msg.getData().getInt("order");
                    if (codeList.size() > id) {
                        if (id > 0) {
                            codeList.get(id - 1).TestStatu = 0;
                        }
                        codeList.get(id).TestStatu = 1;
                        brAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 搜索监听
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Filters brandList by case-sensitive substring into the adapter list: with Sony,
            // Sharp and LG, typing "S" leaves Sony and Sharp.
            if (brandList != null && brandList.size() > 0) {
                searchResultBrandList.clear();
                if (s == null || "".equals(s)) {
                    return;
                }
                for (IRCodesBrandCacheModel i : brandList) {
                    if (i.getDisplayName().contains(s)) {
                        searchResultBrandList.add(i);
                        GLog.v(TAG, "添加一个品牌:"
                                + i.getDisplayName());
                    }
                }
                // The highlight is reset to -1 and the models cleared, since old positions no
                // longer match the filtered rows. A tap on any row then loads that brand.
                brandAdapter.setSelectedPosition(-1);
                brandAdapter.notifyDataSetChanged();
                codeList.clear();
                brAdapter.notifyDataSetChanged();
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int len = s.length();
            if (len > 0) {
                // 输入回车时隐藏软键盘并去掉换行
                if (s.subSequence(len - 1, len).toString().equals("\n")) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(),
                                0);
                    }
                    s.replace(len - 1, len, "");
                }
            }
        }
    };

    /**
     * ArrayAdapter over searchResultBrandList that draws each brand name. The selected position,
     * starting at the first row, gets the highlighted background.
     */
    private class IRemoteBrand extends ArrayAdapter<IRCodesBrandCacheModel> {

        private int resourceId;
        private int selectPositon = 0;
        private Context context;

        public IRemoteBrand(Context context, int resource,
                List<IRCodesBrandCacheModel> objects) {
            super(context, resource, objects);
            resourceId = resource;
            this.context = context;
        }

        public void setSelectedPosition(int location) {
            selectPositon = location;
        }

        public int getSelectedPosition() {
            return selectPositon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse their ViewHolder, so the inflate and lookup run only for new row
            // views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(resourceId,
                        null);
                viewHolder.text = (TextView) convertView
                        .findViewById(R.id.button);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Text is read from searchResultBrandList directly, the same list given to the super
            // constructor.
            viewHolder.text.setText(searchResultBrandList.get(position).getDisplayName());
            if (selectPositon == position) {
                viewHolder.text
                        .setBackgroundResource(R.drawable.zq_brand_btn_click);
            } else {
                viewHolder.text.setBackgroundResource(R.drawable.zq_dvd_nav_c);
            }

            return convertView;
        }

        private class ViewHolder {
            public TextView text;
        }
    }

    /**
     * 保存型号数据
     */
    Runnable saveDataToCache = new Runnable() {

        @Override
        public void run() {
            // Saves codeList as it stands when the pool thread runs the task.
            IRCodeCacheManager.getInstance().addCode(codeList);
        }
    };

    /**
     * 发送所有测试码的任务
     */
    private class SendTestListCMD implements Runnable {

        /**
         * Runs on its own thread and sends each model from testingPosition onward twice, one
         * second apart, highlighting the row being sent.
         */
        @Override
        public void run() {
            // With 5 rows, a stop at row 4, the last, restarts at 0, while a stop at row 2 resumes
            // at row 2.
            if (testingPosition >= codeList.size() - 1) {// 从终点重新开始
                testingPosition = 0;
            }
            // The loop ends when sendListFlag is cleared or a newer thread has replaced
            // sendListThread.
            for (int j = testingPosition; j < codeList.size() && sendListFlag
                    && Thread.currentThread() == sendListThread; j++) {
                testingPosition = j;
                Message msgNext = mHandle.obtainMessage();
                Bundle bundNext = new Bundle();
                bundNext.putInt("order", j);
                msgNext.setData(bundNext);
                msgNext.what = SEND_NEXT_TESTING_CODE;
                // 设置第N+1个码的状态
                mHandle.sendMessage(msgNext);
                // 发送次数
                for (int i = 0; i < 2 && sendListFlag
                        && Thread.currentThread() == sendListThread; i++) {
                    try {
                        if (codeList.size() >= j) {
                            String cmd;
                            // Hxw boxes get the stored code data as is. Other boxes get it
                            // converted to bytes, encoded and converted back.
                            if (isHxwIRemoteBox) {
                                cmd = codeList.get(j).getCodeData();
                            } else {
                                byte[] byteData = ConvertUtils.boxAddrStringToByteArray(codeList
                                        .get(j).getCodeData());
                                cmd = ConvertUtils.boxAddrByteArrayToString(ConvertUtils
                                        .encoderIrData(byteData));
                            }
                            irDevices.sendIRCmd(0, cmd, 3);
                            Message msg = mHandle.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("times", "" + (i + 1));
                            msg.setData(bundle);
                            msg.what = SEND_MESSAGE_TOAST_TIMES;
                            mHandle.sendMessage(msg);
                            // 休眠1秒再发送
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        Log.v(TAG, "Interupt Error:" + e.toString());
                    }
                }
                // The scroll is posted to the list's UI thread so the next row comes into view
                // while sending continues.
                final int scrollPosition = testingPosition + 1;
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(scrollPosition);
                    }
                });
            }
            // Only the current thread reports completion, so a superseded thread cannot reset the
            // label and highlights of its replacement.
            if (Thread.currentThread() == sendListThread) {
                mHandle.sendEmptyMessage(FINISH_TEST_SEND_IRCODE);
            }
        }
    }

    Runnable sendTestCMD = new Runnable() {

        // Sends the clicked row's code twice, one second apart, while sendFlag stays set. It uses
        // the same Hxw and encoding rules as SendTestListCMD.
        @Override
        public void run() {
            for (int i = 0; i < 2 && sendFlag; i++) {
                // 循环发送两次
                try {
                    // The bound is checked with currentTestingPosition while the code comes from
                    // currentClickPosition. onClick sets both from the same tag.
                    if (codeList.size() > currentTestingPosition) {
                        String cmd = "";
                        if (isHxwIRemoteBox) {
                            cmd = codeList.get(currentClickPosition).getCodeData();
                        } else {
                            byte[] byteData = ConvertUtils.boxAddrStringToByteArray(codeList
                                    .get(currentClickPosition).getCodeData());
                            cmd = ConvertUtils.boxAddrByteArrayToString(ConvertUtils
                                    .encoderIrData(byteData));
                        }
                        GLog.v("BrandActivity", "cmd:" + cmd);
                        irDevices.sendIRCmd(0, cmd, 3);
                        Message msg = mHandle.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("times", "" + (i + 1));
                        msg.setData(bundle);
                        msg.what = SEND_MESSAGE_TOAST_TIMES;
                        mHandle.sendMessage(msg);
                        Thread.sleep(1000);
                    }
                } catch (Exception e) {
                    Log.v(TAG, "Interupt Error:" + e.toString());
                }
            }
            // Always posted at the end, so the highlight and auto-send label are reset even if
            // sendFlag was cleared early.
            mHandle.sendEmptyMessage(FINISH_TEST_SEND_IRCODE);
        }
    };

    public void creatDevice() {
        // Both plug and V2 box types count as Hxw. Since onCreate has already mapped IRMOTE_PLUG
        // to IRMOTE_V2, the first test matches either one.
        if (irmoteBoxType.equals("IRMOTE_V2")
                || "IRMOTE_PLUG".equals(irmoteBoxType)) {
            isHxwIRemoteBox = true;
        }
        // Built once, from the device's type and version, the first IR box address and the gateway
        // address. The gateway address stays null when the room has no gateway.
        if (irDevices == null) {
            String gwMac = null;
            GatewayInfo gi = isapp.getCurrentRoom().getGateway(this);
            if (gi != null) {
                gwMac = gi.getDeviceInfo().getAddr();
            }
            irDevices = new IRemoteBase(deviceModel.getDevicetype(),
                    deviceModel.getVer(), mIRBoxList.get(0).getAddr(), gwMac);
        }
    }

}
