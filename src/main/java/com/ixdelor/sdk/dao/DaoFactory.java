/*
 * Maps an integer table code to a newly built DAO for that table, so callers choose a table by
 * constant rather than by class. getDao switches on the code and builds the matching AbstractDao
 * subclass with the given Context. It returns that DAO cast to DaoInterface of whatever model type
 * the caller asks for. Each call builds a new DAO, and nothing is cached or shared between calls.
 * The two error constants sit beside the type codes, but getDao does not read them.
 */
package com.ixdelor.sdk.dao;

import android.content.Context;

import com.ixdelor.ismartandroid2.model.BaseModel;

public class DaoFactory {
    /**
     * 名字存在
     */
    public static final int NAME_EXISTS_ERROR = 1;
    /**
     * 地址存在
     */
    public static final int ADDRESS_EXISTS_ERROR = 2;

    /**
     * Table codes passed to getDao, numbered 1 through 25 with no gaps. The switch below uses them
     * as case labels, so giving two codes the same value would stop the class from compiling.
     */
    public static final int ROOM = 1;
    public static final int DEVICE = 2;
    public static final int ACTION = 3;
    public static final int SCENE = 4;
    public static final int SCENE_ACTION = 5;
    public static final int GATEWAT = 6;
    public static final int IRKEY = 7;
    public static final int IRKEY_HXD = 8;
    public static final int DEVICE_GROUP = 9;
    public static final int RL_DEVICE_GATEWAY = 10;
    public static final int REMINDER = 11;
    public static final int RL_REMINDER_DEVICE = 12;
    public static final int LOCATION_SCENE = 13;
    public static final int LOCATION_SCENE_CONFIG = 14;
    public static final int SCENE_TIMER = 15;
    public static final int CONSTANT_TEMPERATURE = 16;
    public static final int NIGHT_HELPER = 17;
    public static final int NIGHT_HELPER_ITEM = 18;
    public static final int CONSTANT_HUMIDITY = 19;
    public static final int CONSTANT_HUMIDITY_DEVICE = 20;
    public static final int SMART_LOCK_MAGIC_HELPER = 21;
    public static final int SMART_LOCK_MAGIC_HELPER_ITEM = 22;
    public static final int PIR_LINKAGE_HELPER = 23;
    public static final int PIR_LINKAGE_HELPER_ITEM = 24;
    public static final int ENVIRONMENT_LINKAGE = 25;

    /**
     * The cast is unchecked because T comes from the call site, not from daoType. Asking for a
     * model type that does not match the code still compiles, but a ClassCastException follows
     * later, where an item is used as T.
     */
    @SuppressWarnings("unchecked")
    public static <T extends BaseModel> DaoInterface<T> getDao(int daoType, Context context) {
        // Stays null when daoType matches no case, and that null is what getDao returns, so
        // callers must check for it.
        AbstractDao<? extends BaseModel> dao = null;

        // For example, getDao(DEVICE, ctx) reaches case 2 and returns a new DeviceDao. IRKEY and
        // IRKEY_HXD lead to two different key DAOs, over the IRKey and IRKeyHXD tables.
        switch (daoType) {
            case ROOM:
                dao = new RoomDao(context);
                break;
            case DEVICE:
                dao = new DeviceDao(context);
                break;
            case ACTION:
                dao = new ActionDao(context);
                break;
            case SCENE:
                dao = new SceneDao(context);
                break;
            case SCENE_ACTION:
                dao = new SceneActionDao(context);
                break;
            case GATEWAT:
                dao = new GatewayDao(context);
                break;
            case IRKEY:
                dao = new DeviceKeysDao(context);
                break;
            case IRKEY_HXD:
                dao = new DeviceKeysHxwDao(context);
                break;
            case DEVICE_GROUP:
                dao = new DeviceGroupDao(context);
                break;
            case RL_DEVICE_GATEWAY:
                dao = new RLDeviceGatewayDao(context);
                break;
            case REMINDER:
                dao = new ReminderDao(context);
                break;
            case RL_REMINDER_DEVICE:
                dao = new ReminderItemDao(context);
                break;
            case LOCATION_SCENE:
                dao = new LocationSceneDao(context);
                break;
            case LOCATION_SCENE_CONFIG:
                dao = new LocationSceneConfigDao(context);
                break;
            case SCENE_TIMER:
                dao = new SceneTimerDao(context);
                break;
            case CONSTANT_TEMPERATURE:
                dao = new ConstantTemperatureDao(context);
                break;
            case NIGHT_HELPER:
                dao = new NightHelperDao(context);
                break;
            case NIGHT_HELPER_ITEM:
                dao = new NightHelperItemDao(context);
                break;
            case CONSTANT_HUMIDITY:
                dao = new ConstantHumidityDao(context);
                break;
            case CONSTANT_HUMIDITY_DEVICE:
                dao = new ConstantHumidityDeviceDao(context);
                break;
            case SMART_LOCK_MAGIC_HELPER:
                dao = new SmartLockMagicHelperDao(context);
                break;
            case SMART_LOCK_MAGIC_HELPER_ITEM:
                dao = new SmartLockMagicHelperItemDao(context);
                break;
            case PIR_LINKAGE_HELPER:
                dao = new PirLinkageHelperDao(context);
                break;
            case ENVIRONMENT_LINKAGE:
                dao = new EnvironmentLinkageDao(context);
                break;
        }
        return (DaoInterface<T>) dao;
    }

}
