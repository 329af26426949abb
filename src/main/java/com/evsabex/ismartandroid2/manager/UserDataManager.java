/*
 * Holds the SharedPreferences file name and the key strings for the saved login name, password,
 * last version and smart lock password.
 */
package com.evsabex.ismartandroid2.manager;

public class UserDataManager {
	public static final String SP_NAME = "CONFIG";
	public static final String LOGIN_NAME = "login_name";
	public static final String LOGIN_PASSWD = "login_password";
	public static final String LAST_VERSION = "lastVersion";
	public static final String SAVE_SMART_LOCK_PWD = "save_lock_pwd";

}
