package com.ixdelor.ismartandroid2.model;

/**
 * One row of the device table (id, name, devicetype, rctype, ver, addr, icon, roomId, systemid,
 * visible, orders). A multi-key device is shown as one entry per key: name holds the key names
 * joined by "&&", and switchNum says which key an entry stands for.
 */
public class DeviceInfo extends BaseModel {

    private static final long serialVersionUID = -2861749260193540170L;

    protected int id;
    protected String name;
    protected int devicetype; // device type code
    protected String rctype; // type name, e.g. "SECURITY"
    protected int ver; // device version
    protected String addr; // MAC address
    protected String icon;
    protected int roomId;
    protected String systemid;
    protected int visible; // 1 shown, 0 hidden
    protected int orders;
    public int switchNum; // key (channel) of a multi-key device this entry stands for; not stored
    public boolean isOpen; // last known on/off state of that key; not stored
    public int deviceStatus; // 0 state known, 1 query sent, 2 no answer (offline); not stored

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Takes the row id as insertItem returns it.
     */
    public void setId(long id) {
        this.id = (int) id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDevicetype() {
        return devicetype;
    }

    public void setDevicetype(int devicetype) {
        this.devicetype = devicetype;
    }

    public String getRctype() {
        return rctype;
    }

    public void setRctype(String rctype) {
        this.rctype = rctype;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public String getSystemid() {
        return systemid;
    }

    public void setSystemid(String systemid) {
        this.systemid = systemid;
    }

    public int getVisible() {
        return visible;
    }

    public void setVisible(int visible) {
        this.visible = visible;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
