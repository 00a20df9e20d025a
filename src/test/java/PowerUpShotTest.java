/*
 * Catches bonuses 3, 6 and 7 in turn and fires into a chain painted so that no run can form. Hard
 * hit pops exactly the ball it meets on each of four shots and then ends. Fire blast takes away
 * two or three balls. The colour shot keeps the ball count but recolours the ball it hits and its
 * neighbours.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hard hit, fire blast and colour: the kinds that change the next shots. */
public class PowerUpShotTest extends PhoneTest {

    @Test
    public void hardHitFireBlastAndColourShots() {
        startLevelZero();
        catchBonus(3);
        waitFor("the hard hit", () -> game.playState == 4);
        for (int shot = 0; shot < 4; shot++) {
            // Colour -1 with an empty range gives ball i the colour (0 + i % 2) % 5, so the chain
            // alternates 0 and 1 and holds no run of three.
            paintChain(-1, 0, -1);
            int balls = game.activeBubbleCount;
            waitFor("a ball above", () -> ballAboveShooter() >= 0);
            press('5');
            // Each shot has to pop exactly one ball before the next is fired.
            waitFor("the pop", () -> game.activeBubbleCount == balls - 1 && !game.shotFlying);
        }
        waitFor("four pops end the hard hit", () -> game.playState == 1);

        catchBonus(6);
        waitFor("the fire blast", () -> game.playState == 11);
        paintChain(-1, 0, -1);
        int balls = game.activeBubbleCount;
        waitFor("a ball above", () -> ballAboveShooter() >= 0);
        press('5');
        waitFor("the blast", () -> game.playState == 1 && game.activeBubbleCount < balls);
        assertTrue("two or three balls go", balls - game.activeBubbleCount >= 2 && balls - game.activeBubbleCount <= 3);

        catchBonus(7);
        waitFor("the colour shot", () -> game.playState == 13);
        int colour = game.currentColor;
        // The range 0 to -1 is empty, so no ball keeps the shot's colour before firing. Any count
        // afterwards comes from the recolouring.
        paintChain(colour, 0, -1);
        int before = game.activeBubbleCount;
        waitFor("a ball above", () -> ballAboveShooter() >= 0);
        press('5');
        waitFor("the colour change", () -> game.playState == 1);
        assertEquals(before, game.activeBubbleCount);
        assertTrue("the hit ball and its neighbours take the shot's colour", count(colour) >= 2);
    }
}
