package com.ixdelor.ismartandroid2.model;

/**
 * A notification magic (reminder table). status 1 on, 2 off.
 */
public class Reminder extends BaseModel {

    private static final long serialVersionUID = 6028313584906371905L;

    private int id;
    private String name; // string resource name, e.g. "magic_notification"
    private int type;
    private int status; // 1 on, 2 off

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
