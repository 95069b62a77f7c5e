package music.player.ruansong.musicplayer.a_model;

/**
 * 搜索关键字事件: the keyword that a search posts to the lists on EventBus.
 */
public class A_KeywordsEvent {

    private String keyword; //关键字

    public A_KeywordsEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
