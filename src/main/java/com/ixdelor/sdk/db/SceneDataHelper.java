/*
 * Seeds the scene table with twelve default scenes when the database is created at schema version
 * 1. insertData dispatches on the version, and v1 runs one INSERT per scene, each with a name, an
 * icon and an orders value.
 */
package com.ixdelor.sdk.db;

import android.database.sqlite.SQLiteDatabase;

public class SceneDataHelper {
	
	/**
	 * Versions other than 1 insert nothing, so calling this for any other version leaves the table
	 * as it is.
	 */
	public static void insertData(SQLiteDatabase db, int version) {
		switch (version) {
		case 1:
			v1(db);
			break;
		}
	}
	
	private static void v1(SQLiteDatabase db) {
		String home = "insert into scene (name, icon, orders) values ('ixdelor_home','zq_scene_icon1',0)";
		String party = "insert into scene (name, icon, orders) values ('ixdelor_party','zq_scene_icon2',1)";
		String out = "insert into scene (name, icon, orders) values ('ixdelor_out','zq_scene_icon3',2)";
		String sleep = "insert into scene (name, icon, orders) values ('ixdelor_sleep','zq_scene_icon4',3)";
		String read = "insert into scene (name, icon, orders) values ('ixdelor_read','zq_scene_icon5',4)";
		String romantic = "insert into scene (name, icon, orders) values ('ixdelor_romantic','zq_scene_icon6',5)";
		String eat = "insert into scene (name, icon, orders) values ('ixdelor_eat','zq_scene_icon7',6)";
		String rest = "insert into scene (name, icon, orders) values ('ixdelor_rest','zq_scene_icon8',7)";
		String movie = "insert into scene (name, icon, orders) values ('ixdelor_movie','zq_scene_icon9',8)";
		String shower = "insert into scene (name, icon, orders) values ('ixdelor_shower','zq_scene_icon10',9)";
		String music = "insert into scene (name, icon, orders) values ('ixdelor_music','zq_scene_icon11',10)";
		String game = "insert into scene (name, icon, orders) values ('ixdelor_game','zq_scene_icon12',11)";
		
		// Rows are inserted in the same order as their orders values, 0 through 11, so home is
		// first and game is last.
		db.execSQL(home);
		db.execSQL(party);
		db.execSQL(out);
		db.execSQL(sleep);
		db.execSQL(read);
		db.execSQL(romantic);
		db.execSQL(eat);
		db.execSQL(rest);
		db.execSQL(movie);
		db.execSQL(shower);
		db.execSQL(music);
		db.execSQL(game);
	}
}
