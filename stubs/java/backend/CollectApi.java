/*
 * Backend stand-in (see BackendServer): the signed-in user's collects {id, name, content, type,
 * commonWords "0"/"1"}, kept in the user's "collects" array, seeded from collects.json.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class CollectApi {
    static void register(BackendServer server) {
        for (JsonElement seed : (JsonArray) BackendServer.data("collects.json")) {
            JsonObject collect = seed.getAsJsonObject();
            JsonElement content = collect.get("content");
            // picture, sight, ... collects hold their stored message, written as an object in the seed file
            if (content.isJsonObject()) collect.addProperty("content", content.toString());
            collects(server.user(collect.remove("userId").getAsString())).add(collect);
        }
        AtomicInteger ids = new AtomicInteger(100);
        server.route("api/collect/list", r -> mine(r, "type", r.param("type").equals("0") ? null : r.param("type")));
        server.route("api/collect/add", r -> {
            if (!r.param("userId").equals(signedIn(r).get("id").getAsString())) throw new BackendServer.Fail("用户不符");
            JsonObject collect = filled(new JsonObject(), r);
            collect.addProperty("id", "c" + ids.incrementAndGet());
            collect.addProperty("commonWords", "0");
            collects(r.user).add(collect);
            return collect.get("id");
        });
        server.route("api/collect/edit", r -> {
            filled(find(r, r.param("id")), r);
            return null;
        });
        server.route("api/collect/delete", r -> {
            for (String id : r.param("ids").split(",")) collects(r.user).remove(find(r, id));
            return null;
        });
        server.route("api/collect/common_words", r -> {
            if (!Arrays.asList("0", "1").contains(r.param("flag"))) throw new BackendServer.Fail("参数错误");
            for (String id : r.param("ids").split(",")) find(r, id).addProperty("commonWords", r.param("flag"));
            return null;
        });
        server.route("api/collect/common_words_list", r -> mine(r, "commonWords", "1"));
    }

    /** The signed-in user's collects whose field has the value (all for null), newest first. */
    private static List<JsonElement> mine(BackendServer.Request r, String field, String value) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonElement c : collects(signedIn(r))) {
            if (value == null || c.getAsJsonObject().get(field).getAsString().equals(value)) list.add(0, c);
        }
        return list;
    }

    /** A user's collects, oldest first. */
    public static JsonArray collects(JsonObject user) {
        if (!user.has("collects")) user.add("collects", new JsonArray());
        return user.getAsJsonArray("collects");
    }

    private static JsonObject signedIn(BackendServer.Request r) {
        if (r.user == null) throw new BackendServer.Fail("请先登录");
        return r.user;
    }

    private static JsonObject find(BackendServer.Request r, String id) {
        for (JsonElement c : collects(signedIn(r))) {
            if (c.getAsJsonObject().get("id").getAsString().equals(id)) return c.getAsJsonObject();
        }
        throw new BackendServer.Fail("收藏不存在");
    }

    private static JsonObject filled(JsonObject collect, BackendServer.Request r) {
        if (r.param("title").trim().isEmpty() || r.param("content").isEmpty()) throw new BackendServer.Fail("标题和内容不能为空");
        if (!r.param("type").matches("[1-7]")) throw new BackendServer.Fail("类型错误");
        collect.addProperty("name", r.param("title"));
        collect.addProperty("content", r.param("content"));
        collect.addProperty("type", Integer.parseInt(r.param("type")));
        return collect;
    }
}
