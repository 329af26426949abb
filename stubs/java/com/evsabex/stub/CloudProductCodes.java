// Stand-in for the vendor cloud's product-code lookup (api/device/QueryCodes): the code printed on a device stands for its QR content.
package com.evsabex.stub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The cloud's table of product codes: each code printed on a device's label stands for the QR
 * content of that device ({"org":"ismart","tp":..,"ad":..,"ver":..}). QueryCodes answers
 * {"result":true,"qrCode":"<QR content>"} for a known code (ManuallyEnterCodeActivity reads
 * "qrCode" as a string), and result false for any other.
 */
public class CloudProductCodes implements CloudStandIn.Area {

    private final Map<String, String> codes = new ConcurrentHashMap<>();

    /** Registers the code printed on a device of type tp, address ad and version ver. */
    public void add(String code, String tp, String ad, int ver) {
        codes.put(code.trim().toUpperCase(), "{\"org\":\"ismart\",\"tp\":" + CloudStandIn.q(tp) + ",\"ad\":"
                + CloudStandIn.q(ad) + ",\"ver\":\"" + ver + "\"}");
    }

    @Override
    public String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        if (!"api/device/QueryCodes".equals(path)) {
            return null;
        }
        String qr = codes.get(CloudStandIn.get(p, "code").toUpperCase());
        return qr == null ? CloudStandIn.fail(CloudStandIn.ERR_NO_DATA)
                : "{\"result\":true,\"qrCode\":" + CloudStandIn.q(qr) + "}";
    }
}
