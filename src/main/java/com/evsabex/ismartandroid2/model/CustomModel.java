package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * One key on a custom remote's grid: remote device deviceId, key name, key tag (the code key),
 * type of tile, and its cell x/y.
 */
public class CustomModel extends BaseModel {

    private static final long serialVersionUID = 8862117519834262019L;

    private int id;
    private int deviceId;
    private String name;
    private int tag; // key tag the code is stored under
    private int type; // 0 key, 3 the "add" tile
    private int x; // grid column
    private int y; // grid row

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

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
