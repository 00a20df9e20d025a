/*
 * Clears level 0 and then level 1 by colouring each whole chain like the shot. After the first
 * clear, the test checks the level map, the best level kept in memory and in record 1 of the level
 * store, and a cursor that cannot pass that best level. After the second clear, it checks the
 * closing band of the demo, which takes only the right soft key and only after a short wait.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class LevelEndTest extends PhoneTest {

    @Test
    public void clearingLevelZeroOpensLevelOneAndLevelOneEndsTheDemo() throws Exception {
        startLevelZero();
        clearTheChain();
        waitFor("the level map", () -> game.gameState == 2);
        assertEquals(1, game.cursor);
        assertEquals(1, game.bestLevel);
        // The best level is stored as one int in record 1.
        assertEquals("best level saved", 1,
                new DataInputStream(new ByteArrayInputStream(record("ANGLEBALLLEVEL", 1))).readInt());
        // With bestLevel at 1, 8 cannot move the cursor to level 2.
        press('8');
        assertEquals("no level past the best one", 1, game.cursor);
        press('2');
        assertEquals(0, game.cursor);
        press('8');
        press('5');
        assertEquals(1, game.levelIndex);
        waitFor("the chain to roll in", () -> game.playState == 1);

        clearTheChain();
        waitFor("the demo's closing band", () -> game.gameState == 9);
        // called straight on the canvas, so that the key lands inside the band's short wait
        game.keyPressed('5');
        assertEquals("the band only lets the player exit", 9, game.gameState);
        int waited = game.frameCounter;
        game.keyPressed(RIGHT_SOFT);
        // This passes either when the wait had already run past 10 frames or when the canvas is
        // still there, so an early right soft key must not have ended the MIDlet.
        assertTrue("no exit before the wait is over", waited > 10 || midlet.gameCanvas != null);
        // Half a second lets the wait run out, so the next right soft key ends the MIDlet.
        pause(500);
        press(RIGHT_SOFT);
        assertNull(midlet.gameCanvas);
    }
}
