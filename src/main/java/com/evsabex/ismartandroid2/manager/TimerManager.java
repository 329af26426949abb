/*
 * Lazily created singleton that stores timer entries through a DAO. Entries are addressed mostly
 * by device MAC address and once by numeric id. A MAC value is wrapped in single quotes inside
 * each raw condition string, while the id goes in unquoted.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.TimesModel;

import java.util.ArrayList;
import java.util.List;

public class TimerManager {
	
	private AbstractDao<TimesModel> dao;
	private static volatile TimerManager instance;

	/**
	 * Double-checked locking on the volatile field builds the instance only once.
	 */
	public static TimerManager getInstance() {
		if (instance == null) {
			synchronized (TimerManager.class) {
				if (instance == null) {
					instance = new TimerManager();
				}
			}
		}
		return instance;
	}

	private TimerManager() {
		dao = DAOFactory.getDao(DAOFactory.DaoType.Times);
	}
	
	public boolean addTimes(TimesModel m) {
		dao.insertItem(m);
		// Returns true whatever the insert did.
		return true;
	}
	
	public boolean deleteTimesByDeviceMac(String deviceMac) {
		List<String> conditions = new ArrayList<String>();
		// The MAC is quoted as a string literal in the condition.
		conditions.add("devMac = '" + deviceMac + "'");
		return dao.deleteItemByFeiled(conditions, "and");
	}
	
	/**
	 * Every timer of that device receives m's values, not just one row.
	 */
	public boolean updateTimesByDeviceMac(TimesModel m, String deviceMac) {
		List<String> conditions = new ArrayList<String>();
		conditions.add("devMac = '" + deviceMac + "'");
		return dao.updateItemByFeiled(m, conditions, "and");
	}
	
	/**
	 * Filtering on id narrows the update to a single timer.
	 */
	public boolean updateTimesById(TimesModel m, int id) {
		List<String> conditions = new ArrayList<String>();
		conditions.add("id = " + id);
		return dao.updateItemByFeiled(m, conditions, "and");
	}
	
	public List<TimesModel> getTimesByDeviceMac(String deviceMac) {
		List<String> conditions = new ArrayList<String>();
		conditions.add("devMac = '" + deviceMac + "'");
		return dao.getItemByFeiled(conditions, "and", null);
	}
	
	public List<TimesModel> getAllTimes() {
		// No filter or order is given.
		return dao.getItemByFeiled(null, null, null);
	}

}
