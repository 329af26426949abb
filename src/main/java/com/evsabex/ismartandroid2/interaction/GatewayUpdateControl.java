/*
 * Declares two gateway upgrade calls, one taking a product type and one a download URL.
 */
package com.evsabex.ismartandroid2.interaction;

public class GatewayUpdateControl {
	public void getUpgradeInfo(String productType) {
	}

	public void downloadUpgradeData(String urlStr) {
	}
}
