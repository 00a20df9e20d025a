/*
 * Runs level 0 through shooter movement, colour swapping and firing. Holding 4 or 6 stops the
 * shooter within one 10-pixel step of each edge. 2 swaps the current and next colours. A shot that
 * matches nothing joins the chain, and a shot into a painted run of five clears it and scores 25
 * per ball.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest extends PhoneTest {

    @Test
    public void shooterMovesSwapsAndFires() {
        startLevelZero();
        hold('4', 2500);
        assertTrue("stops at the left edge: " + game.shooterX, game.shooterX <= 0 && game.shooterX > -10);
        // The right limit is the layout's entry 2 less 34; at 240 wide that would be 206.
        int right = game.levelLayouts[0][2] - 34;
        hold('6', 2500);
        assertTrue("stops at the right edge: " + game.shooterX, game.shooterX >= right && game.shooterX < right + 10);
        moveShooterTo(180);

        byte current = game.currentColor, next = game.nextColor;
        press('2');
        assertEquals(next, game.currentColor);
        assertEquals(current, game.nextColor);

        int shot = game.currentColor;
        // With from and to both -1, no ball's index falls in the range, so no ball takes the
        // shot's colour and the shot can only join the chain.
        paintChain(shot, -1, -1);
        int balls = game.activeBubbleCount;
        fireAndSettle();
        assertEquals("the shot joins the chain", balls + 1, game.activeBubbleCount);
        assertEquals(1, count(shot));

        shot = game.currentColor;
        balls = game.activeBubbleCount;
        int score = game.score;
        // With around = 2, five chain balls take the shot's colour. The shot joins them and all
        // six go, so the count drops by 5 net and the score rises by 5 × 25 = 125.
        fireIntoARun(2);
        fireAndSettle();
        assertEquals("the run is gone", 0, count(shot));
        assertEquals("five balls and the shot", balls - 5, game.activeBubbleCount);
        assertEquals(score + 5 * 25, game.score);
    }
}
