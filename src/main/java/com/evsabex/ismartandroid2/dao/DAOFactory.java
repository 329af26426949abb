/*
 * Maps each DaoType constant to a newly built DAO for one local table. The DAO is returned as an
 * AbstractDao of whatever BaseModel subtype the caller asks for. Nothing is cached, so every call
 * creates a separate DAO object.
 */
package com.evsabex.ismartandroid2.dao;

import com.ixdelor.ismartandroid2.model.BaseModel;

public class DAOFactory {

    /**
     * Each of these constants has exactly one case in getDao. A constant added here without a
     * matching case makes getDao return null.
     */
    public enum DaoType {
        /**
         * 摄像机Dao
         */
        Camera,
        /**
         * 自定义信息Dao
         */
        Custom,
        /**
         * 红外遥控厂商信息缓存Dao
         */
        IRCodesBrandCache,
        /**
         * 红外遥控对码信息缓存Dao
         */
        IRCodesCache,
        /**
         * 定时器Dao
         */
        Times,
        /**
         * 安防告警信息
         */
        SafetyAlarm,
        /**
         * 颜色值
         */
        Color,
        /**
         * 智能门锁
         */
        SmartLock,
        /**
         * 智能门锁的开锁记录
         */
        SmartLockHistory,
        /**
         * 智能门锁用户ID与名称
         */
        SmartLockUserID,

        /**
         * 智能墙壁开关的按键配置信息
         */
        SmartWallSwitchConfig,

        /**
         * 可视对讲的网络配置信息
         */
        DoorbellConfig,

        /**
         * 可视对讲的人脸识别图片信息
         */
        FaceGroupConfig,

    }
    /**
     * The cast to AbstractDao<T> is unchecked, so T is whatever the caller's assignment infers.
     * Assigning FaceGroupConfig's DAO to an AbstractDao<DoorBell> compiles, and only fails with
     * ClassCastException once an item is used as a DoorBell. A null type throws
     * NullPointerException at the switch.
     */
    public static<T extends BaseModel> AbstractDao<T> getDao(DaoType type) {
        AbstractDao<T> dao = null;
        switch (type) {
            case Camera:
                dao = (AbstractDao<T>) new CameraBaseDao();
                break;
            case Custom:
                dao = (AbstractDao<T>) new CustomBaseDao();
                break;
            case IRCodesBrandCache:
                dao = (AbstractDao<T>) new IRCodesBrandCacheBaseDao();
                break;
            case IRCodesCache:
                dao = (AbstractDao<T>) new IRCodesCacheBaseDao();
                break;
            case Times:
                dao = (AbstractDao<T>) new TimesBaseDao();
                break;
            case SafetyAlarm:
                dao = (AbstractDao<T>) new SafetyDeviceAlarmHistoryBaseDao();
                break;
            case Color:
                dao = (AbstractDao<T>) new ColorsBaseDao();
                break;
            case SmartLock:
                dao = (AbstractDao<T>) new SmartLockDao();
                break;
            case SmartLockHistory:
                dao = (AbstractDao<T>) new SmartLockHistoryDao();
                break;
            case SmartLockUserID:
                dao = (AbstractDao<T>) new SmartLockUserIdNameDao();
                break;
            case SmartWallSwitchConfig:
                dao = (AbstractDao<T>) new SmartWallSwitchConfigDao();
                break;
            case DoorbellConfig:
                dao = (AbstractDao<T>) new DoorBellDao();
                break;
            case FaceGroupConfig:
                dao = (AbstractDao<T>) new FaceGroupDao();
                break;
        }
        return dao;
    }
}
