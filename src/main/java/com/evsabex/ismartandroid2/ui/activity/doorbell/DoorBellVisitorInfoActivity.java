/*
 * Lists the visitor faces known to a doorbell and lets the user drag-sort them. The doorbell comes
 * from the "mac" intent extra. getGroupUser asks RemoteDeviceControlService for that doorbell's
 * group users, parses the reply into FaceModel objects, and puts them in mBellVistorFace, the same
 * list instance that DoorBellFaceAdapter displays in a DragSortListView. The progress bar is
 * driven from three places: the request callbacks, the adapter's RefreshListener, and onResume,
 * which checks mRequestPending. DragController lets a row be dragged only from the right half of
 * the list and hands drops to the adapter.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.ui.widge.DragSortController;
import com.evsabex.ismartandroid2.ui.widge.DragSortListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DoorBellVisitorInfoActivity extends Activity implements View.OnClickListener {

    private static final String TAG = DoorBellVisitorInfoActivity.class.getSimpleName();
    private ImageButton     mBtBack;
    private Button          mBtEditor;
    private TextView        mTvTitle;
    private DragSortListView mListView;
    private List<FaceModel> mBellVistorFace = new ArrayList<>();
    private DoorBellFaceAdapter mFaceAdapter;
    private String          mMac;

    private ProgressBar     progressBar;
    /**
     * True from the moment getGroupUser sends its request until either callback clears it on the
     * UI thread; onResume reads it to decide whether the spinner may be hidden.
     */
    private boolean         mRequestPending;

    /**
     * 当Activity被创建的时候执行
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_belldoor_visitor);
        // initView must run first, because initData uses mFaceAdapter, which initView creates.
        initView();
        initData();
    }

    private void initData() {
        // The starting intent must carry extras with a "mac" string; that value selects the
        // doorbell whose faces are requested.
        mMac = getIntent().getExtras().getString("mac");
        // Passes the same list object that onSuccess later clears and refills, so the adapter and
        // the activity share one list.
        mFaceAdapter.setData(mBellVistorFace);
        getGroupUser(mMac);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        mBtBack = (ImageButton) findViewById(R.id.backBtn);
        mBtEditor = (Button) findViewById(R.id.editBtn);
        mTvTitle = (TextView) findViewById(R.id.title);
        mListView = (DragSortListView) findViewById(R.id.views);
        mBtEditor.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        mTvTitle.setText(getString(R.string.all_visitor));
        mBtBack.setOnClickListener(this);
        mBellVistorFace = new ArrayList<>();
        mMac = getIntent().getExtras().getString("mac");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The adapter receives the screen width in pixels and the doorbell mac along with the list
        // it shows.
        mFaceAdapter = new DoorBellFaceAdapter(this, mBellVistorFace, dm.widthPixels, mMac);
        mListView.setAdapter(mFaceAdapter);
        // The adapter reports its own work through these callbacks: loading shows the spinner and
        // refresh hides it.
        mFaceAdapter.setRefreshListener(new DoorBellFaceAdapter.RefreshListener() {
            @Override
            public void loading() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void refresh() {
                progressBar.setVisibility(View.INVISIBLE);

            }
        });
        // One controller serves both as the float-view manager and as the touch listener, so its
        // startDragPosition decides which touches begin a drag; the adapter itself receives the
        // drop.
        DragController dc  = new DragController(mListView,mFaceAdapter);
        mListView.setFloatViewManager(dc);
        mListView.setOnTouchListener(dc);
        mListView.setDropListener(mFaceAdapter);
        // The two true flags pause image loading while the list scrolls and while it flings, and
        // resume it when scrolling stops.
        mListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the pending flag before sending the request; the failure callback and the success
     * callback each clear it again, inside runOnUiThread.
     */
    private void getGroupUser(String mac) {
        mRequestPending = true;
        RemoteDeviceControlService.getinstance().getGroupUsers(mac, new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRequestPending = false;
                        // On failure the whole list is hidden along with the spinner, not only
                        // left empty.
                        mListView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                GLog.i(content);
                JSONObject jsonObject = JSON.parseObject(content);
                boolean result = jsonObject.getBoolean("result");
                if (result) {
                    // Faces are read from value.faces. The list is cleared only when that array
                    // has entries, so a reply with no faces, or with result false, keeps whatever
                    // was shown before. For example, a reply with three faces replaces the list
                    // with three FaceModel objects, each built from uid, userInfo, imagePath and
                    // groupId.
                    JSONArray jsonArray = jsonObject.getJSONObject("value").getJSONArray("faces");
                    if (jsonArray != null && jsonArray.size() > 0) {
                        mBellVistorFace.clear();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject face = jsonArray.getJSONObject(i);
                            GLog.i(TAG, face.toJSONString());
                            FaceModel faceModel = new FaceModel();
                            faceModel.setUid(face.getString("uid"));
                            faceModel.setUserInfo(face.getString("userInfo"));
                            faceModel.setImagePath(face.getString("imagePath"));
                            faceModel.setGroupId(face.getString("groupId"));
                            mBellVistorFace.add(faceModel);
                        }
                    }
                }
                // View changes are posted to the UI thread. The spinner is hidden whatever the
                // reply held.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRequestPending = false;
                        progressBar.setVisibility(View.GONE);
                        // The list is made visible and the adapter refreshed only when at least
                        // one face is held; otherwise its visibility is left as it was.
                        if (mBellVistorFace != null && mBellVistorFace.size() > 0) {
                            mListView.setVisibility(View.VISIBLE);
                            mFaceAdapter.setData(mBellVistorFace);
                        }
                    }
                });
            }
        });
    }



    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the spinner is kept while the request is pending.
        if (!mRequestPending) {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drag controller built on the list's R.id.hsv view, passing 0 for both of the parent
     * constructor's int settings.
     */
    private class DragController extends DragSortController {

        DragSortListView mDslv;
        private DoorBellFaceAdapter mAdapter;
        public DragController(DragSortListView dslv,DoorBellFaceAdapter adapter) {
            super(dslv, R.id.hsv, 0, 0);
            mDslv = dslv;
            this.mAdapter = adapter;
        }

        @Override
        public int startDragPosition(MotionEvent ev) {
            // The parent's hit test gives the position under the drag handle. The override then
            // turns any touch at or left of the middle into -1. With a width of 1080, x = 540
            // gives -1, while x = 541 keeps the hit position.
            int res = super.dragHandleHitPosition(ev);
            int width = mDslv.getWidth();

            // no drag starts from the left 1/2 of the view
            if ((int)ev.getX() <= width/2) {
                res = -1;
            }

            return res;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The dragged copy is built by asking the adapter for a new row view with no
            // convertView, so no visible row is reused as the floating view.
            return mAdapter.getView(position, null, mDslv);
        }

        /**
         * The float view is not repositioned or restyled here while it moves.
         */
        @Override
        public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            /* do nothing */
        }

        /**
         * Nothing is released here when the drag ends.
         */
        @Override
        public void onDestroyFloatView(View floatView) {
            /* do nothing */
        }
    }
}
