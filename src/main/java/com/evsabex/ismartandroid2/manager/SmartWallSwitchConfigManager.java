/*
 * Lazily created singleton that stores per-device wall switch configuration rows through a DAO.
 * Queries and deletes filter on deviceId alone. Saving inserts a config without a positive id and
 * otherwise updates the row whose deviceId and num both match.
 */
package com.evsabex.ismartandroid2.manager;

import com.evsabex.ismartandroid2.dao.AbstractDao;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SmartWallSwitchConfigModel;

import java.util.ArrayList;
import java.util.List;

public class SmartWallSwitchConfigManager {
	private AbstractDao<SmartWallSwitchConfigModel> dao;

	private static volatile SmartWallSwitchConfigManager instance;

	/**
	 * Double-checked locking on the volatile field builds the instance only once.
	 */
	public static SmartWallSwitchConfigManager getInstance() {
		if (instance == null) {
			synchronized (TimerManager.class) {
				if (instance == null) {
					instance = new SmartWallSwitchConfigManager();
				}
			}
		}
		return instance;
	}

	private SmartWallSwitchConfigManager() {
		dao = DAOFactory.getDao(DAOFactory.DaoType.SmartWallSwitchConfig);
	}

	public List<SmartWallSwitchConfigModel> querySmartWallSwitchConfig(int deviceId) {
		List<String> conditions = new ArrayList<String>();
		// deviceId is concatenated as a bare number into the raw condition.
		conditions.add("deviceId = " + deviceId);
		return dao.getItemByFeiled(conditions, "and", null);
	}

	public void addOrUpdateSmartWallSwitchConfig(SmartWallSwitchConfigModel config) {
		// Example: id 0 means the config is not stored yet, so it is inserted; id 5 updates the
		// row matching deviceId and num, so the id itself is not part of the filter.
		if (config.getId() <= 0) {
			dao.insertItem(config);
		} else {
			List<String> conditions = new ArrayList<String>();
			conditions.add("deviceId = " + config.getDeviceId());
			conditions.add("num = " + config.getNum());
			dao.updateItemByFeiled(config, conditions, "and");
		}
	}

	/**
	 * Removes every config row for the device, one per num.
	 */
	public boolean deleteSmartWallSwitchConfig(int deviceid) {
		List<String> conditions = new ArrayList<String>();
		conditions.add("deviceId = " + deviceid);
		return dao.deleteItemByFeiled(conditions, "and");
	}

	public List<SmartWallSwitchConfigModel> getAllSmartWallSwitchConfigs() {
		// No filter or order is given.
		return dao.getItemByFeiled(null, null, null);
	}

}
