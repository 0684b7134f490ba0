// The app's server stand-in: services of the app start and the query screen (token refresh,
// version info, bus config, news).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class BaseInfoServices {

    static void register(StubServer s) {
        // The stored token is swapped for a new one; an unknown token is refused with 402.
        s.service("refreshToken", call -> {
            JSONObject member = call.requireMember();
            call.store.tokens.remove(call.token);
            return new JSONObject().put("entity", call.store.issueToken(member.getString("memberId")));
        });

        // {appType, version:"v1.0.0"} -> the latest version; mandatory when the sent one is below minVersion.
        s.service("baseInfo.getVersionInfo", call -> {
            JSONObject latest = call.store.versions.optJSONObject(call.param("appType"));
            if (latest == null) {
                throw new StubServer.Refusal("E001", "不支持的应用类型：" + call.param("appType"));
            }
            boolean must = compareVersions(call.param("version"), latest.getString("minVersion")) < 0;
            return new JSONObject()
                    .put("version", latest.getString("version"))
                    .put("versionInfo", latest.getString("versionInfo"))
                    .put("downUrl", latest.getString("downUrl"))
                    .put("isMustUpdate", must ? "Y" : "N");
        });

        // {districtId} -> the bus config (isClose, preSaleDays, thirdPayType).
        s.service("baseInfo.getBusiPara", call -> {
            JSONObject config = call.store.busConfig;
            if (!config.getString("districtId").equals(call.param("districtId"))) {
                throw new StubServer.Refusal("E001", "未知地区：" + call.param("districtId"));
            }
            JSONObject fields = new JSONObject(config.toString());
            fields.remove("districtId");
            return fields;
        });

        // {newsType, districtId, pageRequest:"{\"page\":1,\"size\":10}"} -> {content:[{webNewsId, newsTitle}]}, page 1-based.
        s.service("webNews.getWebNews", call -> {
            JSONObject pageRequest = new JSONObject(call.param("pageRequest").isEmpty() ? "{}" : call.param("pageRequest"));
            int page = Math.max(1, pageRequest.optInt("page", 1));
            int size = Math.max(1, pageRequest.optInt("size", 10));
            JSONArray content = new JSONArray();
            int index = 0;
            for (JSONObject news : call.store.news) {
                if (news.getString("newsType").equals(call.param("newsType"))
                        && news.getString("districtId").equals(call.param("districtId"))
                        && index++ / size == page - 1) {
                    content.put(new JSONObject().put("webNewsId", news.getString("webNewsId"))
                            .put("newsTitle", news.getString("newsTitle")));
                }
            }
            return new JSONObject().put("content", content);
        });
    }

    /** "v1.2.10" vs "v1.3": numeric parts compared in turn; missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^[vV]", "").split("\\.");
        String[] y = b.replaceAll("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(number(x, i), number(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
