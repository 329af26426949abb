// Stand-in for Google app indexing's AppIndexApi (indexing service, not rebuilt): start/end record nothing and return null.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

	Object start(GoogleApiClient client, Action action);

	Object end(GoogleApiClient client, Action action);
}
