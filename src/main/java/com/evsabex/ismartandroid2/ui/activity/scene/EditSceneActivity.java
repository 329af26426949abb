/*
 * Collects a new scene's name and cover, checks them against existing scenes and adds the scene
 * through SceneManager. A cover can be chosen by tapping the grid here or by opening CoverActivity
 * and taking its returned position in onActivityResult; both set coverIndex. saveData needs a name
 * that Constant.checkDeviceName accepts, a non-empty name and a chosen cover, and it rejects a
 * name equal to any existing scene's shown name. It stores the small icon name at the cover's
 * position and the orders value from the launching intent. The add result comes back through a
 * callback, whose toast and finish are posted to the UI thread.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.SceneManager;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.utils.Constant;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.ui.widge.CustomeImageView;

import java.util.ArrayList;
import java.util.List;

public class EditSceneActivity extends Activity implements OnClickListener{

	private EditText sceneEditText;
	private CoverAdapter dapter;
	private GridView gridview;
	private ImageView selectImg;
	private SharedPreferences sp;
	private LinearLayout tipLy;
	
	/**
	 * Stored icon names, matched to icons by position, so a cover picked at position 2 is saved as
	 * "zq_scene_icon3".
	 */
	private String[] iconSmall = { "zq_scene_icon1", "zq_scene_icon2",
		"zq_scene_icon3", "zq_scene_icon4", "zq_scene_icon5",
		"zq_scene_icon6", "zq_scene_icon7", "zq_scene_icon8",
		"zq_scene_icon9", "zq_scene_icon10", "zq_scene_icon11",
		"zq_scene_icon12" };
	
	/**
	 * Comes from the "orders" extra (0 when absent) and is copied unchanged onto the new scene.
	 */
	private int orders = 0;
	
	/**
	 * Cover drawable names, turned into ids through SystemUtil.getDrawableId for both the grid and
	 * the preview image.
	 */
	private String[] icons = { "zq_cover_icon1", "zq_cover_icon2",
			"zq_cover_icon3", "zq_cover_icon4", "zq_cover_icon5",
			"zq_cover_icon6", "zq_cover_icon7", "zq_cover_icon8",
			"zq_cover_icon9", "zq_cover_icon10", "zq_cover_icon11",
			"zq_cover_icon12" };
	

	private ArrayList<Integer> coverImgDate = new ArrayList<Integer>();
	/**
	 * The cover position that will be saved. At -1 no cover is chosen yet, and saveData refuses to
	 * continue.
	 */
	private int coverIndex = -1;
	/**
	 * The grid position that gets the circle, written by the adapter. A cover returned from
	 * CoverActivity does not update it, so only coverIndex says which cover is saved.
	 */
	private int index = -1;
	static final String KEY_FIRST_USE = "KEY_FIRST_USE";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_scene_layout);
		// Private preference file that holds the first-use tip flag.
		sp = getSharedPreferences("CONFIG", MODE_PRIVATE);
		initView();
		// Read after initView, which works because nothing uses orders until a save click.
		orders = getIntent().getIntExtra("orders", 0);
	}

	private void initView() {
		RelativeLayout ly = (RelativeLayout)findViewById(R.id.click_Ly);
		ly.setOnClickListener(this);
		ImageView delIco = (ImageView)findViewById(R.id.del_tip);
		delIco.setOnClickListener(this);
		
		tipLy = (LinearLayout)findViewById(R.id.tip_ly);
		
		selectImg = (ImageView)findViewById(R.id.selectImg);
		sceneEditText = (EditText) findViewById(R.id.scene_name_edit);
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(this);
		Button saveBtn = (Button)findViewById(R.id.saveBtn);
		saveBtn.setOnClickListener(this);
		
		gridview = (GridView) findViewById(R.id.gridview);
		for(int i = 0; i<icons.length; i++){
			coverImgDate.add(SystemUtil.getDrawableId(icons[i]));
		}
		
		dapter = new CoverAdapter(EditSceneActivity.this, coverImgDate);
		gridview.setAdapter(dapter);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new ItemClickListener());
	}

		@Override
		public void onClick(View view) {
			switch(view.getId()){
			case R.id.backBtn:
				finish();
				break;
			case R.id.saveBtn:
				saveData();
				break;
			case R.id.del_tip:
				hideTip();
				break;
			case R.id.click_Ly:
				Intent intent = new Intent(EditSceneActivity.this, CoverActivity.class);
				// Passing the current choice lets CoverActivity mark it; -1 marks nothing there.
				intent.putExtra( "COVER_INDEX", coverIndex);
				startActivityForResult(intent, 10);
				break;
			default:
				break;
			}
		}

	private void saveData() {

		final String str = sceneEditText.getText().toString();
		if(Constant.checkDeviceName(this, str)){
			// The empty test uses the raw text, while the duplicate check and the stored name use
			// trimmed text. When both name and cover are missing, only the name message is shown.
			if (str.equals("") || coverIndex == -1) {
				if(str.equals("")){
					Toast.makeText(
							getApplicationContext(), getString(R.string.edit_scene_name),
							Toast.LENGTH_SHORT).show();
				}else if(coverIndex == -1){
					Toast.makeText(
							getApplicationContext(), getString(R.string.select_scene_cover),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			List<Scene> list1 = SceneManager.getInstance(this).getScenes();
			for (Scene scene : list1) {
				String sceneName = scene.getName();
				// Names containing "ixdelor_" are resource keys. They are resolved to their display
				// text, so a typed name cannot duplicate a built-in scene's shown name.
				if (sceneName.contains("ixdelor_")) {
					sceneName = SystemUtil.getStringByName(this, sceneName);
				}

				// This comparison is case-sensitive and uses the trimmed text, like the name
				// saved below.
				if (sceneName.equals(sceneEditText.getText().toString().trim())) {
					sceneEditText.setText("");
					Toast.makeText(getApplicationContext(), getString(R.string.rename),
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
			Scene model=new Scene();
			model.setName(sceneEditText.getText().toString().trim());
			// coverIndex is 0 to 11 here, because -1 already returned above.
			model.setIcon( iconSmall[coverIndex]);
			model.setOrders(orders);
			SceneManager.getInstance(EditSceneActivity.this).addScene(model, new DataModifyHandler<List<Scene>>() {
				@Override
				public void onResult(List<Scene> obj, Exception e) {
					// On failure the exception's message is shown, or its toString text when the
					// message is null. The activity stays open so the user can try again.
					if (e != null) {
						final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.save_successful), Toast.LENGTH_SHORT).show();
							// Result code 1 tells the launching screen that a scene was added.
							setResult(1);
							finish();
						}
					});
					
				}
			});
		}
	}
	
	private void hideTip(){
		// commit writes the flag synchronously, before the tip is hidden.
		sp.edit().putBoolean(KEY_FIRST_USE, false).commit();
		tipLy.setVisibility(View.GONE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode and resultCode are not checked, so any returned intent is read, and its
		// position picks the preview image from icons.
		if(data != null){
		 coverIndex = data.getIntExtra("COVER_INDEX", -1);
		 selectImg.setImageResource(SystemUtil.getDrawableId(icons[coverIndex]));
		}
	}
	

	public class CoverAdapter extends BaseAdapter 
	{
		private Context context;
		private CustomeImageView gridBg;
		/**
		 * Circle drawn over the item to mark the selected cover.
		 */
		private CustomeImageView gridCricle;
		private ArrayList<Integer> imgDate;
		public CoverAdapter(Context mContext)
		{
			context = mContext;
		}
		public CoverAdapter(Context mContext, ArrayList<Integer> list){
			context = mContext;
			imgDate = list;
		}
		@Override
		public int getCount() 
		{
			return imgDate.size();
		}
		@Override
		public Object getItem(int position) 
		{
			return imgDate.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		public void setClickBackgroud(int i){
			index = i;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = null;
			// A new view is inflated on each call and convertView is ignored, so visibility never
			// carries over from another position.
			view = LayoutInflater.from(context).inflate(R.layout.cover_grid_item, null);
			gridBg = (CustomeImageView) view.findViewById(R.id.grid_bg);
			gridCricle = (CustomeImageView) view.findViewById(R.id.grid_bg_cricle);
			gridBg.setImageResource(imgDate.get(position), imgDate.get(position));
			
			if(position == index){
				gridCricle.setVisibility(View.VISIBLE);
			}else{
				// INVISIBLE rather than GONE keeps the circle's space, so every item keeps the
				// same size.
				gridCricle.setVisibility(View.INVISIBLE);
			}
			return view;
		}

	}
	
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Setting coverIndex here means a grid tap alone satisfies the cover check in
			// saveData, without a trip to CoverActivity.
			coverIndex = position;
			dapter.setClickBackgroud(position);
			dapter.notifyDataSetChanged();
		}
	}
}
