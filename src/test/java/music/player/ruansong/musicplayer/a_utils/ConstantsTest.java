/*
 * Checks Constants' filters: empty text and a listed word in other case fail isMatch, a name
 * containing a listed singer fails isMatchSinger, ordinary names pass.
 */
package music.player.ruansong.musicplayer.a_utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConstantsTest {

    @Test
    public void emptyTextsAndListedWordsInAnyCaseFail() {
        assertFalse(Constants.isMatch(""));
        assertFalse(Constants.isMatch("Hot NSFW Mix"));
        assertTrue(Constants.isMatch("Love Letter"));
        assertFalse(Constants.isMatchSinger("UNKNOWN Artist"));
        assertTrue(Constants.isMatchSinger("Mia Stone"));
    }
}
