/*
 * Shows a drop-down list of four timer choices and records which one the user taps. init builds
 * one row map per choice in the same order as the times array, so row i stands for times[i]
 * minutes and the last row stands for 0. show marks the row that matches the current timer and
 * opens the popup under an anchor view. A tap stores the chosen minutes in curTime and closes the
 * window, after which getTimer returns that value.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimerPopupWindow extends PopupWindow {

    private Context context = null;
    private View conentView = null;
    private ListView listView = null;
    private TimerAdapter adapter = null;
    /**时间数组*/
    private int[] times = {15,30,60,0};
    /**
     * Holds the value passed to show until a row tap replaces it with the chosen minutes.
     */
    private int curTime = 0;
    /**
     * Each row map holds its label under "time" and a Boolean "selectStuts" flag; the adapter
     * casts both, so every map needs both keys.
     */
    private List<Map<String,Object>> data = new ArrayList<Map<String,Object>>();

    public TimerPopupWindow(Context context){
        super(context);
        this.context = context;

        //加载布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        conentView = inflater.inflate(R.layout.popupwindow_timer_layout, null);
        setContentView(conentView);

        init();

        initConfig();
    }

    //初始化
    private void init(){
        // Clearing first keeps the list at exactly four rows.
        data.clear();
        
        Map<String,Object> map1 = new HashMap<String,Object>();
        map1.put("time", context.getString(R.string.timer_15_min));
        map1.put("selectStuts", false);
        data.add(map1);
        
        Map<String,Object> map2 = new HashMap<String,Object>();
        map2.put("time", context.getString(R.string.timer_30_min));
        map2.put("selectStuts", false);
        data.add(map2);
        
        Map<String,Object> map3 = new HashMap<String,Object>();
        map3.put("time", context.getString(R.string.timer_60_min));
        map3.put("selectStuts", false);
        data.add(map3);
        
        Map<String,Object> map4 = new HashMap<String,Object>();
        map4.put("time", context.getString(R.string.cancle));
        map4.put("selectStuts", false);
        data.add(map4);

        conentView.setBackgroundResource(R.drawable.zq_equipment1_bg);
        listView = (ListView) conentView.findViewById(R.id.popupwindow_timer_listview);
        adapter = new TimerAdapter();
        listView.setAdapter(adapter);
    }

    //设置pop的别的属性
    private void initConfig(){
        // The context is cast to Activity, so the popup must be built from an Activity.
        int h = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        int w = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的宽
        this.setWidth(w / 5 * 2);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 更新状态
        this.update();
        
        // 设置动画
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popupwindow_transparent);
    }
    
    public int getTimer(){
    	return curTime;
    }
    
    /**
     * Example: show(anchor, 30) highlights only the second row; a time missing from the array,
     * such as 45, highlights no row but is still stored in curTime.
     */
    public void show(View view, int time){
    	curTime = time;
    	for (int i = 0; i < times.length; i ++) {
    		if (time == times[i]) {
    			data.get(i).put("selectStuts", true);
    		} else {
    			data.get(i).put("selectStuts", false);
    		}
    	}
    	adapter.notifyDataSetChanged();
    	super.showAsDropDown(view);
    }

    private class TimerAdapter extends BaseAdapter {
        public class ViewHolder {
            private TextView timerTv;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position){
            return super.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if(convertView == null){
            	vh = new ViewHolder();
                convertView = View.inflate(context, R.layout.popupwindow_timer_item_layout, null);
                vh.timerTv = (TextView)convertView.findViewById(R.id.timer_tv);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }
            
            Map<String, Object> map = data.get(position);
            String content = (String) map.get("time");
            vh.timerTv.setText(content);

            // Selected row text is red and the others are white; the color is set on every bind
            // because rows are recycled.
            if((Boolean)map.get("selectStuts")){
            	vh.timerTv.setTextColor(context.getResources().getColor(R.color.title_red));
            } else {
            	vh.timerTv.setTextColor(context.getResources().getColor(R.color.white_opaque));
            }

            // The position is stored on the view, so the click handler reads the row the view is
            // bound to now, not one from an earlier bind.
            vh.timerTv.setTag(position);
            vh.timerTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    // Picking cancel stores 0; dismiss closes the popup, and curTime keeps the
                    // choice for getTimer.
                    curTime = times[position];
                    dismiss();
                }
            });

            return convertView;
        }

    }
}
