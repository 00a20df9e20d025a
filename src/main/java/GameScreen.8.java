import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas 
        implements Runnable, CommandListener {

    public AquaBlastDeluxeMidlet midlet;
    public static int screenWidth, screenHeight;
    public int activeBubbleCount;
    public static int offsetX, offsetY;
    public static int screenWidth2, screenHeight2;
    public Thread gameThread;
    public Random random;
    public boolean chainActive;
    public byte gameState;
    public byte keyHeld = 0;
    public Image backgroundImage;
    public Image[] bubbleImages;
    public Image[] shooterImages;
    public Image backgroundImage3;
    public Image[] fontImages;
    public String[] highScoreNames = {
        " - ", " - ", " - ", " - ", " - "
    };
    public int[] highScores = {
        0, 0, 0, 0, 0
    };
    public byte itemCount = 5;
    // menu cursor position
    public byte lastLevel = 0;
    public byte menuPage;
    public byte animFrame2;
    public byte levelIndex;
    public byte bubbleIndex;
    public byte ballCount;
    public byte comboCount;
    public byte gameState2;
    public byte animFrame3;
    public int[] bubbleColors;
    public int shooterX;
    public int shotX;
    public int shotY;
    public int targetX;
    public int targetY;
    public int stateTimer;
    public int aimSpeed;
    public int aimX;
    public int aimY;
    public int cellWidth;
    public int animFrame;
    public int bonusCount;
    public int columnCount;
    public boolean chainScrolling;
    public int adjustChainSpacing;
    public boolean aimingEnabled;
    public boolean aimVisible;
    public boolean isSoundOn;
    public boolean altSpriteMode;
    public boolean flipped;
    public boolean dirty;
    /**
     * each row is one font's cell width and height in fontImages; drawText uses them to locate a
     * glyph
     */
    public final byte[][] bubbleRanges = {
        {
            13, 13
        }, {
            14, 16
        }
    };
    public static String[] helpText;
    public TextBox nameBox;
    public Command okCommand;
    public Command backCommand;
    public String pendingText;
    public int currentScore;
    public RecordStore recordStore;
    public int bestLevel;
    public Player musicPlayer;

    public final void keyPressed(int keyCode) {
        // abs matches these codes whether the device reports them positive or negative
        if ((Math.abs(keyCode) == 6) || (Math.abs(keyCode) == 21)) {
            switch (gameState) {
                // menu state
                case 6:
                    switch (menuPage) {
                        case 1:
                        //option menu
                        case 2:
                        case 3:
                        case 4:
                            break;
                        default:
                            updateMenu();
                    }
                    break;
            }
            keyHeld = 0;
            return;
        }

        if ((Math.abs(keyCode) == 7) || (Math.abs(keyCode) == 22)) {
            switch (gameState) {
                // play state
                case 0:
                    stopMusic();
                    spawnObjects(levelIndex);
                    gameState = 4;
                    break;
                // menu state
                case 6:
                    // main menu
                    if (menuPage == 0) {
                        midlet.exitApplication();
                    } else {
                        //back to main menu
                        menuPage = 0;
                        lastLevel = 0;
                        helpText = null;
                    }
                    break;
                case 9:
                    // state 9 exits only once adjustChainSpacing has passed 10; before that the
                    // key does nothing
                    if (adjustChainSpacing > 10) {
                        midlet.exitApplication();
                    }
                    break;
            }
            keyHeld = 0;
            return;
        }

        if (keyCode == 52) {
            // left and right set keyHeld so keyRepeated re-sends them while held; every other key
            // clears it, so its repeats do nothing
            keyHeld = 1;
            switch (gameState) {
                case 3:
                    animFrame2 = (byte) ((1 - animFrame2));
                    break;
                case 6:
                    if (menuPage == 2) {
                        if (animFrame2 == 0) {
                            flipped = !flipped;
                        } else if (animFrame2 == 1) {
                            dirty = !dirty;
                        } else {
                            aimVisible = !aimVisible;
                        }
                        saveSettings();
                    }
                    break;
            }
            return;

        } else if (keyCode == 54) {
            keyHeld = 2;
            switch (gameState) {
                case 3:
                    animFrame2 = (byte) ((1 - animFrame2));
                    break;
                case 6:
                    if (menuPage == 2) {
                        if (animFrame2 == 0) {
                            flipped = !flipped;
                        } else if (animFrame2 == 1) {
                            dirty = !dirty;
                        } else {
                            aimVisible = !aimVisible;
                        }
                        saveSettings();
                    }
                    break;
            }
            return;

        } else if (keyCode == 50) {
            switch (gameState) {
                case 6:
                    if (menuPage == 0) {
                        // adding itemCount before % keeps the result non-negative, since Java's %
                        // keeps the dividend's sign; cursor 0 with 5 items wraps to 4; itemCount
                        // must not be 0
                        lastLevel = (byte) (((lastLevel - 1) + itemCount) % itemCount);
                    } else if (menuPage == 2) {
                        // the options page has three wrapping rows, choosing flipped, dirty or
                        // aimVisible
                        animFrame2 = (byte) (((animFrame2 - 1) + 3) % 3);
                    } else if (menuPage == 3) {
                        // the page 3 cursor stops at 0 here and at 39 below
                        animFrame2 = (byte) (animFrame2 - ((animFrame2 == 0) ? 0 : 1));
                    }
                    break;
                case 4:
                    animFrame2 = (byte) (1 - animFrame2);
                    break;
                case 2:
                    // the level cursor stays within 0..bestLevel, so only levels up to the best
                    // reached can be chosen
                    lastLevel = (byte) (lastLevel - ((lastLevel > 0) ? 1 : 0));
                    break;
                case 0:
                    // swap current and next ball
                    if (gameState2 != 13) {
                        byte t = bubbleIndex;
                        bubbleIndex = ballCount;
                        ballCount = t;
                    }
                    break;
            }
            keyHeld = 0;
            return;

        } else if (keyCode == 56) {
            switch (gameState) {
                case 6:
                    if (menuPage == 0) {
                        lastLevel = (byte) ((lastLevel + 1) % itemCount);
                    } else if (menuPage == 2) {
                        animFrame2 = (byte) ((animFrame2 + 1) % 3);
                    } else if (menuPage == 3) {
                        animFrame2 = (byte) (animFrame2 + ((animFrame2 == 39) ? 0 : 1));
                    }
                    break;
                case 4:
                    animFrame2 = (byte) (1 - animFrame2);
                    break;
                case 2:
                    lastLevel = (byte) (lastLevel + ((lastLevel < bestLevel) ? 1
                            : 0));
                    break;
            }
            keyHeld = 0;
            return;

        } else if (keyCode == 53) {
            switch (gameState) {
                case 6:
                    switch (menuPage) {
                        case 1:
                        case 3:
                        case 4:
                            break;
                        //option menu
                        case 2:
                            if (animFrame2 == 0) {
                                flipped = !flipped;
                            } else if (animFrame2 == 1) {
                                dirty = !dirty;
                            } else {
                                aimVisible = !aimVisible;
                            }
                            saveSettings();
                            break;
                        default:
                            updateMenu();
                    }
                    break;

                case 2: {
                    // lastLevel serves as both level cursor and menu cursor; it is reset so the
                    // menu cursor starts at the top
                    levelIndex = lastLevel;
                    setupLevel(levelIndex);
                    lastLevel = 0;
                    animFrame3 = 0;
                    playMusic();
                    gameState = 0;
                    break;
                }

                case 0: {
                    if (gameState2 == 1 || gameState2 == 2
                            || gameState2 == 3 || gameState2 == 4
                            || gameState2 == 11 || gameState2 == 13) {
                        // chainActive allows one shot at a time; a fire press during a shot is
                        // ignored
                        if (!chainActive) {
                            comboCount = bubbleIndex;
                            bubbleIndex = ballCount;

                            // guards the modulo against zero; with no active bubbles the next ball
                            // keeps the value just moved into the current one
                            if (activeBubbleCount != 0) {
                                int ball_id = Math.abs(random.nextInt()) % activeBubbleCount;
                                ballCount = (byte) bubbleColors[ball_id];                                
                            }
                            // shots start 16 pixels right of shooterX and 42 above the bottom of
                            // the area
                            shotX = shooterX + 16;
                            shotY = screenHeight - 42;

                            chainActive = true;
                            altSpriteMode = true;
                            if (gameState2 == 1) {
                                chainScrolling = true;
                            } else if (gameState2 == 4) {
                                aimingEnabled = true;
                            } else if (gameState2 == 11) {
                                isSoundOn = true;
                            }
                        }
                    }
                    break;
                }

                case 7: {
                    spawnStartObjects();
                    backgroundImage = null;
                    adjustChainSpacing = 0;
                    animFrame3 = 0;
                    animFrame2 = 0;
                    stopMusic();
                    gameState = 6;
                    break;
                }

                case 4: {
                    if (animFrame2 == 0) {
                        playMusic();
                        spawnObjects(levelIndex);
                        gameState = 0;
                    } else {
                        spawnStartObjects();
                        // this return sets six main-menu entries; the high-score paths set five
                        itemCount = 6;
                        animFrame3 = 0;
                        adjustChainSpacing = 0;
                        stopMusic();
                        gameState = 6;
                    }
                    break;
                }

                case 3: {
                    if (animFrame2 == 0) {
                        setupLevel(levelIndex);
                        playMusic();
                    } else {
                        adjustChainSpacing = 0;
                        gameState = 5;
                    }
                    break;
                }
            }

            keyHeld = 0;
            return;
        }

        // map game actions onto the number keys
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                keyPressed(50);
                return;
            case Canvas.LEFT:
                keyPressed(52);
                return;
            case Canvas.RIGHT:
                keyPressed(54);
                return;
            case Canvas.DOWN:
                keyPressed(56);
                break;
            case Canvas.FIRE:
                keyPressed(53);
                return;
        }
    }

    public final void keyReleased(int i) {
        keyHeld = 0;
    }

    public final void keyRepeated(int i) {
        if (keyHeld != 0) {
            keyPressed(i);
        }
    }

    public final void sizeChanged(int screenWidth, int screenHeight) {
        screenWidth2 = screenWidth;
        screenHeight2 = screenHeight;
        // centres the fixed screenWidth by screenHeight area; the parameters shadow the static
        // fields, hence the class prefix; a 240-wide screen with screenWidth 176 gives offsetX 32
        offsetX = (screenWidth - GameScreen.screenWidth) >> 1;
        offsetY = (screenHeight - GameScreen.screenHeight) >> 1;
    }

    public final void showNotify() {
    }

    public final void hideNotify() {
        // play and state 4 both land in state 4 with music stopped, so showing the screen again
        // does not resume play without a key press
        if (gameState == 0 || gameState == 4) {
            gameState = 4;
            stopMusic();
        }

        if (gameState == 6) {
            stopMusic();
        }
    }

    /**
     * draws text with the bitmap font, wrapping lines at width;
     * align 0 is left, 1 is centered, otherwise right-aligned at x
     */
    private void drawText(String string, Graphics graphics,
            int x, int y, int fontIndex, int width, int align) {
        char[] chars = string.toCharArray();
        int k = 0;
        int l = 0;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        // each pass draws one line; j jumps past the break character at k, so the space or newline
        // that ended the line is not drawn
        for (int j = 0; j < chars.length; j = k + 1) {
            int lineWidth = 0;
            int index = j;
            int tmpLineWidth = 0;
            int tmpIndex = j;


            // words are measured until the pending one would reach width; lineWidth holds only
            // whole words, so the pending word moves to the next line
            while (lineWidth + tmpLineWidth < width) {
                if (index == chars.length || chars[index] == '\n') {
                    lineWidth += tmpLineWidth;
                    k = index;
                    break;
                }

                if (chars[index] == ' ') {
                    lineWidth += tmpLineWidth;
                    k = index;
                    // a space counts 3 pixels and is charged to the word after it, so a line is
                    // never widened by its trailing space
                    tmpLineWidth = 3;
                } else if (chars[index] > ' ' && chars[index] <= '}') {
                    tmpLineWidth += glyphWidths[fontIndex][chars[index] - 33];
                }

                index++;
            }

            if (align == 0) {
                l = x;
            } else if (align == 1) {
                // shift binds looser than minus, so this is half of (width - lineWidth): width 100
                // and lineWidth 60 start the line at x + 20
                l = x + (width - lineWidth >> 1);
            } else {
                l = x - lineWidth;
            }

            int i1 = tmpIndex;

            for (; i1 < k; i1++) {
                int glyphIndex = chars[i1] - 33;

                // spaces and control characters advance 3 pixels without drawing
                if (chars[i1] <= ' ') {
                    l += 3;
                } else if (chars[i1] <= '}') {
                    // the font image holds glyphs in columns of 16 cells; '1' (index 16) sits in
                    // column 1, row 0, so the image is drawn one cell width to the left under a
                    // one-glyph clip
                    graphics.clipRect(l, y, glyphWidths[fontIndex][glyphIndex],
                            bubbleRanges[fontIndex][1]);
                    graphics.drawImage(
                            fontImages[fontIndex],
                            l - (glyphIndex >> 4) * bubbleRanges[fontIndex][0],
                            y - (glyphIndex & 0xf) * bubbleRanges[fontIndex][1],
                            Graphics.TOP | Graphics.LEFT);
                    l += glyphWidths[fontIndex][glyphIndex] + 1;
                }

                // clipRect only intersects, so the saved clip is restored before the next glyph,
                // or each glyph would be clipped to the previous cell
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // lines are a fixed 15 pixels apart whichever font is used
            y += 15;
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    private void showNameInput() {
        if (nameBox == null) {
            nameBox = new TextBox("Enter Your Name", "", 10, 0);
            okCommand = new Command("OK", 4, 1);
            backCommand = new Command("CANCEL", 3, 1);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(backCommand);
            nameBox.setCommandListener(this);
        }
        Display.getDisplay(midlet).setCurrent(nameBox);
    }

    public final void commandAction(Command command, Displayable display) {
        if (command == okCommand) {
            // an empty name keeps the box open, so OK does nothing until text is entered
            if (nameBox.getString() != null && nameBox.getString().length() > 0) {
                pendingText = nameBox.getString();
                nameBox.removeCommand(okCommand);
                nameBox.removeCommand(backCommand);
                okCommand = null;
                backCommand = null;
                // dropping the box makes showNameInput build a fresh, empty one next time
                nameBox = null;
                // the entry must be placed before saveScores writes all five records
                insertHighScore();
                saveScores();
                itemCount = 5;
                spawnStartObjects();
                stopMusic();
                gameState = 6;
                Display.getDisplay(midlet).setCurrent(this);
            }
        } else if (command == backCommand) {
            nameBox.removeCommand(okCommand);
            nameBox.removeCommand(backCommand);
            okCommand = null;
            backCommand = null;
            nameBox = null;
            itemCount = 5;
            spawnStartObjects();
            stopMusic();
            gameState = 6;
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    private void checkHighScore(int score) {
        // a score equal to the fifth does not qualify; the state becomes 6 either way, and for a
        // qualifying score commandAction finishes the return to the menu
        if (score > highScores[4]) {
            currentScore = score;
            showNameInput();
        } else {
            spawnStartObjects();
            itemCount = 5;
        }
        stopMusic();
        gameState = 6;
    }

    private void insertHighScore() {
        // only a score strictly above the fifth enters; the old fifth entry is dropped
        if (currentScore > highScores[4]) {
            highScores[4] = currentScore;
            highScoreNames[4] = pendingText;
            // the new entry bubbles up from the last slot; the moving entry is always the new one,
            // so currentScore and pendingText serve as swap values; setting i to 0 stops at the
            // first score not below it, so a tie ranks under the older entry; {50,40,30,20,10}
            // with 35 becomes {50,40,35,30,20}
            for (int i = 4; i > 0; i--) {
                if (highScores[i] > highScores[i - 1]) {
                    int tempScore = currentScore;
                    String tempName = pendingText;
                    highScores[i] = highScores[i - 1];
                    highScoreNames[i] = highScoreNames[i - 1];
                    highScores[i - 1] = tempScore;
                    highScoreNames[i - 1] = tempName;
                } else {
                    i = 0;
                }
            }
        }
    }

    private void loadScores() {
        try {
            // one record per rank; record ID i holds rank i-1 as an int score followed by a UTF
            // name
            recordStore = RecordStore.openRecordStore("ANGLEBALLSCORE", true);

            // a new store gets five default records so that setRecord on IDs 1..5 in saveScores
            // has records to overwrite
            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteOutput = null;
                DataOutputStream output = null;
                byteOutput = new ByteArrayOutputStream(60);
                output = new DataOutputStream(byteOutput);
                output.writeInt(0);
                output.writeUTF(" - ");
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                byteOutput.close();

                for (int i = 0; i < 5; i++) {
                    highScores[i] = 0;
                    highScoreNames[i] = " - ";
                    recordStore.addRecord(b, 0, b.length);
                }
            } else {
                // reads from the highest record ID down to 1, so IDs must be 1..5 to fit the five
                // slots
                for (int i = recordStore.getNextRecordID() - 1; i > 0; i--) {
                    byte[] recordData = recordStore.getRecord(i);
                    DataInputStream dataInput = null;
                    dataInput = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
                    int score = dataInput.readInt();
                    String name = dataInput.readUTF();
                    highScores[i - 1] = score;
                    highScoreNames[i - 1] = name;
                    dataInput.close();
                }
            }

            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private void saveScores() {
        try {
            recordStore = RecordStore.openRecordStore("ANGLEBALLSCORE", true);

            // setRecord cannot create records, so these five must already exist from loadScores; a
            // failure is swallowed and the scores stay unsaved
            for (int i = 1; i < 6; i++) {
                ByteArrayOutputStream byteOutput = null;
                DataOutputStream output = null;
                byteOutput = new ByteArrayOutputStream(60);
                output = new DataOutputStream(byteOutput);
                output.writeInt(highScores[i - 1]);
                output.writeUTF(highScoreNames[i - 1]);
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                byteOutput.close();
                recordStore.setRecord(i, b, 0, b.length);
            }
        } catch (Exception exception) {
        }
    }

    private void loadSettings() {
        try {
            // record 1 holds two booleans, flipped then dirty; readers and writers must keep this
            // order; aimVisible is not stored and resets each run
            RecordStore settingsStore = RecordStore.openRecordStore("ANGLEBALLSETTINGS", true);

            if (settingsStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteOutput = null;
                DataOutputStream output = null;
                byteOutput = new ByteArrayOutputStream(60);
                output = new DataOutputStream(byteOutput);
                output.writeBoolean(flipped);
                output.writeBoolean(dirty);
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                byteOutput.close();
                settingsStore.addRecord(b, 0, b.length);
            } else {
                DataInputStream dataInput = null;
                byte[] recordData = settingsStore.getRecord(1);
                dataInput = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
                flipped = dataInput.readBoolean();
                dirty = dataInput.readBoolean();
                dataInput.close();
            }

            settingsStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private void saveSettings() {
        try {
            // rewrites record 1 in place, so loadSettings must have created it first
            RecordStore settingsStore = RecordStore.openRecordStore("ANGLEBALLSETTINGS", true);
            ByteArrayOutputStream byteOutput = null;
            DataOutputStream output = null;
            byteOutput = new ByteArrayOutputStream(60);
            output = new DataOutputStream(byteOutput);
            output.writeBoolean(flipped);
            output.writeBoolean(dirty);
            output.flush();
            output.close();
            byte[] b = byteOutput.toByteArray();
            byteOutput.close();
            settingsStore.setRecord(1, b, 0, b.length);
        } catch (Exception exception) {
        }
    }


    private void updateBestLevel(int level) {
        // written only when a higher level is reached, so replaying earlier levels never lowers it
        if (level > bestLevel) {
            bestLevel = level;
            saveLevel();
        }
    }

    private void loadLevel() {
        try {
            // record 1 holds bestLevel as one int; a new store starts it at 0
            recordStore = RecordStore.openRecordStore("ANGLEBALLLEVEL", true);

            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteOutput = null;
                DataOutputStream output = null;
                byteOutput = new ByteArrayOutputStream(60);
                output = new DataOutputStream(byteOutput);
                bestLevel = 0;
                output.writeInt(bestLevel);
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                recordStore.addRecord(b, 0, b.length);
                byteOutput.close();
            } else {
                DataInputStream dataInput = null;
                byte[] recordData = recordStore.getRecord(1);
                dataInput = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
                bestLevel = dataInput.readInt();
                dataInput.close();
            }

            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println(new StringBuffer().append("ERROR get level : ").append(exception).toString());
        }
    }

    private void saveLevel() {
        try {
            recordStore = RecordStore.openRecordStore("ANGLEBALLLEVEL", true);
            ByteArrayOutputStream byteOutput = null;
            DataOutputStream output = null;
            byteOutput = new ByteArrayOutputStream(60);
            output = new DataOutputStream(byteOutput);
            output.writeInt(bestLevel);
            output.flush();
            output.close();
            byte[] b = byteOutput.toByteArray();
            byteOutput.close();
            recordStore.setRecord(1, b, 0, b.length);
        } catch (Exception exception) {
        }
    }

    private void playMusic() {
        try {
            // music plays only when flipped is set; the player is created once and reused, and
            // loop count -1 repeats it indefinitely
            if (flipped) {
                if (musicPlayer == null) {
                    musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/res/underwater.mid"), "audio/midi");
                    musicPlayer.setLoopCount(-1);
                    musicPlayer.start();
                } else {
                    musicPlayer.setLoopCount(-1);
                    musicPlayer.start();
                }
            }
        } catch (Exception e) {
            System.out.println("Exception at playMusic");
        }
    }

    public final void stopMusic() {
        try {
            // only a started player is stopped; one not yet created or already stopped is left
            // alone
            if (musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
                musicPlayer.stop();
            }
        } catch (Exception e) {
            System.out.println("Exception at stop music");
        }
    }

    private void vibrate2() {
        // vibration happens only when dirty is set
        if (dirty) {
            Display.getDisplay(midlet).vibrate(300);
        }
    }

    /**
     * return cos value at degree (0-360)
     * sin(90-x)
     *  
     * @method cos 
     * @param degree
     * @return int
     */
    private int cos(int degree) {
        // cos(0) reads sineTable[90]; cos(180) is sin(-90), which normalises to 270 and gives
        // -sineTable[90]
        return sin(90 - degree);
    }

    /**
     * return sin value at degree (0-360)
     * 
     * @method sin
     * @param degree
     * @return int
     */
    private int sin(int degree) {
        // a negative degree is brought into 1..360, e.g. -90 becomes 270; -360 becomes 360, which
        // the last branch reads as sineTable[0]
        if (degree < 0) {
            degree = degree % 360 + 360;
        } else if (degree > 360) {
            degree = degree % 360;
        }
        // only the first quadrant is tabled, so sineTable needs entries 0..90; the others reflect
        // into it, e.g. sin(200) = -sineTable[20]
        if (degree < 91) {
            return sineTable[degree];
        } else if (degree < 181) {
            return sineTable[180 - degree];
        } else if (degree < 271) {
            return -sineTable[degree - 180];
        } else {
            return -sineTable[360 - degree];
        }
    }

    /** 
     * get degree angle from point A to point B (0-359)
     * 
     * @method getAngle 
     * @param srcX
     * @param srcY
     * @param destX
     * @param destY
     * @return int
     */
    private int getAngle(int srcX, int srcY, int destX, int destY) {
        int difX = Math.abs(destX - srcX);
        int difY = Math.abs(destY - srcY);
        int t = 0;
        // a purely horizontal or vertical line skips the division; equal points give 0
        if (difX == 0 || difY == 0) {
            t = 0;
        } else {
            // t is the smaller difference over the larger, scaled by 1024, so it runs 0..1024 like
            // the tangent of a 0..45 degree angle; difX 100 and difY 50 give 512
            t = difX < difY ? (difX << 10) / difY : (difY << 10) / difX;
        }
        int d = 0;
        switch (t) {
            // if t = 0
            case 0:
                d = t;
                break;
            // if t = 1024
            case 1024:
                d = 45;
                break;
            default:

                // these starting indexes only skip ahead to shorten the linear scan of curveTable
                if (t < 181) {
                    d = 1;
                } else if (t < 353) {
                    d = 10;
                } else if (t < 544) {
                    d = 19;
                } else if (t < 772) {
                    d = 28;
                } else {
                    d = 37;
                }

                // the scan only moves forward and stops at the first entry not below t, so the
                // starting guess must not pass the answer and some later entry must reach t
                while (t > curveTable[d]) {
                    d++;
                }
                break;
        }

        // d so far is measured from the x axis; when the y difference is larger the angle lies
        // past 45 degrees and is mirrored
        d = difX < difY ? 90 - d : d;

        // left of the source mirrors into 90..180 and above it (smaller y) into the lower half, so
        // with screen y growing downward a point straight up gives 360 - 90 = 270
        if (destX < srcX) {
            d = 180 - d;
        }

        if (destY < srcY) {
            d = 360 - d;
        }

        return d;
    }

    /**
     * return the distance from (x0, y0) along the angle alpha needed to
     * reach targetX when the angle runs closer to the x axis, or targetY
     * when it runs closer to the y axis
     * dx = (x - x0) / cos(alpha) ; dy = (y - y0) / sin(alpha)
     * 
     * @method getDeltaScale 
     * @param x0
     * @param y0
     * @param targetX
     * @param targetY
     * @param alpha
     * @return int
     */
    private int getDeltaScale(int x0, int y0, int targetX, int targetY, int alpha) {
        // adding 45 puts 315..44 in quadrant 0, 45..134 in 1, 135..224 in 2 and 225..314 in 3 for
        // alpha 0..359, so the divisor is the larger component, at least sin(45) in size; alpha 30
        // divides the x difference by sin(60)
        int quadrant = ((alpha + 45) % 360) / 90;
        // the difference is shifted left 14 so the integer quotient keeps fraction bits; a
        // difference beyond about 131000 overflows int
        return (quadrant == 0 || quadrant == 2)
                ? Math.abs(((targetX - x0) << 14) / sin(90 - alpha))
                : Math.abs(((targetY - y0) << 14) / sin(alpha));
    }
}
