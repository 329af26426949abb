/*
 * Plain data holder for one grid cell, filled through setters or the three-argument constructor
 * and read back by HouseAdapter, which uses the path before the icon number and the click flag
 * before the check flag when it draws the cell.
 */
package com.evsabex.ismartandroid2.adapter;

public class GridItem {

	private String gridItemTitle;
	private int gridItemIcon;
	private boolean isEditMode;
	private boolean isCheck;
	private boolean isClick;
	/**
	 * Read and written only through setDateID and getDateId.
	 */
	private int id;
	private int boxId;
	private int imgIndex;
	private String path;
	private String deviceType;

	public GridItem(){

	}

	/**
	 * Fields not set here keep Java defaults: a null path, icon 0 and every mode flag false.
	 */
	public GridItem(String gridItemTitle,String deviceType, int imgIndex){
		this.gridItemTitle = gridItemTitle;
		this.deviceType = deviceType;
		this.imgIndex = imgIndex;
	}

	public void setDeviceType(String deviceType){
		this.deviceType = deviceType;
	}

	public String getDeviceType(){
		return deviceType;
	}

	public void setPath(String path){
		this.path = path;
	}

	public String getPath(){
		return path;
	}
	
	public void setBoxId(int boxId){
		this.boxId = boxId;
	}

	public int getBoxId(){
		return boxId;
	}
	
	public void setImgIndex(int i){
		imgIndex = i;
		
	}

	public int getImgIndex(){
		return imgIndex;
	}
	
	
	public void setGridViewItemTitle(String sTitle){
		gridItemTitle = sTitle;
	}

	public String getGridViewItemTitle(){
		return gridItemTitle;
	}

	public void setGridViewItemIcon(int nIcon){
		gridItemIcon = nIcon;
	}

	public int getGridViewItemIcon(){
		return gridItemIcon;
	}

	public void setEditMode(boolean isEdit){
		isEditMode = isEdit;
	}

	public boolean getEditMode(){
		return isEditMode;
	}
	
	/**
	 * Despite the parameter name, this sets the check flag, not edit mode.
	 */
	public void setCheckMode(boolean isEdit){
		isCheck = isEdit;
	}

	public boolean getCheckMode(){
		return isCheck;
	}
	
	public void setClickMode(boolean isEdit){
		isClick = isEdit;
	}

	public boolean getClickMode(){
		return isClick;
	}

	public void setDateID(int id){
		this.id = id;
	}

	public int getDateId(){
		return id;
	}
}
