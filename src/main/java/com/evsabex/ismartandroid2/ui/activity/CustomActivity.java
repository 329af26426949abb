/*
 * Lets the user pick buttons for a custom remote of one device and saves the picks through
 * CustomManager. The ViewPager holds three fixed pages: an image-button grid, a number-button
 * grid, and a page with a text field for a free-text button. Names already stored for the device
 * are loaded into maps first, so those grid cells start selected and ignore taps, while taps
 * toggle the rest. saveDataBase writes each newly selected grid item as type 0 and the typed text
 * as type 1, then may open CustomDeviceActivity and finishes.
 */
package com.evsabex.ismartandroid2.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.adapter.ItemAdapter;
import com.evsabex.ismartandroid2.adapter.MyArrayAdapter;
import com.evsabex.ismartandroid2.iSmartApplication;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.model.CustomModel;
import com.evsabex.ismartandroid2.service.ArrayAdapterService;
import com.evsabex.ismartandroid2.ui.activity.ir.CustomDeviceActivity;
import com.evsabex.ismartandroid2.ui.widge.ResizeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "CustomActivity";
	private ViewPager mViewPager;
	private ImageView mPage1, mPage2, mPage3;
	private LinearLayout linPageState;
	private ResizeLayout resizeLayout;
	private Button addBtn;
	private EditText addText;
	private TextView textView;
	private iSmartApplication isapp;

	/**
	 * Backing lists for the two grids; each ItemAdapter's state is the selected flag that
	 * saveDataBase reads when writing.
	 */
	private List<ItemAdapter> imgList = new ArrayList<>();
	private List<ItemAdapter> numList = new ArrayList<>();
	private MyArrayAdapter imgArrayAdapter, numArrayAdapter;
	private Device device;
	/**
	 * Gate for writing grid selections in saveDataBase; it is set by image-grid taps and by every
	 * cell render in adapterService, and cleared after each save.
	 */
	private boolean isChange = false;
	/**
	 * Keys are the names of customs already stored for the device; the value is only a marker, and
	 * only presence is ever tested.
	 */
	private Map<String, String> maps = new HashMap<String, String>();
	/**
	 * Number of customs already stored; when zero, saveDataBase lays new image buttons out on a
	 * grid instead of putting them all at 0,0.
	 */
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_activity);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;

		case R.id.btn_save:
			saveDataBase();
			break;
		case R.id.btn_custom:
			// Acts only while the text field is hidden, so a second tap while editing does
			// nothing.
			if (addText.getVisibility() == View.GONE) {
				addBtn.setBackgroundResource(R.drawable.zq_add_ab);
				linPageState.setVisibility(View.GONE);
				textView.setVisibility(View.INVISIBLE);
				addText.setVisibility(View.VISIBLE);
				// Focusable flags are set before requestFocus, because a view that is not
				// focusable refuses focus and the soft keyboard would have no target.
				addText.setFocusable(true);
				addText.setFocusableInTouchMode(true);
				addText.requestFocus();
				final InputMethodManager inputManager = (InputMethodManager) addText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(addText, 0);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void init() {
		isapp = (iSmartApplication) getApplication();
		linPageState = (LinearLayout) findViewById(R.id.lin_page_state);
		resizeLayout = (ResizeLayout) findViewById(R.id.resizeLayout);

		ImageButton backBtn = (ImageButton) findViewById(R.id.backBtn);
		Button saveBtn = (Button) findViewById(R.id.btn_save);
		// The device must arrive as the serializable deviceinfo extra; the rest of the screen and
		// every saved model use its id.
		device = (Device) getIntent().getExtras().getSerializable("deviceinfo");

		// Must run before the grids are built, because setImgGridView and setNumGridView read maps
		// to preset each cell's selection.
		initMaps(CustomManager.getInstance().getCustomByAddress(device.getId()));
		saveBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mPage1 = (ImageView) findViewById(R.id.page1);
		mPage2 = (ImageView) findViewById(R.id.page2);
		mPage3 = (ImageView) findViewById(R.id.page3);

		LayoutInflater mLi = LayoutInflater.from(this);
		final View view1 = mLi.inflate(R.layout.custom_activity_gridview, null);
		final View view2 = mLi.inflate(R.layout.custom_activity_gridview, null);
		final View view3 = mLi.inflate(R.layout.custom_activity_gridview_add,
				null);

		addBtn = (Button) view3.findViewById(R.id.btn_custom);
		addText = (EditText) view3.findViewById(R.id.edit_custom);
		textView = (TextView) view3.findViewById(R.id.text_custom);
		addBtn.setOnClickListener(this);
		// Mirrors each edit of the text field onto the add button label as the user types.
		addText.addTextChangedListener(new TextWatcherListener(addText.getId()));

		final ArrayList<View> views = new ArrayList<View>();
		views.add(view1);
		views.add(view2);
		views.add(view3);

		setImgGridView(view1);
		setNumGridView(view2);

		// The three pages are the views built above; instantiateItem returns the view itself as
		// the page key, which is why isViewFromObject is a plain identity check.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
		// Keeps the page indicator in step with swipes and collapses the text field when leaving
		// the add page.
		mViewPager.setOnPageChangeListener(new PageOnPageChangeListener());
	}

	private void setImgGridView(View view) {
		final GridView gridView = (GridView) view.findViewById(R.id.grid_view);
		String arr[] = getResources().getStringArray(R.array.custom_img_array);
		for (int i = 0; i < arr.length; i++) {
			ItemAdapter itemAdapter = new ItemAdapter();
			itemAdapter.setTitle(arr[i]);
			// Names already stored start selected.
			itemAdapter.setState(maps.get(itemAdapter.getTitle()) != null);
			try {
				// Background drawable name is the title up to and including its last underscore
				// plus bg, so a title x_y gives x_bg; a title without an underscore gives index -1
				// and so just bg. Any exception from the lookup is only logged and bgId stays
				// unset.
				int index = itemAdapter.getTitle().lastIndexOf("_");
				itemAdapter.setBgId(SystemUtil.getDrawableId(itemAdapter
						.getTitle().substring(0, index + 1) + "bg"));
			} catch (Exception e) {
				GLog.d("Tag", "Failure to get drawable id.");
			}
			imgList.add(itemAdapter);
		}

		imgArrayAdapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.custom_activity_gridview_item, imgList,
				adapterService);
		gridView.setAdapter(imgArrayAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemAdapter itemAdapter = imgList.get(position);
				// Stored names cannot be deselected, so taps on them are ignored; other cells flip
				// their state and show or hide the check mark on the tapped view directly.
				if (maps.get(itemAdapter.getTitle()) == null) {
					itemAdapter.setState(!itemAdapter.getState());
					ImageView imgState = (ImageView) view
							.findViewById(R.id.img_state);
					imgState.setVisibility(itemAdapter.getState() ? View.VISIBLE
							: View.GONE);
					isChange = true;
				}
			}
		});
	}

	/**
	 * Same build as setImgGridView but over custom_num_array; its click handler leaves isChange
	 * alone, so number picks reach the store only when isChange has been set elsewhere, such as by
	 * a cell render.
	 */
	private void setNumGridView(View view) {
		final GridView gridView = (GridView) view.findViewById(R.id.grid_view);
		String arr[] = getResources().getStringArray(R.array.custom_num_array);
		for (int i = 0; i < arr.length; i++) {
			ItemAdapter itemAdapter = new ItemAdapter();
			itemAdapter.setTitle(arr[i]);
			itemAdapter.setState(maps.get(itemAdapter.getTitle()) != null);
			try {
				int index = itemAdapter.getTitle().lastIndexOf("_");
				itemAdapter.setBgId(SystemUtil.getDrawableId(itemAdapter
						.getTitle().substring(0, index + 1) + "bg"));
			} catch (Exception e) {
				GLog.d("Tag", "Failure to get drawable id.");
			}
			numList.add(itemAdapter);
		}
		numArrayAdapter = new MyArrayAdapter(getApplicationContext(),
				R.layout.custom_activity_gridview_item, numList,
				adapterService);
		gridView.setAdapter(numArrayAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ItemAdapter itemAdapter = numList.get(position);
				if (maps.get(itemAdapter.getTitle()) == null) {
					itemAdapter.setState(!itemAdapter.getState());
					ImageView imgState = (ImageView) view
							.findViewById(R.id.img_state);
					imgState.setVisibility(itemAdapter.getState() ? View.VISIBLE
							: View.GONE);
				}
			}
		});
	}

	/**
	 * Binds one grid cell for both grids: the check mark follows the selected state, gets the
	 * zq_select background only for names not yet stored, and the bg image comes from bgId.
	 */
	private ArrayAdapterService adapterService = new ArrayAdapterService() {
		@Override
		public void getView(List<ItemAdapter> list, int position,
				View convertView, ViewGroup parent) {
			ItemAdapter itemAdapter = list.get(position);
			ImageView imgState = (ImageView) convertView
					.findViewById(R.id.img_state);
			ImageView imageBg = (ImageView) convertView
					.findViewById(R.id.img_bg);
			if (maps.get(itemAdapter.getTitle()) == null) {
				imgState.setBackgroundResource(R.drawable.zq_select);
			}
			imgState.setVisibility(itemAdapter.getState() ? View.VISIBLE
					: View.GONE);
			imageBg.setBackgroundResource(itemAdapter.getBgId());
			// Every render marks a change, so once any grid has drawn a cell the next save writes
			// all current selections.
			isChange = true;
		}
	};

	/**
	 * Writes only items not already in maps, so saving twice never re-adds an existing name; the
	 * screen then closes.
	 */
	private void saveDataBase() {
		if (isChange) {
			// Layout slots used only when the device had no stored customs: three columns and ten
			// rows.
			int xArr[] = { 1, 3, 5 };
			int yArr[] = { 1, 3, 5, 7, 9, 11, 13, 15, 17, 19 };
			// j counts placed buttons, k is the column within the current row
			int j = 0;
			int k = 0;
			for (ItemAdapter itemAdapter : imgList) {
				if (itemAdapter.getState()) {
					if (maps.get(itemAdapter.getTitle()) == null) {
						CustomModel customModel = new CustomModel();
						customModel.setName(itemAdapter.getTitle());
						customModel.setDeviceId(device.getId());
						if (k == 3) {
							k = 0;
						}
						if (size == 0) {
							// Trace: the first three picks get (1,1), (3,1), (5,1); the fourth
							// resets k to 0 and, with j at 3, gets x 1 and y yArr[1] = 3. j is
							// read before it increments, so y moves down one row every third item,
							// and the ten rows cover 30 picks.
							customModel.setX(xArr[k++]);
							customModel.setY(yArr[j++ / 3]);
						} else {
							customModel.setX(0);
							customModel.setY(0);
						}
						// The tag is the name's hashCode, so equal names always give equal tags.
						customModel.setTag(itemAdapter.getTitle().hashCode());
						customModel.setType(0);
						GLog.i(TAG, "add custom " + customModel.getTag());
						CustomManager.getInstance().addCustom(customModel);
					}
				}
			}
			// Number buttons always go to 0,0, whatever the stored count.
			for (ItemAdapter itemAdapter : numList) {
				if (itemAdapter.getState()) {
					if (maps.get(itemAdapter.getTitle()) == null) {
						CustomModel customModel = new CustomModel();
						customModel.setName(itemAdapter.getTitle());
						customModel.setDeviceId(device.getId());
						customModel.setX(0);
						customModel.setY(0);
						customModel.setTag(itemAdapter.getTitle().hashCode());
						customModel.setType(0);
						CustomManager.getInstance().addCustom(customModel);
					}
				}
			}
		}
		// Cleared even when nothing was written.
		isChange = false;
		// The free-text button is saved only when the field is non-empty and the name is not
		// already stored; type 1 sets it apart from grid items, and the field, label and add
		// button background are reset afterwards.
		if (addText.getText().toString().length() > 0
				&& maps.get(addText.getText().toString()) == null) {
			CustomModel customModel = new CustomModel();
			customModel.setName(addText.getText().toString());
			customModel.setDeviceId(device.getId());
			customModel.setX(0);
			customModel.setY(0);
			customModel.setTag(addText.getText().toString().hashCode());
			customModel.setType(1);
			CustomManager.getInstance().addCustom(customModel);
			addText.setText("");
			textView.setText("");
			addBtn.setBackgroundResource(R.drawable.zq_add_bg);

		}
		// Opens CustomDeviceActivity unless the launching intent carried the CustomDeviceActivity
		// flag as true; the screen finishes either way.
		if (!getIntent().getBooleanExtra("CustomDeviceActivity", false)) {
			gotoActivity(CustomDeviceActivity.class);
		}
		this.finish();
	}

	/**
	 * Records the stored count and each stored name; a duplicate name just overwrites the same
	 * key.
	 */
	private void initMaps(List<CustomModel> list) {
		size = list.size();
		for (CustomModel customModel : list) {
			maps.put(customModel.getName(), "name");
		}
	}

	/**
	 * Forwards the device and the caller's gateway extra to the next screen.
	 */
	private void gotoActivity(Class<?> cls) {
		Intent mainIntent = new Intent(this, cls);
		Bundle bundle = new Bundle();
		bundle.putSerializable("deviceinfo", device);
		bundle.putString("gateway", getIntent().getExtras().getString("gateway")); // the remote sends through its gateway
		mainIntent.putExtras(bundle);
		this.startActivity(mainIntent);
	}

	/**
	 * Switches on the view id given at construction; only edit_custom has an action, and other ids
	 * are ignored.
	 */
	private class TextWatcherListener implements TextWatcher {
		private int id;

		public TextWatcherListener(int id) {
			this.id = id;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			switch (id) {
			case R.id.edit_custom:
				addBtn.setText(addText.getText().toString());
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	public class PageOnPageChangeListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// Gives the current page one image and its neighbours the other; moving to page 1, the
			// middle page, also collapses the text field opened on the add page.
			switch (arg0) {
			case 0:
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_a));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_b));
				break;
			case 1:
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_a));
				mPage1.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_b));
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_b));
				// When the field was open, hide it, bring back the indicator and label, and drop
				// the keyboard; the add button keeps its text background only if something was
				// typed.
				if (addText.getVisibility() != View.GONE) {
					if (addText.getText().toString().length() <= 0) {
						addBtn.setBackgroundResource(R.drawable.zq_add_bg);
					}
					addText.setVisibility(View.GONE);
					linPageState.setVisibility(View.VISIBLE);
					textView.setVisibility(View.VISIBLE);
					final InputMethodManager imm = (InputMethodManager) CustomActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(addText.getWindowToken(), 0);
				}
				break;
			case 2:
				mPage3.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_a));
				mPage2.setImageDrawable(getResources().getDrawable(
						R.drawable.zq_page_b));
				break;

			}
		}
	}
}
