package com.evsabex.ismartandroid2.model;

import com.ixdelor.ismartandroid2.model.BaseModel;

/**
 * A saved light colour: red, green, blue and white channel values (0-255), brightness perc as text,
 * and its position orders among the saved colours.
 */
public class ColorModel extends BaseModel {

    private static final long serialVersionUID = -6213378208845396416L;

    private int id;
    private int red;
    private int green;
    private int blue;
    private int white;
    private String perc; // brightness percent
    private int orders;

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

    public int getRed() {
        return red;
    }

    public void setRed(int red) {
        this.red = red;
    }

    public int getGreen() {
        return green;
    }

    public void setGreen(int green) {
        this.green = green;
    }

    public int getBlue() {
        return blue;
    }

    public void setBlue(int blue) {
        this.blue = blue;
    }

    public int getWhite() {
        return white;
    }

    public void setWhite(int white) {
        this.white = white;
    }

    public String getPerc() {
        return perc;
    }

    public void setPerc(String perc) {
        this.perc = perc;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }
}
