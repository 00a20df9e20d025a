/*
 * Checks the main menu's five-entry cursor, which wraps at both ends. The left soft key opens the
 * chosen entry as 5 does. The right soft key goes back from a page to the menu, and on the menu it
 * ends the MIDlet, clearing its canvas and its game thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class MenuTest extends PhoneTest {

    @Test
    public void cursorWrapsAndTheRightSoftKeyGoesBackOrEnds() {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        press('2');
        assertEquals("2 wraps from the top to the last entry", 4, game.cursor);
        press('8');
        assertEquals("8 wraps from the last entry to the top", 0, game.cursor);
        press('8');
        // The cursor is on entry 1 after the 8 above, so the left soft key opens page 1.
        press(LEFT_SOFT);
        assertEquals("the high-score page", 1, game.menuPage);
        press(RIGHT_SOFT);
        assertEquals(6, game.gameState);
        assertEquals(0, game.menuPage);
        assertEquals(0, game.cursor);
        press(RIGHT_SOFT);
        assertNull("the MIDlet has ended", midlet.gameCanvas);
        assertNull(game.gameThread);
    }
}
