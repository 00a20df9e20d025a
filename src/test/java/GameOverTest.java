/*
 * Plays level 0 on its last life until the chain runs off, then takes the game-over path through
 * the name box. An empty name is refused. A named score lands first in memory and in record 1 of
 * the score store, with records 2 to 5 still at zero and " - ". A second screen built afterwards
 * reads the same score back at its start.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class GameOverTest extends PhoneTest {

    @Test
    public void aHighScoreAsksForANameAndIsSavedInOrder() throws Exception {
        startLevelZero();
        game.lives = 1; // starts on the last life
        fireIntoARun(2);
        fireAndSettle();
        int score = game.score;

        waitFor("the chain to run off", 120000, () -> game.gameState != 0);
        assertEquals("no life left: game over", 5, game.gameState);
        waitFor("the name box", () -> display().getCurrent() == game.nameBox);
        // OK on the box while its text is still empty.
        display().commandAction(game.okCommand, game.nameBox);
        assertSame("an empty name keeps the box open", game.nameBox, display().getCurrent());
        game.nameBox.setString("ANN");
        display().commandAction(game.okCommand, game.nameBox);
        waitFor("the menu", () -> display().getCurrent() == game);
        assertEquals(6, game.gameState);
        assertEquals(score, game.highScores[0]);
        assertEquals("ANN", game.highScoreNames[0]);
        for (int id = 1; id <= 5; id++) {
            // Each record holds an int score followed by a UTF name. Only record 1 carries the new
            // score here, because every other slot was still empty.
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(record("ANGLEBALLSCORE", id)));
            assertEquals(id == 1 ? score : 0, in.readInt());
            assertEquals(id == 1 ? "ANN" : " - ", in.readUTF());
        }

        GameScreen next = new GameScreen(midlet);
        // Clearing gameThread is how RulesTest stops the game's thread, so this second screen is
        // only read and does not run next to the live one.
        next.gameThread = null;
        assertEquals("read back at the next start", score, next.highScores[0]);
        assertEquals("ANN", next.highScoreNames[0]);
        // Back on the live menu, 8 then 5 opens its second entry.
        press('8');
        press('5');
        assertEquals("the high-score page", 1, game.menuPage);
    }
}
