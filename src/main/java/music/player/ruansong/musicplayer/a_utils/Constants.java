package music.player.ruansong.musicplayer.a_utils;

import java.util.Locale;

/**
 * 常量: the Jamendo client id and the words that keep a keyword, a title or a singer out of the
 * lists.
 */
public class Constants {

    private static final String JMD_ID = "YOUR_JMD_ID"; // Jamendo client_id

    // 关键字和歌曲名不能含有的词
    private static final String[] WORDS = {"porn", "nsfw", "xxx"};

    // 不显示的歌手
    private static final String[] SINGERS = {"unknown", "未知", "various artists"};

    public static String getJmd_ID() {
        return JMD_ID;
    }

    /**
     * @return false for an empty text or one that contains a listed word, ignoring case
     */
    public static boolean isMatch(String text) {
        if (text == null || text.trim().isEmpty()) {
            return false;
        }
        return !containsAny(text, WORDS);
    }

    /**
     * @return false for a singer whose name contains a listed singer, ignoring case
     */
    public static boolean isMatchSinger(String singer) {
        return !containsAny(singer, SINGERS);
    }

    private static boolean containsAny(String text, String[] words) {
        String lower = text.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }
}
