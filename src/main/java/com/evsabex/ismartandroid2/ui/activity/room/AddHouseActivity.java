/*
 * Creates a new room or edits an existing one, covering its name, an optional gateway binding and
 * a background picture. onCreate reads the intent extras, then initView wires the controls and
 * prepares the image folder, comboBoxInit fills the gateway list, and setBg shows the current
 * background. A camera shot or gallery pick is sent to CutPicActivity, which writes the cropped
 * result to temp_scale_img.jpg. Saving renames that file to "<name>.jpg" and records "<name>_bg"
 * in the CONFIG preferences. The fields boxIndex, selectBox and customImage carry choices from the
 * click handlers to the save handler.
 */
package com.evsabex.ismartandroid2.ui.activity.room;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.service.NetworkServiceConnector;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.ImageCache;
import com.ixdelor.ismartandroid2.utils.LruCacheManager;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.ui.widge.ComboRoomBox;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddHouseActivity extends Activity implements OnClickListener {
	private EditText nameEdit;
	private TextView mainTitle;
	private ImageView imgBg, imgCamera, imgPhoto;
	/**
	 * Default drawable name, replaced by the "img" extra whenever extras are present; setBg and
	 * the saved Room both use it.
	 */
	private String img = "zq_setting_background";
	private SharedPreferences spf;
	/**
	 * path is the image folder; tmpPath is the crop output file inside it, set by mkdir.
	 */
	private String path, tmpPath;
	/**
	 * inUri is where the camera writes, or the picked gallery image; outUri is the crop
	 * destination. mkdir sets both.
	 */
	private Uri inUri, outUri;
	private static final String TAG = "AddHouseActivity";
	/**
	 * title may be replaced by its display text in edit mode, while reTitle keeps the stored raw
	 * name used for image file names and preference keys.
	 */
	private String title, reTitle;
	private Boolean editMode = false;
	private int boxID;
	private int id;
	private List<GatewayInfo> boxList;
	private GatewayInfo selectBox;
	/**
	 * -1 means no gateway is chosen; selectBox is only read when this is 0 or more.
	 */
	private int boxIndex = -1;
	private iSmartApplication isapp;
	/**
	 * Becomes true only after the crop activity returns OK, so save and setBg then use the temp
	 * crop instead of any stored image.
	 */
	private boolean customImage = false;

	private boolean isAssciateRoom = false;// 是否是关联情景模式房间

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_house_layout);
		// When opened to associate a room, extras are ignored, so the screen always works in add
		// mode.
		isAssciateRoom = getIntent()
				.getBooleanExtra("isAssciateRoom", false);
		if (!isAssciateRoom) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				title = reTitle = bundle.getString("title");
				img = bundle.getString("img");
				boxID = bundle.getInt("boxID");
				editMode = bundle.getBoolean("editMode", false);
				id = bundle.getInt("id");
			}
		}
		// The order matters: initView sets isapp, boxList and, in edit mode, boxIndex before
		// comboBoxInit reads them, and it sets spf and path before setBg decodes the image.
		initView();
		comboBoxInit(isapp);
		setBg();
	}

	private void initView() {
		isapp = (iSmartApplication) getApplication();
		nameEdit = (EditText) findViewById(R.id.house_name_edit);
		mainTitle = (TextView) findViewById(R.id.mainTitle);
		boxList = RoomManager.getInstance(AddHouseActivity.this).getGateways();
		imgBg = (ImageView) findViewById(R.id.img_bg);
		imgCamera = (ImageView) findViewById(R.id.img_camera);
		imgPhoto = (ImageView) findViewById(R.id.img_photo);
		spf = getSharedPreferences("CONFIG", Context.MODE_PRIVATE);

		path = Environment.getExternalStorageDirectory().getPath()
				+ "/iSmartAndroid/image/";
		// Besides creating the folder, mkdir sets tmpPath, inUri and outUri, which the image
		// buttons need.
		mkdir(path);

		if (title != null) {
			mainTitle.setText(R.string.modify_house);
		}
		imgCamera.setOnClickListener(this);
		imgPhoto.setOnClickListener(this);
		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AddHouseActivity.this.finish();
			}
		});
		Button saveBtn = (Button) findViewById(R.id.save_Btn);
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Edit mode checks and stores the untrimmed text, while add mode trims it first.
				if (!nameEdit.getText().toString().equals("")) {
					GLog.d("sky", "room modify name :"
							+ Constant.isChineseDeviceName(nameEdit.getText()
									.toString()));
					// If the name is rejected, the save stops here.
					if (!Constant.checkDeviceName(isapp, nameEdit.getText()
							.toString())) {
						return;
					}
					if (editMode) {
						final Room room = RoomManager.getInstance(isapp)
								.getRoomById(id);
						String currentName = nameEdit.getText().toString();
						String roomName = room.getName();
						GLog.i(TAG, "roomName:" + roomName);
						// Names containing "ixdelor_" are resource names; they are resolved to
						// their display text before comparing with what the user typed.
						if (roomName.contains("ixdelor_")) {
							roomName = SystemUtil.getStringByName(isapp,
									roomName);
						}
						// The duplicate check runs only when the name changed, so a room is not
						// matched against itself. An unchanged name goes back to the raw stored
						// value, so a name like "ixdelor_x" is kept rather than its translated
						// text.
						if (!roomName.equals(currentName)) {
							if (checkRoomMap(nameEdit.getText().toString()) != null) {
								nameEdit.setText(null);
								Toast.makeText(
										getApplicationContext(),
										getResources()
												.getString(R.string.rename),
										Toast.LENGTH_SHORT).show();
								return;
							}
						} else {
							currentName = room.getName();
						}
						isapp.setRoomFragmentsModify(true);
						// The old image is found by reTitle, the raw original name.
						File file = new File(path + reTitle + ".jpg");
						File tmpFile = new File(path + "temp_scale_img.jpg");
						// Image work happens when an existing image must follow a rename or when a
						// fresh crop exists, and the crop wins. For example, renaming "Kitchen" to
						// "Den" with no new picture moves Kitchen.jpg to Den.jpg, removes
						// "Kitchen_bg" and stores "Den_bg" = "Den".
						if ((file.exists() && !reTitle.equals(currentName))
								|| (tmpFile.exists() && customImage)) {
							if (tmpFile.exists() && customImage) {
								tmpFile.renameTo(new File(path + currentName
										+ ".jpg"));
							} else {
								file.renameTo(new File(path + currentName
										+ ".jpg"));
							}
							GLog.d("", path + currentName + ".jpg");
							int size = (int) getResources().getDimension(
									R.dimen.house_setting_imageview_width);
							// Caches the moved image at its new path, at a square size taken from
							// the image view width dimension.
							ImageCache.getInstance(AddHouseActivity.this)
									.addBitmapToCache(path + currentName+ ".jpg",size,size);
							SharedPreferences.Editor editor = spf.edit();
							editor.remove(reTitle + "_bg");
							editor.putString(currentName + "_bg", currentName);
							editor.commit();
						}

						room.setName(currentName);
						// The binding changes only if a gateway was picked or matched in edit
						// mode; otherwise the room keeps its box id.
						if (boxIndex >= 0) {
							room.setBoxId(selectBox.getDeviceInfo().getId());
						}
						room.setImg(img);
						// The update reports back asynchronously. Only on success is the gateway
						// address registered with the network connector and the activity closed
						// with RESULT_OK; on failure it stays open.
						room.update(isapp, new DataModifyHandler<Room>() {
							@Override
							public void onResult(Room obj, Exception e) {
								if (e == null) {
									if (boxIndex >= 0) {
										NetworkServiceConnector.getInstance()
												.addGateway(
														selectBox
																.getDeviceInfo()
																.getAddr());
									}
									setResult(Activity.RESULT_OK);
									finish();
								} else {
									SystemUtil.toast(AddHouseActivity.this,
											R.string.save_failed,
											Toast.LENGTH_SHORT);
								}

							}
						});
					} else {
						// In add mode the same trimmed name is used for the duplicate check, the
						// new room, the preference key and the image file name.
						if (checkRoomMap(nameEdit.getText().toString().trim()) != null) {
							nameEdit.setText(null);
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(R.string.rename),
									Toast.LENGTH_SHORT).show();
						} else {
							Room roommodel = new Room();
							if (boxIndex >= 0) {
								roommodel.setBoxId(selectBox.getDeviceInfo()
										.getId());
							}
							roommodel.setName(nameEdit.getText().toString()
									.trim());
							roommodel.setImg(img);
							RoomManager.getInstance(isapp).addRoom(roommodel,
									new DataModifyHandler<Room>() {
										@Override
										public void onResult(Room obj,
												Exception e) {
											if (e == null) {
												// The temp crop is renamed only after the room is
												// stored, so a failed save leaves it for onDestroy
												// to delete.
												if (customImage) {
													SharedPreferences.Editor editor = spf
															.edit();
													editor.putString(
															nameEdit.getText()
																	.toString().trim()
																	+ "_bg",
															nameEdit.getText()
																	.toString().trim());
													editor.commit();

													File file = new File(
															tmpPath);
													file.renameTo(new File(
															path
																	+ nameEdit
																			.getText()
																			.toString().trim()
																	+ ".jpg"));
												}
												if (boxIndex >= 0) {
													NetworkServiceConnector
															.getInstance()
															.addGateway(
																	selectBox
																			.getDeviceInfo()
																			.getAddr());
												}
												SystemUtil
														.toast(AddHouseActivity.this,
																R.string.save_successful,
																Toast.LENGTH_SHORT);
												setResult(Activity.RESULT_OK);
												finish();
											} else {
												SystemUtil
														.toast(AddHouseActivity.this,
																R.string.save_failed,
																Toast.LENGTH_SHORT);
											}
										}
									});
						}
					}
				} else {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.add_house_tip),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// editMode comes only from extras, so title is expected to be set here as well.
		if (editMode) {
			if (title.contains("ixdelor_")) {
				title = SystemUtil.getStringByName(isapp, title);
			}
			nameEdit.setText(title);
			nameEdit.setSelection(title.length());
			// If several gateways match, the last one wins; if none match, boxIndex stays -1 and
			// the combo shows no selection.
			for (int i = 0; i < boxList.size(); i++) {
				if (boxID == boxList.get(i).getDeviceInfo().getId()) {
					boxIndex = i;
				}
			}
		}
	}

	/**
	 * Compares display names, resolving "ixdelor_" resource names first. Returns the first matching
	 * room, or null when the name is free.
	 */
	private Room checkRoomMap(String roomName) {
		Room r = null;
		List<Room> roomList = RoomManager.getInstance(isapp).getRooms();
		// Scans every room in order, so the first room with a matching display name is returned.
		for (int i = 0; i < roomList.size(); i++) {
			String oldRoom = roomList.get(i).getName();
			GLog.v("LZP", "oldRoom:" + oldRoom);
			if (oldRoom.contains("ixdelor_")) {
				oldRoom = SystemUtil.getStringByName(this, oldRoom);
			}
			if (oldRoom.equals(roomName)) {
				r = roomList.get(i);
				break;
			}
		}
		return r;
	}

	private void comboBoxInit(iSmartApplication isapp) {
		ComboRoomBox comboBox = (ComboRoomBox) findViewById(R.id.comboBox);
		if (isAssciateRoom) {// 由关联情景房间进来不需要设置绑定协调器。
			((LinearLayout) findViewById(R.id.bind_box_layout))
					.setVisibility(View.GONE);
		}
		// Each gateway adds one row of its model map, so a clicked position is also its index in
		// boxList.
		List<Map<String, String>> list=new ArrayList<Map<String,String>>();
		for (GatewayInfo box : boxList) {
			list.add(box.getDeviceInfo().getModelMap());
		}
		comboBox.setContents(list, boxIndex);
		comboBox.setItemClickListener(new ComboRoomBox.listItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				selectBox = boxList.get(position);
				boxIndex = position;
			}
		});
		// Preselects the gateway found in edit mode so that saving without touching the combo
		// keeps the binding.
		if (boxIndex >= 0) {
			selectBox = boxList.get(boxIndex);
		}
	}
	private void setBg() {
		// Shows the named drawable first; a bitmap that decodes replaces it below.
		imgBg.setImageResource(SystemUtil.getDrawableId(img));
		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		// The minimum height is 80% of the screen width, so a 1080 px wide screen gives 864 px.
		int h = (int) (dm.widthPixels * 0.8);
		imgBg.setMinimumHeight(h);
		imgBg.setMinimumWidth(dm.widthPixels);
		Bitmap mBitmap = decodeUriAsBitmap();
		if (mBitmap != null) {
		    imgBg.setImageBitmap(mBitmap);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		GLog.i(TAG, "onStart");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Deletes any unsaved crop so it does not carry over to the next time the screen opens.
		File file = new File(path + "temp_scale_img.jpg");
		if (file.exists()) {
			file.delete();
		}
		nameEdit=null;
		isapp=null;
		mainTitle=null;
		imgBg=null;
		imgCamera=null;
		imgPhoto=null;
		spf=null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the camera, which writes straight to inUri; 3 is the gallery, whose
		// chosen Uri replaces inUri; both go on to cropping. Code 2 is the crop result.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			startImgResize();
		} else if (requestCode == 3 && resultCode == RESULT_OK) {
			inUri = data.getData();
			startImgResize();
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			customImage = true;
			File f = new File(outUri.getPath());
			// The cache entry for the crop path is removed before the get, so the new file is
			// loaded instead of an earlier bitmap cached for the same path.
			LruCacheManager.getInstance(isapp).remove(f.getAbsolutePath());
			imgBg.setImageBitmap(LruCacheManager.getInstance(isapp).get(f.getAbsolutePath()));
		}
	}

	private void startImgResize() {
		Intent intent = new Intent();
		intent.setClass(AddHouseActivity.this, CutPicActivity.class);
		intent.putExtra("inUri", inUri);
		intent.putExtra("outUri", outUri);
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_camera:
			// The camera is given inUri as its output target, so its result needs no returned
			// data.
			startCamera(inUri);
			break;
		case R.id.img_photo:
			selectImg();
			break;
		default:
			break;
		}
	}

	public void selectImg() {
		Intent i = new Intent();
		i.setType("image/*");
		i.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(i, 3);
	}

	private void startCamera(Uri inputUri) {
		Intent inte = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		inte.putExtra(MediaStore.EXTRA_OUTPUT, inputUri);
		inte.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
		startActivityForResult(inte, 1);
	}

	private Bitmap decodeUriAsBitmap() {
		Bitmap bitmap = null;
		Uri uri = null;
		// The key is built from reTitle, so only a room opened with its title can find a stored
		// image name.
		String b = spf.getString(reTitle + "_bg", null);
		if (!customImage) {
			// With no custom image, a bitmap is loaded only when the preferences map the old name
			// to a stored file; otherwise the drawable stays.
			if (b != null && reTitle != null) {
				uri = Uri.parse("file://" + path + b + ".jpg");
			} else {
				return null;
			}
		} else {
			// A custom image is always read from the temp crop file.
			uri = Uri.fromFile(new File(tmpPath));
		}
		InputStream is = null;
		try {
			is = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(is);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	private boolean mkdir(final String path) {
		boolean f = false;
		// The paths and Uris are set before any early return, so they are valid even when the
		// folder cannot be created.
		File file = new File(path + "temp_camera.jpg");
		tmpPath = path + "temp_scale_img.jpg";
		File outFile = new File(tmpPath);
		outUri = Uri.fromFile(outFile);
		inUri = Uri.fromFile(file);
		if (!file.getParentFile().exists()) {
			if (!file.getParentFile().mkdirs()) {
				return false;
			}
			// The .nomedia entry is added only when the folder is newly made.
			File nomedia = new File(path + ".nomedia");
			if (!nomedia.exists()) {
				nomedia.mkdir();
			}
		}
		try {
			// The crop output file is created ahead of time so outUri points to an existing file.
			if (!outFile.exists()) {
				outFile.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns true only when the camera placeholder was newly created. It returns false if the
		// file already existed or creation failed, and initView ignores the result.
		if (!file.exists()) {
			try {
				if (file.createNewFile()) {
					f = true;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return f;
	}
}
