package music.player.ruansong.musicplayer.a_fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.freeDownloader.rrplu.R;

import java.util.ArrayList;

import music.player.ruansong.musicplayer.a_model.A_KeywordsEvent;
import music.player.ruansong.musicplayer.a_model.A_MusicAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shared base for the per-source search lists. It receives the keyword through a sticky EventBus
 * event, resets the list and page, and calls onLoadMore when the last row is fully visible and no
 * request is loading. Each subclass decides whether page counts from 0 or 1.
 */
public abstract class A_BaseMusicFragment extends Fragment {

    protected int page = 0; //设置当前页是第0页
    protected String keywords; //关键字

    protected RecyclerView recyclerView;
    protected A_MusicAdapter adapter;

    protected ProgressBar loading; // 加载圈圈
    protected TextView noResult; // 无结果
    protected ImageView please; // 请搜索关键字

    protected ArrayList songs = new ArrayList<>(); // 歌曲列表


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a_fragment_music, container, false);
        loading = view.findViewById(R.id.loading);
        please = view.findViewById(R.id.please_search); // 请搜索关键字


        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        // recyclerView的空视图
        noResult = view.findViewById(R.id.empty);

        // 歌曲列表
        adapter = new A_MusicAdapter(getContext(), new ArrayList<>(), R.layout.a_song_list_item);
        adapter.setFragmentManager(getFragmentManager());
        recyclerView.setAdapter(adapter);


        //监听滚动事件,当滚动到最后一项时进行加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // 得到列表最后完全可见的项目的位置
                int lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();

                // 如果最后完全可见的项目是最后一个项目，说明需要加载更多了
                if ((lastCompletelyVisibleItemPosition == (layoutManager.getItemCount() - 1))
                        && (lastCompletelyVisibleItemPosition != -1)) {  //为-1时列表中还没有项目
                    //加载更多功能的代码, 上一页还在加载时不再请求
                    if (!TextUtils.isEmpty(keywords) && loading.getVisibility() != View.VISIBLE)
                        onLoadMore(keywords);
                }

            }

        });

        // Registered once the views exist, and again each time they are recreated. The
        // subscription is sticky, so the most recently posted keyword event is delivered on
        // registration as well as on later posts.
        EventBus.getDefault().register(this);  //使用eventbus接收消息

        return view;
    }


    /**
     * 加载失败
     */
    protected void loadingError() {
        dismissDialog();
        noResult.setVisibility(View.VISIBLE);
    }


    /**
     * 正在加载
     */
    protected void loading() {
        // Hides the empty view and the initial prompt so that only the spinner shows while a
        // request runs.
        if (noResult.getVisibility() == View.VISIBLE) {
            noResult.setVisibility(View.GONE);
        }
        if (please.getVisibility() == View.VISIBLE) { // 为了去掉fragment初始化的请搜索
            please.setVisibility(View.GONE);
        }
        loading.setVisibility(View.VISIBLE);
    }


    /**
     * 加载完成
     */
    protected void dismissDialog() {
        loading.setVisibility(View.GONE);
    }


    /**
     * 加载更多
     */
    public abstract void onLoadMore(String keyword);


    /**
     * 根据关键字搜索列表
     * 获取关键字后需要的操作，比如判空等，子类需要重写时调用 super
     * 默认情况下是清空列表
     *
     * @param keyword
     */
    public void searchMusic(String keyword) {
        // This only empties the list. page has already been reset by onGetKeywordsEvent, and
        // subclasses still have to validate the keyword and start the request.
        if (songs.size() > 0) {
            songs.clear();  //清空原来的列表
            adapter.setDatas(new ArrayList<>());
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * 接收到分发事件,获取关键字
     *
     * @param event
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetKeywordsEvent(A_KeywordsEvent event) {
        if (event != null) {
            if (keywords != null)
                if (!event.getKeyword().equals(keywords)) {
                    keywords = event.getKeyword();
                }

            // The keyword is always overwritten and page reset to 0 before searching, so sending
            // the same keyword again restarts from the first page.
            keywords = event.getKeyword();
            page = 0;
            searchMusic(keywords);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }


}
