/*
 * Part of the backend stand-in (see BackendServer): reports about users, kept in memory (seeded
 * from reports.json, newest first) and found by the phone of the user they are about; recommended
 * groups from groups.json and the join requests of the signed-in user.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ComplaintApi {
    static void register(BackendServer server) {
        List<JsonObject> reports = new ArrayList<>();
        for (JsonElement seed : BackendServer.data("reports.json").getAsJsonArray()) {
            JsonObject report = seed.getAsJsonObject();
            report.addProperty("imgs", server.urls(report.get("imgs").getAsString()));
            report.add("reportUserNickname", server.user(report.get("reportUserId").getAsString()).get("nickname"));
            reports.add(report);
        }
        server.route("api/report/submit", r -> {
            JsonObject about = server.user(r.param("reportUserId"));
            if (r.param("content").isEmpty()) throw new BackendServer.Fail("内容不能为空");
            JsonObject report = new JsonObject();
            report.addProperty("content", r.param("content"));
            report.addProperty("imgs", r.param("imgs"));
            report.add("reportUserId", about.get("id"));
            report.add("reportUserNickname", about.get("nickname"));
            report.add("userId", MomentApi.signedIn(r).get("id"));
            report.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            synchronized (reports) {
                reports.add(0, report);
            }
            return "";
        });
        server.route("api/report/records", r -> {
            List<JsonObject> found = new ArrayList<>();
            synchronized (reports) {
                for (JsonObject report : reports) {
                    JsonObject about = server.users.get(report.get("reportUserId").getAsString());
                    if (about != null && about.get("phone").getAsString().equals(r.param("phone"))) found.add(report);
                }
            }
            return found;
        });

        JsonArray groups = BackendServer.data("groups.json").getAsJsonArray();
        Set<String> joins = ConcurrentHashMap.newKeySet();
        server.route("api/group/recommend", r -> groups);
        server.route("api/group/join", r -> {
            for (JsonElement group : groups) {
                if (group.getAsJsonObject().get("id").getAsString().equals(r.param("groupId"))) {
                    if (!joins.add(MomentApi.signedIn(r).get("id").getAsString() + "/" + r.param("groupId"))) {
                        throw new BackendServer.Fail("已申请过加入该群，请等待群主审核");
                    }
                    return null;
                }
            }
            throw new BackendServer.Fail("群组不存在");
        });
    }
}
