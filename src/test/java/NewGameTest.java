/*
 * Goes from the splash through New game to the level map and checks that a game starts at score 0
 * with 5 lives. With only level 0 open, the map's cursor cannot move. 5 then loads level 0's chain
 * and sampled path, and the chain is shown rolling forward.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest extends PhoneTest {

    @Test
    public void newGameOpensTheMapAndFiveStartsTheChosenLevel() {
        waitFor("the splash", () -> game.gameState == 7);
        press('5');
        press('5');
        assertEquals("the level map", 2, game.gameState);
        assertEquals(0, game.score);
        assertEquals(5, game.lives);
        // bestLevel is still 0 at the start, so 8 keeps the cursor on level 0.
        press('8');
        assertEquals("no level past the best one", 0, game.cursor);
        press('2');
        assertEquals(0, game.cursor);
        press('5');
        assertEquals(0, game.gameState);
        assertEquals(0, game.levelIndex);
        assertEquals(game.levelLayouts[0][4], game.activeBubbleCount);
        // the path of level 0 runs about 1357 steps past its lead-in: one sample every 16
        assertTrue("path samples: " + game.pathLength, game.pathLength >= 84 && game.pathLength <= 87);
        int before = progress(0);
        waitFor("the chain to roll in", () -> game.playState == 1);
        // The chain has to move further along the path and off segment 0, the lead-in, at the same
        // time.
        assertTrue("the chain rolls along the path", progress(0) > before && game.bubbles[0].segment > 0);
    }
}
