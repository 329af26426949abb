/*
 * Lazily created singleton that reads and writes safety alarm history records through a DAO
 * obtained from DAOFactory. Each record carries a read flag stored as the string "1" or "0".
 * Unread records are selected with a raw condition string, and a single update marks them all
 * read.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SafetyDeviceAlarmHistoryModel;

import java.util.ArrayList;
import java.util.List;

public class SecurityAlermHistoryManager {
	private AbstractDao<SafetyDeviceAlarmHistoryModel> dao;
	public static final String READ="1";
	public static final String UN_READ="0";
	private static volatile SecurityAlermHistoryManager instance;

	/**
	 * Double-checked locking on the volatile field builds the instance only once, even with
	 * concurrent first calls.
	 */
	public static SecurityAlermHistoryManager getInstance() {
		if (instance == null) {
			synchronized (SecurityAlermHistoryManager.class) {
				if (instance == null) {
					instance = new SecurityAlermHistoryManager();
				}
			}
		}
		return instance;
	}

	private SecurityAlermHistoryManager() {
		dao = DAOFactory.getDao(DAOFactory.DaoType.SafetyAlarm);
	}
	
	public List<SafetyDeviceAlarmHistoryModel> getAllRecord(){
		// No conditions are passed, so the rows come back newest id first.
		return dao.getItemByFeiled(null, null, "id DESC");
	}
	
	public boolean insertAlermHistory(List<SafetyDeviceAlarmHistoryModel> list){
		for(SafetyDeviceAlarmHistoryModel h : list){
			dao.insertItem(h);
		}
		// Returns true whatever each insert did.
		return true;
	}
	
	public List<SafetyDeviceAlarmHistoryModel> getUnReadRecord(){
		List<String> value = new ArrayList<String>();
		// The raw condition compares against the UN_READ value "0".
		value.add("read = '0'");
		return dao.getItemByFeiled(value, "and", null);
	}
	
	/**
	 * 设置所有的报警记录为已读的
	 * @return
	 */
	public boolean setAlertRecordReaded(){
		// Only the read flag is set on a fresh model, and the update gets no conditions, so no row
		// filter is supplied.
		SafetyDeviceAlarmHistoryModel m = new SafetyDeviceAlarmHistoryModel();
		m.setRead(READ);
		return dao.updateItemByFeiled(m, null, null);
	}
	
	
}
