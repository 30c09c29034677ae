/*
 * Collects a method, a URL and parameters in a Builder and sends them on one shared OkHttpClient.
 * GET puts the parameters in the query string, while POST sends them as a form body. build()
 * returns the same Builder, so it only ends the chain; the URL and parameters are read only when
 * execute runs.
 */
package com.xuan.xuanhttplibrary.okhttp;

import com.xuan.xuanhttplibrary.okhttp.callback.BaseCallback;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The ltoffice screens' HTTP layer: HttpUtils.get()/post().url(..).params(..).build().execute(callback). */
public class HttpUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Builder get() {
        return new Builder(false);
    }

    public static Builder post() {
        return new Builder(true);
    }

    public static class Builder {
        private final boolean post;
        /**
         * Keeps insertion order, so parameters go out in the order they were added. A repeated
         * name keeps its first position but takes the last value.
         */
        private final Map<String, String> params = new LinkedHashMap<>();
        private String url;

        Builder(boolean post) {
            this.post = post;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(String name, String value) {
            params.put(name, value);
            return this;
        }

        public Builder build() {
            return this;
        }

        /** Sends the request; the callback gets the answer (or the failure) on the main thread. */
        public void execute(BaseCallback<?> callback) {
            Request.Builder request = new Request.Builder();
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                // A null value is sent as an empty form field.
                for (Map.Entry<String, String> p : params.entrySet()) form.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
                request.url(url).post(form.build());
            } else {
                // HttpUrl.get throws for a malformed URL, and it does so here on the caller's
                // thread, before any callback runs.
                HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) query.addQueryParameter(p.getKey(), p.getValue());
                request.url(query.build());
            }
            CLIENT.newCall(request.build()).enqueue(callback);
        }
    }
}
