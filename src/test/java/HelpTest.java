/*
 * Opens the help page, the fourth menu entry, and checks that 2 and 8 move pageRow one line at a
 * time, held between 0 and 39.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class HelpTest extends PhoneTest {

    @Test
    public void textScrollsWithinItsLines() {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        for (int i = 0; i < 3; i++) {
            press('8');
        }
        press('5');
        assertEquals("the help page", 3, game.menuPage);
        assertNotNull(GameScreen.helpText[0]);
        press('2');
        assertEquals("no scrolling above the top", 0, game.pageRow);
        // Forty-five presses are more than the 39 lines the page can scroll, so the last few test
        // the lower bound.
        for (int i = 0; i < 45; i++) {
            press('8');
        }
        assertEquals("no scrolling past the end", 39, game.pageRow);
        press('2');
        assertEquals(38, game.pageRow);
    }
}
