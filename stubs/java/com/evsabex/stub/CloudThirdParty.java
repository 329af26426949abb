// Part of the vendor cloud stand-in: the links of accounts to voice-assistant accounts (api/third/...).
package com.evsabex.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps which voice-assistant account (thirdTag "Amazon" or "Google", thirdAccount its e-mail) each
 * cloud account is linked to. An account has one link per service; linking a service account moves
 * it: the link another cloud account had to it stays listed, disabled (enable 0).
 */
public class CloudThirdParty implements CloudStandIn.Area {

    /** One link as the cloud lists it. */
    public static class Link {
        public final String userName, thirdTag;
        public volatile String thirdAccount;
        public volatile int enable = 1;

        Link(String userName, String thirdTag, String thirdAccount) {
            this.userName = userName;
            this.thirdTag = thirdTag;
            this.thirdAccount = thirdAccount;
        }
    }

    private final List<Link> links = new ArrayList<>();

    /** The enabled link of the account to the service, or null. */
    public synchronized Link linked(String userName, String thirdTag) {
        for (Link l : links) {
            if (l.userName.equalsIgnoreCase(userName) && l.thirdTag.equals(thirdTag) && l.enable == 1) {
                return l;
            }
        }
        return null;
    }

    @Override
    public synchronized String answer(String path, Map<String, String> p, CloudStandIn.Account me) {
        String tag = CloudStandIn.get(p, "thirdTag"), account = CloudStandIn.get(p, "thirdAccount");
        switch (path) {
            case "api/third/QueryByUserName": {
                List<Link> out = new ArrayList<>();
                for (Link l : links) {
                    if (l.userName.equalsIgnoreCase(CloudStandIn.get(p, "userName"))) {
                        out.add(l);
                    }
                }
                return CloudStandIn.ok(json(out));
            }
            case "api/third/QueryByAccount": {
                List<Link> out = new ArrayList<>();
                for (Link l : links) {
                    if (l.thirdTag.equals(tag) && l.thirdAccount.equalsIgnoreCase(account)) {
                        out.add(l);
                    }
                }
                return CloudStandIn.ok(json(out));
            }
            case "api/third/Associate": {
                String user = CloudStandIn.get(p, "userName");
                if (me == null || !me.name.equalsIgnoreCase(user)) {
                    return refused(CloudStandIn.ERR_NOT_LOGIN, "not signed in as " + user);
                }
                if (tag.isEmpty() || !account.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return refused(-1, "no " + tag + " account " + account);
                }
                for (Link l : links) {
                    if (l.thirdTag.equals(tag) && l.thirdAccount.equalsIgnoreCase(account)
                            && !l.userName.equalsIgnoreCase(me.name)) {
                        l.enable = 0;
                    }
                }
                Link mine = null;
                for (Link l : links) {
                    if (l.userName.equalsIgnoreCase(me.name) && l.thirdTag.equals(tag)) {
                        mine = l;
                    }
                }
                if (mine == null) {
                    links.add(new Link(me.name, tag, account));
                } else {
                    mine.thirdAccount = account;
                    mine.enable = 1;
                }
                return "{\"result\":true}";
            }
            default:
                return null;
        }
    }

    /** A refusal with the text the link screen shows ("err"). */
    private static String refused(int errno, String err) {
        return "{\"result\":false,\"errno\":" + errno + ",\"err\":" + CloudStandIn.q(err) + "}";
    }

    private static String json(List<Link> list) {
        StringBuilder sb = new StringBuilder("[");
        for (Link l : list) {
            sb.append(sb.length() > 1 ? "," : "").append("{\"userName\":").append(CloudStandIn.q(l.userName))
                    .append(",\"thirdTag\":").append(CloudStandIn.q(l.thirdTag)).append(",\"thirdAccount\":")
                    .append(CloudStandIn.q(l.thirdAccount)).append(",\"enable\":").append(l.enable).append('}');
        }
        return sb.append(']').toString();
    }
}
