import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Slow, stop and extra life: the kinds that change play without a shot of their own. */
public class PowerUpTest extends PhoneTest {

    @Test
    public void bonusesFallAtEachThresholdAndChangePlay() {
        startLevelZero();
        assertEquals(150, game.chargeThreshold);
        catchBonus(0);
        assertEquals("the next bonus needs 150 more", 300, game.chargeThreshold);
        waitFor("slow motion", () -> game.bouncing);
        int frames = game.stateTimer, steps = progress(0);
        pause(400);
        frames = game.stateTimer - frames;
        steps = progress(0) - steps;
        assertTrue(steps + " steps in " + frames + " frames", Math.abs(2 * steps - frames) <= 4);
        waitFor("slow motion to end", () -> !game.bouncing);

        catchBonus(4);
        waitFor("the stop", () -> game.fireHeld);
        steps = progress(0);
        pause(400);
        assertEquals("the chain stands still", steps, progress(0));
        waitFor("the stop to end", () -> !game.fireHeld);
        assertFalse(game.actionPending);

        byte lives = game.lives;
        catchBonus(8);
        waitFor("the extra life", () -> game.lives == lives + 1);
        assertFalse(game.actionPending);
    }
}
