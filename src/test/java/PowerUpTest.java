/*
 * Catches bonuses 0, 4 and 8 on level 0. The first threshold is 150, and each catch raises the
 * next one by 150. Slow motion moves the chain one step every two frames, stop holds it still, and
 * extra life adds one life. Once stop and extra life are over, no bonus is left pending.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Slow, stop and extra life: the kinds that change play without a shot of their own. */
public class PowerUpTest extends PhoneTest {

    @Test
    public void bonusesFallAtEachThresholdAndChangePlay() {
        startLevelZero();
        assertEquals(150, game.nextBonusScore);
        catchBonus(0);
        assertEquals("the next bonus needs 150 more", 300, game.nextBonusScore);
        waitFor("slow motion", () -> game.slowActive);
        int frames = game.bonusTicks, steps = progress(0);
        pause(400);
        frames = game.bonusTicks - frames;
        steps = progress(0) - steps;
        // At half speed, twice the steps should match the bonus frames: 20 frames give about 10
        // steps, within 4.
        assertTrue(steps + " steps in " + frames + " frames", Math.abs(2 * steps - frames) <= 4);
        waitFor("slow motion to end", () -> !game.slowActive);

        catchBonus(4);
        waitFor("the stop", () -> game.stopActive);
        steps = progress(0);
        pause(400);
        assertEquals("the chain stands still", steps, progress(0));
        waitFor("the stop to end", () -> !game.stopActive);
        // The stop has ended, so no further bonus should be waiting to fall.
        assertFalse(game.bonusPending);

        byte lives = game.lives;
        catchBonus(8);
        waitFor("the extra life", () -> game.lives == lives + 1);
        assertFalse(game.bonusPending);
    }
}
