/*
 * Part of the backend stand-in (see BackendServer): the short-video screen's music list (seeded from
 * music.json and the audio files beside it, served for download under files/) and users' avatars.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;

public class PreviewApi {
    static void register(BackendServer server) throws IOException {
        JsonArray music = BackendServer.data("music.json").getAsJsonArray();
        for (JsonElement track : music) {
            String file = track.getAsJsonObject().get("file").getAsString();
            try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + file)) {
                server.files.put(file, in.readAllBytes());
            }
        }
        server.routeLt("music/list", r -> {
            if (r.user == null) throw new BackendServer.Fail("请先登录");
            return music;
        });
        server.routeFile("avatar/", id -> {
            JsonObject user = server.users.get(id);
            String portrait = user == null || !user.has("portraitUri") ? "" : user.get("portraitUri").getAsString();
            return portrait.contains("/files/") ? server.files.get(portrait.substring(portrait.indexOf("/files/") + 7)) : null;
        });
    }
}
