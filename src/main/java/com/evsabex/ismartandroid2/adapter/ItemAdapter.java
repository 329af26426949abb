/*
 * Plain data holder for one selectable item, carrying display text and resource ids, device and
 * host details, a selected flag and a View. It holds no adapter logic, and each field is read and
 * written only by its own accessor or a constructor.
 */
package com.evsabex.ismartandroid2.adapter;

import android.view.View;

public class ItemAdapter {

    private String title;
    private int bgID;
    /**
     * Set only by the constructor taking a String and two ints; with no setter, items built any
     * other way report 0.
     */
    private int bgHighLightID;
    private int titleId;
    /**
     * Starts false under every constructor and changes only through setState.
     */
    private boolean state = false;
    private String deviceType;
    private String hostName;
    private String hostMac;
    private View view;
    /**
     * Only the four-argument constructor sets it; items built any other way return null.
     */
    private String vendorId;
    
    public ItemAdapter(){

    }

    public ItemAdapter(String title){
        this.title = title;
    }

    public ItemAdapter(String title, int bgID, int bgHighLightID){
        this.title = title;
        this.bgID = bgID;
        this.bgHighLightID = bgHighLightID;
    }
    
    
    /**
     * Differs from the constructor above by taking a device type where that one takes a background
     * id, so here the int is the normal background and the highlight id stays 0.
     */
    public ItemAdapter(String title, String deviceType, int bgID){
        this.title = title;
        this.deviceType = deviceType;
        this.bgID = bgID;
    }
    
    public ItemAdapter(String title, String deviceType, int bgID,String vendorId){
        this.title = title;
        this.deviceType = deviceType;
        this.bgID = bgID;
        this.vendorId = vendorId;
    }
    public String getVendorId(){
		return this.vendorId ; 
	}
    public void setDeviceType(String deviceType){
        this.deviceType = deviceType;
    }
    
    public String getDeviceType(){
        return deviceType;
    }
    
    public void setHostMac(String hostMac){
        this.hostMac = hostMac;
    }
    
    public String getHostMac(){
        return hostMac;
    }
    
    public void setHostName(String hostName){
        this.hostName = hostName;
    }
    
    public String getHostName(){
        return hostName;
    }
    
    public String getTitle(){
        return title;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setBgId(int bgID){
        this.bgID = bgID;
    }

    public int getBgId(){
        return bgID;
    }
    
    public int getBgHighLightId(){
        return bgHighLightID;
    }
    
    public int getTitleId(){
		return titleId;
	}
    
    public void setTitleId(int titleId){
		this.titleId = titleId;
	}

    public void setState(boolean state){
        this.state = state;
    }

    public boolean getState(){
        return state;
    }
    
    public void setView(View view){
        this.view = view;
    }
    
    public View getView(){
        return view;
    }
}
