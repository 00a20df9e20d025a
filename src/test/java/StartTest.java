/*
 * Checks that the game begins in state 8, later reaches state 7, and that pressing 5 then gives
 * state 6 on menu page 0.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends PhoneTest {

    @Test
    public void logoTurnsIntoSplashAndFiveOpensTheMainMenu() {
        assertEquals("the logo shows first", 8, firstState);
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        assertEquals(6, game.gameState);
        assertEquals(0, game.menuPage);
    }
}
