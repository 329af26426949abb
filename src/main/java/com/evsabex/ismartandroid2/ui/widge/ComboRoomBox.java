/*
 * A drop-down picker: clicking the row (comboLin) or the arrow builds a PopupWindow around a
 * ListView of map rows on first use, then toggles it open above the box. Choosing a row sets the
 * label from that row's colName key, else "room", else "type", passes the click to the listener
 * and closes the popup. The open flag, which means "the next click should show the popup", is
 * shared by the click handler, the item handler and the dismiss listener. Rows must be set with
 * setContents or setListContents before the list has anything to show.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.List;
import java.util.Map;

public class ComboRoomBox extends LinearLayout{
	private LinearLayout layout_main;
	private LinearLayout lin;
	private ListView list;
	private ImageView iv_arrow;
	private PopupWindow popupWindow;
	private TextView text;
	/**
	 * Starts false, but initPopUpWindow sets it true when it builds the popup, so the first click
	 * still opens it; every dismissal path sets it back to true.
	 */
	private boolean open = false;
	private Animation anim_up;
	private Animation anim_down;
	private listItemClickListener itemClickListener;
	private Context mContext;
	private List<Map<String, String>> maps;
	private RelativeLayout layout_combo;
	/**
	 * Key tried first for the label in this box; the popup rows in SpinnerArrayAdapter always read
	 * "name" instead, whatever this holds.
	 */
	private String colName = "name";
	/**
	 * Popup height in list rows, multiplied by combo_box_item_height; it is read only when the
	 * popup is first built, so changing it after the first open has no effect.
	 */
	private int hight = 4;


	public ComboRoomBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ComboRoomBox(Context context) {
		super(context);
		init(context);
	}
	
	public void setColName(String str) {
		this.colName = str;
	}
	
	private void init(Context context) {
		this.mContext = context;
		LayoutParams lParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layout_main = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.combo_box, null);
		layout_main.setLayoutParams(lParams);
		this.addView(layout_main);
		
		lin = (LinearLayout) layout_main.findViewById(R.id.comboLin);
		iv_arrow = (ImageView)layout_main.findViewById(R.id.arrow);
		text = (TextView)layout_main.findViewById(R.id.comboName);
		layout_combo = (RelativeLayout) layout_main.findViewById(R.id.comboRel);
		// Built in code, not inflated; initPopUpWindow later places it inside the popup's own
		// layout.
		list = new ListView(context);
		list.setBackgroundColor(Color.WHITE);
		
		lin.setOnClickListener(clickListener);
		layout_combo.setOnClickListener(clickListener);
		iv_arrow.setOnClickListener(clickListener);
		
		initAnim();
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With maps null the label is left alone, but the listener is still called and the
				// popup is still closed; a row holding none of the three keys also leaves the
				// label unchanged.
				if(maps != null){
					if(maps.get(position).get(colName)!=null){
						text.setText(maps.get(position).get(colName));
					}else if(maps.get(position).get("room") != null){
						String room = maps.get(position).get("room");
						// A room value containing "ixdelor_" is passed to
						// SystemUtil.getStringByName to get the text shown.
						if(room.contains("ixdelor_")){
							room = SystemUtil.getStringByName(mContext, room);
						}
						text.setText(room);
					}else if(maps.get(position).get("type") != null){
						text.setText(maps.get(position).get("type"));
					}
				}
				if(itemClickListener != null)
					itemClickListener.onItemClick(parent, view, position, id);
				// dismiss also fires the OnDismissListener, which sets open as well; this line
				// covers the case where the popup was not showing.
				popDismiss();
				open = true;
			}
		});
	}
	
	/**
	 * maps must not be null, since size() is called on it. An out-of-range currentItem, such as
	 * -1, keeps the current label and only replaces the rows.
	 */
	public void setContents(List<Map<String, String>> maps,int currentItem){
		this.maps = maps;
		if(currentItem >= 0 && currentItem < maps.size()){
			if(maps.get(currentItem).get(colName)!=null){
				text.setText(maps.get(currentItem).get(colName));
			}else if(maps.get(currentItem).get("room") != null){
				String room = maps.get(currentItem).get("room");
				// Unlike the item click handler, only a value that starts with "ixdelor_" is
				// resolved here.
				if(room.startsWith("ixdelor_"))
					room = SystemUtil.getStringByName(mContext, room);
				text.setText(room);
			}else if(maps.get(currentItem).get("type") != null){
				text.setText(maps.get(currentItem).get("type"));
			}
		}
		
		// A new adapter is made on every call, and it keeps the same list reference that is stored
		// in maps.
		ArrayAdapter<Map<String, String>> adapter = new SpinnerArrayAdapter(mContext, 
				R.layout.combo_box_item, maps);
		list.setAdapter(adapter);
	}
	
	/**
	 * Swaps the rows shown, leaving the label as it is. Item clicks take their label from these
	 * rows.
	 */
	public void setListContents(List<Map<String, String>> maps){
		this.maps = maps;
		ArrayAdapter<Map<String, String>> adapter = new SpinnerArrayAdapter(mContext,
				R.layout.combo_box_item, maps);
		list.setAdapter(adapter);
	}
	
	public void setText(String str){
		text.setText(str);
	}
	
	/** popupWindow Hight **/
	public void setPopupWindowHight(int hight){
		this.hight = hight;
	}
	/**Item ClickListener**/
	public void setItemClickListener(listItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}
	
	private void initAnim(){
		anim_up = AnimationUtils.loadAnimation(mContext, R.anim.rotate_in);
		LinearInterpolator linearInterpolator =new LinearInterpolator();
		anim_up.setInterpolator(linearInterpolator);
		// With fillAfter, the arrow stays at the end angle of each rotation instead of snapping
		// back.
		anim_up.setFillAfter(true);
		
		anim_down = AnimationUtils.loadAnimation(mContext, R.anim.rotate_out);
		anim_down.setInterpolator(linearInterpolator);
		anim_down.setFillAfter(true);
	}

	/**
	 * Runs on every click but builds the popup only once. Its width is layout_combo's width at
	 * that moment, which is set because this runs from a click after layout. The fourth
	 * constructor argument makes the popup focusable, and outside touches dismiss it.
	 */
	private void initPopUpWindow(){
		if(popupWindow == null){
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			LinearLayout pop_layout = new LinearLayout(mContext);
			pop_layout.setOrientation(LinearLayout.VERTICAL);
			pop_layout.addView(list, lp);
			// Example: with an item height of 40px and hight 4, the popup is 160px tall.
			popupWindow = new PopupWindow(pop_layout, layout_combo.getWidth(), (int) getResources().getDimension(R.dimen.combo_box_item_height)*hight,true);
			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners_pop));
			popupWindow.setAnimationStyle(R.style.scaleStyle);
			popupWindow.setOutsideTouchable(true);
			// An outside touch dismisses the popup without going through popDismiss, so the arrow
			// reset and the open flag are restored here.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					startDownAnim();
					open = true;
				}
			});
			open = true;
		}
	}
	
	OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only comboLin and arrow open the popup; clicks on comboRel are also routed here but
			// fall to the default case.
			switch (v.getId()) {
			case R.id.comboLin:
			case R.id.arrow:
				initPopUpWindow();
				operatePop();
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * The flag is flipped only after the matching action, so the next click does the opposite.
	 */
	private void operatePop() {
		if(open){
			showPop();
			open = false;
		}else{
			popDismiss();
			open = true;
		}
	}
	
	/**
	 * The down rotation starts here and again in the dismiss listener; clearAnimation in
	 * startDownAnim restarts it, so the arrow ends pointing down.
	 */
	private void popDismiss() {
		if(null !=  popupWindow && popupWindow.isShowing()){
				startDownAnim();
				popupWindow.dismiss();
		}
	}
	
	/**
	 * The popup is placed above the box, not below it. Example: with layout_combo at screen y 800,
	 * a popup 160px tall and lin 50px tall, it shows at y 590. The animation style is replaced
	 * with scaleStyleOther on every show.
	 */
	private void showPop() {
		if(null != popupWindow && !popupWindow.isShowing()){
			startUpAnim();
			int[] location = new int[2];
			layout_combo.getLocationOnScreen(location);
			popupWindow.setAnimationStyle(R.style.scaleStyleOther);
			popupWindow.showAtLocation(layout_combo, Gravity.NO_GRAVITY, location[0], location[1] - popupWindow.getHeight() - lin.getHeight());
		}
	}
	
	private void startUpAnim() {
		// The running animation is cleared first so the new rotation starts from its own start
		// angle rather than from the filled-after end of the last one.
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_up);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_up);
	}
	
	private void startDownAnim() {
		iv_arrow.clearAnimation();
		iv_arrow.startAnimation(anim_down);
		iv_arrow.setImageResource(R.drawable.zq_add_controlbox_arrow_down);
	}
	
	/**
	 * Same signature as AdapterView.OnItemClickListener; it is called after the label is set and
	 * before the popup closes.
	 */
	public interface  listItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}
	
	/**
	 * Reuses convertView when it is given and fills R.id.name by precedence: "name", "room" (with
	 * "ixdelor_" values resolved through SystemUtil), "type", then "smart_wall_config". If none of
	 * these match, setText is not called.
	 */
	private class SpinnerArrayAdapter extends ArrayAdapter<Map<String, String>>{
		private int mResource;
		private LayoutInflater mInflater;
		private List<Map<String, String>> maps;
		public SpinnerArrayAdapter(Context context, int textViewResourceId,
				List<Map<String, String>> objects) {
			super(context, textViewResourceId, objects);
			mResource = textViewResourceId;
			mInflater=LayoutInflater.from(context);
			maps = objects;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if(convertView == null){
				view = mInflater.inflate(mResource, parent,false);
			}else{
				view = convertView;
			}
			TextView textView=(TextView) view.findViewById(R.id.name);
			if(maps.get(position).get("name")!=null){
				textView.setText(maps.get(position).get("name"));
			}else if(maps.get(position).get("room")!=null){
				String room = maps.get(position).get("room");
				if(room.startsWith("ixdelor_"))
					room = SystemUtil.getStringByName(mContext,room);
				textView.setText(room);
			}else if(maps.get(position).get("type")!=null){
				textView.setText(maps.get(position).get("type"));
			}else if(maps.get(position).get("smart_wall_config")!=null){
				textView.setText(maps.get(position).get("smart_wall_config"));
			}
			return view;
		}
	}
}
