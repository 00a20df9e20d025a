/*
 * Pauses level 0 with the right soft key and covers the three ways back into play. 5 on the pause
 * box resumes. The box's second entry opens a main menu with a sixth, resume entry on top that
 * returns to the box. Hiding the canvas behind another screen pauses the game by itself.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest extends PhoneTest {

    @Test
    public void pauseResumesOrOpensTheMenuWithAResumeEntry() {
        startLevelZero();
        press(RIGHT_SOFT);
        assertEquals("the pause box", 4, game.gameState);
        assertEquals(0, game.pageRow);
        press('5');
        assertEquals("play resumes", 0, game.gameState);

        int balls = game.activeBubbleCount;
        press(RIGHT_SOFT);
        // 8 moves to the pause box's second entry, and 5 takes it to the main menu.
        press('8');
        press('5');
        assertEquals("the main menu", 6, game.gameState);
        assertEquals("with a resume entry on top", 6, game.itemCount);
        assertEquals(0, game.cursor);
        press('5');
        assertEquals(4, game.gameState);
        press('5');
        assertEquals("back in the level", 0, game.gameState);
        // The level is the same one, with the same ball count, rather than a new one.
        assertEquals(balls, game.activeBubbleCount);

        // Showing another Displayable, as an incoming call would, hides the canvas.
        display().setCurrent(new Form("call"));
        waitFor("the game to pause when hidden", () -> game.gameState == 4);
        display().setCurrent(game);
    }
}
