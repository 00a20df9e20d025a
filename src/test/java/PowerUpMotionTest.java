/*
 * Catches bonuses 1, 2 and 5 in turn on level 0 and measures their effect on the chain and the
 * aim. Reverse rolls the chain back and forward doubles its speed, each lasting until playState
 * returns to 1. Tracer shows the aim guide and brings its end up from 290 to where it meets the
 * chain.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Reverse, forward and tracer. */
public class PowerUpMotionTest extends PhoneTest {

    @Test
    public void reverseAndForwardMoveTheChainAndTracerShowsTheAim() {
        startLevelZero();
        catchBonus(1);
        waitFor("the reverse", () -> game.playState == 2);
        int steps = progress(0);
        pause(300);
        assertTrue("the chain rolls back", progress(0) < steps);
        waitFor("the reverse to end", 6000, () -> game.playState == 1);

        catchBonus(2);
        waitFor("the forward run", () -> game.playState == 3);
        int frames = game.rollTicks;
        steps = progress(0);
        pause(300);
        frames = game.rollTicks - frames;
        steps = progress(0) - steps;
        // Forward play should cover two steps a frame: for example, 30 frames should give 56 to 64
        // steps, allowing 4 steps for sampling at the edges of the 300 ms.
        assertTrue(steps + " steps in " + frames + " frames", frames > 0 && Math.abs(steps - 2 * frames) <= 4);
        waitFor("the forward run to end", 6000, () -> game.playState == 1);

        catchBonus(5);
        waitFor("the aim guide", () -> game.aimVisible);
        waitFor("the guide to stop at the chain", () -> game.bottomLimit != 290);
    }
}
