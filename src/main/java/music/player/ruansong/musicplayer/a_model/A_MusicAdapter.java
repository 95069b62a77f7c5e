/*
 * Binds a list of A_Song to rows inflated from the layout id given in the constructor, filling
 * each row's title and artist TextViews; the row count is the list's size.
 */
package music.player.ruansong.musicplayer.a_model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.freeDownloader.rrplu.R;

import java.util.List;

/**
 * 歌曲列表的适配器: each row shows the song's title and its artist.
 */
public class A_MusicAdapter extends RecyclerView.Adapter<A_MusicAdapter.ViewHolder> {

    private Context context;
    private List<A_Song> datas;
    private int layoutId; // 每一行的布局
    private FragmentManager fragmentManager;

    public A_MusicAdapter(Context context, List<A_Song> datas, int layoutId) {
        this.context = context;
        // The list is kept by reference, so the list passed in must not be null, or getItemCount
        // throws.
        this.datas = datas;
        this.layoutId = layoutId;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Only swaps the reference; rows change on screen once the RecyclerView is told the data
     * changed.
     */
    public void setDatas(List<A_Song> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself; parent only
        // supplies layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        A_Song song = datas.get(position);
        holder.title.setText(song.getTitle()); // 歌曲名
        holder.artist.setText(song.getArtist()); // 歌手
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView artist;

        ViewHolder(View itemView) {
            super(itemView);
            // The row layout must hold views with ids title and artist, or findViewById gives null
            // and binding throws.
            title = itemView.findViewById(R.id.title);
            artist = itemView.findViewById(R.id.artist);
        }
    }
}
