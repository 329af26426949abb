/*
 * Seeds the room table with default rows when the database is set up at a given schema version.
 * insertRoom dispatches on the version. For version 1, the set of rows depends on the application
 * name returned by SmartPackageManager: one package name gets five rooms, three others get a
 * single room, and every other name gets four. Each row is a plain INSERT run through execSQL,
 * with orders values counting up from 0.
 */
package com.ixdelor.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdelor.ismartandroid2.utils.SmartPackageManager;

public class RoomDataHelper {

	/**
	 * Only version 1 has seed data; any other version falls through the switch and inserts
	 * nothing.
	 */
	public static void insertRoom(Context context, SQLiteDatabase db, int version) {
		switch (version) {
		case 1:
			v1(context, db);
			break;
		}
	}
	
	private static void v1(Context context, SQLiteDatabase db) {
        // Names are compared ignoring case, so a match does not depend on how the package name is
        // capitalised.
        if ("com.RLNet.ismartandroid2".equalsIgnoreCase(SmartPackageManager.getApplicationName(context))) {
            v1_RL_NET(db);
        } else if ("com.guogulite.ismartandroid2"
                .equalsIgnoreCase(SmartPackageManager.getApplicationName(context))
                || "com.guogumini.ismartandroid2"
                        .equalsIgnoreCase(SmartPackageManager.getApplicationName(context))
                || "com.Millinkmini.ismartandroid2"
                        .equalsIgnoreCase(SmartPackageManager.getApplicationName(context))) {
            v1_IxdelorLite(db);
        } else {
            v1_normal(db);
        }
	}

    /**
     * This is the fallback when no listed name matches: four rooms with orders 0 to 3.
     */
    private static void v1_normal(SQLiteDatabase db) {
        String parlor = "insert into room (name, img, orders) values ('ixdelor_parlor','zq_house_setting_skin0',0)";
        String bedroom = "insert into room (name, img, orders) values ('ixdelor_bedroom','zq_house_setting_skin4',1)";
        String kitchen = "insert into room (name, img, orders) values ('ixdelor_kitchen','zq_house_setting_skin5',2)";
        String toilet = "insert into room (name, img, orders) values ('ixdelor_toilet','zq_house_setting_skin8',3)";
        db.execSQL(parlor);
        db.execSQL(bedroom);
        db.execSQL(kitchen);
        db.execSQL(toilet);
    }

    private static void v1_RL_NET(SQLiteDatabase db) {
        String main = "insert into room (name,  img, orders) values ('ixdelor_main','zq_room_main_entries',0)";
        String entries1 = "insert into room (name,  img, orders) values ('ixdelor_entries1','zq_room_other_ertries1',1)";
        String entries2 = "insert into room (name,  img, orders) values ('ixdelor_entries2','zq_room_other_ertries2',2)";
        String storage = "insert into room (name,  img, orders) values ('ixdelor_storage','zq_room_storage',3)";
        String office = "insert into room (name,  img, orders) values ('ixdelor_office','zq_room_office',4)";
        db.execSQL(main);
        db.execSQL(entries1);
        db.execSQL(entries2);
        db.execSQL(storage);
        db.execSQL(office);
    }

    /**
     * For these names, a single row with orders 0 is the whole seed.
     */
    private static void v1_IxdelorLite(SQLiteDatabase db) {
        String gateway = "insert into room (name,  img, orders) values ('ixdelor_devices','zq_room_mydevices',0)";
        db.execSQL(gateway);
    }
}
