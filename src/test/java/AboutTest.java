/*
 * Walks from the splash into the main menu and four entries down to the about page. Pressing 5
 * leaves that page open, and the right soft key returns to the menu's first page.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AboutTest extends PhoneTest {

    @Test
    public void aboutOpensAndTheRightSoftKeyReturns() {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        for (int i = 0; i < 4; i++) {
            press('8');
        }
        press('5');
        assertEquals("the about page", 4, game.menuPage);
        press('5');
        assertEquals(4, game.menuPage);
        press(RIGHT_SOFT);
        assertEquals(0, game.menuPage);
        assertEquals(6, game.gameState);
    }
}
