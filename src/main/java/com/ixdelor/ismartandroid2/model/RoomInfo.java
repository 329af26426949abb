package com.ixdelor.ismartandroid2.model;

/**
 * One row of the room table (id, name, img, devId, orders). devId is the id of the gateway the
 * room is bound to and is read and written as the box id.
 */
public class RoomInfo extends BaseModel {

    private static final long serialVersionUID = 5349916271585066331L;

    protected int id;
    protected String name; // may be a string resource name such as "ixdelor_..."
    protected String img; // background drawable name
    protected int devId; // bound gateway (box) id
    protected int orders;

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

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBoxId() {
        return devId;
    }

    public void setBoxId(int devId) {
        this.devId = devId;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    /**
     * The field map, plus the room name under "room" for the room pickers that read that key.
     */
    @Override
    public java.util.Map<String, String> getModelMap() {
        java.util.Map<String, String> map = super.getModelMap();
        if (name != null) {
            map.put("room", name);
        }
        return map;
    }
}
