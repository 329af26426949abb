/*
 * Turns a doorbell error number into display text. Codes 15, 16, 1007 and 1008 map to string
 * resources, and any other code becomes its number. The result always starts with a space; for
 * example, 42 gives " 42".
 */
package com.p2p.rtdoobell;

import android.content.Context;

import com.evsabex.ismartandroid2.R;

public class PPCSCmdError {
	public static String error(Context c, int errno) {
		String error = " " + errno;
		switch(errno) {
		case 15:
			error = " " + c.getString(R.string.doorbell_error_15);
			break;
		case 16:
			error = " " + c.getString(R.string.doorbell_error_16);
			break;
		case 1007:
			error = " " + c.getString(R.string.doorbell_error_1007);
			break;
		case 1008:
			error = " " + c.getString(R.string.doorbell_error_1008);
			break;
		default:
			break;
		}
		return error;
	}
}
