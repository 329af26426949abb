/*
 * Shows the twelve scene cover drawables in a grid and marks the one whose position arrived in the
 * "COVER_INDEX" extra. When a cover is tapped, its position goes back to the caller. onCreate
 * reads the extra into index before initView builds the adapter, so the first layout already shows
 * the mark. A tap writes the position through the adapter into that same shared index, replies
 * with result code 10 and finishes. The back button finishes without setting a result.
 */
package com.evsabex.ismartandroid2.ui.activity.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evsabex.ismartandroid2.R;

import java.util.ArrayList;

public class CoverActivity extends Activity  {
	
	private GridView gridview;
	private CoverAdapter dapter;

	/**
	 * Grid positions follow this array's order, so a returned position of 0 means the first
	 * drawable listed here.
	 */
	private int[] icons = { R.drawable.zq_cover_icon1, R.drawable.zq_cover_icon2,
			R.drawable.zq_cover_icon3, R.drawable.zq_cover_icon4,
			R.drawable.zq_cover_icon5, R.drawable.zq_cover_icon6,
			R.drawable.zq_cover_icon7, R.drawable.zq_cover_icon8,
			R.drawable.zq_cover_icon9, R.drawable.zq_cover_icon10,
			R.drawable.zq_cover_icon11, R.drawable.zq_cover_icon12 };
	

	private ArrayList<Integer> coverImgDate = new ArrayList<Integer>();
	
	/**
	 * The activity and its adapter share this value, and the adapter reads it. At -1 it matches no
	 * position, so no cover is marked.
	 */
	private int index = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cover_layout);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			// getInt yields 0 when extras exist but lack the key, so that case marks the first
			// cover rather than none.
			index = bundle.getInt("COVER_INDEX");
		}
		initView();
	}


	private void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
		
		for(int i = 0; i<icons.length; i++){
			coverImgDate.add(icons[i]);
		}
		
		dapter = new CoverAdapter(CoverActivity.this, coverImgDate);
		gridview.setAdapter(dapter);
		// A transparent selector stops the grid drawing its own press highlight, so the overlay
		// image is the only visible mark.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setOnItemClickListener(new ItemClickListener());
		
		ImageButton backBtn = (ImageButton)findViewById(R.id.backBtn);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	public class CoverAdapter extends BaseAdapter 
	{
		private Context context;
		private ImageView gridBg;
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
		
		/**
		 * Writes the outer activity's index, which getView compares against. The caller must then
		 * call notifyDataSetChanged for the grid to redraw.
		 */
		public void setClickBackgroud(int i){
			index = i;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			View view = null;
			// A fresh item view is inflated on every call and convertView is never reused, so no
			// overlay left from another position can appear.
			view = LayoutInflater.from(context).inflate(R.layout.cover_grid_item, null);
			gridBg = (ImageView) view.findViewById(R.id.grid_bg);
			gridBg.setBackgroundResource(imgDate.get(position));
			
			if(position == index){
				// The overlay image is set over the cover background only at the matching
				// position.
				gridBg.setImageResource(R.drawable.zq_scene_cover_b);
			}
			return view;
		}

	}
	
	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			dapter.setClickBackgroud(position);
			dapter.notifyDataSetChanged();
			Intent intent=new Intent();
			intent.putExtra("COVER_INDEX", position);
	        // The caller reads result code 10, with the tapped position under "COVER_INDEX".
	        setResult(10,intent);
	        finish();
		}
	}

}
