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
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * The game canvas: draws every screen of the game, and also serves as the Runnable for gameThread
 * and receives command events. Play is laid out on a fixed 240x320 logical area that is centred on
 * the real display.
 *
 * All per-level state is held in public fields; setupLevel rebuilds that state from the
 * levelLayouts row picked by levelIndex. Bubbles travel along a path of segments described by
 * baseXs, baseYs, angles and segmentLengths. It draws the frame through drawFrame, keeps the
 * camera in baseX, and moves the shooter horizontally within the level width.
 */
public final class GameScreen extends GameCanvas
        implements Runnable, CommandListener {

    /**
     * Owning MIDlet. It is passed to Display.getDisplay to show the name box and to vibrate, and
     * it is asked to exit from the main menu and from the closing screen.
     */
    public AquaBlastDeluxeMidlet midlet;

    /**
     * These are static, so every instance shares them and each constructor overwrites them; each
     * reads 0 until something assigns it. screenWidth and screenHeight hold the fixed logical
     * size; displayWidth and displayHeight hold the real display size.
     */
    public static int screenWidth,
            screenHeight,
            offsetX,
            offsetY,
            displayWidth,
            displayHeight,
            baseX;

    // the canvas thread
    public Thread gameThread;
    /**
     * run stamps frameStartTime at the top of each tick, stores the time the tick's work took in
     * frameDuration, and sleeps for whatever is left of 30 ms. A tick whose work takes 12 ms
     * sleeps 18 ms, and one that takes 30 ms or more does not sleep at all.
     */
    public long frameStartTime, frameDuration;

    /**
     * One generator serves every random pick in the class: the starting chain colours, each new
     * preview colour, bonus types and drop positions, and where scenery sprites spawn and respawn.
     */
    public Random random;

    // screen states
    public byte gameState;  // stores the state of the game
    /**
     * Horizontal move request that movePlayer reads on every play tick: 1 steps left, 2 steps
     * right, 0 stands still. keyPressed sets it for the 4 and 6 keys, keyReleased and every other
     * key clear it, and keyRepeated re-sends a key only while it is non-zero.
     */
    public byte moveDirection = 0;

    /**
     * Drawn only on the splash screen, gameState 7. It is set to null when fire leaves that
     * screen, and nothing loads it again, so the splash can only be shown once per run.
     */
    public Image splashImage;
    /**
     * Three top-band tiles drawn every 24 pixels. drawBackground picks entry 0, 1 or 2 for the
     * level bands 0-7, 8-13 and 14-19, and drawTopBand on the splash and menu screens always uses
     * entry 0.
     */
    public Image[] backgroundTiles;
    /**
     * Small marker drawn centred on each sampled point in pathXs and pathYs, so the route the
     * chain will take is visible ahead of the balls.
     */
    public Image bubbleImage;
    /**
     * ballImages and nextBallImages are indexed by a colour 0..4 and hold the full-size ball and
     * the small preview drawn for nextColor. effectImages is indexed by Effect.type 0..19 and is
     * shared by every scenery list. Slots 10 to 17 stay null until setupLevel loads them for their
     * level band, and setupLevel frees them again when another band is entered.
     */
    public Image[] ballImages,
            nextBallImages,
            effectImages;
    /**
     * Scenery images reused at several fixed positions. bgStrip2BottomImage, boatImage and
     * reefImage are loaded only for levels 14-19 and set to null for the other bands, and
     * drawFrame draws them only in that band's branch.
     */
    public Image panelImage,
            plantsImage,
            plants1Image,
            rocksImage,
            sandImage,
            bgStrip2BottomImage,
            boatImage,
            reefImage;
    /**
     * Sprite with 303 by 68 frames that is painted plain and then mirrored along the bottom of
     * levels 8-13. Because it is non-null exactly while the 8-13 art is loaded, setupLevel also
     * uses it to skip reloading that band, including effectImages 14 to 17.
     */
    public Sprite bgStripSprite;
    /**
     * featureImages is indexed by bonusType 0..8 and serves both the falling bonus and the icons
     * beside the help text. featureBallImages holds the special shots: entry 0 for playState 13,
     * entry 1 for playState 4, entry 2 for playState 11, and entry 3 for the aim marker drawn at
     * bottomLimit.
     */
    public Image[] featureImages,
            featureBallImages;
    /**
     * Horizontal strip of 50-pixel blast frames. drawBlasts shifts it left by blastFrame * 50
     * inside a 50 by 50 clip, so frames 0 to 10 are used.
     */
    public Image blastImage;
    /**
     * One bitmap font per entry, laid out as a grid of cells whose size is in fontCellSizes.
     * drawText chooses the entry by its fontIndex argument.
     */
    public Image[] fontImages;
    /**
     * Label images that hold several 15-pixel-high labels stacked vertically. paint shows one
     * label by clipping to a 15-pixel band and drawing the whole image shifted up by that label's
     * offset.
     */
    public Image menuTextImage,
            settingsTextImage,
            numberImage,
            gameTextImage,
            levelMapImage;
    /**
     * Level map markers: entry 0 is drawn for each reachable level that is not under the cursor,
     * and entry 1 is the blinking marker of the cursor level.
     */
    public Image[] levelMapBallImages;
    /**
     * playPauseImage sits in the bottom-right corner during play. aboutImage and creditsImage are
     * drawn on menu page 4, and logoImage is loaded in the constructor because the logo is the
     * first screen.
     */
    public Image playPauseImage,
            logoImage,
            aboutImage,
            creditsImage;
    // unselected and selected menu item images
    public Image[] boxImages;        // boxImages[0] = box1.png, [1] = box2.png
    /**
     * Header image drawn at the top of every menu page.
     */
    public Image titleImage;
    // small unselected and selected item images
    public Image[] smallBoxImages;   // smallBoxImages[0] = smallBox1.png, [1] = smallBox2.png
    /**
     * twinkleImage is a strip of 56-pixel frames chosen by flashFrame after a bonus is caught. The
     * two shadows are drawn under the flying shot and under the falling bonus.
     */
    public Image twinkleImage,
            ballShadowImage,
            featureShadowImage;
    /**
     * Panels built from mirrored halves. Each sprite is painted once plain at baseX + 7 and once
     * mirrored at baseX + 120. The frame sizes are 113 by 218 for the menu panel and 113 by 97 for
     * the in-game dialogs.
     */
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
    public final short tangentTable[] = {
        0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 181, 199, 218, 236, 255, 274,
        294, 313, 333, 353, 373, 393, 414, 435, 456, 477, 499, 522, 544, 568,
        591, 615, 640, 665, 691, 717, 744, 772, 800, 829, 859, 890, 922, 955,
        989, 1024
    };
    /**
     * Parallel to highScores. Both arrays hold five entries, matching the five rows drawn on the
     * high score page, and are indexed together.
     */
    public String[] highScoreNames = {" - ", " - ", " - ", " - ", " - "};
    /**
     * insertHighScore keeps this table in descending order, so highScores[4] is the score a new
     * result has to beat to enter the table.
     */
    public int highScores[] = {0, 0, 0, 0, 0};

    /**
     * Created on demand by showNameInput and dropped after OK or cancel, so each new high score
     * gets a fresh box.
     */
    public TextBox nameBox;
    /**
     * commandAction tells the two commands apart by reference. These fields must therefore still
     * hold the instances added to nameBox when a command arrives, and they are set to null only
     * once the box is closed.
     */
    public Command okCommand, cancelCommand;
    /**
     * The name typed for a new high score. insertHighScore reads it together with currentScore.
     */
    public String pendingText;

    /**
     * Score waiting to be placed in the table while the name box is open. checkHighScore sets it
     * and insertHighScore reads it after OK.
     */
    public int currentScore;

    /**
     * Shared handle for the score and level stores. Each load or save method opens its store,
     * works on it and closes it again, so no store stays open between calls.
     */
    public RecordStore recordStore;
    /**
     * Highest level index the player has unlocked, loaded from and saved to the level store. The
     * level map draws markers 0..bestLevel, and the 8 key stops the map cursor at this value.
     */
    public int bestLevel;

    /**
     * Row count of the main menu. 5 is the list without a resume row. 6 adds a resume row at the
     * top and is set when the player leaves a paused game for the menu; finishing a game sets it
     * back to 5.
     */
    public byte itemCount = 5;

    // menu cursor position
    public byte cursor = 0;
    /**
     * Menu page shown in gameState 6: 0 the item list, 1 the high score table, 2 settings, 3 help
     * and 4 the about page.
     */
    public byte menuPage;
    /**
     * General row index whose meaning depends on the screen: the settings row 0..2, the help
     * scroll position 0..39, the choice in the pause and life-lost dialogs, and a two-tick divider
     * on the splash screen.
     */
    public byte pageRow;
    /**
     * Lives left. A new game starts at 5, a chain that runs off the end of the path takes one, and
     * the extra-life bonus adds one.
     */
    public byte lives = 5;
    /**
     * Bonus type chosen when score crosses nextBonusScore, and drawn while the bonus falls.
     * caughtBonus takes its value only when the shooter catches it, and run acts on caughtBonus,
     * so a bonus that falls past the bottom has no effect.
     */
    public byte bonusType;
    public byte caughtBonus;
    /**
     * Current level 0..19. It selects the levelLayouts row, the path table in loadPathSegments,
     * the scenery band, and whether the extra-life bonus can appear.
     */
    public byte levelIndex;
    /**
     * currentColor is the ball loaded in the shooter, nextColor the preview, and shotColor the
     * colour of the ball in flight. Firing moves current to shot and next to current, and the 2
     * key swaps current and next.
     */
    public byte currentColor;
    public byte nextColor;
    public byte shotColor;
    /**
     * Spacing between neighbouring ball centres along the path, in path steps. It also sets the
     * interval between path dots, the shot's vertical hit windows, and the gap that
     * adjustChainSpacing restores between balls.
     */
    public byte ballRadius = 16;
    /**
     * Frame of the blast animation, 0..10. During play it advances every tick, and on the
     * level-cleared screen every third tick.
     */
    public byte blastFrame;
    /**
     * During the intro it is both the number of path steps taken per tick and the number of
     * leading balls drawn. On the level-cleared screen it counts ticks so that blastFrame advances
     * every third one.
     */
    public byte animCounter;
    /**
     * Play sub-state read by run and drawFrame: 0 intro, 1 normal rolling, 2 reverse, 3 fast, 4
     * dagger mode, 5 chain running off the end, 6 inserting a shot after a middle hit, 7 after the
     * last ball, 8 before ball 0, 9 and 12 closing a gap after a match or a blast, 10 closing a
     * dagger gap, 11 blast mode, 13 colour mode, and 14 checking for a run.
     */
    public byte playState;
    /**
     * Small cycling counter reused per screen: intro pacing of startPlaceFrame, the level map
     * blink over 0..17, and a 0..2 cycle on the menu.
     */
    public byte animFrame3;
    /**
     * Twinkle frame 0..8. flashTicks below halves its rate, and introTicks counts the 34 ticks of
     * the intro roll.
     */
    public byte flashFrame;
    public byte flashTicks;
    public byte introTicks;

    /**
     * One entry per path segment: angles in degrees, segmentLengths in path steps, and baseXs and
     * baseYs for the start point. A point at distance d on segment s sits at baseXs[s] + (d *
     * cos(angles[s]) >> 14), with sin for y. pathXs and pathYs hold the sampled dots and have room
     * for 115.
     */
    public int[] angles,
            segmentLengths,
            baseXs,
            baseYs,
            pathXs,
            pathYs;

    /**
     * Left edge of the shooter in level coordinates. The camera follows it, shots start from
     * shooterX + 16, and the crab sprites and the catch twinkle are drawn from it.
     */
    public int shooterX;
    /**
     * Number of live entries at the start of bubbles and bubbleColors. The game loops treat only
     * these entries as the chain, and every insert and removal updates the count together with the
     * arrays.
     */
    public int activeBubbleCount;
    /**
     * Centre of the shot. While shotFlying is set, shotY decreases by ballRadius - 4 pixels per
     * tick as the shot climbs. Between shots it rests at screenHeight - 42.
     */
    public int shotX;
    public int shotY;
    /**
     * Index of the chain ball the last normal shot hit. The insert states and the run check work
     * relative to it, and the new ball goes in at hitIndex or at hitIndex + 1.
     */
    public int hitIndex;
    /**
     * Path position where the shot will join the chain, as x, y, segment and distance.
     * checkLanding sets it, and the insert state copies it into the new ball when it finishes.
     */
    public int insertX;
    public int insertY;
    public int insertSegment;
    public int insertDistance;
    /**
     * Run bookkeeping: matchAfterCount and matchBeforeCount count equal neighbours after and
     * before the pivot ball, matchIndex is the pivot, and matchEnd is the first index after the
     * run.
     */
    public int matchAfterCount;
    public int matchBeforeCount;
    public int matchIndex;
    public int matchEnd;
    /**
     * Gap bookkeeping for states 9 and 12. frontEnd is the last index kept ahead of the gap,
     * tailCount is the number of balls after it, and gapSize is the number of removed entries,
     * which also sets the closing time of 4 * gapSize + 1 ticks.
     */
    public int tailCount;
    public int frontEnd;
    public int gapSize;
    /**
     * Tick counter shared by nearly every timed state and screen. Each timed state starts from 0
     * and is cleared by the code that enters it, so a state that finds a stale value times out
     * early or late.
     */
    public int frameCounter;
    /**
     * Score for the current game. Runs add 25 points per counted ball. nextBonusScore is the
     * threshold for releasing the next falling bonus and moves up by 150 each time one is
     * released.
     */
    public int score = 0;
    public int nextBonusScore = 150;
    /**
     * Top-left corner of the falling bonus in level coordinates. bonusTicks times the slow and
     * stop bonuses, slowTicks halves the chain speed, and rollTicks times the reverse and fast
     * bonuses.
     */
    public int bonusX;
    public int bonusY;
    public int bonusTicks;
    public int slowTicks;
    public int rollTicks;
    /**
     * Number of balls popped in dagger mode. At 4 the mode ends.
     */
    public int daggerHits;
    /**
     * Gap bookkeeping for dagger state 10, parallel to matchEnd, tailCount and frontEnd. It is
     * kept separate so removeMatches can set it up without disturbing the other set.
     */
    public int gapEnd;
    public int gapTailCount;
    public int gapFrontEnd;
    /**
     * Index of the ball the dagger last hit, or -1 before any hit.
     */
    public int daggerIndex;
    /**
     * Top of the aim line. aimCannon sets it just below the lowest ball above the shooter, or to
     * 280 when there is none.
     */
    public int bottomLimit = 290;

    /**
     * Number of equal-colour pairs found around the hit. A run removes matchCount + 1 balls, so 2
     * pairs remove 3 balls.
     */
    public int matchCount;
    /**
     * Row count of the current level's path table. It is copied before pathSegments is released
     * and sizes the four per-segment arrays.
     */
    public int pathSegmentCount = 0;
    /**
     * Number of entries in effects, set together with the array by spawnObjects and
     * spawnStartObjects. moveEffects, run and the drawing loops use it as their bound.
     */
    public int effectCount;
    /**
     * Frame of the start-place opening animation during the intro, 0..5.
     */
    public int startPlaceFrame;
    /**
     * Number of path dots written by computePath, and the bound for drawPathDots.
     */
    public int pathLength;
    public int segmentCount;

    /**
     * Chain balls run from index 0, the one farthest along the path. Per ball, segment holds the
     * path segment index and distance the number of steps along it, and x and y are derived from
     * those two.
     *
     * keptBubbles and keptColors hold the surviving balls only while splitStack rebuilds the
     * arrays, and are nulled afterwards.
     */
    public Point[] bubbles,
            keptBubbles;
    /**
     * Cursor that computePath moves along the path. setupLevel builds it from ball 0's position,
     * so it must exist before computePath runs.
     */
    public Point pathWalker;
    /**
     * Parallel to bubbles: entry i indexes ballImages for bubbles[i]. A color of -1 marks a ball
     * in a run being removed but not yet compacted away; states 9, 10 and 12 treat it as "no
     * ball" and skip it.
     */
    public int[] bubbleColors,
            keptColors;
    /**
     * Positions of the removed balls whose blast animation is showing. drawBlasts reads every
     * entry while blastShowing is set.
     */
    public Point[] blastBalls;
    //Effects
    public Effect[] effects;

    /**
     * Set when fire launches a shot, and cleared when the shot lands, leaves the top of the
     * screen, or a special shot hits. Fire is ignored while it is set.
     */
    public boolean shotFlying;
    /**
     * Marks a normal ball shot, so checkLanding runs for it. Fire sets it in playState 1, and the
     * reverse and fast bonuses set it before their modes start.
     */
    public boolean shotJoins;
    /**
     * True while a bonus drops. run moves the bonus 9 pixels per tick and clears this flag on a
     * catch, when the bonus passes y 320, or whenever playState is 5.
     */
    public boolean bonusFalling;
    /**
     * Set when a bonus is caught and cleared when its effect ends. While it is set, score crossing
     * nextBonusScore releases no new bonus.
     */
    public boolean bonusPending;
    /**
     * Each of slowActive and stopActive lasts 64 ticks from the catch of its bonus.
     */
    public boolean slowActive;
    public boolean stopActive;
    /**
     * Marks the shot in flight as a dagger shot, so checkDaggerHit runs. blastShot below does the
     * same for checkBlastHit.
     */
    public boolean daggerShot;
    /**
     * Allows one extra-life bonus per level. setupLevel sets it, and the first extra-life bonus
     * released clears it.
     */
    public boolean extraLifeLeft;
    /**
     * Shows the aim marker and line. It is toggled on the settings page and is not written to the
     * settings record.
     */
    public boolean aimVisible;
    public boolean blastShot;
    /**
     * True while the blast frames at blastBalls are being shown.
     */
    public boolean blastShowing;
    /**
     * True from firing until the crab's shooting animation wraps. It swaps the walking crab sprite
     * for the shooting one and makes run advance the type 19 frames.
     */
    public boolean crabShooting;
    /**
     * Runs the twinkle around the shooter after a bonus is caught.
     */
    public boolean flashActive;
    /**
     * Stored in the settings record together with vibrationOn. playMusic and vibrate do nothing
     * while their flag is false.
     */
    public boolean musicOn;
    public boolean vibrationOn;

    // glyph widths, one row per font
    public static final byte[][] fontCharWidths = {
        {3, 5, 9, 7, 11, 9, 3, 5, 5, 7, 7, 3, 5, 3, 5, 7, 5, 7, 7, 7, 7, 7, 7, 7, 7, 3,
         3, 7, 8, 7, 7, 13, 9, 8, 9, 9, 8, 7, 9, 9, 3, 7, 9, 8, 9, 9, 9, 8, 9, 9, 8, 9, 9, 9, 13, 9, 9, 9, 4, 5, 4,
         7, 9, 4, 7, 7, 6, 7, 7, 6, 7, 7, 3, 4, 7, 3, 11, 7, 7, 7, 7, 5, 7, 5, 7, 7, 11, 7, 7, 7, 5, 3, 5, 8, 0, 0},
        {3, 5, 10, 9, 12, 10, 3, 5, 5, 7, 9, 3, 6, 3, 6, 8, 5, 8, 8, 9, 8, 8, 8, 8, 8, 3, 3, 8, 8, 8, 8, 14, 11, 9,
         10, 10, 9, 9, 11, 9, 3, 7, 10, 9, 11, 9, 11, 9, 11, 10, 9, 9, 9, 11, 14, 10, 11, 10, 4, 6, 4, 7, 10, 4, 8,
         8, 7, 8, 8, 6, 8, 8, 3, 5, 8, 3, 11, 8, 8, 8, 8, 6, 7, 6, 8, 9, 11, 8, 9, 8, 12, 3, 12, 9, 0, 0}};
    /**
     * One cell width and height pair per font in fontImages, matching the rows of fontCharWidths;
     * both arrays must list the same number of fonts. drawText uses them to locate a glyph.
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
    /**
     * Help page text. It is built when help is opened and set to null when the page is left, and
     * paint reads helpText[0] only on menu page 3.
     */
    public static String helpText[];
    /**
     * Created by the first playMusic call with music on, then kept and restarted. stopMusic stops
     * it only while it is playing.
     */
    public Player musicPlayer;

    /**
     * Rows of {x1, y1, x2, y2} from loadPathSegments. They exist only during setupLevel, which
     * converts them to the per-segment arrays and then sets the field back to null.
     */
    public int pathSegments[][];

    /**
     * Animation table with one row per Effect.type. Entry f is the strip column shown on frame f,
     * and the row length is the frameCount every spawn method copies. Repeated columns hold a
     * picture for two ticks, so row 0 shows columns 0, 1, 2, 1 for two ticks each and loops every
     * 8 ticks.
     */
    public byte[][] frameColumns = {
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

    /**
     * Order matters here: the display size is read before the offsets are derived, the three
     * stores load before the image thread starts, and the game thread starts last, after gameState
     * is 8, so its first tick already shows the logo screen.
     */
    public GameScreen(AquaBlastDeluxeMidlet midlet) {
        // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated
        // instead of suppressing them, which the input handling relies on.
        super(false);
        setFullScreenMode(true);
        this.midlet = midlet;

        // Real display size. sizeChanged replaces these values and the offsets if the canvas area
        // changes later.
        displayWidth = getWidth();
        displayHeight = getHeight();

        screenWidth = 240;
        screenHeight = 320;

        // Subtraction binds tighter than >>, so this is half the difference. A 176 by 208 display
        // gives offsetX -32 and offsetY -56, which places the 240 by 320 area partly off screen on
        // each side; a larger display gives positive margins.
        offsetX = displayWidth - screenWidth >> 1;
        offsetY = displayHeight - screenHeight >> 1;

        random = new Random();

        // The stores load on this thread before the loop starts, so bestLevel, the high score
        // table, musicOn and vibrationOn hold their saved values on the first frame that uses
        // them.
        loadLevel();
        loadScores();
        loadSettings();

        // Background strip tiles
        try {
            // The empty catch means a missing file leaves the remaining entries and logoImage
            // null. Code that draws them has to cope with null.
            backgroundTiles = new Image[3];
            backgroundTiles[0] = Image.createImage("/res/bgStrip0.png");
            backgroundTiles[1] = Image.createImage("/res/bgStrip1.png");
            backgroundTiles[2] = Image.createImage("/res/bgStrip2.png");
            logoImage = Image.createImage("/res/logo.png");
        } catch (Exception e) {
        }

        // Start on the logo screen. run moves to the splash screen, gameState 7, after 40 ticks.
        frameCounter = 0;
        gameState = 8;

        // loadImages returns at once and loads on its own thread, so the first ticks and frames
        // can see null images. Graphics.drawImage throws on a null image, and paint's catch then
        // ends that frame early.
        loadImages();
        startThread();
    }

    /**
     * Loads every image on a background thread inside one try. A failure prints the trace and
     * leaves every field after the failing one null.
     */
    private void loadImages() {
        Thread t = new Thread(new Runnable() {
            public final void run() {
                try {
                    // --- Backdrop / background ---
                    levelMapImage = Image.createImage("/res/levelMap.png");
                    splashImage = Image.createImage("/res/splash.png");

                    // --- effectImages[] — all sprite sheets ---
                    effectImages = new Image[20];
                    // Slot numbers match the Effect.type values the spawn methods assign. Slots 10
                    // to 17 are not loaded here, because setupLevel loads them per level band.
                    effectImages[7] = Image.createImage("/res/endPlace.png");
                    effectImages[8] = Image.createImage("/res/startPlace.png");
                    effectImages[4] = Image.createImage("/res/coral1.png");
                    effectImages[5] = Image.createImage("/res/coral2.png");
                    effectImages[6] = Image.createImage("/res/coral3.png");
                    effectImages[18] = Image.createImage("/res/crabWalk.png");
                    effectImages[19] = Image.createImage("/res/crabShoot.png");
                    effectImages[0] = Image.createImage("/res/fish1.png");
                    effectImages[1] = Image.createImage("/res/fish2.png");
                    effectImages[2] = Image.createImage("/res/fish3.png");
                    effectImages[3] = Image.createImage("/res/fish4.png");
                    effectImages[9] = Image.createImage("/res/bubbles.png");

                    // --- HUD and scenery ---
                    bubbleImage = Image.createImage("/res/bubble.png");
                    panelImage = Image.createImage("/res/panel.png");
                    plantsImage = Image.createImage("/res/plants.png");
                    plants1Image = Image.createImage("/res/plants1.png");
                    rocksImage = Image.createImage("/res/rocks.png");
                    sandImage = Image.createImage("/res/sand.png");

                    // --- Colored balls / bubbles ---
                    ballImages = new Image[5];
                    nextBallImages = new Image[5];
                    // Loads ball and preview images for colours 4 down to 0. The order does not
                    // matter, since each slot is written once.
                    for (int i = 4; i >= 0; i--) {
                        ballImages[i] = Image.createImage("/res/ball" + i + ".png");
                        nextBallImages[i] = Image.createImage("/res/nball" + i + ".png");
                    }

                    // --- Feature / power-up balls ---
                    featureImages = new Image[9];
                    featureImages[0] = Image.createImage("/res/featureSlow.png");
                    featureImages[1] = Image.createImage("/res/featureReverse.png");
                    featureImages[2] = Image.createImage("/res/featureFast.png");
                    featureImages[3] = Image.createImage("/res/featureDagger.png");
                    featureImages[4] = Image.createImage("/res/featureStop.png");
                    featureImages[5] = Image.createImage("/res/featureTracer.png");
                    featureImages[6] = Image.createImage("/res/featureBlast.png");
                    featureImages[7] = Image.createImage("/res/featureSameColor.png");
                    featureImages[8] = Image.createImage("/res/featureLife.png");

                    featureBallImages = new Image[4];
                    featureBallImages[0] = Image.createImage("/res/featureBall.png");
                    featureBallImages[1] = Image.createImage("/res/daggerGreen.png");
                    featureBallImages[2] = Image.createImage("/res/blastBall.png");
                    featureBallImages[3] = Image.createImage("/res/tracer.png");

                    // --- Score digits ---
                    numberImage = Image.createImage("/res/number.png");

                    // --- Misc HUD / UI ---
                    fontImages = new Image[2];
                    fontImages[0] = Image.createImage("/res/fontWhite.png");
                    fontImages[1] = Image.createImage("/res/fontWhite1.png");
                    blastImage = Image.createImage("/res/blast.png");
                    menuTextImage = Image.createImage("/res/menuText.png");
                    settingsTextImage = Image.createImage("/res/settingsText.png");
                    gameTextImage = Image.createImage("/res/gameText.png");
                    Image.createImage("/res/icon.png");
                    Image.createImage("/res/deluxe.png");

                    // --- levelMapBallImages[] — level map balls ---
                    levelMapBallImages = new Image[2];
                    levelMapBallImages[0] = Image.createImage("/res/levelMapBall.png");
                    levelMapBallImages[1] = Image.createImage("/res/levelMapBall1.png");
                    playPauseImage = Image.createImage("/res/playPause.png");
                    aboutImage = Image.createImage("/res/aboutnwm.png");
                    creditsImage = Image.createImage("/res/develop.png");

                    // --- boxImages[] — large menu boxes ---
                    boxImages = new Image[2];
                    boxImages[0] = Image.createImage("/res/box1.png");
                    boxImages[1] = Image.createImage("/res/box2.png");
                    titleImage = Image.createImage("/res/title.png");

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
                    // Builds the first scenery list from the levelIndex row, 0 at start-up, so the
                    // splash screen has the 22 entries that drawActors indexes. It runs last,
                    // after effectImages is filled.
                    spawnObjects((byte) 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * gameThread identifies the running loop: run continues only while gameThread is the thread
     * executing it, and paint draws nothing while the field is null.
     */
    private void startThread() {
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Acts on the selected row, cursor. With itemCount 5 there is no resume entry. Otherwise
     * row 0 resumes the current level and every other action moves down one row.
     */
    private void selectMenuItem() {
        // With five items, row 0 starts a game. With six, row 0 resumes and the other rows follow
        // one lower.
        if (itemCount == 5) {
            switch (cursor) {
                // New game from level 0. setupLevel ends by setting gameState 0, so gameState 2
                // must come after the call to show the level map first. Lives are reset after the
                // call, which does not touch them, and score is cleared before it so
                // nextBonusScore starts from 150.
                case 0:
                    cursor = 0;
                    menuPage = 0;
                    levelIndex = 0;
                    score = 0;
                    setupLevel(levelIndex);
                    lives = 5;
                    pageRow = 0;
                    gameState = 2;
                    break;
                // The high score page needs only the page change, since paint reads the table
                // directly.
                case 1:
                    menuPage = 1;
                    break;
                case 2:
                    menuPage = 2;
                    pageRow = 0;
                    break;
                case 3:
                    menuPage = 3;
                    pageRow = 0;
                    // The text is rebuilt on each visit because leaving the page with the back key
                    // sets helpText to null.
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
            switch (cursor) {
                // Resume: the level's scenery list is rebuilt because the menu replaced it with
                // the 14 entries from spawnStartObjects. Play goes back to the pause screen, not
                // straight into play, with its first box selected.
                case 0:
                    spawnObjects(levelIndex);
                    gameState = 4;
                    pageRow = 0;

                    menuPage = 0;
                    break;
                // Same as the new-game row of the five-item menu, one row lower.
                case 1:
                    cursor = 0;
                    menuPage = 0;
                    levelIndex = 0;
                    score = 0;
                    setupLevel(levelIndex);
                    lives = 5;
                    pageRow = 0;
                    gameState = 2;
                    break;
                case 2:
                    menuPage = 1;
                    break;
                case 3:
                    menuPage = 2;
                    pageRow = 0;
                    break;
                case 4:
                    menuPage = 3;
                    pageRow = 0;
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

    // samples the path every ballRadius units into pathXs/pathYs until the last segment ends
    private void computePath() {
        // The walk starts at segment 1, not 0. pathWalker.segment holds the segment index and
        // pathWalker.distance the distance along that segment.
        pathWalker.x = baseXs[1];
        pathWalker.y = baseYs[1];
        pathWalker.distance = 0;     // distance along the current segment
        pathWalker.segment = 1;      // current segment index
        int i = 0;

        // pass starts at 0 and only decreases, so the outer loop ends only when pass is set to 10
        // below. Each pass walks ballRadius steps and then records one point, so the dots are 16
        // steps apart along the route.
        for (int pass = 0; pass < 1; --pass) {
            for (int step = 0; step < ballRadius; ++step) {
                ++pathWalker.distance;

                // advance one unit along the current segment
                pathWalker.x = baseXs[pathWalker.segment] + (pathWalker.distance * cos(angles[pathWalker.segment]) >> 14);
                pathWalker.y = baseYs[pathWalker.segment] + (pathWalker.distance * sin(angles[pathWalker.segment]) >> 14);

                // At a segment end the walker restarts at distance 0 of the next segment, and the
                // rest of the 16 steps continue from there. The spacing between dots is therefore
                // measured along the route, and dots do not snap to the corners.
                if (pathWalker.distance >= segmentLengths[pathWalker.segment]) {
                    ++pathWalker.segment;

                    // stop once the last segment has been passed
                    if (pathWalker.segment > segmentLengths.length - 1) {
                        // Setting pass to 10 makes the outer test fail once this pass has recorded
                        // its final point.
                        pass = 10;
                        break;
                    }

                    pathWalker.distance = 0;
                    pathWalker.x = baseXs[pathWalker.segment];
                    pathWalker.y = baseYs[pathWalker.segment];
                }
            }

            // record the sampled point
            pathXs[i] = pathWalker.x;
            // The final point recorded is the end of the last segment, where the walker stood when
            // it ran off, so the last dot marks the end of the route.
            pathYs[i] = pathWalker.y;
            i++;
            pathLength = i;

        }
    }

	/**
	 * Resets the whole level. Every table lookup uses the levelIndex field; levelId only picks the
	 * art band loaded below. Needs levelLayouts[levelIndex][4] in 1..150 and at least two path
	 * segments.
	 */
	private void setupLevel(byte levelId)
	{
		// The old tables are released before the new ones are allocated, so a level change never
		// holds two sets at once.
		angles = null;
		segmentLengths = null;
		baseXs = null;
		baseYs = null;
		pathSegments = null;

		// levelLayouts columns: 0 and 1 place the type 7 scenery, 2 is the level width, 3 the
		// shooter's start x, 4 the starting ball count, 5 and 6 the start place, and 7 and 8 the
		// level map marker. Level 0 starts the shooter at x 180 in a level 316 wide.
		shooterX = levelLayouts[levelIndex][3];
		shotX = shooterX + 4;
		// Rest height of the shot, 278 in the 320-pixel area. run, the bonus code and the fire key
		// all put shotY back to this value.
		shotY = screenHeight - 42;

		hitIndex = 0;
		// -1 means the dagger has not hit anything yet in this level.
		daggerIndex = -1;

		insertX = 0;
		insertY = 0;
		insertSegment = 0;
		insertDistance = 0;
		matchAfterCount = 0;
		matchBeforeCount = 0;
		matchIndex = 0;
		matchEnd = 0;
		tailCount = 0;
		frontEnd = 0;
		gapEnd = 0;
		gapTailCount = 0;
		gapFrontEnd = 0;
		gapSize = 0;
		frameCounter = 0;
		daggerHits = 0;
		bonusX = 0;
		bonusY = 0;
		bonusTicks = 0;
		slowTicks = 0;
		bottomLimit = 290;
		matchCount = 0;
		startPlaceFrame = 0;
		animFrame3 = 0;
		rollTicks = 0;
		currentColor = 0;
		nextColor = 0;
		shotColor = 0;
		playState = 0;
		bonusType = 0;
		caughtBonus = 0;
		blastFrame = 0;
		animCounter = 0;
		flashFrame = 0;

		shotFlying = false;
		shotJoins = false;
		bonusFalling = false;
		bonusPending = false;
		slowActive = false;
		stopActive = false;
		daggerShot = false;
		// Reset per level, so each level allows at most one extra-life bonus.
		extraLifeLeft = true;
		aimVisible = false;
		blastShot = false;
		blastShowing = false;

		bubbles  = null;
		keptBubbles = null;
		bubbleColors   = null;
		keptColors   = null;
		pathWalker   = null;
		blastBalls  = null;

		// Column 4 is the starting ball count. It must be at least 1 for the random picks below
		// and at most 150 to fit bubbles.
		activeBubbleCount = levelLayouts[levelIndex][4];

		// Only the first level uses the bare 150; later levels add score on top.
		if(levelIndex == 0) nextBonusScore = 150; else nextBonusScore = score + 150;

		// pathSegments was nulled above, so loadPathSegments has to fill it again before its length is
		// read here.
		loadPathSegments();
		pathSegmentCount = pathSegments.length;

		angles = new int[pathSegmentCount];
		segmentLengths = new int[angles.length];
		baseXs = new int[angles.length];
		baseYs = new int[angles.length];

		// Fixed room for 115 dots spaced ballRadius apart, enough for about 1840 path steps from
		// the start of segment 1.
		pathXs = new int[115];
		pathYs = new int[115];

		for(int x = 0;x < pathSegmentCount;++x)
		{
			// Example: the row {284, 39, 80, 39} of level 0 gives angle 180 and length 204, so
			// points on it run left from x 284 to x 80.
			angles[x] = getAngle(pathSegments[x][0], pathSegments[x][1], pathSegments[x][2], pathSegments[x][3]);
			segmentLengths[x] = getDeltaScale(pathSegments[x][0], pathSegments[x][1], pathSegments[x][2], pathSegments[x][3], angles[x]);
			baseXs[x] = pathSegments[x][0];
			baseYs[x] = pathSegments[x][1];
		}

		// The raw rows are no longer needed once converted.
		pathSegments = null;

		// Fixed capacity: 150 balls, each with one type in bubbleColors.
		bubbles = new Point[150];
		bubbleColors  = new int[150];

		int x;
		for(x = 0;x < activeBubbleCount;++x)
		{
			// balls are lined up backwards along the first segment (14-bit fixed-point trig)
			int X = baseXs[1] + (ballRadius * x * cos((angles[0] + 180) % 360) >> 14);
			int Y = baseYs[1] + (ballRadius * x * sin((angles[0] + 180) % 360) >> 14);

			bubbles[x] = new Point(X, Y);
			// Distance counts from the segment's start. When segment is 0, the 1000-step lead-in,
			// ball 0 gets distance 1000, the lead-in's end, and ball 3 gets 952, three spacings
			// behind. Those are the same points that X and Y compute above.
			bubbles[x].distance = segmentLengths[bubbles[x].segment] - x * ballRadius;

			// On levels 0-9 about one ball in ten, never ball 0, draws a colour and copies it onto
			// the ball ahead, which forms a pair. Levels 10-19 use independent draws only.
			if(levelIndex < 10)
	      	{
				if(Math.abs(random.nextInt() % 10) == 0 && x > 0)
				{
					bubbleColors[x] = Math.abs(random.nextInt()) % 5;

					// From ball 3 on, a draw equal to the ball ahead is replaced by
					// pickDifferentType, so the new pair differs from the colour that ball had
					// before it is overwritten.
					if(x > 2 && bubbleColors[x] == bubbleColors[x - 1])
					{
						bubbleColors[x] = pickDifferentType(bubbleColors[x]);
					}

					// The last ball keeps its own draw without copying it onto the ball ahead.
					if(x < activeBubbleCount - 1) bubbleColors[x - 1] = bubbleColors[x];
				}
				else bubbleColors[x] = Math.abs(random.nextInt()) % 5;
			}
			else bubbleColors[x] = Math.abs(random.nextInt()) % 5;

	    }

		// The path walker starts on the lead ball, copying its position, remaining length and
		// segment index.
		pathWalker = new Point(bubbles[0].x, bubbles[0].y);
		pathWalker.distance = bubbles[0].distance;
		pathWalker.segment = bubbles[0].segment;

		// The loaded and preview balls take colours that are present in the chain. The modulo
		// needs activeBubbleCount to be at least 1.
		x = Math.abs(random.nextInt()) % activeBubbleCount;
		currentColor = (byte)bubbleColors[x];
		x = Math.abs(random.nextInt()) % activeBubbleCount;
		nextColor = (byte)bubbleColors[x];

		// Must follow the shooterX assignment above, since the launcher objects are placed from it.
		spawnObjects(levelIndex);

		// Levels 0-7 keep no extra art, 8-13 use the first strip and fish slots 14-17, 14-19 use
		// the boat, reef and fish slots 10-13. Each band frees the other band's images before
		// loading its own; effectImages needs at least 18 slots.
		switch(levelId)
		{
			case 0: case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:
				bgStripSprite = null;
				bgStrip2BottomImage = null;
				boatImage = null;
				reefImage = null;
				// Collecting here lets the memory of the released band images be reused before
				// another band loads.
				System.gc();
				break;
			case 8: case 9: case 10: case 11:
			case 12: case 13:
				try
				{
					bgStrip2BottomImage = null;
					boatImage = null;
					effectImages[10] = null;
					effectImages[11] = null;
					effectImages[12] = null;
					effectImages[13] = null;
					reefImage = null;
					System.gc();

					// The 8-13 band art loads only when the strip is missing, so moving between
					// two levels in that band reuses what is already loaded.
					if(bgStripSprite == null)
					{
						bgStripSprite = new Sprite(Image.createImage("/res/bgStrip1Bottom1.png"), 303, 68);
						effectImages[14] = Image.createImage("/res/fish9.png");
						effectImages[15] = Image.createImage("/res/fish10.png");
						effectImages[16] = Image.createImage("/res/fish11.png");
						effectImages[17] = Image.createImage("/res/fish12.png");
					}
				}
				catch (Exception e)
				{
					// images that failed to load stay unloaded
				}
				break;
			case 14: case 15: case 16: case 17:
			case 18: case 19:
				bgStripSprite = null;
				effectImages[14] = null;
				effectImages[15] = null;
				effectImages[16] = null;
				effectImages[17] = null;
				System.gc();

				try
				{
					// boatImage serves as the loaded flag for the 14-19 band, so the band's images
					// load once while play stays in that band.
					if(boatImage == null)
					{
						bgStrip2BottomImage = Image.createImage("/res/bgStrip2Bottom1.png");
						boatImage = Image.createImage("/res/boat.png");
						effectImages[10] = Image.createImage("/res/fish5.png");
						effectImages[11] = Image.createImage("/res/fish6.png");
						effectImages[12] = Image.createImage("/res/fish7.png");
						effectImages[13] = Image.createImage("/res/fish8.png");
						reefImage = Image.createImage("/res/reef.png");
					}
				}
				catch (Exception e)
				{
					// images that failed to load stay unloaded
				}
				break;
			default:
				break;
		}

		// Runs last because it reads pathWalker, created above from ball 0, and the per-segment
		// tables.
		computePath();

		// gameState 0 starts play. Callers that want another screen first, such as the level map
		// for a new game, set gameState after this call.
		frameCounter = 0;
		gameState = 0;
	}

	/**
	 * Returns a colour 0..4 different from avoidIt. The avoided value's slot takes the value 4,
	 * and the pick comes from the first four slots. avoidIt 2 leaves the choices {0, 1, 4, 3}, and
	 * avoidIt 4 leaves {0, 1, 2, 3}.
	 */
	private int pickDifferentType(int avoidIt)
	{
		int[] types = new int[5];
		types[0] = 0;
		types[1] = 1;
		types[2] = 2;
		types[3] = 3;
		types[4] = 4;

	 	for(int i = 0;i < 5;i++)
		{
			if(avoidIt == types[i])
				types[avoidIt] = types[4];
		}

		return types[Math.abs(random.nextInt()) % 4];
	}

	/**
	 * Rebuilds effects for the band containing state: 22 objects for 0-7, 15 for 8-19. Any
	 * other value leaves effects null and effectCount unchanged. Positions still come from
	 * the levelIndex row.
	 */
	public final void spawnObjects(byte state)
	{
        // Dropping the old list first lets it be collected before the new one is built.
        effects = null;

        switch(state)
        {
			case 0: case 1: case 2: case 3:
			case 4: case 5: case 6: case 7:
				// 22 entries: 0-6 random swimmers of types 0-3, 7-13 fixed decorations, 14 and 15
				// the two places, 16 and 17 the crab pair, and 18-21 rising type 9 sprites.
				// drawActors on the splash screen depends on this layout.
				effectCount = 22;
				effects = new Effect[effectCount];

				for(int i = 0;i < effectCount;i++)
				{
					effects[i] = new Effect();

					// Types 0 to 3 are chosen with equal odds for the first seven entries, and
					// each gets its position below.
					if(i < 7)
						effects[i].type = Math.abs(random.nextInt()%4);
					else if(i == 7)
					{
						// Fixed decorations use level coordinates and stay put. moveEffects has no
						// case for types 4, 5 and 6, so they only cycle their frames.
						effects[i].type = 4;
						effects[i].x = 428;
						effects[i].y = 238;
						effects[i].width = 23;
						effects[i].height = 66;
					}
					else if(i == 8)
					{
						effects[i].type = 5;
						effects[i].x = 140;
						effects[i].y = 236;
						effects[i].width = 26;
						effects[i].height = 51;
					}
					else if(i == 9)
					{
						effects[i].type = 5;
						effects[i].x = 279;
						effects[i].y = 246;
						effects[i].width = 26;
						effects[i].height = 51;
					}
					else if(i == 10)
					{
						effects[i].type = 5;

						effects[i].x = 77;
						effects[i].y = 247;
						effects[i].width = 26;
						effects[i].height = 51;
					}
					else if(i == 11)
					{
						effects[i].type = 5;

						effects[i].x = 188;
						effects[i].y = 241;
						effects[i].width = 26;
						effects[i].height = 51;
					}
					else if(i == 12)
					{
						effects[i].type = 5;

						effects[i].x = 362;
						effects[i].y = 237;
						effects[i].width = 26;
						effects[i].height = 51;
					}
					else if(i == 13)
					{
						effects[i].type = 6;
						effects[i].x = 456;
						effects[i].y = 244;
						effects[i].width = 26;
						effects[i].height = 51;
					}
					else if(i == 14)
					{
						effects[i].type = 7;
					}
					else if(i == 15)
					{
						effects[i].type = 8;
					}
					else if(i == 16)
					{
						// The crab pair is placed at shooterX here, but drawForegroundSprites
						// draws both from the live shooterX. Only y, width and height matter after
						// this.
						effects[i].type = 18;
						effects[i].x = shooterX;
						effects[i].y = screenHeight - 40;
						effects[i].width = 40;
						effects[i].height = 31;
					}
					else if(i == 17)
					{
						effects[i].type = 19;
						effects[i].x = shooterX + 4;
						effects[i].y = screenHeight - 40;
						effects[i].width = 34;
						effects[i].height = 38;
					}
					else//rest
						effects[i].type = 9;

					if(effects[i].type == 0)
					{
						// x falls in 0..levelLayouts[levelIndex][2] - 41, so column 2 must exceed 40
						// or the modulo divides by zero or goes negative.
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						// y falls in 30..269, the band the small swimmers also use after they turn
						// at an edge.
						effects[i].y = 30 + Math.abs(random.nextInt()%240);
						effects[i].width = 18;
						effects[i].height = 11;
					}
					else if(effects[i].type == 1)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%240);
						effects[i].width = 15;
						effects[i].height = 12;
					}
					else if(effects[i].type == 2)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						// Type 2 starts in 175..209 and type 3 in 88..151, the same bands
						// moveEffects uses when they turn.
						effects[i].y = 175 + Math.abs(random.nextInt()%35);
						effects[i].width = 38;
						effects[i].height = 22;

					}
					else if(effects[i].type == 3)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 88 + Math.abs(random.nextInt()%64);
						effects[i].width = 38;
						effects[i].height = 22;
					}
					else if(effects[i].type == 7)
					{
						effects[i].x = levelLayouts[levelIndex][0];
						effects[i].y = levelLayouts[levelIndex][1];
						effects[i].width = 40;
						effects[i].height = 40;

					}
					else if(effects[i].type == 8)
					{
						effects[i].x = levelLayouts[levelIndex][5];
						effects[i].y = levelLayouts[levelIndex][6];
						effects[i].width = 40;
						effects[i].height = 40;
					}
					else if(effects[i].type == 9)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%250);
						effects[i].width = 8;
						effects[i].height = 8;
					}

					effects[i].frame = 0;
					// frameColumns needs an entry for every type used here, up to 19; its length sets
					// the animation frame count.
					effects[i].frameCount = frameColumns[effects[i].type].length;
				}
            break;
	        case 8: case 9: case 10: case 11:
	        case 12: case 13:

				// 15 entries: 0-2 types 16 or 17, 3-6 types 14 or 15, 7 and 8 the places, 9 and 10
				// the crab pair, and 11-14 type 9.
				effectCount = 15;
				effects = new Effect[effectCount];

				for(int i = 0;i < effectCount;i++)
				{
					effects[i] = new Effect();

					if(i < 3)
					{
						// 16 plus 0 or 1 gives each small swimmer of this band a random starting
						// direction.
						effects[i].type = 16 + Math.abs(random.nextInt()%2);
					}
					else if(i >= 3 && i <= 6)
					{
						effects[i].type = 14 + Math.abs(random.nextInt()%2);
					}
					else if(i == 7)
					{
						effects[i].type = 7;
					}
					else if(i == 8)
					{
						effects[i].type = 8;
					}
					else if(i == 9)
					{
						effects[i].type = 18;
						effects[i].x = shooterX;
						effects[i].y = screenHeight - 40;
						effects[i].width = 40;
						effects[i].height = 31;
					}
					else if(i == 10)
					{
						effects[i].type = 19;
						effects[i].x = shooterX + 4;
						effects[i].y = screenHeight - 40;
						effects[i].width = 34;
						effects[i].height = 38;
					}	
					else//rest
					{
						effects[i].type = 9;
					}

					if(effects[i].type == 16)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%240);
						effects[i].width = 15;
						effects[i].height = 15;
					}
					else if(effects[i].type == 17)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%240);
						effects[i].width = 18;
						effects[i].height = 11;
					}
					else if(effects[i].type == 14)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 215 + Math.abs(random.nextInt()%36);
						effects[i].width = 38;
						effects[i].height = 22;
					}
					else if(effects[i].type == 15)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 36 + Math.abs(random.nextInt()%42);
						effects[i].width = 38;
						effects[i].height = 22;
					}
					else if(effects[i].type == 7)
					{
						effects[i].x = levelLayouts[levelIndex][0];
						effects[i].y = levelLayouts[levelIndex][1];
						effects[i].width = 40;
						effects[i].height = 40;
					}
					else if(effects[i].type == 8)
					{
						effects[i].x = levelLayouts[levelIndex][5];
						effects[i].y = levelLayouts[levelIndex][6];
						effects[i].width = 40;
						effects[i].height = 40;
					}
					else if(effects[i].type == 9)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%250);
						effects[i].width = 8;
						effects[i].height = 8;
					}

					effects[i].frame = 0;
					effects[i].frameCount = frameColumns[effects[i].type].length;
				}
			break;
			case 14: case 15: case 16: case 17:
			case 18: case 19:
				effectCount = 15;
				effects = new Effect[effectCount];

				for(int i = 0;i < effectCount;i++)
				{
					effects[i] = new Effect();

					// Entries 0 to 6 pick types 10 to 13 at random, and their positions are set
					// below.
					if(i <= 6)
					{
						effects[i].type = 10 + Math.abs(random.nextInt()%4);
					}
					else if(i == 7)
					{
						effects[i].type = 7;
					}
					else if(i == 8)
					{
						effects[i].type = 8;
					}
					else if(i == 9)
					{
						effects[i].type = 18;
						effects[i].x = shooterX;
						effects[i].y = screenHeight - 40;
						effects[i].width = 40;
						effects[i].height = 31;
					}
					else if(i == 10)
					{
						effects[i].type = 19;
						effects[i].x = shooterX + 4;
						effects[i].y = screenHeight - 40;
						effects[i].width = 34;
						effects[i].height = 38;
					}	
					else//rest
					{
						effects[i].type = 9;
					}

					// Types 10 and 11 share a size and a height range, and moveEffects turns one
					// into the other at the edges.
					if(effects[i].type == 10 || effects[i].type == 11)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%240);
						effects[i].width = 18;
						effects[i].height = 11;
					}
					else if(effects[i].type == 12)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 223 + Math.abs(random.nextInt()%33);
						effects[i].width = 38;
						effects[i].height = 22;
					}
					else if(effects[i].type == 13)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 73 + Math.abs(random.nextInt()%38);
						effects[i].width = 38;
						effects[i].height = 22;
					}
					else if(effects[i].type == 7)
					{
						effects[i].x = levelLayouts[levelIndex][0];
						effects[i].y = levelLayouts[levelIndex][1];
						effects[i].width = 40;
						effects[i].height = 40;
					}
					else if(effects[i].type == 8)
					{
						effects[i].x = levelLayouts[levelIndex][5];
						effects[i].y = levelLayouts[levelIndex][6];
						effects[i].width = 40;
						effects[i].height = 40;
					}		
					else if(effects[i].type == 9)
					{
						effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][2] - 40));
						effects[i].y = 30 + Math.abs(random.nextInt()%250);
						effects[i].width = 8;
						effects[i].height = 8;
					}

					effects[i].frame = 0;
					effects[i].frameCount = frameColumns[effects[i].type].length;
				}
				
				break;
			default:
				break;
		}
    }

	/**
	 * Builds the 14-entry scenery list drawn behind the menus: 0-2 types 0 or 1, 3-9 the fixed
	 * decorations at slightly different heights than in play, and 10-13 type 9. drawMenuEffects
	 * reads exactly these 14 entries.
	 */
	private void spawnStartObjects()
	{
        effects = null;

        {
			effectCount = 14;
			effects = new Effect[effectCount];

			for(int i = 0;i < effectCount;i++)
			{
				effects[i] = new Effect();
				if(i < 3)
				{
					effects[i].type = Math.abs(random.nextInt()%2);
				}
				else if(i == 3)
				{
					effects[i].type = 4;
					effects[i].x = 428;
					effects[i].y = 238;
					effects[i].width = 23;
					effects[i].height = 66;
				}
				else if(i == 4)
				{
					effects[i].type = 5;
					effects[i].x = 140;
					effects[i].y = 236;
					effects[i].width = 26;
					effects[i].height = 51;
				}
				else if(i == 5)
				{
					effects[i].type = 5;
					effects[i].x = 279;
					effects[i].y = 226;
					effects[i].width = 26;
					effects[i].height = 51;
				}
				else if(i == 6)
				{
					effects[i].type = 5;
					effects[i].x = 77;
					effects[i].y = 247;
					effects[i].width = 26;
					effects[i].height = 51;
				}
				else if(i == 7)
				{
					effects[i].type = 5;
					effects[i].x = 188;
					effects[i].y = 221;
					effects[i].width = 26;
					effects[i].height = 51;
				}
				else if(i == 8)
				{
					effects[i].type = 5;
					effects[i].x = 362;
					effects[i].y = 217;
					effects[i].width = 26;
					effects[i].height = 51;
				}
				else if(i == 9)
				{
					effects[i].type = 6;
					effects[i].x = 456;
					effects[i].y = 224;
					effects[i].width = 26;
					effects[i].height = 51;
				}
				else//rest
				{
					effects[i].type = 9;
				}

				if(effects[i].type == 0)
				{
					// x uses column 0 of the levelIndex row here, where the spawnObjects lists use
					// column 2.
					effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][0] - 40));
					effects[i].y = 30 + Math.abs(random.nextInt()%240);
					effects[i].width = 18;
					effects[i].height = 11;
				}
				else if(effects[i].type == 1)
				{
					effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][0] - 40));
					effects[i].y = 30 + Math.abs(random.nextInt()%240);
					effects[i].width = 15;
					effects[i].height = 12;
				}
				else if(effects[i].type == 9)
				{
					effects[i].x = Math.abs(random.nextInt()%(levelLayouts[levelIndex][0] - 40));
					effects[i].y = 30 + Math.abs(random.nextInt()%250);
					effects[i].width = 8;
					effects[i].height = 8;
				}

				effects[i].frame = 0;
				effects[i].frameCount = frameColumns[effects[i].type].length;
			}

	     }

    }

    /**
     * Moves the swimmers and rising sprites by one tick and advances the frame of every effect
     * except type 19. Swimmers move 2 pixels per tick and turn into their paired type at an edge:
     * 0 and 1, 2 and 3, 10 and 11, 12 and 13, 14 and 15, 16 and 17. A left-mover passing x -45
     * restarts there as a right-mover at a new height, and a right-mover passing the level width +
     * 40 restarts there as a left-mover.
     */
    private void moveEffects() {
        // The empty catch ends this tick's updates on any failure, for example when effects is
        // null because keyPressed, on the event thread, is rebuilding the list.
        try {
            for (int i = 0; i < effectCount; i++) {
                if (effects[i].type == 0) {
                    if (effects[i].x < -45) {
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = -45;
                        // Type 1 is a different size, so width and height change with the type.
                        // The pairs 2-3, 10-11, 12-13 and 14-15 share a size and keep theirs.
                        effects[i].type = 1;
                        effects[i].width = 15;
                        effects[i].height = 12;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 1) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 0;
                        effects[i].width = 18;
                        effects[i].height = 11;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 2) {
                    if (effects[i].x < -45) {
                        // A large swimmer turning right moves to the 88..151 band, and one turning
                        // left moves to 175..209, so the two directions swim at different depths.
                        effects[i].y = 88 + Math.abs(random.nextInt() % 64);
                        effects[i].x = -45;
                        effects[i].type = 3;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 3) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        effects[i].y = 175 + Math.abs(random.nextInt() % 35);
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 2;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 9) {
                    // y counts down here; at the end the effect jumps to a new random place
                    if (effects[i].y < 10) {
                        // Respawns at a random x inside the level and a y of 30..279, and rises
                        // again from there.
                        effects[i].x = Math.abs(random.nextInt() % (levelLayouts[levelIndex][2] - 40));
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 250;
                    } else {
                        effects[i].y--;
                    }
                } else if (effects[i].type == 10) {
                    if (effects[i].x < -45) {
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = -45;
                        effects[i].type = 11;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 11) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 10;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 12) {
                    if (effects[i].x < -45) {
                        effects[i].y = 73 + Math.abs(random.nextInt() % 38);
                        effects[i].x = -45;
                        effects[i].type = 13;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 13) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        effects[i].y = 223 + Math.abs(random.nextInt() % 33);
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 12;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 14) {
                    if (effects[i].x < -45) {
                        effects[i].y = 36 + Math.abs(random.nextInt() % 42);
                        effects[i].x = -45;
                        effects[i].type = 15;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 15) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        effects[i].y = 215 + Math.abs(random.nextInt() % 36);
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 14;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 16) {
                    if (effects[i].x < -45) {
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = -45;
                        effects[i].type = 17;
                        effects[i].width = 18;
                        effects[i].height = 11;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 17) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        int rand = Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 16;
                        effects[i].width = 15;
                        effects[i].height = 15;
                    } else {
                        effects[i].x += 2;
                    }
                }

                // Type 19 frames advance only in run while crabShooting is set. That animation
                // therefore stays still between shots and plays once per shot.
                if (effects[i].type != 19) {
                    effects[i].frame++;
                    if (effects[i].frame >= effects[i].frameCount) {
                        effects[i].frame = 0;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each tick moves every ball animCounter path steps, and animCounter rises by one on every
     * second tick, so the chain speeds up from 0 to 16 steps per tick. When introTicks reaches 34,
     * all counters reset and playState goes back to 1.
     */
    private void rollIn() {
        introTicks++;
        // animCounter rises on even ticks, so tick t moves t / 2 steps. Over the 34 ticks each
        // ball moves 2 * (1 + ... + 16) = 272 steps, because the reset on tick 34 comes before the
        // loop and that tick moves nothing.
        if ((introTicks & 0x01) == 0) {
            animCounter++;
        }
        if (introTicks == 34) {
            playState = 1;
            frameCounter = 0;
            introTicks = 0;
            blastFrame = 0;
            animCounter = 0;
            animFrame3 = 0;
        }
        for (int i = 0; i < animCounter; i++) {
            advanceSegments();
        }
    }

    /**
     * Moves every ball one step forward along its segment. Normal rolling calls it once per tick,
     * the intro up to 16 times, and the fast bonus twice.
     */
    private void advanceSegments() {
        for (byte i = 0; i < activeBubbleCount; i++) {
            // A ball past the last segment has left the path and stays where it left it.
            if (bubbles[i].segment > segmentLengths.length - 1) {
                continue;
            }
            // segment is a ball's segment index and distance its distance along that segment.
            // Reaching the segment length moves the ball to the next segment at distance 0.
            bubbles[i].distance++;
            // positions along a path segment use fixed point with 14 fractional bits
            bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
            bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
            if (bubbles[i].distance >= segmentLengths[bubbles[i].segment]) {
                bubbles[i].segment++;
                if (bubbles[i].segment > segmentLengths.length - 1) {
                    // Passing the last segment clears shotJoins and sets playState to 5, and
                    // segment stays one past the last segment, which later calls skip.
                    shotJoins = false;
                    playState = 5;
                    frameCounter = 0;
                } else {
                    bubbles[i].distance = 0;
                    bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                    bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                }
            }
        }
    }

    /**
     * Tests the normal shot against every visible ball. On a hit it records where the shot will
     * join the chain and selects the insert state. A ball qualifies when its colour is not -1, it
     * is past the lead-in, it lies within ballRadius + 4 = 20 pixels of shotY vertically, and its
     * x is within 8 pixels of shotX.
     */
    private void checkLanding() {
        for (int i = 0; i < activeBubbleCount; i++) {
            if (bubbleColors[i] >= 0 && bubbles[i].segment > 0 && Math.abs(bubbles[i].y - shotY) < ballRadius + 4) {
                int savedShotY = shotY;
                if (shotX + 8 >= bubbles[i].x && shotX <= bubbles[i].x + 8) {
                    hitIndex = i;
                    frameCounter = 0;
                    int steps;
                    // A hit on ball 0, the ball farthest along, puts the new ball at ball 0's
                    // spot, and growStackAtEnd pulls the chain back to make room at the front.
                    if (hitIndex == 0) {
                        insertDistance = bubbles[hitIndex].distance;
                        insertSegment = bubbles[hitIndex].segment;
                        insertX = baseXs[insertSegment] + ((insertDistance * cos(angles[insertSegment])) >> 14);
                        insertY = baseYs[insertSegment] + ((insertDistance * sin(angles[insertSegment])) >> 14);
                        frameCounter = 0;
                        steps = 0;
                    } else if (hitIndex == activeBubbleCount - 1) {
                        insertDistance = bubbles[hitIndex].distance;
                        insertSegment = bubbles[hitIndex].segment;
                        insertX = baseXs[insertSegment] + ((insertDistance * cos(angles[insertSegment])) >> 14);
                        insertY = baseYs[insertSegment] + ((insertDistance * sin(angles[insertSegment])) >> 14);
                        frameCounter = 0;
                        steps = 0;
                    } else {
                        // For a middle ball, the insertion point starts at the next ball's path
                        // position and is stepped 8 units forward. insertX and insertY end up as
                        // its x and y, and insertSegment and insertDistance as its segment and
                        // distance.
                        insertDistance = bubbles[hitIndex + 1].distance;
                        insertSegment = bubbles[hitIndex + 1].segment;
                        frameCounter = 0;
                        steps = 8;
                    }
                    // steps is 0 at either end, so only a middle hit moves the insert point: 8
                    // steps, half a ball spacing, beyond the ball after the hit one.
                    for (int j = 0; j < steps; j++) {
                        insertDistance++;
                        insertX = baseXs[insertSegment] + ((insertDistance * cos(angles[insertSegment])) >> 14);
                        insertY = baseYs[insertSegment] + ((insertDistance * sin(angles[insertSegment])) >> 14);
                        if (insertDistance >= segmentLengths[insertSegment]) {
                            insertSegment++;
                            // Stepping past the last segment sets playState to 5 and clamps the
                            // segment index, while the distance keeps growing.
                            if (insertSegment > segmentLengths.length - 1) {
                                playState = 5;
                                frameCounter = 0;
                                insertSegment = segmentLengths.length - 1;
                            } else {
                                insertDistance = 0;
                                insertX = baseXs[insertSegment] + ((insertDistance * cos(angles[insertSegment])) >> 14);
                                insertY = baseYs[insertSegment] + ((insertDistance * sin(angles[insertSegment])) >> 14);
                            }
                        }

                    }

                    // shotY is set just below the hit ball for the insert animation: 16, 22 or 24
                    // pixels below for the front, last and middle cases. The insert states then
                    // raise it 2 pixels per tick.
                    if (hitIndex == 0) {
                        frameCounter = 0;
                        shotY = bubbles[hitIndex].y + ballRadius;
                        playState = 8;
                    } else if (hitIndex == activeBubbleCount - 1) {
                        frameCounter = 0;
                        shotY = bubbles[hitIndex].y + (ballRadius + 6);
                        playState = 7;
                    } else {
                        frameCounter = 0;
                        shotY = bubbles[hitIndex].y + (ballRadius + 8);
                        playState = 6;
                    }
                    shotJoins = false;
                    shotFlying = false;
                } else if (savedShotY != 0) {
                    shotY = savedShotY;
                }
            }
        }
    }

    /**
     * playState 8, a hit on ball 0. For 8 ticks the whole chain steps back 2 steps per tick, 16
     * steps or one ballRadius, while the shot rises. On tick 9 every entry shifts up one slot and
     * the shot becomes ball hitIndex, which is 0 here.
     */
    private void growStackAtEnd() {
        frameCounter++;
        if (frameCounter == 9) {
            frameCounter = 0;
            activeBubbleCount++;
            // System.arraycopy copies as if through a temporary buffer, so shifting within one
            // array works even though source and target overlap.
            System.arraycopy(bubbleColors, 0, bubbleColors, 1, activeBubbleCount - 1);
            System.arraycopy(bubbles, 0, bubbles, 1, activeBubbleCount - 1);
            bubbleColors[hitIndex] = shotColor;
            bubbles[hitIndex] = new Point(insertX, insertY);
            bubbles[hitIndex].segment = insertSegment;
            bubbles[hitIndex].distance = insertDistance;
            shotJoins = false;
            shotFlying = false;
            // Spacing is evened out before state 14 checks for a run around the new ball.
            adjustChainSpacing();
            playState = 14;
            return;
        }
        shotY -= 2;
        for (int j = 0; j < 2; j++) {
            int i = 0;
            for (i = 0; i < activeBubbleCount; i++) {
                bubbles[i].distance--;
                bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                // A ball pulled back past the start of segment 0 is pinned at segment 0, distance
                // 0, and playState goes back to 1.
                if (bubbles[i].distance <= 0) {
                    bubbles[i].segment--;
                    if (bubbles[i].segment < 0) {
                        playState = 1;
                        bubbles[i].segment = 0;
                        bubbles[i].distance = 0;
                    } else {
                        bubbles[i].distance = segmentLengths[bubbles[i].segment];
                        bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                    }
                }
            }

        }

    }

    /**
     * playState 6, a middle hit. For 4 ticks, balls 0..hitIndex step forward 2 per tick while the
     * balls behind step back 2, opening 8 steps on each side and 16 in all. On tick 5 the entries
     * after hitIndex move up one slot and the shot is placed at hitIndex + 1.
     */
    private void growStackAfterHit() {
        frameCounter++;
        if (frameCounter == 5) {
            frameCounter = 0;
            activeBubbleCount++;
            System.arraycopy(bubbleColors, hitIndex + 1, bubbleColors, hitIndex + 2, activeBubbleCount - hitIndex - 1);
            System.arraycopy(bubbles, hitIndex + 1, bubbles, hitIndex + 2, activeBubbleCount - hitIndex - 1);
            bubbleColors[hitIndex + 1] = shotColor;
            bubbles[hitIndex + 1] = new Point(insertX, insertY);
            bubbles[hitIndex + 1].segment = insertSegment;
            bubbles[hitIndex + 1].distance = insertDistance;
            shotFlying = false;
            adjustChainSpacing();
            playState = 14;
            return;
        }
        shotY -= 2;
        for (int j = 0; j < 2; j++) {
            int i = 0;
            for (i = 0; i <= hitIndex; i++) {
                bubbles[i].distance++;
                bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                // A front ball pushed past the last segment is held on that segment, and playState
                // 5 starts the run-off.
                if (bubbles[i].distance >= segmentLengths[bubbles[i].segment]) {
                    bubbles[i].segment++;
                    if (bubbles[i].segment > segmentLengths.length - 1) {
                        playState = 5;
                        frameCounter = 0;
                        bubbles[i].segment = segmentLengths.length - 1;
                    } else {
                        bubbles[i].distance = 0;
                        bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                    }
                }
            }

            for (i = hitIndex + 1; i < activeBubbleCount; i++) {
                bubbles[i].distance--;
                bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                if (bubbles[i].distance <= 0) {
                    bubbles[i].segment--;
                    if (bubbles[i].segment < 0) {
                        playState = 1;
                        bubbles[i].segment = 0;
                        bubbles[i].distance = 0;
                    } else {
                        bubbles[i].distance = segmentLengths[bubbles[i].segment];
                        bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                    }
                }
            }

        }

    }

    /**
     * playState 7, a hit on the last ball. For 8 ticks every ball up to hitIndex steps forward 2
     * per tick, 16 steps in all. On tick 9 the shot is appended at hitIndex + 1, the old count, so
     * no entries need to shift.
     */
    private void growStackAfterHitFast() {
        frameCounter++;
        if (frameCounter == 9) {
            frameCounter = 0;
            activeBubbleCount++;
            bubbleColors[hitIndex + 1] = shotColor;
            bubbles[hitIndex + 1] = new Point(insertX, insertY);
            bubbles[hitIndex + 1].segment = insertSegment;
            bubbles[hitIndex + 1].distance = insertDistance;
            shotFlying = false;
            adjustChainSpacing();
            playState = 14;
            return;
        }
        shotY -= 2;
        for (int j = 0; j < 2; j++) {
            int i = 0;
            for (i = 0; i <= hitIndex; i++) {
                bubbles[i].distance++;
                bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                if (bubbles[i].distance >= segmentLengths[bubbles[i].segment]) {
                    bubbles[i].segment++;
                    if (bubbles[i].segment > segmentLengths.length - 1) {
                        playState = 5;
                        frameCounter = 0;
                        bubbles[i].segment = segmentLengths.length - 1;
                    } else {
                        bubbles[i].distance = 0;
                        bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                    }
                }
            }
        }

    }

    /**
     * Scores 25 points per ball in matchCount, so matchCount 3 adds 75. The cutting paths rebuild
     * the ball arrays at 100 entries, and later inserts need the count to stay below that.
     */
    private void splitStack() {
        // A hit on ball 0 means the run starts at the front and only needs cutting there. Any
        // other hit can leave a gap in the middle of the chain, which the else branch handles.
        if (hitIndex == 0) {
            score += matchCount * 25;
            // A bonus is released only when the score has reached the threshold, no bonus is
            // falling, pending, slowing or stopping the chain, the chain is not running off, and
            // balls remain.
            if (score >= nextBonusScore && !bonusFalling && !bonusPending && !slowActive && !stopActive && playState != 5 && activeBubbleCount != 0) {
                nextBonusScore += 150;
                bonusType = (byte) Math.abs(random.nextInt() % 8);
                if (bonusType == 5) {
                    bonusType = 7;
                }
                // Only on odd levels 1 to 19, with fewer than 8 balls, and only while extraLifeLeft
                // is set, does the pick become 8.
                if (extraLifeLeft && (levelIndex == 1 || levelIndex == 3 || levelIndex == 5 || levelIndex == 7 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13 || levelIndex == 15 || levelIndex == 17 || levelIndex == 19) && activeBubbleCount < 8) {
                    bonusType = 8;
                    extraLifeLeft = false;
                }
                bonusFalling = true;
                // The bonus starts 20 pixels above the top at a random x inside the visible view,
                // baseX to baseX + 209.
                bonusX = baseX + Math.abs(random.nextInt() % 210);
                bonusY = -20;
            }
            frontEnd = 0;
            matchEnd = hitIndex + matchCount + 1;
            tailCount = activeBubbleCount - matchEnd;
            blastShowing = true;
            blastBalls = null;
            // When hitIndex is 0, matchEnd is matchCount + 1 and the first matchEnd entries leave
            // the chain, but blastBalls takes only the first matchCount of them. Example: 10 balls
            // and matchCount 3 give matchEnd 4, blastBalls holds slots 0..2, slots 4..9 move down
            // to 0..5, and slot 3 lands in neither.
            blastBalls = new Point[matchEnd - 1];
            System.arraycopy(bubbles, 0, blastBalls, 0, matchEnd - 1);
            keptBubbles = new Point[tailCount];
            System.arraycopy(bubbles, matchEnd, keptBubbles, 0, tailCount);
            keptColors = new int[tailCount];
            System.arraycopy(bubbleColors, matchEnd, keptColors, 0, tailCount);
            bubbles = null;
            bubbles = new Point[100];
            System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
            activeBubbleCount = keptBubbles.length;
            bubbleColors = null;
            bubbleColors = new int[100];
            System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
            keptBubbles = null;
            keptColors = null;
            frontEnd = 0;
            matchEnd = 0;
            matchBeforeCount = 0;
            matchAfterCount = 0;
            if (activeBubbleCount != 0) {
                // The preview colour is redrawn from the balls still in the chain, so it is one of
                // the remaining colours.
                int t = Math.abs(random.nextInt()) % activeBubbleCount;
                nextColor = (byte) bubbleColors[t];
            }
            if (activeBubbleCount == 0) {
                stopMusic();
                // An empty chain clears the level: gameState 1 finishes the blast and then moves
                // on.
                gameState = 1;
            }
            adjustChainSpacing();
            playState = 1;
            if (playState == 12) {
                bonusTicks = 0;
                bonusPending = false;
                blastShot = false;
                frameCounter = 0;
                adjustChainSpacing();
                playState = 1;
            }
        } else {
            score += matchCount * 25;
            if (score >= nextBonusScore && !bonusFalling && !bonusPending && !slowActive && !stopActive && playState != 5 && activeBubbleCount != 0) {
                nextBonusScore += 150;
                bonusType = (byte) Math.abs(random.nextInt() % 8);
                if (bonusType == 5) {
                    bonusType = 7;
                }
                if (extraLifeLeft && (levelIndex == 1 || levelIndex == 3 || levelIndex == 5 || levelIndex == 7 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13 || levelIndex == 15 || levelIndex == 17 || levelIndex == 19) && activeBubbleCount < 8) {
                    bonusType = 8;
                    extraLifeLeft = false;
                }
                bonusFalling = true;
                bonusX = baseX + Math.abs(random.nextInt() % 210);
                bonusY = -20;
            }
            // The inserted ball sits at hitIndex + 1, the pivot of the run.
            matchIndex = hitIndex + 1;
            matchEnd = hitIndex + 1 + matchAfterCount + 1;
            // When the run reaches the last ball, the tail is cut instead of marked. The last
            // matchCount + 1 entries go and blastBalls takes matchCount of them. Example: 10 balls
            // and matchCount 3 put slots 6..8 in blastBalls and leave 6 balls.
            if (matchEnd >= activeBubbleCount) {
                blastShowing = true;
                blastBalls = null;
                blastBalls = new Point[matchCount];
                System.arraycopy(bubbles, activeBubbleCount - matchCount - 1, blastBalls, 0, matchCount);
                activeBubbleCount = activeBubbleCount - matchCount - 1;
                keptBubbles = new Point[activeBubbleCount];
                System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount);
                bubbles = null;
                bubbles = new Point[100];
                System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                keptColors = new int[activeBubbleCount];
                System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount);
                bubbleColors = null;
                bubbleColors = new int[100];
                System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                if (activeBubbleCount != 0) {
                    int t = Math.abs(random.nextInt()) % activeBubbleCount;
                    nextColor = (byte) bubbleColors[t];
                }
                if (activeBubbleCount == 0) {
                    stopMusic();
                    gameState = 1;
                }
                matchBeforeCount = 0;
                matchAfterCount = 0;
                matchCount = 0;
                frameCounter = 0;
                adjustChainSpacing();
                playState = 1;
                return;
            }
            tailCount = activeBubbleCount - matchEnd;
            // frontEnd is the last index before the run and tailCount the number of balls
            // after it.
            frontEnd = matchIndex - matchBeforeCount - 1;
            // Marks the run with color -1, from matchBeforeCount before to matchAfterCount after
            // the inserted ball, which is matchCount + 1 entries in all. checkLanding skips
            // negative colors, so marked balls cannot be hit.
            for (int j = hitIndex + 1 - matchBeforeCount; j <= hitIndex + 1 + matchAfterCount; j++) {
                bubbleColors[j] = -1;
            }

            blastShowing = true;
            blastBalls = null;
            blastBalls = new Point[matchCount];
            System.arraycopy(bubbles, hitIndex + 1 - matchBeforeCount, blastBalls, 0, blastBalls.length);
            gapSize = matchCount + 1;
            frameCounter = 0;
            // State 9, closeMatchGap, pulls the front part back over the marked balls and then
            // compacts the arrays.
            playState = 9;
        }
    }

    /**
     * A hit on ball 0 uses countConnected. Any other hit counts around the inserted ball at
     * hitIndex + 1. Fewer than 2 matches clears gapSize and returns to state 1.
     */
    private void setMatchCount() {
        if (hitIndex == 0) {
            int connected;
            // Two or more equal pairs mean three or more balls. playState then stays 14 so
            // splitStack runs on frame 5, while fewer pairs return to state 1 before frame 5
            // arrives.
            if ((connected = countConnected()) >= 2) {
                matchCount = connected;
            } else {
                gapSize = 0;
                frameCounter = 0;
                playState = 1;
            }
        } else {
            int neighbors;
            if ((neighbors = countEqualNeighbors(hitIndex + 1)) >= 2) {
                matchCount = neighbors;
            } else {
                // matchAfterCount and matchBeforeCount are cleared here since countEqualNeighbors
                // only adds to them.
                matchBeforeCount = 0;
                matchAfterCount = 0;
                gapSize = 0;
                frameCounter = 0;
                playState = 1;
            }
        }
    }

    /**
     * Counts same-colored neighbours on both sides of index i, not counting i itself. Matches on
     * the right are added to matchAfterCount and matches on the left to matchBeforeCount. Both must
     * be zero before the call, because they are added to and never reset here. Balls with segment 0
     * are passed over without ending the walk. Example: colors 2,1,1,1,3 with i 2 give
     * matchAfterCount 1 and matchBeforeCount 1, and the method returns 2.
     */
    private int countEqualNeighbors(int i) {
        int j = 0;
        for (j = i; j < activeBubbleCount - 1; j++) {
            if (bubbles[j].segment > 0) {
                if (bubbleColors[j] != bubbleColors[j + 1]) {
                    break;
                }
                matchAfterCount++;
            }
        }

        for (j = i; j > 0; j--) {
            if (bubbles[j].segment > 0) {
                if (bubbleColors[j] != bubbleColors[j - 1]) {
                    break;
                }
                matchBeforeCount++;
            }
        }

        return matchAfterCount + matchBeforeCount;
    }

    /**
     * Counts equal adjacent pairs from ball 0 backward and stops at the first pair that differs.
     * Balls still on the lead-in are passed over. Colours 3, 3, 3, 1 give 2, which setMatchCount
     * treats as a run of three.
     */
    private int countConnected() {
        int n = 0;
        for (int i = 0; i < activeBubbleCount - 1; i++) {
            if (bubbles[i].segment > 0) { if (bubbleColors[i] == bubbleColors[i + 1]) n++; else break; }
        }
        return n;
    }

    /**
     * playState 9. Each tick pulls balls 0..frontEnd back 4 steps toward the gap, 16 * gapSize
     * steps in all. After that the marked entries are cut out and checkMatches tests the new join,
     * which can start this state again.
     */
    private void closeMatchGap() {
        // A negative frontEnd means the gap starts at index 0, so there is no front part to
        // pull back. Only the tailCount bubbles starting at matchEnd are kept.
        if (frontEnd < 0) {
            frontEnd = 0;
            keptBubbles = new Point[tailCount];
            System.arraycopy(bubbles, matchEnd, keptBubbles, 0, tailCount);
            keptColors = new int[tailCount];
            System.arraycopy(bubbleColors, matchEnd, keptColors, 0, tailCount);
            bubbles = null; bubbles = new Point[100];
            System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
            activeBubbleCount = keptBubbles.length;
            bubbleColors = null; bubbleColors = new int[100];
            System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
            keptBubbles = null; keptColors = null;
            frontEnd = 0; matchEnd = 0; matchBeforeCount = 0; matchAfterCount = 0;
            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
            adjustChainSpacing();
            playState = 1;
            if (playState == 12) { bonusTicks = 0; bonusPending = false; blastShot = false; frameCounter = 0; adjustChainSpacing(); playState = 1; return; }
        } else {
            frameCounter++;
            // The pause grows with the gap size. A three-ball gap (gapSize 3) waits 13 ticks
            // before the arrays are spliced.
            if (frameCounter >= (gapSize << 2) + 1) {
                frameCounter = 0;
                // The splice keeps indices 0..frontEnd and the tailCount bubbles starting at
                // matchEnd, which drops the gap between them.
                keptBubbles = new Point[frontEnd + tailCount + 1];
                System.arraycopy(bubbles, 0, keptBubbles, 0, frontEnd + 1);
                System.arraycopy(bubbles, matchEnd, keptBubbles, frontEnd + 1, tailCount);
                keptColors = new int[frontEnd + tailCount + 1];
                System.arraycopy(bubbleColors, 0, keptColors, 0, frontEnd + 1);
                System.arraycopy(bubbleColors, matchEnd, keptColors, frontEnd + 1, tailCount);
                bubbles = null; bubbles = new Point[100];
                System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                bubbleColors = null; bubbleColors = new int[100];
                System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                activeBubbleCount = keptBubbles.length;
                keptBubbles = null; keptColors = null;
                if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                adjustChainSpacing();
                // Index frontEnd + 1 is now the first ball that followed the gap, so the test runs
                // where the two parts touch and a new run could form.
                checkMatches(frontEnd + 1);
                return;
            }
            // Pull the front part of the chain back along its path (14-bit fixed-point trig)
            for (int j = 0; j < ballRadius / 4; j++) {
                for (int k = 0; k <= frontEnd; k++) {
                    bubbles[k].distance--;
                    // A Point holds its place on the path: segment is the segment index and
                    // distance the distance along that segment. cos and sin return values scaled by
                    // 2^14, so a distance of 20 on a segment with cos 16384 lands 20 px from
                    // baseXs.
                    bubbles[k].x = baseXs[bubbles[k].segment] + (bubbles[k].distance * cos(angles[bubbles[k].segment]) >> 14);
                    bubbles[k].y = baseYs[bubbles[k].segment] + (bubbles[k].distance * sin(angles[bubbles[k].segment]) >> 14);
                    if (bubbles[k].distance <= 0) {
                        bubbles[k].segment--;
                        if (bubbles[k].segment < 0) { playState = 1; bubbles[k].segment = 0; bubbles[k].distance = 0; }
                        else { bubbles[k].distance = segmentLengths[bubbles[k].segment]; bubbles[k].x = baseXs[bubbles[k].segment] + (bubbles[k].distance * cos(angles[bubbles[k].segment]) >> 14); bubbles[k].y = baseYs[bubbles[k].segment] + (bubbles[k].distance * sin(angles[bubbles[k].segment]) >> 14); }
                    }
                }
            }
        }
    }

    /**
     * After a gap closes, looks for a run across the join at nextIdx. Only a run that includes the
     * ball ahead of the join counts (before > 0), so removals chain from one join to the next.
     */
    private void checkMatches(int nextIdx) {
        try {
            int before = 0, after = 0;
            for (int i = nextIdx; i < activeBubbleCount - 1; i++) {
                if (bubbles[i].segment > 0) { if (bubbleColors[i] == bubbleColors[i + 1]) after++; else break; }
            }
            for (int i = nextIdx; i > 0; i--) {
                if (bubbles[i].segment > 0) { if (bubbleColors[i] == bubbleColors[i - 1]) before++; else break; }
            }
            int cnt = after + before;
            // before > 0 and cnt >= 2 together require a run of at least three equal colours that
            // includes nextIdx and its left neighbour. Three balls score 75 and four score 100.
            if (before > 0 && cnt >= 2) {
                score += (cnt + 1) * 25;
                if (score >= nextBonusScore && !bonusFalling && !bonusPending && !slowActive && !stopActive && playState != 5 && activeBubbleCount != 0) {
                    nextBonusScore += 150;
                    // This yields 0 to 7, and 5 is remapped to 7, so 5 is never chosen. The value
                    // 8 comes only from the bonus-slot rule below, which also clears extraLifeLeft.
                    bonusType = (byte) Math.abs(random.nextInt() % 8);
                    if (bonusType == 5) bonusType = 7;
                    // The extra life here needs fewer than 5 balls, while splitStack needs fewer
                    // than 8.
                    if (extraLifeLeft && (levelIndex == 1 || levelIndex == 3 || levelIndex == 5 || levelIndex == 7 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13 || levelIndex == 15 || levelIndex == 17 || levelIndex == 19) && activeBubbleCount < 5) { bonusType = 8; extraLifeLeft = false; }
                    bonusFalling = true;
                    bonusX = baseX + Math.abs(random.nextInt() % 210);
                    bonusY = -20;
                }
                // matchAfterCount is set one higher than after, then lowered again on the gap path
                // below. The cut path clears it.
                matchAfterCount = after + 1; matchBeforeCount = before; matchIndex = nextIdx; matchEnd = matchIndex + after + 1;
                if (matchEnd >= activeBubbleCount) {
                    // A run that reaches the last ball is cut at once: the last cnt + 1 balls go
                    // into blastBalls and off the chain, and play returns to state 1.
                    blastShowing = true; blastBalls = null; blastBalls = new Point[cnt + 1];
                    System.arraycopy(bubbles, activeBubbleCount - cnt - 1, blastBalls, 0, cnt + 1);
                    activeBubbleCount = activeBubbleCount - cnt - 1;
                    keptBubbles = new Point[activeBubbleCount];
                    System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount);
                    bubbles = null; bubbles = new Point[100];
                    System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                    keptColors = new int[activeBubbleCount];
                    System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount);
                    bubbleColors = null; bubbleColors = new int[100];
                    System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                    matchBeforeCount = 0; matchAfterCount = 0; frontEnd = 0; matchEnd = 0;
                    if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                    if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                    adjustChainSpacing(); playState = 1; return;
                }
                // frontEnd becomes the last index before the run and tailCount the number of
                // bubbles after it. Together with matchEnd, these drive the later gap-closing
                // splice.
                matchAfterCount--; tailCount = activeBubbleCount - matchEnd;
                frontEnd = matchIndex - before - 1;
                for (int i = matchIndex - before; i <= matchIndex + after; i++) bubbleColors[i] = -1;
                blastShowing = true; blastBalls = null; blastBalls = new Point[cnt + 1];
                System.arraycopy(bubbles, matchIndex - before, blastBalls, 0, blastBalls.length);
                frameCounter = 0; gapSize = cnt + 1;
                // State 9 again, so when this gap closes the next join is checked in turn.
                playState = 9;
            } else {
                // No run: redraw the preview, even out the spacing and resume normal rolling.
                if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                frameCounter = 0; gapSize = 0; adjustChainSpacing(); playState = 1;
                frontEnd = 0; matchEnd = 0; matchBeforeCount = 0; matchAfterCount = 0;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * One reverse step for every ball, called twice per tick in playState 2. Once the last ball is
     * on the lead-in within ballRadius + 4 = 20 steps of its start, reverse mode ends and no ball
     * moves in that call.
     */
    private void rollBack() {
        for (byte b = 0; b < activeBubbleCount; b++) {
            if (activeBubbleCount > 0 && bubbles[activeBubbleCount - 1].segment == 0 && bubbles[activeBubbleCount - 1].distance < ballRadius + 4) {
                bonusTicks = 0; bonusPending = false; playState = 1;
            } else {
                bubbles[b].distance--;
                bubbles[b].x = baseXs[bubbles[b].segment] + (bubbles[b].distance * cos(angles[bubbles[b].segment]) >> 14);
                bubbles[b].y = baseYs[bubbles[b].segment] + (bubbles[b].distance * sin(angles[bubbles[b].segment]) >> 14);
                if (bubbles[b].distance <= 0) {
                    bubbles[b].segment--;
                    if (bubbles[b].segment < 0) { playState = 1; bonusPending = false; bonusTicks = 0; bubbles[b].segment = 0; bubbles[b].distance = 0; }
                    else { bubbles[b].distance = segmentLengths[bubbles[b].segment]; bubbles[b].x = baseXs[bubbles[b].segment] + (bubbles[b].distance * cos(angles[bubbles[b].segment]) >> 14); bubbles[b].y = baseYs[bubbles[b].segment] + (bubbles[b].distance * sin(angles[bubbles[b].segment]) >> 14); }
                }
            }
        }
    }

    /**
     * Finds where a shot from the current position would meet the chain. It scans upward from y
     * 290 in 4-pixel steps and stops at the first height above a ball's bottom edge (y + 8) whose
     * centre is within 8 of shooterX + 14. For a ball centred at y 150, the scan stops at 154 and
     * bottomLimit becomes 166.
     */
    private void aimCannon() {
        bottomLimit = 290;
        for (int i = 0; i < screenHeight; i++) {
            bottomLimit -= 4;
            // Reaching y 20 without finding a ball leaves the aim line at 280.
            if (bottomLimit <= 20) { bottomLimit = 280; return; }
            for (int j = 0; j < activeBubbleCount; j++) {
                if (shooterX + 14 >= bubbles[j].x - 8 && shooterX + 14 <= bubbles[j].x + 8 && bottomLimit < bubbles[j].y + 8) { i = screenHeight; bottomLimit = bubbles[j].y + ballRadius; break; }
            }
        }
    }

    /**
     * playState 11, blast mode. The blast shot removes up to three balls around the one it hits.
     * Candidates have a colour, are past the lead-in and lie 1..30 pixels below shotY, and a hit
     * also needs the x values within 8 of each other.
     */
    private void checkBlastHit() {
        int cnt = 0;
        for (int i = 0; i < activeBubbleCount; i++) {
            if (bubbleColors[i] >= 0 && bubbles[i].segment > 0 && bubbles[i].y - shotY > 0 && bubbles[i].y - shotY < 31) {
                int prev = shotY; shotY = bubbles[i].y + ballRadius;
                if (shotX + 8 >= bubbles[i].x && shotX <= bubbles[i].x + 8) {
                    hitIndex = i; frameCounter = 0;
                    if (hitIndex == 0) {
                        // A hit on ball 0 removes balls 0 and 1 straight from the front. With a
                        // single ball the chain is emptied, which ends the level.
                        if (activeBubbleCount > 1) {
                            matchEnd = 2; tailCount = activeBubbleCount - matchEnd; blastShowing = true;
                            blastBalls = null; blastBalls = new Point[matchEnd]; System.arraycopy(bubbles, 0, blastBalls, 0, matchEnd);
                            keptBubbles = new Point[tailCount]; System.arraycopy(bubbles, matchEnd, keptBubbles, 0, tailCount);
                            keptColors = new int[tailCount]; System.arraycopy(bubbleColors, matchEnd, keptColors, 0, tailCount);
                            bubbles = null; bubbles = new Point[100]; System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                            activeBubbleCount = keptBubbles.length;
                            bubbleColors = null; bubbleColors = new int[100]; System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                            keptBubbles = null; keptColors = null;
                            frontEnd = 0; matchEnd = 0; matchBeforeCount = 0; matchAfterCount = 0;
                            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                            shotFlying = false; bonusPending = false; bonusTicks = 0; frameCounter = 0; adjustChainSpacing(); playState = 1;
                        } else {
                            bubbles = null; keptBubbles = null; bubbleColors = null; keptColors = null; activeBubbleCount = 0;
                            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                            shotFlying = false; bonusPending = false; bonusTicks = 0; frameCounter = 0; adjustChainSpacing(); playState = 1;
                        }
                    } else if (hitIndex == activeBubbleCount - 1 || hitIndex == activeBubbleCount - 2) {
                        // Near the back it cuts the last cnt + 1 balls. With 10 balls that removes
                        // slots 8 and 9 and leaves 8. With 2 balls cnt is 1 and both go.
                        if (activeBubbleCount > 2) cnt = 1; else cnt = activeBubbleCount - 1;
                        blastShowing = true; blastBalls = null; blastBalls = new Point[cnt]; System.arraycopy(bubbles, activeBubbleCount - cnt - 1, blastBalls, 0, cnt);
                        activeBubbleCount = activeBubbleCount - cnt - 1;
                        keptBubbles = new Point[activeBubbleCount]; System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount);
                        bubbles = null; bubbles = new Point[100]; System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                        keptColors = new int[activeBubbleCount]; System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount);
                        bubbleColors = null; bubbleColors = new int[100]; System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                        if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                        if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                        shotFlying = false; bonusPending = false; bonusTicks = 0; frameCounter = 0; adjustChainSpacing(); playState = 1;
                    } else if (hitIndex != -1) {
                        // A middle hit removes hitIndex - 1 through hitIndex + 1. With hitIndex 1,
                        // frontEnd becomes -1, which selects the front-gap case handled by a
                        // negative frontEnd.
                        matchEnd = hitIndex + 1 + 1; tailCount = activeBubbleCount - matchEnd; frontEnd = hitIndex - 1 - 1;
                        for (int j = hitIndex - 1; j <= hitIndex + 1; j++) bubbleColors[j] = -1;
                        blastShowing = true; blastBalls = null; blastBalls = new Point[3]; System.arraycopy(bubbles, hitIndex - 1, blastBalls, 0, blastBalls.length);
                        // State 12 pulls the front part back over the three marked balls and then
                        // rechecks the join.
                        gapSize = 3; shotFlying = false; playState = 12; frameCounter = 0; return;
                    }
                } else {
                    if (prev != 0) shotY = prev;
                }
            }
        }
    }

    private void closeBlastGap() {
        frameCounter++;
        // This is the same delayed splice as in closeMatchGap, but it also clears blastShot and
        // bonusPending.
        if (frameCounter >= (gapSize << 2) + 1) {
            keptBubbles = new Point[frontEnd + tailCount + 1];
            System.arraycopy(bubbles, 0, keptBubbles, 0, frontEnd + 1);
            System.arraycopy(bubbles, matchEnd, keptBubbles, frontEnd + 1, tailCount);
            keptColors = new int[frontEnd + tailCount + 1];
            System.arraycopy(bubbleColors, 0, keptColors, 0, frontEnd + 1);
            System.arraycopy(bubbleColors, matchEnd, keptColors, frontEnd + 1, tailCount);
            bubbles = null; bubbles = new Point[100];
            System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
            bubbleColors = null; bubbleColors = new int[100];
            System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
            activeBubbleCount = keptBubbles.length;
            keptBubbles = null; keptColors = null;
            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
            // Checking at frontEnd + 1 tests the bubble that now follows the closed gap against
            // its new left neighbour.
            adjustChainSpacing(); checkMatches(frontEnd + 1); blastShot = false; bonusPending = false; return;
        }
        for (int k = 0; k < ballRadius / 4; k++) {
            for (int m = 0; m <= frontEnd; m++) {
                bubbles[m].distance--;
                bubbles[m].x = baseXs[bubbles[m].segment] + (bubbles[m].distance * cos(angles[bubbles[m].segment]) >> 14);
                bubbles[m].y = baseYs[bubbles[m].segment] + (bubbles[m].distance * sin(angles[bubbles[m].segment]) >> 14);
                if (bubbles[m].distance <= 0) {
                    bubbles[m].segment--;
                    if (bubbles[m].segment < 0) { playState = 1; bubbles[m].segment = 0; bubbles[m].distance = 0; }
                    else { bubbles[m].distance = segmentLengths[bubbles[m].segment]; bubbles[m].x = baseXs[bubbles[m].segment] + (bubbles[m].distance * cos(angles[bubbles[m].segment]) >> 14); bubbles[m].y = baseYs[bubbles[m].segment] + (bubbles[m].distance * sin(angles[bubbles[m].segment]) >> 14); }
                }
            }
        }
    }

    /**
     * playState 13, colour mode. Instead of joining, the shot repaints the hit ball and its
     * neighbours with shotColor. A middle hit on ball 5 repaints 4, 5 and 6, and no run check
     * follows.
     */
    private void checkColorHit() {
        for (int i = 0; i < activeBubbleCount; i++) {
            // This window is narrower than in checkBlastHit: only bubbles up to 16 px below
            // the shot count.
            if (bubbleColors[i] >= 0 && bubbles[i].segment > 0 && bubbles[i].y - shotY > 0 && bubbles[i].y - shotY < 17) {
                int prev = shotY; shotY = bubbles[i].y + ballRadius;
                if (shotX + 8 >= bubbles[i].x && shotX <= bubbles[i].x + 8) {
                    hitIndex = i; frameCounter = 0;
                    if (hitIndex == 0) {
                        // The hit bubble and its neighbours take the shot colour shotColor. At
                        // either end of the chain only two bubbles change.
                        if (activeBubbleCount >= 2) { bubbleColors[0] = shotColor; bubbleColors[1] = shotColor; }
                        else bubbleColors[0] = shotColor;
                        shotFlying = false; bonusPending = false; bonusTicks = 0; playState = 1;
                    } else if (hitIndex == activeBubbleCount - 1) {
                        if (activeBubbleCount >= 2) { bubbleColors[activeBubbleCount - 1] = shotColor; bubbleColors[activeBubbleCount - 2] = shotColor; }
                        else bubbleColors[0] = shotColor;
                        shotFlying = false; bonusPending = false; bonusTicks = 0; playState = 1;
                    } else if (hitIndex != -1) {
                        if (activeBubbleCount >= 3) { bubbleColors[hitIndex - 1] = shotColor; bubbleColors[hitIndex] = shotColor; bubbleColors[hitIndex + 1] = shotColor; }
                        shotFlying = false; bonusPending = false; bonusTicks = 0; playState = 1;
                    }
                    // Any hit ends colour mode and returns to state 1 with a fresh preview.
                    if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; nextColor = (byte) bubbleColors[s]; }
                    if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                    shotFlying = false; bonusPending = false; bonusTicks = 0; playState = 1;
                } else { if (prev != 0) shotY = prev; }
            }
        }
    }

    /**
     * Only runs in state 4 with daggerShot set, and a shot here pops a single ball with no
     * color match. A candidate must have color >= 0, be past segment 0, and have its y between 1
     * and 24 pixels below shotY. A hit also needs the x values within 8 pixels of each other.
     */
    private void checkDaggerHit()
    {
        for(int i = 0; i < activeBubbleCount; i++)
        {
            if((bubbleColors[i] < 0) || (bubbles[i].segment <= 0) || (bubbles[i].y - shotY <= 0) || (bubbles[i].y - shotY >= 25)){
                continue;
            }
            int savedShotY = shotY;
            shotY = bubbles[i].y + ballRadius;
                if((shotX + 8 >= bubbles[i].x) && (shotX <= bubbles[i].x + 8))
                {
                    daggerIndex = i;
                    frameCounter = 0;
                    // Ball 0 is cut straight from the front, with no gap to close.
                    if(daggerIndex == 0)
                    {
                        blastShowing = true;
                        blastBalls = null;
                        blastBalls = new Point[1];
                        System.arraycopy(bubbles, 0, blastBalls, 0, 1);
                        // daggerHits counts the balls popped in this mode. The fourth pop ends the
                        // mode, respaces the chain and returns to state 1.
                        daggerHits++;
                        keptBubbles = new Point[activeBubbleCount - 1];
                        System.arraycopy(bubbles, 1, keptBubbles, 0, activeBubbleCount - 1);
                        keptColors = new int[activeBubbleCount - 1];
                        System.arraycopy(bubbleColors, 1, keptColors, 0, activeBubbleCount - 1);
                        bubbles = null;
                        bubbles = new Point[100];
                        System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                        activeBubbleCount = keptBubbles.length;
                        bubbleColors = null;
                        bubbleColors = new int[100];
                        System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                        keptBubbles = null;
                        keptColors = null;
                        if(activeBubbleCount != 0)
                        {
                            int s = Math.abs(random.nextInt()) % activeBubbleCount;
                            nextColor = (byte)bubbleColors[s];
                        }
                        if(activeBubbleCount == 0)
                        {
                            stopMusic();
                            gameState = 1;
                        }
                        if(daggerHits >= 4)
                        {
                            bonusTicks = 0;
                            bonusPending = false;
                            daggerShot = false;
                            frameCounter = 0;
                            adjustChainSpacing();
                            playState = 1;
                        }
                    } else
                    if(daggerIndex == activeBubbleCount - 1)
                    {
                        // The last ball is cut from the back, with no gap to close.
                        blastShowing = true;
                        blastBalls = null;
                        blastBalls = new Point[1];
                        System.arraycopy(bubbles, activeBubbleCount - 1, blastBalls, 0, 1);
                        daggerHits++;
                        keptBubbles = new Point[activeBubbleCount - 1];
                        System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount - 1);
                        bubbles = null;
                        bubbles = new Point[100];
                        System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                        keptColors = new int[activeBubbleCount - 1];
                        System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount - 1);
                        bubbleColors = null;
                        bubbleColors = new int[100];
                        System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                        activeBubbleCount = keptBubbles.length;
                        keptBubbles = null;
                        keptColors = null;
                        if(activeBubbleCount != 0)
                        {
                            int s = Math.abs(random.nextInt()) % activeBubbleCount;
                            nextColor = (byte)bubbleColors[s];
                        }
                        if(activeBubbleCount == 0)
                        {
                            stopMusic();
                            gameState = 1;
                        }
                        if(daggerHits >= 4)
                        {
                            bonusTicks = 0;
                            bonusPending = false;
                            daggerShot = false;
                            frameCounter = 0;
                            adjustChainSpacing();
                            playState = 1;
                        }
                    } else
                    if(daggerIndex != -1)
                    {
                        // A middle pop leaves a one-ball gap, which state 10 closes.
                        blastShowing = true;
                        blastBalls = null;
                        blastBalls = new Point[1];
                        System.arraycopy(bubbles, daggerIndex, blastBalls, 0, 1);
                        daggerHits++;
                        // This is the same gap setup as in removeMatches, for a gap of one ball.
                        // closeDaggerGap then pulls the part ahead back for 4 frames before
                        // compacting.
                        gapEnd = daggerIndex + 1;
                        gapTailCount = activeBubbleCount - gapEnd;
                        gapFrontEnd = daggerIndex - 1;
                        bubbleColors[daggerIndex] = -1;
                        gapSize = 1;
                        frameCounter = 0;
                        playState = 10;
                    }
                    // Each dagger hit uses up the shot. The next fire in playState 4 sets
                    // daggerShot again.
                    daggerShot = false;
                    shotFlying = false;
                } else
                if(savedShotY != 0)
                {
                    shotY = savedShotY;
                }
        }

    }
    
   
      /**
       * State 10 closes a gap of gapSize entries in the middle of the chain. Each frame, balls
       * 0..gapFrontEnd step backward ballRadius / 4 times. Then the gap is dropped from the arrays
       * and the join is checked for a run.
       */
      private void closeDaggerGap()
        {
         
            frameCounter++;
            int i;
            // Compaction happens on the frame after 4 * gapSize moving frames. With ballRadius
            // 16 and a gap of 3, balls move 12 frames of 4 steps, or 48 steps, which is one
            // ballRadius per missing ball. The copy happens on frame 13.
            if(frameCounter >= (gapSize << 2) + 1)
            {
                frameCounter = 0;
                // This keeps entries 0..gapFrontEnd and the gapTailCount entries starting at
                // gapEnd, and drops the gap between them.
                keptBubbles = new Point[(gapFrontEnd + gapTailCount) + 1];
                System.arraycopy(bubbles, 0, keptBubbles, 0, gapFrontEnd + 1);
                System.arraycopy(bubbles, gapEnd, keptBubbles, gapFrontEnd + 1, gapTailCount);
                keptColors = new int[(gapFrontEnd + gapTailCount) + 1];
                System.arraycopy(bubbleColors, 0, keptColors, 0, gapFrontEnd + 1);
                System.arraycopy(bubbleColors, gapEnd, keptColors, gapFrontEnd + 1, gapTailCount);
                bubbles = null;
                bubbles = new Point[100];
                System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                bubbleColors = null;
                bubbleColors = new int[100];
                System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                activeBubbleCount = keptBubbles.length;
                keptBubbles = null;
                keptColors = null;
                if(activeBubbleCount != 0)
                {
                    i = Math.abs(random.nextInt()) % activeBubbleCount;
                    nextColor = (byte)bubbleColors[i];
                }
                if(activeBubbleCount == 0)
                {
                    stopMusic();
                    gameState = 1;
                }
                adjustChainSpacing();
                // After compaction, gapFrontEnd + 1 is the index of the first ball that followed
                // the gap. The check therefore runs where the two parts now touch, and it can
                // start another removal.
                removeMatches(gapFrontEnd + 1);
                return; 
           }
            // positions along a segment use 14-bit fixed-point trigonometry
            for(i = 0; i < ballRadius / 4; i++)
                for(int j = 0; j <= gapFrontEnd; j++)
                {
                    bubbles[j].distance--;
                    // Example: if cos returns 8192, half of 1 << 14, then distance 10
                    // gives an offset of (10 * 8192) >> 14 = 5 pixels.
                    bubbles[j].x = baseXs[bubbles[j].segment] + ((bubbles[j].distance * cos(angles[bubbles[j].segment])) >> 14);
                    bubbles[j].y = baseYs[bubbles[j].segment] + ((bubbles[j].distance * sin(angles[bubbles[j].segment])) >> 14);
                    if(bubbles[j].distance <= 0)
                    {
                        bubbles[j].segment--;
                        if(bubbles[j].segment < 0)
                        {
                            playState = 1;
                            bubbles[j].segment = 0;
                            bubbles[j].distance = 0;
                        } else
                        {
                            bubbles[j].distance = segmentLengths[bubbles[j].segment];
                            bubbles[j].x = baseXs[bubbles[j].segment] + ((bubbles[j].distance * cos(angles[bubbles[j].segment])) >> 14);
                            bubbles[j].y = baseYs[bubbles[j].segment] + ((bubbles[j].distance * sin(angles[bubbles[j].segment])) >> 14);
                        }
                    }
                }

         }
    
    /**
     * Looks for a run of one color around startIndex. after counts equal neighbour pairs ahead of
     * startIndex and before counts those behind it. Balls on segment 0 are skipped, not counted. A
     * run needs before > 0 and cnt >= 2, which means three balls or more.
     */
    private void removeMatches(int startIndex)
    {
        try
        {
            int before = 0, after = 0, cnt = 0;
            // Example: balls 4..6 share a color and startIndex is 5. Then before = 1, after = 1 and
            // cnt = 2, so matchEnd is 7 and 3 balls go.
            for(int i = startIndex; i < activeBubbleCount - 1; i++)
            {
                if(bubbles[i].segment > 0)
                {
                    if(bubbleColors[i] != bubbleColors[i + 1])
                        break;
                    after++;
                }
            }

            for(int i = startIndex; i > 0; i--)
                if(bubbles[i].segment > 0)
                {
                    if(bubbleColors[i] != bubbleColors[i - 1])
                        break;
                    before++;
                }

            cnt = after + before;
            if(before <= 0 || cnt < 2)
            {
                if(activeBubbleCount != 0)
                {
                    int s = Math.abs(random.nextInt()) % activeBubbleCount;
                    nextColor = (byte)bubbleColors[s];
                }
                frameCounter = 0;
                gapSize = 0;
                // No run: stay in dagger mode, playState 4, unless the fourth pop has already
                // happened.
                playState = 4;
                frontEnd = 0;
                matchEnd = 0;
                gapEnd = 0;
                gapTailCount = 0;
                gapFrontEnd = 0;
                matchBeforeCount = 0;
                matchAfterCount = 0;
                if(daggerHits >= 4)
                {
                    bonusTicks = 0;
                    bonusPending = false;
                    daggerShot = false;
                    frameCounter = 0;
                    adjustChainSpacing();
                    playState = 1;
                }
            } else
            {
                matchAfterCount = after + 1;
                matchBeforeCount = before;
                matchIndex = startIndex;
                matchEnd = matchIndex + after + 1;
                // The run reaches the last index, so nothing behind it needs pulling back, and it
                // is cut off at once instead of going through state 10. Example: activeBubbleCount
                // 10, startIndex 8, after = 1 and before = 1 give matchEnd 10. Entries 7..9 go into
                // blastBalls and activeBubbleCount becomes 7.
                if(matchEnd >= activeBubbleCount)
                {
                    blastShowing = true;
                    blastBalls = null;
                    blastBalls = new Point[cnt + 1];
                    System.arraycopy(bubbles, (activeBubbleCount - cnt) - 1, blastBalls, 0, cnt + 1);
                    // A run cut from the back counts as one dagger pop.
                    daggerHits++;
                    activeBubbleCount = (activeBubbleCount - cnt) - 1;
                    keptBubbles = new Point[activeBubbleCount];
                    System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount);
                    bubbles = null;
                    bubbles = new Point[100];
                    System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                    keptColors = new int[activeBubbleCount];
                    System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount);
                    bubbleColors = null;
                    bubbleColors = new int[100];
                    System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                    matchBeforeCount = 0;
                    matchAfterCount = 0;
                    playState = 4;
                    frontEnd = 0;
                    matchEnd = 0;
                    if(activeBubbleCount != 0)
                    {
                        int s = Math.abs(random.nextInt()) % activeBubbleCount;
                        nextColor = (byte)bubbleColors[s];
                    }
                    if(activeBubbleCount == 0)
                    {
                        stopMusic();
                        gameState = 1;
                    }
                    if(daggerHits >= 4)
                    {
                        bonusTicks = 0;
                        bonusPending = false;
                        daggerShot = false;
                        frameCounter = 0;
                        adjustChainSpacing();
                        playState = 1;
                    }
                    return;
                }
                matchAfterCount--;
                // These values set up state 10. gapEnd is the first index after the run and
                // gapTailCount is the number of balls after it. gapFrontEnd is the last index
                // before the run, or -1 when the run starts at index 0. gapSize is the gap size. In
                // the example these are 7, activeBubbleCount - 7, 3 and 3.
                gapEnd = matchEnd;
                gapTailCount = activeBubbleCount - gapEnd;
                gapFrontEnd = (matchIndex - before) - 1;
                for(int i = matchIndex - before; i <= matchIndex + after; i++)
                    bubbleColors[i] = -1;

                blastShowing = true;
                blastBalls = null;
                blastBalls = new Point[cnt + 1];
                System.arraycopy(bubbles, matchIndex - before, blastBalls, 0, blastBalls.length);
                frameCounter = 0;
                gapSize = cnt + 1;
                // State 10 closes this gap too and rechecks the join, so runs formed after a
                // dagger pop chain the same way as normal matches.
                playState = 10;
                return;
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace();    
            return;
        }
    }
    
    /**
     * State 5 runs the whole chain forward 8 steps per frame once a ball has passed the last
     * segment. frameCounter counts balls that have run off, and the scan starts at frameCounter,
     * which relies on balls leaving in index order. When every ball has left, a life is lost and
     * gameState becomes 3, or 5 when no lives remain.
     */
    private void advanceChain()
    {
        // Eight steps per tick, so the chain runs off eight times faster than it rolls normally.
        for(int pass = 0; pass < 8; pass++)
        {
            for(int i = frameCounter; i < activeBubbleCount; i++)
            {
                if(bubbles[i].segment > segmentLengths.length - 1)
                {
                    frameCounter++;
                    if(frameCounter == activeBubbleCount)
                    {
                        lives--;
                        if(lives > 0)
                        {
                            vibrate();
                            stopMusic();
                            gameState = 3;
                        } else
                        {
                            vibrate();
                            stopMusic();
                            gameState = 5;
                        }
                        frameCounter = 0;
                        return;
                    }
                    continue;
                }
                bubbles[i].distance++;
                bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                if(bubbles[i].distance < segmentLengths[bubbles[i].segment])
                {
                    continue;
                }
                bubbles[i].segment++;
                if(bubbles[i].segment <= segmentLengths.length - 1)
                {
                    bubbles[i].distance = 0;
                    bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                    bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                }
            }
        }
    }
    
    /**
     * Walks from ball 1 backward and moves each ball along its own segment until its straight-line
     * distance to the ball ahead is about ballRadius, which closes gaps left by inserts and
     * removals. Each ball is measured against the ball ahead, which has already been adjusted. The
     * distance comes from getAngle and getDeltaScale: centres 12 apart in x and 9 apart in y
     * measure 15.
     */
    private void adjustChainSpacing()
    {
        for(int i = 1; i < activeBubbleCount; i++)
        {
            int spacing = 0;
            if((spacing = getDeltaScale(bubbles[i].x, bubbles[i].y, bubbles[i - 1].x, bubbles[i - 1].y, getAngle(bubbles[i].x, bubbles[i].y, bubbles[i - 1].x, bubbles[i - 1].y))) > ballRadius)
            {
                // When the value is too large, the ball steps forward spacing - ballRadius steps.
                // With ballRadius 16, a value of 20 gives 4 steps.
                for(int step = 0; step < spacing - ballRadius; step++)
                {
                    bubbles[i].distance++;
                    bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                    bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                    if(bubbles[i].distance >= segmentLengths[bubbles[i].segment])
                    {
                        bubbles[i].segment++;
                        if(bubbles[i].segment > segmentLengths.length - 1)
                        {
                            shotJoins = false;
                            playState = 5;
                            frameCounter = 0;
                            break;
                        } else
                        {
                            bubbles[i].distance = 0;
                            bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                            bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                        }
                    }
                }

                continue;
            }
            if(spacing < ballRadius)
            {
                // When the value is too small, the ball steps back |spacing - ballRadius| - 2
                // steps, leaving 2 of slack. A value of 10 gives 4 steps.
                for(int step = 0; step < Math.abs(spacing - ballRadius) - 2; step++)
                {
                    bubbles[i].distance--;
                    bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                    bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                    if(bubbles[i].distance <= 0)
                    {
                        bubbles[i].segment--;
                        if(bubbles[i].segment < 0)
                        {
                            playState = 1;
                            bonusPending = false;
                            bonusTicks = 0;
                            bubbles[i].segment = 0;
                            bubbles[i].distance = 0;
                        } else
                        {
                            bubbles[i].distance = segmentLengths[bubbles[i].segment];
                            bubbles[i].x = baseXs[bubbles[i].segment] + ((bubbles[i].distance * cos(angles[bubbles[i].segment])) >> 14);
                            bubbles[i].y = baseYs[bubbles[i].segment] + ((bubbles[i].distance * sin(angles[bubbles[i].segment])) >> 14);
                        }
                    }
                }

            }
        }

    }

    
    /**
     * Game loop. Each tick moves the scenery, runs the rules for gameState, then sleeps out the
     * rest of 30 ms and requests a repaint. gameState 0 is play, 1 level cleared, 2 the level map,
     * 3 the life-lost dialog, 4 pause, 5 game over, 6 the menu, 7 the splash, 8 the logo and 9 the
     * closing screen. States 3 and 4 have no tick work, so only their keys move them on.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        // Setting gameThread to anything else ends this loop after its current tick.
        while (gameThread == thread)
        {
            frameStartTime = System.currentTimeMillis();
            try
            {
                // Scenery moves on every screen, menus included.
                moveEffects();
                switch (gameState) {
                    case 0:
                        // The camera is clamped from the position before this tick's move, so it
                        // trails the shooter by one tick.
                        clampCamera();
                        movePlayer();
                        if (aimVisible) {
                            aimCannon();
                        }
                        // The shot moves only after the last ball has gone 24 steps into segment 0
                        // or has left it. activeBubbleCount is tested first so that an empty chain
                        // is never indexed.
                        if (playState != -1 && playState != 0 && (activeBubbleCount <= 0 || bubbles[activeBubbleCount - 1].segment != 0 || bubbles[activeBubbleCount - 1].distance >= 24) && shotFlying) {
                            // The shot climbs ballRadius - 4 = 12 pixels per tick.
                            shotY -= ballRadius - 4;
                            // Above the top the shot is spent: it returns to rest and every
                            // special shot flag clears. A colour shot that misses also ends colour
                            // mode here.
                            if (shotY < -(ballRadius - 4)) {
                                shotY = screenHeight - 42;
                                shotFlying = false;
                                shotJoins = false;
                                daggerShot = false;
                                blastShot = false;
                                if (playState == 13) {
                                    shotFlying = false;
                                    bonusPending = false;
                                    bonusTicks = 0;
                                    playState = 1;
                                }
                            }
                        }
                        // Only normal shots land, and not while a special mode or the run check
                        // owns playState. shotY > 0 skips the test once the shot has left the top.
                        if (shotFlying && shotJoins && playState != 4 && playState != 11 && playState != 13 && playState != 14 && shotY > 0) {
                            checkLanding();
                            // Unless the state is still 1, 2 or 3, the rest of this tick is
                            // skipped, so an insert state chosen by checkLanding takes its first
                            // step on the next tick.
                            if (playState != 1 && playState != 2 && playState != 3) {
                                break;
                            }
                        }
                        if (shotFlying && daggerShot && playState == 4) {
                            checkDaggerHit();
                        }
                        if (shotFlying && blastShot && playState == 11) {
                            checkBlastHit();
                        }
                        switch (playState) {
                            case 0:
                                // startPlaceFrame rises once every 4 frames up to 5, which takes 20
                                // frames, before rollIn runs.
                                if (startPlaceFrame < 5) {
                                    animFrame3++;
                                    if (animFrame3 % 4 == 0) {
                                        startPlaceFrame++;
                                        animFrame3 = 0;
                                    }
                                    break;
                                }
                                rollIn();
                                break;
                            case 1:
                                // caughtBonus selects the effect of the caught bonus. Cases 0, 4, 5
                                // and 8 clear bonusPending at once. The others switch state and
                                // leave it set until that state ends.
                                if (bonusPending) {
                                    if (caughtBonus == 0) {
                                        // Bonus 0 slows the chain: the slow branch below moves it
                                        // every second tick for 64 ticks.
                                        slowActive = true;
                                        slowTicks = 0;
                                        bonusPending = false;
                                        bonusTicks = 0;
                                    } else if (caughtBonus == 1) {
                                        // Bonuses 1 and 2 start 90 ticks of reverse, state 2, or
                                        // of double speed, state 3. Setting shotJoins here lets
                                        // the next shot land during them, since fire sets it only
                                        // in state 1.
                                        bonusTicks = 0;
                                        shotFlying = false;
                                        shotJoins = true;
                                        shotY = screenHeight - 42;
                                        playState = 2;
                                    } else if (caughtBonus == 2) {
                                        bonusTicks = 0;
                                        shotFlying = false;
                                        shotJoins = true;
                                        shotY = screenHeight - 42;
                                        playState = 3;
                                    } else if (caughtBonus == 3) {
                                        // Bonus 3 starts dagger mode, state 4, with a fresh pop
                                        // count.
                                        bonusTicks = 0;
                                        daggerHits = 0;
                                        daggerIndex = -1;
                                        daggerShot = true;
                                        shotFlying = false;
                                        shotY = screenHeight - 42;
                                        playState = 4;
                                    } else if (caughtBonus == 4) {
                                        // Bonus 4 freezes the chain for 64 ticks.
                                        stopActive = true;
                                        bonusPending = false;
                                        bonusTicks = 0;
                                    } else if (caughtBonus == 5) {
                                        aimVisible = true;
                                        bonusPending = false;
                                        bonusTicks = 0;
                                    } else if (caughtBonus == 6) {
                                        // Bonus 6 starts blast mode, state 11.
                                        bonusTicks = 0;
                                        frameCounter = 0;
                                        blastShot = true;
                                        shotFlying = false;
                                        shotY = screenHeight - 42;
                                        playState = 11;
                                    } else if (caughtBonus == 7) {
                                        // Bonus 7 starts colour mode, state 13, which ends on the
                                        // next hit or miss.
                                        bonusTicks = 0;
                                        shotFlying = false;
                                        shotY = screenHeight - 42;
                                        playState = 13;
                                    } else if (caughtBonus == 8) {
                                        // Bonus 8 is the extra life, applied at once.
                                        lives++;
                                        bonusPending = false;
                                        bonusTicks = 0;
                                    }
                                }
                                if (slowActive) {
                                    slowTicks++;
                                    bonusTicks++;
                                    // bonusTicks & 63 is 0 on every 64th tick, so the slow and
                                    // stop effects each last 64 ticks, at least 1.9 s at 30 ms per
                                    // tick.
                                    if ((bonusTicks & 63) == 0) {
                                        bonusTicks = 0;
                                        slowTicks = 0;
                                        adjustChainSpacing();
                                        slowActive = false;
                                    }
                                    // slowTicks alternates between 1 and 2, so the chain moves on
                                    // every second tick, half speed.
                                    if ((slowTicks & 1) == 0) {
                                        advanceSegments();
                                        slowTicks = 0;
                                    }
                                    break;
                                }
                                if (stopActive) {
                                    bonusTicks++;
                                    if ((bonusTicks & 63) == 0) {
                                        bonusTicks = 0;
                                        adjustChainSpacing();
                                        stopActive = false;
                                    }
                                    break;
                                }
                                advanceSegments();
                                break;
                            case 2:
                                rollTicks++;
                                // Reverse and fast modes end on tick 91. Reverse still moves back
                                // on that tick because rollBack does not test playState, while
                                // fast mode's loop below does.
                                if (rollTicks > 90) {
                                    rollTicks = 0;
                                    bonusPending = false;
                                    adjustChainSpacing();
                                    playState = 1;
                                }
                                // Two reverse steps per tick.
                                for (int i = 0; i < 2; i++) {
                                    rollBack();
                                }
                                break;
                            case 3:
                                rollTicks++;
                                if (rollTicks > 90) {
                                    rollTicks = 0;
                                    bonusPending = false;
                                    adjustChainSpacing();
                                    playState = 1;
                                }
                                for (int i = 0; i < 2; i++) {
                                    // Fast mode moves two steps per tick. The playState test skips
                                    // the second step once the mode has ended or a ball has
                                    // started the run-off.
                                    if (playState == 3) {
                                        advanceSegments();
                                    }
                                }
                                break;
                            case 4:
                                // Dagger mode keeps the normal rolling speed, as do blast mode,
                                // state 11, and colour mode, state 13.
                                advanceSegments();
                                break;
                            case 5:
                                advanceChain();
                                break;
                            case 6:
                                growStackAfterHit();
                                break;
                            case 7:
                                growStackAfterHitFast();
                                break;
                            case 8:
                                growStackAtEnd();
                                break;
                            case 9:
                                closeMatchGap();
                                break;
                            case 10:
                                closeDaggerGap();
                                break;
                            case 11:
                                advanceSegments();
                                break;
                            case 12:
                                closeBlastGap();
                                break;
                            case 13:
                                advanceSegments();
                                checkColorHit();
                                break;
                            case 14:
                                frameCounter++;
                                // frameCounter is not reset in this state, so each call runs once
                                // after frameCounter was last cleared, on frames 1 and 5.
                                if (frameCounter == 1) {
                                    setMatchCount();
                                }
                                if (frameCounter == 5) {
                                    splitStack();
                                }
                                break;
                            default:
                                break;
                        }
                        if (playState != 5 && bonusFalling) {
                            bonusY += 9;
                            // The catch box spans 36 pixels from shooterX against the bonus's left
                            // 15 pixels, at y 288..310. A bonus at x 150 is caught by any shooterX
                            // from 115 through 164.
                            if (bonusX + 15 > shooterX && bonusX < shooterX + 36 && bonusY + 15 > 288 && bonusY < 311) {
                                bonusFalling = false;
                                bonusPending = true;
                                flashActive = true;
                                // run acts on caughtBonus in state 1 on the next tick, through
                                // bonusPending.
                                caughtBonus = bonusType;
                            }
                            if (bonusY > 320) {
                                bonusFalling = false;
                            }
                        } else {
                            bonusFalling = false;
                        }
                        if (flashActive) {
                            flashTicks++;
                            // flashFrame advances every second tick through 0..8, so the twinkle
                            // lasts 18 ticks.
                            if (flashTicks % 2 == 0) {
                                flashFrame++;
                                if (flashFrame > 8) {
                                    flashFrame = 0;
                                    flashActive = false;
                                }
                                flashTicks = 0;
                            }
                        }
                        // The blink lasts 11 frames here. In gameState 1, blastFrame moves only
                        // every third frame, so it lasts 33 frames there.
                        if (blastShowing) {
                            blastFrame++;
                            if (blastFrame > 10) {
                                blastShowing = false;
                                blastFrame = 0;
                            }
                        }
                        // Only effects of type 19 age, but any effect that reaches its
                        // frameCount ends crabShooting.
                        if (crabShooting) {
                            for (int i = 0; i < effectCount; i++) {
                                if (effects[i].type == 19) {
                                    effects[i].frame++;
                                }
                                if (effects[i].frame >= effects[i].frameCount) {
                                    effects[i].frame = 0;
                                    crabShooting = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        clampCamera();
                        if (blastShowing) {
                            animCounter++;
                            if (animCounter == 3) {
                                animCounter = 0;
                                blastFrame++;
                                if (blastFrame > 10) {
                                    blastShowing = false;
                                    blastFrame = 0;
                                }
                            }
                        }
                        // Only level 0 leads on to the map, after 61 ticks, unlocking level 1. Any
                        // later level goes to the closing screen, gameState 9.
                        if (levelIndex < 1) {
                            frameCounter++;
                            if (frameCounter > 60) {
                                levelIndex++;
                                // updateBestLevel saves only when this beats the stored best.
                                updateBestLevel(levelIndex);
                                cursor = levelIndex;
                                gameState = 2;
                            }
                            break;
                        }
                        stopMusic();
                        frameCounter = 0;
                        gameState = 9;
                        break;
                    case 2:
                        // animFrame3 cycles 0..17, and the map cursor shows for values 12..15,
                        // four ticks out of eighteen.
                        animFrame3++;
                        if (animFrame3 > 17) {
                            animFrame3 = 0;
                        }
                        break;
                    case 5:
                        frameCounter++;
                        // The game-over panel shows for 45 ticks before the score is checked and
                        // the menu opens.
                        if (frameCounter > 44) {
                            checkHighScore(score);
                            frameCounter = 0;
                        }
                        break;
                    case 6:
                        frameCounter++;
                        // animFrame3 cycles 0..2, one step every 5 ticks.
                        if (frameCounter % 5 == 0) {
                            animFrame3++;
                            frameCounter = 0;
                            if (animFrame3 > 2) {
                                animFrame3 = 0;
                            }
                        }
                        break;
                    case 7:
                        pageRow++;
                        // frameCounter cycles 0..9, advancing once every 2 frames.
                        if ((pageRow & 1) == 0) {
                            pageRow = 0;
                            frameCounter++;
                            if (frameCounter % 10 == 0) {
                                frameCounter = 0;
                            }
                        }
                        break;
                    case 8:
                        frameCounter++;
                        // The logo stays for 40 ticks, at least 1.2 s.
                        if (frameCounter >= 40) {
                            frameCounter = 0;
                            gameState = 7;
                        }
                        break;
                    case 9:
                        // frameCounter only counts here. keyPressed waits for it to pass 10 before
                        // the exit key works.
                        frameCounter++;
                        break;
                    default:
                        break;
                }
                frameDuration = System.currentTimeMillis() - frameStartTime;
                // Ticks take at least 30 ms, at most about 33 per second, and slower work lowers
                // the rate.
                if (frameDuration < 30L) {
                    Thread.sleep(30L - frameDuration);
                }
                // repaint only queues a paint. paint runs later on the display's thread and reads
                // the fields as they are at that moment.
                repaint();
            } catch (Exception exception) {
                // An exception ends only this tick, and the loop carries on with the next one.
                exception.printStackTrace();
            }
        }
    }

    /**
     * Draws the screen for gameState. After the two translates, level coordinates map onto the
     * screen: scenery drawn at a plain x scrolls with baseX, and anything drawn at baseX + k stays
     * fixed on screen.
     */
    public final void paint(Graphics g) {
        try {
            // Nothing is drawn before the loop has started.
            if (gameThread == null) return;
            // Clears the whole display, including any border outside the 240 by 320 area.
            g.setColor(0x5C4D61);
            g.fillRect(0, 0, displayWidth, displayHeight);
            // move the origin to the game area
            g.translate(offsetX, offsetY);
            // use this as the new base for any x value
            g.translate(-baseX, 0);
            // clip space for background graphics
            g.setClip(baseX, 0, screenWidth, screenHeight);
            switch (gameState) {
                case 0:
                // Play and the closing screen share the play view. The closing screen adds its
                // banner and exit label on top.
                case 9: {
                    drawFrame(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // bonusType -1 means no bonus is shown, and this check also keeps it from
                    // being used as an array index.
                    if (bonusFalling && bonusType != -1) {
                        g.drawImage(featureShadowImage, bonusX + 2, bonusY - 18, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(featureImages[bonusType], bonusX, bonusY, Graphics.TOP | Graphics.LEFT);
                    }
                    if (gameState == 9) {
                        g.setColor(0x705353);
                        g.fillRect(baseX, 130, screenWidth, 40);
                        drawText("Thanks for playing this demo!", g, baseX - 10, 142, 0, screenWidth, 1);
                        // helper instructions
                        drawText("EXIT", g, baseX + 204, screenHeight - 16, 0, screenWidth, 0);
                    }
                }
                break;
                case 1: {
                    // While blastShowing is set, only the frame and particles are drawn, and the
                    // bar and sprites are skipped.
                    if (blastShowing) {
                        drawFrame(g);
                        drawBlasts(g);
                        break;
                    }
                    drawFrame(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    gameBarSprite.setTransform(Sprite.TRANS_NONE);
                    gameBarSprite.setPosition(baseX + 7, 107);
                    gameBarSprite.paint(g);
                    gameBarSprite.setTransform(Sprite.TRANS_MIRROR);
                    gameBarSprite.setPosition(baseX + 120, 107);
                    gameBarSprite.paint(g);
                    g.setClip(baseX + 40, 150, screenWidth, 15);
                    // The 15-pixel clip shows one strip of gameTextImage: clip at 150 with the
                    // image at 135 exposes image rows 15 to 29.
                    g.drawImage(gameTextImage, baseX + 40, 135, Graphics.TOP | Graphics.LEFT);
                }
                break;
                case 2: {
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    g.drawImage(levelMapImage, baseX, 0, Graphics.TOP | Graphics.LEFT);
                    // the current entry blinks, the others are drawn plainly
                    for (int i = 0; i < bestLevel + 1; i++) {
                        if (i == cursor) {
                            if (animFrame3 >= 12 && animFrame3 <= 15)
                                g.drawImage(levelMapBallImages[1], baseX + levelLayouts[i][7], levelLayouts[i][8], Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(levelMapBallImages[0], baseX + levelLayouts[i][7], levelLayouts[i][8], Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
                break;
                case 3: {
                    drawFrame(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    gameBarSprite.setTransform(Sprite.TRANS_NONE);
                    gameBarSprite.setPosition(baseX + 7, 107);
                    gameBarSprite.paint(g);
                    gameBarSprite.setTransform(Sprite.TRANS_MIRROR);
                    gameBarSprite.setPosition(baseX + 120, 107);
                    gameBarSprite.paint(g);
                    // pageRow decides which side, x 22 or x 162, gets smallBoxImages[1].
                    if (pageRow == 0) {
                        // In this dialog and on the settings page, smallBoxImages[0] marks the
                        // chosen item. The main menu and the pause dialog mark theirs with
                        // boxImages[1].
                        g.drawImage(smallBoxImages[0], baseX + 22, 154, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(smallBoxImages[1], baseX + 162, 154, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.drawImage(smallBoxImages[0], baseX + 162, 154, Graphics.TOP | Graphics.LEFT);
                        g.drawImage(smallBoxImages[1], baseX + 22, 154, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(baseX + 46, 125, screenWidth, 15);
                    // Clip at 125 with the image at 65 exposes gameTextImage rows 60 to 74; the two
                    // draws below expose rows 75 to 89 and 90 to 104.
                    g.drawImage(gameTextImage, baseX + 46, 65, Graphics.TOP | Graphics.LEFT);
                    g.setClip(baseX + 16 - 47, 162, screenWidth, 15);
                    g.drawImage(gameTextImage, baseX + 16 - 47, 87, Graphics.TOP | Graphics.LEFT);
                    g.setClip(baseX + 164 - 55, 162, screenWidth, 15);
                    g.drawImage(gameTextImage, baseX + 164 - 55, 72, Graphics.TOP | Graphics.LEFT);
                }
                break;
                case 4: {
                    drawFrame(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    gameBarSprite.setTransform(Sprite.TRANS_NONE);
                    gameBarSprite.setPosition(baseX + 7, 107);
                    gameBarSprite.paint(g);
                    gameBarSprite.setTransform(Sprite.TRANS_MIRROR);
                    gameBarSprite.setPosition(baseX + 120, 107);
                    gameBarSprite.paint(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // Pause choices: row 0 resumes and row 1 returns to the menu. boxImages[1]
                    // marks the selected one.
                    for (int i = 0; i < 2; i++) {
                        if (pageRow == i)
                            g.drawImage(boxImages[1], baseX + 62, 120 + i * 40, Graphics.TOP | Graphics.LEFT);
                        else
                            g.drawImage(boxImages[0], baseX + 62, 120 + i * 40, Graphics.TOP | Graphics.LEFT);
                    }
                    g.setClip(baseX + 46, 128, screenWidth, 15);
                    // Rows 30 to 44 of gameTextImage show here, and rows 45 to 59 below (168 minus
                    // 123).
                    g.drawImage(gameTextImage, baseX + 46, 98, Graphics.TOP | Graphics.LEFT);
                    g.setClip(baseX + 46, 168, screenWidth, 15);
                    g.drawImage(gameTextImage, baseX + 46, 123, Graphics.TOP | Graphics.LEFT);
                }
                break;
                case 5: {
                    drawFrame(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    gameBarSprite.setTransform(Sprite.TRANS_NONE);
                    gameBarSprite.setPosition(baseX + 7, 107);
                    gameBarSprite.paint(g);
                    gameBarSprite.setTransform(Sprite.TRANS_MIRROR);
                    gameBarSprite.setPosition(baseX + 120, 107);
                    gameBarSprite.paint(g);
                    g.setClip(baseX + 40, 150, screenWidth, 15);
                    // Clip and image share y 150, so this shows rows 0 to 14 of gameTextImage.
                    g.drawImage(gameTextImage, baseX + 40, 150, Graphics.TOP | Graphics.LEFT);
                }
                break;
                case 6: {
                    drawTopBand(g);
                    // reset clip var
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    g.drawImage(titleImage, baseX + 44, 6, Graphics.TOP | Graphics.LEFT);
                    // draw the current menu page
                    switch (menuPage) {
                        case 0: {
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            // Items sit 8 pixels lower than their y values, and the translate is
                            // undone after the loop.
                            g.translate(0, 8);
                            // draw items
                            for (int i = 0; i < itemCount; i++) {
                                g.setClip(baseX, 0, screenWidth, screenHeight);
                                if (i != cursor) {
                                    // Rows are 40 pixels apart with five items and 35 with six, so
                                    // six rows fit in about the same height.
                                    g.drawImage(boxImages[0], baseX + 56, 42 + ((itemCount == 5) ? (i * 40) : (i * 35)), Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(boxImages[1], baseX + 56, 42 + ((itemCount == 5) ? (i * 40) : (i * 35)), Graphics.TOP | Graphics.LEFT);
                                }
                                g.setClip(baseX + 63, 51 + (i * ((itemCount == 5) ? 40 : 35)), 113, 15);
                                // With five items, item i shows menuTextImage strip i + 1,
                                // otherwise strip i. For example, five items and i = 2 puts the
                                // clip at 131 and the image at 86, exposing rows 45 to 59.
                                g.drawImage(menuTextImage, baseX + 63,
                                        51 + (i * ((itemCount == 5) ? 40 : 35))
                                        - ((itemCount == 5) ? (i + 1) * 15 : (i * 15)), Graphics.TOP | Graphics.LEFT);
                            }
                            g.translate(0, -8);
                        }
                        break;
                        case 1:
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            menuBarSprite.setTransform(Sprite.TRANS_NONE);
                            menuBarSprite.setPosition(baseX + 7, 44);
                            menuBarSprite.paint(g);
                            menuBarSprite.setTransform(Sprite.TRANS_MIRROR);
                            menuBarSprite.setPosition(baseX + 120, 44);
                            menuBarSprite.paint(g);
                            // draw menu title
                            g.setClip(baseX + 63, 66, 113, 15);
                            // Clip at 66 with the image at 36 shows menuTextImage rows 30 to 44 as
                            // the title.
                            g.drawImage(menuTextImage, baseX + 63, 36, Graphics.TOP | Graphics.LEFT);
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            g.translate(0, 12);
                            g.setColor(0x000000);
                            for (int i = 0; i < 5; i++) {
                                // Five rows 28 pixels apart, with names on the left and scores at
                                // x 180.
                                drawText(highScoreNames[i], g, baseX + 32, 92 + (i * 28), 0, 240, 0);
                                drawText(String.valueOf(highScores[i]), g, baseX + 180, 92 + (i * 28), 0, 240, 0);
                            }
                            g.translate(0, -12);
                            break;
                        case 2:
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            menuBarSprite.setTransform(Sprite.TRANS_NONE);
                            menuBarSprite.setPosition(baseX + 7, 44);
                            menuBarSprite.paint(g);
                            menuBarSprite.setTransform(Sprite.TRANS_MIRROR);
                            menuBarSprite.setPosition(baseX + 120, 44);
                            menuBarSprite.paint(g);
                            // draw menu title
                            g.setClip(baseX + 63, 66, 115, 16);
                            // This title strip is rows 45 to 60 of menuTextImage, one row taller
                            // than the others.
                            g.drawImage(menuTextImage, baseX + 63, 21, Graphics.TOP | Graphics.LEFT);
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            // Three rows 45 pixels apart. smallBoxImages[0] marks the row that the
                            // 4, 5 and 6 keys toggle.
                            for (int i = 0; i < 3; i++) {
                                // reset clip var
                                g.setClip(baseX, 0, screenWidth, screenHeight);
                                if (i != pageRow) {
                                    g.drawImage(smallBoxImages[1], baseX + 148, 105 + (i * 45), Graphics.TOP | Graphics.LEFT);
                                } else {
                                    g.drawImage(smallBoxImages[0], baseX + 148, 105 + (i * 45), Graphics.TOP | Graphics.LEFT);
                                }
                            }
                            g.setClip(baseX + 28, 115, 103, 15);
                            // Fixed labels come from settingsTextImage rows 0 to 14, 15 to 29 (160
                            // minus 145) and 60 to 74 (200 minus 140).
                            g.drawImage(settingsTextImage, baseX + 28, 115, Graphics.TOP | Graphics.LEFT);
                            g.setClip(baseX + 28, 160, 103, 15);
                            g.drawImage(settingsTextImage, baseX + 28, 145, Graphics.TOP | Graphics.LEFT);
                            g.setClip(baseX + 28, 200, 103, 15);
                            g.drawImage(settingsTextImage, baseX + 28, 140, Graphics.TOP | Graphics.LEFT);

                            // each flag picks one of two strips of the image
                            g.setClip(baseX + 126, 114, 103, 15);
                            // A true flag exposes rows 30 to 44 of settingsTextImage, a false one
                            // rows 45 to 59.
                            g.drawImage(settingsTextImage, baseX + 126, 114 - (musicOn ? 30 : 45), Graphics.TOP | Graphics.LEFT);
                            g.setClip(baseX + 126, 158, 103, 15);
                            g.drawImage(settingsTextImage, baseX + 126, 158 - (vibrationOn ? 30 : 45), Graphics.TOP | Graphics.LEFT);
                            g.setClip(baseX + 126, 203, 103, 15);
                            g.drawImage(settingsTextImage, baseX + 126, 203 - (aimVisible ? 30 : 45), Graphics.TOP | Graphics.LEFT);
                            break;

                        case 3: {
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            menuBarSprite.setTransform(Sprite.TRANS_NONE);
                            menuBarSprite.setPosition(baseX + 7, 44);
                            menuBarSprite.paint(g);
                            menuBarSprite.setTransform(Sprite.TRANS_MIRROR);
                            menuBarSprite.setPosition(baseX + 120, 44);
                            menuBarSprite.paint(g);
                            g.setColor(0xE8DE3F);
                            g.drawLine(baseX + 217, 64, baseX + 217, 235);
                            g.drawLine(baseX + 215, 63, baseX + 219, 63);
                            g.drawLine(baseX + 215, 236, baseX + 219, 236);
                            // scroller square
                            g.setColor(0x056D88);
                            // The scroll marker moves 4 pixels per help row, so pageRow 0..39
                            // places it between y 68 and 224 inside the 63..236 track.
                            g.drawRect(baseX + 215, 68 + (pageRow << 2), 4, 8);
                            // scroller square inner
                            g.setColor(0xFFFFFF);
                            g.fillRect(baseX + 216, 69 + (pageRow << 2), 3, 7);
                            // scrolled help text
                            g.setClip(baseX + 25, 64, 240, 180);
                            // Text moves up 15 pixels per row, drawText's line height.
                            drawText(helpText[0], g, baseX + 25, 64 - (pageRow * 15), 0, 240, 0);
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            // This y falls 10 per step, so it is only a threshold counter and is
                            // never drawn. For example, y <= 24 first holds at step 4, where
                            // featureImages[1] is drawn at 282 - 60 = 222.
                            int y = 64 - ((pageRow) * 10);
                            g.setClip(baseX + 174, 64, 240, 180);
                            // images beside the help text appear once scrolled far enough
                            if (y <= 24) g.drawImage(featureImages[1], baseX + 178, 282 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -6) g.drawImage(featureImages[0], baseX + 178, 326 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -36) g.drawImage(featureImages[2], baseX + 178, 372 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -66) g.drawImage(featureImages[4], baseX + 178, 430 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -106) g.drawImage(featureImages[3], baseX + 178, 476 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -136) g.drawImage(featureImages[6], baseX + 178, 521 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -166) g.drawImage(featureImages[7], baseX + 178, 581 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                            if (y <= -206) g.drawImage(featureImages[8], baseX + 178, 626 - (pageRow * 15), Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                        case 4: {
                            drawText("Version 1.0", g, baseX + 85, 50, 0, screenWidth, 0);
                            // (240 - 78) >> 1 is 81, which centres the images for a width of 78
                            // pixels.
                            g.drawImage(creditsImage, baseX + ((screenWidth - 78) >> 1) + 2, 120, Graphics.TOP | Graphics.LEFT);
                            g.drawImage(aboutImage, baseX + ((screenWidth - 78) >> 1), 140, Graphics.TOP | Graphics.LEFT);
                        }
                        break;
                        default:
                            break;
                    }
                    // Scenery is drawn over the page content, then the fixed sea floor on top of
                    // both.
                    drawMenuEffects(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // decoration
                    g.drawImage(sandImage, baseX + 140, 283, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(sandImage, baseX + 79, 294, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(sandImage, baseX + 190, 268, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plantsImage, baseX + 24, screenHeight - 75, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plants1Image, baseX - 12, screenHeight - 128, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rocksImage, baseX - 10, screenHeight - 26, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plants1Image, baseX + 192, screenHeight - 118, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plantsImage, baseX + 190, screenHeight - 62, Graphics.TOP | Graphics.LEFT);

                    if (menuPage == 0) {
                        // helper instructions
                        drawText("Select", g, baseX + 2, screenHeight - 16, 1, screenWidth, 0);
                        drawText("Exit", g, baseX + 208, screenHeight - 16, 1, screenWidth, 0);
                    } else {
                        // helper instructions
                        drawText("Back", g, baseX + 202, screenHeight - 16, 1, screenWidth, 0);
                    }

                }
                break;
                case 7: {
                    // Splash screen. The "Press 5" prompt shows while frameCounter is 5..9, ten
                    // ticks in every twenty, because frameCounter steps once per two ticks.
                    drawTopBand(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    g.drawImage(splashImage, baseX + 12, 29, Graphics.TOP | Graphics.LEFT);

                    drawActors(g);

                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // decoration
                    g.drawImage(sandImage, baseX + 140, 283, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(sandImage, baseX + 79, 294, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(sandImage, baseX + 190, 268, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plantsImage, baseX + 24, screenHeight - 75, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plants1Image, baseX - 12, screenHeight - 128, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(rocksImage, baseX - 10, screenHeight - 26, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plants1Image, baseX + 192, screenHeight - 118, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(plantsImage, baseX + 190, screenHeight - 62, Graphics.TOP | Graphics.LEFT);

                    // instructions
                    if (frameCounter >= 5 && frameCounter <= 9)
                        drawText("Press 5", g, baseX, screenHeight - 102, 0, 240, 1);
                }
                break;
                case 8: {
                    g.setColor(0xFFFFFF);
                    // Fills the view, then centres the logo for a 178 by 101 size at x 31, y 109.
                    g.fillRect(baseX, 0, screenWidth, screenHeight);
                    // draw logo
                    g.drawImage(logoImage, baseX + ((screenWidth - 178) >> 1), (screenHeight - 101) >> 1, Graphics.TOP | Graphics.LEFT);
                }
                break;
                default:
                    break;
            }
            // Undoes only the camera shift. The offset translate stays on this Graphics.
            g.translate(baseX, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the play view from back to front: panel and score, top tiles, band scenery, background
     * sprites, path dots, foreground sprites, the start place and the balls for the current
     * playState, the shot or loaded ball, the pause icon, blasts and the catch twinkle. Everything
     * after the panel and score uses level coordinates and scrolls with the camera.
     */
    private void drawFrame(Graphics graphics) {
        graphics.drawImage(this.panelImage, baseX, 0, Graphics.TOP | Graphics.LEFT);
        this.drawScore(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        this.drawBackground(graphics);
        // Scenery by level band, at level coordinates. Levels 0-7 also place plants against the
        // right edge of the level from column 2.
        switch (this.levelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                graphics.drawImage(this.sandImage, 140, 283, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.sandImage, 79, 294, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.sandImage, 190, 286, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.sandImage, 140, screenHeight - 37, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.sandImage, 280, screenHeight - 47 + 20, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.plants1Image, -28, 178, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.rocksImage, -16, 300, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.rocksImage, 210, screenHeight - 44, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.plantsImage, -8, screenHeight - 76, Graphics.TOP | Graphics.LEFT);
                // Plants are placed from the level width in column 2, so they stay at the right
                // edge in levels of any width.
                graphics.drawImage(this.plants1Image, levelLayouts[this.levelIndex][2] - 56, 178, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.plantsImage, levelLayouts[this.levelIndex][2] - 58, screenHeight - 76, Graphics.TOP | Graphics.LEFT);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // The same strip is drawn at the left edge and then mirrored at x=302.
                this.bgStripSprite.setTransform(Sprite.TRANS_NONE);
                this.bgStripSprite.setPosition(0, screenHeight - 68);
                this.bgStripSprite.paint(graphics);
                this.bgStripSprite.setTransform(Sprite.TRANS_MIRROR);
                this.bgStripSprite.setPosition(302, screenHeight - 68);
                this.bgStripSprite.paint(graphics);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                graphics.drawImage(this.boatImage, 20, 36, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.reefImage, 0, screenHeight - 102, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.reefImage, 101, screenHeight - 92, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.reefImage, 201, screenHeight - 82, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.reefImage, 301, screenHeight - 102, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.reefImage, 401, screenHeight - 92, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgStrip2BottomImage, 478, screenHeight - 48, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgStrip2BottomImage, 239, screenHeight - 48, Graphics.TOP | Graphics.LEFT);
                graphics.drawImage(this.bgStrip2BottomImage, 0, screenHeight - 48, Graphics.TOP | Graphics.LEFT);
        }

        this.drawVisibleSprites(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        this.drawPathDots(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        this.drawForegroundSprites(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        switch (this.playState) {
            case 0:
                // The start place is a filled ellipse behind the 40 by 40 opening frame at
                // levelLayouts columns 5 and 6.
                graphics.setColor(469560);
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                // effectImages[8] is a strip of 40px frames shown through a 40x40 clip. Frame n
                // is drawn shifted left by n*40, so startPlaceFrame 2 shifts it 80px. From 5 on,
                // the strip holds at the fifth frame (160px).
                if (this.startPlaceFrame < 5) {
                    graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                    graphics.drawImage(this.effectImages[8], levelLayouts[this.levelIndex][5] - this.startPlaceFrame * 40, levelLayouts[this.levelIndex][6], Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                    graphics.drawImage(this.effectImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], Graphics.TOP | Graphics.LEFT);
                }

                graphics.setClip(baseX, 0, screenWidth, screenHeight);

                // The intro draws only the first animCounter balls, so the chain seems to emerge
                // one more ball every second tick.
                for (int i = 0; i < this.animCounter; ++i) {
                    if (this.bubbles[i].segment > 0) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 11:
            case 13:
            case 14:
                graphics.setColor(469560);
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                graphics.drawImage(this.effectImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(baseX, 0, screenWidth, screenHeight);

                // Ball 0 is drawn first, so each later ball overlaps the one ahead. Balls still on
                // the lead-in, segment 0, are hidden.
                for (int i = 0; i < this.activeBubbleCount; ++i) {
                    if (this.bubbles[i].segment > 0) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                if (this.aimVisible) {
                    // The aim marker sits at bottomLimit, and a line runs from just below it down
                    // to y 272, above the loaded ball.
                    graphics.drawImage(this.featureBallImages[3], this.shooterX + 9, this.bottomLimit - 4, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777215);
                    graphics.setStrokeStyle(1);
                    graphics.drawLine(this.shooterX + 16, this.bottomLimit + 4, this.shooterX + 16, screenHeight - 48);
                }
                break;
            case 5:
                graphics.setColor(469560);
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                graphics.drawImage(this.effectImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(baseX, 0, screenWidth, screenHeight);
                if (this.gameState != 3) {
                    // Draws only from frameCounter on, with no segment check. Nothing is drawn
                    // while gameState is 3.
                    for (int i = this.frameCounter; i < this.activeBubbleCount; ++i) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
                break;
            case 9:
            case 10:
            case 12:
                graphics.setColor(469560);
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                graphics.drawImage(this.effectImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], Graphics.TOP | Graphics.LEFT);
                graphics.setClip(baseX, 0, screenWidth, screenHeight);

                // Drawn from back to front here, skipping the entries marked -1.
                for (int i = this.activeBubbleCount - 1; i >= 0; --i) {
                    if (this.bubbleColors[i] != -1 && this.bubbles[i].segment > 0) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }

                if (this.aimVisible) {
                    graphics.drawImage(this.featureBallImages[3], this.shooterX + 7, this.bottomLimit - 4, Graphics.TOP | Graphics.LEFT);
                    graphics.setColor(16777215);
                    graphics.setStrokeStyle(1);
                    graphics.drawLine(this.shooterX + 14, this.bottomLimit + 4, this.shooterX + 14, screenHeight - 48);
                }
                break;
            default:
        }

        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        // The flying shot's image depends on the mode: a plain ball with a shadow, the dagger, the
        // blast ball or the colour ball.
        if (this.shotFlying) {
            switch (this.playState) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    graphics.drawImage(this.ballShadowImage, this.shotX + 1, this.shotY + 12, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.ballImages[this.shotColor], this.shotX, this.shotY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 4:
                    graphics.drawImage(this.featureBallImages[1], this.shotX, this.shotY - 4, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 11:
                    graphics.drawImage(this.featureBallImages[2], this.shotX, this.shotY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 13:
                    graphics.drawImage(this.featureBallImages[0], this.shotX, this.shotY, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            // At rest the shooter shows the loaded ball and the small preview. During an insert
            // the joining ball is drawn at shotX, shotY.
            switch (this.playState) {
                case 1:
                case 2:
                case 3:
                    graphics.drawImage(this.ballImages[this.currentColor], this.shooterX + 16, screenHeight - 42, Graphics.HCENTER | Graphics.VCENTER);
                    graphics.drawImage(this.nextBallImages[this.nextColor], this.shooterX + 11, screenHeight - 13, Graphics.TOP | Graphics.LEFT);
                    break;
                case 4:
                    graphics.drawImage(this.featureBallImages[1], this.shooterX + 17, screenHeight - 46, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 6:
                case 7:
                case 8:
                    graphics.drawImage(this.ballImages[this.shotColor], this.shotX, this.shotY, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 11:
                    graphics.drawImage(this.featureBallImages[2], this.shooterX + 15, screenHeight - 52, Graphics.HCENTER | Graphics.VCENTER);
                    break;
                case 13:
                    graphics.drawImage(this.featureBallImages[0], this.shooterX + 15, screenHeight - 52, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        // The pause icon is hidden on the closing screen.
        if (this.gameState != 9) {
            graphics.drawImage(this.playPauseImage, baseX + (screenWidth - 16), screenHeight - 10, Graphics.TOP | Graphics.LEFT);
        }

        if (this.blastShowing) {
            this.drawBlasts(graphics);
        }

        if (this.flashActive) {
            this.drawFlash(graphics);
        }

    }

    /**
     * Eleven tiles of 24 pixels cover 264 pixels from a start rounded down to a multiple of 24,
     * enough for the 240-pixel view. baseX 100 starts at 96 and covers 96 to 360.
     */
    private void drawBackground(Graphics graphics) {
        // align the first tile to the 24px grid left of the camera
        int startX = baseX / 24;
        startX *= 24;

        for (int col = 0; col <= 10; ++col) {
            if (this.levelIndex <= 7) {
                graphics.drawImage(this.backgroundTiles[0], startX + col * 24, 20, Graphics.TOP | Graphics.LEFT);
            } else if (this.levelIndex >= 8 && this.levelIndex <= 13) {
                graphics.drawImage(this.backgroundTiles[1], startX + col * 24, 20, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(this.backgroundTiles[2], startX + col * 24, 20, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Same tiling at y 0 for the menus and the splash, always with tile 0. The count uses
     * screenHeight, giving 15 tiles, 360 pixels.
     */
    private void drawTopBand(Graphics graphics) {
        int startX = baseX / 24;
        startX *= 24;

        for (int count = screenHeight / 24 + 2, col = 0; col < count; ++col) {
            graphics.drawImage(this.backgroundTiles[0], startX + col * 24, 0, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Splash-screen scenery: entries 0..13 except the two large swimmer types, then the four type
     * 9 sprites at 18..21, so effects must hold at least 22 entries. Any failure prints its trace
     * and ends the drawing for this frame.
     */
    private void drawActors(Graphics graphics) {
        try {
            for (int i = 0; i <= 13; ++i) {
                if (this.effects[i].type != 2 && this.effects[i].type != 3) {
                    graphics.setClip(baseX + this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                    // Every sprite strip is drawn the same way: clip to the frame box, then shift
                    // the strip left by column*width. frameColumns[type][frame] gives the column.
                    graphics.drawImage(this.effectImages[this.effects[i].type], baseX + this.effects[i].x - this.frameColumns[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
                }
            }

            for (int i = 18; i < 22; ++i) {
                graphics.setClip(baseX + this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                graphics.drawImage(this.effectImages[this.effects[i].type], baseX + this.effects[i].x - this.frameColumns[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Menu scenery from the 14 entries built by spawnStartObjects, skipping type 6.
     */
    private void drawMenuEffects(Graphics graphics) {
        for (int i = 0; i < 14; ++i) {
            if (this.effects[i].type != 6) {
                graphics.setClip(baseX + this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                graphics.drawImage(this.effectImages[this.effects[i].type], baseX + this.effects[i].x - this.frameColumns[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Background layer: every type up to 17 except the small swimmer types and type 7, drawn only
     * when x lies from 40 pixels left of the view to its right edge.
     */
    private void drawVisibleSprites(Graphics graphics) {
        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].type <= 17 && this.effects[i].type != 0 && this.effects[i].type != 1 && this.effects[i].type != 7 && this.effects[i].type != 10 && this.effects[i].type != 11 && this.effects[i].type != 16 && this.effects[i].type != 17 && this.effects[i].x >= baseX - 40 && this.effects[i].x <= baseX + screenWidth) {
                graphics.setClip(this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                graphics.drawImage(this.effectImages[this.effects[i].type], this.effects[i].x - this.frameColumns[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Foreground layer: the small swimmers and type 7, then the crab, which is drawn at the live
     * shooterX rather than at its effect x. The walking crab shows unless crabShooting is set,
     * when the shooting crab shows instead.
     */
    private void drawForegroundSprites(Graphics g) {
        for (int i = 0; i < this.effectCount; ++i) {
            if (this.effects[i].type <= 17) {
                if ((this.effects[i].type == 0 | this.effects[i].type == 1 | this.effects[i].type == 7 | this.effects[i].type == 10 | this.effects[i].type == 11 | this.effects[i].type == 16 | this.effects[i].type == 17) && this.effects[i].x >= baseX - 30 && this.effects[i].x <= baseX + screenWidth) {
                    g.setClip(this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                    g.drawImage(this.effectImages[this.effects[i].type], this.effects[i].x - this.frameColumns[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
                }
            } else if (!this.crabShooting && this.effects[i].type == 18) {
                // The walking crab sits 4 pixels left of the shooter's edge, and its frame comes
                // from frameColumns[18].
                g.setClip(this.shooterX - 4, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                g.drawImage(this.effectImages[18], this.shooterX - 4 - this.frameColumns[18][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
            } else if (this.crabShooting && this.effects[i].type == 19) {
                g.setClip(this.shooterX, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                g.drawImage(this.effectImages[19], this.shooterX - this.frameColumns[19][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, Graphics.TOP | Graphics.LEFT);
            }
        }

    }

    /**
     * Only dots within the 240-pixel view are drawn.
     */
    private void drawPathDots(Graphics g) {
        for (int i = 0; i < this.pathLength; ++i) {
            if (this.pathXs[i] >= baseX && this.pathXs[i] <= baseX + screenWidth) {
                g.drawImage(this.bubbleImage, this.pathXs[i], this.pathYs[i], Graphics.HCENTER | Graphics.VCENTER);
            }
        }

    }

    /**
     * Draws the score as up to 10 digits right-aligned ending at baseX + 88, and lives as one
     * digit at baseX + 154. A score of 0 is drawn as a single 0 glyph.
     */
    private void drawScore(Graphics g) {
        int remaining = this.score;
        int digit = 0;
        if (this.score == 0) {
            g.setClip(baseX + 80, 3, 8, 12);
            g.drawImage(this.numberImage, baseX + 80, 3, Graphics.TOP | Graphics.LEFT);
        } else {
            // digits are drawn right to left, each cut out of an 8px-wide digit strip
            do {
                // numberImage holds 8px digit glyphs, and value v is shown by shifting the strip
                // left by v*8. For 305, 5 lands at x 80, 0 at 72 and 3 at 64.
                int value = remaining % 10;
                // A zero remainder means every digit has been drawn, so no leading zeros appear.
                if (remaining == 0) {
                    break;
                }

                remaining /= 10;
                g.setClip(baseX + 80 - digit * 8, 3, 8, 12);
                g.drawImage(this.numberImage, baseX + 80 - (digit + value) * 8, 3, Graphics.TOP | Graphics.LEFT);
            } while (++digit != 10);
        }

        // Lives is shown as one digit, with the strip shifted by lives * 8.
        g.setClip(baseX + 154, 3, 8, 12);
        g.drawImage(this.numberImage, baseX + 154 - this.lives * 8, 3, Graphics.TOP | Graphics.LEFT);
    }

    private void drawBlasts(Graphics graphics) {
        // Every blastBalls entry must be non-null. Each gets a 50x50 blast frame chosen by
        // blastFrame, offset (-8,-22) from the ball.
        for (int i = 0, count = this.blastBalls.length; i < count; ++i) {
            graphics.setClip(this.blastBalls[i].x - 8, this.blastBalls[i].y - 22, 50, 50);
            graphics.drawImage(this.blastImage, this.blastBalls[i].x - 8 - this.blastFrame * 50, this.blastBalls[i].y - 22, Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Draws four copies of the 56 by 46 twinkle frame flashFrame around the shooter.
     */
    private void drawFlash(Graphics g) {
        g.setClip(baseX, 0, screenWidth, screenHeight);
        g.setClip(this.shooterX + 6, screenHeight - 62, 56, 46);
        g.drawImage(this.twinkleImage, this.shooterX + 6 - this.flashFrame * 56, screenHeight - 62, Graphics.TOP | Graphics.LEFT);
        g.setClip(this.shooterX - 16, screenHeight - 62, 56, 46);
        g.drawImage(this.twinkleImage, this.shooterX - 16 - this.flashFrame * 56, screenHeight - 62, Graphics.TOP | Graphics.LEFT);
        g.setClip(this.shooterX, screenHeight - 82, 56, 46);
        g.drawImage(this.twinkleImage, this.shooterX - this.flashFrame * 56, screenHeight - 82, Graphics.TOP | Graphics.LEFT);
        g.setClip(this.shooterX, screenHeight - 42, 56, 46);
        g.drawImage(this.twinkleImage, this.shooterX - this.flashFrame * 56, screenHeight - 42, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Centres the 240-pixel view on shooterX and keeps it inside the level. For the 316-wide level
     * 0, shooterX under 120 gives baseX 0, over 196 gives 76, and 150 gives 30.
     */
    private void clampCamera() {
        if (this.shooterX < screenWidth >> 1) {
            baseX = 0;
        } else if (this.shooterX > levelLayouts[this.levelIndex][2] - (screenWidth >> 1)) {
            baseX = levelLayouts[this.levelIndex][2] - screenWidth;
        } else {
            baseX = this.shooterX - (screenWidth >> 1);
        }

    }

    private void movePlayer() {
        // moveDirection 1 moves left and 2 moves right, 10px per call. The bound is checked before
        // the step, so a position off a multiple of 10 can pass 0 or the right bound by up to 9px.
        if (this.moveDirection == 1) {
            if (this.shooterX > 0) {
                this.shooterX -= 10;
            }
        } else if (this.moveDirection == 2 && this.shooterX < levelLayouts[this.levelIndex][2] - 34) {
            this.shooterX += 10;
        }

    }

    /**
     * Keys act by gameState and menuPage. Codes 6 and 21, with either sign, select on the main
     * menu, and codes 7 and 22 pause play, go back, or exit. The number keys 2, 4, 5, 6 and 8 do
     * the rest, and any other key is mapped through getGameAction to one of those and handled by
     * calling this method again.
     */
    public final void keyPressed(int keyCode) {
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
                            selectMenuItem();
                    }
                    break;
            }
            // Every key other than 4 and 6 stops movement.
            moveDirection = 0;
            return;
        }

        if ((Math.abs(keyCode) == 7) || (Math.abs(keyCode) == 22)) {
            switch (gameState) {
                // play state
                case 0:
                    // Pauses play, with music stopped and the level's scenery list rebuilt.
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
                        // Back from any page resets the menu cursor and drops the help text.
                        cursor = 0;
                        helpText = null;
                    }
                    break;
                case 9:
                    // state 9 exits only once frameCounter has passed 10; before that the
                    // key does nothing
                    if (frameCounter > 10) {
                        midlet.exitApplication();
                    }
                    break;
            }
            moveDirection = 0;
            return;
        }

        if (keyCode == Canvas.KEY_NUM4) {
            // left and right set moveDirection so keyRepeated re-sends them while held; every other
            // key clears it, so its repeats do nothing
            moveDirection = 1;
            switch (gameState) {
                case 3:
                    // Flips between the two choices of the life-lost dialog.
                    pageRow = (byte) (1 - pageRow);
                    break;
                case 6:
                    // On the settings page, 4 and 6 toggle the flag of the current row just as 5
                    // does, and save at once.
                    if (menuPage == 2) {
                        if (pageRow == 0) {
                            musicOn = !musicOn;
                        } else if (pageRow == 1) {
                            vibrationOn = !vibrationOn;
                        } else {
                            aimVisible = !aimVisible;
                        }
                        saveSettings();
                    }
                    break;
            }
            return;

        } else if (keyCode == Canvas.KEY_NUM6) {
            moveDirection = 2;
            switch (gameState) {
                case 3:
                    pageRow = (byte) (1 - pageRow);
                    break;
                case 6:
                    if (menuPage == 2) {
                        if (pageRow == 0) {
                            musicOn = !musicOn;
                        } else if (pageRow == 1) {
                            vibrationOn = !vibrationOn;
                        } else {
                            aimVisible = !aimVisible;
                        }
                        saveSettings();
                    }
                    break;
            }
            return;

        } else if (keyCode == Canvas.KEY_NUM2) {
            switch (gameState) {
                case 6:
                    if (menuPage == 0) {
                        // Moving up from the top row wraps to the bottom, and the 8 key wraps the
                        // other way.
                        cursor = (byte) (((cursor - 1) + itemCount) % itemCount);
                    } else if (menuPage == 2) {
                        // the options page has three wrapping rows, choosing musicOn, vibrationOn
                        // or aimVisible
                        pageRow = (byte) (((pageRow - 1) + 3) % 3);
                    } else if (menuPage == 3) {
                        // Help scrolls up one row and stops at 0. The 8 key scrolls down and stops
                        // at 39.
                        pageRow = (byte) (pageRow - ((pageRow == 0) ? 0 : 1));
                    }
                    break;
                case 4:
                    pageRow = (byte) (1 - pageRow);
                    break;
                case 2:
                    // The map cursor steps back a level and stops at 0. The 8 key steps forward
                    // and stops at bestLevel.
                    cursor = (byte) (cursor - ((cursor > 0) ? 1 : 0));
                    break;
                // During play the 2 key swaps the loaded and preview colours, except in colour
                // mode.
                case 0:
                    // swap current and next ball
                    if (playState != 13) {
                        byte t = currentColor;
                        currentColor = nextColor;
                        nextColor = t;
                    }
                    break;
            }
            moveDirection = 0;
            return;

        } else if (keyCode == Canvas.KEY_NUM8) {
            switch (gameState) {
                case 6:
                    if (menuPage == 0) {
                        cursor = (byte) ((cursor + 1) % itemCount);
                    } else if (menuPage == 2) {
                        pageRow = (byte) ((pageRow + 1) % 3);
                    } else if (menuPage == 3) {
                        pageRow = (byte) (pageRow + ((pageRow == 39) ? 0 : 1));
                    }
                    break;
                case 4:
                    pageRow = (byte) (1 - pageRow);
                    break;
                case 2:
                    cursor = (byte) (cursor + ((cursor < bestLevel) ? 1
                            : 0));
                    break;
            }
            moveDirection = 0;
            return;

        } else if (keyCode == Canvas.KEY_NUM5) {
            switch (gameState) {
                case 6:
                    switch (menuPage) {
                        case 1:
                        case 3:
                        case 4:
                            break;
                        //option menu
                        case 2:
                            if (pageRow == 0) {
                                musicOn = !musicOn;
                            } else if (pageRow == 1) {
                                vibrationOn = !vibrationOn;
                            } else {
                                aimVisible = !aimVisible;
                            }
                            saveSettings();
                            break;
                        default:
                            selectMenuItem();
                    }
                    break;

                case 2: {
                    // cursor serves as both level cursor and menu cursor; it is reset so the
                    // menu cursor starts at the top
                    levelIndex = cursor;
                    // setupLevel sets gameState 0 itself, and the explicit assignment below keeps
                    // it.
                    setupLevel(levelIndex);
                    cursor = 0;
                    animFrame3 = 0;
                    playMusic();
                    gameState = 0;
                    break;
                }

                case 0: {
                    if (playState == 1 || playState == 2
                            || playState == 3 || playState == 4
                            || playState == 11 || playState == 13) {
                        // shotFlying allows one shot at a time; a fire press during a shot is
                        // ignored
                        if (!shotFlying) {
                            // Colour rotation on fire: the shot takes the loaded colour, the
                            // preview moves into the shooter, and a new preview is drawn from the
                            // chain.
                            shotColor = currentColor;
                            currentColor = nextColor;

                            if (activeBubbleCount != 0) {
                                int s = Math.abs(random.nextInt()) % activeBubbleCount;
                                nextColor = (byte) bubbleColors[s];                                
                            }
                            // The shot starts centred on the shooter, at rest height.
                            shotX = shooterX + 16;
                            shotY = screenHeight - 42;

                            shotFlying = true;
                            crabShooting = true;
                            // Only the flag of the current mode is set. In states 2 and 3 landing
                            // relies on shotJoins set by the bonus, and in state 13 run calls
                            // checkColorHit on its own.
                            if (playState == 1) {
                                shotJoins = true;
                            } else if (playState == 4) {
                                daggerShot = true;
                            } else if (playState == 11) {
                                blastShot = true;
                            }
                        }
                    }
                    break;
                }

                case 7: {
                    // From the splash to the menu: menu scenery replaces the play list and the
                    // splash image is released.
                    spawnStartObjects();
                    splashImage = null;
                    frameCounter = 0;
                    animFrame3 = 0;
                    pageRow = 0;
                    stopMusic();
                    gameState = 6;
                    break;
                }

                case 4: {
                    // Resume plays music and rebuilds the scenery. The other choice opens the menu
                    // with a resume row, itemCount 6.
                    if (pageRow == 0) {
                        playMusic();
                        spawnObjects(levelIndex);
                        gameState = 0;
                    } else {
                        spawnStartObjects();
                        itemCount = 6;
                        animFrame3 = 0;
                        frameCounter = 0;
                        stopMusic();
                        gameState = 6;
                    }
                    break;
                }

                case 3: {
                    // Retry replays the same level and keeps the score and lives. The other choice
                    // goes to game over.
                    if (pageRow == 0) {
                        setupLevel(levelIndex);
                        playMusic();
                    } else {
                        frameCounter = 0;
                        gameState = 5;
                    }
                    break;
                }
            }

            moveDirection = 0;
            return;
        }

        // map game actions onto the number keys
        switch (getGameAction(keyCode)) {
            case Canvas.UP:
                keyPressed(Canvas.KEY_NUM2);
                return;
            case Canvas.LEFT:
                keyPressed(Canvas.KEY_NUM4);
                return;
            case Canvas.RIGHT:
                keyPressed(Canvas.KEY_NUM6);
                return;
            case Canvas.DOWN:
                keyPressed(Canvas.KEY_NUM8);
                // DOWN ends with break rather than return, which leaves the method the same way.
                break;
            case Canvas.FIRE:
                keyPressed(Canvas.KEY_NUM5);
                return;
        }
    }

    /**
     * Any release stops movement, even a release of a key other than the one held.
     */
    public final void keyReleased(int i) {
        moveDirection = 0;
    }

    /**
     * A held key is re-sent through keyPressed, so on the settings page a held 4 or 6 toggles its
     * flag again on every repeat and saves each time.
     */
    public final void keyRepeated(int i) {
        if (moveDirection != 0) {
            keyPressed(i);
        }
    }

    /**
     * The parameters hide the static fields, hence the class-qualified names on the right.
     */
    public final void sizeChanged(int screenWidth, int screenHeight) {
        displayWidth = screenWidth;
        displayHeight = screenHeight;
        offsetX = (screenWidth - GameScreen.screenWidth) >> 1;
        offsetY = (screenHeight - GameScreen.screenHeight) >> 1;
    }

    public final void showNotify() {
    }

    /**
     * Going to the background during play or pause lands on the pause screen with music stopped.
     * On the menu the music only stops.
     */
    public final void hideNotify() {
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
        int lineEnd = -1;
        int penX = 0;
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();

        // each pass draws one line; j jumps past the break character at lineEnd, so the space or
        // newline that ended the line is not drawn
        for (int j = 0; j < chars.length; j = lineEnd + 1) {
            int lineWidth = 0;
            int index = j;
            int wordWidth = 0;
            int lineStart = j;


            // words are measured until the pending one would reach width; lineWidth holds only
            // whole words, so the pending word moves to the next line; a line's first word is
            // measured to its end even when it is wider than width, so it stands alone on its line
            while (lineWidth + wordWidth < width || lineEnd < j) {
                if (index == chars.length || chars[index] == '\n') {
                    lineWidth += wordWidth;
                    lineEnd = index;
                    break;
                }

                if (chars[index] == ' ') {
                    lineWidth += wordWidth;
                    lineEnd = index;
                    wordWidth = 3;
                } else if (chars[index] > ' ' && chars[index] <= '}') {
                    // Codes '!' to '}' map to glyphs 0..92. Other characters below '!' add nothing
                    // to the measured width but 3 pixels when drawn, and characters above '}' are
                    // skipped in both passes.
                    wordWidth += fontCharWidths[fontIndex][chars[index] - 33];
                }

                index++;
            }

            if (align == 0) {
                penX = x;
            } else if (align == 1) {
                penX = x + (width - lineWidth >> 1);
            } else {
                penX = x - lineWidth;
            }

            int i = lineStart;

            for (; i < lineEnd; i++) {
                int glyphIndex = chars[i] - 33;

                if (chars[i] <= ' ') {
                    penX += 3;
                } else if (chars[i] <= '}') {
                    // clipRect narrows the current clip to one glyph cell, and the clip is
                    // restored after each character.
                    graphics.clipRect(penX, y, fontCharWidths[fontIndex][glyphIndex],
                            fontCellSizes[fontIndex][1]);
                    // Glyphs are stored 16 to a column: the column is index >> 4 and the row index
                    // & 15. 'A' is glyph 32, so with font 0 the image is drawn 26 pixels to the
                    // left, in column 2, at row 0.
                    graphics.drawImage(
                            fontImages[fontIndex],
                            penX - (glyphIndex >> 4) * fontCellSizes[fontIndex][0],
                            y - (glyphIndex & 0xf) * fontCellSizes[fontIndex][1],
                            Graphics.TOP | Graphics.LEFT);
                    penX += fontCharWidths[fontIndex][glyphIndex] + 1;
                }

                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            }

            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
            // Both fonts use a 15-pixel line height.
            y += 15;
        }

        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    private void showNameInput() {
        if (nameBox == null) {
            // Names are capped at 10 characters of any kind.
            nameBox = new TextBox("Enter Your Name", "", 10, TextField.ANY);
            okCommand = new Command("OK", Command.OK, 1);
            cancelCommand = new Command("CANCEL", Command.CANCEL, 1);
            nameBox.addCommand(okCommand);
            nameBox.addCommand(cancelCommand);
            nameBox.setCommandListener(this);
        }
        // The canvas stays behind the box, and commandAction switches the display back to it.
        Display.getDisplay(midlet).setCurrent(nameBox);
    }

    public final void commandAction(Command command, Displayable display) {
        if (command == okCommand) {
            // OK with an empty name does nothing and leaves the box open.
            if (nameBox.getString() != null && nameBox.getString().length() > 0) {
                pendingText = nameBox.getString();
                nameBox.removeCommand(okCommand);
                nameBox.removeCommand(cancelCommand);
                okCommand = null;
                cancelCommand = null;
                nameBox = null;
                // The table is updated before it is saved, so the store receives the new entry.
                insertHighScore();
                saveScores();
                itemCount = 5;
                spawnStartObjects();
                stopMusic();
                gameState = 6;
                Display.getDisplay(midlet).setCurrent(this);
            }
        } else if (command == cancelCommand) {
            nameBox.removeCommand(okCommand);
            nameBox.removeCommand(cancelCommand);
            okCommand = null;
            cancelCommand = null;
            nameBox = null;
            itemCount = 5;
            spawnStartObjects();
            stopMusic();
            gameState = 6;
            Display.getDisplay(midlet).setCurrent(this);
        }
    }

    /**
     * A score above the fifth entry opens the name box. The menu state is set either way, but its
     * scenery list is built here only when no name is asked for, and the command handler builds it
     * otherwise.
     */
    private void checkHighScore(int score) {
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

    /**
     * Puts currentScore in the last slot and moves it up while it beats the entry above. With 500,
     * 400, 300, 200, 100 and a new 350, the table becomes 500, 400, 350, 300, 200. An equal score
     * stays below the older entry.
     */
    private void insertHighScore() {
        if (currentScore > highScores[4]) {
            highScores[4] = currentScore;
            highScoreNames[4] = pendingText;
            for (int i = 4; i > 0; i--) {
                if (highScores[i] > highScores[i - 1]) {
                    int tempScore = currentScore;
                    String tempName = pendingText;
                    highScores[i] = highScores[i - 1];
                    highScoreNames[i] = highScoreNames[i - 1];
                    highScores[i - 1] = tempScore;
                    highScoreNames[i - 1] = tempName;
                } else {
                    // Setting i to 0 ends the loop once the new entry is in place.
                    i = 0;
                }
            }
        }
    }

    /**
     * Each of the five entries is its own record, an int score followed by a UTF name. A new store
     * gets five default records, which RMS numbers 1..5. Otherwise record i fills table index i -
     * 1, read from the last ID down. Any failure leaves the defaults from the field initialisers.
     */
    private void loadScores() {
        try {
            recordStore = RecordStore.openRecordStore("ANGLEBALLSCORE", true);

            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(60);
                DataOutputStream output = new DataOutputStream(byteOutput);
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
                // getNextRecordID() - 1 is the last ID used, 5 in a store written only by this
                // class.
                for (int i = recordStore.getNextRecordID() - 1; i > 0; i--) {
                    byte[] recordData = recordStore.getRecord(i);
                    DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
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

    /**
     * Overwrites records 1..5, so the five records created by loadScores must exist. Failures are
     * ignored, and the table in memory stays as it is.
     */
    private void saveScores() {
        try {
            recordStore = RecordStore.openRecordStore("ANGLEBALLSCORE", true);

            for (int i = 1; i < 6; i++) {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(60);
                DataOutputStream output = new DataOutputStream(byteOutput);
                output.writeInt(highScores[i - 1]);
                output.writeUTF(highScoreNames[i - 1]);
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                byteOutput.close();
                recordStore.setRecord(i, b, 0, b.length);
            }
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private void loadSettings() {
        try {
            // record 1 holds two booleans, musicOn then vibrationOn; readers and writers must keep
            // this order; aimVisible is not stored and resets each run
            RecordStore settingsStore = RecordStore.openRecordStore("ANGLEBALLSETTINGS", true);

            if (settingsStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(60);
                DataOutputStream output = new DataOutputStream(byteOutput);
                output.writeBoolean(musicOn);
                output.writeBoolean(vibrationOn);
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                byteOutput.close();
                settingsStore.addRecord(b, 0, b.length);
            } else {
                byte[] recordData = settingsStore.getRecord(1);
                DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
                musicOn = dataInput.readBoolean();
                vibrationOn = dataInput.readBoolean();
                dataInput.close();
            }

            settingsStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    /**
     * Overwrites record 1 with the same two booleans in the order loadSettings reads them.
     */
    private void saveSettings() {
        try {
            RecordStore settingsStore = RecordStore.openRecordStore("ANGLEBALLSETTINGS", true);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(60);
            DataOutputStream output = new DataOutputStream(byteOutput);
            output.writeBoolean(musicOn);
            output.writeBoolean(vibrationOn);
            output.flush();
            output.close();
            byte[] b = byteOutput.toByteArray();
            byteOutput.close();
            settingsStore.setRecord(1, b, 0, b.length);
            settingsStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }


    /**
     * Only a higher level is saved, so replaying earlier levels never lowers the stored value.
     */
    private void updateBestLevel(int level) {
        if (level > bestLevel) {
            bestLevel = level;
            saveLevel();
        }
    }

    /**
     * Record 1 holds bestLevel as one int. A new store starts it at 0, so only the first level
     * shows on the map.
     */
    private void loadLevel() {
        try {
            recordStore = RecordStore.openRecordStore("ANGLEBALLLEVEL", true);

            if (recordStore.getNumRecords() == 0) {
                ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(60);
                DataOutputStream output = new DataOutputStream(byteOutput);
                bestLevel = 0;
                output.writeInt(bestLevel);
                output.flush();
                output.close();
                byte[] b = byteOutput.toByteArray();
                recordStore.addRecord(b, 0, b.length);
                byteOutput.close();
            } else {
                byte[] recordData = recordStore.getRecord(1);
                DataInputStream dataInput = new DataInputStream(new ByteArrayInputStream(recordData, 0, recordData.length));
                bestLevel = dataInput.readInt();
                dataInput.close();
            }

            recordStore.closeRecordStore();
        } catch (Exception exception) {
            System.out.println("ERROR get level : " + exception);
        }
    }

    /**
     * Overwrites record 1, which loadLevel creates on first use.
     */
    private void saveLevel() {
        try {
            recordStore = RecordStore.openRecordStore("ANGLEBALLLEVEL", true);
            ByteArrayOutputStream byteOutput = new ByteArrayOutputStream(60);
            DataOutputStream output = new DataOutputStream(byteOutput);
            output.writeInt(bestLevel);
            output.flush();
            output.close();
            byte[] b = byteOutput.toByteArray();
            byteOutput.close();
            recordStore.setRecord(1, b, 0, b.length);
            recordStore.closeRecordStore();
        } catch (Exception exception) {
        }
    }

    private void playMusic() {
        try {
            // music plays only when musicOn is set; the player is created once and reused, and
            // loop count -1 repeats it indefinitely
            if (musicOn) {
                if (musicPlayer == null) {
                    // The MIDI resource is opened only once. After stopMusic, start resumes from
                    // the point where playback stopped.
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
            // Only a started player is stopped. A player that was never created, or is already
            // stopped, is left alone.
            if (musicPlayer != null && musicPlayer.getState() == Player.STARTED) {
                musicPlayer.stop();
            }
        } catch (Exception e) {
            System.out.println("Exception at stop music");
        }
    }

    private void vibrate() {
        // vibration happens only when vibrationOn is set
        if (vibrationOn) {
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
        // cos(180) becomes sin(-90), which sin maps to 270 and returns -16384.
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
        // Negative angles add 360 after the remainder, so -90 becomes 270. Exactly 360 reaches the
        // last branch and gives -sineTable[0], which is 0.
        if (degree < 0) {
            degree = degree % 360 + 360;
        } else if (degree > 360) {
            degree = degree % 360;
        }
        // Each quadrant reflects onto the 0..90 table: sin(100) is sineTable[80], sin(200) is
        // -sineTable[20] and sin(300) is -sineTable[60].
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
        if (difX == 0 || difY == 0) {
            t = 0;
        } else {
            // t is the tangent of the angle to the longer axis scaled by 1024, so it stays in
            // 0..1024. A difference of 12 in x and 9 in y gives 768.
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

                // these starting indexes only skip ahead to shorten the linear scan of tangentTable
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

                // Scans to the first table entry at least t, which rounds the angle up. For 768
                // the scan starts at 28 and stops at 37, since entry 36 is 744 and entry 37 is
                // 772.
                while (t > tangentTable[d]) {
                    d++;
                }
                break;
        }

        // When y is the longer side, the table angle is measured from the y axis, so it becomes 90
        // - d.
        d = difX < difY ? 90 - d : d;

        // Angles follow screen axes: 0 points right and 90 points down. Going left mirrors to 180
        // - d and going up to 360 - d, so from (0, 0) to (-10, -10) the value runs 45, then 135,
        // then 225.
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
        // quadrant is 0 or 2 for angles 315..44 and 135..224, near the x axis, where the x
        // difference divided by cos is used; elsewhere the y difference divided by sin is used, so
        // the divisor is at least 11585 in size. With dx 12, dy 9 and angle 37, (12 << 14) /
        // sin(53) = 196608 / 13085 = 15.
        int quadrant = ((alpha + 45) % 360) / 90;
        return (quadrant == 0 || quadrant == 2)
                ? Math.abs(((targetX - x0) << 14) / sin(90 - alpha))
                : Math.abs(((targetY - y0) << 14) / sin(alpha));
    }

    // Each row is one path segment: {x1, y1, x2, y2}
    private void loadPathSegments() {

        // Every level's first row is a horizontal or vertical lead-in exactly 1000 units long. It
        // starts far outside the area the other points use (x 16 to 449, y 27 to 265) and ends on
        // the start of the second row. When editing a level, keep that 1000 length and move the
        // lead-in's end point together with the second row. Rows run in travel order, so swapping
        // two of them changes the route. The row count differs per level (25 in level 0, 47 in
        // level 1, 21 in level 3), so anything walking the path has to use pathSegments.length
        // rather than a fixed count.
        try {

            // There is no default branch. Any index outside 0 to 19 leaves pathSegments exactly as
            // it was, which is null if no level has loaded yet.
            switch (levelIndex) {

                case 0:

                    // Level 0's lead-in enters from the right along y 39. The rows then zig-zag
                    // left and right across the level, each row starting where the one before
                    // ends.
                    pathSegments = new int[][]{

                        {1284, 39, 284, 39},
                        {284, 39, 80, 39},
                        {80, 39, 57, 40},
                        {57, 40, 39, 51},
                        {39, 51, 36, 64},
                        {36, 64, 39, 77},
                        {39, 77, 50, 86},
                        {50, 86, 249, 86},
                        {249, 86, 268, 94},
                        {268, 94, 281, 103},
                        {281, 103, 287, 114},
                        {287, 114, 278, 133},
                        {278, 133, 261, 140},
                        {261, 140, 76, 140},
                        {76, 140, 55, 145},
                        {55, 145, 40, 154},
                        {40, 150, 34, 171},
                        {34, 171, 43, 187},
                        {43, 187, 253, 187},
                        {253, 187, 270, 199},
                        {270, 199, 280, 209},
                        {280, 209, 284, 219},
                        {284, 219, 281, 235},
                        {281, 235, 263, 243},
                        {263, 243, 38, 243}
                    };
                    break;

                case 1:
                    // Level 1's lead-in drops straight down x 247 onto the route's first point at
                    // y 163.
                    pathSegments = new int[][]{
                        {247, -837, 247, 163},
                        {247, 163, 228, 195},
                        {228, 195, 203, 221},
                        {203, 221, 173, 237},
                        {173, 237, 137, 244},
                        {137, 244, 103, 238},
                        {103, 238, 72, 222},
                        {72, 222, 52, 200},
                        {52, 200, 39, 174},
                        {39, 174, 34, 143},
                        {34, 143, 41, 104},
                        {41, 104, 60, 76},
                        {60, 76, 83, 57},
                        {83, 57, 115, 51},
                        {115, 51, 143, 56},
                        {143, 56, 169, 73},
                        {169, 73, 184, 99},
                        {184, 99, 186, 136},
                        {186, 136, 170, 169},
                        {170, 169, 141, 185},
                        {141, 185, 111, 180},
                        {111, 180, 93, 161},
                        {93, 161, 88, 138},
                        {88, 138, 98, 117},
                        {98, 117, 115, 111},
                        {115, 111, 125, 120},
                        {125, 120, 124, 134},
                        {124, 134, 124, 147},
                        {124, 147, 132, 151},
                        {132, 151, 150, 148},
                        {150, 148, 160, 125},
                        {160, 125, 154, 100},
                        {154, 100, 131, 80},
                        {131, 80, 103, 80},
                        {103, 80, 79, 94},
                        {79, 94, 64, 117},
                        {64, 117, 61, 147},
                        {61, 147, 70, 177},
                        {70, 177, 89, 198},
                        {89, 198, 115, 211},
                        {115, 211, 145, 211},
                        {145, 211, 174, 199},
                        {174, 199, 200, 173},
                        {200, 173, 212, 139},
                        {212, 139, 212, 105},
                        {212, 105, 202, 77},
                        {202, 77, 182, 56}
                    };
                    break;

                case 2:
                    // Level 2's lead-in comes from the left along y 168.
                    pathSegments = new int[][]{
                        {-970, 168, 30, 168},
                        {30, 168, 107, 166},
                        {107, 166, 133, 161},
                        {133, 161, 147, 154},
                        {147, 154, 157, 130},
                        {157, 130, 165, 101},
                        {165, 101, 184, 66},
                        {184, 66, 215, 43},
                        {215, 43, 259, 32},
                        {259, 32, 313, 31},
                        {313, 31, 375, 52},
                        {375, 52, 413, 92},
                        {413, 92, 422, 130},
                        {422, 130, 414, 148},
                        {414, 148, 391, 146},
                        {391, 146, 371, 102},
                        {371, 102, 335, 74},
                        {335, 74, 268, 64},
                        {268, 64, 218, 90},
                        {218, 90, 203, 125},
                        {203, 125, 214, 156},
                        {214, 156, 241, 162},
                        {241, 162, 264, 145},
                        {264, 145, 271, 124},
                        {271, 124, 288, 110},
                        {288, 110, 308, 114},
                        {308, 114, 313, 168},
                        {313, 168, 306, 189},
                        {306, 189, 292, 200},
                        {292, 200, 159, 202},
                        {159, 202, 137, 206},
                        {137, 206, 123, 220},
                        {123, 220, 125, 242},
                        {125, 242, 150, 256},
                        {150, 256, 392, 256}
                    };
                    break;

                case 3:

                    // Level 3's lead-in rises from below along x 32.
                    pathSegments = new int[][]{
                        {32, 1203, 32, 203},
                        {32, 203, 177, 59},
                        {177, 59, 187, 48},
                        {187, 48, 203, 53},
                        {203, 53, 351, 190},
                        {351, 190, 362, 210},
                        {362, 210, 345, 219},
                        {345, 219, 323, 209},
                        {323, 209, 215, 103},
                        {215, 103, 204, 91},
                        {204, 91, 188, 98},
                        {188, 98, 86, 195},
                        {86, 195, 72, 207},
                        {72, 207, 77, 218},
                        {77, 218, 93, 220},
                        {93, 220, 109, 210},
                        {109, 210, 183, 139},
                        {183, 139, 193, 126},
                        {193, 126, 208, 132},
                        {208, 132, 286, 210},
                        {286, 214, 274, 231}
                    };

                    break;

                case 4:

                    // Level 4's lead-in comes from the left along y 244.
                    pathSegments = new int[][]{
                        {-984, 244, 16, 244},
                        {16, 244, 96, 244},
                        {96, 244, 115, 242},
                        {115, 242, 132, 232},
                        {132, 232, 143, 216},
                        {143, 216, 141, 195},
                        {141, 195, 125, 180},
                        {125, 180, 106, 174},
                        {106, 174, 83, 169},
                        {83, 169, 66, 157},
                        {66, 157, 61, 134},
                        {61, 134, 67, 116},
                        {67, 116, 84, 105},
                        {84, 105, 103, 100},
                        {103, 100, 123, 95},
                        {123, 95, 137, 82},
                        {137, 82, 143, 63},
                        {143, 63, 150, 45},
                        {150, 45, 171, 31},
                        {171, 31, 195, 30},
                        {195, 30, 216, 43},
                        {216, 43, 225, 65},
                        {225, 65, 232, 84},
                        {232, 84, 258, 100},
                        {258, 100, 286, 104},
                        {286, 104, 304, 118},
                        {304, 118, 309, 139},
                        {309, 139, 299, 157},
                        {299, 157, 278, 170},
                        {278, 170, 248, 177},
                        {248, 177, 229, 194},
                        {229, 194, 228, 221},
                        {228, 221, 244, 239},
                        {244, 239, 277, 244},
                        {277, 244, 350, 244}
                    };
                    break;

                case 5:

                    // Level 5's lead-in comes from the right along y 88.
                    pathSegments = new int[][]{
                        {1228, 88, 228, 88},
                        {228, 88, 216, 59},
                        {216, 59, 197, 44},
                        {197, 44, 84, 40},
                        {84, 40, 55, 49},
                        {55, 49, 35, 73},
                        {35, 73, 62, 107},
                        {62, 107, 130, 115},
                        {130, 115, 157, 131},
                        {157, 131, 153, 164},
                        {153, 164, 124, 180},
                        {124, 180, 72, 187},
                        {72, 187, 47, 202},
                        {47, 202, 63, 233},
                        {63, 233, 193, 240},
                        {193, 240, 214, 221},
                        {214, 221, 215, 184},
                        {215, 184, 229, 163},
                        {229, 163, 261, 167},
                        {261, 167, 267, 221},
                        {267, 221, 288, 240},
                        {288, 240, 410, 241},
                        {410, 241, 439, 221},
                        {439, 221, 428, 192},
                        {428, 192, 372, 184},
                        {372, 184, 337, 174},
                        {337, 174, 321, 148},
                        {321, 148, 344, 123},
                        {344, 123, 421, 108},
                        {421, 108, 449, 82},
                        {449, 82, 433, 49},
                        {433, 49, 303, 45},
                        {303, 45, 275, 52},
                        {275, 52, 264, 88}
                    };
                    break;

                case 6:

                    // Level 6's lead-in drops down x 28.
                    pathSegments = new int[][]{
                        {28, -925, 28, 75},
                        {28, 75, 42, 96},
                        {42, 96, 67, 104},
                        {67, 104, 88, 92},
                        {88, 92, 97, 66},
                        {97, 66, 105, 43},
                        {105, 43, 126, 32},
                        {126, 32, 151, 38},
                        {151, 38, 164, 60},
                        {164, 60, 170, 86},
                        {170, 86, 191, 104},
                        {191, 104, 218, 98},
                        {218, 98, 231, 75},
                        {231, 75, 239, 45},
                        {239, 45, 264, 30},
                        {264, 30, 290, 42},
                        {290, 42, 300, 72},
                        {300, 72, 317, 98},
                        {317, 98, 341, 105},
                        {341, 105, 363, 123},
                        {363, 123, 363, 156},
                        {363, 156, 340, 176},
                        {340, 176, 317, 183},
                        {317, 183, 302, 203},
                        {302, 203, 295, 230},
                        {295, 230, 275, 251},
                        {275, 251, 248, 246},
                        {248, 246, 233, 227},
                        {233, 227, 230, 203},
                        {230, 203, 214, 183},
                        {214, 183, 189, 180},
                        {189, 180, 168, 198},
                        {168, 198, 162, 228},
                        {162, 228, 145, 248},
                        {145, 248, 119, 250},
                        {119, 250, 102, 236},
                        {102, 236, 97, 208},
                        {97, 208, 81, 185},
                        {81, 185, 50, 183},
                        {50, 183, 33, 199},
                        {33, 199, 30, 242}
                    };
                    break;

                case 7:

                    // Level 7's lead-in comes from the right along y 103, and with 65 rows it has
                    // the longest route of the set.
                    pathSegments = new int[][]{
                        {1314, 103, 314, 103},
                        {314, 103, 284, 79},
                        {284, 79, 252, 58},
                        {252, 58, 213, 43},
                        {213, 43, 174, 37},
                        {174, 37, 125, 42},
                        {125, 42, 91, 57},
                        {91, 57, 52, 86},
                        {52, 86, 26, 112},
                        {26, 112, 27, 125},
                        {27, 125, 37, 134},
                        {37, 134, 58, 116},
                        {58, 116, 84, 94},
                        {84, 94, 115, 76},
                        {115, 76, 160, 69},
                        {160, 69, 195, 70},
                        {195, 70, 230, 81},
                        {230, 81, 266, 100},
                        {266, 100, 289, 117},
                        {289, 117, 295, 132},
                        {295, 134, 286, 143},
                        {286, 143, 259, 125},
                        {259, 125, 236, 111},
                        {236, 111, 210, 99},
                        {210, 99, 185, 95},
                        {185, 95, 163, 93},
                        {163, 93, 133, 96},
                        {133, 96, 105, 108},
                        {105, 108, 84, 124},
                        {84, 124, 62, 140},
                        {62, 140, 54, 153},
                        {54, 153, 55, 167},
                        {55, 167, 66, 171},
                        {66, 171, 78, 160},
                        {78, 160, 96, 143},
                        {96, 143, 121, 129},
                        {121, 129, 154, 119},
                        {154, 119, 194, 122},
                        {194, 122, 224, 133},
                        {224, 133, 254, 147},
                        {254, 147, 269, 163},
                        {269, 163, 269, 179},
                        {269, 179, 260, 187},
                        {256, 187, 250, 177},
                        {250, 177, 223, 160},
                        {223, 160, 184, 148},
                        {184, 148, 148, 151},
                        {148, 151, 114, 163},
                        {114, 163, 92, 181},
                        {92, 181, 86, 193},
                        {86, 193, 89, 206},
                        {93, 206, 103, 204},
                        {103, 206, 121, 188},
                        {121, 188, 158, 173},
                        {158, 173, 199, 179},
                        {199, 179, 236, 199},
                        {236, 199, 245, 208},
                        {245, 208, 243, 221},
                        {243, 221, 235, 227},
                        {235, 227, 212, 214},
                        {212, 214, 184, 203},
                        {184, 203, 123, 218},
                        {123, 218, 103, 237},
                        {103, 237, 91, 246},
                        {91, 246, 52, 249}
                    };
                    break;

                case 8:
                    // Level 8's lead-in drops down x 166.
                    pathSegments = new int[][]{
                        //Starts a straight down
                        {166, -956, 166, 44},
                        //---------------------Lower left Checkmark---------------------
                        {166, 44, 281, 217},
                        {281, 217, 284, 231},
                        {284, 231, 272, 248},
                        {272, 248, 260, 250},
                        {260, 250, 50, 250},
                        {50, 250, 31, 245},
                        {31, 245, 25, 226},
                        {25, 226, 34, 216},
                        {34, 216, 228, 216},
                        {228, 216, 239, 209},
                        {239, 209, 238, 197},
                        {238, 197, 45, 197},
                        {45, 197, 29, 193},
                        {29, 193, 27, 177},
                        {27, 177, 41, 169},
                        {41, 169, 176, 170},
                        {176, 170, 190, 165},
                        {190, 165, 190, 151},
                        {190, 151, 38, 151},
                        {38, 151, 28, 143},
                        {28, 143, 28, 129},
                        {28, 129, 127, 124},
                        {127, 124, 139, 115},
                        {139, 115, 136, 104},
                        {136, 104, 41, 104},
                        {41, 104, 27, 97},
                        {27, 97, 28, 80},
                        {28, 80, 43, 67},
                        {43, 67, 124, 67},};
                    break;

                case 9:
                    // Level 9's lead-in comes from the left along y 236.
                    pathSegments = new int[][]{
                        //Starts at bottom of first loop
                        {-981, 236, 19, 236},
                        //First loop
                        {19, 236, 77, 237},
                        {77, 237, 93, 231},
                        {93, 231, 94, 222},
                        {94, 222, 58, 170},
                        {58, 170, 58, 155},
                        {58, 155, 66, 146},
                        {66, 146, 117, 140},
                        {117, 140, 127, 146},
                        {127, 146, 163, 226},
                        {163, 226, 177, 237},
                        {177, 237, 195, 238},
                        {195, 238, 206, 229},
                        {206, 229, 161, 90},
                        //Top of the right half
                        {161, 90, 164, 78},
                        {164, 78, 173, 69},
                        {173, 69, 226, 63},
                        {226, 63, 240, 68},
                        {240, 68, 247, 82},
                        {247, 82, 282, 230},
                        //Top of left half
                        {282, 230, 292, 238},
                        {292, 238, 321, 239},
                        {321, 239, 335, 229},
                        {335, 229, 297, 48},
                        //Start of second right half
                        {297, 48, 304, 38},
                        {304, 38, 315, 34},
                        {315, 34, 353, 31},
                        {353, 31, 365, 39},
                        {365, 39, 406, 234},
                    };
                    break;

                case 10:
                    // Level 10's lead-in drops down x 202.
                    pathSegments = new int[][]{
                        //Starts above the top final spiral
                        {202, -958, 202, 42},
                        {202, 42, 221, 65},
                        {221, 65, 237, 106},
                        {237, 106, 238, 151},
                        {238, 151, 222, 197},
                        {222, 197, 180, 235},
                        {180, 235, 152, 245},
                        {152, 245, 110, 244},
                        {110, 244, 80, 223},
                        {80, 223, 54, 188},
                        {54, 188, 43, 138},
                        {43, 138, 49, 103},
                        {49, 103, 72, 71},
                        {72, 71, 104, 48},
                        {104, 48, 145, 42},
                        {145, 42, 178, 57},
                        {178, 57, 204, 86},
                        {204, 86, 216, 133},
                        {216, 133, 201, 184},
                        {201, 184, 160, 217},
                        {160, 217, 124, 218},
                        {124, 218, 85, 190},
                        {85, 190, 70, 149},
                        {70, 149, 80, 101},
                        {80, 101, 112, 73},
                        {112, 73, 151, 72},
                        {151, 72, 176, 94},
                        {176, 94, 190, 127},
                        {190, 127, 178, 170},
                        {178, 170, 142, 191},};
                    break;

                case 11:
                    // Level 11's lead-in drops down x 217 and is 1000 long, ending at y 197.
                    pathSegments = new int[][]{
                        //Starts at top of the highest spiral
                        {217, -803, 217, 197},
                        {217, 197, 192, 217},
                        {192, 217, 162, 232},
                        {162, 232, 136, 241},
                        {136, 241, 109, 242},
                        {109, 242, 84, 236},
                        {84, 236, 58, 221},
                        {58, 221, 40, 193},
                        {40, 193, 32, 163},
                        {32, 163, 33, 125},
                        {33, 125, 43, 99},
                        {43, 99, 65, 60},
                        {65, 60, 93, 40},
                        {93, 40, 127, 33},
                        {127, 33, 169, 41},
                        {169, 41, 203, 57},
                        {203, 57, 224, 86},
                        {224, 86, 223, 123},
                        {223, 123, 200, 166},
                        {200, 166, 162, 203},
                        {162, 203, 135, 217},
                        {135, 217, 108, 218},
                        {108, 218, 83, 208},
                        {83, 208, 64, 181},
                        {64, 181, 59, 151},
                        {59, 151, 67, 111},
                        {67, 111, 87, 75},
                        {87, 75, 116, 58},
                        {116, 58, 151, 58},
                        {151, 58, 183, 75},
                        {183, 75, 196, 95},
                        {196, 95, 194, 127},
                        {194, 127, 174, 159},
                        {174, 159, 145, 183},
                        {145, 183, 124, 185},
                        {124, 185, 103, 179},
                        {103, 179, 93, 166},
                        {93, 166, 94, 144},
                        {94, 144, 103, 132},
                        {103, 132, 133, 108}};
                    break;

                case 12:
                    // Level 12's lead-in comes from the left along y 37.
                    pathSegments = new int[][]{
                        //Starts above first C
                        {-970, 37, 30, 37},
                        //Top C
                        {30, 37, 153, 36},
                        {153, 36, 199, 38},
                        {199, 38, 242, 50},
                        {242, 50, 267, 71},
                        {267, 71, 281, 98},
                        {281, 98, 278, 115},
                        {278, 115, 259, 149},
                        {259, 149, 233, 182},
                        {233, 182, 199, 210},
                        {199, 210, 157, 233},
                        {157, 233, 121, 242},
                        {121, 242, 93, 237},
                        {93, 237, 74, 219},
                        {74, 219, 60, 192},
                        {60, 192, 60, 129},
                        {60, 129, 67, 92},
                        {67, 92, 88, 72},
                        {88, 72, 119, 59},
                        {119, 59, 198, 58},
                        {198, 58, 229, 67},
                        {229, 67, 231, 76},
                        //Middle S
                        {231, 76, 206, 86},
                        {206, 86, 148, 100},
                        {148, 100, 107, 112},
                        {107, 112, 85, 133},
                        {85, 133, 85, 172},
                        {85, 172, 101, 197},
                        {101, 197, 129, 212},
                        //Bottom C
                        {129, 212, 154, 210},
                        {154, 210, 190, 186},
                        {190, 186, 235, 140},
                        {235, 140, 250, 126},
                        {250, 126, 251, 113},
                        {251, 113, 231, 108},
                        {231, 108, 140, 150},
                    };
                    break;

                case 13:
                    // Level 13's lead-in rises from below along x 37.
                    pathSegments = new int[][]{
                        //Starts to the left of the star
                        {37, 1265, 37, 265},
                        {37, 265, 38, 250},
                        {38, 250, 55, 236},
                        {55, 236, 110, 224},
                        {110, 224, 170, 210},
                        {170, 210, 200, 194},
                        {200, 194, 220, 172},
                        {220, 172, 232, 146},
                        {232, 146, 232, 119},
                        {232, 119, 220, 98},
                        {220, 98, 198, 76},
                        {198, 76, 166, 57},
                        {166, 57, 130, 42},
                        {130, 42, 95, 32},
                        {95, 32, 66, 27},
                        {66, 27, 49, 29},
                        {49, 29, 42, 39},
                        {42, 39, 54, 55},
                        {54, 55, 118, 68},
                        {118, 68, 160, 79},
                        {160, 79, 187, 93},
                        {187, 93, 205, 120},
                        {205, 120, 208, 145},
                        {208, 145, 194, 170},
                        {194, 170, 168, 188},
                        {168, 188, 136, 199},
                        {136, 199, 91, 201},
                        {91, 201, 63, 193},
                        {63, 193, 41, 175},
                        {41, 175, 35, 153},
                        {35, 153, 38, 127},
                        {38, 127, 50, 105},
                        {50, 105, 70, 90},
                        {70, 90, 96, 85},
                        {96, 85, 126, 88},
                        {126, 88, 151, 98},
                        {151, 98, 169, 115},};
                    break;

                case 14:
                    // Level 14's lead-in comes from the left along y 48.
                    pathSegments = new int[][]{
                        //Starts at beginning of straight line
                        {-949, 48, 51, 48},
                        {51, 48, 258, 48},
                        {258, 48, 299, 53},
                        {299, 53, 344, 73},
                        {344, 73, 370, 106},
                        {370, 106, 375, 143},
                        {375, 143, 352, 181},
                        {352, 181, 302, 207},
                        {302, 207, 258, 207},
                        {258, 207, 210, 188},
                        {210, 188, 187, 154},
                        {187, 154, 196, 121},
                        {196, 121, 222, 102},
                        {222, 102, 261, 96},
                        {261, 96, 300, 110},
                        {300, 110, 310, 133},
                        {310, 133, 294, 153},
                        {294, 153, 270, 158},
                        {270, 158, 265, 138},
                        {265, 138, 253, 122},
                        {253, 122, 226, 133},
                        {226, 133, 223, 162},
                        {223, 162, 266, 185},
                        {266, 185, 318, 175},
                        {318, 175, 345, 142},
                        {345, 142, 332, 101},
                        {332, 101, 297, 78},
                        {297, 78, 243, 72},
                        {243, 72, 195, 85},
                        {195, 85, 155, 128},
                        {155, 128, 164, 181},
                        {164, 181, 206, 219},
                        {206, 219, 245, 231},
                        {245, 231, 430, 230},};
                    break;

                case 15:
                    // Level 15's lead-in comes from the left along y 45.
                    pathSegments = new int[][]{
                        {-945, 45, 55, 45},
                        {55, 45, 149, 44},
                        {149, 44, 176, 47},
                        {176, 47, 198, 58},
                        {198, 58, 207, 80},
                        {207, 80, 195, 102},
                        {195, 102, 171, 107},
                        {171, 107, 97, 106},
                        {97, 106, 71, 111},
                        {71, 111, 48, 129},
                        {48, 129, 51, 159},
                        {51, 159, 74, 181},
                        {74, 181, 200, 182},
                        {200, 182, 229, 169},
                        {229, 169, 248, 143},
                        {248, 143, 246, 72},
                        {246, 72, 259, 51},
                        {259, 51, 277, 40},
                        {277, 40, 301, 48},
                        {301, 48, 305, 126},
                        {305, 126, 319, 151},
                        {319, 151, 344, 162},
                        {344, 162, 367, 145},
                        {367, 145, 370, 76},
                        {370, 76, 381, 55},
                        {381, 55, 408, 45},
                        {408, 45, 429, 62},
                        {429, 62, 433, 175},
                        {433, 175, 416, 204},
                        {416, 204, 393, 220},
                        {393, 220, 162, 219},};
                    break;

                case 16:
                    // Level 16's lead-in comes from the left along y 47.
                    pathSegments = new int[][]{
                        {-945, 47, 55, 47},
                        {55, 47, 179, 46},
                        {179, 46, 205, 49},
                        {205, 49, 220, 65},
                        {220, 65, 209, 83},
                        {209, 83, 81, 86},
                        {81, 86, 52, 90},
                        {52, 90, 39, 109},
                        {39, 109, 58, 130},
                        {58, 130, 174, 133},
                        {174, 133, 200, 138},
                        {200, 138, 217, 156},
                        {217, 156, 201, 178},
                        {201, 178, 124, 179},
                        {124, 179, 96, 198},
                        {96, 198, 105, 221},
                        {105, 221, 130, 231},
                        {130, 231, 353, 234},
                        {353, 234, 378, 221},
                        {378, 221, 387, 204},
                        {387, 204, 373, 186},
                        {373, 186, 315, 182},
                        {315, 182, 284, 178},
                        {284, 178, 264, 164},
                        {264, 164, 276, 142},
                        {276, 142, 398, 137},
                        {398, 137, 429, 128},
                        {429, 128, 441, 109},
                        {441, 109, 429, 89},
                        {429, 89, 291, 86},
                        {291, 86, 271, 80},
                        {271, 80, 260, 67},
                        {260, 67, 275, 48},
                        {275, 48, 428, 47},};
                    break;

                case 17:
                    // Level 17's lead-in drops down x 436.
                    pathSegments = new int[][]{
                        {436, -948, 436, 52},
                        {436, 52, 436, 85},
                        {436, 85, 423, 101},
                        {423, 101, 395, 97},
                        {395, 97, 366, 68},
                        {366, 68, 342, 50},
                        {342, 50, 311, 72},
                        {311, 72, 293, 87},
                        {293, 87, 270, 82},
                        {270, 82, 246, 56},
                        {246, 56, 224, 51},
                        {224, 51, 200, 76},
                        {200, 76, 186, 86},
                        {186, 86, 169, 92},
                        {169, 92, 143, 65},
                        {143, 65, 121, 51},
                        {121, 51, 80, 88},
                        {80, 88, 61, 97},
                        {61, 97, 40, 108},
                        {40, 108, 52, 131},
                        {52, 131, 401, 131},
                        {401, 131, 428, 130},
                        {428, 130, 440, 148},
                        {440, 148, 420, 164},
                        {420, 164, 85, 164},
                        {85, 164, 61, 162},
                        {61, 162, 40, 171},
                        {40, 171, 49, 189},
                        {49, 189, 73, 197},
                        //first S
                        {73, 197, 102, 227},
                        {102, 227, 127, 238},
                        {127, 238, 156, 210},
                        {156, 210, 181, 203},
                        {181, 203, 212, 228},
                        {212, 228, 234, 237},
                        {234, 237, 266, 210},
                        //second S
                        {266, 210, 287, 202},
                        {287, 202, 321, 229},
                        {321, 229, 343, 237},
                        {343, 237, 365, 219},
                        {365, 219, 390, 194},
                        {390, 194, 411, 189},
                        {411, 189, 433, 197},};
                    break;

                case 18:
                    // Level 18's lead-in comes from the right along y 44.
                    pathSegments = new int[][]{
                        //Starts at top, right beginning of spiral
                        {1158, 44, 158, 44},
                        {158, 44, 97, 52},
                        {97, 52, 51, 82},
                        {51, 82, 26, 129},
                        {26, 129, 38, 178},
                        {38, 178, 80, 219},
                        {80, 219, 136, 234},
                        {136, 234, 189, 223},
                        {189, 223, 239, 179},
                        {239, 179, 284, 149},
                        {284, 149, 319, 145},
                        {319, 145, 348, 158},
                        {348, 158, 369, 169},
                        {369, 169, 377, 137},
                        {377, 137, 352, 93},
                        {352, 93, 306, 77},
                        {306, 77, 252, 88},
                        {252, 88, 221, 128},
                        {221, 128, 195, 170},
                        {195, 170, 159, 196},
                        {159, 196, 106, 190},
                        {106, 190, 75, 167},
                        {75, 167, 65, 138},
                        {65, 138, 75, 111},
                        {75, 111, 120, 85},
                        {120, 85, 170, 87},
                        {170, 87, 205, 85},
                        {205, 85, 243, 60},
                        {243, 60, 295, 46},
                        {295, 46, 354, 55},
                        {354, 55, 404, 97},
                        {404, 97, 414, 147},
                        {414, 147, 389, 202},
                        {389, 202, 302, 239},};
                    break;

                case 19:
                    // Level 19's lead-in comes from the left along y 82.
                    pathSegments = new int[][]{
                        {-924, 82, 76, 82},
                        {76, 82, 157, 82},
                        {157, 82, 179, 79},
                        {179, 79, 197, 63},
                        {197, 63, 210, 51},
                        {210, 51, 240, 64},
                        {240, 64, 254, 75},
                        {254, 75, 281, 61},
                        {281, 61, 297, 50},
                        //B
                        {297, 50, 326, 66},
                        {326, 66, 343, 75},
                        {343, 75, 370, 54},
                        {370, 54, 388, 54},
                        {388, 54, 414, 72},
                        {414, 72, 433, 80},
                        {433, 80, 444, 93},
                        {444, 93, 424, 106},
                        //y swan
                        {424, 106, 393, 134},
                        {393, 134, 382, 143},
                        {382, 143, 354, 121},
                        {354, 121, 338, 112},
                        {338, 112, 315, 131},
                        {315, 131, 302, 143},
                        {302, 143, 195, 142},
                        {195, 142, 173, 145},
                        {173, 145, 156, 163},
                        {156, 163, 143, 171},
                        {143, 171, 116, 150},
                        {116, 150, 98, 143},
                        //straight line after y
                        {98, 143, 68, 171},
                        {68, 171, 50, 180},
                        {50, 180, 41, 191},
                        {41, 191, 56, 203},
                        {56, 203, 87, 227},
                        {87, 227, 101, 235},
                        {101, 235, 130, 216},
                        {130, 216, 146, 210},
                        {146, 210, 171, 228},
                        {171, 228, 185, 234},
                        {185, 234, 211, 213},
                        {211, 213, 229, 210},
                        {229, 210, 250, 230},
                        {250, 230, 267, 234},
                        {267, 234, 293, 214},
                        {293, 214, 308, 203},
                        {308, 203, 389, 201},};

                    break;

            }

        } catch (Exception e) {

            // The trace is printed and then swallowed, so a failure never reaches the caller. The
            // array is only assigned once it is fully built, so pathSegments keeps its earlier
            // value when this path is taken.
            e.printStackTrace();

        }

    }
}
