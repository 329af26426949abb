package com.ixdelor.ismartandroid2.model;

/**
 * One row of the scene table (id, name, icon, orders).
 */
public class SceneInfo extends BaseModel {

    private static final long serialVersionUID = -4412305868770372410L;

    protected int id;
    protected String name;
    protected String icon; // drawable name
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
