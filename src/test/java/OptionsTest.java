/*
 * Opens the options page and toggles its three rows: music, vibration and the aim guide. The test
 * checks that the row cursor wraps both ways, that music and vibration are written as two bytes to
 * record 1 of the settings store, and that a new screen reads both back on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OptionsTest extends PhoneTest {

    @Test
    public void togglesAreSavedAndReadBackAtTheNextStart() throws Exception {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        press('8');
        press('8');
        press('5');
        assertEquals("the options page", 2, game.menuPage);
        press('4');
        assertTrue("music on", game.musicOn);
        press('8');
        press('6');
        assertTrue("vibration on", game.vibrationOn);
        press('8');
        boolean aim = game.aimVisible;
        press('5');
        assertEquals("aim guide toggled", !aim, game.aimVisible);
        press('8');
        // Three rows numbered 0 to 2: 8 from the last row wraps to 0, and 2 from 0 wraps back to
        // 2.
        assertEquals("the rows wrap", 0, game.pageRow);
        press('2');
        assertEquals(2, game.pageRow);
        press('2');
        press('5');
        assertFalse("vibration off again", game.vibrationOn);
        // The second 5 on the vibration row turns it back on, so both saved bytes are 1 and the
        // aim guide is not among them.
        press('5');
        assertArrayEquals(new byte[] {1, 1}, record("ANGLEBALLSETTINGS", 1));

        GameScreen next = new GameScreen(midlet);
        next.gameThread = null;
        assertTrue(next.musicOn);
        assertTrue(next.vibrationOn);
    }
}
