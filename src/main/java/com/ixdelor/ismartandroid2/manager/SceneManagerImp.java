/*
 * Keeps in-memory caches of actions, scenes and scene actions, keyed by database id, in front of
 * three DAOs, and runs every write on a single worker thread. The constructor loads all three
 * caches, and loadData or reInitData refills them later. Each asynchronous write updates the
 * database first, then the matching cache, then tells any handler and the registered listeners; a
 * failed write leaves the cache unchanged. Read methods answer from the caches alone, sorting
 * id/orders pairs through ConvertUtils before building the list.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.SceneManagerListener;
import com.ixdelor.ismartandroid2.model.Action;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Lazily created, process-wide instance that owns the caches shared by all callers.
 */
public class SceneManagerImp {
	private static final String TAG = "SceneManagerImp";
	private DaoInterface<Action> actionDao;
	private DaoInterface<Scene> sceneDao;
	private DaoInterface<SceneAction> sceneActionDao;
	private ConcurrentHashMap<Integer, Action> actions;
	private ConcurrentHashMap<Integer, Scene> scenes;
	private ConcurrentHashMap<Integer, SceneAction> sceneActions;
	/**
	 * Volatile so the double-checked creation in getInstance publishes a fully built instance to
	 * other threads.
	 */
	private static volatile SceneManagerImp mInstance;
	/**
	 * Copy-on-write so listeners can be added or removed from any thread while a worker loop is
	 * iterating a snapshot of the list.
	 */
	private List<SceneManagerListener> listListener = new CopyOnWriteArrayList<SceneManagerListener>();
	/**
	 * A single thread, so queued writes run one at a time in the order they were submitted.
	 */
	private ExecutorService mPool;

	/**
	 * The context is used only by the call that creates the instance; later calls return the
	 * existing one whatever context they pass.
	 */
	public static SceneManagerImp getInstance(Context context) {
		if (mInstance == null) {
			synchronized (SceneManagerImp.class) {
				if (mInstance == null) {
					mInstance = new SceneManagerImp(context);
				}
			}
		}
		return mInstance;
	}

	/**
	 * Caches are filled synchronously here, so the first getInstance call does database reads on
	 * the caller's thread.
	 */
	private SceneManagerImp(Context context) {
		actionDao = DaoFactory.getDao(3, context);
		sceneDao = DaoFactory.getDao(4, context);
		sceneActionDao = DaoFactory.getDao(5, context);
		actions = new ConcurrentHashMap<Integer, Action>();
		scenes = new ConcurrentHashMap<Integer, Scene>();
		sceneActions = new ConcurrentHashMap<Integer, SceneAction>();
		mPool = Executors.newFixedThreadPool(1);
		// Must run after the three DAOs and maps are assigned, since loadData reads through the
		// DAOs into the maps.
		loadData();
	}
	
	/**
	 * 重新从数据库中加载数据
	 */
	public void loadData(){
		// Each map is cleared and refilled in turn, so a reader running at the same time may
		// briefly see a partly filled cache; rows sharing an id keep the last one read.
		actions.clear();
		for (Action action : getAllAction()) {
			actions.put(action.getId(), action);
		}
		scenes.clear();
		for (Scene scene : getAllScene()) {
			scenes.put(scene.getId(), scene);
		}
		sceneActions.clear();
		for (SceneAction sceneAction : getAllSceneAction()) {
			sceneActions.put(sceneAction.getId(), sceneAction);
		}
	}

	/**
	 * 重新初始化情景数据：删除所有情景后由sceneDao重新初始化，并重新加载缓存
	 * @throws Exception
	 */
	void reInitData() throws Exception {
		//不通过listener通知其他界面数据已删除
		deleteAllScene();
		//reInitData init data in the end
		sceneDao.initData();
		//重新加载data到缓存
		loadData();
	}
	
	/**
	 * 删除数据库中所有情景，并清空情景及情景操作缓存，不通过listener去通知删除
	 * @throws Exception
	 */
	void deleteAllScene() throws Exception{
		// Caches are emptied before the database call, so they stay empty even if the delete
		// throws.
		scenes.clear();
		sceneActions.clear();
		sceneDao.deleteItemByFeiled(null, null);
	}

	/**
	 * 增加数据监听者
	 * 
	 * @param listener
	 *            继承scenemanagerlistener的接口
	 */
	public void addSceneManagerListener(SceneManagerListener listener) {
		listListener.add(listener);
	}

	/**
	 * 删除数据监听者
	 * 
	 * @param listener
	 *            继承scenemanagerlistener的接口
	 */
	public void removeSceneManagerListener(SceneManagerListener listener) {
		listListener.remove(listener);
	}

	/**
	 * 获取所有操作,以orders升序排序输出
	 */
	private List<Action> getAllAction() {
		// Starts as an empty list so that a DAO failure yields an empty result instead of null.
		List<Action> list = new ArrayList<Action>();
		try {
			list = actionDao.getItemByFeiled(null, null, "orders");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Collects [id, orders] rows for matching actions; for example, two matches give i = 2 and
	 * only rows 0 and 1 are sorted and read.
	 */
	public List<Action> getActionByDeviceType(int deviceType) {
		Iterator<Map.Entry<Integer, Action>> ite = actions.entrySet().iterator();
		// Sized to the whole cache, because the number of matches is unknown until the loop ends;
		// i marks how many rows are valid.
		int[][] arr = new int[actions.size()][2];
		int i = 0;
		while (ite.hasNext()) {
			Map.Entry<Integer, Action> value = ite.next();
			Action model = value.getValue();
			if (model.getDeviceType() == deviceType) {
				arr[i][0] = value.getKey();
				arr[i][1] = value.getValue().getOrders();
				i++;
			}
		}
		return getActionsByIds(arr, i);
	}

	/**
	 * Only rows 0 to end-1 are sorted and read; with end = 0 the sort gets the range 0 to -1 and
	 * the list stays empty.
	 */
	private List<Action> getActionsByIds(int[][] arr, int end) {
		long time = System.currentTimeMillis();
		ConvertUtils.quickSortAesc(arr, 0, end - 1);
		GLog.v("SceneMangaer", "Spend Time:" + (System.currentTimeMillis() - time));
		List<Action> list = new ArrayList<Action>();
		for (int j = 0; j < end; j++) {
			// Looks each id up again in the live cache, so the list holds the cached objects
			// themselves.
			Action model = actions.get(arr[j][0]);
			list.add(model);
		}
		return list;
	}

	/**
	 * 添加单个情景，information为插入的情景列表，error为失败原因
	 * 
	 * @param model
	 *            情景实体
	 * @param handle
	 *            情景dao数据处理回调接口
	 */
	public void addScene(Scene model, final DataModifyHandler<List<Scene>> handle) {
		// An orders value of -1 means "append": with cached orders 1 and 4 the new scene gets 5,
		// and with no scenes it gets 1.
		if (model.getOrders() == -1) {
			model.setOrders(getMaxSceneOrder() + 1);
		}
		final List<Scene> list = new ArrayList<Scene>();
		list.add(model);
		// Only queues the insert, so the listeners below are told before the scene has a database
		// id.
		addScene(list, handle);
		for (SceneManagerListener listener : listListener) {
			listener.didAddScene(model);
		}

	}

	/**
	 * 添加多个情景，information为insert成功的情景列表，error为失败原因
	 * 
	 * @param list
	 *            情景列表
	 * @param handle
	 *            情景dao数据处理回调接口
	 */
	public void addScene(final List<Scene> list, final DataModifyHandler<List<Scene>> handle) {
		// The handler runs on the worker thread and gets the same list, with ids filled in on
		// success.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					addScene(list);
				} catch (Exception e) {
					e.printStackTrace();
					if (handle != null) {
						handle.onResult(list, e);
					}
					return;
				}
				if (handle != null) {
					handle.onResult(list, null);
				}
			}
		});
	}

	/**
	 * Synchronous insert; the returned ids line up by index with the list, and each scene gets its
	 * id before it is cached under it.
	 */
	public void addScene(List<Scene> list) throws Exception {
		int[] id = sceneDao.insertItem(list);
		for (int i = 0; i < id.length; i++) {
			Scene model = list.get(i);
			model.setId(id[i]);
			scenes.put(model.getId(), model);
		}
	}

	/**
	 * 更新情景
	 * 
	 * @param model
	 *            情景实体
	 * @param handle
	 *            情景dao数据处理回调接口
	 */
	public void updateScene(final Scene model, final DataModifyHandler<Scene> handle) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Only scenes already in the cache can be updated; a null model or an unknown
					// id is reported as "scene not found."
					if (model == null || !scenes.containsKey(model.getId())) {
						if (handle != null) {
							handle.onResult(null, new Exception("scene not found."));
						}
						return;
					}
					// The handler hears of success before the cache is replaced and listeners are
					// told.
					if (sceneDao.updateItem(model)) {
						if (handle != null) {
							handle.onResult(model, null);
						}
						scenes.put(model.getId(), model);
						for (SceneManagerListener listener : listListener) {
							listener.didUpdateScene(model);
						}
					} else {
						if (handle != null) {
							handle.onResult(model, new Exception("update failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handle != null) {
						handle.onResult(model, e);
					}
				}
			}
		});
	}

	/**
	 * 获取所有情景,以orders升序排序输出
	 */
	private List<Scene> getAllScene() {
		List<Scene> list = new ArrayList<Scene>();
		try {
			list = sceneDao.getItemByFeiled(null, null, "orders");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 通过id删除情景
	 * 
	 * @param scene
	 *            情景实体
	 * @param handler
	 *            情景dao数据处理回调接口
	 */
	public void deleteSceneById(final Scene scene, final DataModifyHandler<Scene> handler) {
		// Deletes by a single id condition; the cache and listeners change only if the DAO reports
		// success.
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = new ArrayList<String>();
					con.add("id=" + scene.getId());
					if (sceneDao.deleteItemByFeiled(con, null)) {
						scenes.remove(scene.getId());
						if (handler != null) {
							handler.onResult(scene, null);
						}
						for (SceneManagerListener listener : listListener) {
							listener.didRemoveScene(scene);
						}
					} else {
						if (handler != null) {
							handler.onResult(scene, new Exception("delete failed."));
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(scene, e);
						return;
					}else{
						throw new RuntimeException(e);
					}
				}
			}
		});
	}

	/**
	 * 通过名称获取类表数据
	 * 
	 * @param name
	 *            情景名称
	 * @return
	 */
	public Scene getSceneByName(String name) {
		// Linear scan of the cache; if several scenes share the name, which one is returned
		// depends on map iteration order.
		for (Scene scene : scenes.values()) {
			if (scene.getName().equals(name)) {
				return scene;
			}
		}
		return null;
	}

	/**
	 * 通过id获取类表数据
	 * 
	 * @param id
	 *            情景id
	 * @return
	 */
	public Scene getSceneById(int id) {
		return scenes.get(id);
	}

	/**
	 * 获取排序缓存的情景
	 * 
	 * @return
	 */
	public List<Scene> getAllSceneSortByOrder() {
		// Returns clones, so callers can change the scenes without touching the cached ones.
		Iterator<Map.Entry<Integer, Scene>> ite = scenes.entrySet().iterator();
		int[][] arr = new int[scenes.size()][2];
		int i = 0;
		// The map can grow after arr is sized, because the iterator is weakly consistent; the
		// bound stops writes past the end of arr.
		while (ite.hasNext() && i < arr.length) {
			Map.Entry<Integer, Scene> value = ite.next();
			arr[i][0] = value.getKey();
			arr[i][1] = value.getValue().getOrders();
			i++;
		}
		return getScenessByIds(arr, i);
	}

	/**
	 * 获取情景最大排序
	 * 
	 * @return
	 */
	private int getMaxSceneOrder() {
		// Starts at 0, so the result is never negative even when every cached order is lower.
		int order = 0;
		Iterator<Map.Entry<Integer, Scene>> ite = scenes.entrySet().iterator();
		while (ite.hasNext()) {
			Map.Entry<Integer, Scene> value = ite.next();
			if (value.getValue().getOrders() > order) {
				order = value.getValue().getOrders();
			}
		}
		return order;
	}

	/**
	 * 获取情景操作最大排序
	 * 
	 * @return
	 */
	private int getMaxSceneActionOrder(int sceneId) {
		int order = 0;
		for (SceneAction sa : sceneActions.values()) {
			// Returns one more than the scene's highest order: orders 0 and 2 give 3, and a scene
			// with no actions gives 0.
			if (sa.getSceneId() == sceneId && sa.getOrders() >= order) {
				order = sa.getOrders() + 1;
			}
		}
		return order;
	}

	/**
	 * 通过ids集合载入所有情景，以orders升序排序返回
	 * 
	 * @param arr
	 *            id集合，对应数据库条目的id
	 * @param end
	 *            id集合的有效结束区间
	 * @return
	 */
	private List<Scene> getScenessByIds(int[][] arr, int end) {
		long time = System.currentTimeMillis();
		ConvertUtils.quickSortAesc(arr, 0, end - 1);
		GLog.v("SceneMangaer", "Spend Time:" + (System.currentTimeMillis() - time));
		List<Scene> list = new ArrayList<Scene>();
		for (int j = 0; j < end; j++) {
			try {
				// A scene removed between sorting and lookup is skipped rather than added as null.
				Scene cached = scenes.get(arr[j][0]);
				if (cached == null) {
					continue;
				}
				Scene model = (Scene) cached.clone();
				list.add(model);
			} catch (CloneNotSupportedException e) {
				throw new RuntimeException(e);
			}
		}
		return list;
	}

	/**
	 * 添加情景操作
	 * 
	 * @param scene
	 *            情景实体
	 * @param action
	 *            情景操作实体
	 * @param handle
	 *            情景操作dao数据处理回调接口
	 */
	public void addSceneAction(final Scene scene, final SceneAction action, final DataModifyHandler<SceneAction> handle) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// The action is tied to the scene's current id before insertion, so the scene
					// must already have its database id.
					action.setSceneId(scene.getId());
					if (action.getOrders() == -1) {
						action.setOrders(getMaxSceneActionOrder(scene.getId()));
					}
					// The id returned by the insert becomes the cache key, so the action is cached
					// only after a successful insert.
					action.setId(sceneActionDao.insertItem(action));
					GLog.i(TAG, "before add Action total count:" + sceneActions.size());
					sceneActions.put(action.getId(), action);
					GLog.i(TAG, "add Action:" + action.getId() + " total count:" + sceneActions.size());
					for (SceneManagerListener listener : listListener) {
						listener.didAddSceneAction(scene, action);
					}
					if (handle != null) {
						handle.onResult(action, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handle != null) {
						handle.onResult(action, e);
					}
				}
			}
		});
	}

	/**
	 * 更新情景的操作
	 * 
	 * @param action
	 *            情景操作实体
	 * @param handler
	 *            情景操作dao数据处理回调接口
	 */
	public void updateSceneAction(final SceneAction action, final DataModifyHandler<SceneAction> handler) {
		mPool.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// An action missing from the cache is refused with "action not found." without
					// touching the database.
					if (!sceneActions.containsKey(action.getId())) {
						if (handler != null) {
							handler.onResult(action, new Exception("action not found."));
						}
						return;
					} else {
						if (sceneActionDao.updateItem(action)) {
							sceneActions.put(action.getId(), action);
							for (SceneManagerListener listener : listListener) {
								// Listeners hear of the update through didAddSceneAction, together
								// with the cached scene for its sceneId, which may be null.
								listener.didAddSceneAction(scenes.get(action.getSceneId()), action);
							}
							if (handler != null) {
								handler.onResult(action, null);
							}
						} else {
							if (handler != null) {
								handler.onResult(action, new Exception("update failed."));
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(action, e);
					}
				}
			}
		});
	}

	/**
	 * 通过情景操作id删除情景操作
	 * 
	 * @param scene
	 *            情景实体
	 * @param action
	 *            情景操作实体
	 * @param handler
	 *            情景操作dao数据处理回调接口
	 */
	public void deleteSceneActionById(final Scene scene, final SceneAction action, final DataModifyHandler<SceneAction> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = new ArrayList<String>();
					con.add("id=" + action.getId());
					if (sceneActionDao.deleteItemByFeiled(con, null)) {
						// Listeners receive the object that was cached, which may differ from the
						// one passed in, or be null if it was never cached.
						SceneAction model = sceneActions.remove(action.getId());
						for (SceneManagerListener listener : listListener) {
							listener.didRemoveSceneAction(scene, model);
						}
						if (handler != null) {
							handler.onResult(action, null);
						}
					} else {
						if (handler != null) {
							handler.onResult(action, new Exception("delete failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(action, e);
					}
				}
			}
		});
	}

	/**
	 * 通过情景id删除本情景下的所有操作
	 * 
	 * @param scene
	 *            情景实体
	 * @param handler
	 *            情景操作dao数据处理回调接口
	 */
	public void deleteSceneActionBySceneId(final Scene scene, final DataModifyHandler<List<SceneAction>> handler) {
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				try {
					List<String> con = new ArrayList<String>();
					con.add("sceneId=" + scene.getId());
					// One database delete covers every action of the scene; the cache is then
					// pruned to match.
					if (sceneActionDao.deleteItemByFeiled(con, null)) {
						List<SceneAction> actions = new ArrayList<SceneAction>();
						// Removing entries while iterating the values of a ConcurrentHashMap is
						// allowed and does not throw.
						for (SceneAction sa : sceneActions.values()) {
							if (sa.getSceneId() == scene.getId()) {
								sceneActions.remove(sa.getId());
								actions.add(sa);
								for (SceneManagerListener listener : listListener) {
									listener.didRemoveSceneAction(scene, sa);
								}
							}
						}
						if (handler != null) {
							handler.onResult(actions, null);
						}
					} else {
						if (handler != null) {
							// On failure the handler gets null, not a partial list.
							handler.onResult(null, new Exception("delete failed."));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) {
						handler.onResult(null, e);
					}
				}
			}
		});
	}

	/**
	 * 根据设备Id删除所有关联sceneaction
	 * @param deviceId 设备id
	 */
	public void deleteSceneActionByDeviceId(int deviceId) {
		// Works on the in-memory cache only and runs on the caller's thread; the database is not
		// touched here.
		Iterator<SceneAction> it = sceneActions.values().iterator();
		while(it.hasNext()){
			SceneAction sa = it.next();
			if(sa.getDevId() == deviceId){
				it.remove();
			}
		}
	}

	/**
	 * 通过情景id获取情景操作集合
	 * 
	 * @param id
	 *            情景id
	 * @return
	 */
	public List<SceneAction> getSceneActionBySceneId(int id) {
		Iterator<Map.Entry<Integer, SceneAction>> ite = sceneActions.entrySet().iterator();
		// Sized to every cached scene action, while only the first i rows, those of this scene,
		// are passed on.
		int[][] arr = new int[sceneActions.size()][2];
		int i = 0;
		while (ite.hasNext()) {
			Map.Entry<Integer, SceneAction> value = ite.next();
			SceneAction model = value.getValue();
			if (model.getSceneId() == id) {
				arr[i][0] = value.getKey();
				arr[i][1] = value.getValue().getOrders();
				i++;
			}
		}
		GLog.i(TAG, "scene " + id + " action count:" + i);
		return getSceneActionsByIds(arr, i);
	}

	/**
	 * 根据情景操作id列表获取对应id的情景操作类
	 * 
	 * @param arr
	 *            情景操作对应id列表
	 * @param end
	 *            id列表有效结束范围
	 * @return
	 */
	private List<SceneAction> getSceneActionsByIds(int[][] arr, int end) {
		long time = System.currentTimeMillis();
		ConvertUtils.quickSortAesc(arr, 0, end - 1);
		GLog.v("SceneMangaer", "Spend Time:" + (System.currentTimeMillis() - time));
		List<SceneAction> list = new ArrayList<SceneAction>();
		for (int j = 0; j < end; j++) {
			// Returns the cached objects themselves, not clones, unlike the scene list.
			SceneAction model = sceneActions.get(arr[j][0]);
			list.add(model);
		}
		return list;
	}

	/**
	 * 获取所有情景操作,以orders升序排序输出
	 */
	public List<SceneAction> getAllSceneAction() {
		List<SceneAction> list = new ArrayList<SceneAction>();
		try {
			// Sorted by the "orders" column; on failure the empty list from above is returned.
			list = sceneActionDao.getItemByFeiled(null, null, "orders");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
