/*
 * Part of the backend stand-in (see BackendServer): moments kept per user in memory, newest
 * first, each user's moments background, and the user info the moments screens show.
 * Seeded from moments.json; seed picture paths under files/ are served from stubs/resources/backend/.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MomentApi {
    private final BackendServer server;
    /** All moments, newest first. */
    private final List<JsonObject> moments = new LinkedList<>();
    private final Map<String, String> backgrounds = new ConcurrentHashMap<>();
    private int nextId = 1;

    private MomentApi(BackendServer server) {
        this.server = server;
    }

    public static void register(BackendServer server) throws IOException {
        MomentApi api = new MomentApi(server);
        for (String name : new String[]{"avatar.png", "goods.png"}) {
            try (InputStream in = MomentApi.class.getResourceAsStream("/backend/" + name)) {
                server.files.put(name, in.readAllBytes());
            }
        }
        for (JsonElement seed : BackendServer.data("moments.json").getAsJsonArray()) {
            JsonObject m = seed.getAsJsonObject();
            api.add(server.user(m.get("userId").getAsString()), m.get("content").getAsString(),
                    server.urls(m.get("imageUrl").getAsString()), m.get("createTime").getAsString());
        }
        server.route("api/moments/mine", r -> api.page(signedIn(r), r));
        server.route("api/moments/user", r -> api.page(server.user(r.param("userId")), r));
        server.route("api/moments/submit", r -> {
            if (r.param("content").isEmpty() && r.param("imgs").isEmpty()) throw new BackendServer.Fail("内容不能为空");
            return api.add(signedIn(r), r.param("content"), r.param("imgs"),
                    new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).get("id").getAsString();
        });
        server.route("api/moments/remove", r -> api.remove(signedIn(r), r.param("id")));
        server.route("api/moments/background", r -> {
            api.backgrounds.put(signedIn(r).get("id").getAsString(), r.param("url"));
            return r.param("url");
        });
        server.route("api/user/info_new", r -> {
            JsonObject user = server.user(r.param("userId"));
            JsonObject info = new JsonObject();
            info.add("id", user.get("id"));
            info.add("nickname", user.get("nickname"));
            info.addProperty("portraitUri", api.avatar(user));
            return info;
        });
    }

    static JsonObject signedIn(BackendServer.Request r) {
        if (r.user == null) throw new BackendServer.Fail("请先登录");
        return r.user;
    }

    String avatar(JsonObject user) {
        return user.has("portraitUri") ? user.get("portraitUri").getAsString() : server.url() + "files/avatar.png";
    }

    private synchronized JsonObject add(JsonObject user, String content, String images, String time) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(nextId++));
        m.add("userId", user.get("id"));
        m.add("userNickname", user.get("nickname"));
        m.addProperty("userAvatar", avatar(user));
        m.addProperty("content", content);
        m.addProperty("imageUrl", images);
        m.addProperty("createTime", time);
        moments.add(0, m);
        return m;
    }

    private synchronized String remove(JsonObject user, String id) {
        for (JsonObject m : moments) {
            if (m.get("id").getAsString().equals(id)) {
                if (!m.get("userId").equals(user.get("id"))) throw new BackendServer.Fail("只能删除自己的动态");
                moments.remove(m);
                return id;
            }
        }
        throw new BackendServer.Fail("动态不存在");
    }

    /** A page of the user's moments ("page" from 1, "size"), with the user's nickname, background and avatar. */
    private synchronized JsonObject page(JsonObject user, BackendServer.Request r) {
        int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("size"));
        List<JsonObject> own = new ArrayList<>();
        for (JsonObject m : moments) {
            if (m.get("userId").equals(user.get("id"))) own.add(m);
        }
        JsonObject info = new JsonObject();
        info.add("list", server.gson.toJsonTree(own.subList(Math.min(own.size(), (page - 1) * size), Math.min(own.size(), page * size))));
        JsonObject result = new JsonObject();
        result.add("userWechatMomentsPageInfo", info);
        result.add("nickname", user.get("nickname"));
        result.addProperty("background", backgrounds.getOrDefault(user.get("id").getAsString(), ""));
        result.addProperty("portraitUri", avatar(user));
        return result;
    }
}
