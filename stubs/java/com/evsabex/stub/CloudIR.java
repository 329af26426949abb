// Stand-in for the vendor cloud's IR code library (api/ir/...): brands, models, code sets and the one-key match, read from ir-library.txt.
package com.evsabex.stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IR library the cloud serves to RemoteDeviceControlService: its version (CheckNeedUpdate),
 * the brands of a device type (GetBrands), a brand's models with one test code each (GetModels),
 * a model's whole code set (GetModelCodes) and the models holding a learned code (MatchCodes).
 * The "hxw" paths are the same library for IRMOTE_V2 boxes; their code set is one code table.
 * The library is the small file ir-library.txt next to this class (one model a line).
 */
public class CloudIR implements CloudStandIn.Area {

    /** One model of the library. */
    static final class Model {
        String type, brand;
        int id, group;
        final Map<Integer, String> keys = new LinkedHashMap<>();
    }

    private int version;
    private final List<Model> models = new ArrayList<>();
    private boolean loaded;

    /**
     * Reads ir-library.txt on the first IR request, so a build that lacks the file fails only
     * the IR calls (stubs/resources must be a test resource directory).
     */
    private synchronized boolean load() {
        if (loaded) {
            return true;
        }
        InputStream in = CloudIR.class.getResourceAsStream("ir-library.txt");
        if (in == null) {
            System.err.println("CloudIR: ir-library.txt is not on the class path (stubs/resources)");
            return false;
        }
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+");
                if (f[0].isEmpty() || f[0].startsWith("#")) {
                    continue;
                }
                if (f[0].equals("version")) {
                    version = Integer.parseInt(f[1]);
                    continue;
                }
                Model m = new Model();
                m.type = f[0];
                m.brand = f[1];
                m.id = Integer.parseInt(f[2]);
                m.group = Integer.parseInt(f[3]);
                for (int i = 4; i < f.length; i++) {
                    String[] kv = f[i].split("=");
                    m.keys.put(Integer.valueOf(kv[0]), kv[1]);
                }
                models.add(m);
            }
        } catch (IOException e) {
            System.err.println("CloudIR: " + e);
            return false;
        }
        loaded = true;
        return true;
    }

    @Override
    public String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        if (!path.startsWith("api/ir/")) {
            return null;
        }
        if (!load()) {
            return CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
        }
        String call = path.substring(path.lastIndexOf('/') + 1);
        String type = CloudStandIn.get(p, "type");
        boolean hxw = path.startsWith("api/ir/hxw/");
        switch (call) {
            case "CheckNeedUpdate":
                return CloudStandIn.ok("{\"version\":" + version + "}");
            case "GetBrands": {
                Set<String> brands = new LinkedHashSet<>();
                for (Model m : models) {
                    if (m.type.equals(type)) {
                        brands.add(CloudStandIn.q(m.brand));
                    }
                }
                return CloudStandIn.ok("[" + String.join(",", brands) + "]");
            }
            case "GetModels": {
                List<String> rows = new ArrayList<>();
                for (Model m : models) {
                    if (m.type.equals(type) && m.brand.equals(CloudStandIn.get(p, "brand"))) {
                        Map.Entry<Integer, String> test = m.keys.entrySet().iterator().next();
                        rows.add("{\"KeyName\":" + test.getKey() + ",\"CodeData\":" + CloudStandIn.q(test.getValue())
                                + ",\"DeviceType\":" + CloudStandIn.q(m.type) + ",\"DisplayName\":" + CloudStandIn.q(m.brand)
                                + ",\"ModelID\":" + m.id + ",\"brandID\":" + brandId(m.brand)
                                + ",\"CodeLen\":" + test.getValue().split("-").length + "}");
                    }
                }
                return CloudStandIn.ok("[" + String.join(",", rows) + "]");
            }
            case "GetModelCodes": {
                Model m = model(CloudStandIn.get(p, "modelId"), type);
                if (m == null) {
                    return CloudStandIn.fail(CloudStandIn.ERR_NO_DATA);
                }
                if (hxw) {
                    return CloudStandIn.ok(CloudStandIn.q("{\"group\":" + m.group + ",\"code\":\""
                            + String.join("-", m.keys.values()) + "\"}"));
                }
                return CloudStandIn.ok(keys(m));
            }
            case "MatchCodes": {
                String code = norm(CloudStandIn.get(p, "code"));
                List<String> found = new ArrayList<>();
                for (Model m : models) {
                    if (m.type.equals(type)) {
                        for (String c : m.keys.values()) {
                            if (norm(c).equals(code)) {
                                found.add(keys(m));
                                break;
                            }
                        }
                    }
                }
                return CloudStandIn.ok("[" + String.join(",", found) + "]");
            }
            default:
                return CloudStandIn.fail(-1);
        }
    }

    private Model model(String id, String type) {
        for (Model m : models) {
            if (String.valueOf(m.id).equals(id) && (type.isEmpty() || m.type.equals(type))) {
                return m;
            }
        }
        return null;
    }

    private int brandId(String brand) {
        List<String> brands = new ArrayList<>();
        for (Model m : models) {
            if (!brands.contains(m.brand)) {
                brands.add(m.brand);
            }
        }
        return brands.indexOf(brand) + 1;
    }

    /** A model's code set as the app stores it: one object per key. */
    private static String keys(Model m) {
        List<String> rows = new ArrayList<>();
        for (Map.Entry<Integer, String> k : m.keys.entrySet()) {
            rows.add("{\"DisplayName\":" + CloudStandIn.q(m.brand) + ",\"ModelID\":" + m.id + ",\"KeyName\":" + k.getKey()
                    + ",\"CodeData\":" + CloudStandIn.q(k.getValue()) + "}");
        }
        return "[" + String.join(",", rows) + "]";
    }

    private static String norm(String code) {
        return code.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }
}
