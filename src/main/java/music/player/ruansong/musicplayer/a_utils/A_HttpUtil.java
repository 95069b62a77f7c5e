package music.player.ruansong.musicplayer.a_utils;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The one OkHttpClient that the lists share. When the system property music.api.base is set
 * (such as http://127.0.0.1:8123), every request goes to that scheme, host and port, with its path
 * and query kept.
 */
public class A_HttpUtil {

    private static OkHttpClient client;

    public static synchronized OkHttpClient getOkhttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String base = System.getProperty("music.api.base");
                            if (base != null) {
                                HttpUrl to = HttpUrl.get(base);
                                request = request.newBuilder().url(request.url().newBuilder()
                                        .scheme(to.scheme()).host(to.host()).port(to.port()).build()).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return client;
    }

    /**
     * 发送 GET 请求
     */
    public static void getHttpResponse(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .build();
        getOkhttpClient().newCall(request).enqueue(callback);
    }
}
