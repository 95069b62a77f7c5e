/*
 * Searches a song service whose pages start at 0, twenty rows per page, and fills the shared song
 * list with title, artist and id. searchMusic keeps the page of 0 set by the base event handler
 * and loads it, and onLoadMore, fired by the base scroll listener, loads the current page. The
 * body is read on the worker thread and parsed on the UI thread. A reply is used only if its
 * keyword and page are still current, and each accepted non-empty reply appends rows and moves
 * page on by one.
 */
package music.player.ruansong.musicplayer.a_fragments;

import android.net.Uri;

import java.io.IOException;
import java.util.UUID;

import music.player.ruansong.musicplayer.a_model.A_Song;
import music.player.ruansong.musicplayer.a_utils.A_HttpUtil;
import music.player.ruansong.musicplayer.a_utils.Constants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class A_KWFragment extends A_BaseMusicFragment {

    @Override
    public void searchMusic(String keyword) {
        // Empties the old list first, so a rejected keyword shows the error view over an empty
        // list.
        super.searchMusic(keyword);

        // 关键字不匹配时显示加载失败
        if (!Constants.isMatch(keyword)) {
            loadingError();
            return;
        }

        // When reached from the base event handler, page is 0 here, which this service takes as
        // the first page.
        getList();

    }


    @Override
    public void onLoadMore(String keyword) {
        // Loads whatever page currently holds; it was advanced by the last accepted reply.
        getList();
    }

    private void getList() {
        // While the spinner is visible, the base scroll listener will not call onLoadMore, so
        // scrolling starts no second request while this one is pending.
        loading();
        // A reply is used only while its keyword and page are still the current ones, so a late
        // reply to an earlier search or a repeated page is dropped.
        final String requestKeywords = keywords;
        final int requestPage = page;

        // Keyword and page are read when the URL is built, so the first load sends pn=0 and the
        // next pn=1.
        String h5Url = "https://search.kuwo.cn/r.s?" +
                "all=" + Uri.encode(keywords) + "&ft=music&itemset=web_2013&client=kt&pn=" + page + "&rn=20&rformat=json&encoding=utf8";
        String tempUrl = "http://www.kuwo.cn/api/www/search/searchMusicBykeyWord?key=" + keywords + "&pn=" + page + "&rn=20&reqId=" + UUID.randomUUID();
        // 该请求只构建，不发送
        new Request.Builder()
                .url(tempUrl)
                .addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/67.0.3396.99 Safari/537.36")
                .addHeader("csrf","YOUR_KW_TOKEN")
                .addHeader("Host","www.kuwo.cn")
                .addHeader("Referer","http://www.kuwo.cn/search/list")
                .addHeader("Cookie","kw_token=YOUR_KW_TOKEN")
                .build();

        // This is the request that is sent.
        Request h5Request = new Request.Builder()
                .url(h5Url)
                .build();

        A_HttpUtil.getOkhttpClient().newCall(h5Request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity() is null once the fragment is detached; the exception is swallowed
                // and the failure is dropped.
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingError();
                        }
                    });
                } catch (Exception e2) {
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // Read on the worker thread because it reads from the network.
                final String json = response.body().string();

                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!requestKeywords.equals(keywords) || requestPage != page) return;
                            // Any JSONException from here on shows the error view and leaves page
                            // unchanged, so the next scroll retries the same page.
                            try {
                                dismissDialog();

                                JSONObject parentJson = new JSONObject(json);
                                // getJSONArray throws when abslist is missing, which also lands in
                                // the catch below.
                                JSONArray jsonArray = parentJson.getJSONArray("abslist");

                                // An empty array only hides the spinner; page and the list are
                                // kept.
                                if (jsonArray != null && jsonArray.length() > 0) {

                                    // The first page replaces the list; later pages append.
                                    if (page == 0) songs.clear();

                                    // A row missing any of these keys throws out of the loop into
                                    // the catch, so this reply neither refreshes the adapter nor
                                    // advances page.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject info = jsonArray.getJSONObject(i);
                                        String name = info.getString("NAME");
                                        String artist = info.getString("ARTIST"); // 歌手
                                        info.getString("ALBUMID"); // 专辑ID
                                        String songId = info.getString("DC_TARGETID"); // 歌曲ID

                                        A_Song song = new A_Song();
                                        song.setTitle(name);
                                        song.setPlatform(A_Song.Platform.KW);
                                        song.setArtist(artist);
                                        // The DC_TARGETID value serves as the song id.
                                        song.setId(songId);
                                        song.setType(A_Song.Type.ONLINE);

                                        // A row is kept only when its name passes
                                        // Constants.isMatch and its artist passes
                                        // Constants.isMatchSinger.
                                        if (Constants.isMatch(name)) {
                                            if (Constants.isMatchSinger(artist)) {
                                                songs.add(song);
                                            }
                                        }

                                    }

                                    adapter.setDatas(songs);
                                    adapter.notifyDataSetChanged();

                                    // Only a fresh search scrolls back to the top.
                                    if (page == 0) {
                                        recyclerView.scrollToPosition(0);
                                    }

                                    // Moving from page N to N+1 makes any other pending reply
                                    // captured at page N fail the staleness check.
                                    page++;

                                }

                            } catch (JSONException e) {
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadingError();
                                        }
                                    });
                                } catch (Exception e2) {
                                }

                                e.printStackTrace();
                                return;
                            }
                        }
                    });
                } catch (Exception e2) {

                }

            }
        });

    }


}
