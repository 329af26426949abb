/*
 * Shows one doorbell's event history as a paged list that can be pulled down to reload or pulled
 * up for the next page, and offers delete-one, delete-all and a popup menu of related screens.
 * onCreate reads the device and push id list from the intent, and the device address becomes the
 * mac key for every request. queryDoorDate asks the remote service for a page, turns the JSON
 * "value" array into DoorBell objects, replaces or appends them in doorBellList, then updates the
 * list view on the UI thread. The fields page, lastDate and lastItemTime are shared by the refresh
 * listener, onResume and the response handlers. Deletes go through deleteDialog, then
 * deleteDevInfo, and only change local data once the server reports success.
 */
package com.evsabex.ismartandroid2.ui.activity.doorbell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.remoteControlService.AsyncHttpResponseHandler;
import com.ixdelor.ismartandroid2.remoteControlService.RemoteDeviceControlService;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.ixdelor.ismartandroid2.utils.TimeUtils;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.manager.DoorBellManager;
import com.evsabex.ismartandroid2.manager.FaceManager;
import com.evsabex.ismartandroid2.model.DoorBell;
import com.evsabex.ismartandroid2.model.FaceModel;
import com.evsabex.ismartandroid2.ui.activity.BaseActivity;
import com.evsabex.ismartandroid2.ui.widge.ConfirmWaitDialog;
import com.handmark.pulltorefresh.library.PtrRecyclerView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives clicks from the toolbar buttons and popup menu items, plus per-item delete callbacks
 * from the adapter.
 */
public class DoorBellMiniActivity extends BaseActivity implements View.OnClickListener,
		DoorbellRecycleViewAdapter.OnDeleteListener {
	private static final String TAG = DoorBellMiniActivity.class.getSimpleName();
	private PtrRecyclerView recyclerView;
	private DoorbellRecycleViewAdapter adapter;
	/**
	 * A single list instance shared with the adapter through setData; the query success handler
	 * clears or appends to it in place.
	 */
	private List<DoorBell> doorBellList = new ArrayList<>();
	private PopupWindow popupWindow;
	private int popupX;
	private Button imageButton;
	private ProgressBar progressBar;
	private String mac = "";
	/**
	 * Current page number, starting at 1; the failure handler may roll it back.
	 */
	private int page = 1;
	/**
	 * Items requested per page; the success handler also uses it to decide whether to show the
	 * load-more footer.
	 */
	private int pageCount = 30;
	private int mScreenWidth; // 屏幕宽度
	/**
	 * Cursor sent with each query; 0 means start from the newest entries.
	 */
	private long lastDate = 0;
	/**
	 * Raw time of the last item in the most recent non-empty response; written in the response
	 * handler and read by the pull-up listener.
	 */
	private volatile long lastItemTime = 0;
	private Device device;
	private ArrayList<String> pushId;
	private List<FaceModel> mBellVistorFace;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doorbell2_layout);
		// The intent must carry a serializable Device under "device", since mac is taken from it
		// two lines below.
		device = (Device) getIntent().getExtras().getSerializable("device");
		pushId = (ArrayList<String>) getIntent().getExtras().getSerializable("pushArray");
		mac = device.getAddr();
		initView();
	}

	private void initView() {
		findViewById(R.id.backBtn).setOnClickListener(this);
		imageButton = (Button) findViewById(R.id.popBtn);

		imageButton.setOnClickListener(this);
		findViewById(R.id.popBtn).setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		recyclerView = (PtrRecyclerView) findViewById(R.id.doorbell_recycleview);

		int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.bottom_tab_font_size);
		SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spacingInPixels);
		recyclerView.addItemDecoration(spaceItemDecoration);

		LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(manager);

		// BOTH turns on pull-down, which reloads page 1, and pull-up, which loads the next page.
		recyclerView.setMode(PullToRefreshBase.Mode.BOTH);
		recyclerView.getLoadingLayoutProxy().setPullLabel(getString(R.string.pull_to_refresh_pull_label2));
		recyclerView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_release_label2));

		recyclerView.getLoadingLayoutProxy().setRefreshingLabel(getString(R.string.refreshing));
		recyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// Resetting page to 1 makes the success handler clear the list instead of
				// appending to it.
				page = 1;
				lastDate = 0;
				queryDoorDate(mac, page, pageCount, lastDate);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
				// The page number grows and the query runs only if items exist.
				// The time of the last loaded item is sent as the lastDate cursor.
				int size = doorBellList.size();
				if (size > 0) {
					page++;
					lastDate = lastItemTime;
					queryDoorDate(mac, page, pageCount, lastDate);
				} else {
					recyclerView.onRefreshComplete();
				}

			}
		});

		// The adapter is bound to the same doorBellList object that the query handler later
		// changes.
		adapter = new DoorbellRecycleViewAdapter(this, pushId);
		adapter.setData(doorBellList);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;

		adapter.setOnDeleteListener(this);
		recyclerView.setAdapter(adapter);
		// Stays hidden until a successful query leaves at least one item in the list.
		recyclerView.setVisibility(View.GONE);

		initPopWindows();

	}

	private void initPopWindows() {

		if (popupWindow == null) {
			Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zq_equipment1_bg);
			// The horizontal offset is the screen width minus the bitmap width minus 10 px; with a
			// 1080 px screen and a 200 px bitmap it is 870. It is passed to showAsDropDown to
			// shift the menu sideways from the button.
			int width = getResources().getDisplayMetrics().widthPixels - mBitmap.getWidth() - 10;
			popupX = width;

			// Each menu entry is routed to this activity's onClick.
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View popLayout = inflater.inflate(R.layout.doorbell_menu_pop_windows, null);
			TextView weixinBt = (TextView) popLayout.findViewById(R.id.radio_brand_select);
			TextView manualBt = (TextView) popLayout.findViewById(R.id.radio_manual);
			TextView wifiBt = (TextView) popLayout.findViewById(R.id.modify_device_wifi);
			TextView allVistors = (TextView) popLayout.findViewById(R.id.all_visitor);
			TextView deleteVistors = (TextView) popLayout.findViewById(R.id.tv_delete_all);

			allVistors.setText(getString(R.string.all_visitor));

			weixinBt.setText(getString(R.string.doorbell_weixin));
			manualBt.setText(getString(R.string.doorbell_find));
			wifiBt.setText(getString(R.string.modify_wifi));
			deleteVistors.setOnClickListener(this);
			weixinBt.setOnClickListener(this);
			manualBt.setOnClickListener(this);
			wifiBt.setOnClickListener(this);
			allVistors.setOnClickListener(this);

			// A focusable popup with a background drawable and outside-touchable set closes when
			// the user taps outside it.
			popupWindow = new PopupWindow(popLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);

			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {

				}
			});

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each time the activity becomes visible it queries again from page 1 with no lastDate.
		page = 1;
		lastDate = 0;
		initData();
		// The query is asynchronous, so this redraws only the data already held; new rows arrive
		// later through the success handler.
		adapter.notifyDataSetChanged();
	}

	private void initData() {
		queryDoorDate(mac, page, pageCount, lastDate);
	}

	/**
	 * Toggles the menu, showing it if hidden and dismissing it if showing; the menu handlers call
	 * it so the menu closes before they navigate.
	 */
	private void showPopWindown() {
		if (popupWindow != null) {
			if (!popupWindow.isShowing()) {
				int[] location = new int[2];

				imageButton.getLocationOnScreen(location);
				// The screen location is only logged; placement relies on popupX.
				GLog.i(TAG, "location[1]:" + location[1] + "  location[0]:" + location[0]);
				popupWindow.showAsDropDown(imageButton, popupX, 0);
			} else {
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * The final page parameter shadows the field so that callbacks can compare the page that was
	 * requested with the current page field.
	 */
	private void queryDoorDate(String mac, final int page, final int pageCount, long lastDate) {
		RemoteDeviceControlService.getinstance().queryDoorbell(mac, page, pageCount, lastDate,
				TimeUtils.getCurTimeZone(), new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recyclerView.onRefreshComplete();
								progressBar.setVisibility(View.GONE);
								// Rolls the page field back only if this request was for a later
								// page and no newer request has changed it. Example: field 3,
								// failed request 3, field becomes 2, so the next pull-up asks for
								// page 3 again.
								if (page > 1 && DoorBellMiniActivity.this.page == page) {
									DoorBellMiniActivity.this.page = page - 1;
								}
								// Keeps the list hidden when nothing has been loaded yet.
								if (doorBellList.size() == 0) {
									recyclerView.setVisibility(View.GONE);
								}

							}
						});

					}

					@Override
					public void onSuccess(int statusCode, final String responseString) {

						GLog.i(TAG, " data:" + responseString);
						// A missing or empty "value" array leaves doorBellList untouched, even on
						// page 1, but the UI block below still ends the refresh.
						JSONArray jsonArray = JSONObject.parseObject(responseString).getJSONArray("value");
						if (jsonArray != null && jsonArray.size() > 0) {
							List<DoorBell> doorBells = new ArrayList<>();
							for (int i = 0; i < jsonArray.size(); i++) {
								JSONObject dataJson = jsonArray.getJSONObject(i);
								DoorBell doorBell = new DoorBell();
								// The id is optional and becomes an empty string when absent.
								doorBell.setServerId(dataJson.containsKey("id") ? dataJson.getString("id") : "");
								doorBell.setDeviceType(dataJson.getIntValue("deviceType"));
								doorBell.setMac(dataJson.getString("mac"));
								doorBell.setFun(dataJson.getIntValue("fun"));
								// The server returns a relative path, which is turned into a full
								// http URL on the control server.
								String url = "http://" + PublishHelper.getControlServerIP() + dataJson.getString("path");
								doorBell.setPath(url);
								// time is read as epoch milliseconds and stored as a Date string.
								doorBell.setTime(new Date(dataJson.getLongValue("time")).toString());
								doorBell.setData(dataJson.getString("data"));
								doorBells.add(doorBell);
							}
							GLog.i(TAG, " size:" + doorBells.size());
							// Page 1 replaces the list; later pages append to it.
							if (page == 1) {
								doorBellList.clear();
								doorBellList.addAll(doorBells);
							} else {
								doorBellList.addAll(doorBells);
							}
							// The cursor comes from the raw numeric time of the last array
							// element, not from the formatted string.
							lastItemTime = jsonArray.getJSONObject(jsonArray.size() - 1).getLongValue("time");

						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setVisibility(View.GONE);
								recyclerView.onRefreshComplete();
								if (doorBellList.size() > 0) {
									recyclerView.setVisibility(View.VISIBLE);
									// The footer shows only when the total is an exact multiple of
									// pageCount. For example, 60 items shows it and 45 hides it,
									// because a short page is taken to mean no more data.
									if (doorBellList.size() % pageCount != 0) {
										recyclerView.setFooterViewVisible(false);
									} else {
										recyclerView.setFooterViewVisible(true);
									}
								} else {
									recyclerView.setVisibility(View.GONE);
								}
								// Passes the updated list to the adapter so it redraws.
								adapter.setData(doorBellList);
							}
						});

						GLog.i(TAG, " doorBellList size:" + doorBellList.size());

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		case R.id.popBtn:
			showPopWindown();
			break;
		// Each menu entry first calls showPopWindown, which dismisses the open menu, then starts
		// its screen with the mac.
		case R.id.radio_brand_select:
			showPopWindown();
			Intent intent = new Intent(this, DoorBellQRCodeActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("mac", mac);
			intent.putExtras(bundle);
			startActivity(intent);
			break;

		case R.id.radio_manual:
			showPopWindown();
			Intent intentmanu = new Intent(this, DoorBellMiniQueryActivity.class);
			Bundle bundlemanu = new Bundle();
			bundlemanu.putString("mac", mac);
			intentmanu.putExtras(bundlemanu);
			startActivity(intentmanu);
			break;
		case R.id.modify_device_wifi:
			showPopWindown();
			// go to configwifi
			Intent intentwifi = new Intent(this, DoorBellMiniWifiConfigActivity.class);
			Bundle bundlewifi = new Bundle();
			// The Wi-Fi screen receives this class's TAG under "class" rather than the mac.
			bundlewifi.putString("class", TAG);
			intentwifi.putExtras(bundlewifi);
			startActivity(intentwifi);
			break;
		case R.id.all_visitor:
			showPopWindown();
			Intent intentVisitor = new Intent(this, DoorBellVisitorInfoActivity.class);
			Bundle bundleVisitor = new Bundle();
			bundleVisitor.putString("mac", mac);
			intentVisitor.putExtras(bundleVisitor);
			startActivity(intentVisitor);
			break;
		case R.id.tv_delete_all:
			// -1 is the marker for deleting every entry.
			deleteDialog(-1);
			break;

		default:
			break;
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Fetches the "faces" array for the mac, builds a FaceModel for each entry, and stores it both
	 * in mBellVistorFace and in FaceManager.
	 */
	private void getGroupUser(String mac) {
		RemoteDeviceControlService.getinstance().getGroupUsers(mac, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {

			}

			@Override
			public void onSuccess(int statusCode, final String responseString) {
				JSONArray jsonArray = JSON.parseObject(responseString).getJSONArray("faces");
				// A fresh list on each success, so it ends up empty when the array is missing.
				mBellVistorFace = new ArrayList<FaceModel>();
				if (jsonArray != null && jsonArray.size() > 0) {
					mBellVistorFace.clear();
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject js = jsonArray.getJSONObject(i);
						GLog.i(TAG, js.toJSONString());
						FaceModel faceModel = new FaceModel();
						faceModel.setUid(js.getString("uid"));
						faceModel.setUserInfo(js.getString("userInfo"));
						faceModel.setImagePath(js.getString("imagePath"));
						faceModel.setGroupId(js.getString("groupId"));
						mBellVistorFace.add(faceModel);
						FaceManager.getInstance().addFace(faceModel);
					}
				}
			}
		});
	}

	@Override
	public void onDelete(View v, int position) {
		deleteDialog(position);
	}

	/**
	 * With position -1 and a null id this deletes all entries for the mac; otherwise it deletes
	 * the single entry with that id.
	 */
	private void deleteDevInfo(final String mac, final int position, final String id) {

		RemoteDeviceControlService.getinstance().deleteDoorDevInfo(mac, id, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				SystemUtil.toast(DoorBellMiniActivity.this, R.string.save_to_server_failed, Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(int statusCode, final String responseString) {
				Boolean result = JSONObject.parseObject(responseString).getBoolean("result");
				// Local data changes only when the server's "result" flag is true.
				if (result) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (position != -1) {
								// Mac and path are read from doorBellList before adapter.remove,
								// because removal shifts the positions. The locally stored record
								// supplies the id used to cancel its notification.
								DoorBell doorbell = DoorBellManager.getInstance()
										.getDoorBell(doorBellList.get(position).getMac(), doorBellList.get(position).getPath());
								DoorBellManager.getInstance().deleteDoorBellMsg(mac, doorBellList.get(position).getPath());
								if(doorbell != null){
									SystemUtil.cancleNotify(getApplication().getApplicationContext(), doorbell.getId());
								}
								adapter.remove(position);

							} else {
								// Clears the adapter and then every locally stored entry for this
								// mac.
								adapter.clearAll();
								DoorBellManager.getInstance().deleteDoorBellByMac(mac);
							}
						}
					});
					// The success toast is shown right after the UI removal is posted, not after
					// it finishes.
					SystemUtil.toast(DoorBellMiniActivity.this, R.string.success_delete, Toast.LENGTH_LONG);
				} else {
					SystemUtil.toast(DoorBellMiniActivity.this, R.string.save_to_server_failed, Toast.LENGTH_LONG);
				}
			}
		});
	}

	/**
	 * position -1 asks to delete all entries; any other value targets a single row.
	 */
	private void deleteDialog(final int position) {
		String shotTest = getString(R.string.are_you_sure_delete_devinfo);
		ConfirmWaitDialog cwd = new ConfirmWaitDialog(DoorBellMiniActivity.this, shotTest, getString(R.string.deleting),
				new ConfirmWaitDialog.OnConfirmWaitDialogListener() {
					@Override
					public void confirm(ConfirmWaitDialog dialog) {

						if (position != -1) {
							// The server id is looked up at confirm time from the adapter's
							// current data at that position.
							String id = adapter.getItemDateID(position);
							deleteDevInfo(mac, position, id);
						} else {
							// Delete-all makes no request when the list is empty and shows a
							// no-data toast instead.
							if (adapter.getItemCount() == 0) {
								Toast.makeText(DoorBellMiniActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
							} else {
								deleteDevInfo(mac, -1, null);
							}

						}
						// The dialog closes as soon as the request starts; the result is reported
						// later by toast.
						dialog.dismiss();
					}

					@Override
					public void cancel(ConfirmWaitDialog dialog) {
						dialog.dismiss();
					}
				}, R.style.dialog, mScreenWidth);
		cwd.show();
	}

}
