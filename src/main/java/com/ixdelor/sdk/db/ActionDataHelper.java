/*
 * Holds the SQL that fills and adjusts the action table, where each row pairs an id with a name, a
 * deviceType, a cmd or data value, an orders value and an icon name. insertActions takes a version
 * number and runs the matching vN method against the given database. v1 inserts the base set; v4,
 * v8, v13 and v14 add rows with the next free ids, 78 up to 84; and v10 rewrites ten rows that v1
 * created. Every statement is a literal string with no bound arguments.
 */
package com.ixdelor.sdk.db;

import android.database.sqlite.SQLiteDatabase;

public class ActionDataHelper {
	
	// Cases fall through so each version also applies every later one.
	public static void insertActions(SQLiteDatabase sqLiteDatabase,int ver){
		// Writes the requested version to standard output before any SQL runs; this does not go
		// through Android's logging.
		System.out.println("   ver:"+ver);
		// Each case guards its call with ver >= its own label, and every later label is larger
		// than the matched one, so each call runs at most one method. Trace: ver = 4 enters case 4
		// and runs v4, then falls into case 8, where 4 >= 8 fails; the guards for 10, 13 and 14
		// fail the same way. Bringing a database through several versions therefore takes one call
		// per version number.
		switch (ver) {
		case 1:
			if(ver>=1){
				v1(sqLiteDatabase);
			}
		case 4:
			if(ver>=4){
				v4(sqLiteDatabase);
			}
		case 8:
			if(ver>=8){
				v8(sqLiteDatabase);
			}
		case 10:
			if(ver>=10){
				v10(sqLiteDatabase);
			}
		case 13:
			if(ver>=13){
				v13(sqLiteDatabase);
			}
		case 14:
			if(ver>=14){
				v14(sqLiteDatabase);
			}
		// A ver with no case, such as 2, 9 or 15, lands here and changes nothing in the database.
		default:
			break;
		}
	}
	
	//14 新增播放和暂停
		public static void v14(SQLiteDatabase sqLiteDatabase){
			// Adds ids 83 and 84 for deviceType 63616, with cmd '1' and '2' and an empty icon
			// string. execSQL throws on a failing statement, so if the second insert fails the
			// first stays written unless the caller holds a transaction.
			String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (83,'play',63616,'1',83,'')";
			String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (84,'pause',63616,'2',84,'')";
			sqLiteDatabase.execSQL(sqaction1);
			sqLiteDatabase.execSQL(sqaction2);
		}
		
		
		/**
		 * Adds ids 81 and 82 for deviceType 70, with the same open/close names, cmd values and
		 * icon names as the v1 switch pairs, and orders equal to the id.
		 */
		public static void v13(SQLiteDatabase sqLiteDatabase){
			String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (81,'open',70,'1',81,'zq_scene_control_open')";
			String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (82,'close',70,'2',82,'zq_scene_control_close')";
			sqLiteDatabase.execSQL(sqaction1);
			sqLiteDatabase.execSQL(sqaction2);
		}
		
		/**
		 * Rewrites name, deviceType, data, orders and icon on ids 15–20, 22, 23, 60 and 61,
		 * leaving cmd and every other column unchanged. Compared with what v1 inserted, the first
		 * four of those columns come out the same and only icon differs: ids 16, 18, 20, 23 and
		 * 61, which v1 gave zq_scene_control_close, end with zq_scene_control_open. An update
		 * whose id matches no row changes nothing and raises no error.
		 */
		public static void v10(SQLiteDatabase sqLiteDatabase){
			String sqaction15 = "update action set name='power',deviceType=62752,data='100',orders=15,icon='zq_scene_control_open' where id=15";
			sqLiteDatabase.execSQL(sqaction15);
			String sqaction16 = "update action set name='power',deviceType=62752,data='100',orders=16,icon='zq_scene_control_open' where id=16";
			sqLiteDatabase.execSQL(sqaction16);
			String sqaction17 = "update action set name='power',deviceType=62496,data='100',orders=17,icon='zq_scene_control_open' where id=17";
			sqLiteDatabase.execSQL(sqaction17);
			String sqaction18 = "update action set name='power',deviceType=62496,data='100',orders=18,icon='zq_scene_control_open' where id=18";
			sqLiteDatabase.execSQL(sqaction18);
			// Variable names here follow the orders value, not the id: sqaction20 updates id 19
			// and sqaction24 updates id 23, matching the orders v1 gave those rows.
			String sqaction20 = "update action set name='power',deviceType=62240,data='100',orders=20,icon='zq_scene_control_open' where id=19";
			sqLiteDatabase.execSQL(sqaction20);
			String sqaction21 = "update action set name='power',deviceType=62240,data='100',orders=21,icon='zq_scene_control_open' where id=20";
			sqLiteDatabase.execSQL(sqaction21);
			String sqaction23 = "update action set name='power',deviceType=61728,data='100',orders=23,icon='zq_scene_control_open' where id=22";
			sqLiteDatabase.execSQL(sqaction23);
			String sqaction24 = "update action set name='power',deviceType=61728,data='100',orders=24,icon='zq_scene_control_open' where id=23";
			sqLiteDatabase.execSQL(sqaction24);
			String sqaction60 = "update action set name='power',deviceType=64032,data='100',orders=63,icon='zq_scene_control_open' where id=60";
			sqLiteDatabase.execSQL(sqaction60);
			String sqaction61 = "update action set name='power',deviceType=64032,data='100',orders=64,icon='zq_scene_control_open' where id=61";
			sqLiteDatabase.execSQL(sqaction61);
		}
		
		/**
		 * Adds ids 79 and 80 for deviceType 67 as an open/close pair, with cmd '1' and '2' and
		 * orders equal to the id.
		 */
		public static void v8(SQLiteDatabase sqLiteDatabase){
			String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (79,'open',67,'1',79,'zq_scene_control_open')";
			String sqaction2 = "insert into action (id,name,deviceType,cmd,orders,icon) values (80,'close',67,'2',80,'zq_scene_control_close')";
			sqLiteDatabase.execSQL(sqaction1);
			sqLiteDatabase.execSQL(sqaction2);
		}
		
		
		/**
		 * Adds a single open row, id 78, for deviceType 112 with orders 44. v1 already uses orders
		 * 44 for id 76, so orders values are not unique across the table.
		 */
		public static void v4(SQLiteDatabase sqLiteDatabase){
			String sqaction1 = "insert into action (id,name,deviceType,cmd,orders,icon) values (78,'open',112,'1',44,'zq_scene_control_open')";
			sqLiteDatabase.execSQL(sqaction1);
		}
		
		
	/**
	 * Inserts the base set of 55 rows, each with an explicit id between 1 and 77. Ids 4–10, 31–32,
	 * 35–38 and 41–49 are left unused, and each declared statement is executed exactly once below.
	 * Most device types get an open/close pair on consecutive ids.
	 */
	public static void v1(SQLiteDatabase sqLiteDatabase) {
		// Rows built with cmd leave data out, and rows built with data leave cmd out, so the
		// omitted column takes the schema's default, or NULL if there is none. Some cmd values are
		// bare numbers and others are quoted; how SQLite stores each depends on the column's
		// declared affinity.
		String sqlLight1Open = "insert into action (id,name,deviceType,cmd,orders,icon) values (1,'open',16,1,1,'zq_scene_control_open')";
		String sqlLight1Close = "insert into action (id,name,deviceType,cmd,orders,icon) values (2,'close',16,2,2,'zq_scene_control_close')";
		String sqlLight1Color1 = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (3,'color1',16,3,3,'zq_light_currentcolor-mask','00-00-00-00-00-00-ff-ff')";

		String sqlLight2Open = "insert into action (id,name,deviceType,cmd,orders,icon) values (11,'open',64,1,11,'zq_scene_control_open')";
		String sqlLight2Close = "insert into action (id,name,deviceType,cmd,orders,icon) values (12,'close',64,2,12,'zq_scene_control_close')";
		String sqlDeLight1Open = "insert into action (id,name,deviceType,cmd,orders,icon) values (13,'open',65,1,13,'zq_scene_control_open')";
		String sqlDeLight1Close = "insert into action (id,name,deviceType,cmd,orders,icon) values (14,'close',65,2,14,'zq_scene_control_close')";

		// The multimedia rows, ids 15 to 26, use data instead of cmd. Both members of each power
		// pair are named 'power' and differ only by id, orders and icon.
		String sqLdVideoOpen = "insert into action (id,name,deviceType,data,orders,icon) values (15,'power',62752,'100',15,'zq_scene_control_open')";
		String sqLdVideoClose = "insert into action (id,name,deviceType,data,orders,icon) values (16,'power',62752,'100',16,'zq_scene_control_close')";
		String sqLdPlayerOpen = "insert into action (id,name,deviceType,data,orders,icon) values (17,'power',62496,'100',17,'zq_scene_control_open')";
		String sqLdPlayerClose = "insert into action (id,name,deviceType,data,orders,icon) values (18,'power',62496,'100',18,'zq_scene_control_close')";

		// Through id 24, orders runs one above the id (19 gives 20). For ids 25 and 26 it runs
		// three above (25 gives 28), so orders cannot stand in for id in this group.
		String sqLdAmplifierOpen = "insert into action (id,name,deviceType,data,orders,icon) values (19,'power',62240,'100',20,'zq_scene_control_open')";
		String sqLdAmplifierClose = "insert into action (id,name,deviceType,data,orders,icon) values (20,'power',62240,'100',21,'zq_scene_control_close')";
		String sqLdAmplifierMute = "insert into action (id,name,deviceType,data,orders,icon) values (21,'mute',62240,'101',22,'zq_scene_control_btn2')";

		String sqLdCaptureOpen = "insert into action (id,name,deviceType,data,orders,icon) values (22,'power',61728,'100',23,'zq_scene_control_open')";
		String sqLdCaptureClose = "insert into action (id,name,deviceType,data,orders,icon) values (23,'power',61728,'100',24,'zq_scene_control_close')";
		String sqLdMute = "insert into action (id,name,deviceType,data,orders,icon) values (24,'mute',61728,'101',25,'zq_scene_control_btn2')";
		String sqLdProjectClose = "insert into action (id,name,deviceType,data,orders,icon) values (25,'close',61984,'22',28,'zq_scene_control_close')";
		String sqLdProjectCustom = "insert into action (id,name,deviceType,data,orders,icon) values (26,'custom',61984,'100',29,'zq_scene_control_blank')";



		// Dimmer rows set cmd and data together, with data always '0'. The later dimmer rows 68 to
		// 75 repeat these orders exactly: 30, 31, 32, 33, 36, 37, 42, 43.
		String sqlWpDimmer1Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (27,'open',29,'1',30,'zq_scene_control_open','0')";
		String sqlWpDimmer1Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (28,'close',29,'2',31,'zq_scene_control_close','0')";
		String sqlWpDimmer2Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (29,'open',30,'1',32,'zq_scene_control_open','0')";
		String sqlWpDimmer2Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (30,'close',30,'2',33,'zq_scene_control_close','0')";


		String sqlWpDimmer3Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (33,'open',31,'1',36,'zq_scene_control_open','0')";
		String sqlWpDimmer3Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (34,'close',31,'2',37,'zq_scene_control_close','0')";

		String sqlWpDimmer4Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (39,'open',28,'1',42,'zq_scene_control_open','0')";
		String sqlWpDimmer4Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (40,'close',28,'2',43,'zq_scene_control_close','0')";
		String sqlBackgroundMusicOpen = "insert into action (id,name,deviceType,cmd,orders,icon) values (50,'open',61986,1,53,'zq_scene_control_open')";
		String sqlBackgroundMusicClose = "insert into action (id,name,deviceType,cmd,orders,icon) values (51,'close',61986,2,54,'zq_scene_control_close')";
		String sqlBackgroundMusicSwitch1Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (52,'open',61985,1,55,'zq_scene_control_open','38')";
		String sqlBackgroundMusicSwitch1Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (53,'close',61985,2,56,'zq_scene_control_close','34')";

		String sqlInfraredSwitch1Open = "insert into action(id,name,deviceType,cmd,orders,icon) values (54,'open',66,1,57,'zq_scene_control_open')";
		String sqlInfraredSwitch1Close = "insert into action(id,name,deviceType,cmd,orders,icon) values (55,'close',66,2,58,'zq_scene_control_close')";


		String sqlIgnition1Open = "insert into action(id,name,deviceType,cmd,orders,icon) values (56,'set_up_defence',62322,1,59,'zq_scene_control_open')";
		String sqlIgnition1Close = "insert into action(id,name,deviceType,cmd,orders,icon) values (57,'remove_defence',62322,2,60,'zq_scene_control_close')";

		String sqlCleanKeyboardOpen = "insert into action (id,name,deviceType,data,orders,icon) values (58,'open',63776,'100',61,'zq_scene_control_open')";
		String sqlCleanKeyboardClose = "insert into action (id,name,deviceType,data,orders,icon) values (59,'close',63776,'100',62,'zq_scene_control_close')";


		String sqlCleanBirdOrange = "insert into action (id,name,deviceType,data,orders,icon) values (60,'power',64032,'100',63,'zq_scene_control_open')";
		String sqlCleanBirdBlue = "insert into action (id,name,deviceType,data,orders,icon) values (61,'power',64032,'100',64,'zq_scene_control_close')";

		String sqlCarSwitchOpen = "insert into action (id,name,deviceType,cmd,orders,icon) values (62,'open',69,1,65,'zq_scene_control_open')";
		String sqlCarSwitchClose = "insert into action (id,name,deviceType,cmd,orders,icon) values (63,'close',69,2,66,'zq_scene_control_close')";


		// These four rows and ids 76 and 77 are the only ones with deviceType 0, and they carry
		// data '16' or '32' alongside cmd. cmd 35 and 36 on the branch rows are the only cmd
		// values above 3.
		String sqlMasterCurtainOpenAll = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (64,'open_master',0,1,67,'zq_scene_control_open','16')";
		String sqlMasterCurtainCloseAll = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (65,'close_master',0,2,68,'zq_scene_control_close','16')";
		String sqlCurtainSwitch1Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (66,'open_branch',0,35,69,'zq_scene_control_open','16')";
		String sqlCurtainSwitch1Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (67,'close_branch',0,36,70,'zq_scene_control_close','16')";


		// Names, cmd, data and icons match ids 27 to 40 pair for pair; only the id and the
		// deviceType, 24 to 27, differ.
		String sqlWpDimmer5Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (68,'open',24,'1',30,'zq_scene_control_open','0')";
		String sqlWpDimmer5Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (69,'close',24,'2',31,'zq_scene_control_close','0')";

		String sqlWpDimmer6Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (70,'open',25,'1',32,'zq_scene_control_open','0')";
		String sqlWpDimmer6Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (71,'close',25,'2',33,'zq_scene_control_close','0')";
		String sqlWpDimmer7Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (72,'open',26,'1',36,'zq_scene_control_open','0')";
		String sqlWpDimmer7Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (73,'close',26,'2',37,'zq_scene_control_close','0')";
		String sqlWpDimmer8Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (74,'open',27,'1',42,'zq_scene_control_open','0')";
		String sqlWpDimmer8Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (75,'close',27,'2',43,'zq_scene_control_close','0')";

		String sqlBackgroundMusicSwitch2Open = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (76,'open',0,'1',44,'zq_scene_control_open','32')";
		String sqlBackgroundMusicSwitch2Close = "insert into action (id,name,deviceType,cmd,orders,icon,data) values (77,'close',0,'2',45,'zq_scene_control_close','32')";
		// Statements run in a different order from their declarations, starting with ids 76 and 77
		// and ending with the multimedia rows. Since each row carries its own id, the order
		// changes no row's id; it only decides which rows are already written when a failing
		// statement makes execSQL throw.
		sqLiteDatabase.execSQL(sqlBackgroundMusicSwitch2Open);
		sqLiteDatabase.execSQL(sqlBackgroundMusicSwitch2Close);
		sqLiteDatabase.execSQL(sqlWpDimmer1Open);
		sqLiteDatabase.execSQL(sqlWpDimmer1Close);
		sqLiteDatabase.execSQL(sqlWpDimmer2Open);
		sqLiteDatabase.execSQL(sqlWpDimmer2Close);
		sqLiteDatabase.execSQL(sqlWpDimmer3Open);
		sqLiteDatabase.execSQL(sqlWpDimmer3Close);
		sqLiteDatabase.execSQL(sqlWpDimmer4Open);
		sqLiteDatabase.execSQL(sqlWpDimmer4Close);
		sqLiteDatabase.execSQL(sqlWpDimmer5Open);
		sqLiteDatabase.execSQL(sqlWpDimmer5Close);
		sqLiteDatabase.execSQL(sqlWpDimmer6Open);
		sqLiteDatabase.execSQL(sqlWpDimmer6Close);
		sqLiteDatabase.execSQL(sqlWpDimmer7Open);
		sqLiteDatabase.execSQL(sqlWpDimmer7Close);
		sqLiteDatabase.execSQL(sqlWpDimmer8Open);
		sqLiteDatabase.execSQL(sqlWpDimmer8Close);
		sqLiteDatabase.execSQL(sqlBackgroundMusicOpen);
		sqLiteDatabase.execSQL(sqlBackgroundMusicClose);
		sqLiteDatabase.execSQL(sqlBackgroundMusicSwitch1Open);
		sqLiteDatabase.execSQL(sqlBackgroundMusicSwitch1Close);
		sqLiteDatabase.execSQL(sqlInfraredSwitch1Open);
		sqLiteDatabase.execSQL(sqlInfraredSwitch1Close);
		sqLiteDatabase.execSQL(sqlIgnition1Open);
		sqLiteDatabase.execSQL(sqlIgnition1Close);

		sqLiteDatabase.execSQL(sqlCleanKeyboardOpen);
		sqLiteDatabase.execSQL(sqlCleanKeyboardClose);
		sqLiteDatabase.execSQL(sqlCleanBirdOrange);
		sqLiteDatabase.execSQL(sqlCleanBirdBlue);
		sqLiteDatabase.execSQL(sqlCarSwitchOpen);
		sqLiteDatabase.execSQL(sqlCarSwitchClose);

		sqLiteDatabase.execSQL(sqlMasterCurtainOpenAll);
		sqLiteDatabase.execSQL(sqlMasterCurtainCloseAll);
		sqLiteDatabase.execSQL(sqlCurtainSwitch1Open);
		sqLiteDatabase.execSQL(sqlCurtainSwitch1Close);
		//light
		sqLiteDatabase.execSQL(sqlLight1Open);
		sqLiteDatabase.execSQL(sqlLight1Close);
		sqLiteDatabase.execSQL(sqlLight1Color1);

		sqLiteDatabase.execSQL(sqlLight2Open);
		sqLiteDatabase.execSQL(sqlLight2Close);
		sqLiteDatabase.execSQL(sqlDeLight1Open);
		sqLiteDatabase.execSQL(sqlDeLight1Close);

		//multimedia
		sqLiteDatabase.execSQL(sqLdVideoOpen);
		sqLiteDatabase.execSQL(sqLdVideoClose);
		sqLiteDatabase.execSQL(sqLdPlayerOpen);
		sqLiteDatabase.execSQL(sqLdPlayerClose);
		sqLiteDatabase.execSQL(sqLdAmplifierOpen);
		sqLiteDatabase.execSQL(sqLdAmplifierClose);
		sqLiteDatabase.execSQL(sqLdAmplifierMute);
		sqLiteDatabase.execSQL(sqLdCaptureOpen);
		sqLiteDatabase.execSQL(sqLdCaptureClose);
		sqLiteDatabase.execSQL(sqLdMute);
		sqLiteDatabase.execSQL(sqLdProjectClose);
		sqLiteDatabase.execSQL(sqLdProjectCustom);
	}
}
