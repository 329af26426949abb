/*
 * Wraps three DAOs (smart lock records, lock history, and lock user id/name mappings) behind a
 * lazily created singleton. Almost every method hands its DAO call to a one-thread executor and
 * reports back through DataModifyHandler.onResult, always passing null as the second argument.
 * Because the pool has a single thread, queued tasks run one at a time in submission order, so a
 * query queued after an insert sees that insert. Conditions reach the DAO as a list of SQL
 * fragments, and string values are passed through escapeSql first. The deprecated
 * getSmartLockInfoSyn is the one query that runs on the caller's thread.
 */
package com.evsabex.ismartandroid2.manager;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.evsabex.ismartandroid2.dao.DAOFactory;
import com.evsabex.ismartandroid2.model.SmartLockHistory;
import com.evsabex.ismartandroid2.model.SmartLockModel;
import com.evsabex.ismartandroid2.model.UserIdNameModel;
import com.evsabex.ismartandroid2.service.DaoInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceManager {
    private DaoInterface<SmartLockModel> mSmartLockDao;
    private DaoInterface<SmartLockHistory> mSmartLockHistoryDao;
    private DaoInterface<UserIdNameModel> mSmartLockUserIdNameModeDao;
    /**
     * Single worker thread that runs every asynchronous DAO task here in order; nothing in this
     * class shuts it down.
     */
    private ExecutorService mPool;
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a reference to a partly constructed manager.
     */
    private static volatile DeviceManager mInstance;

    private DeviceManager() {
        mSmartLockDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLock);
        mSmartLockHistoryDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLockHistory);
        mSmartLockUserIdNameModeDao = DAOFactory.getDao(DAOFactory.DaoType.SmartLockUserID);
        mPool = Executors.newFixedThreadPool(1);
    }

    /**
     * The outer null check avoids locking once the instance exists. The inner check stops two
     * threads that both saw null from each building a manager.
     */
    public final static DeviceManager getInstance() {
        if (mInstance == null) {
            synchronized (DeviceManager.class) {
                if (mInstance == null) {
                    mInstance = new DeviceManager();
                }
            }
        }
        return mInstance;
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil. A null value stays null, so concatenating it into a
        // clause yields the text 'null'.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Fetches every lock record, with no conditions and no ordering. When handler is null nothing
     * is queued, because the result would have nowhere to go.
     */
    public void getSmartLockInfoList(final DataModifyHandler<List<SmartLockModel>> handler) {
        if (handler != null) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<SmartLockModel> list = mSmartLockDao.getItemByFeiled(null, null, null);
                    handler.onResult(list, null);
                }
            });
        }
    }

    /**
     * Looks up one lock by deviceId and passes the first matching row to the handler, or null when
     * no row matches.
     */
    public void getSmartLockInfo(final int deviceId, final DataModifyHandler<SmartLockModel> handler) {
        if (handler != null) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> con = new ArrayList<String>();
                    // deviceId is an int, so it is concatenated without quotes or escaping, e.g.
                    // deviceId=5.
                    con.add("deviceId=" + deviceId);
                    List<SmartLockModel> list = mSmartLockDao.getItemByFeiled(con, null, null);
                    SmartLockModel slm = null;
                    // If several rows share the deviceId, only the first one returned by the DAO
                    // is used.
                    if (list.size() > 0) {
                        slm = list.get(0);
                    }
                    handler.onResult(slm, null);
                }
            });
        }
    }

    /**
     * 同步方法不要使用。
     */
    @Deprecated
    public SmartLockModel getSmartLockInfoSyn(final int deviceId) {
        // Runs the same query as getSmartLockInfo but blocks the caller. It bypasses the executor,
        // so it is not ordered against writes still waiting in the queue.
        List<String> con = new ArrayList<String>();
        con.add("deviceId=" + deviceId);
        List<SmartLockModel> list = mSmartLockDao.getItemByFeiled(con, null, null);
        SmartLockModel slm = null;
        if (list.size() > 0) {
            slm = list.get(0);
        }
        return slm;
    }
    
    /**
     * A null model queues nothing and the handler is never called. A null handler still lets the
     * insert run.
     */
    public void addSmartLockInfo(final SmartLockModel slm, final DataModifyHandler<SmartLockModel> handler) {
        if (slm != null) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    // The value returned by insertItem becomes the model's id, so later update and
                    // delete calls that match on id find this row.
                    slm.setId(mSmartLockDao.insertItem(slm));
                    if (handler != null) {
                        handler.onResult(slm, null);
                    }
                }
            });
        }

    }

    /**
     * Rewrites the row whose id equals slm.getId(). The handler receives the same object whatever
     * the DAO reports, because the update's result is not examined.
     */
    public void updateSmartLockInfo(final SmartLockModel slm, final DataModifyHandler<SmartLockModel> handler) {
        if (slm != null) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> con = new ArrayList<String>();
                    con.add("id=" + slm.getId());
                    mSmartLockDao.updateItemByFeiled(slm, con, null);
                    if (handler != null) {
                        handler.onResult(slm, null);
                    }
                }
            });
        }
    }

    /**
     * Deletes by id and hands the unchanged model back to the handler once the delete has been
     * issued.
     */
    public void deleteSmartLockInfo(final SmartLockModel slm, final DataModifyHandler<SmartLockModel> handler) {
        if (slm != null) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> con = new ArrayList<String>();
                    con.add("id=" + slm.getId());
                    mSmartLockDao.deleteItemByFeiled(con, null);
                    if (handler != null) {
                        handler.onResult(slm, null);
                    }
                }
            });
        }

    }
    /**
     * Same pattern as addSmartLockInfo: the history row is inserted on the worker thread and its
     * new id is stored on the object before the callback.
     */
    public void addSmartLockHistory(final SmartLockHistory slh, final DataModifyHandler<SmartLockHistory> handler) {
        if (slh != null) {
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    slh.setId(mSmartLockHistoryDao.insertItem(slh));
                    if (handler != null) {
                        handler.onResult(slh, null);
                    }
                }
            });
        }
    }
    /**
     * History rows come back ordered by id, highest first.
     */
    public void getSmartLockHistory(final DataModifyHandler<List<SmartLockHistory>> handler) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<SmartLockHistory> list = mSmartLockHistoryDao.getItemByFeiled(null, null, "id DESC");
                handler.onResult(list, null);
            }
        });
    }
    /**
     * Updates by id on the worker thread and gives no callback, so callers cannot tell when it
     * finishes.
     */
    public void updateSmartLockHistory(final SmartLockHistory slh) {
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<String> con = new ArrayList<String>();
                con.add("id=" + slh.getId());
                mSmartLockHistoryDao.updateItemByFeiled(slh, con, null);
            }
        });
    }
    
    /**
     * Returns the mappings for every device, sorted by lockUserId ascending.
     */
    public void getAllSmartLockUserID(final DataModifyHandler<List<UserIdNameModel>> handler){
        mPool.execute(new Runnable() {
            @Override
            public void run() {
                List<UserIdNameModel> list = mSmartLockUserIdNameModeDao.getItemByFeiled(null, null, "lockUserId ASC");
                if (handler != null) {
                    handler.onResult(list, null);
                }
            }
        });
    }
    
    /**
     * Restricts the list to one device address, quoted and escaped. For example, AA'B becomes
     * deviceAddr = 'AA''B'.
     */
    public void getAllSmartLockUserIDByDeviceAddr(final String deviceAddr, final DataModifyHandler<List<UserIdNameModel>> handler){
        mPool.execute(new Runnable() {
            
            @Override
            public void run() {
                List<String> con=new ArrayList<String>();
                con.add("deviceAddr = '"+escapeSql(deviceAddr)+"'");
                List<UserIdNameModel> list = mSmartLockUserIdNameModeDao.getItemByFeiled(con, null, "lockUserId ASC");
                if (handler != null) {
                    handler.onResult(list, null);
                }
            }
        });
    }
    
    /**
     * The joining " and " is stored as its own list element and null is passed as the second
     * argument, so the three elements must stay in this order. The handler gets the first match,
     * or null.
     */
    public void querySmartLockUserIdName(final String deviceAddr,final String userName,final DataModifyHandler<UserIdNameModel> handler){
        mPool.execute(new Runnable() {
            
            @Override
            public void run() {
                List<String> con=new ArrayList<String>();
                con.add("deviceAddr = '"+escapeSql(deviceAddr)+"'");
                con.add(" and ");
                con.add("userName = '"+escapeSql(userName)+"'");
                List<UserIdNameModel> model=mSmartLockUserIdNameModeDao.getItemByFeiled(con, null, null);
                if(handler!=null){
                    // A null result and an empty result are treated alike: both produce
                    // onResult(null, null).
                    if(model!=null&&model.size()>0){
                        handler.onResult(model.get(0), null);
                    } else {
                        handler.onResult(null, null);
                    }
                }
            }
        });
    }
    
    /**
     * Same shape as querySmartLockUserIdName, matching lockUserId as a quoted string instead of
     * userName.
     */
    public void getSmartLockUserIDByUserId(final String deviceAddr,final String lockUserId,final DataModifyHandler<UserIdNameModel> handler){
        mPool.execute(new Runnable() {
            
            @Override
            public void run() {
                List<String> con=new ArrayList<String>();
                con.add("deviceAddr = '"+escapeSql(deviceAddr)+"'");
                con.add(" and ");
                con.add("lockUserId = '"+escapeSql(lockUserId)+"'");
                List<UserIdNameModel> model=mSmartLockUserIdNameModeDao.getItemByFeiled(con, null, null);
                if(handler!=null){
                    if(model!=null&&model.size()>0){
                        handler.onResult(model.get(0), null);
                    } else {
                        handler.onResult(null, null);
                    }
                }
            }
        });
    }
    
    /**
     * Insert-or-update. An id of zero or less marks a model that was never stored, so it is
     * inserted and given its new id. A positive id updates that row. Calling this twice with the
     * same fresh object therefore inserts once and then updates.
     */
    public void addOrUpdateSmartLockUserIdName(final UserIdNameModel model, final DataModifyHandler<UserIdNameModel> handler){
        if(model!=null){
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    if(model.getId()<=0){
                        model.setId(mSmartLockUserIdNameModeDao.insertItem(model));
                    }else{
                        List<String> con1=new ArrayList<String>();
                        con1.add("id="+model.getId());
                        mSmartLockUserIdNameModeDao.updateItemByFeiled(model, con1, null);
                    }
                    if(handler!=null)
                    {
                        handler.onResult(model, null);
                    }
                }
            });
        }
    }
    
    /**
     * Deletes the row with the model's id and returns the model to the handler.
     */
    public void deleteSmartLockUserIdName(final UserIdNameModel model ,final DataModifyHandler<UserIdNameModel> handler){
        if(model!=null){
            mPool.execute(new Runnable() {
                @Override
                public void run() {
                    List<String> con=new ArrayList<String>();
                    con.add("id="+model.getId());
                    mSmartLockUserIdNameModeDao.deleteItemByFeiled(con, null);
                    if(handler!=null){
                        handler.onResult(model, null);
                    }                     
                }
            });
        }
    }
}
