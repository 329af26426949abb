/*
 * Supplies the entries of a wheel picker for choosing a server: index 0 is always the control
 * server address, and index 1, when present, is the local gateway's MAC. The list is built once in
 * the constructor, so later gateway changes appear only in a new adapter.
 */
package com.evsabex.ismartandroid2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.aidl.GatewayStatus;
import com.ixdelor.ismartandroid2.manager.RoomManager;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.utils.PublishHelper;
import com.evsabex.ismartandroid2.R;
import com.evsabex.ismartandroid2.controlService.GatewayManager;
import com.evsabex.ismartandroid2.ui.widget.wheel.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public class IFTTTWheelAdapter extends AbstractWheelTextAdapter {
    
    private Context context;
    private List<String> mIftttList;


    public IFTTTWheelAdapter(Context context) {
        super(context, R.layout.item_wheel);
        this.context = context;
        setItemTextResource(R.id.tempValue);
        initData();
    }

	private void initData(){
    	mIftttList = new ArrayList<String>();
        mIftttList.add(PublishHelper.getControlServerIP());
        GatewayStatus gatewayStatus = GatewayManager.getInstance().getLocalGateway();
        if(gatewayStatus != null)
        {
        	Device mDevice = RoomManager.getInstance(context).searchDevice(gatewayStatus.getMac());
        	// The gateway is offered only when it is a known device whose type matches
        	// GATEWAY_INTEL_BOX, ignoring case.
        	if(mDevice != null && mDevice.getRctype().equalsIgnoreCase("GATEWAY_INTEL_BOX"))
        	{
        		 mIftttList.add(gatewayStatus.getMac());
        	}

        }
    }
    
	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		return super.getItem(index, cachedView, parent);
	}

	@Override
	public int getItemsCount() {
		return mIftttList.size();
	}

	@Override
	public CharSequence getItemText(int index) { 
		String name = "";
		// Index 0 shows a label string; other entries show the device name found by MAC, or an
		// empty string if no device matches.
		if(index == 0){
			name = context.getString(R.string.clound_server);
		} else {
			Device mDevice = RoomManager.getInstance(context).searchDevice(mIftttList.get(index));
			if(mDevice != null){
				name = mDevice.getName();
			}
		}
		return name;
	}
	
	/**
	 * Server type 0 maps to index 0; otherwise the last entry equal to mac ignoring case is
	 * returned, or -1 when none matches.
	 */
	public int getCurIndex(int serverType, String mac){
		int curIndex = -1;
		if(serverType == 0){
			curIndex = 0;
		} else {
			for(int i = 0 ; i < mIftttList.size() ; i++){
				if(mIftttList.get(i).equalsIgnoreCase(mac)){
					curIndex = i;
				}
			}
		}
		return curIndex;
	}
	
	public String getServer(int index){
		return mIftttList.get(index);
	}
}
