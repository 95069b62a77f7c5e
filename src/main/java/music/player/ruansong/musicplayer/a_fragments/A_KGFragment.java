/*
 * Searches a song service whose pages are numbered from 1, twenty rows per page, and fills the
 * shared song list with titles, artists and ids. searchMusic sets page to 1 and asks for the first
 * page. onLoadMore, fired by the base scroll listener, asks for the current page, and each
 * accepted non-empty reply appends its rows and moves page on by one. The body is read and its
 * info array parsed on the worker thread. List and view updates happen on the UI thread, and only
 * while the reply still matches the current keyword and page.
 */
package music.player.ruansong.musicplayer.a_fragments;

import android.net.Uri;

import java.io.IOException;

import music.player.ruansong.musicplayer.a_model.A_Song;
import music.player.ruansong.musicplayer.a_utils.A_HttpUtil;
import music.player.ruansong.musicplayer.a_utils.Constants;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class A_KGFragment extends A_BaseMusicFragment {

    @Override
    public void searchMusic(String keyword) {
        // The base call empties the old list before the keyword is checked, so a rejected keyword
        // shows the error view over an empty list.
        super.searchMusic(keyword);

        // 关键字不匹配时显示加载失败
        if (!Constants.isMatch(keyword)) {
            loadingError();
            return;
        }

        // This service counts pages from 1, so the 0 set by the base event handler is replaced
        // before the first request.
        page = 1;
        getList();
    }


    @Override
    public void onLoadMore(String keyword) {
        // The request is built from the keywords field, not the parameter; the base scroll
        // listener passes that same field.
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

        // Keyword and page are read when the URL is built. For example, the first load after a new
        // search sends page=1 and the next one page=2.
        String url = "http://msearchcdn.kugou.com/api/v3/search/song?" +
                "showtype=14&highlight=em&pagesize=20&tag_aggr=1&plat=0&sver=5" +
                "&keyword=" + Uri.encode(keywords) +
                "&correct=1&api_ver=1&version=9108&page=" + page + "&area_code=1&tag=1";


        A_HttpUtil.getHttpResponse(url, new Callback() {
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
                final String res = response.body().string();
                try {
                    // Parsed before moving to the UI thread. A missing data or info key throws
                    // here and lands in the outer catch, which shows the error view.
                    final JSONArray jsonArray = new JSONObject(res).getJSONObject("data").getJSONArray("info");
                    // Exceptions from posting to the UI thread, such as a null getActivity() after
                    // detaching, are only logged, and the reply is dropped.
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!requestKeywords.equals(keywords) || requestPage != page) return;

                                dismissDialog();

                                // An empty array only hides the spinner. page is not advanced and
                                // the list is kept, so a later scroll asks for the same page
                                // again.
                                if (jsonArray.length() > 0) {

                                    // The first page replaces the list; later pages append.
                                    if (page == 1) songs.clear();

                                    JSONObject songInfo;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each row has its own try, so a row with a missing key or
                                        // a non-numeric duration or filesize is logged and skipped
                                        // while the other rows are still added.
                                        try {
                                            songInfo = jsonArray.getJSONObject(i);
                                            // 去掉高亮标签
                                            String songname = songInfo.getString("songname");
                                            // Removes the highlight tags requested with
                                            // highlight=em, so "<em>Love</em> Song" becomes "Love
                                            // Song". The singer name is cleaned the same way.
                                            if (songname.contains("</em>"))
                                                songname = songname.replaceAll("</em>", "");
                                            if (songname.contains("<em>"))
                                                songname = songname.replaceAll("<em>", "");
                                            String singername = songInfo.getString("singername");
                                            if (singername.contains("</em>"))
                                                singername = singername.replaceAll("</em>", "");
                                            if (singername.contains("<em>"))
                                                singername = singername.replaceAll("<em>", "");
                                            String hash = songInfo.getString("hash");
                                            Integer.parseInt(songInfo.getString("duration"));
                                            songInfo.getString("album_name");
                                            String album_id = songInfo.getString("album_id");
                                            String filesize = songInfo.getString("filesize");
                                            songInfo.getString("audio_id");
                                            Long.parseLong(filesize);

                                            A_Song song = new A_Song();
                                            song.setAlbumId(album_id);
                                            song.setTitle(songname);
                                            song.setArtist(singername);
                                            // The hash value serves as the song id.
                                            song.setId(hash);
                                            song.setPlatform(A_Song.Platform.KG);
                                            song.setType(A_Song.Type.ONLINE);

                                            // A row is kept only when its title passes
                                            // Constants.isMatch and its singer passes
                                            // Constants.isMatchSinger.
                                            if (Constants.isMatch(songname)) {
                                                if (Constants.isMatchSinger(singername)) {
                                                    songs.add(song);
                                                }
                                            }
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }

                                    }

                                    adapter.setDatas(songs);
                                    adapter.notifyDataSetChanged();

                                    // Only a fresh search scrolls back to the top.
                                    if (page == 1) {
                                        recyclerView.scrollToPosition(0);
                                    }

                                    // Moving from page N to N+1 makes any other pending reply
                                    // captured at page N fail the staleness check.
                                    page++;

                                }


                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception e) {

                    // Parsing failed, so the error view is shown if the fragment is still
                    // attached; otherwise the exception is swallowed.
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


            }
        });
    }
}
