// Stand-in for the fir.im app distribution service (api.fir.im: "apps/latest/<app id>" and the APK download), answered by the cloud stand-in.
package com.evsabex.stub;

import java.util.Map;

/**
 * The latest published build of the app as fir.im reports it ("name", "version", "versionShort",
 * "changelog", "install_url"), and the APK file at its install URL. Nothing is published until
 * {@link #publish} is called; then the check names that build and its file is served.
 */
public class CloudUpdate implements CloudStandIn.Area {
    private final String base;
    private int version;
    private String versionShort;
    private String apk;

    /** @param base the address the cloud stand-in is reached at, e.g. "http://127.0.0.1:18080/" */
    public CloudUpdate(String base) {
        this.base = base.endsWith("/") ? base : base + "/";
    }

    /** Publishes a build: its version code, its version name and the APK's content. */
    public synchronized void publish(int version, String versionShort, String apk) {
        this.version = version;
        this.versionShort = versionShort;
        this.apk = apk;
    }

    private String file() {
        return "apps/download/ismart-" + version + ".apk";
    }

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        if (path.startsWith("apps/latest/")) {
            if (version == 0 || CloudStandIn.get(p, "api_token").isEmpty()) {
                return "";
            }
            return "{\"name\":\"iSmart\",\"version\":" + version + ",\"versionShort\":" + CloudStandIn.q(versionShort)
                    + ",\"changelog\":\"\",\"install_url\":" + CloudStandIn.q(base + file()) + "}";
        }
        if (version != 0 && path.equals(file())) {
            return apk;
        }
        return null;
    }
}
