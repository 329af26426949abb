// Stand-in for Google app indexing's AppIndex entry point (indexing service, not rebuilt): API is a marker object, AppIndexApi a non-null no-op.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

	public static final Object API = new Object();

	public static final AppIndexApi AppIndexApi = new AppIndexApi() {
		@Override
		public Object start(GoogleApiClient client, Action action) {
			return null;
		}

		@Override
		public Object end(GoogleApiClient client, Action action) {
			return null;
		}
	};

	private AppIndex() {
	}
}
