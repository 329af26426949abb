/*
 * Stores, loads, updates and deletes several record types through one DAO per type: reminders and
 * their items, location scenes and their configs, scene timers, constant temperature rules, night
 * helpers and their items, constant humidity rules and their devices, smart-lock helpers and their
 * items, PIR linkages and environment linkages. Apart from getInstance and the deleteAll methods,
 * each public method wraps one DAO call, or a short sequence of them, in a Runnable and submits it
 * to one shared single-thread executor. Queued work therefore runs one task at a time in
 * submission order, and results reach the caller through DataModifyHandler.onResult(result, error)
 * on that worker thread, not the caller's. Rows are selected with condition strings of the form
 * field=value, and inserts write the generated key back onto the caller's object. The deleteAll
 * methods instead call their DAO directly on the caller's thread and only print failures.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 魔法管理类
 */
public class MagicManager {
	public static final int LOCATION_CONFIG_TYPE_ENTER = 1;
	public static final int LOCATION_CONFIG_TYPE_LEAVE = 2;
	public static final int STATUS_ON = 0x01;
	public static final int STATUS_OFF = 0x02;
	/**
	 * Marked volatile so that a thread which sees a non-null reference in getInstance's
	 * unsynchronized first check also sees the DAO fields and pool the constructor assigned;
	 * without it, double-checked locking could hand out a partly built object.
	 */
	private static volatile MagicManager mInstance;
	/**
	 * Created once in the constructor with exactly one thread, so tasks from different methods
	 * never overlap and finish in the order they were queued. Callers rely on this when they queue
	 * an add and then an update of the same object: the update runs only after the insert has
	 * written the id back.
	 */
	private ExecutorService mPool;

	/**
	 * Each DAO field is assigned once in the constructor. Queued tasks then use it on the pool
	 * thread, and the deleteAll methods use it directly on the caller's thread, so one DAO can be
	 * reached from two threads.
	 */
	DaoInterface<Reminder> mReminderDao;
	DaoInterface<ReminderItem> mReminderItemDao;
	DaoInterface<LocationScene> mLocationSceneDao;
	DaoInterface<LocationSceneConfig> mLocationSceneConfigDao;
	DaoInterface<SceneTimer> mSceneTimerDao;
	DaoInterface<ConstantTemperature> mConstantTemperatureDao;
	DaoInterface<NightHelper> mNightHelperDao;
	DaoInterface<NightHelperItem> mNightHelperItemDao;
	DaoInterface<ConstantHumidity> mConstantHumidityDao;
	DaoInterface<ConstantHumidityDevice> mConstantHumidityDeviceDao;
	DaoInterface<SmartLockMagicHelper> mSmartLockMagicHelperDao;
	DaoInterface<SmartLockMagicHelperItem> mSmartLockMagicHelperItemDao;
	DaoInterface<PirLinkageHelper> mPirLinkageHelperDao;
	DaoInterface<EnvironmentLinkage> mEnvironmentlinkageDao;

	/**
	 * Runs only once, from the first successful getInstance call, so the Context given then is the
	 * only one ever passed to DaoFactory; each DAO is fetched by a fixed numeric key together with
	 * that context.
	 */
	private MagicManager(Context ctx) {
		mReminderDao = DaoFactory.getDao(11, ctx);
		mReminderItemDao = DaoFactory.getDao(12, ctx);
		mLocationSceneDao = DaoFactory.getDao(13, ctx);
		mLocationSceneConfigDao = DaoFactory.getDao(14, ctx);
		mSceneTimerDao = DaoFactory.getDao(15, ctx);
		mConstantTemperatureDao = DaoFactory.getDao(16, ctx);
		mNightHelperDao = DaoFactory.getDao(17, ctx);
		mNightHelperItemDao = DaoFactory.getDao(18, ctx);
		mConstantHumidityDao = DaoFactory.getDao(19, ctx);
		mConstantHumidityDeviceDao = DaoFactory.getDao(20, ctx);
		mSmartLockMagicHelperDao = DaoFactory.getDao(21, ctx);
		mSmartLockMagicHelperItemDao = DaoFactory.getDao(22, ctx);
		mPirLinkageHelperDao = DaoFactory.getDao(23, ctx);
		mEnvironmentlinkageDao = DaoFactory.getDao(25, ctx);
		// The pool size of one is what gives the strict one-at-a-time ordering that the
		// add-then-link methods below depend on.
		mPool = Executors.newFixedThreadPool(1);
	}

	/**
	 * The unsynchronized null test skips the lock once the instance exists. The second test inside
	 * the lock stops two threads that both saw null from each building an instance. After the
	 * first call, the ctx argument is ignored.
	 */
	public static MagicManager getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (MagicManager.class) {
				if (mInstance == null) {
					mInstance = new MagicManager(ctx);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 删除所有提醒
	 */
	public void deleteAllReminder() {
		// Runs on the caller's thread, not the pool, so it is not ordered with tasks already
		// queued: an addReminder submitted earlier may still insert after this returns. Null is
		// passed for both the condition list and the connector, and a failure is printed but never
		// reported to anyone.
		try {
			mReminderDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有提醒
	 * 
	 * @param handler
	 */
	public void getReminderList(final DataModifyHandler<List<Reminder>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Queried with no conditions and null for the other two arguments; the list
					// goes to the handler with a null error, or null plus the exception on
					// failure.
					List<Reminder> list = mReminderDao.getItemByFeiled(null,
							null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(null, e);
					}
				}
			}
		};
		// The task is only queued for a non-null handler, which is why run may call
		// handler.onResult unguarded; with a null handler the whole call does nothing.
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 增加一个提醒
	 * 
	 * @param handler
	 */
	public void addReminder(final Reminder data,
			final DataModifyHandler<Reminder> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				long id;
				try {
					// Runs on the pool thread and stores the returned key on the caller's own
					// Reminder, so once the callback fires data.getId() holds the new id, for
					// example 42 if insertItem returned 42.
					id = mReminderDao.insertItem(data);
					data.setId(id);
					if (handler != null) {
						handler.onResult(data, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						// With no handler there is nobody to report to, so the failure is rethrown
						// on the worker thread; it never reaches the caller of addReminder, which
						// returned as soon as the task was queued.
						throw new RuntimeException(e);
					}
					e.printStackTrace();
					handler.onResult(data, e);
				}
			}
		};
		// A null reminder is ignored: nothing is queued and the handler is never called.
		if (data != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除一个提醒
	 * 
	 * @param data
	 * @param handler
	 */
	public void deleteReminder(final Reminder data,
			final DataModifyHandler<Reminder> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				// Deletes by primary key only, so data must already carry its stored id: a
				// Reminder with id 7 yields the single condition "id=7". Its ReminderItem rows are
				// not removed by this method.
				con.add("id=" + data.getId());
				try {
					mReminderDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(data, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					e.printStackTrace();
					handler.onResult(data, e);
				}
			}
		};
		if (data != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 更新提醒 data 必须带id
	 * 
	 * @param data
	 * @param handler
	 */
	public void updateReminder(final Reminder data,
			final DataModifyHandler<Reminder> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// The whole object goes to updateItem, so per this method's contract its id
					// must already be set; no id is written back.
					mReminderDao.updateItem(data);
					if (handler != null) {
						handler.onResult(data, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					e.printStackTrace();
					handler.onResult(data, e);
				}
			}
		};
		if (data != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 获取提醒的提醒项列表
	 * 
	 * @param reminder
	 *            如果reminder为空,将会获得所有的提醒项
	 * @param handler
	 */
	public void getReminderItemList(final Reminder reminder,
			final DataModifyHandler<List<ReminderItem>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = null;
				// A null reminder leaves con null, so items of every reminder are read; otherwise
				// the filter is reminderId=<id>, for example "reminderId=3".
				if (reminder != null) {
					con = new ArrayList<String>();
					con.add("reminderId=" + reminder.getId());
				}
				try {
					List<ReminderItem> list = mReminderItemDao
							.getItemByFeiled(con, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(null, e);
					}
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加一个提醒项
	 * 
	 * @param reminder
	 * @param deviceId
	 * @param handler
	 */
	public void addReminderItem(final Reminder reminder, final int deviceId,
			final DataModifyHandler<ReminderItem> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// The item is built inside the task from reminder.getId() as it is when the task
				// runs, not when it was queued. A Reminder passed to addReminder just before
				// therefore already carries its generated id here.
				final ReminderItem ri = new ReminderItem();
				ri.setDeviceId(deviceId);
				ri.setReminderId(reminder.getId());
				try {
					long id = mReminderItemDao.insertItem(ri);
					ri.setId(id);
					if (handler != null) {
						handler.onResult(ri, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					e.printStackTrace();
					// On failure the handler still gets the item, but its id was never set.
					handler.onResult(ri, e);
				}
			}
		};
		if (reminder != null) {
			mPool.execute(run);
		}

	}

	/**
	 * 添加一个提醒项
	 * 
	 * @param ri
	 * @param handler
	 */
	public void addReminderItem(final ReminderItem ri,
			final DataModifyHandler<ReminderItem> handler) {
		// Unlike the other overload, the caller supplies the whole item, including its reminderId;
		// only the generated id is filled in here.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					long id = mReminderItemDao.insertItem(ri);
					ri.setId(id);
					if (handler != null) {
						handler.onResult(ri, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					e.printStackTrace();
					handler.onResult(ri, e);
				}
			}
		};
		mPool.execute(run);
	}

	/**
	 * 删除一个提醒项
	 * 
	 * @param reminder
	 * @param deviceId
	 * @param handler
	 */
	public void deleteReminderItem(final Reminder reminder,
			final int deviceId, final DataModifyHandler<ReminderItem> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				// Both conditions are joined with "and" on the next call, so only this device's
				// row under this reminder is deleted: deviceId 3 and reminder id 9 give
				// "deviceId=3" and "reminderId=9".
				con.add("deviceId=" + deviceId);
				con.add("reminderId=" + reminder.getId());
				try {
					mReminderItemDao.deleteItemByFeiled(con, "and");
					if (handler != null) {
						// The deleted row's own id is unknown here, so the handler gets a fresh
						// item holding only the device and reminder ids.
						ReminderItem ri = new ReminderItem();
						ri.setDeviceId(deviceId);
						ri.setReminderId(reminder.getId());
						handler.onResult(ri, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					e.printStackTrace();
					// Unlike the success path, a failure reports null rather than an item.
					handler.onResult(null, e);
				}
			}
		};
		mPool.execute(run);
	}

	/**
	 * 删除所有场景离开/到达触发
	 */
	public void deleteAllLocationScene() {
		// Synchronous on the caller's thread, like deleteAllReminder; LocationSceneConfig rows are
		// not touched by this call.
		try {
			mLocationSceneDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有的场景离开到达触发
	 * 
	 * @param handler
	 */
	public void getLocationSceneList(
			final DataModifyHandler<List<LocationScene>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Read with no conditions; on failure the stack trace is printed and the
					// handler gets null plus the exception.
					List<LocationScene> list = mLocationSceneDao
							.getItemByFeiled(null, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(null, e);
					}
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除一个离开到达触发
	 * 
	 * @param ls
	 * @param handler
	 */
	public void deleteLocationScene(final LocationScene ls,
			final DataModifyHandler<LocationScene> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				// Keyed by id alone; configs that point at this scene through locationSceneId are
				// left in place.
				con.add("id=" + ls.getId());
				try {
					mLocationSceneDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(ls, null);
					}
				} catch (Exception e) {
					// Unlike the reminder methods, the trace is printed before the rethrow
					// decision, so a failure is logged even when there is no handler.
					e.printStackTrace();
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ls, e);
				}
			}
		};
		if (ls != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加一个场景离开到达触发
	 * 
	 * @param ls
	 * @param handler
	 */
	public void addLocationScene(final LocationScene ls,
			final DataModifyHandler<LocationScene> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// The generated key is written onto ls, so passing the same object to
					// updateLocationScene afterwards targets the new row.
					long id = mLocationSceneDao.insertItem(ls);
					ls.setId(id);
					if (handler != null) {
						handler.onResult(ls, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ls, e);
				}
			}
		};
		if (ls != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 更新一个场景离开到达触发
	 * 
	 * @param ls
	 * @param handler
	 */
	public void updateLocationScene(final LocationScene ls,
			final DataModifyHandler<LocationScene> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// The object goes to updateItem as given; it must already hold the id of a
					// stored scene.
					mLocationSceneDao.updateItem(ls);
					if (handler != null) {
						handler.onResult(ls, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ls, e);
				}
			}
		};
		if (ls != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 获取一个离开/到达场景配置的配置项 如果ls 为空,将获取所有配置
	 * 
	 * @param ls
	 * @param handler
	 */
	public void getLocationcSceneConfigList(final LocationScene ls,
			final DataModifyHandler<List<LocationSceneConfig>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					ArrayList<String> con = null;
					// For a null ls, con stays null and configs of every scene are returned;
					// otherwise the filter is locationSceneId=<id>, for example
					// "locationSceneId=4".
					if (ls != null) {
						con = new ArrayList<String>();
						con.add("locationSceneId=" + ls.getId());
					}
					List<LocationSceneConfig> list = mLocationSceneConfigDao
							.getItemByFeiled(con, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(null, e);
					}
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 更新一个离开到达触发状态项
	 * 
	 * @param lsc
	 * @param handler
	 */
	public void updateLocationSceneConfig(final LocationSceneConfig lsc,
			final DataModifyHandler<LocationSceneConfig> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Updates the config as given; its id and locationSceneId must already be set
					// by the caller.
					mLocationSceneConfigDao.updateItem(lsc);
					if (handler != null) {
						handler.onResult(lsc, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(lsc, e);
				}
			}
		};
		if (lsc != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 增加一个离开到达触发状态项
	 * 
	 * @param ls
	 * @param lsc
	 * @param handler
	 */
	public void addLocationSceneConfig(final LocationScene ls,
			final LocationSceneConfig lsc,
			final DataModifyHandler<LocationSceneConfig> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// The parent link is set inside the task, so a LocationScene queued earlier
				// through addLocationScene already has its generated id here. With a null ls, lsc
				// is inserted with whatever locationSceneId it already holds.
				if (ls != null) {
					lsc.setLocationSceneId(ls.getId());
				}
				try {
					long id = mLocationSceneConfigDao.insertItem(lsc);
					lsc.setId(id);
					if (handler != null) {
						handler.onResult(lsc, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(lsc, e);
				}
			}
		};
		// Only lsc is checked before queuing; ls may be null.
		if (lsc != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除所有场景开关
	 */
	public void deleteAllSceneTimer() {
		// Synchronous, like the other deleteAll methods, so it is not ordered with queued scene
		// timer tasks.
		try {
			mSceneTimerDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取场景开关
	 * 
	 * @param handler
	 */
	public void getSceneTimerList(
			final DataModifyHandler<List<SceneTimer>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					List<SceneTimer> list = mSceneTimerDao.getItemByFeiled(
							null, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					// The error goes to the handler without printing a stack trace, unlike the
					// reminder and location list reads.
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 增加或者更新一个场景开关 id>0此做更新工作;否则做添加
	 * 
	 * @param timer
	 * @param handler
	 */
	public void addOrUpdateSceneTimer(final SceneTimer timer,
			final DataModifyHandler<SceneTimer> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// The id picks the operation. A new SceneTimer with id 0 is inserted and gets,
					// say, id 5 written back, so passing the same object again takes the update
					// branch. Any id of zero or below counts as new.
					if (timer.getId() <= 0) {
						long id = mSceneTimerDao.insertItem(timer);
						timer.setId(id);
					} else {
						mSceneTimerDao.updateItem(timer);
					}
					if (handler != null) {
						handler.onResult(timer, null);
					}
				} catch (Exception e) {
					// With no handler the failure is rethrown on the worker thread; nothing is
					// printed first.
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(timer, e);
				}
			}
		};
		if (timer != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加一个场景开关
	 * 
	 * @param timer
	 * @param handler
	 */
	public void addSceneTimer(final SceneTimer timer,
			final DataModifyHandler<SceneTimer> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Inserts whatever id timer holds; addOrUpdateSceneTimer is the variant that
					// checks the id first.
					long id = mSceneTimerDao.insertItem(timer);
					timer.setId(id);
					if (handler != null) {
						handler.onResult(timer, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(timer, e);
				}
			}
		};
		if (timer != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 更新一个场景开关
	 * 
	 * @param timer
	 * @param handler
	 */
	public void updateSceneTimer(final SceneTimer timer,
			final DataModifyHandler<SceneTimer> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Updates whatever id timer holds, including an id of 0, without checking it.
					mSceneTimerDao.updateItem(timer);
					if (handler != null) {
						handler.onResult(timer, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(timer, e);
				}
			}
		};
		if (timer != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除一个场景开关
	 * 
	 * @param timer
	 * @param handler
	 */
	public void deleteSceneTimer(final SceneTimer timer,
			final DataModifyHandler<SceneTimer> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				// Deletes by key only, so the timer must carry its stored id, for example "id=5".
				con.add("id=" + timer.getId());
				try {
					mSceneTimerDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(timer, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(timer, e);
				}
			}
		};
		if (timer != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除所有的恒温控制
	 */
	public void deleteAllConstantTemperature() {
		try {
			// Synchronous on the caller's thread; failures are only printed.
			mConstantTemperatureDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到所有的恒温控制
	 * 
	 * @param handler
	 */
	public void getConstantTemperatureList(
			final DataModifyHandler<List<ConstantTemperature>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					List<ConstantTemperature> list = mConstantTemperatureDao
							.getItemByFeiled(null, null, null);
					// The unfiltered list is delivered as-is, and a failure goes to the handler
					// without printing.
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 如果id>0则执行更新操作 否则执行添加操作
	 * 
	 * @param ct
	 */
	public void addOrUpdateConstantTemperature(
			final ConstantTemperature ct,
			final DataModifyHandler<ConstantTemperature> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Same rule as addOrUpdateSceneTimer: an id of zero or below inserts and
					// writes the new key back; a positive id updates the stored row.
					if (ct.getId() <= 0) {
						long id = mConstantTemperatureDao.insertItem(ct);
						ct.setId(id);
					} else {
						mConstantTemperatureDao.updateItem(ct);
					}
					if (handler != null) {
						handler.onResult(ct, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ct, e);
				}
			}
		};
		if (ct != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加一个恒温控制
	 * 
	 * @param ct
	 */
	public void addConstantTemperature(final ConstantTemperature ct,
			final DataModifyHandler<ConstantTemperature> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Inserts whatever id ct holds, then overwrites it with the generated key.
					long id = mConstantTemperatureDao.insertItem(ct);
					ct.setId(id);
					if (handler != null) {
						handler.onResult(ct, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ct, e);
				}
			}
		};
		if (ct != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 更新一个恒温控制
	 * 
	 * @param ct
	 * @param handler
	 */
	public void updateConstantTemperature(final ConstantTemperature ct,
			final DataModifyHandler<ConstantTemperature> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Updates by the id ct already carries, which must match a stored row.
					mConstantTemperatureDao.updateItem(ct);
					if (handler != null) {
						handler.onResult(ct, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ct, e);
				}
			}
		};
		if (ct != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除一个恒温控制
	 * 
	 * @param ct
	 */
	public void deleteConstantTemperature(final ConstantTemperature ct,
			final DataModifyHandler<ConstantTemperature> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				// Deletes by key only; for an id of 11 the condition is "id=11".
				con.add("id=" + ct.getId());
				try {
					mConstantTemperatureDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(ct, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ct, e);
				}
			}
		};
		if (ct != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 获取夜间助手
	 * 
	 * @param handler
	 */
	public void getNightHelperList(
			final DataModifyHandler<List<NightHelper>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					List<NightHelper> list = mNightHelperDao.getItemByFeiled(
							null, null, null);
					// On failure the handler gets null plus the exception, with nothing printed.
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 增加或者修改一个夜间助手,如果NightHelper的id>0则执行修改操作 如果<=0 则增加操作
	 * 
	 * @param night
	 * @param items
	 *            此参数可以为空
	 * @param handler
	 */
	public void addorUpdateNightHelper(final NightHelper night,
			final List<NightHelperItem> items,
			final DataModifyHandler<NightHelper> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// The helper row is written first so night has an id before its items are tied
					// to it. For a new helper the generated id, for example 12, is what goes into
					// every item's nightHelperId.
					if (night.getId() <= 0) {
						long nightHelperId = mNightHelperDao.insertItem(night);
						night.setId(nightHelperId);
					} else {
						mNightHelperDao.updateItem(night);
					}
					// Replaces the items rather than merging them: everything stored under
					// nightHelperId=<id> is deleted, each supplied item is stamped with the helper
					// id, and the whole list goes to one insertItem call. A null or empty list
					// skips all three steps and leaves the stored items as they were.
					if (items != null && items.size() > 0) {
						List<String> con = new ArrayList<String>();
						con.add("nightHelperId=" + night.getId());
						mNightHelperItemDao.deleteItemByFeiled(con, null);
						for (NightHelperItem nightHelperItem : items) {
							nightHelperItem.setNightHelperId(night.getId());
						}
						mNightHelperItemDao.insertItem(items);
					}
					if (handler != null) {
						handler.onResult(night, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					// Failures hand the handler null rather than the helper, so the result alone
					// does not show whether the helper row itself was saved.
					handler.onResult(null, e);
				}
			}
		};
		if (night != null) {
			mPool.execute(run);
		}
	}

	/**
	 * Inserts only the helper row and writes the key back; items are added through
	 * addNightHelperItem or addorUpdateNightHelper.
	 */
	public void addNightHelper(final NightHelper night,
			final DataModifyHandler<NightHelper> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					long id = mNightHelperDao.insertItem(night);
					night.setId(id);
					if (handler != null) {
						handler.onResult(night, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (night != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 清空所有的夜间助手
	 */
	public void deleteAllNightHelper() {
		try {
			// Only the helper DAO is cleared here; NightHelperItem rows are not deleted by this
			// call.
			mNightHelperDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取一个夜间助手的所有设置项
	 * 
	 * @param night
	 * @param handler
	 */
	public void getNightHelperItem(final NightHelper night,
			final DataModifyHandler<List<NightHelperItem>> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = null;
					// With night null, con stays null and items of every helper are returned;
					// otherwise the filter is nightHelperId=<id>.
					if (night != null) {
						con = new ArrayList<String>();
						con.add("nightHelperId=" + night.getId());
					}
					List<NightHelperItem> list = mNightHelperItemDao
							.getItemByFeiled(con, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除一个夜间助手
	 * 
	 * @param night
	 * @param handler
	 */
	public void deleteNightHelper(final NightHelper night,
			final DataModifyHandler<NightHelper> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = new ArrayList<String>();
					// Removes the helper row by id only; its NightHelperItem rows are not deleted
					// here.
					con.add("id=" + night.getId());
					mNightHelperDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(night, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (night != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加一个夜间助手的设置项
	 * 
	 * @param item
	 * @param handler
	 */
	public void addNightHelperItem(final NightHelperItem item,
			final DataModifyHandler<NightHelperItem> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// The item is inserted as given, so the caller must already have set its
					// nightHelperId; this method does not link it to a helper.
					long id = mNightHelperItemDao.insertItem(item);
					item.setId(id);
					if (handler != null) {
						handler.onResult(item, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (item != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 获取恒定湿度列表
	 * 
	 * @param handler
	 */
	public void getConstantHumidityList(
			final DataModifyHandler<List<ConstantHumidity>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					List<ConstantHumidity> list = mConstantHumidityDao
							.getItemByFeiled(null, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					// Unlike the other constant lists, the trace is printed before the error goes
					// to the handler.
					e.printStackTrace();
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 增加或者更新恒定湿度 如果ConstantHumidity的id<=0 则作添加操作 否则作更新操作
	 * 
	 * @param humidity
	 * @param handler
	 */
	public void addOrUpdateConstantHumidity(
			final ConstantHumidity humidity,
			final List<ConstantHumidityDevice> devices,
			final DataModifyHandler<ConstantHumidity> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// An id of zero or below inserts and writes the key back, otherwise the row is
					// updated; the devices step below needs this id.
					if (humidity.getId() <= 0) {
						long id = mConstantHumidityDao.insertItem(humidity);
						humidity.setId(id);
					} else {
						mConstantHumidityDao.updateItem(humidity);
					}
					// Only null skips the device step. Unlike addorUpdateNightHelper, an empty
					// list still deletes every device stored under mainId=<id> before the empty
					// list is passed to insertItem.
					if (devices != null) {
						List<String> con = new ArrayList<String>();
						con.add("mainId=" + humidity.getId());
						mConstantHumidityDeviceDao.deleteItemByFeiled(con,
								null);
						for (ConstantHumidityDevice constantHumidityDevice : devices) {
							// Each device is stamped after the insert-or-update, so a new
							// ConstantHumidity inserted as, for example, id 8 yields devices with
							// mainId 8.
							constantHumidityDevice.setMainId(humidity
									.getId());
						}
						mConstantHumidityDeviceDao.insertItem(devices);
					}
					if (handler != null) {
						handler.onResult(humidity, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (humidity != null) {
			mPool.execute(run);
		}
	}

	public void addConstantHumidity(final ConstantHumidity ch,
			final DataModifyHandler<ConstantHumidity> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				if (ch != null) {
					try {
						// Inserts only the humidity row; devices are added separately through
						// addConstantHumidityDevice or addOrUpdateConstantHumidity.
						long id = mConstantHumidityDao.insertItem(ch);
						ch.setId(id);
						if (handler != null) {
							handler.onResult(ch, null);
						}
					} catch (Exception e) {
						if (handler == null) {
							throw new RuntimeException(e);
						}
						handler.onResult(null, e);
					}
				}
			}
		};
		if (ch != null) {
			mPool.execute(run);
		}
	}

	public void addConstantHumidityDevice(final ConstantHumidityDevice chd,
			final DataModifyHandler<ConstantHumidityDevice> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				if (chd != null) {
					try {
						// The device is inserted as given, so its mainId must already point at a
						// stored ConstantHumidity.
						long id = mConstantHumidityDeviceDao.insertItem(chd);
						chd.setId(id);
						if (handler != null) {
							handler.onResult(chd, null);
						}
					} catch (Exception e) {
						if (handler == null) {
							throw new RuntimeException(e);
						}
						handler.onResult(null, e);
					}
				}
			}
		};
		if (chd != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 根据主设备ID获取恒定湿度从设备 如果ConstantHumidity为空,此获取全部
	 * 
	 * @param ch
	 * @param handler
	 */
	public void getConstantHumidityDevices(final ConstantHumidity ch,
			final DataModifyHandler<List<ConstantHumidityDevice>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				List<String> con = null;
				try {
					// For a null ch the condition list stays null and devices of every humidity
					// rule are returned; otherwise the filter is mainId=<id>.
					if (ch != null) {
						con = new ArrayList<String>();
						con.add("mainId=" + ch.getId());
					}
					List<ConstantHumidityDevice> list = mConstantHumidityDeviceDao
							.getItemByFeiled(con, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					e.printStackTrace();
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	public void deleteConstantHumidity(final ConstantHumidity humidity,
			final DataModifyHandler<ConstantHumidity> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// This method queues its task even for a null humidity. In that case con stays
				// null, so the DAO gets the same null condition list and connector that the
				// deleteAll methods pass. For a non-null humidity only its own row is targeted,
				// and its devices stay.
				List<String> con = null;
				try {
					if (humidity != null) {
						con = new ArrayList<String>();
						con.add("id=" + humidity.getId());
					}
					mConstantHumidityDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(humidity, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(humidity, e);
				}
			}
		};
		mPool.execute(run);
	}

	/**
	 * 获取SmartLockMagicHelper列表
	 * 
	 * @param handler
	 */
	public void getSmartLockMagicHelperList(
			final DataModifyHandler<List<SmartLockMagicHelper>> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Read with no conditions; a failure goes to the handler unprinted.
					List<SmartLockMagicHelper> list = mSmartLockMagicHelperDao
							.getItemByFeiled(null, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 增加或修改一个SmartLockMagicHelper,如果SmartLockMagicHelper的id>0 则执行修改操作 如果<=0 则增加操作
	 * 
	 * @param smartlockhelper
	 * @param items
	 *            此参数可以为空
	 * @param handler
	 */
	public void addorUpdateSmartLockMagicHelper(
			final SmartLockMagicHelper smartlockhelper,
			final List<SmartLockMagicHelperItem> items,
			final DataModifyHandler<SmartLockMagicHelper> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// The helper row is saved first, inserted when its id is zero or below and
					// updated otherwise, so the items below can be stamped with a real id.
					if (smartlockhelper.getId() <= 0) {
						long id = mSmartLockMagicHelperDao
								.insertItem(smartlockhelper);
						smartlockhelper.setId(id);
					} else {
						mSmartLockMagicHelperDao.updateItem(smartlockhelper);
					}
					// Same replace rule as addorUpdateNightHelper: the stored items under
					// smartLockMagicHelperId=<id> are deleted, every supplied item gets the helper
					// id, and all are inserted together. A null or empty list leaves the stored
					// items untouched.
					if (items != null && items.size() > 0) {
						List<String> con = new ArrayList<String>();
						con.add("smartLockMagicHelperId="
								+ smartlockhelper.getId());
						mSmartLockMagicHelperItemDao
								.deleteItemByFeiled(con, null);
						for (SmartLockMagicHelperItem mSmartLockMagicHelperItem : items) {
							mSmartLockMagicHelperItem
									.setSmartLockMagicHelperId(smartlockhelper
											.getId());
						}
						mSmartLockMagicHelperItemDao.insertItem(items);
					}
					if (handler != null) {
						handler.onResult(smartlockhelper, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					// As with the night helper, a failure reports null instead of the helper.
					handler.onResult(null, e);
				}
			}
		};
		if (smartlockhelper != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加SmartLockMagicHelper
	 * 
	 * @param smartlockhelper
	 * @param handler
	 */
	public void addSmartLockMagicHelper(
			final SmartLockMagicHelper smartlockhelper,
			final DataModifyHandler<SmartLockMagicHelper> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					// Inserts only the helper row; its items are not written by this method.
					long id = mSmartLockMagicHelperDao
							.insertItem(smartlockhelper);
					smartlockhelper.setId(id);
					if (handler != null) {
						handler.onResult(smartlockhelper, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (smartlockhelper != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 清空所有的SmartLockMagicHelper
	 */
	public void deleteAllSmartLockMagicHelper() {
		try {
			// Clears only the helper DAO on the caller's thread; SmartLockMagicHelperItem rows are
			// not deleted here.
			mSmartLockMagicHelperDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取一个SmartLockMagicHelper的所有设置项
	 * 
	 * @param smartlockhelper
	 * @param handler
	 */
	public void getSmartLockMagicHelperItem(
			final SmartLockMagicHelper smartlockhelper,
			final DataModifyHandler<List<SmartLockMagicHelperItem>> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = null;
					// A null smartlockhelper means no filter, so items of every helper are
					// returned; otherwise the filter is smartLockMagicHelperId=<id>.
					if (smartlockhelper != null) {
						con = new ArrayList<String>();
						con.add("smartLockMagicHelperId="
								+ smartlockhelper.getId());
					}
					List<SmartLockMagicHelperItem> list = mSmartLockMagicHelperItemDao
							.getItemByFeiled(con, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 删除一个SmartLockMagicHelper
	 * 
	 * @param smartlockhelper
	 * @param handler
	 */
	public void deleteSmartLockMagicHelper(
			final SmartLockMagicHelper smartlockhelper,
			final DataModifyHandler<SmartLockMagicHelper> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = new ArrayList<String>();
					// Deletes the helper by id only; its items are not removed by this method.
					con.add("id=" + smartlockhelper.getId());
					mSmartLockMagicHelperDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(smartlockhelper, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (smartlockhelper != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 添加一个SmartLockMagicHelper的设置项
	 * 
	 * @param item
	 * @param handler
	 */
	public void addSmartLockMagicHelperItem(
			final SmartLockMagicHelperItem item,
			final DataModifyHandler<SmartLockMagicHelperItem> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					// Inserted as given, so the item must already carry its
					// smartLockMagicHelperId.
					long id = mSmartLockMagicHelperItemDao.insertItem(item);
					item.setId(id);
					if (handler != null) {
						handler.onResult(item, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(null, e);
				}
			}
		};
		if (item != null) {
			mPool.execute(run);
		}
	}

	/**
	 * Reads every PIR linkage with no conditions; the result or error goes to the handler on the
	 * pool thread.
	 */
	public void getPirLinkageHelperList(
			final DataModifyHandler<List<PirLinkageHelper>> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					List<PirLinkageHelper> list = mPirLinkageHelperDao
							.getItemByFeiled(null, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * An id of zero or below inserts and writes the key back, otherwise the row is updated. Unlike
	 * the helper methods, a failure still hands the handler the object.
	 */
	public void addOrUpdatePirLinkageHelper(final PirLinkageHelper pirLinkageHelper,
			final DataModifyHandler<PirLinkageHelper> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					if (pirLinkageHelper.getId() <= 0) {
						long id = mPirLinkageHelperDao.insertItem(pirLinkageHelper);
						pirLinkageHelper.setId(id);
					} else {
						mPirLinkageHelperDao.updateItem(pirLinkageHelper);
					}
					if (handler != null) {
						handler.onResult(pirLinkageHelper, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(pirLinkageHelper, e);
				}
			}
		};
		if (pirLinkageHelper != null) {
			mPool.execute(run);
		}
	}

	/**
	 * The record is named ct here, but it is a PirLinkageHelper deleted by its id alone, for
	 * example "id=2".
	 */
	public void deletePirLinkageHelper(final PirLinkageHelper ct,
			final DataModifyHandler<PirLinkageHelper> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				con.add("id=" + ct.getId());
				try {
					mPirLinkageHelperDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(ct, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(ct, e);
				}
			}
		};
		if (ct != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 清空所有的人体联动
	 */
	public void deleteAllPirLinkageHelper() {
		// Synchronous on the caller's thread, so it is not ordered with queued PIR linkage tasks;
		// failures are only printed.
		try {
			mPirLinkageHelperDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads every environment linkage with no conditions and reports errors to the handler without
	 * printing.
	 */
	public void getEnvironmentLinkageList(
			final DataModifyHandler<List<EnvironmentLinkage>> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					List<EnvironmentLinkage> list = mEnvironmentlinkageDao
							.getItemByFeiled(null, null, null);
					handler.onResult(list, null);
				} catch (Exception e) {
					handler.onResult(null, e);
				}
			}
		};
		if (handler != null) {
			mPool.execute(run);
		}
	}

	/**
	 * Uses the same id rule as the other addOrUpdate methods: an id of zero or below inserts and
	 * writes the key back, any positive id updates.
	 */
	public void addOrUpdateEnvironmentLinkage(final EnvironmentLinkage environmentLinkage,
			final DataModifyHandler<EnvironmentLinkage> handler) {
		Runnable run = new Runnable() {

			@Override
			public void run() {
				try {
					if (environmentLinkage.getId() <= 0) {
						long id = mEnvironmentlinkageDao.insertItem(environmentLinkage);
						environmentLinkage.setId(id);
					} else {
						mEnvironmentlinkageDao.updateItem(environmentLinkage);
					}
					if (handler != null) {
						handler.onResult(environmentLinkage, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(environmentLinkage, e);
				}
			}
		};
		if (environmentLinkage != null) {
			mPool.execute(run);
		}
	}

	/**
	 * Deletes by the object's id only, so it must already carry the key assigned on insert.
	 */
	public void deleteEnvironmentLinkage(final EnvironmentLinkage environmentLinkage,
			final DataModifyHandler<EnvironmentLinkage> handler) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				List<String> con = new ArrayList<String>();
				con.add("id=" + environmentLinkage.getId());
				try {
					mEnvironmentlinkageDao.deleteItemByFeiled(con, null);
					if (handler != null) {
						handler.onResult(environmentLinkage, null);
					}
				} catch (Exception e) {
					if (handler == null) {
						throw new RuntimeException(e);
					}
					handler.onResult(environmentLinkage, e);
				}
			}
		};
		if (environmentLinkage != null) {
			mPool.execute(run);
		}
	}

	/**
	 * 清空所有的环境联动
	 */
	public void deleteAllEnvironmentLinkage() {
		// Like every deleteAll method, this runs outside the pool, so a queued
		// addOrUpdateEnvironmentLinkage may still write after it returns.
		try {
			mEnvironmentlinkageDao.deleteItemByFeiled(null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
