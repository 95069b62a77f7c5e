/*
 * Searches a paged public track catalogue over HTTP for the keyword delivered by the base class
 * and fills the shared song list. A new search starts at page 0 and builds the first query URL.
 * Each successful reply stores the service's next-page link in url, and onLoadMore, fired by the
 * base scroll listener, simply requests that link. Network callbacks read the body on the worker
 * thread, then move to the UI thread. There they check that the reply still matches the current
 * keyword and page before touching songs, the adapter or page.
 */
package music.player.ruansong.musicplayer.a_fragments;

import android.net.Uri;

import java.io.IOException;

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

public class A_JMDFragment extends A_BaseMusicFragment {

    private String url = "";


    @Override
    public void searchMusic(String keyword) {
        // Clears the old results before the keyword is checked, so a rejected keyword shows the
        // error view over an empty list.
        super.searchMusic(keyword);

        // 关键字不匹配时显示加载失败
        if (!Constants.isMatch(keyword)) {
            loadingError();
            return;
        }

        // When reached from the base event handler, page is 0 here, so this request builds a fresh
        // URL from the keyword.
        getJMDMusicList(keyword); //根据关键字搜索列表

    }


    @Override
    public void onLoadMore(String keyword) {
        // Once a reply has succeeded, page is above 0, so no URL is rebuilt and the stored
        // next-page link is requested instead.
        getJMDMusicList(keyword);
    }


    private void getJMDMusicList(String searchKey) {

        // While the spinner is visible, the base scroll listener will not call onLoadMore, so
        // scrolling starts no second request until dismissDialog or loadingError hides it.
        loading();
        // A reply is used only while its keyword and page are still the current ones, so a late
        // reply to an earlier search or a repeated page is dropped.
        final String requestKeywords = keywords;
        final int requestPage = page;

        // Only the first page builds the URL. After that, url holds the "next" link from the
        // previous response. limit=20 rows are requested per page.
        if (page == 0) {
            url = "https://api.jamendo.com/v3.0/tracks/?" +
                    "client_id=" + Constants.getJmd_ID() +
                    "&format=json&limit=20&order=downloads_total&include=stats&imagesize=200&groupby=artist_id&namesearch=" + Uri.encode(searchKey);
        }

        Request request = new Request.Builder()
                .url(url)
                .build();

        A_HttpUtil.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // getActivity() is null once the fragment is detached; the resulting exception is
                // swallowed, so a late failure does nothing.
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
                // The body is read on the OkHttp worker thread because string() reads from the
                // network; only the parsing and view work runs on the UI thread.
                final String json = response.body().string();
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!requestKeywords.equals(keywords) || requestPage != page) return;
                            // Any JSON error in this block retries with the fixed keyword "alan".
                            // If that retry fails too, searchKey is then "alan" and the error view
                            // is shown, so a chain retries at most once. page is unchanged, so a
                            // retry past page 0 reuses the stored url.
                            try {
                                dismissDialog();

                                // A first-page reply replaces whatever the list held; later pages
                                // append.
                                if (page == 0) songs.clear();

                                JSONArray results = new JSONObject(json).getJSONArray("results");
                                JSONObject headers = new JSONObject(json).getJSONObject("headers");
                                // Saved for the next onLoadMore. If the headers lack this key,
                                // getString throws and the catch below takes over.
                                url = headers.getString("next"); //next_page

                                // result: {}，封装歌曲Song属性
                                if (results != null && results.length() > 0 && Constants.isMatch(searchKey)) {
                                    // Each getString throws JSONException when its key is absent,
                                    // so one incomplete row ends this reply in the catch.
                                    for (int i = 0; i < results.length(); i++) {

                                        // 循环遍历, 逐个获取音乐信息
                                        JSONObject musicInfo = results.getJSONObject(i);

                                        // 遍历: 逐个获取JSONObject对象（音乐）
                                        String songId = musicInfo.getString("id"); // 音乐id
                                        String songName = musicInfo.getString("name"); // 歌曲名
                                        musicInfo.getString("artist_name"); // 歌手名
                                        musicInfo.getString("album_id"); // 专辑id
                                        musicInfo.getString("album_name"); // 专辑名
                                        String albumImage = musicInfo.getString("album_image"); // 专辑图片
                                        String audio = musicInfo.getString("audio"); // 歌曲url

                                        A_Song song = new A_Song();

                                        song.setType(A_Song.Type.ONLINE);   //歌曲类型为网络歌曲
                                        song.setImageUrl(albumImage);
                                        song.setPlatform(A_Song.Platform.JMD);
                                        song.setId(songId);
                                        song.setDataPath(audio); // 音乐url
                                        song.setTitle(songName); //歌曲名

                                        // Rows whose title fails Constants.isMatch are built but
                                        // not added.
                                        if (Constants.isMatch(songName)) {
                                            songs.add(song);
                                        }

                                    }
                                }


                                adapter.setDatas(songs);
                                adapter.notifyDataSetChanged();

                                // Only a fresh search jumps back to the top; appended pages keep
                                // the scroll position.
                                if (page == 0) {
                                    recyclerView.scrollToPosition(0);
                                }

                                // Advancing page makes any pending reply captured at the old page
                                // fail the staleness check. For example, the first reply moves
                                // page from 0 to 1, and the next load follows the stored link.
                                page++;

                            } catch (JSONException e) {
                                // 换个歌手再搜, 只换一次
                                if (searchKey.equals("alan")) loadingError();
                                else getJMDMusicList("alan");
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
