package com.ixdelor.ismartandroid2.model;

/**
 * What a location scene runs: scene sceneId for schemaType 1 (arriving home) or 2 (leaving).
 * status 1 on, 2 off (location_scene_config table).
 */
public class LocationSceneConfig extends BaseModel {

    private static final long serialVersionUID = 3409851746319002553L;

    private int id;
    private int locationSceneId;
    private int schemaType; // 1 arrive, 2 leave
    private int sceneId;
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

    public int getLocationSceneId() {
        return locationSceneId;
    }

    public void setLocationSceneId(int locationSceneId) {
        this.locationSceneId = locationSceneId;
    }

    public int getSchemaType() {
        return schemaType;
    }

    public void setSchemaType(int schemaType) {
        this.schemaType = schemaType;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
