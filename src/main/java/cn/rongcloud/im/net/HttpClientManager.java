/*
 * Builds one OkHttp and Retrofit pair and hands out services through Client.createService. The
 * token is read from the preferences on every request, so a login that stores a new token takes
 * effect without a rebuild. The base URL, though, is fixed when Retrofit is built, so getInstance
 * rebuilds the whole instance when the stored URL changes or another application context arrives.
 * Retrofit callbacks run on the main thread.
 */
package cn.rongcloud.im.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.im.R;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's HTTP client. The backend's address and the signed-in user (id and token, as a login
 * leaves them) are kept in the "settings" preferences.
 */
public class HttpClientManager {
    public static final String PREFS = "settings";
    public static final String KEY_API_URL = "api_url";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_TOKEN = "token";

    private static HttpClientManager instance;
    private final Context context;
    private final Client client;

    private HttpClientManager(Context context) {
        this.context = context;
        // The interceptor looks the token up at each request rather than once, so it always sends
        // what is stored at that moment.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("token", getPrefs(context).getString(KEY_TOKEN, "")).build()))
                .build();
        // Retrofit posts every Callback through this executor, so callbacks run on the main thread
        // and may touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        client = new Client(new Retrofit.Builder()
                .baseUrl(getApiUrl(context))
                .client(okHttpClient)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build());
    }

    public static synchronized HttpClientManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Rebuilt when there is none yet, when the application context differs, or when the stored
        // URL no longer matches Retrofit's; e.g. after api_url is changed, the next call gets a
        // client aimed at the new address.
        if (instance == null || instance.context != app || !instance.client.retrofit.baseUrl().toString().equals(getApiUrl(app))) {
            instance = new HttpClientManager(app);
        }
        return instance;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The backend's address, ending with "/". */
    public static String getApiUrl(Context context) {
        // A stored api_url wins; the string resource is used only when none is stored.
        return getPrefs(context).getString(KEY_API_URL, context.getString(R.string.default_api_url));
    }

    public Client getClient() {
        return client;
    }

    public static class Client {
        private final Retrofit retrofit;

        Client(Retrofit retrofit) {
            this.retrofit = retrofit;
        }

        /**
         * Returns a Retrofit proxy for the interface, e.g. UserService.
         */
        public <T> T createService(Class<T> service) {
            return retrofit.create(service);
        }
    }
}
