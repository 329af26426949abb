/*
 * Location-triggered scene record whose turnOn and turnOff switch the scene's configs through
 * MagicManager. Both fetch the config list asynchronously, then write a fixed status into each
 * config and save it, passing the caller's handler to every save.
 */
package com.ixdelor.ismartandroid2.model;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataModifyHandler;
import com.ixdelor.ismartandroid2.manager.MagicManager;

import java.util.List;

public class LocationScene extends BaseModel {

    private int id;
    private String name;
    private int gatewayId;
    private int distance;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Narrows a long id with a cast that keeps only the low 32 bits, so ids above
     * Integer.MAX_VALUE come out changed.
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

    public int getGatewayId() {
        return gatewayId;
    }

    public void setGatewayId(int gatewayId) {
        this.gatewayId = gatewayId;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Writes status 1 to every config. A fetch error reaches the handler once as (null, e);
     * otherwise the handler is handed to one update per config, and an empty list means it is
     * never invoked.
     */
    public void turnOn(Context ctx, DataModifyHandler<LocationSceneConfig> handler) {
        // Held in a final local so the anonymous callback can reuse the same manager for the
        // updates.
        final MagicManager mm = MagicManager.getInstance(ctx);
        mm.getLocationcSceneConfigList(this, new DataModifyHandler<List<LocationSceneConfig>>() {
            @Override
            public void onResult(List<LocationSceneConfig> obj, Exception e) {
                if (e != null) {
                    if (handler != null) {
                        handler.onResult(null, e);
                    }
                    return;
                }
                for (LocationSceneConfig locationSceneConfig : obj) {
                    locationSceneConfig.setStatus(1);
                    mm.updateLocationSceneConfig(locationSceneConfig, handler);
                }
            }
        });
    }

    /**
     * Same flow as turnOn, but writes status 2 to each config.
     */
    public void turnOff(Context ctx, DataModifyHandler<LocationSceneConfig> handler) {
        final MagicManager mm = MagicManager.getInstance(ctx);
        mm.getLocationcSceneConfigList(this, new DataModifyHandler<List<LocationSceneConfig>>() {
            @Override
            public void onResult(List<LocationSceneConfig> obj, Exception e) {
                if (e != null) {
                    if (handler != null) {
                        handler.onResult(null, e);
                    }
                    return;
                }
                for (LocationSceneConfig locationSceneConfig : obj) {
                    locationSceneConfig.setStatus(2);
                    mm.updateLocationSceneConfig(locationSceneConfig, handler);
                }
            }
        });
    }
}
