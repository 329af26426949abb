/*
 * Keeps in-memory caches of rooms, devices, device groups and gateway attributes that are loaded
 * from local DAO tables, and applies changes to both the tables and the caches. A lazily created
 * singleton fills every cache when it is built, in this order: rooms, then devices, then groups
 * (which look up member ids in the device cache), then gateway attributes. Lookups by id, name,
 * address or type read the caches, while gateway-binding queries read their table on each call.
 * The asynchronous write methods run one at a time on a single-worker executor. Each writes the
 * table, updates the matching cache where there is one, notifies listeners for room and device
 * changes, and reports to an optional handler; without a handler, a thrown failure is rethrown on
 * the worker thread.
 */
package com.ixdelor.ismartandroid2.manager;

import android.content.Context;

import com.ixdelor.ismartandroid2.listener.RoomManagerListener;
import com.ixdelor.ismartandroid2.model.Device;
import com.ixdelor.ismartandroid2.model.DeviceGroup;
import com.ixdelor.ismartandroid2.model.GatewayAttribute;
import com.ixdelor.ismartandroid2.model.GatewayInfo;
import com.ixdelor.ismartandroid2.model.Group;
import com.ixdelor.ismartandroid2.model.RlDeviceGateway;
import com.ixdelor.ismartandroid2.model.Room;
import com.ixdelor.ismartandroid2.utils.ConvertUtils;
import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.sdk.dao.DaoFactory;
import com.ixdelor.sdk.dao.DaoInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manager RoomModel & DeviceModel LocalTable ;
 *
 */
public class RoomManagerImp {
    private static final String TAG="RoomManagerImp";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile RoomManagerImp mInstance = null;

    private DaoInterface<Room> roomDao;
    private DaoInterface<Device> deviceDao;
    private DaoInterface<GatewayAttribute> gatewayDao;
    private DaoInterface<Group> mDeviceGroupDao;
    private DaoInterface<RlDeviceGateway> mRLDeviceGatewayDao;

    private volatile ConcurrentHashMap<Integer, Room> mRooms; // key=id
    private volatile ConcurrentHashMap<Integer, Device> mDevices; // key=id
    private volatile ConcurrentHashMap<Integer, GatewayAttribute> gatewayOtherInfo; // key=deviceId
    private volatile ConcurrentHashMap<Integer, List<Device>> mDeviceGroups; // key=main device id

    /**
     * A copy-on-write list, so listeners can be added or removed while a worker task is looping
     * over them to send a notification.
     */
    private List<RoomManagerListener> listListener;

    /**
     * The context from the first getInstance call. It is kept to open the DAOs and to reach
     * SceneManagerImp when a device is deleted.
     */
    private Context mContext;

    /**
     * Has one worker thread, so queued write tasks run strictly in submission order and never
     * overlap one another.
     */
    private ExecutorService mPool;

    /**
     * Only the first caller's context is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static RoomManagerImp getInstance(Context context){
        if(mInstance==null){
            synchronized (RoomManagerImp.class) {
                if(mInstance==null){
                    mInstance=new RoomManagerImp(context);
                }
            }
        }
        return mInstance;
    }

    private RoomManagerImp(Context context) {
        mContext = context;

        roomDao=DaoFactory.getDao(1,context);
        deviceDao=DaoFactory.getDao(2,context);
        gatewayDao=DaoFactory.getDao(6,context);
        mDeviceGroupDao=DaoFactory.getDao(9,context);
        mRLDeviceGatewayDao=DaoFactory.getDao(10,context);

        mRooms = new ConcurrentHashMap<Integer, Room>();

        mDevices=new ConcurrentHashMap<Integer, Device>();

        gatewayOtherInfo = new ConcurrentHashMap<Integer, GatewayAttribute>();
        
        mDeviceGroups=new ConcurrentHashMap<Integer, List<Device>>();

        listListener =new CopyOnWriteArrayList<RoomManagerListener>();

        mPool = Executors.newFixedThreadPool(1);

        // Loads every cache on the constructing thread, inside getInstance's lock, so the first
        // getInstance call waits for the full database read.
        loadData();
    }

    /**
     * Clears all caches and the room and device tables, calls the room DAO's initData, then
     * reloads. Any exception from these steps reaches the caller, and the caches may stay partly
     * cleared.
     */
    public void reInitData() throws Exception{
        deleteAllRoom();
        deleteAllDevice();
        roomDao.initData();
        loadData();
    }

    /**
     * Devices must load before groups and after rooms: loadDeviceGroup, called from getDeviceData,
     * resolves member ids against the device cache filled just before it.
     */
    public void loadData() {
        getRoomData();
        getDeviceData();
        getGatewayOtherInfo();
    }

    public void addRoomManagerListener(RoomManagerListener listener) {
        listListener.add(listener);
    }

    public void removeRoomManagerListener(RoomManagerListener listener) {
        listListener.remove(listener);
    }


    /**
     * The map is cleared before refilling, so a reader on another thread can briefly see no rooms.
     */
    protected void getRoomData() {
        mRooms.clear();
        List<Room> devList=getAllRoom();
        for(Room roomModel:devList){
            mRooms.put(roomModel.getId(), roomModel);
        }
        GLog.v("RoomManager","Room size:"+mRooms.size());
    }


    /**
     * Replaces the device cache with every row from the device table, then rebuilds the group
     * cache from it.
     */
    private void getDeviceData(){
        mDevices.clear();
        List<Device> devList=queryAllDevice();
        for(Device device:devList){
            mDevices.put(device.getId(), device);
        }
        loadDeviceGroup();
    }

    /**
     * Builds one list per main device id from the group rows, taken in their stored order. For
     * example, rows (main 5, member 7) and (main 5, member 9), where 9 is not cached, give 5 →
     * [device 7]. A main id whose members are all missing still gets an empty list.
     */
    public void loadDeviceGroup(){
        try{
            mDeviceGroups.clear();
            List<Group> groups=getAllGroup();
            for(Group deviceGroup:groups){
                int id=deviceGroup.getMainDevId();
                List<Device> src=mDeviceGroups.get(id);
                if(src==null){
                    src=new ArrayList<Device>();
                    mDeviceGroups.put(id, src);
                }
                // Members are taken from the device cache, so a group row that points to a deleted
                // device is skipped instead of adding null.
                Device member=mDevices.get(deviceGroup.getMemberDevId());
                if(member!=null){
                    src.add(member);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Reads the group table directly on each call, ordered by "orders"; the cache is not used.
     */
    public List<Group> getAllGroup() throws Exception{
        return mDeviceGroupDao.getItemByFeiled(null, null, "orders");
    }

    /**
     * Keyed by device id, so when two attribute rows share a device id, the one read later
     * replaces the earlier one.
     */
    private void getGatewayOtherInfo() {
        gatewayOtherInfo.clear();
        List<GatewayAttribute> list=getAllGatewayInfo();
        for (GatewayAttribute model : list) {
            gatewayOtherInfo.put(model.getDeviceId(), model);
        }
    }

    public Room getRoomById(int id){
        return mRooms.get(id) ;
    }

    /**
     * Matches without regard to case and returns the first hit in map iteration order. Among rooms
     * whose names differ only in case, which one is returned is not fixed. Returns null when
     * nothing matches.
     */
    public Room getRoomByName(String name){
        Room room=null;
        for(Room value:mRooms.values()){
            if(value.getName().equalsIgnoreCase(name)){
                room=value;
                break;
            }
        }
        return room;
    }

    /**
     * Runs the synchronous addRoom on the worker, then notifies listeners, and only then calls the
     * handler. On failure the handler receives the same room object together with the exception.
     */
    public void addRoom(final Room room,final DataModifyHandler<Room> handle){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    addRoom(room);
                    for (RoomManagerListener roomManagerListener : listListener) {
                        roomManagerListener.didAddRoom(room);
                    }
                    if(handle!=null){
                        handle.onResult(room, null);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    if(handle!=null){
                        handle.onResult(room, ex);
                    }else{
                        throw new RuntimeException(ex);
                    }
                }
            }
        });
    }

    /**
     * An orders value of -1 asks for automatic placement after every existing room. For example,
     * rooms with orders 0 and 2 give the new room order 3.
     */
    public void addRoom(Room room) throws Exception{
        if(room.getOrders()==-1){
            room.setOrders(getMaxOrderInRoom());
        }
        // The id returned by insertItem overwrites whatever id the caller set, and the caller's
        // own object is then cached under that id.
        room.setId(roomDao.insertItem(room));
        mRooms.put(room.getId(), room);
    }

    /**
     * Caches the caller's object itself, not a copy, once the table update succeeds.
     */
    public void updateRoom(final Room model,final DataModifyHandler<Room> handle){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    // A null model or an id missing from the cache reports "room not found!" and
                    // touches no table.
                    if(model!=null&&mRooms.containsKey(model.getId())){
                        // Listeners and the handler are told of the update only when updateItem
                        // succeeds. Otherwise the handler gets "update failed.".
                        if(roomDao.updateItem(model)){
                            mRooms.put(model.getId(), model);
                            for (RoomManagerListener listener : listListener) {
                                listener.didUpdateRoom(model);
                            }
                            if(handle!=null){
                                handle.onResult(model, null);
                            }
                        }else if(handle!=null){
                            handle.onResult(model, new RuntimeException("update failed."));
                        }
                    }else if(handle!=null){
                        handle.onResult(model, new RuntimeException("room not found!"));
                    }
                }catch(Exception ex){
                    if(handle!=null){
                        handle.onResult(model, ex);
                    }else{
                        throw new RuntimeException(ex);
                    }
                }

            }
        });
    }

    /**
     * Deletes only the room row. Devices that still carry this room id stay in the device cache,
     * so room lookups for them return null afterwards.
     */
    public void deleteRoom(final Room room,final DataModifyHandler<Room> handle){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    List<String> con=new ArrayList<String>();
                    // Conditions are passed to the DAO as "column=value" strings, here the room's
                    // id.
                    con.add("id="+room.getId());
                    if(roomDao.deleteItemByFeiled(con, null)){
                        mRooms.remove(room.getId());
                        for (RoomManagerListener listener : listListener) {
                            listener.didRemoveRoom(room);
                        }
                        if(handle!=null){
                            handle.onResult(room, null);
                        }
                    }else if(handle!=null){
                        handle.onResult(room, new RuntimeException("delete failed."));
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    if(handle!=null){
                        handle.onResult(room, ex);
                    }else{
                        throw new RuntimeException(ex);
                    }
                }

            }
        });
    }

    /**
     * Package-private. Empties all four caches but deletes rows only from the room table. The
     * device table is left for deleteAllDevice, which reInitData calls next.
     */
    void deleteAllRoom() throws Exception {
        mRooms.clear();
        mDevices.clear();
        mDeviceGroups.clear();
        gatewayOtherInfo.clear();
        roomDao.deleteItemByFeiled(null, null);
    }

    /**
     * Removes every device row and the device cache. The group, gateway and binding tables are not
     * touched.
     */
    public void deleteAllDevice() throws Exception{
        mDevices.clear();
        deviceDao.deleteItemByFeiled(null, null);
    }

    /**
     * Takes a snapshot of (id, orders) pairs, then sorts and resolves them through getRoomsByIds,
     * so the result follows room order and not map order.
     */
    public List<Room> getAllRoomSortByOrder() {
        Iterator<Entry<Integer, Room>> ite=mRooms.entrySet().iterator();
        int[][] arr=new int[mRooms.size()][2];
        int i=0;
        // The array is sized from size() before iterating. The concurrent map's iterator may show
        // rooms added meanwhile, and the i < length guard stops those extra entries from
        // overflowing the array.
        while(ite.hasNext()&&i<arr.length){
            Entry<Integer, Room> value=ite.next();
            arr[i][0]=value.getKey();
            arr[i][1]=value.getValue().getOrders();
            i++;
        }
        // Passes the count actually filled, so rows left at zero (when rooms were removed during
        // the walk) are neither sorted nor looked up.
        return getRoomsByIds(arr,i);
    }

    /**
     * Sorts the first end rows with ConvertUtils.quickSortAesc, then looks each id up again in the
     * cache. With end 0 the result is an empty list.
     */
    private List<Room> getRoomsByIds(int arr[][],int end) {
        long time=System.currentTimeMillis();
        ConvertUtils.quickSortAesc(arr, 0, end-1);
        GLog.v("RoomManager","Spend Time:"+(System.currentTimeMillis()-time));
        List<Room> list=new ArrayList<Room>();
        for(int j=0;j<end;j++){
            try {
                Room cached=mRooms.get(arr[j][0]);
                // A room removed after the snapshot is skipped, so the list can be shorter than
                // end.
                if(cached==null){
                    continue;
                }
                // Callers receive clones, so editing a returned room does not change the cached
                // one.
                Room model=(Room) cached.clone();
                list.add(model);
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }
        return list;
    }

    /**
     * 
     * @return an order above every room's order (0 if there are no rooms)
     */
    private int getMaxOrderInRoom() {
        // Tracks one above the highest order seen. For example, orders 0 and 4 give 5, and
        // negative orders alone leave 0.
        int order = 0;
        Iterator<Entry<Integer, Room>> ite = mRooms.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<Integer, Room> value = ite.next();
            if (value.getValue().getOrders() >= order) {
                order = value.getValue().getOrders() + 1;
            }
        }
        return order;
    }

    /**
     * Compares names exactly, with case counting, unlike getRoomByName, which ignores case.
     */
    public boolean checkRoomNameExists(String name){
        boolean flag=false;
        Iterator<Entry<Integer,Room>> ite=mRooms.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<Integer, Room> value = ite.next();
            if(value.getValue().getName().equals(name)){
                flag=true;
                break;
            }
        }
        return flag;
    }

    /**
     * Wraps any DAO failure in a RuntimeException, so a failed room read during construction
     * aborts getInstance.
     */
    private List<Room> getAllRoom(){
        try{
            return roomDao.getItemByFeiled(null, null,"orders");
        }catch(Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public Device getDeviceById(int id) {
        return mDevices.get(id);
    }

    /**
     * Compares addresses without regard to case and returns the first match in iteration order, or
     * null.
     */
    public Device getDeviceByMac(String mac) {
        Device device=null;
        for(Device d:mDevices.values()){
            if(d.getAddr().equalsIgnoreCase(mac)){
                device=d;
                break;
            }
        }
        return device;
    }

    /**
     * Resolves the gateway as the cached device whose id equals the box id of the device's room.
     * Returns null when the device, its room, or that box device is not cached.
     */
    public Device searchGatewayByDeviceId(int id){
        Device deviceModel=mDevices.get(id);
        if(deviceModel==null){
            return null;
        }else{
            Room room=mRooms.get(deviceModel.getRoomId());
            return room==null?null:mDevices.get(room.getBoxId());
        }
    }

    /**
     * Matches addresses exactly, with case counting, unlike getDeviceByMac, and uses the first
     * device found.
     */
    public Device searchGatewayByDeviceMac(String mac){
        for(Device d:mDevices.values()){
            if(d.getAddr().equals(mac)){
                Room room=mRooms.get(d.getRoomId());
                return mDevices.get(room.getBoxId());
            }
        }
        return null;
    }

    /**
     * Inserts a device synchronously and caches the caller's instance. A non-null room sets the
     * device's room id before the insert.
     */
    public void addDevice(Room room,Device device) throws Exception{
        int deviceType=device.getDevicetype();
        List<Device> list=null;
        // For device type 48 with a given room, collects the devices of that type already in the
        // room, so a second one can be refused.
        if(48==deviceType){
            if(room!=null){
                list=new ArrayList<Device>();
                for(Device d:getDeviceAtRoom(room.getId())){
                    if(d!=null&&d.getDevicetype()==deviceType){
                        list.add(d);
                    }
                }
            }
        }
        // The list is non-null only in the type-48 case. If it has any entries, the exception is
        // thrown before anything is written.
        if(list!=null&&list.size()>0){
            throw new Exception("The " + deviceType
                    + " device  count can't more than one");
        }else{
            if(room!=null){
                device.setRoomId(room.getId());
            }
            // Automatic placement adds one more to getMaxOrderInDevice's result. For example,
            // existing orders 0 and 3 make getMaxOrderInDevice return 4, and the device gets 5.
            if(device.getOrders()==-1){
                device.setOrders(getMaxOrderInDevice() + 1);
            }
            device.setId(deviceDao.insertItem(device));
            mDevices.put(device.getId(), device);
        }
    }

    /**
     * Unlike addRoom, the handler is called before listeners are notified. Listeners receive the
     * room exactly as passed, which may be null.
     */
    public void addDevice(final Room room, final Device device, final DataModifyHandler<Device> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    addDevice(room, device);
                    if(handler!=null){
                        handler.onResult(device, null);
                    }
                    for (RoomManagerListener roomManagerListener : listListener) {
                        roomManagerListener.didAddRoomDevice(room, device);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                    if(handler!=null){
                        handler.onResult(device, ex);
                    }else{
                        throw new RuntimeException(ex);
                    }
                }
            }
        });

    }

    /**
     * Always stores order 0 and takes the id returned by insertItem. The cache is keyed by device
     * id, so adding a second attribute for the same device replaces the cached one.
     */
    public void addGatewayInfo(final GatewayAttribute ga, final DataModifyHandler<GatewayAttribute> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    ga.setOrders(0);
                    ga.setId(gatewayDao.insertItem(ga));
                    gatewayOtherInfo.put(ga.getDeviceId(), ga);
                    if(handler!=null){
                        handler.onResult(ga, null);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(handler!=null){
                        handler.onResult(ga, e);
                    }else{
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * The cache entry is replaced whatever updateItem returns. Only an exception is reported to
     * the handler as a failure.
     */
    public void updateGatewayInfo(final GatewayAttribute ga,final DataModifyHandler<GatewayAttribute> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{

                    gatewayDao.updateItem(ga);
                    gatewayOtherInfo.put(ga.getDeviceId(), ga);
                    if(handler!=null){
                        handler.onResult(ga, null);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(handler!=null){
                        handler.onResult(ga, e);
                    }else{
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * The row is deleted by its own id, while the cache entry is removed by device id, so both ids
     * on the object must be set.
     */
    public void deleteGatewayInfo(final GatewayAttribute ga,final DataModifyHandler<GatewayAttribute> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    List<String> con=new ArrayList<String>();
                    con.add("id="+ga.getId());
                    gatewayDao.deleteItemByFeiled(con, null);
                    gatewayOtherInfo.remove(ga.getDeviceId());
                    if(handler!=null){
                        handler.onResult(ga, null);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(handler!=null){
                        handler.onResult(ga, e);
                    }else{
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }

    /**
     * The cache is checked first, so a device unknown to the cache is reported as "device not
     * found." even if a table row exists.
     */
    public void deleteDevice(final Device device,final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    if(!mDevices.containsKey(device.getId())){
                        if(handler!=null){
                            handler.onResult(device, new Exception("device not found."));
                        }
                        return;
                    }
                    List<String> con=new ArrayList<String>();
                    con.add("id="+device.getId());
                    if(deviceDao.deleteItemByFeiled(con, null)){
                        mDevices.remove(device.getId());
                        // Passes the deleted device's id to SceneManagerImp's
                        // deleteSceneActionByDeviceId, using the stored context.
                        SceneManagerImp.getInstance(mContext).deleteSceneActionByDeviceId(device.getId());
                        
                        // Drops the group led by this device, then removes it from every other
                        // group's member list, so no cached group keeps pointing at it.
                        mDeviceGroups.remove(device.getId());
                        for(List<Device> l:mDeviceGroups.values()){
                            Iterator<Device> it=l.iterator();
                            while(it.hasNext()){
                                Device d=it.next();
                                if(d.getId()==device.getId()){
                                    it.remove();
                                }
                            }
                        }
                        
                        for (RoomManagerListener listener : listListener) {
                            // The room is looked up from the cache at notification time, so
                            // listeners receive null when the room no longer exists.
                            listener.didRemoveDevice(mRooms.get(device.getRoomId()),device);
                        }
                        if(handler!=null){
                            handler.onResult(device, null);
                        }
                    }else{
                        if(handler!=null){
                            handler.onResult(device, new Exception("delete failed."));
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(handler!=null){
                        handler.onResult(device, e);
                    }else{
                        throw new RuntimeException(e);
                    }
                }
            }
        });

    }

    /**
     * Compares the cached copy with the new values so that a change of room can be reported as a
     * move.
     */
    public void updateDevice(final Device device,final DataModifyHandler<Device> handler) {
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try{
                    Device old=mDevices.get(device.getId());
                    if(old==null){
                        if(handler!=null){
                            handler.onResult(device, new Exception("device not found."));
                        }
                    }else{
                        if(deviceDao.updateItem(device)){
                            int oldRoomId=old.getRoomId();
                            // Two separate clones are made: one is cached and one goes to
                            // listeners, so neither shares state with the caller's object or with
                            // the other.
                            Device newDevice = (Device) device.clone();
                            mDevices.put(device.getId(), (Device) device.clone());
                            Room newRoom=mRooms.get(device.getRoomId());
                            // A changed room id gives each listener a remove from the old room
                            // followed by an add to the new room. Otherwise each listener gets a
                            // single update.
                            if(oldRoomId!=device.getRoomId()){
                                Room oldRoom=mRooms.get(oldRoomId);
                                for (RoomManagerListener listener : listListener) {
                                    listener.didRemoveDevice(oldRoom, old);
                                    listener.didAddRoomDevice(newRoom, newDevice);
                                }
                            }else{
                                for (RoomManagerListener listener : listListener) {
                                    listener.didUpdateDevice(newRoom, newDevice);
                                }
                            }
                            if(handler!=null){
                                handler.onResult(device, null);
                            }
                        }else if(handler!=null){
                            handler.onResult(device, new Exception("update failed."));
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    if(handler!=null){
                        handler.onResult(device, e);
                    }else{
                        throw new RuntimeException(e);
                    }
                }
            }
        });

    }

    /**
     * Filters the device cache by room and by a category name, then sorts by orders through
     * sortDevice.
     */
    public List<Device> getDeviceByTypeAtRoom(String deviceType,int roomId){
        Iterator<Entry<Integer, Device>> ite=mDevices.entrySet().iterator();
        int[][] arr=new int[mDevices.size()][2];
        int i=0;
        while(ite.hasNext()&&i<arr.length){
            Entry<Integer,Device> value=ite.next();
            Device model=value.getValue();
            int dt=model.getDevicetype();
            // A roomId of -1 means every room.
            if(model.getRoomId()==roomId||roomId==-1){
                // Each named category is a fixed set of device type codes (YW_LIGHT matches rctype
                // strings instead). Only ENVIRONMENT is matched without regard to case.
                if("LIGHT".equals(deviceType)){
                    if(dt ==16||dt ==16||dt ==16){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("YW_LIGHT".equals(deviceType)){
                    if(model.getRctype().equals("YWLIGHT")||model.getRctype().equals("YWLIGHTCONTROL")){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("IR_BOX".equals(deviceType)){
                    if(dt ==32||dt ==69){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("SECURITY".equals(deviceType)){
                    if(dt ==62001||dt ==62257||dt ==51){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("IR".equals(deviceType)){
                    if(dt ==61984||dt ==61728||dt ==62496||dt ==63776||dt ==62752
                    		||dt ==64032||dt ==62240||dt ==63008){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("ENVIRONMENT".equalsIgnoreCase(deviceType)){
                    if(dt ==48||dt ==48||dt ==100){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("SWITCH".equals(deviceType)){
                    if(dt ==29||dt ==30||dt ==31||dt ==28
                        ||dt ==24||dt ==25||dt ==26||dt ==27||dt ==65||dt ==64){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("CURTAIN".equals(deviceType)){
                    if(dt ==66||dt ==63298||dt ==63042||dt ==62786||dt ==62530
                            ||dt ==67||dt ==70){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("GATEWAY_ALL".equals(deviceType)){
                    if(dt ==0){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if("PIR".equals(deviceType)){
                    if(dt ==51||dt ==48){
                        arr[i][0]=value.getKey();
                        arr[i][1]=value.getValue().getOrders();
                        i++;
                    }
                }else if(model.getRctype().equalsIgnoreCase(deviceType)){
                    arr[i][0]=value.getKey();
                    arr[i][1]=value.getValue().getOrders();
                    i++;
                }

            }
        }
        GLog.i("RoomManagerImp", "device type:"+deviceType+" count:"+i);
        return sortDevice(arr,i);
    }

    /**
     * Same snapshot-and-sort pattern as getAllRoomSortByOrder, restricted to one room id.
     */
    public List<Device> getDeviceAtRoom(int roomId) {
        Iterator<Entry<Integer, Device>> ite=mDevices.entrySet().iterator();
        int[][] arr=new int[mDevices.size()][2];
        int i=0;
        while(ite.hasNext()&&i<arr.length){
            Entry<Integer,Device> value=ite.next();
            Device model=value.getValue();
            if(model.getRoomId()==roomId){
                arr[i][0]=value.getKey();
                arr[i][1]=value.getValue().getOrders();
                i++;
            }
        }
        return sortDevice(arr,i);
    }

    /**
     * Unlike getRoomsByIds, an id removed from the cache after the snapshot adds a null entry
     * instead of being skipped, so callers should allow for nulls.
     */
    private List<Device> sortDevice(int arr[][],int end) {
        ConvertUtils.quickSortAesc(arr, 0, end-1);

        List<Device> list=new ArrayList<Device>();
        for(int j=0;j<end;j++){
            Device model=mDevices.get(arr[j][0]);
            if(model!=null){
                try {
                    model=(Device) model.clone();
                } catch (CloneNotSupportedException e) {
                    throw new RuntimeException(e);
                }
            }
            list.add(model);
        }
        return list;
    }

    /**
     * Wraps a DAO failure in a RuntimeException, which stops the cache load.
     */
    private List<Device> queryAllDevice(){
        try {
            return deviceDao.getItemByFeiled(null, null,"orders");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A new list, but it holds the cached device objects themselves, not clones.
     */
    public List<Device> getAllDevice(){
    	
    	List<Device> result = new ArrayList<Device>();
    	result.addAll(mDevices.values());
        return result;
    }

    /**
     * Returns one above the highest device order, or 0 when there are no devices. For example,
     * orders 2 and 5 give 6.
     */
    public int getMaxOrderInDevice(){
        int order=0;
        Iterator<Entry<Integer, Device>> ite=mDevices.entrySet().iterator();
        while(ite.hasNext()){
            Entry<Integer, Device> value=ite.next();
            if(value.getValue().getOrders()>=order){
                order=value.getValue().getOrders()+1;
            }
        }
        return order;
    }

    /**
     * Returns the cached list itself, or null when the device leads no group, so edits by the
     * caller change the cache.
     */
    public List<Device> getDeviceGroup(int id){
        return mDeviceGroups.get(id);
    }
    
    /**
     * Replaces a group's rows: it deletes every row with this main id, then inserts one row per
     * device, numbered by position.
     */
    public void saveDeviceGroup(final DeviceGroup group, final List<Device> devices,final DataModifyHandler<DeviceGroup> handler){
        mPool.execute(new Runnable() {
            
            @Override
            public void run() {
                try{
                    List<String> con=new ArrayList<String>();
                    con.add("mainDevId="+group.getId());
                    // If an insert fails after this delete, the table keeps only the rows written
                    // so far, while the cache still holds the old list.
                    mDeviceGroupDao.deleteItemByFeiled(con, null);
                    int i=0;
                    for(Device device:devices){
                        Group g=new Group();
                        g.setDeviceType(device.getDevicetype());
                        g.setMainDevId(group.getId());
                        g.setMemberDevId(device.getId());
                        // The position in the given list becomes the stored order, so reloading
                        // rebuilds members in the same sequence.
                        g.setOrder(i);
                        mDeviceGroupDao.insertItem(g);
                        i++;
                    }
                    // Caches the caller's list instance, so later changes to that list show up in
                    // getDeviceGroup.
                    mDeviceGroups.put(group.getId(), devices);
                    if(handler!=null){
                        handler.onResult(group, null);
                    }
                }catch(Exception e){
                    if(handler!=null){
                        e.printStackTrace();
                        handler.onResult(group, e);
                    }else{
                        throw new RuntimeException(e);
                    }
                }
            }
        });
    }
    /**
     * Clears the group cache and deletes every group row.
     */
    public void deleteAllDeviceGroup() throws Exception{
        mDeviceGroups.clear();
        mDeviceGroupDao.deleteItemByFeiled(null, null);
    }

    /**
     * Writes only the table. The group cache sees the row after the next loadDeviceGroup.
     */
    public void addGroup(Group g) throws Exception{
        mDeviceGroupDao.insertItem(g);
    }

    /**
     * Unlike the room and device loaders, a read failure here is only logged, and an empty list is
     * returned.
     */
    private List<GatewayAttribute> getAllGatewayInfo(){
        List<GatewayAttribute> list=new ArrayList<GatewayAttribute>();
        try {
            list=gatewayDao.getItemByFeiled(null, null,"orders");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists type-0 devices as gateways. Each gets a cloned device and, when one is cached for that
     * device id, its gateway attribute.
     */
    public List<GatewayInfo> getAllGateway(){
        List<GatewayInfo> list = new ArrayList<GatewayInfo>();
        Iterator<Entry<Integer, Device>> ite = mDevices.entrySet().iterator();
        while (ite.hasNext()) {
            Entry<Integer, Device> value = ite.next();
            Device model=null;
            try {
                model=(Device) value.getValue().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            if (model.getDevicetype() == 0|| model.getDevicetype() == 0) {
                GatewayInfo gateway=new GatewayInfo();
                gateway.setDeviceInfo(model);
                GatewayAttribute temp = gatewayOtherInfo.get(model.getId());
                if (temp != null) {
                	gateway.setGatewayOtherInfo(temp);
                }
                list.add(gateway);
            }
        }
        return list;
    }

    /**
     * Unlike getAllGateway, this uses the cached device itself rather than a clone, and sets the
     * attribute even when it is null. Returns null if the id is not cached.
     */
    public GatewayInfo getGateway(int id){
        Device device=mDevices.get(id);
        GatewayInfo info=null;
        if(device!=null){
            GatewayAttribute temp=gatewayOtherInfo.get(id);
            info=new GatewayInfo();
            info.setDeviceInfo(device);
            info.setGatewayOtherInfo(temp);
        }
        return info;
    }

    /**
     * Records the device–gateway link only in the binding table. No cache is kept for bindings.
     */
    public void bindDeviceToGateway(final int gatewayId,final int deviceId,final DataModifyHandler<Device> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                RlDeviceGateway rl=new RlDeviceGateway();
                rl.setDeviceId(deviceId);
                rl.setGatewayId(gatewayId);
                try {
                    List<String> con=new ArrayList<String>();
                    con.add("deviceId="+deviceId);
                    // Existing rows for the device are deleted before the insert, so binding
                    // through this method leaves at most one gateway per device.
                    mRLDeviceGatewayDao.deleteItemByFeiled(con, null);
                    mRLDeviceGatewayDao.insertItem(rl);
                    if(handler!=null){
                        // The handler receives the cached device, which is null if the id is
                        // unknown. On error it receives null together with the exception.
                        handler.onResult(mDevices.get(deviceId), null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(handler==null){
                        throw new RuntimeException(e);
                    }else{
                        handler.onResult(null, e);
                    }
                }
            }
        });
    }

    /**
     * Removes every binding row for the device. Success is reported even when there was nothing to
     * delete.
     */
    public void unbindDeviceToGateway(final int deviceId,final DataModifyHandler<Device> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<String> con=new ArrayList<String>();
                    con.add("deviceId="+deviceId);
                    mRLDeviceGatewayDao.deleteItemByFeiled(con, null);
                    if(handler!=null){
                        handler.onResult(mDevices.get(deviceId),null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if(handler==null){
                        throw new RuntimeException(e);
                    }else{
                        handler.onResult(null, e);
                    }
                }
            }
        });
    }

    /**
     * Queries the binding table on every call and maps device ids through the cache. Ids that are
     * no longer cached add null entries.
     */
    public List<Device> getAllDeviceBindedToGateway(int gatewayId){
        List<Device> result=new ArrayList<Device>();
        try {
            List<String> con=new ArrayList<String>();
            con.add("gatewayId="+gatewayId);
            List<RlDeviceGateway> rl = mRLDeviceGatewayDao.getItemByFeiled(con, null, null);
            for (RlDeviceGateway rlDeviceGateway : rl) {
                result.add(mDevices.get(rlDeviceGateway.getDeviceId()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Returns every binding row straight from the table.
     */
    public List<RlDeviceGateway> getDeviceGateways() throws Exception{
        return mRLDeviceGatewayDao.getItemByFeiled(null, null, null);
    }
    
    /**
     * Uses only the first binding row found and resolves it through getGateway. Returns null when
     * there is no row or the gateway device is not cached.
     */
    public GatewayInfo getBindedGateway(int deviceId){
        List<String> con=new ArrayList<String>();
        con.add("deviceId="+deviceId);
        GatewayInfo gi=null;
        try {
            List<RlDeviceGateway> rl = mRLDeviceGatewayDao.getItemByFeiled(con, null, null);
            if(rl.size()>0){
                gi=getGateway(rl.get(0).getGatewayId());
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return gi;
    }
    /**
     * Returns false when any other device already uses the name, ignoring case and surrounding
     * spaces. A stored name can hold several alternatives separated by "&&". For example, an
     * existing "Lamp && Desk" makes " desk" return false.
     */
    public boolean checkDeviceName(String name,int deviceId){
        for(Device device:mDevices.values()){
            if(deviceId!=device.getId()){
                //update devicename need to check name
                String names[]=device.getName().split("&&");
                for(int i=0;i<names.length;i++){

                    if(names[i].trim().equalsIgnoreCase(name.trim())){
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Counts cached devices only.
     */
    public int getDeviceCount(){
        return mDevices.size();
    }

    /**
     * A roomId of 0 clears devices in every room. Rows are deleted as the cache is walked, and the
     * cache is updated and listeners notified afterwards. Only the device table and device cache
     * are changed here; groups and scene actions stay as they are.
     */
    public void clearDeviceAtRoom(final int roomId,final DataModifyHandler<List<Device>> handler){
        mPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    List<Device> delList=new ArrayList<Device>();
                    for(Device device:mDevices.values()){
                        // If a delete throws partway, earlier rows are already gone from the table
                        // while the cache still holds every device.
                        if(device.getRoomId()==roomId ||roomId==0){
                            List<String> con=new ArrayList<String>();
                            con.add("id="+device.getId());
                            deviceDao.deleteItemByFeiled(con, null);
                            delList.add(device);
                        }
                    }
                    // Cache removal is done in a second pass, after the walk over the cache values
                    // has finished.
                    for(int i=0;i<delList.size();i++){
                        Device device=mDevices.remove(delList.get(i).getId());
                        for (RoomManagerListener listener : listListener) {
                            listener.didRemoveDevice(mRooms.get(device.getRoomId()),device);
                        }
                    }
                    if(handler!=null){
                        handler.onResult(delList, null);
                    }
                } catch (Exception e) {
                    if(handler==null){
                        throw new RuntimeException(e);
                    }else{
                        handler.onResult(null, e);
                    }
                }
            }
        });
    }
}
