/*
 * Shows a list of GridItem objects as grid cells, each with a sampled image, a title and an
 * optional cover overlay. setGridItemDate swaps the list without notifying the view, so callers
 * must do that after replacing it.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdelor.ismartandroid2.utils.ImageCache;
import com.ixdelor.ismartandroid2.utils.SystemUtil;
import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;

public class HouseAdapter extends BaseAdapter{
	private ArrayList<GridItem> lstGridItem=new ArrayList<GridItem>();
	private Context context;
	/**
	 * These two fields are overwritten on every getView call and hold only the views of the last
	 * cell drawn.
	 */
	private ImageView gridBg;
	private TextView titleText;
	
	public HouseAdapter(Context mContext){
		context = mContext;
	}
	
	public HouseAdapter(Context mContext, ArrayList<GridItem> lstGridItems){
		context = mContext;
		lstGridItem = lstGridItems;
	}
	

	public void setGridItemDate(ArrayList<GridItem> lstItems){
		lstGridItem = lstItems;
	}

	public int getCount(){
		return lstGridItem.size();
	}

	public Object getItem(int nPos){
		return lstGridItem.get(nPos);
	}

	/**
	 * Item ids are positions, so they change when the list is reordered.
	 */
	public long getItemId(int nPos){
		return nPos;
	}

	public View getView(int nPos, View convertView, ViewGroup parent)
	{
		
		if(convertView == null)
		{
			convertView = (LayoutInflater.from(context)).inflate( R.layout.house_setting_grid_item,null);
		}
		// Look the views up on every call so a recycled view shows its own item
		gridBg = (ImageView)convertView.findViewById(R.id.grid_bg);
		titleText = (TextView)convertView.findViewById(R.id.text);

		// The same dimension is used for both sides, so images are sampled to a square of that
		// size.
		int width = (int)context.getResources().getDimension(R.dimen.house_setting_imageview_width);
		if(lstGridItem.get(nPos).getPath() !=null){
			Bitmap bitmap = ImageCache.getInstance(context.getApplicationContext()).getSampleBitmapByPath(lstGridItem.get(nPos).getPath(),width, width);
			gridBg.setImageBitmap(bitmap);
		}else{
			// With no path, the icon number is turned into a string and used as the path; for
			// example, icon 5 becomes "5".
			String device_icon_path = ""+lstGridItem.get(nPos).getGridViewItemIcon();
			Bitmap bitmap=ImageCache.getInstance(context.getApplicationContext()).getSampleBitmapByPath(device_icon_path, width, width);
			gridBg.setImageBitmap(bitmap);
		}
		

		GridItem gridItem = lstGridItem.get(nPos);
		String room = gridItem.getGridViewItemTitle();
		// Titles containing the prefix anywhere are passed to SystemUtil.getStringByName; others
		// are shown as stored.
		if(room.contains("ixdelor_")){
			room = SystemUtil.getStringByName(context, room);
		}
		
		titleText.setText(room);
		
		ImageView iv = (ImageView)convertView.findViewById(R.id.grid_cover);
		// Click state wins over check state; with neither, the cover is hidden but keeps its
		// space.
		if(gridItem.getClickMode()){
			iv.setImageResource(R.drawable.zq_scene_cover_b);
			iv.setVisibility(View.VISIBLE);
		}
		else if(gridItem.getCheckMode()){
			iv.setImageResource(R.drawable.zq_scene_cover_c);
			iv.setVisibility(View.VISIBLE);
		}else
		{
			iv.setVisibility(View.INVISIBLE);
		}
			
		
		
		return convertView;
	}
	
}
