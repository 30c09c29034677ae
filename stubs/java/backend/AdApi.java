/*
 * Part of the backend stand-in (see BackendServer): ads kept in memory, seeded from ads.json. A
 * detail query counts a view, a mobile-info query a contact; refreshing or editing an ad makes it
 * the most recent. Banners (type "1" pictures, "2" the video entry) come from banners.json; their
 * files are served from stubs/resources/backend/.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AdApi {
    static class Ad {
        String id, userId, title, content, imageUrl, updateTime;
        int clickNum, contactNum;
        transient long recent;
    }

    private final BackendServer server;
    private final List<Ad> ads = new ArrayList<>();
    private long clock;
    private int nextId;

    private AdApi(BackendServer server) {
        this.server = server;
    }

    public static void register(BackendServer server) throws IOException {
        AdApi api = new AdApi(server);
        for (String name : new String[]{"banner1.png", "banner2.png", "ad.mp4", "ad_page.html"}) {
            try (InputStream in = AdApi.class.getResourceAsStream("/backend/" + name)) {
                server.files.put(name, in.readAllBytes());
            }
        }
        for (JsonElement seed : BackendServer.data("ads.json").getAsJsonArray()) {
            Ad ad = server.gson.fromJson(seed, Ad.class);
            ad.imageUrl = server.urls(ad.imageUrl);
            api.save(ad, ad.updateTime);
        }
        server.route("api/ad/banner", r -> {
            List<JsonObject> banners = new ArrayList<>();
            for (JsonElement e : BackendServer.data("banners.json").getAsJsonArray()) {
                JsonObject banner = e.getAsJsonObject();
                if (!banner.get("type").getAsString().equals(r.param("type"))) continue;
                for (String key : new String[]{"imgUrl", "link"}) {
                    String value = banner.get(key).getAsString();
                    if (!value.isEmpty()) banner.addProperty(key, server.url() + value);
                }
                banners.add(banner);
            }
            return banners;
        });
        server.route("api/ad/mine", r -> api.page(MomentApi.signedIn(r).get("id").getAsString(), "", "1", "desc", r));
        server.route("api/ad/search", r -> api.page(null, r.param("keyword"), r.param("orderBy"), r.param("sort"), r));
        server.route("api/ad/submit", r -> {
            Ad ad = new Ad();
            ad.userId = MomentApi.signedIn(r).get("id").getAsString();
            return api.edit(ad, r).id;
        });
        server.route("api/ad/update", r -> api.edit(api.own(r), r).id);
        server.route("api/ad/refresh", r -> api.save(api.own(r), now()).id);
        server.route("api/ad/remove", r -> {
            Ad ad = api.own(r);
            synchronized (api) {
                api.ads.remove(ad);
            }
            return ad.id;
        });
        server.route("api/ad/detail", r -> {
            Ad ad = api.find(r.param("id"));
            JsonObject user = server.user(ad.userId);
            synchronized (api) {
                ad.clickNum++;
            }
            JsonObject item = server.gson.toJsonTree(ad).getAsJsonObject();
            item.add("userNickname", user.get("nickname"));
            item.addProperty("userAvatar", user.has("portraitUri") ? user.get("portraitUri").getAsString() : server.url() + "files/avatar.png");
            return item;
        });
        server.route("api/ad/mobile", r -> {
            MomentApi.signedIn(r);
            Ad ad = api.find(r.param("id"));
            synchronized (api) {
                ad.contactNum++;
            }
            JsonObject info = new JsonObject();
            info.addProperty("userId", ad.userId);
            info.add("phone", server.user(ad.userId).get("phone"));
            return info;
        });
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /** Stores the ad as the most recent one. */
    private synchronized Ad save(Ad ad, String time) {
        ad.updateTime = time;
        ad.recent = ++clock;
        if (ad.id == null) {
            ad.id = String.valueOf(++nextId);
            ads.add(ad);
        }
        return ad;
    }

    private Ad edit(Ad ad, BackendServer.Request r) {
        if (r.param("title").trim().isEmpty()) throw new BackendServer.Fail("标题不能为空");
        if (r.param("content").trim().isEmpty()) throw new BackendServer.Fail("内容不能为空");
        synchronized (this) {
            ad.title = r.param("title");
            ad.content = r.param("content");
            ad.imageUrl = r.param("images");
        }
        return save(ad, now());
    }

    private synchronized Ad find(String id) {
        for (Ad ad : ads) {
            if (ad.id.equals(id)) return ad;
        }
        throw new BackendServer.Fail("广告不存在");
    }

    private Ad own(BackendServer.Request r) {
        Ad ad = find(r.param("id"));
        if (!ad.userId.equals(MomentApi.signedIn(r).get("id").getAsString())) throw new BackendServer.Fail("只能修改自己的广告");
        return ad;
    }

    /**
     * A page ("page" from 1, "size") of the user's ads (all users' for null) whose title or text holds
     * the keyword, ordered by orderBy "1" (or none) recent, "2" contacts, "3" views, "desc" (or none) first
     * the highest, "asc" the lowest; ties by recency.
     */
    private synchronized JsonObject page(String userId, String keyword, String orderBy, String sort, BackendServer.Request r) {
        int page = Integer.parseInt(r.param("page")), size = Integer.parseInt(r.param("size"));
        List<Ad> found = new ArrayList<>();
        for (Ad ad : ads) {
            if ((userId == null || ad.userId.equals(userId)) && (ad.title.contains(keyword) || ad.content.contains(keyword))) found.add(ad);
        }
        Comparator<Ad> order = Comparator.comparingLong(ad -> ad.recent);
        if (orderBy.equals("2")) order = Comparator.<Ad>comparingInt(ad -> ad.contactNum).thenComparing(order);
        if (orderBy.equals("3")) order = Comparator.<Ad>comparingInt(ad -> ad.clickNum).thenComparing(order);
        found.sort(sort.equals("asc") ? order : order.reversed());
        JsonObject info = new JsonObject();
        info.add("list", server.gson.toJsonTree(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))));
        JsonObject result = new JsonObject();
        result.add("userAdvertisementPageInfo", info);
        return result;
    }
}
