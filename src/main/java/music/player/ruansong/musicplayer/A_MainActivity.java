/*
 * Builds the search screen from a_activity_main and, on each Search click, posts the keyword
 * field's text as an A_KeywordsEvent on the default EventBus, leaving the searching to whatever
 * subscribers are registered then.
 */
package music.player.ruansong.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.music.freeDownloader.rrplu.R;

import music.player.ruansong.musicplayer.a_model.A_KeywordsEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面: a keyword field, a Search button and the three search lists, which the layout creates.
 */
public class A_MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_activity_main);

        final EditText keyword = findViewById(R.id.keyword);
        // The text is read at each click, empty text included; a plain post, not sticky, reaches
        // only subscribers registered at that moment.
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 把关键字发给三个列表
                EventBus.getDefault().post(new A_KeywordsEvent(keyword.getText().toString()));
            }
        });
    }
}
