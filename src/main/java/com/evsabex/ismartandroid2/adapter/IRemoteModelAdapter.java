/*
 * Lists IRCodesCacheModel entries as rows, each with a model id, a test button and a download
 * control whose visible parts follow the model's test and download status. Every row shares one
 * click listener, and each clickable view's tag holds its position so the listener can tell rows
 * apart. Rows are recycled through a ViewHolder kept in the row's tag.
 */
package com.evsabex.ismartandroid2.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.model.IRCodesCacheModel;

import java.util.List;

public class IRemoteModelAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<IRCodesCacheModel> modelList;
	Activity activity;
	/**
	 * Read only when a row is first inflated, so setBrandType must be called before the list is
	 * shown for the test button to get the matching background.
	 */
	private String brandType;
	private View.OnClickListener listener;

	public IRemoteModelAdapter(Activity context, List<IRCodesCacheModel> modelLists, View.OnClickListener listener) {

		inflater = LayoutInflater.from(context);
		this.modelList = modelLists;
		this.activity = context;
		this.listener = listener;
	}

	/**
	 * Only replaces the list; the caller must call notifyDataSetChanged for the rows to change.
	 */
	public void updateAdapter(List<IRCodesCacheModel> modelLists) {
		this.modelList = modelLists;
	}

	public void setBrandType(String brandType) {
		this.brandType = brandType;
	}

	@Override
	public int getCount() {
		return modelList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the model at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.brank_list_item, null);
			holder.model_text = (TextView) convertView.findViewById(R.id.model_Name);
			holder.chooseView = (RelativeLayout) convertView.findViewById(R.id.testImage_parent);
			holder.downloadView = (RelativeLayout) convertView.findViewById(R.id.chooseImage_parent);
			holder.download = (TextView) convertView.findViewById(R.id.chooseImage);
			holder.downloading = (ProgressBar) convertView.findViewById(R.id.testImage_downloading);
			holder.finishDownload = (ImageView) convertView.findViewById(R.id.chooseImage_down);
			holder.imageLoading = (ProgressBar) convertView.findViewById(R.id.testImage_loading);
			holder.buttonTest = (TextView) convertView.findViewById(R.id.testImage);
			// TV, TVBOX and STB share one background, DVD has its own, and any other value,
			// including null, gets the third.
			if ("TV".equals(brandType) || "TVBOX".equals(brandType) || "STB".equals(brandType)) {
				holder.buttonTest.setBackgroundResource(R.drawable.zq_cs_tv_btn);
			} else if ("DVD".equals(brandType)) {
				holder.buttonTest.setBackgroundResource(R.drawable.zq_cs_jdh_btn);
			} else {
				holder.buttonTest.setBackgroundResource(R.drawable.zq_cs_kt_btn);
			}

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.model_text.setText("" + modelList.get(position).getModelID());
		// Tags are reset on every bind because a recycled row may now stand for another position.
		holder.chooseView.setTag(position);
		holder.buttonTest.setTag(position);
		holder.download.setTag(position);
		// Any non-zero test status hides the test button and shows the loading spinner.
		if (modelList.get(position).TestStatu == 0) {
			holder.imageLoading.setVisibility(View.GONE);
			holder.buttonTest.setVisibility(View.VISIBLE);
		} else {
			holder.imageLoading.setVisibility(View.VISIBLE);
			holder.buttonTest.setVisibility(View.GONE);
		}
		// Status 0 shows the download button, 1 the progress bar and 2 the finished mark; any
		// other value falls back to the same display as 0.
		if (modelList.get(position).DownloadStatu == 0) {
			holder.download.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			holder.finishDownload.setVisibility(View.GONE);
		} else if (modelList.get(position).DownloadStatu == 1) {
			holder.download.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.VISIBLE);
			holder.finishDownload.setVisibility(View.GONE);
		} else if (modelList.get(position).DownloadStatu == 2) {
			holder.download.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.GONE);
			holder.finishDownload.setVisibility(View.VISIBLE);
		} else {
			holder.download.setVisibility(View.VISIBLE);
			holder.downloading.setVisibility(View.GONE);
			holder.finishDownload.setVisibility(View.GONE);
		}
		holder.buttonTest.setOnClickListener(listener);
		holder.download.setOnClickListener(listener);
		return convertView;
	}


	private static class ViewHolder {
		TextView model_text;

		TextView buttonTest;
		TextView download;
		RelativeLayout chooseView;
		RelativeLayout downloadView;
		ProgressBar downloading;
		ImageView finishDownload;
		ProgressBar imageLoading;
	}


}
