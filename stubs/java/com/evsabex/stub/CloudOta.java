// Stand-in for the vendor cloud's firmware calls (not rebuilt): api/ota/checkupdate for intel-box gateways and api/upgrade/* for device firmware.
package com.evsabex.stub;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static com.evsabex.stub.CloudStandIn.fail;
import static com.evsabex.stub.CloudStandIn.get;
import static com.evsabex.stub.CloudStandIn.ok;
import static com.evsabex.stub.CloudStandIn.q;

/**
 * Keeps the published firmware: per gateway device type the latest release (version, build,
 * download URL, notes), per hardware version a device image split into pages of hex chunks with
 * each page's CRC-16 (the gateway stand-in checks the same CRC). Nothing published: result false.
 */
public class CloudOta implements CloudStandIn.Area {
    public static final int ERR_NO_UPGRADE = 100025;

    /** A gateway release. */
    public static class Release {
        public final String version, url, tips, tipsEn;
        public final int build;

        public Release(String version, int build, String url, String tips, String tipsEn) {
            this.version = version;
            this.build = build;
            this.url = url;
            this.tips = tips;
            this.tipsEn = tipsEn;
        }
    }

    /** A device image: software version, notes, boot address, pages of hex chunks. */
    public static class Image {
        public final String softwareVersion, tips;
        public final int bootAddr, dataSizePerSend;
        public final List<List<String>> pages;

        public Image(String softwareVersion, String tips, int bootAddr, int dataSizePerSend, List<List<String>> pages) {
            this.softwareVersion = softwareVersion;
            this.tips = tips;
            this.bootAddr = bootAddr;
            this.dataSizePerSend = dataSizePerSend;
            this.pages = pages;
        }
    }

    private final Map<String, Release> releases = new ConcurrentHashMap<>();
    private final Map<String, Image> images = new ConcurrentHashMap<>();

    public void publish(String deviceType, Release r) {
        releases.put(deviceType, r);
    }

    public void publish(String hardwareVersion, Image image) {
        images.put(hardwareVersion, image);
    }

    @Override
    public String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        switch (path) {
            case "api/ota/checkupdate": {
                Release r = releases.get(get(p, "deviceType"));
                if (r == null) {
                    return fail(ERR_NO_UPGRADE);
                }
                return ok("{\"version\":" + q(r.version) + ",\"build\":" + r.build + ",\"upgradeURL\":" + q(r.url)
                        + ",\"versionTips\":" + q(r.tips) + ",\"versionTipsEN\":" + q(r.tipsEn) + "}");
            }
            case "api/upgrade/getUpgradeInfo": {
                Image i = images.get(get(p, "hardwareVersion"));
                return i == null ? fail(ERR_NO_UPGRADE)
                        : ok("{\"softwareVersion\":" + q(i.softwareVersion) + ",\"versionTips\":" + q(i.tips) + "}");
            }
            case "api/upgrade/downloadUpgradeData": {
                Image i = images.get(get(p, "hardwareVersion"));
                if (i == null) {
                    return fail(ERR_NO_UPGRADE);
                }
                StringBuilder sb = new StringBuilder("[");
                for (int n = 0; n < i.pages.size(); n++) {
                    StringBuilder data = new StringBuilder("[");
                    for (String chunk : i.pages.get(n)) {
                        data.append(data.length() > 1 ? "," : "").append(q(chunk));
                    }
                    sb.append(n > 0 ? "," : "").append("{\"pageNum\":").append(n).append(",\"pageCRC\":")
                            .append(crc16(i.pages.get(n), i.dataSizePerSend)).append(",\"data\":").append(data).append("]}");
                }
                return "{\"result\":true,\"bootAddr\":" + i.bootAddr + ",\"dataSizePerSend\":" + i.dataSizePerSend
                        + ",\"value\":" + sb.append("]") + "}";
            }
            default:
                return null;
        }
    }

    /**
     * CRC-16/MODBUS over the page as the device holds it: each hex chunk at its slot of
     * sizePerSend bytes, a short chunk but the last padded with zeros.
     */
    public static int crc16(List<String> chunks, int sizePerSend) {
        int crc = 0xFFFF;
        for (int c = 0; c < chunks.size(); c++) {
            String chunk = chunks.get(c);
            int n = chunk.length() / 2, size = c < chunks.size() - 1 ? Math.max(n, sizePerSend) : n;
            for (int k = 0; k < size; k++) {
                crc ^= k < n ? Integer.parseInt(chunk.substring(2 * k, 2 * k + 2), 16) : 0;
                for (int b = 0; b < 8; b++) {
                    crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
                }
            }
        }
        return crc;
    }
}
