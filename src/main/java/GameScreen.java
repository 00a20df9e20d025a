import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Game canvas that also serves as the Runnable for gameThread and receives command events. Play is
 * laid out on a fixed 240x320 logical area that is centred on the real display.
 */
public final class GameScreen extends GameCanvas
        implements Runnable, CommandListener {

    public AquaBlastDeluxeMidlet midlet;

    /**
     * These are static, so every instance shares them and each constructor overwrites them.
     * screenWidth and screenHeight hold the fixed logical size; screenWidth2 and screenHeight2
     * hold the real display size.
     */
    public static int screenWidth,
            screenHeight,
            offsetX,
            offsetY,
            screenWidth2,
            screenHeight2,
            baseX;

    public Thread gameThread;
    public long frameStartTime, frameDuration;

    public Random random;

    public byte gameState;
    public byte keyHeld = 0;

    public Image backgroundImage;
    public Image[] backgroundTiles;
    public Image bubbleImage;
    public Image[] ballImages,
            bubbleImages,
            shooterImages;
    public Image panelImage,
            decorImage,
            cloudImage,
            bottomDecorImage,
            bubbleImage2,
            backgroundImage2,
            backgroundImage3,
            arrowImage;
    public Sprite bgStripSprite;
    public Image[] digitImages,
            ballTypeImages;
    public Image blastImage;
    public Image[] fontImages;
    public Image comboImage,
            dropImage,
            hudImage,
            barImage,
            backdropImage;
    public Image[] itemImages;
    public Image dropImage2,
            arrowImage2,
            aboutImage,
            creditsImage;
    public Image[] boxImages;        // boxImages[0] = box1.png, [1] = box2.png
    public Image bannerImage;
    public Image[] smallBoxImages;   // smallBoxImages[0] = smallBox1.png, [1] = smallBox2.png
    public Image twinkleImage,
            ballShadowImage,
            featureShadowImage;
    public Sprite menuBarSprite, gameBarSprite;
    // sine lookup table, one entry per degree from 0 to 90, scaled by 16384
    public final short[] sineTable = {
        // degrees 0  →  90
        0, 286, 572, 857, 1143, 1428, 1713, 1997, 2280, 2563,
        2845, 3126, 3406, 3686, 3964, 4240, 4516, 4790, 5063, 5334,
        5604, 5872, 6138, 6402, 6664, 6924, 7182, 7438, 7692, 7943,
        8192, 8438, 8682, 8923, 9162, 9397, 9630, 9860, 10087, 10311,
        10531, 10749, 10963, 11174, 11381, 11585, 11786, 11982, 12176,
        12365, 12551, 12733, 12911, 13085, 13255, 13421, 13583, 13741,
        13894, 14044, 14189, 14330, 14466, 14598, 14726, 14849, 14968,
        15082, 15191, 15296, 15396, 15491, 15582, 15668, 15749, 15826,
        15897, 15964, 16026, 16083, 16135, 16182, 16225, 16262, 16294,
        16322, 16344, 16362, 16374, 16382, 16384
    };
    // tangent of 0..45 degrees, scaled by 1024
    public final short curveTable[] = {
        0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274,
        294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
        591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955,
        989, 1024
    };
    /**
     * Parallel to highScores. Both arrays hold five entries and are indexed together.
     */
    public String[] highScoreNames = {" - ", " - ", " - ", " - ", " - "};
    public int highScores[] = {0, 0, 0, 0, 0};

    public TextBox nameBox;
    public Command okCommand, backCommand;
    public String pendingText;

    public int currentScore;

    public RecordStore recordStore;

    public byte itemCount = 5;

    public byte lastLevel = 0;
    public byte menuPage;
    public byte animFrame2;
    public byte lives = 5;
    public byte highlightIndex;
    public byte lifeCount;
    public byte levelIndex;
    public byte bubbleIndex;
    public byte ballCount;
    public byte comboCount;
    public byte ballRadius = 16;
    public byte blinkTimer;
    public byte animCounter;
    public byte gameState2;
    public byte animFrame3;
    public byte flashFrame;
    public byte cursorX;
    public byte cursorY;

    public int[] angles,
            segmentLengths,
            baseXs,
            baseYs,
            outXs,
            outYs;

    public int shooterX;
    public int activeBubbleCount;
    public int shotX;
    public int shotY;
    public int hitIndex;
    public int dropTimer;
    public int newY;
    public int lastPathX;
    public int lastPathY;
    public int gapRight;
    public int fishCaught;
    public int anchorIndex;
    public int fishSpeed;
    public int pauseTimer;
    public int comboCount2;
    public int animFrame4;
    public int activeSegment;
    public int score = 0;
    public int chargeThreshold = 150;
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
    public int bottomLimit = 290;

    public int moveCount;
    public int chainIndex = 0;
    public int spriteCount;
    public int chargeFrame;
    public int pathLength;
    public int segmentCount;

    public Point[] bubbles,
            keptBubbles;
    public Point currentNode;
    public int[] bubbleColors,
            keptColors;
    public Point[] chainBalls;
    public Effect[] effects;

    public boolean chainActive;
    public boolean chainScrolling;
    public boolean bonusActive;
    public boolean actionPending;
    public boolean bouncing;
    public boolean fireHeld;
    public boolean aimingEnabled;
    public boolean hasBonusSlot;
    public boolean aimVisible;
    public boolean isSoundOn;
    public boolean chainRemoved;
    public boolean altSpriteMode;
    public boolean dropping;
    public boolean flipped;
    public boolean dirty;

    // glyph widths, one row per font
    public static final byte[][] fontCharWidths = {
        {3, 5, 9, 7, 11, 9, 3, 5, 5, 7, 7, 3, 5, 3, 5, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 3,
         3, 7, 8, 7, 7, 13, 9, 8, 9, 9, 8, 7, 9, 9, 3, 7, 9, 8, 9, 9, 9, 8, 9, 9, 8, 9, 9, 9, 13, 9, 9, 9, 4, 5, 4,
         7, 9, 4, 7, 7, 6, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 7, 11, 7, 7, 7, 5, 3, 5, 8, 0, 0},
        {3, 5, 10, 9, 12, 10, 3, 5, 5, 7, 9, 3, 6, 3, 6, 8, 5, 8, 8, 9, 8, 8, 8, 8, 8, 3, 3, 8, 8, 8, 8, 14, 11, 9,
         10, 10, 9, 9, 11, 9, 3, 7, 10, 9, 11, 9, 11, 9, 11, 10, 9, 9, 9, 11, 14, 10, 11, 10, 4, 6, 4, 7, 10, 4, 8,
         8, 7, 8, 8, 6, 8, 8, 3, 5, 8, 3, 11, 8, 8, 8, 8, 6, 7, 6, 8, 9, 11, 8, 9, 8, 12, 3, 12, 9, 0, 0}};
    /**
     * One cell width and height pair per font, matching the rows of fontCharWidths. Both arrays
     * must list the same number of fonts.
     */
    public final byte[][] fontCellSizes = {{13, 13}, {14, 16}};

    // layout parameters, one row per level
    public int[][] levelLayouts = new int[][]{
        {12, 221, 316, 180, 44, 262, 20, 73, 54},
        {164, 35, 300, 142, 44, 224, 144, 99, 59},
        {384, 234, 446, 60, 44, 14, 148, 124, 65},
        {248, 212, 390, 110, 44, 14, 182, 143, 79},
        {330, 225, 376, 110, 44, 0, 225, 144, 106},
        {248, 66, 476, 238, 44, 204, 65, 127, 126},
        {8, 232, 400, 110, 44, 8, 58, 104, 142},
        {28, 227, 340, 220, 44, 290, 82, 80, 153},
        {109, 41, 320, 190, 44, 146, 26, 46, 208},
        {388, 220, 444, 110, 39, 2, 216, 75, 207},
        {113, 168, 270, 140, 39, 182, 27, 101, 195},
        {110, 86, 300, 122, 39, 194, 180, 121, 177},
        {112, 130, 320, 110, 39, 14, 20, 142, 159},
        {148, 92, 260, 110, 39, 16, 240, 168, 143},
        {412, 207, 470, 120, 39, 36, 29, 195, 223},
        {144, 196, 470, 110, 39, 38, 24, 176, 240},
        {420, 26, 470, 110, 39, 40, 26, 159, 257},
        {412, 176, 470, 380, 39, 416, 34, 138, 270},
        {282, 218, 460, 110, 39, 144, 24, 114, 278},
        {368, 182, 470, 110, 39, 48, 64, 92, 279}};
    public static String helpText[];
    public Player musicPlayer;

    public int levelData[][];

    /**
     * One row per level, like levelLayouts. Both have 20 rows, so levelIndex must stay within
     * 0..19. Rows differ in length, so any index into a row must be checked against that row's own
     * length.
     */
    public byte[][] rowOffsets = {
        {0, 0, 1, 1, 2, 2, 1, 1},          // 0
        {0, 0, 1, 1, 2, 2, 1, 1},          // 1
        {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},  // 2
        {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},  // 3
        {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 3, 3, 2, 2, 1, 1}, // 4
        {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1}, // 5
        {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 4, 4, 3, 3, 2, 2, 1, 1}, // 6
        {0, 1, 2, 3, 4, 5, 6, 7, 8},          // 7
        {0, 1, 2, 3, 4},                    // 8
        {0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2}, // 9
        {0, 0, 1, 1, 2, 2, 1, 1},           // 10
        {0, 0, 1, 1, 2, 2, 1, 1},           // 11
        {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},   // 12
        {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},   // 13
        {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},   // 14
        {0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},   // 15
        {0, 0, 1, 1, 2, 2, 1, 1},           // 16
        {0, 0, 1, 1, 2, 2, 1, 1},           // 17
        {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3},   // 18
        {0, 0, 1, 1, 2, 2},             // 19
    };

    public GameScreen(AquaBlastDeluxeMidlet midlet) {
        // Passing false keeps key events arriving through the key callbacks, instead of only being
        // available by polling getKeyStates.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;

        screenWidth2 = getWidth();
        screenHeight2 = getHeight();

        screenWidth = 240;
        screenHeight = 320;

        // Subtraction binds tighter than >>, so this is (real - logical) / 2, which centres the
        // logical area. A 176-pixel-wide display gives (176 - 240) >> 1 = -32. A 240x400 display
        // gives offsetY = 40.
        offsetX = screenWidth2 - screenWidth >> 1;
        offsetY = screenHeight2 - screenHeight >> 1;

        random = new Random();

        // These run on the constructor's thread, before any image is loaded and before the game
        // thread starts.
        loadLevel();
        loadScores();
        loadSettings();

        // Background strip tiles
        try {
            // The empty catch means a missing file leaves the remaining entries and arrowImage2
            // null. Code that draws them has to cope with null.
            backgroundTiles = new Image[3];
            backgroundTiles[0] = Image.createImage("/res/bgStrip0.png");
            backgroundTiles[1] = Image.createImage("/res/bgStrip1.png");
            backgroundTiles[2] = Image.createImage("/res/bgStrip2.png");
            arrowImage2 = Image.createImage("/res/logo.png");
        } catch (Exception e) {
        }

        activeSegment = 0;
        // Set before startThread, so the first frame already sees state 8.
        gameState = 8;

        // Image loading runs on its own thread, and the game thread starts right after without
        // waiting. Any field assigned in loadImages may therefore still be null during the first
        // frames.
        loadImages();
        startThread();
    }

    /**
     * Loads the remaining artwork on a background thread. A failing createImage aborts the rest of
     * the list: later fields stay null and spawnObjects is never reached.
     */
    private void loadImages() {
        Thread t = new Thread(new Runnable() {
            public final void run() {
                try {
                    // --- Backdrop / background ---
                    backdropImage = Image.createImage("/res/levelMap.png");
                    backgroundImage = Image.createImage("/res/splash.png");

                    // --- shooterImages[] — all sprite sheets ---
                    shooterImages = new Image[20];
                    shooterImages[7] = Image.createImage("/res/endPlace.png");
                    shooterImages[8] = Image.createImage("/res/startPlace.png");
                    shooterImages[4] = Image.createImage("/res/coral1.png");
                    shooterImages[5] = Image.createImage("/res/coral2.png");
                    shooterImages[6] = Image.createImage("/res/coral3.png");
                    shooterImages[18] = Image.createImage("/res/crabWalk.png");
                    shooterImages[19] = Image.createImage("/res/crabShoot.png");
                    shooterImages[0] = Image.createImage("/res/fish1.png");
                    shooterImages[1] = Image.createImage("/res/fish2.png");
                    shooterImages[2] = Image.createImage("/res/fish3.png");
                    shooterImages[3] = Image.createImage("/res/fish4.png");
                    shooterImages[9] = Image.createImage("/res/bubbles.png");

                    // --- HUD and scenery ---
                    bubbleImage = Image.createImage("/res/bubble.png");
                    panelImage = Image.createImage("/res/panel.png");
                    decorImage = Image.createImage("/res/plants.png");
                    cloudImage = Image.createImage("/res/plants1.png");
                    bottomDecorImage = Image.createImage("/res/rocks.png");
                    bubbleImage2 = Image.createImage("/res/sand.png");

                    // --- Colored balls / bubbles ---
                    ballImages = new Image[5];
                    bubbleImages = new Image[5];
                    // Both arrays store file number i at index i, so the loop direction does not
                    // matter.
                    for (int i = 4; i >= 0; i--) {
                        ballImages[i] = Image.createImage("/res/ball" + i + ".png");
                        bubbleImages[i] = Image.createImage("/res/nball" + i + ".png");
                    }

                    // --- Feature / power-up balls ---
                    digitImages = new Image[9];
                    digitImages[0] = Image.createImage("/res/featureSlow.png");
                    digitImages[1] = Image.createImage("/res/featureReverse.png");
                    digitImages[2] = Image.createImage("/res/featureFast.png");
                    digitImages[3] = Image.createImage("/res/featureDagger.png");
                    digitImages[4] = Image.createImage("/res/featureStop.png");
                    digitImages[5] = Image.createImage("/res/featureTracer.png");
                    digitImages[6] = Image.createImage("/res/featureBlast.png");
                    digitImages[7] = Image.createImage("/res/featureSameColor.png");
                    digitImages[8] = Image.createImage("/res/featureLife.png");

                    ballTypeImages = new Image[4];
                    ballTypeImages[0] = Image.createImage("/res/featureBall.png");
                    ballTypeImages[1] = Image.createImage("/res/daggerGreen.png");
                    ballTypeImages[2] = Image.createImage("/res/blastBall.png");
                    ballTypeImages[3] = Image.createImage("/res/tracer.png");

                    // --- Score digits ---
                    hudImage = Image.createImage("/res/number.png");

                    // --- Misc HUD / UI ---
                    fontImages = new Image[2];
                    fontImages[0] = Image.createImage("/res/fontWhite.png");
                    fontImages[1] = Image.createImage("/res/fontWhite1.png");
                    blastImage = Image.createImage("/res/blast.png");
                    comboImage = Image.createImage("/res/menuText.png");
                    dropImage = Image.createImage("/res/settingsText.png");
                    barImage = Image.createImage("/res/gameText.png");
                    Image.createImage("/res/icon.png");
                    Image.createImage("/res/deluxe.png");

                    // --- itemImages[] — level map balls ---
                    itemImages = new Image[2];
                    itemImages[0] = Image.createImage("/res/levelMapBall.png");
                    itemImages[1] = Image.createImage("/res/levelMapBall1.png");
                    dropImage2 = Image.createImage("/res/playPause.png");
                    aboutImage = Image.createImage("/res/aboutnwm.png");
                    creditsImage = Image.createImage("/res/develop.png");

                    // --- boxImages[] — large menu boxes ---
                    boxImages = new Image[2];
                    boxImages[0] = Image.createImage("/res/box1.png");
                    boxImages[1] = Image.createImage("/res/box2.png");
                    bannerImage = Image.createImage("/res/title.png");

                    // --- smallBoxImages[] — small menu boxes ---
                    smallBoxImages = new Image[2];
                    smallBoxImages[0] = Image.createImage("/res/smallBox1.png");
                    smallBoxImages[1] = Image.createImage("/res/smallBox2.png");

                    // --- Misc ---
                    twinkleImage = Image.createImage("/res/twinkle.png");
                    ballShadowImage = Image.createImage("/res/ballShadow.png");
                    featureShadowImage = Image.createImage("/res/featureShadow.png");

                    // --- Menu and game bars ---
                    menuBarSprite = new Sprite(Image.createImage("/res/menuBar.png"), 113, 218);
                    gameBarSprite = new Sprite(Image.createImage("/res/gameBar.png"), 113, 97);
                    // Runs last, so it happens only when every image above loaded successfully.
                    spawnObjects((byte) 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    private void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Acts on the selected row, lastLevel. With itemCount 5 there is no resume entry. Otherwise
     * row 0 resumes the current level and every other action moves down one row.
     */
    private void updateMenu() {
        if (itemCount == 5) {
            switch (lastLevel) {
                case 0:
                    lastLevel = 0;
                    menuPage = 0;
                    levelIndex = 0;
                    score = 0;
                    // A new game always restarts at level 0 with score 0 and five lives.
                    // levelIndex is reset first because it is the argument passed here.
                    setupLevel(levelIndex);
                    lives = 5;
                    animFrame2 = 0;
                    gameState = 2;
                    break;
                case 1:
                    menuPage = 1;
                    break;
                case 2:
                    menuPage = 2;
                    animFrame2 = 0;
                    break;
                case 3:
                    menuPage = 3;
                    animFrame2 = 0;
                    // helpText is static and is rebuilt on every visit to this page. The same text
                    // is built again in the other branch, so any edit must be made in both places.
                    helpText = new String[1];
                    helpText[0] = "Create matches of 3 or\n"
                            + "more of the same colour\n"
                            + "to explode the advancing\n"
                            + "balls before they drop\n"
                            + "into trap shell.\n\n"
                            + "If successful, you will\n"
                            + "advance to the next stage.\n\n"
                            + "If the balls drop into the\n"
                            + "trap shell, you will lose\n"
                            + "a life.\n\n"
                            + " Power ups\n\n"
                            + " Reverse\n Balls will roll back. \n\n"
                            + " Slow \n Balls will roll slow.\n\n"
                            + " Forward \n Balls will roll forward.\n\n"
                            + " Stop \n Balls will halt their\n advance.\n\n"
                            + " Hard hit \n Explodes one ball. \n\n"
                            + " Fire blast \n Explodes many balls.\n\n"
                            + " Color \n Changes the color of\n the ball.\n\n"
                            + " Life \n Gain an extra life.\n\n"
                            + " Keys \n\n"
                            + "Use left/4 and right/6 to\n"
                            + "move in the respective\n"
                            + "directions.\n\n"
                            + "Use fire/5 to shoot the\n"
                            + "ball and up/2 to swap\n"
                            + "the ball.";
                    break;
                case 4:
                    menuPage = 4;
                    break;
                default:
                    break;
            }
        } else {
            switch (lastLevel) {
                case 0:
                    // Resuming rebuilds the objects for the current levelIndex and enters state 4
                    // without resetting score or lives.
                    spawnObjects(levelIndex);
                    gameState = 4;
                    animFrame2 = 0;

                    menuPage = 0;
                    break;
                case 1:
                    lastLevel = 0;
                    menuPage = 0;
                    levelIndex = 0;
                    score = 0;
                    setupLevel(levelIndex);
                    lives = 5;
                    animFrame2 = 0;
                    gameState = 2;
                    break;
                case 2:
                    menuPage = 1;
                    break;
                case 3:
                    menuPage = 2;
                    animFrame2 = 0;
                    break;
                case 4:
                    menuPage = 3;
                    animFrame2 = 0;
                    helpText = new String[1];
                    helpText[0] = "Create matches of 3 or\n"
                            + "more of the same colour\n"
                            + "to explode the advancing\n"
                            + "balls before they drop\n"
                            + "into trap shell.\n\n"
                            + "If successful, you will\n"
                            + "advance to the next stage.\n\n"
                            + "If the balls drop into the\n"
                            + "trap shell, you will lose\n"
                            + "a life.\n\n"
                            + " Power ups\n\n"
                            + " Reverse\n Balls will roll back. \n\n"
                            + " Slow \n Balls will roll slow.\n\n"
                            + " Forward \n Balls will roll forward.\n\n"
                            + " Stop \n Balls will halt their\n advance.\n\n"
                            + " Hard hit \n Explodes one ball. \n\n"
                            + " Fire blast \n Explodes many balls.\n\n"
                            + " Color \n Changes the color of\n the ball.\n\n"
                            + " Life \n Gain an extra life.\n\n"
                            + " Keys \n\n"
                            + "Use left/4 and right/6 to\n"
                            + "move in the respective\n"
                            + "directions.\n\n"
                            + "Use fire/5 to shoot the\n"
                            + "ball and up/2 to swap\n"
                            + "the ball.";
                    break;
                case 5:
                    menuPage = 4;
                    break;
                default:
                    break;
            }
        }
    }

    // samples the path every ballRadius units into outXs/outYs until the last segment ends
    private void computePath() {
        // The walk starts at segment 1, not 0. currentNode.width holds the segment index and
        // currentNode.height the distance along that segment.
        currentNode.x = baseXs[1];
        currentNode.y = baseYs[1];
        currentNode.height = 0;     // distance along the current segment
        currentNode.width = 1;      // current segment index
        int i = 0;

        // pass counts down, so this loop ends only when pass is set to 10 after the last segment.
        // Each pass records one sample. The final pass records the point where the path ran out,
        // even if fewer than ballRadius steps were taken.
        for (int pass = 0; pass < 1; --pass) {
            // Takes ballRadius one-unit steps between samples, so consecutive samples lie one
            // ballRadius apart along the path.
            for (int step = 0; step < ballRadius; ++step) {
                ++currentNode.height;

                // advance one unit along the current segment
                currentNode.x = baseXs[currentNode.width] + (currentNode.height * cos(angles[currentNode.width]) >> 14);
                currentNode.y = baseYs[currentNode.width] + (currentNode.height * sin(angles[currentNode.width]) >> 14);

                // A step that reaches the segment length lands exactly on its end. The position
                // then jumps to the start of the next segment, and the remaining steps continue
                // from there.
                if (currentNode.height >= segmentLengths[currentNode.width]) {
                    ++currentNode.width;

                    // stop once the last segment has been passed
                    if (currentNode.width > segmentLengths.length - 1) {
                        pass = 10;
                        break;
                    }

                    currentNode.height = 0;
                    currentNode.x = baseXs[currentNode.width];
                    currentNode.y = baseYs[currentNode.width];
                }
            }

            // record the sampled point
            outXs[i] = currentNode.x;
            outYs[i] = currentNode.y;
            i++;
            pathLength = i;

        }
    }
}
