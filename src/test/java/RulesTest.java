/*
 * Calls GameScreen's private rules by reflection on the live canvas, with its thread stopped and
 * level 0 rebuilt before every test. Chains are laid by hand along segment 1, so each rule is
 * tested on known colours and positions. The rules covered are run counting, marking or cutting
 * matches, gaps, leaving the path, text wrapping, high-score insertion, fixed-point trigonometry
 * and path sampling.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** The rules that play rests on, called on the game's own canvas with its thread stopped. */
public class RulesTest extends PhoneTest {

    @Before
    public void stopTheGameThreadAndLoadLevelZero() throws Exception {
        // Clearing gameThread stops the game loop, and the 100 ms pause gives the running frame
        // time to finish before the fields are changed.
        game.gameThread = null;
        pause(100);
        game.levelIndex = 0;
        // The cast matters because the reflective lookup matches on argument count, and the call
        // must pass a byte.
        call("setupLevel", (byte) 0);
    }

    /** A chain of the given colours, every ball on the path's first segment, 16 steps apart. */
    static void chain(int... colours) throws Exception {
        game.activeBubbleCount = colours.length;
        game.bubbles = new Point[100];
        game.bubbleColors = new int[100];
        for (int i = 0; i < colours.length; i++) {
            // Ball 0 sits 200 steps along, and each later ball 16 steps further back: 200, 184,
            // 168 and so on.
            int height = 200 - 16 * i;
            // The position uses 14-bit fixed point, where 16384 stands for 1. For example, a cos
            // of 16384 turns a height of 200 into 200 × 16384 >> 14 = 200 pixels from the base.
            Point p = new Point(game.baseXs[1] + (height * (Integer) call("cos", game.angles[1]) >> 14),
                    game.baseYs[1] + (height * (Integer) call("sin", game.angles[1]) >> 14));
            p.segment = 1;
            p.distance = height;
            game.bubbles[i] = p;
            game.bubbleColors[i] = colours[i];
        }
        game.score = 0;
        game.matchAfterCount = 0;
        game.matchBeforeCount = 0;
        // A threshold of 1000 stays out of reach of the 75 points these tests score, so no bonus
        // starts.
        game.nextBonusScore = 1000;
    }

    static int[] colours() {
        int[] c = new int[game.activeBubbleCount];
        System.arraycopy(game.bubbleColors, 0, c, 0, c.length);
        return c;
    }

    @Test
    public void runsAreCountedOnBothSidesOfABall() throws Exception {
        chain(2, 1, 1, 1, 3);
        // Ball 2 is the middle of the three 1s, so it has one match on each side.
        assertEquals(2, call("countEqualNeighbors", 2));
        assertEquals(1, game.matchAfterCount);
        assertEquals(1, game.matchBeforeCount);
        chain(2, 1, 1, 3);
        assertEquals(1, call("countEqualNeighbors", 1));
        // Ball 2 is moved onto the lead-in, segment 0. From ball 0, two of the other three 1s are
        // counted.
        chain(1, 1, 1, 1);
        game.bubbles[2].segment = 0;
        assertEquals("a ball on the lead-in is passed over", 2, call("countEqualNeighbors", 0));
    }

    @Test
    public void checkMatchesMarksARunOfThreeOrCutsItAtTheTail() throws Exception {
        chain(0, 1, 1, 1, 2, 3);
        call("checkMatches", 2);
        // Three balls at 25 each give 75. The run is marked -1 and kept in place while it blasts:
        // frontEnd 0 is the ball before it, matchEnd 4 the ball after it, and 2 balls lie beyond
        // that.
        assertEquals(75, game.score);
        assertArrayEquals(new int[] {0, -1, -1, -1, 2, 3}, colours());
        assertEquals(9, game.playState);
        assertEquals("the whole run blasts", 3, game.blastBalls.length);
        assertEquals(0, game.frontEnd);
        assertEquals(4, game.matchEnd);
        assertEquals(2, game.tailCount);

        chain(0, 2, 1, 1, 1);
        call("checkMatches", 3);
        assertEquals(75, game.score);
        // The run fills indices 2 to 4, the end of the chain, so it is removed outright and play
        // goes straight back to state 1.
        assertArrayEquals("cut at once", new int[] {0, 2}, colours());
        assertEquals(1, game.playState);

        chain(0, 1, 1, 2);
        call("checkMatches", 2);
        assertEquals("two are no run", 0, game.score);
        assertEquals(1, game.playState);
        chain(0, 1, 1, 1);
        // Unlike the cut above, where the call named index 3, this tail run named from index 1
        // scores nothing.
        call("checkMatches", 1);
        assertEquals("the run must reach the left neighbour", 0, game.score);
    }

    @Test
    public void removeMatchesOpensAGapOrCutsTheTailInHardHitPlay() throws Exception {
        chain(0, 1, 1, 1, 2, 3);
        call("removeMatches", 2);
        assertArrayEquals(new int[] {0, -1, -1, -1, 2, 3}, colours());
        // The run is marked, and a gap of three balls opens between ball 0 and ball 4, so play
        // moves to state 10.
        assertEquals(10, game.playState);
        assertEquals("a gap of three", 3, game.gapSize);
        assertEquals(4, game.gapEnd);
        assertEquals(0, game.gapFrontEnd);

        chain(0, 2, 1, 1, 1);
        call("removeMatches", 3);
        assertArrayEquals(new int[] {0, 2}, colours());
        assertEquals(4, game.playState);

        // Two 1s are no run: the colours are untouched and playState stays 4.
        chain(0, 1, 1, 2);
        call("removeMatches", 2);
        assertArrayEquals(new int[] {0, 1, 1, 2}, colours());
        assertEquals(4, game.playState);
    }

    @Test
    public void aBallThatLeavesThePathStaysOffIt() throws Exception {
        chain(1, 2);
        int last = game.segmentLengths.length - 1;
        // Ball 0 is placed one step short of the end of the last segment.
        game.bubbles[0].segment = last;
        game.bubbles[0].distance = game.segmentLengths[last] - 1;
        game.playState = 1;
        call("advanceSegments");
        assertEquals("the run-off starts", 5, game.playState);
        // A second call moves the ball past the last segment, to last + 1, instead of wrapping it
        // back.
        call("advanceSegments");
        assertEquals(last + 1, game.bubbles[0].segment);
    }

    /**
     * The call draws a word wider than the line. The timeout turns a call that never returns into
     * a failure, and no other check is made.
     */
    @Test(timeout = 10000)
    public void aWordWiderThanTheLineIsDrawnOnALineOfItsOwn() throws Exception {
        call("drawText", "A LONGERWORD B", Image.createImage(240, 320).getGraphics(), 0, 0, 0, 40, 0);
    }

    @Test
    public void aNewHighScoreBubblesUpAndTiesRankUnderTheOlder() throws Exception {
        game.highScores = new int[] {50, 40, 30, 20, 10};
        game.highScoreNames = new String[] {"A", "B", "C", "D", "E"};
        game.currentScore = 35;
        game.pendingText = "N";
        call("insertHighScore");
        // 35 goes in above 30, everything below moves down one slot, and E drops off the end.
        assertArrayEquals(new int[] {50, 40, 35, 30, 20}, game.highScores);
        assertArrayEquals(new String[] {"A", "B", "N", "C", "D"}, game.highScoreNames);

        game.currentScore = 30;
        game.pendingText = "T";
        call("insertHighScore");
        // A 30 ties with C and ranks under it, pushing D out of fifth place.
        assertArrayEquals(new String[] {"A", "B", "N", "C", "T"}, game.highScoreNames);
        game.currentScore = 60;
        game.pendingText = "TOP";
        call("insertHighScore");
        assertArrayEquals(new int[] {60, 50, 40, 35, 30}, game.highScores);
        game.currentScore = 30;
        call("insertHighScore");
        // A score equal to the fifth does not enter the table.
        assertArrayEquals("not above the fifth", new int[] {60, 50, 40, 35, 30}, game.highScores);
    }

    @Test
    public void anglesAndTrigonometry() throws Exception {
        // Sines are in 14-bit fixed point: sin 30 is 0.5 × 16384 = 8192. Angles below 0 or above
        // 359 wrap, so -90 acts as 270 and 450 as 90.
        int[][] sines = {{0, 0}, {30, 8192}, {90, 16384}, {150, 8192}, {180, 0}, {200, -5604},
            {270, -16384}, {-90, -16384}, {450, 16384}};
        for (int[] s : sines) {
            assertEquals("sin " + s[0], s[1], call("sin", s[0]));
        }
        assertEquals(16384, call("cos", 0));
        assertEquals(-16384, call("cos", 180));
        assertEquals(0, call("cos", 90));

        // Each row gives a point seen from the origin and the expected angle in degrees, with y
        // counted up for positive angles. For example, (-10, 10) gives 135.
        int[][] angles = {{10, 0, 0}, {10, 10, 45}, {0, 10, 90}, {-10, 10, 135}, {-10, 0, 180},
            {0, -10, 270}, {10, -10, 315}, {100, 50, 27}, {50, 100, 63}};
        for (int[] a : angles) {
            assertEquals("angle to " + a[0] + "," + a[1], a[2], call("getAngle", 0, 0, a[0], a[1]));
        }
        assertEquals(16, call("getDeltaScale", 0, 0, 16, 0, 0));
        assertEquals(16, call("getDeltaScale", 0, 0, 0, -16, 270));
        // The distance from the first point to the second along the given angle: (16, 12) at 37
        // degrees gives 20, the hypotenuse of a 12-16-20 right triangle.
        assertEquals(20, call("getDeltaScale", 0, 0, 16, 12, 37));
    }

    @Test
    public void thePathIsSampledEverySixteenStepsToItsEnd() throws Exception {
        // Segment 1 starts heading toward smaller x, so 16 steps in shifts x by -16 and leaves y
        // unchanged.
        assertEquals("the first sample is 16 steps into segment 1", game.baseXs[1] - 16, game.pathXs[0]);
        assertEquals(game.baseYs[1], game.pathYs[0]);
        for (int i = 1; i < game.pathLength; i++) {
            double d = Math.hypot(game.pathXs[i] - game.pathXs[i - 1], game.pathYs[i] - game.pathYs[i - 1]);
            // Seventeen allows one pixel of rounding on the 16-step spacing.
            assertTrue("sample " + i + " lies " + d + " from the last", d <= 17);
        }
        // level 0's last segment ends at 38,243
        int last = game.pathLength - 1;
        assertTrue(Math.abs(game.pathXs[last] - 38) <= 1 && Math.abs(game.pathYs[last] - 243) <= 1);
    }
}
