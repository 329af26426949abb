/*
 * Converts the app's local home data into one fastjson object and rebuilds local storage from such
 * an object. getAllData gathers each table into a named JSON array. Rooms, devices, scenes, keys,
 * groups and gateways are read directly from their managers; the automation records come from
 * MagicManager through callbacks, and each of those getters blocks on its own result array until
 * the callback notifies. updateDataBase reads the same keys in dependency order: rooms, devices,
 * gateways, scenes and their actions, IR data, light groups and device-gateway bindings, then the
 * automation records under version gates. Several exports write device addresses, which the import
 * resolves back to local ids.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.ContentValues;
import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixdelor.ismartandroid2.model.ConstantHumidity;
import com.ixdelor.ismartandroid2.model.ConstantHumidityDevice;
import com.ixdelor.ismartandroid2.model.ConstantTemperature;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.EnvironmentLinkage;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Group;
import com.ixdelor.ismartandroid2.model.IRKey;
import com.ixdelor.ismartandroid2.model.IRLib;
import com.ixdelor.ismartandroid2.model.LocationScene;
import com.ixdelor.ismartandroid2.model.LocationSceneConfig;
import com.ixdelor.ismartandroid2.model.NightHelper;
import com.ixdelor.ismartandroid2.model.NightHelperItem;
import com.ixdelor.ismartandroid2.model.PirLinkageHelper;
import com.ixdelor.ismartandroid2.model.Reminder;
import com.ixdelor.ismartandroid2.model.ReminderItem;
import com.ixdelor.ismartandroid2.model.RlDeviceGateway;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.model.Scene;
import com.ixdelor.ismartandroid2.model.SceneAction;
import com.ixdelor.ismartandroid2.model.SceneTimer;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelper;
import com.ixdelor.ismartandroid2.model.SmartLockMagicHelperItem;
import com.ixdelor.ismartandroid2.networkingProtocol.DeviceType;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.ismartandroid2.utils.PublishHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only a Context. Every manager is fetched again through getInstance(mContext) at each use,
 * so an instance keeps no data between calls and the export and import methods share no fields.
 */
public class DataSync {

    /**
     * Format number for this data. updateDataBase gates sections on the ver its caller passes,
     * with thresholds in this class running from 35 up to 46.
     */
    public static int ver = 47;
    private static final String TAG = "DataSync";

    /**
     * Assigned only in the constructor and used to reach manager singletons and to pass into
     * update calls.
     */
    private Context mContext;

    public DataSync(Context ctx) {
        this.mContext = ctx;
    }

    /**
     * Calls each getter in turn on the calling thread and puts its array under a fixed key. The
     * callback-based getters wait for their answers, so this call blocks until every MagicManager
     * query has answered. An exception from any getter propagates, and no partial object is
     * returned. The key names here are the ones updateDataBase and updateMagicDataBase read back.
     */
    public JSONObject getAllData() throws Exception {
        JSONObject resultJs = new JSONObject();

        JSONArray deviceJsonArray = getDevicesData();
        resultJs.put("device", deviceJsonArray);

        JSONArray deviceKeyJsonArray = getDeviceKeyData();
        resultJs.put("deviceKey", deviceKeyJsonArray);

        // The IR library rows go under "IRLib", the key that
        // updateDeviceHxwKeyDataBaseWithTransaction reads on import.
        JSONArray deviceKeyHxwJsonArray = getHxwIrData();
        resultJs.put("IRLib", deviceKeyHxwJsonArray);

        // Rooms carry gatewayId, so importing this export takes the id branch of the room import
        // rather than the gateway-address lookup.
        JSONArray roomJsonArray = getRoomsData();
        resultJs.put("room", roomJsonArray);

        JSONArray boxJsonArray = getGatewayData();
        resultJs.put("gateway", boxJsonArray);

        JSONArray scenesArray = getScenesData();
        resultJs.put("scene", scenesArray);

        JSONArray scenesActionArray = getScenesActionData();
        resultJs.put("sceneAction", scenesActionArray);

        JSONArray lightGroupArray = getLightGroupData();
        resultJs.put("lightGroup", lightGroupArray);

        // Bindings are exported as address pairs, not ids, because the import resolves them by
        // address with searchDevice.
        JSONArray relationJsonArray = getSecurityGetwayRationData();
        resultJs.put("rl_device_gateway", relationJsonArray);

        JSONArray reminderArray = getReminder();
        resultJs.put("reminder", reminderArray);

        JSONArray reminderDeviceArray = getReminderDeviceArray();
        resultJs.put("reminderDeviceRelation", reminderDeviceArray);

        JSONArray locationSceneArray = getLocationSceneArray();
        resultJs.put("locationScene", locationSceneArray);

        JSONArray locationSceneConfigArray = getLocationSceneConfigArray();
        resultJs.put("locationSceneConfig", locationSceneConfigArray);

        JSONArray sceneTimerArray = getSceneTimerArray();
        resultJs.put("sceneTimer", sceneTimerArray);

        JSONArray constantTemperatureArray = getConstantTemperatureArray();
        resultJs.put("constantTemperature", constantTemperatureArray);

        JSONArray nightHelperArray = getNightHelperArray();
        resultJs.put("nightHelper", nightHelperArray);

        // Night helper items are stored under "nightHelperConfig", the key the night helper
        // section of the import reads.
        JSONArray nightHelperItemArray = getNightHelperItemArray();
        resultJs.put("nightHelperConfig", nightHelperItemArray);

        JSONArray constantHumidityArray = getConstantHumidityArray();
        resultJs.put("constantHumidity", constantHumidityArray);

        JSONArray constantHumidityDeviceArray = getConstantHumidityDeviceArray();
        resultJs.put("constantHumidityDevice", constantHumidityDeviceArray);

        // The last three keys match the import's gates: smart lock linkages from ver 39, PIR
        // linkages from 40 and environment linkages from 46.
        JSONArray smartLockLinkageArray = getSmartLockLinkageHelperArray();
        resultJs.put("smartLockLinkage", smartLockLinkageArray);

        JSONArray pirLinkageArray = getPirLinkageHelperArray();
        resultJs.put("PIRLinkage", pirLinkageArray);

        JSONArray environemntLinkageArray = getEnvironmentLinkageArray();
        resultJs.put("EnvironmentLinkage", environemntLinkageArray);

        return resultJs;
    }


    /**
     * Turns the callback-based environment linkage query into a blocking call. The result array
     * doubles as the lock. This thread holds its monitor from before the query until wait releases
     * it, so a callback running on another thread cannot enter its synchronized block and notify
     * before the wait has started, and the wake-up is not lost. Unlike the other callback getters,
     * a query error is handed back through failure[0] and rethrown by this thread.
     */
    public JSONArray getEnvironmentLinkageArray() throws Exception {
        final JSONArray data = new JSONArray();
        // A one-element array lets the anonymous callback pass its exception to the waiting
        // thread, since captured locals must be effectively final.
        final Exception[] failure = new Exception[1];
        synchronized (data) {

            final List<EnvironmentLinkage> environmentLinkages = new ArrayList<>();
            MagicManager.getInstance(mContext).getEnvironmentLinkageList(new DataModifyHandler<List<EnvironmentLinkage>>() {

                @Override
                public void onResult(List<EnvironmentLinkage> obj, Exception e) {
                    // The error is stored and notified before the RuntimeException is thrown. The
                    // waiting thread therefore wakes, sees failure[0] and rethrows the original
                    // exception. The RuntimeException itself is thrown on the thread that runs the
                    // callback.
                    if (e != null) {
                        synchronized (data) {
                            failure[0] = e;
                            data.notify();
                        }
                        throw new RuntimeException(e);
                    } else {
                        environmentLinkages.addAll(obj);
                        synchronized (data) {
                            // Rows are added in the order the query returned them, so the JSON
                            // array keeps the list's order.
                            for (EnvironmentLinkage ch : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", ch.getId());
                                tmp.put("name", ch.getName());
                                tmp.put("configId", ch.getConfigId());
                                tmp.put("userName", ch.getUserName());
                                tmp.put("roomId", ch.getRoomId());
                                tmp.put("sceneId", ch.getSceneId());
                                tmp.put("scheme", ch.getScheme());
                                tmp.put("logic", ch.getLogic());
                                tmp.put("logicValue", ch.getLogicValue());
                                tmp.put("startTime", ch.getStartTime());
                                tmp.put("endTime", ch.getEndTime());
                                tmp.put("timeZone", ch.getTimeZone());
                                tmp.put("status", ch.getStatus());
                                tmp.put("server", ch.getServer());
                                tmp.put("serverType", ch.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            // wait() gives up data's monitor. It returns after the callback's notify, by which
            // time every converted row has been added or the failure has been recorded.
            data.wait();
            // The stored exception is rethrown unwrapped, so callers of getAllData see the query's
            // own exception type.
            if (failure[0] != null) {
                throw failure[0];
            }
            return data;
        }
    }

    /**
     * Exports PIR linkage helpers with the same handshake on the result array: the query is
     * started under data's monitor and the callback notifies once all rows are added.
     */
    public JSONArray getPirLinkageHelperArray() throws Exception {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            final List<PirLinkageHelper> pirLinkageHelpers = new ArrayList<>();
            MagicManager.getInstance(mContext).getPirLinkageHelperList(new DataModifyHandler<List<PirLinkageHelper>>() {

                @Override
                public void onResult(List<PirLinkageHelper> obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    } else {
                        pirLinkageHelpers.addAll(obj);
                        synchronized (data) {
                            for (PirLinkageHelper ch : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", ch.getId());
                                tmp.put("name", ch.getName());
                                tmp.put("PIRId", ch.getPIRId());
                                tmp.put("startTime", ch.getStartTime());
                                tmp.put("endTime", ch.getEndTime());
                                tmp.put("timeZone", ch.getTimeZone());
                                tmp.put("status", ch.getStatus());
                                tmp.put("configId", ch.getConfigId());
                                tmp.put("userName", ch.getUserName());
                                tmp.put("haveBodySceneId", ch.getHaveBodySceneId());
                                // The keys are written as nobodySceneId and toNobodyTimeInteval.
                                // The PIR import reads toNobodyTimeInteval first and falls back to
                                // toNoBodyTimeInterval.
                                tmp.put("nobodySceneId", ch.getNoBodySceneId());
                                tmp.put("toNobodyTimeInteval", ch.getToNoBodyTimeInterval());
                                tmp.put("server", ch.getServer());
                                tmp.put("serverType", ch.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Works in two phases. First the helper list is converted to rows. Then each helper's items
     * are fetched one at a time to fill in that row's sceneId. Row i of data and element i of
     * smartLockMagicHelpers come from the same position in the same query result, which is what
     * lets the second phase pair them by index.
     */
    public JSONArray getSmartLockLinkageHelperArray() throws Exception {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            final List<SmartLockMagicHelper> smartLockMagicHelpers = new ArrayList<>();
            MagicManager.getInstance(mContext).getSmartLockMagicHelperList(new DataModifyHandler<List<SmartLockMagicHelper>>() {

                @Override
                public void onResult(List<SmartLockMagicHelper> obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    } else {
                        smartLockMagicHelpers.addAll(obj);
                        synchronized (data) {
                            for (SmartLockMagicHelper ch : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", ch.getId());
                                tmp.put("name", ch.getName());
                                tmp.put("type", ch.getType());
                                tmp.put("startTime", ch.getStartTime());
                                tmp.put("endTime", ch.getEndTime());
                                tmp.put("timeZone", ch.getTimeZone());
                                tmp.put("smartLockId", ch.getSmartLockId());
                                // configId is taken from the service id; the smart lock import
                                // writes configId back with setServiceId, so the two sides match.
                                tmp.put("configId", ch.getServiceId());
                                tmp.put("status", ch.getStatus());
                                tmp.put("userName", ch.getUserName());
                                tmp.put("userIds", ch.getUserIds());
                                tmp.put("server", ch.getServer());
                                tmp.put("serverType", ch.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            // Items are requested one after another. Each iteration waits on data before the next
            // query starts, so at most one item callback is pending at a time and the row being
            // written is the one for index i.
            for (int i = 0; i < smartLockMagicHelpers.size(); i++) {
                final JSONObject tmp = data.getJSONObject(i);
                final SmartLockMagicHelper ch = smartLockMagicHelpers.get(i);
                MagicManager.getInstance(mContext).getSmartLockMagicHelperItem(ch, new DataModifyHandler<List<SmartLockMagicHelperItem>>() {
                    @Override
                    public void onResult(List<SmartLockMagicHelperItem> obj, Exception e) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            synchronized (data) {
                                for (SmartLockMagicHelperItem smartLockMagicHelperItem : obj) {
                                    // Every item overwrites the same key, so the last item wins.
                                    // Items with lock scene ids 5 then 8 leave sceneId 8, and a
                                    // helper with no items gets no sceneId key. The import creates
                                    // exactly one item per helper, so a round trip keeps one scene
                                    // id.
                                    tmp.put("sceneId", smartLockMagicHelperItem.getLockScenceId());
                                }
                                data.notify();
                            }
                        }
                    }
                });
                data.wait();
            }
            return data;
        }
    }


    /**
     * Queries constant humidity devices with a null first argument and exports id, mainId and
     * deviceId per row, using the same wait and notify handshake.
     */
    public JSONArray getConstantHumidityDeviceArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getConstantHumidityDevices(null, new DataModifyHandler<List<ConstantHumidityDevice>>() {
                @Override
                public void onResult(List<ConstantHumidityDevice> obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    } else {
                        synchronized (data) {
                            for (ConstantHumidityDevice chd : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", chd.getId());
                                tmp.put("mainId", chd.getMainId());
                                tmp.put("deviceId", chd.getDeviceId());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Here the whole callback, including the error check, runs under data's monitor. The handshake
     * with the waiting thread is otherwise the same as in the other getters.
     */
    public JSONArray getConstantHumidityArray() throws Exception {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getConstantHumidityList(new DataModifyHandler<List<ConstantHumidity>>() {
                @Override
                public void onResult(List<ConstantHumidity> obj, Exception e) {
                    synchronized (data) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            for (ConstantHumidity ch : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", ch.getId());
                                tmp.put("name", ch.getName());
                                tmp.put("humidity", ch.getHumidity());
                                tmp.put("startTime", ch.getStartTime());
                                tmp.put("endTime", ch.getEndTime());
                                tmp.put("timeZone", ch.getTimeZone());
                                tmp.put("roomId", ch.getRoomId());
                                tmp.put("status", ch.getStatus());
                                tmp.put("server", ch.getServer());
                                tmp.put("serverType", ch.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }

    }

    /**
     * Exports night helpers with PIRId, time window, time zone, status and server fields. The
     * night helper section of the import reads these back only when ver is 37 or more.
     */
    public JSONArray getNightHelperArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getNightHelperList(new DataModifyHandler<List<NightHelper>>() {
                @Override
                public void onResult(List<NightHelper> obj, Exception e) {
                    synchronized (data) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            for (NightHelper object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("name", object.getName());
                                tmp.put("PIRId", object.getPIRId());
                                tmp.put("startTime", object.getStartTime());
                                tmp.put("endTime", object.getEndTime());
                                tmp.put("timeZone", object.getTimeZone());
                                tmp.put("status", object.getStatus());
                                tmp.put("server", object.getServer());
                                tmp.put("serverType", object.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Exports night helper items from a query with a null first argument. Each row links an item
     * to its nightHelperId and deviceId and keeps its number.
     */
    public JSONArray getNightHelperItemArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getNightHelperItem(null, new DataModifyHandler<List<NightHelperItem>>() {
                @Override
                public void onResult(List<NightHelperItem> obj, Exception e) {
                    synchronized (data) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            for (NightHelperItem nhi : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", nhi.getId());
                                tmp.put("nightHelperId", nhi.getNightHelperId());
                                tmp.put("deviceId", nhi.getDeviceId());
                                tmp.put("number", nhi.getNumber());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Exports constant temperature records. The server field written here is passed through
     * getServerIp on import, so a missing server becomes the current control server.
     */
    public JSONArray getConstantTemperatureArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getConstantTemperatureList(new DataModifyHandler<List<ConstantTemperature>>() {
                @Override
                public void onResult(List<ConstantTemperature> obj, Exception e) {
                    synchronized (data) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            for (ConstantTemperature object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("name", object.getName());
                                tmp.put("temperature", object.getTemperature());
                                tmp.put("status", object.getStatus());
                                tmp.put("startTime", object.getStartTime());
                                tmp.put("endTime", object.getEndTime());
                                tmp.put("timeZone", object.getTimeZone());
                                tmp.put("roomId", object.getRoomId());
                                tmp.put("server", object.getServer());
                                tmp.put("serverType", object.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }


    /**
     * Exports scene timers with their sceneId, time, repeat and time zone. The import recreates
     * them one by one in this order.
     */
    public JSONArray getSceneTimerArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getSceneTimerList(new DataModifyHandler<List<SceneTimer>>() {
                @Override
                public void onResult(List<SceneTimer> obj, Exception e) {
                    synchronized (data) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            for (SceneTimer object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("name", object.getName());
                                tmp.put("sceneId", object.getSceneId());
                                tmp.put("status", object.getStatus());
                                tmp.put("time", object.getTime());
                                tmp.put("timeZone", object.getTimeZone());
                                tmp.put("repeat", object.getRepeat());
                                tmp.put("server", object.getServer());
                                tmp.put("serverType", object.getServerType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Exports reminders with only id, name, status and type; reminder-to-device links come from
     * getReminderDeviceArray under a separate key.
     */
    public JSONArray getReminder() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getReminderList(new DataModifyHandler<List<Reminder>>() {
                @Override
                public void onResult(List<Reminder> obj, Exception e) {
                    synchronized (data) {
                        if (e != null) {
                            throw new RuntimeException(e);
                        } else {
                            for (Reminder object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("name", object.getName());
                                tmp.put("status", object.getStatus());
                                tmp.put("type", object.getType());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Exports reminder-device links from a query with a null first argument, one row per link with
     * its reminderId and deviceId.
     */
    public JSONArray getReminderDeviceArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getReminderItemList(null, new DataModifyHandler<List<ReminderItem>>() {
                @Override
                public void onResult(List<ReminderItem> obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    } else {
                        synchronized (data) {
                            for (ReminderItem object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("reminderId", object.getReminderId());
                                tmp.put("deviceId", object.getDeviceId());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Exports location scenes with the gatewayId and distance they are tied to, using the same
     * blocking handshake.
     */
    private JSONArray getLocationSceneArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getLocationSceneList(new DataModifyHandler<List<LocationScene>>() {
                @Override
                public void onResult(List<LocationScene> obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    } else {
                        synchronized (data) {
                            for (LocationScene object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("name", object.getName());
                                tmp.put("gatewayId", object.getGatewayId());
                                tmp.put("distance", object.getDistance());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Exports location scene configs: which scene runs for which location scene, with schemaType
     * and status.
     */
    public JSONArray getLocationSceneConfigArray() throws InterruptedException {
        final JSONArray data = new JSONArray();
        synchronized (data) {
            MagicManager.getInstance(mContext).getLocationcSceneConfigList(null, new DataModifyHandler<List<LocationSceneConfig>>() {
                @Override
                public void onResult(List<LocationSceneConfig> obj, Exception e) {
                    if (e != null) {
                        throw new RuntimeException(e);
                    } else {
                        synchronized (data) {
                            for (LocationSceneConfig object : obj) {
                                JSONObject tmp = new JSONObject();
                                tmp.put("id", object.getId());
                                tmp.put("locationSceneId", object.getLocationSceneId());
                                tmp.put("schemaType", object.getSchemaType());
                                tmp.put("sceneId", object.getSceneId());
                                tmp.put("status", object.getStatus());
                                data.add(tmp);
                            }
                            data.notify();
                        }
                    }
                }
            });
            data.wait();
            return data;
        }
    }

    /**
     * Reads rooms synchronously from RoomManager. The room's box id is written as gatewayId, and
     * the room import sets the box id back from that key.
     */
    public JSONArray getRoomsData() {
        JSONArray returnDevice = new JSONArray();
        List<Room> list = RoomManager.getInstance(mContext).getRooms();
        for (Room r : list) {
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", r.getId());
            String value = r.getName();
            tempMap.put("name", value);
            tempMap.put("img", r.getImg());
            tempMap.put("gatewayId", r.getBoxId());
            tempMap.put("orders", r.getOrders());
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }

    /**
     * Reads every device from RoomManagerImp. Because roomId is always written, importing this
     * data never looks a room up by name. The exported rcType is not read on import; it is
     * recomputed there from deviceType and deviceVersion.
     */
    public JSONArray getDevicesData() {
        JSONArray returnDevice = new JSONArray();
        List<Device> deviceModels = RoomManagerImp.getInstance(mContext).getAllDevice();
        for (Device dataMap : deviceModels) {
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", dataMap.getId());
            tempMap.put("name", dataMap.getName());
            tempMap.put("deviceType", dataMap.getDevicetype());
            tempMap.put("rcType", dataMap.getRctype());
            tempMap.put("deviceVersion", dataMap.getVer());
            tempMap.put("deviceAddr", dataMap.getAddr());
            tempMap.put("roomId", dataMap.getRoomId());
            tempMap.put("systemId", dataMap.getSystemid());
            tempMap.put("visible", dataMap.getVisible());
            tempMap.put("orders", dataMap.getOrders());
            // A null icon is written as an empty string, so the icon key is always present and the
            // device import always calls setIcon.
            tempMap.put("icon", (dataMap.getIcon() == null ? "" : dataMap.getIcon()));
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }

    /**
     * The scene icon is written under "img", the key the scene import reads into setIcon.
     */
    public JSONArray getScenesData() {
        JSONArray returnDevice = new JSONArray();
        List<Scene> list = SceneManager.getInstance(mContext).getScenes();
        for (Scene datamodel : list) {
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", datamodel.getId());
            tempMap.put("name", datamodel.getName());
            tempMap.put("img", datamodel.getIcon());
            tempMap.put("orders", datamodel.getOrders());
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }


    /**
     * Exports groups by the addresses of their main and member devices rather than by id, so the
     * import resolves both through getDeviceByMac. The group's deviceType is not written, so
     * importing this data gives every group the import's default of 16.
     */
    private JSONArray getLightGroupData() throws Exception {
        JSONArray returnDevice = new JSONArray();
        List<Group> listModel = RoomManagerImp.getInstance(mContext).getAllGroup();


        for (Group model : listModel) {
            Device main = RoomManager.getInstance(mContext).searchDevice(model.getMainDevId());
            Device member = RoomManager.getInstance(mContext).searchDevice(model.getMemberDevId());
            // A group whose main device or member no longer exists is left out of the export.
            if (main == null || member == null) {
                continue;
            }
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", model.getId());
            tempMap.put("mainAddr", main.getAddr());
            tempMap.put("memberAddr", member.getAddr());
            tempMap.put("orders", model.getOrder());
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }

    /**
     * The key code is written under "value", the key the key import reads into setCode.
     */
    private JSONArray getDeviceKeyData() throws Exception {
        JSONArray returnDevice = new JSONArray();
        List<IRKey> list = KeyManager.getInstance(mContext).getAllKeys();
        for (IRKey model : list) {
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", model.getId());
            tempMap.put("name", model.getName());
            tempMap.put("deviceId", model.getDeviceId());
            tempMap.put("codeType", model.getCodeType());
            tempMap.put("value", model.getCode());
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }

    /**
     * Exports IR library rows with their deviceId, codeGroup and data payload.
     */
    private JSONArray getHxwIrData() throws Exception {
        JSONArray returnDevice = new JSONArray();
        List<IRLib> list = KeyManager.getInstance(mContext).getAllLib();
        for (IRLib item : list) {
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", item.getId());
            tempMap.put("deviceId", item.getDeviceId());
            tempMap.put("data", item.getData());
            tempMap.put("codeGroup", item.getCodeGroup());
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }

    /**
     * Exports every scene action with its device id, address, type and version, plus the command.
     * A null data payload is written as an empty string.
     */
    private JSONArray getScenesActionData() {
        JSONArray returnDevice = new JSONArray();
        List<SceneAction> actions = SceneManagerImp.getInstance(mContext).getAllSceneAction();
        for (SceneAction model : actions) {
            JSONObject tempMap = new JSONObject();
            tempMap.put("id", model.getId());
            tempMap.put("devId", model.getDevId());
            tempMap.put("devMac", model.getDevMac());
            tempMap.put("actionId", model.getActionId());
            tempMap.put("sceneId", model.getSceneId());
            tempMap.put("orders", model.getOrders());
            tempMap.put("actionName", model.getActionName());
            tempMap.put("cmd", model.getCmd());
            tempMap.put("data", model.getData() == null ? "" : model.getData());
            tempMap.put("devType", model.getDevType());
            tempMap.put("devVer", model.getDevVer());
            returnDevice.add(tempMap);
        }
        return returnDevice;
    }

    /**
     * Exports gateways through their attribute records. The row id is the attribute's id and devId
     * is the gateway device id; the import's ver 35 branch reads exactly these keys.
     */
    public JSONArray getGatewayData() {
        JSONArray returnDevice = new JSONArray();
        List<GatewayInfo> list = RoomManagerImp.getInstance(mContext).getAllGateway();
        for (GatewayInfo model : list) {
            JSONObject tempMap = new JSONObject();
            GatewayAttribute ga = model.getGatewayOtherInfo();
            // A gateway with no attribute record produces no row, so the array can have fewer rows
            // than there are gateways.
            if (ga != null) {
                tempMap.put("id", model.getGatewayOtherInfo().getId());
                tempMap.put("devId", model.getGatewayOtherInfo().getDeviceId());
                tempMap.put("longitude", model.getGatewayOtherInfo().getLongitude());
                tempMap.put("latitude", model.getGatewayOtherInfo().getLatitude());
                tempMap.put("altitude", model.getGatewayOtherInfo().getAltitude());
                tempMap.put("addressCN", model.getGatewayOtherInfo().getAddressCN());
                tempMap.put("addressEN", model.getGatewayOtherInfo().getAddressEN());
                tempMap.put("orders", model.getGatewayOtherInfo().getOrders());
                returnDevice.add(tempMap);
            }

        }
        return returnDevice;
    }

    /**
     * Exports device-gateway bindings as pairs of device and gateway addresses.
     */
    private JSONArray getSecurityGetwayRationData() throws Exception {
        JSONArray returnDevice = new JSONArray();
        List<RlDeviceGateway> list = RoomManagerImp.getInstance(mContext).getDeviceGateways();


        for (RlDeviceGateway item : list) {
            JSONObject tempMap = new JSONObject();
            int devId = item.getDeviceId();
            // Ids are turned into devices here so that addresses, not local ids, are written.
            Device dev = RoomManager.getInstance(mContext).searchDevice(devId);
            int gwId = item.getGatewayId();
            Device gw = RoomManager.getInstance(mContext).searchDevice(gwId);
            // A binding whose device or gateway no longer exists is left out of the export.
            if (dev != null && gw != null) {
                tempMap.put("deviceAddr", dev.getAddr());
                tempMap.put("gatewayAddr", gw.getAddr());
                returnDevice.add(tempMap);
            }
        }
        return returnDevice;
    }

    /**
     * Clears all rooms first, even when roomdata is null, so a missing "room" array leaves no
     * rooms at all. Each entry keeps its id only when the key is present. Its gateway comes from
     * gatewayId, else from the device whose address is under "gateway", else stays 0.
     */
    private void updateRoomDataBaseWithTransaction(JSONArray roomdata, int ver) throws Exception {
        RoomManagerImp rm = RoomManagerImp.getInstance(mContext);
        rm.deleteAllRoom();
        if (roomdata != null) {
            for (int i = 0; i < roomdata.size(); i++) {
                JSONObject roomTempdata = roomdata.getJSONObject(i);
                Room room = new Room();

                if (roomTempdata.containsKey("id")) {
                    room.setId(roomTempdata.getIntValue("id"));
                }

                room.setName(roomTempdata.getString("name"));
                int gatewayId = 0;

                if (roomTempdata.containsKey("gatewayId")) {
                    gatewayId = roomTempdata.getIntValue("gatewayId");
                } else {
                    // Entries without gatewayId name the gateway by address. If no device has that
                    // address, the room is still added, with box id 0.
                    String mac = roomTempdata.getString("gateway");
                    Device gw = RoomManagerImp.getInstance(mContext).getDeviceByMac(mac);
                    if (gw != null) {
                        gatewayId = gw.getId();
                    }
                }

                room.setBoxId(gatewayId);
                room.setImg(roomTempdata.getString("img"));
                room.setOrders(roomTempdata.getIntValue("orders"));
                rm.addRoom(room);
            }
        }
    }

    /**
     * Clears all devices first, even when devicedata is null. Each entry is then added to its room
     * after its type is normalized, its rc type is derived and its room is resolved. Entries whose
     * room cannot be found or whose name is rejected are skipped.
     */
    private void updateDeviceDataBaseWithTransaction(JSONArray devicedata, int ver) throws Exception {
        RoomManagerImp rm = RoomManagerImp.getInstance(mContext);
        rm.deleteAllDevice();
        if (devicedata != null) {
            for (int i = 0; i < devicedata.size(); i++) {
                JSONObject deviceTempdata = devicedata.getJSONObject(i);
                // deviceType and deviceVersion are read with getInteger and unboxed to int, so
                // every entry must carry both keys.
                int deviceType = deviceTempdata.getInteger("deviceType");
                // Four device type codes are replaced by other codes before the rc type is
                // derived, so both the stored type and the rc type use the replacement code.
                if (deviceType == 63248) {
                    deviceType = 63298;
                } else if (deviceType == 62992) {
                    deviceType = 63042;
                } else if (deviceType == 62736) {
                    deviceType = 62786;
                } else if (deviceType == 62480) {
                    deviceType = 62530;
                }

                int deviceVer = deviceTempdata.getInteger("deviceVersion");
                // The rc type is recomputed from the possibly replaced type and the version; any
                // rcType in the JSON is ignored.
                String rcType = DeviceType.getDeviceType(deviceType, deviceVer);

                int roomId;
                // roomId is used as given when present. Otherwise the room is looked up by
                // roomName, and an entry whose name matches no room is skipped without being
                // added.
                if (deviceTempdata.containsKey("roomId")) {
                    roomId = deviceTempdata.getIntValue("roomId");
                } else {
                    String roomName = deviceTempdata.getString("roomName");
                    Room room = rm.getRoomByName(roomName);
                    if (room != null) {
                        roomId = room.getId();
                    } else {
                        continue;
                    }
                }

                Device dev = new Device();

                if (deviceTempdata.containsKey("id")) {
                    dev.setId(deviceTempdata.getInteger("id"));
                }

                dev.setName(deviceTempdata.getString("name"));
                // The device is stored only when checkDeviceName returns true for its name with 0
                // as the second argument. Otherwise the entry is dropped and the loop goes on.
                if (rm.checkDeviceName(dev.getName(), 0)) {
                    if (deviceTempdata.containsKey("icon")) {
                        dev.setIcon(deviceTempdata.getString("icon"));
                    }
                    dev.setDevicetype(deviceType);
                    dev.setRctype(rcType);
                    dev.setVer(deviceVer);
                    dev.setAddr(deviceTempdata.getString("deviceAddr"));
                    dev.setSystemid(deviceTempdata.getString("systemId"));
                    // A missing visible key stores 0.
                    dev.setVisible(deviceTempdata.getInteger("visible") == null ? 0 : deviceTempdata.getInteger("visible"));
                    dev.setRoomId(roomId);
                    dev.setOrders(deviceTempdata.getInteger("orders"));
                    // The room is fetched by the id resolved above because addDevice takes the
                    // room object along with the device.
                    Room room = rm.getRoomById(roomId);
                    rm.addDevice(room, dev);
                }
            }
        }
    }


    /**
     * Clears all device groups, then adds one group per entry whose main and member devices
     * resolve. Each side comes from its DevId key through getDeviceById, or, when that key is
     * absent, from its address through getDeviceByMac. An unknown address skips the entry, as does
     * a resolved id of 0.
     */
    private void updateLightGroupDataBase(JSONArray lightdata) throws Exception {
        RoomManagerImp rm = RoomManagerImp.getInstance(mContext);
        rm.deleteAllDeviceGroup();
        if (lightdata != null) {
            for (int i = 0; i < lightdata.size(); i++) {
                JSONObject lightGroup = lightdata.getJSONObject(i);
                GLog.i(TAG, "insert light group" + lightGroup.toJSONString());
                Group g = new Group();

                if (lightGroup.containsKey("id")) {
                    g.setId(lightGroup.getIntValue("id"));
                }

                // Groups without a deviceType key get 16. This always applies to data from
                // getLightGroupData, which does not write that key.
                int deviceType = 16;
                if (lightGroup.containsKey("deviceType")) {
                    deviceType = lightGroup.getIntValue("deviceType");
                }
                g.setDeviceType(deviceType);

                int mainId;
                Device main;

                if (lightGroup.containsKey("mainDevId")) {
                    mainId = lightGroup.getIntValue("mainDevId");
                    main = rm.getDeviceById(mainId);
                } else {
                    String mac = lightGroup.getString("mainAddr");
                    main = RoomManagerImp.getInstance(mContext).getDeviceByMac(mac);
                    if (main != null) {
                        mainId = main.getId();
                    } else {
                        continue;
                    }
                }

                // A main id of 0 skips the entry before any member lookup is made.
                if (mainId != 0) {
                    g.setMainDevId(mainId);

                    int memberId;
                    Device member;

                    if (lightGroup.containsKey("memberDevId")) {
                        memberId = lightGroup.getIntValue("memberDevId");
                        member = rm.getDeviceById(memberId);
                    } else {
                        String mac = lightGroup.getString("memberAddr");
                        member = RoomManagerImp.getInstance(mContext).getDeviceByMac(mac);
                        if (member != null) {
                            memberId = member.getId();
                        } else {
                            continue;
                        }
                    }

                    if (memberId != 0) {
                        g.setMemberDevId(memberId);
                        // Without an orders key the entry's position is used, so the fourth entry
                        // (index 3) gets order 3.
                        int order = i;
                        if (lightGroup.containsKey("orders")) {
                            order = lightGroup.getIntValue("orders");
                        }
                        g.setOrder(order);
                        rm.addGroup(g);

                        // Once the group is stored, the main device's rc type follows the member:
                        // a YWLIGHT member makes it YWLIGHT_GROUP, and any other member type makes
                        // it RGBLIGHT_GROUP. It is written only when it differs, so importing the
                        // same group twice updates the main device once.
                        String mainRcType = "RGBLIGHT_GROUP";
                        if (member.getRctype().equals("YWLIGHT")) {
                            mainRcType = "YWLIGHT_GROUP";
                        }

                        if (!mainRcType.equals(main.getRctype())) {
                            main.setRctype(mainRcType);
                            main.update(mContext, null);
                        }
                    }
                }
            }
        }
    }


    /**
     * Clears all scenes even when scenedata is null, then stores the entries in one addScene call.
     * id is set only when present, and the icon comes from "img".
     */
    private void updateSceneDataBaseWithTransaction(JSONArray scenedata, int ver) throws Exception {
        SceneManagerImp sm = SceneManagerImp.getInstance(mContext);
        sm.deleteAllScene();

        List<Scene> scenes = new ArrayList<>();

        if (scenedata != null) {
            for (int i = 0; i < scenedata.size(); i++) {
                JSONObject sceneTempdata = scenedata.getJSONObject(i);
                Scene sn = new Scene();
                if (sceneTempdata.containsKey("id")) {
                    sn.setId(sceneTempdata.getIntValue("id"));
                }
                sn.setName(sceneTempdata.getString("name"));
                sn.setIcon(sceneTempdata.getString("img"));
                sn.setOrders(sceneTempdata.getIntValue("orders"));
                scenes.add(sn);
            }
            sm.addScene(scenes);
        }
    }

    /**
     * Adds actions only when ver is 35 or more and deletes nothing first. Each action is attached
     * through getSceneById(sceneId), so its scene must already be stored; updateDataBase imports
     * scenes just before this step. A devId of 0 is left unset rather than stored.
     */
    private void updateSceneActionDataBase(JSONArray actionData, int ver) {
        SceneManager sm = SceneManager.getInstance(mContext);
        if (actionData != null && ver >= 35) {
            for (int i = 0; i < actionData.size(); i++) {
                JSONObject data = actionData.getJSONObject(i);
                SceneAction sa = new SceneAction();
                sa.setId(data.getIntValue("id"));
                int sceneId = data.getIntValue("sceneId");
                sa.setSceneId(sceneId);
                sa.setActionId(data.getIntValue("actionId"));
                sa.setActionName(data.getString("actionName"));
                int devId = data.getIntValue("devId");
                if (devId != 0) {
                    sa.setDevId(devId);
                }
                sa.setDevMac(data.getString("devMac"));
                sa.setDevType(data.getIntValue("devType"));
                sa.setDevVer(data.getIntValue("devVer"));
                sa.setCmd(data.getIntValue("cmd"));
                sa.setData(data.getString("data"));
                sa.setOrders(data.getIntValue("orders"));
                sm.getSceneById(sceneId).addAction(mContext, sa, null);
            }
        }
    }

    /**
     * Handles two gateway formats chosen by ver. From 35 on, entries are attribute records keyed
     * by devId. Below 35, entries name a gateway by mac and name.
     */
    private void updateBoxDataBaseWitchTransaction(JSONArray boxdata, int ver) {
        RoomManager rm = RoomManager.getInstance(mContext);
        for (int i = 0; boxdata != null && i < boxdata.size(); i++) {
            JSONObject boxTempdata = boxdata.getJSONObject(i);

            // The attribute record is added to or updated on the gateway whose device id is devId,
            // so rm.getGateway(devId) must find it. The devices imported just before provide those
            // ids.
            if (boxdata != null && ver >= 35) {
                GatewayAttribute ga = new GatewayAttribute();
                ContentValues value = new ContentValues();
                ga.setId(boxTempdata.getIntValue("id"));
                int devId = boxTempdata.getIntValue("devId");
                ga.setDeviceId(devId);
                ga.setOrders(boxTempdata.getIntValue("orders"));
                ga.setLongitude(boxTempdata.getString("longitude"));
                ga.setLatitude(boxTempdata.getString("latitude"));
                ga.setAltitude(boxTempdata.getString("altitude"));
                ga.setAddressCN(boxTempdata.getString("addressCN"));
                ga.setAddressEN(boxTempdata.getString("addressEN"));
                rm.getGateway(devId).addOrUpdateGatewayInfo(mContext, ga, null);
            } else if (ver < 35) {
                String mac = boxTempdata.getString("mac");
                Device dev = rm.searchDevice(mac);
                if (dev == null) {
                    dev = new Device();
                    dev.setName(boxTempdata.getString("name"));
                    dev.setDevicetype(0);
                    dev.setRctype("GATEWAY");
                    dev.setVer(0);
                    dev.setAddr(mac);
                    dev.setSystemid("");
                    dev.setVisible(1);
                    dev.setRoomId(0);
                    dev.setOrders(1);

                    rm.addGateway(dev, null);
                }
            }
        }
    }

    /**
     * From ver 35, binds each device to its gateway by resolving both addresses with searchDevice.
     * A pair where either address is unknown is skipped; the binding is added on the gateway found
     * by id.
     */
    private void updateSecurityGetwayRelationTransaction(JSONArray relation, int ver) {
        RoomManager rm = RoomManager.getInstance(mContext);
        if (relation != null && ver >= 35) {
            for (int i = 0; i < relation.size(); i++) {
                JSONObject data = relation.getJSONObject(i);
                String gwMac = data.getString("gatewayAddr");
                Device gw = RoomManager.getInstance(mContext).searchDevice(gwMac);
                String devMac = data.getString("deviceAddr");
                Device dev = RoomManager.getInstance(mContext).searchDevice(devMac);
                if (gw != null && dev != null) {
                    rm.getGateway(gw.getId()).addBindedDevice(mContext, dev, null);
                }
            }
        }
    }

    /**
     * From ver 35, adds each key as exported, with no prior clearing in this method. The name is
     * read as an int, and the code comes from "value".
     */
    private void updateDeviceKeyDataBaseWithTransaction(JSONArray devicekeydata, int ver) {
        KeyManager km = KeyManager.getInstance(mContext);
        if (devicekeydata != null && ver >= 35) {
            for (int i = 0; i < devicekeydata.size(); i++) {
                JSONObject KeyTempdata = devicekeydata.getJSONObject(i);
                IRKey key = new IRKey();
                key.setId(KeyTempdata.getIntValue("id"));
                key.setName(KeyTempdata.getIntValue("name"));
                key.setDeviceId(KeyTempdata.getIntValue("deviceId"));
                key.setCodeType(KeyTempdata.getIntValue("codeType"));
                key.setCode(KeyTempdata.getString("value"));
                km.addIRKey(key);
            }
        }
    }

    /**
     * From ver 35, adds each IR library row with its deviceId, codeGroup and data. Like the key
     * import, it does not clear anything first.
     */
    private void updateDeviceHxwKeyDataBaseWithTransaction(JSONArray deviceHxwkeydata, int ver) {
        KeyManager km = KeyManager.getInstance(mContext);
        if (deviceHxwkeydata != null && ver >= 35) {
            for (int i = 0; i < deviceHxwkeydata.size(); i++) {
                JSONObject KeyTempdata = deviceHxwkeydata.getJSONObject(i);
                IRLib lib = new IRLib();
                lib.setId(KeyTempdata.getIntValue("id"));
                lib.setDeviceId(KeyTempdata.getIntValue("deviceId"));
                lib.setCodeGroup(KeyTempdata.getIntValue("codeGroup"));
                lib.setData(KeyTempdata.getString("data"));
                km.addIRLib(lib);
            }
        }
    }


    /**
     * Rebuilds the automation records one at a time. Each add call is followed by data.wait(), and
     * each callback notifies under data's monitor, so records are written in array order and the
     * next add starts only after the previous one has answered. Sections are gated by ver: from 36
     * up to location scene configs, 37 adds night helpers, 38 humidity, 39 smart lock linkages, 40
     * PIR linkages and 46 environment linkages. A lower ver returns at the matching gate.
     */
    private void updateMagicDataBase(final JSONObject data, int ver) throws InterruptedException {
        if (ver >= 36) {
            MagicManager mm = MagicManager.getInstance(mContext);

            // Only these four types are cleared up front; every later type is cleared at its own
            // gate. With ver 37, for example, stored constant humidity records are left as they
            // are.
            mm.deleteAllConstantTemperature();
            mm.deleteAllLocationScene();
            mm.deleteAllReminder();
            mm.deleteAllSceneTimer();

            // The input object itself is the lock. It is held for the whole section and released
            // only inside each wait, so a callback cannot notify before its wait has begun.
            synchronized (data) {
                // This array and the five after it are read without a null check, so data must
                // contain all six keys once ver is 36 or more.
                JSONArray ct = data.getJSONArray("constantTemperature");
                for (int i = 0; i < ct.size(); i++) {
                    JSONObject c = ct.getJSONObject(i);
                    ConstantTemperature constantTemperature = new ConstantTemperature();
                    constantTemperature.setEndTime(c.getString("endTime"));
                    constantTemperature.setId(c.getIntValue("id"));
                    constantTemperature.setName(c.getString("name"));
                    constantTemperature.setRoomId(c.getIntValue("roomId"));
                    constantTemperature.setStartTime(c.getString("startTime"));
                    constantTemperature.setStatus(c.getIntValue("status"));
                    constantTemperature.setTemperature(c.getIntValue("temperature"));
                    // A missing time zone is stored as an empty string, and the server goes
                    // through getServerIp, so a missing server becomes the current control server.
                    constantTemperature.setTimeZone(c.getString("timeZone") == null ? "" : c.getString("timeZone"));
                    constantTemperature.setServer(getServerIp(c.getString("server")));
                    constantTemperature.setServerType(c.getIntValue("serverType"));
                    mm.addConstantTemperature(constantTemperature, new DataModifyHandler<ConstantTemperature>() {
                        @Override
                        public void onResult(ConstantTemperature obj, Exception e) {
                            // On failure the callback still notifies before throwing. The loop's
                            // wait therefore returns and the import goes on with the next record,
                            // while the error is thrown on the callback's thread.
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                // Scene timers refer to scenes by sceneId; the scenes themselves were imported
                // before this method runs.
                JSONArray st = data.getJSONArray("sceneTimer");
                for (int i = 0; i < st.size(); i++) {
                    JSONObject s = st.getJSONObject(i);
                    SceneTimer sceneTimer = new SceneTimer();
                    sceneTimer.setId(s.getIntValue("id"));
                    sceneTimer.setName(s.getString("name"));
                    sceneTimer.setRepeat(s.getIntValue("repeat"));
                    sceneTimer.setSceneId(s.getIntValue("sceneId"));
                    sceneTimer.setStatus(s.getIntValue("status"));
                    sceneTimer.setTime(s.getString("time"));
                    sceneTimer.setTimeZone(s.getString("timeZone") == null ? "" : s.getString("timeZone"));
                    sceneTimer.setServer(getServerIp(s.getString("server")));
                    sceneTimer.setServerType(s.getIntValue("serverType"));
                    mm.addSceneTimer(sceneTimer, new DataModifyHandler<SceneTimer>() {
                        @Override
                        public void onResult(SceneTimer obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                JSONArray re = data.getJSONArray("reminder");
                for (int i = 0; i < re.size(); i++) {
                    JSONObject r = re.getJSONObject(i);
                    Reminder reminder = new Reminder();
                    reminder.setId(r.getIntValue("id"));
                    reminder.setName(r.getString("name"));
                    reminder.setStatus(r.getIntValue("status"));
                    reminder.setType(r.getIntValue("type"));
                    mm.addReminder(reminder, new DataModifyHandler<Reminder>() {
                        @Override
                        public void onResult(Reminder obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                // Reminder-device links are added after the reminders so that each reminderId
                // already exists when its link is written.
                JSONArray rd = data.getJSONArray("reminderDeviceRelation");
                for (int i = 0; i < rd.size(); i++) {
                    JSONObject r = rd.getJSONObject(i);
                    ReminderItem ri = new ReminderItem();
                    ri.setDeviceId(r.getIntValue("deviceId"));
                    ri.setId(r.getIntValue("id"));
                    ri.setReminderId(r.getIntValue("reminderId"));
                    mm.addReminderItem(ri, new DataModifyHandler<ReminderItem>() {
                        @Override
                        public void onResult(ReminderItem obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                // Location scenes are stored before their configs, which the next loop adds using
                // locationSceneId.
                JSONArray ls = data.getJSONArray("locationScene");
                for (int i = 0; i < ls.size(); i++) {
                    JSONObject l = ls.getJSONObject(i);
                    LocationScene locationScene = new LocationScene();
                    locationScene.setDistance(l.getIntValue("distance"));
                    locationScene.setGatewayId(l.getIntValue("gatewayId"));
                    locationScene.setId(l.getIntValue("id"));
                    locationScene.setName(l.getString("name"));
                    mm.addLocationScene(locationScene, new DataModifyHandler<LocationScene>() {
                        @Override
                        public void onResult(LocationScene obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                JSONArray lsc = data.getJSONArray("locationSceneConfig");
                for (int i = 0; i < lsc.size(); i++) {
                    JSONObject l = lsc.getJSONObject(i);
                    LocationSceneConfig conf = new LocationSceneConfig();
                    conf.setId(l.getIntValue("id"));
                    conf.setLocationSceneId(l.getIntValue("locationSceneId"));
                    conf.setSceneId(l.getIntValue("sceneId"));
                    conf.setSchemaType(l.getIntValue("schemaType"));
                    conf.setStatus(l.getIntValue("status"));
                    // The config is added with a null first argument; only the config object and
                    // its ids tie it to its location scene.
                    mm.addLocationSceneConfig(null, conf, new DataModifyHandler<LocationSceneConfig>() {
                        @Override
                        public void onResult(LocationSceneConfig obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                if (ver < 37) {
                    return;
                }

                // Night helpers are cleared only after the ver 37 gate, so data with ver 36 leaves
                // stored night helpers in place.
                mm.deleteAllNightHelper();

                JSONArray nh = data.getJSONArray("nightHelper");
                for (int i = 0; i < nh.size(); i++) {
                    JSONObject n = nh.getJSONObject(i);
                    NightHelper nightHelper = new NightHelper();
                    nightHelper.setEndTime(n.getString("endTime"));
                    nightHelper.setId(n.getIntValue("id"));
                    nightHelper.setName(n.getString("name"));
                    nightHelper.setPIRId(n.getIntValue("PIRId"));
                    nightHelper.setStartTime(n.getString("startTime"));
                    nightHelper.setStatus(n.getIntValue("status"));
                    nightHelper.setTimeZone(n.getString("timeZone") == null ? "" : n.getString("timeZone"));
                    nightHelper.setServer(getServerIp(n.getString("server")));
                    nightHelper.setServerType(n.getIntValue("serverType"));
                    mm.addNightHelper(nightHelper, new DataModifyHandler<NightHelper>() {
                        @Override
                        public void onResult(NightHelper obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                JSONArray nhi = data.getJSONArray("nightHelperConfig");
                for (int i = 0; i < nhi.size(); i++) {
                    JSONObject ji = nhi.getJSONObject(i);
                    NightHelperItem item = new NightHelperItem();
                    // Each night helper item is linked by nightHelperId to a helper added in the
                    // loop above.
                    item.setDeviceId(ji.getIntValue("deviceId"));
                    item.setId(ji.getIntValue("id"));
                    item.setNightHelperId(ji.getIntValue("nightHelperId"));
                    item.setNumber(ji.getIntValue("number"));
                    mm.addNightHelperItem(item, new DataModifyHandler<NightHelperItem>() {
                        @Override
                        public void onResult(NightHelperItem obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }


                if (ver < 38) {
                    return;
                }

                // Constant humidity is cleared through a callback with a null argument. This wait
                // makes the clearing finish before any new humidity record is added.
                mm.deleteConstantHumidity(null, new DataModifyHandler<ConstantHumidity>() {
                    @Override
                    public void onResult(ConstantHumidity obj, Exception e) {
                        if (e != null) {
                            synchronized (data) {
                                data.notify();
                            }
                            throw new RuntimeException(e);
                        } else {
                            synchronized (data) {
                                data.notify();
                            }
                        }
                    }
                });
                data.wait();

                JSONArray cha = data.getJSONArray("constantHumidity");
                for (int i = 0; i < cha.size(); i++) {
                    JSONObject jo = cha.getJSONObject(i);
                    ConstantHumidity ch = new ConstantHumidity();
                    ch.setEndTime(jo.getString("endTime"));
                    ch.setHumidity(jo.getIntValue("humidity"));
                    ch.setId(jo.getIntValue("id"));
                    ch.setName(jo.getString("name"));
                    ch.setRoomId(jo.getIntValue("roomId"));
                    ch.setStartTime(jo.getString("startTime"));
                    ch.setStatus(jo.getIntValue("status"));
                    ch.setTimeZone(jo.getString("timeZone") == null ? "" : jo.getString("timeZone"));
                    ch.setServer(getServerIp(jo.getString("server")));
                    ch.setServerType(jo.getIntValue("serverType"));
                    mm.addConstantHumidity(ch, new DataModifyHandler<ConstantHumidity>() {
                        @Override
                        public void onResult(ConstantHumidity obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                JSONArray chda = data.getJSONArray("constantHumidityDevice");
                // A missing constantHumidityDevice array ends the import here. The smart lock, PIR
                // and environment sections are then skipped even when ver is 39 or more.
                if (chda == null) {
                    return;
                }
                for (int i = 0; i < chda.size(); i++) {
                    JSONObject jo = chda.getJSONObject(i);
                    ConstantHumidityDevice chd = new ConstantHumidityDevice();
                    chd.setDeviceId(jo.getIntValue("deviceId"));
                    chd.setId(jo.getIntValue("id"));
                    chd.setMainId(jo.getIntValue("mainId"));
                    mm.addConstantHumidityDevice(chd, new DataModifyHandler<ConstantHumidityDevice>() {
                        @Override
                        public void onResult(ConstantHumidityDevice obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                if (ver < 39) {
                    return;
                }

                // The clearing happens before the array is read, so with ver 39 or more and no
                // smartLockLinkage key, stored lock linkages are removed and none are added.
                mm.deleteAllSmartLockMagicHelper();

                JSONArray lockLinkage = data.getJSONArray("smartLockLinkage");
                if (lockLinkage == null) {
                    return;
                }
                for (int i = 0; i < lockLinkage.size(); i++) {
                    final JSONObject lock = lockLinkage.getJSONObject(i);
                    //二次协议检测
                    for (String key : lock.keySet()) {
                        // Every key of an entry must be one that getSmartLockLinkageHelperArray
                        // writes, and each key that export writes is accepted. The first unknown
                        // key returns from the whole method, so that entry, the remaining lock
                        // entries and the PIR and environment sections are not imported.
                        if (key.equals("id") || key.equals("type") || key.equals("name")
                                ||
                                key.equals("smartLockId") || key.equals("status") ||
                                key.equals("startTime")
                                || key.equals("endTime") ||
                                key.equals("sceneId")
                                || key.equals("configId") ||
                                key.equals("userName")
                                || key.equals("status") ||
                                key.equals("timeZone")
                                || key.equals("userIds") ||
                                key.equals("server")
                                || key.equals("serverType")) {

                        } else {
                            return;
                        }
                    }

                    SmartLockMagicHelper smartLockMagicHelper = new SmartLockMagicHelper();
                    // configId maps back to the service id, mirroring the export, which wrote the
                    // service id as configId.
                    smartLockMagicHelper.setServiceId(lock.getIntValue("configId"));
                    smartLockMagicHelper.setType(lock.getIntValue("type"));
                    smartLockMagicHelper.setUserName(lock.getString("userName"));
                    smartLockMagicHelper.setName(lock.getString("name"));
                    smartLockMagicHelper.setSmartLockId(lock.getIntValue("smartLockId"));
                    smartLockMagicHelper.setStatus(lock.getIntValue("status"));
                    smartLockMagicHelper.setStartTime(lock.getString("startTime"));
                    smartLockMagicHelper.setEndTime(lock.getString("endTime"));
                    smartLockMagicHelper.setTimeZone(lock.getString("timeZone") == null ? "" : lock.getString("timeZone"));
                    smartLockMagicHelper.setServer(getServerIp(lock.getString("server")));
                    smartLockMagicHelper.setServerType(lock.getIntValue("serverType"));
                    // A missing userIds value is stored as an empty string, as is a missing time
                    // zone.
                    smartLockMagicHelper.setUserIds(lock.getString("userIds") == null ? "" : lock.getString("userIds"));


                    // Each imported helper gets exactly one item, numbered 1, that carries the
                    // row's sceneId and the row's id as its helper id. No id is set on the helper
                    // itself, so the exported id is kept only through the item.
                    List<SmartLockMagicHelperItem> mSmartLockMagicHelperItemList = new ArrayList<>();
                    SmartLockMagicHelperItem smartLockMagicHelperItem = new SmartLockMagicHelperItem();
                    smartLockMagicHelperItem.setLockScenceId(lock.getIntValue("sceneId"));
                    smartLockMagicHelperItem.setSmartLockMagicHelperId(lock.getIntValue("id"));
                    smartLockMagicHelperItem.setNumber(1);
                    mSmartLockMagicHelperItemList.add(smartLockMagicHelperItem);
                    mm.addorUpdateSmartLockMagicHelper(smartLockMagicHelper, mSmartLockMagicHelperItemList, new DataModifyHandler<SmartLockMagicHelper>() {
                        @Override
                        public void onResult(SmartLockMagicHelper obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                if (ver < 40) {
                    return;
                }

                // PIR linkages are cleared before the array is read, so a missing PIRLinkage key
                // leaves none stored.
                mm.deleteAllPirLinkageHelper();

                JSONArray pirLinkage = data.getJSONArray("PIRLinkage");
                if (pirLinkage == null) {
                    return;
                }

                for (int i = 0; i < pirLinkage.size(); i++) {
                    JSONObject pir = pirLinkage.getJSONObject(i);
                    PirLinkageHelper pirLinkageHelper = new PirLinkageHelper();
                    pirLinkageHelper.setName(pir.getString("name"));
                    pirLinkageHelper.setPIRId(pir.getIntValue("PIRId"));
                    pirLinkageHelper.setStartTime(pir.getString("startTime"));
                    pirLinkageHelper.setEndTime(pir.getString("endTime"));
                    pirLinkageHelper.setStatus(pir.getIntValue("status"));
                    pirLinkageHelper.setTimeZone(pir.getString("timeZone"));
                    pirLinkageHelper.setUserName(pir.getString("userName"));
                    pirLinkageHelper.setConfigId(pir.getIntValue("configId"));
                    pirLinkageHelper.setHaveBodySceneId(pir.getIntValue("haveBodySceneId"));
                    pirLinkageHelper.setNoBodySceneId(pir.getIntValue("nobodySceneId"));
                    // Takes toNobodyTimeInteval when that key exists, else toNoBodyTimeInterval. A
                    // row with only toNoBodyTimeInterval 30 stores 30, and a row with neither
                    // stores 0 through getIntValue.
                    pirLinkageHelper.setToNoBodyTimeInterval(pir.containsKey("toNobodyTimeInteval") ? pir.getIntValue("toNobodyTimeInteval") : pir.getIntValue("toNoBodyTimeInterval"));
                    pirLinkageHelper.setServer(getServerIp(pir.getString("server")));
                    pirLinkageHelper.setServerType(pir.getIntValue("serverType"));
                    mm.addOrUpdatePirLinkageHelper(pirLinkageHelper, new DataModifyHandler<PirLinkageHelper>() {
                        @Override
                        public void onResult(PirLinkageHelper obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }

                // Data below ver 46 stops here, leaving stored environment linkages untouched.
                if (ver < 46) {
                    return;
                }
                mm.deleteAllEnvironmentLinkage();

                JSONArray environmentLinkageArry = data.getJSONArray("EnvironmentLinkage");
                if (environmentLinkageArry == null) {
                    return;
                }

                for (int i = 0; i < environmentLinkageArry.size(); i++) {
                    JSONObject environmentObject = environmentLinkageArry.getJSONObject(i);
                    // The exported id is not read; each linkage is added or updated from its other
                    // fields.
                    EnvironmentLinkage environemnt = new EnvironmentLinkage();
                    environemnt.setName(environmentObject.getString("name"));
                    environemnt.setConfigId(environmentObject.getIntValue("configId"));
                    environemnt.setUserName(environmentObject.getString("userName"));
                    environemnt.setRoomId(environmentObject.getIntValue("roomId"));
                    environemnt.setSceneId(environmentObject.getIntValue("sceneId"));
                    environemnt.setScheme(environmentObject.getIntValue("scheme"));
                    environemnt.setLogic(environmentObject.getString("logic"));
                    environemnt.setLogicValue(environmentObject.getString("logicValue"));
                    environemnt.setStartTime(environmentObject.getString("startTime"));
                    environemnt.setEndTime(environmentObject.getString("endTime"));
                    environemnt.setTimeZone(environmentObject.getString("timeZone"));
                    environemnt.setStatus(environmentObject.getIntValue("status"));
                    environemnt.setServer(getServerIp(environmentObject.getString("server")));
                    environemnt.setServerType(environmentObject.getIntValue("serverType"));

                    mm.addOrUpdateEnvironmentLinkage(environemnt, new DataModifyHandler<EnvironmentLinkage>() {
                        @Override
                        public void onResult(EnvironmentLinkage obj, Exception e) {
                            if (e != null) {
                                synchronized (data) {
                                    data.notify();
                                }
                                throw new RuntimeException(e);
                            } else {
                                synchronized (data) {
                                    data.notify();
                                }
                            }
                        }
                    });
                    data.wait();
                }
            }
        }
    }

    /**
     * Imports in dependency order. Rooms come first because the device import resolves room names
     * and passes the room to addDevice. Devices come before gateways, light groups and bindings,
     * which look devices up by id or address. Scenes come before scene actions, which are attached
     * through getSceneById. Only after these are written are the automation records imported.
     */
    public void updateDataBase(JSONObject sysData, int ver) throws Exception {
        JSONArray roomdata = sysData.getJSONArray("room");
        // Rooms are cleared and rewritten here even when sysData has no "room" key.
        updateRoomDataBaseWithTransaction(roomdata, ver);

        JSONArray devicedata = sysData.getJSONArray("device");
        updateDeviceDataBaseWithTransaction(devicedata, ver);

        JSONArray boxdata = sysData.getJSONArray("gateway");
        // Gateways follow the devices, so the ver 35 branch can find each gateway by device id and
        // the legacy branch can see whether a gateway's mac already exists.
        updateBoxDataBaseWitchTransaction(boxdata, ver);

        JSONArray scenedata = sysData.getJSONArray("scene");
        updateSceneDataBaseWithTransaction(scenedata, ver);

        JSONArray sceneActiondata = sysData.getJSONArray("sceneAction");
        updateSceneActionDataBase(sceneActiondata, ver);

        JSONArray devicekeydata = sysData.getJSONArray("deviceKey");
        updateDeviceKeyDataBaseWithTransaction(devicekeydata, ver);

        JSONArray devicekeyHxwdata = sysData.getJSONArray("IRLib");
        updateDeviceHxwKeyDataBaseWithTransaction(devicekeyHxwdata, ver);

        JSONArray lightGroupdata = sysData.getJSONArray("lightGroup");
        // Light groups follow the devices because both their id and their address lookups need the
        // device table already rebuilt.
        updateLightGroupDataBase(lightGroupdata);

        JSONArray rl_device_gateway = sysData.getJSONArray("rl_device_gateway");
        updateSecurityGetwayRelationTransaction(rl_device_gateway, ver);

        // Both managers run loadData after every base table is written and before the automation
        // records, which are added through MagicManager.
        RoomManagerImp.getInstance(mContext).loadData();
        SceneManagerImp.getInstance(mContext).loadData();
        // The whole sysData object is passed because the automation sections read many of its
        // keys, and its monitor becomes the lock for their callbacks.
        updateMagicDataBase(sysData, ver);
    }

    // Replaces the legacy control server address with the current one; a missing server falls back to it too.
    private String getServerIp(String server) {
        // Starts from the current control server address, which is what a null server returns.
        String ip = PublishHelper.getControlServerIP();
        if (null != server) {
            if (server.equalsIgnoreCase("203.0.113.231")) {
                ip = PublishHelper.getControlServerIP();
            } else {
                // Any other non-null address is returned unchanged.
                ip = server;
            }
        }

        return ip;
    }
}
