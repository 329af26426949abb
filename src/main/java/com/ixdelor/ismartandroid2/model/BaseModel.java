package com.ixdelor.ismartandroid2.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common base of the stored models. Models travel in Intents and Bundles as Serializable, are
 * copied with clone() before the managers hand them out, and give adapters their values as a
 * map keyed by field name.
 */
public class BaseModel implements Serializable, Cloneable {

    private static final long serialVersionUID = -3385467409520938612L;

    /**
     * Every instance field of this model and its superclasses, keyed by field name, with the
     * value as a string ("id" holds the decimal id). Fields that are null are left out, so a
     * missing key means no value. The map is a new, modifiable copy on each call.
     */
    public Map<String, String> getModelMap() {
        Map<String, String> map = new HashMap<String, String>();
        for (Field field : getModelFields(getClass())) {
            try {
                Object value = field.get(this);
                if (value != null) {
                    map.put(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    /**
     * The instance fields from the given model class up to (not including) BaseModel, the
     * superclass fields first. Static, transient and synthetic fields are skipped.
     */
    static List<Field> getModelFields(Class<?> cls) {
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = cls; c != null && c != BaseModel.class && c != Object.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : chain) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * A shallow copy: the copy has its own primitive and string fields, so setting values on it
     * leaves the original unchanged.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
