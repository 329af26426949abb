package com.evsabex.ismartandroid2;

import android.content.Context;

import com.ixdelor.ismartandroid2.manager.DataSync;

/**
 * The whole local configuration as the JSON text that is uploaded, mailed or sent to a gateway;
 * DataSync builds it and writes a downloaded one back (updateDataBase).
 */
public class SysData extends DataSync {

	public SysData(Context ctx) {
		super(ctx);
	}

	public String getJSONData() throws Exception {
		return getAllData().toJSONString();
	}
}
