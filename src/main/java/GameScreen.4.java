import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Canvas for the chain shooter. Bubbles travel along a path of segments described by baseXs,
 * baseYs, angles and segmentLengths.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public AquaBlastDeluxeMidlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int baseX;
    public Thread gameThread;
    public Random random;
    public byte gameState;

    public Image[] bubbleImages;
    public Image[] shooterImages;
    public Image loadingScreenImage;
    public Image menuScreenImage;
    public Image gameScreenImage;
    public Image bannerImage;
    public Image turretImage;
    public Image dropImage;
    public Image arrowImage;
    public byte selectedIndex;
    public byte levelIndex;
    public byte ballCount;
    public byte comboCount;
    public byte ballRadius = 16;
    public byte gameState2;

    public int[] angles;
    public int[] segmentLengths;
    public int[] baseXs;
    public int[] baseYs;
    public int shooterX;
    public int activeBubbleCount;
    public int shotX;
    public int shotY;
    public int hitIndex;
    public int gapRight;
    public int fishCaught;
    public int anchorIndex;
    public int fishSpeed;
    public int pauseTimer;
    public int comboCount2;
    public int animFrame4;
    public int removeTick;
    public int score = 0;
    public int chargeThreshold = 150;
    public int targetX;
    public int targetY;
    public int stateTimer;
    public int bottomLimit = 290;

    public Point[] bubbles;
    public Point[] keptBubbles;
    public int[] bubbleColors;
    public int[] keptColors;
    public Point[] chainBalls;
    public boolean chainActive;
    public boolean bonusActive;
    public boolean actionPending;
    public boolean bouncing;
    public boolean fireHeld;
    public boolean hasBonusSlot;
    public boolean isSoundOn;
    public boolean chainRemoved;

    /**
     * Counts equal-colour neighbours from the front and stops at the first colour change.
     */
    private int countConnected() {
        int n = 0;
        for (int i = 0; i < activeBubbleCount - 1; i++) {
            if (bubbles[i].width > 0) { if (bubbleColors[i] == bubbleColors[i + 1]) n++; else break; }
        }
        return n;
    }

    private void updateFlight() {
        // A negative comboCount2 means the gap starts at index 0, so there is no front part to
        // pull back. Only the pauseTimer bubbles starting at fishSpeed are kept.
        if (comboCount2 < 0) {
            comboCount2 = 0;
            keptBubbles = new Point[pauseTimer];
            System.arraycopy(bubbles, fishSpeed, keptBubbles, 0, pauseTimer);
            keptColors = new int[pauseTimer];
            System.arraycopy(bubbleColors, fishSpeed, keptColors, 0, pauseTimer);
            // The bubble arrays are always rebuilt with a capacity of 100, which caps the chain
            // length.
            bubbles = null; bubbles = new Point[100];
            System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
            activeBubbleCount = keptBubbles.length;
            bubbleColors = null; bubbleColors = new int[100];
            System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
            activeBubbleCount = keptBubbles.length;
            keptBubbles = null; keptColors = null;
            comboCount2 = 0; fishSpeed = 0; fishCaught = 0; gapRight = 0;
            // The next shooter colour is taken from a random remaining bubble, so it always
            // matches a colour still on the chain.
            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
            // An empty chain ends the round.
            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
            adjustChainSpacing();
            gameState2 = 1;
            if (gameState2 == 12) { stateTimer = 0; actionPending = false; isSoundOn = false; removeTick = 0; adjustChainSpacing(); gameState2 = 1; return; }
        } else {
            removeTick++;
            // The pause grows with the gap size. A three-ball gap (animFrame4 3) waits 13 ticks
            // before the arrays are spliced.
            if (removeTick >= (animFrame4 << 2) + 1) {
                removeTick = 0;
                // The splice keeps indices 0..comboCount2 and the pauseTimer bubbles starting at
                // fishSpeed, which drops the gap between them.
                keptBubbles = new Point[comboCount2 + pauseTimer + 1];
                System.arraycopy(bubbles, 0, keptBubbles, 0, comboCount2 + 1);
                System.arraycopy(bubbles, fishSpeed, keptBubbles, comboCount2 + 1, pauseTimer);
                keptColors = new int[comboCount2 + pauseTimer + 1];
                System.arraycopy(bubbleColors, 0, keptColors, 0, comboCount2 + 1);
                System.arraycopy(bubbleColors, fishSpeed, keptColors, comboCount2 + 1, pauseTimer);
                bubbles = null; bubbles = new Point[100];
                System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                bubbleColors = null; bubbleColors = new int[100];
                System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                activeBubbleCount = keptBubbles.length;
                keptBubbles = null; keptColors = null;
                if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                adjustChainSpacing();
                checkMatches(comboCount2 + 1);
                return;
            }
            // Pull the front part of the chain back along its path (14-bit fixed-point trig)
            for (int j = 0; j < ballRadius / 4; j++) {
                // Each tick moves the front part back ballRadius / 4 steps (4 with the default
                // 16). Stepping below segment 0 clamps the bubble to the path start.
                for (int k = 0; k <= comboCount2; k++) {
                    bubbles[k].height--;
                    // Point fields are reused as path coordinates: width is the segment index and
                    // height the distance along that segment. cos and sin return values scaled by
                    // 2^14, so a height of 20 on a segment with cos 16384 lands 20 px from baseXs.
                    bubbles[k].x = baseXs[bubbles[k].width] + (bubbles[k].height * cos(angles[bubbles[k].width]) >> 14);
                    bubbles[k].y = baseYs[bubbles[k].width] + (bubbles[k].height * sin(angles[bubbles[k].width]) >> 14);
                    if (bubbles[k].height <= 0) {
                        bubbles[k].width--;
                        if (bubbles[k].width < 0) { gameState2 = 1; bubbles[k].width = 0; bubbles[k].height = 0; }
                        else { bubbles[k].height = segmentLengths[bubbles[k].width]; bubbles[k].x = baseXs[bubbles[k].width] + (bubbles[k].height * cos(angles[bubbles[k].width]) >> 14); bubbles[k].y = baseYs[bubbles[k].width] + (bubbles[k].height * sin(angles[bubbles[k].width]) >> 14); }
                    }
                }
            }
        }
    }

    private void checkMatches(int nextIdx) {
        try {
            int lNeut = 0, rMisc = 0;
            // Bubbles still on segment 0 are skipped without ending the run.
            for (int i = nextIdx; i < activeBubbleCount - 1; i++) {
                if (bubbles[i].width > 0) { if (bubbleColors[i] == bubbleColors[i + 1]) rMisc++; else break; }
            }
            for (int i = nextIdx; i > 0; i--) {
                if (bubbles[i].width > 0) { if (bubbleColors[i] == bubbleColors[i - 1]) lNeut++; else break; }
            }
            int cnt = rMisc + lNeut;
            // lNeut > 0 and cnt >= 2 together require a run of at least three equal colours that
            // includes nextIdx and its left neighbour. Three balls score 75 and four score 100.
            if (lNeut > 0 && cnt >= 2) {
                score += (cnt + 1) * 25;
                if (score >= chargeThreshold && !bonusActive && !actionPending && !bouncing && !fireHeld && gameState2 != 5 && activeBubbleCount != 0) {
                    // Each crossing raises the threshold by 150, so every later bonus needs more
                    // score.
                    chargeThreshold += 150;
                    // This yields 0 to 7, and 5 is remapped to 7, so 5 is never chosen. The value
                    // 8 comes only from the bonus-slot rule below, which also clears hasBonusSlot.
                    selectedIndex = (byte) Math.abs(random.nextInt() % 8);
                    if (selectedIndex == 5) selectedIndex = 7;
                    if (hasBonusSlot && (levelIndex == 1 || levelIndex == 3 || levelIndex == 5 || levelIndex == 7 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13 || levelIndex == 15 || levelIndex == 17 || levelIndex == 19) && activeBubbleCount < 5) { selectedIndex = 8; hasBonusSlot = false; }
                    bonusActive = true;
                    // The bonus starts above the top edge at a random x between baseX and baseX +
                    // 209.
                    targetX = baseX + Math.abs(random.nextInt() % 210);
                    targetY = -20;
                }
                gapRight = rMisc + 1; fishCaught = lNeut; anchorIndex = nextIdx; fishSpeed = anchorIndex + rMisc + 1;
                // When the run reaches the tail there is nothing behind it to close up. The last
                // cnt + 1 bubbles are cut at once instead of being animated.
                if (fishSpeed >= activeBubbleCount) {
                    chainRemoved = true; chainBalls = null; chainBalls = new Point[cnt + 1];
                    System.arraycopy(bubbles, activeBubbleCount - cnt - 1, chainBalls, 0, cnt + 1);
                    activeBubbleCount = activeBubbleCount - cnt - 1;
                    keptBubbles = new Point[activeBubbleCount];
                    System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount);
                    bubbles = null; bubbles = new Point[100];
                    System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                    keptColors = new int[activeBubbleCount];
                    System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount);
                    bubbleColors = null; bubbleColors = new int[100];
                    System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                    fishCaught = 0; gapRight = 0; comboCount2 = 0; fishSpeed = 0;
                    if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                    if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                    adjustChainSpacing(); gameState2 = 1; return;
                }
                // comboCount2 becomes the last index before the run and pauseTimer the number of
                // bubbles after it. Together with fishSpeed, these drive the later gap-closing
                // splice.
                gapRight--; pauseTimer = activeBubbleCount - fishSpeed;
                comboCount2 = anchorIndex - lNeut - 1;
                // Colour -1 marks bubbles that are waiting for removal. The shot scans skip them
                // because they test bubbleColors[i] >= 0.
                for (int i = anchorIndex - lNeut; i <= anchorIndex + rMisc; i++) bubbleColors[i] = -1;
                chainRemoved = true; chainBalls = null; chainBalls = new Point[cnt];
                System.arraycopy(bubbles, anchorIndex - lNeut, chainBalls, 0, chainBalls.length);
                removeTick = 0; animFrame4 = cnt + 1;
                gameState2 = 9;
            } else {
                if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                removeTick = 0; animFrame4 = 0; adjustChainSpacing(); gameState2 = 1;
                comboCount2 = 0; fishSpeed = 0; fishCaught = 0; gapRight = 0;
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    private void updateDropping() {
        // A byte index is enough because the chain never exceeds 100 bubbles.
        for (byte b = 0; b < activeBubbleCount; b++) {
            // Retreat stops once the tail bubble sits on segment 0 within ballRadius + 4 of the
            // start. The check repeats for every bubble, so once it holds, the rest of this pass
            // moves nothing.
            if (activeBubbleCount > 0 && bubbles[activeBubbleCount - 1].width == 0 && bubbles[activeBubbleCount - 1].height < ballRadius + 4) {
                stateTimer = 0; actionPending = false; gameState2 = 1;
            } else {
                bubbles[b].height--;
                bubbles[b].x = baseXs[bubbles[b].width] + (bubbles[b].height * cos(angles[bubbles[b].width]) >> 14);
                bubbles[b].y = baseYs[bubbles[b].width] + (bubbles[b].height * sin(angles[bubbles[b].width]) >> 14);
                if (bubbles[b].height <= 0) {
                    bubbles[b].width--;
                    if (bubbles[b].width < 0) { gameState2 = 1; actionPending = false; stateTimer = 0; bubbles[b].width = 0; bubbles[b].height = 0; }
                    else { bubbles[b].height = segmentLengths[bubbles[b].width]; bubbles[b].x = baseXs[bubbles[b].width] + (bubbles[b].height * cos(angles[bubbles[b].width]) >> 14); bubbles[b].y = baseYs[bubbles[b].width] + (bubbles[b].height * sin(angles[bubbles[b].width]) >> 14); }
                }
            }
        }
    }

    private void aimCannon() {
        bottomLimit = 290;
        // The scan moves up 4 px per step from 290. A bubble within 8 px of the column at shooterX
        // + 14 stops it at that bubble's lower edge.
        for (int i = 0; i < screenHeight; i++) {
            bottomLimit -= 4;
            // Reaching 20 without a hit falls back to 280.
            if (bottomLimit <= 20) { bottomLimit = 280; return; }
            for (int j = 0; j < activeBubbleCount; j++) {
                if (shooterX + 14 >= bubbles[j].x - 8 && shooterX + 14 <= bubbles[j].x + 8 && bottomLimit < bubbles[j].y + 8) { i = screenHeight; bottomLimit = bubbles[j].y + ballRadius; break; }
            }
        }
    }

    private void handleShotCollision() {
        int cnt = 0;
        for (int i = 0; i < activeBubbleCount; i++) {
            // Only live bubbles count here: colour >= 0, past segment 0, and lying up to 30 px
            // below the shot.
            if (bubbleColors[i] >= 0 && bubbles[i].width > 0 && bubbles[i].y - shotY > 0 && bubbles[i].y - shotY < 31) {
                // shotY is moved to the bubble's lower edge for the hit test. It is restored when
                // the x ranges miss, unless it was 0.
                int prev = shotY; shotY = bubbles[i].y + ballRadius;
                if (shotX + 8 >= bubbles[i].x && shotX <= bubbles[i].x + 8) {
                    hitIndex = i; removeTick = 0;
                    if (hitIndex == 0) {
                        if (activeBubbleCount > 1) {
                            // A hit on the front bubble removes the first two bubbles at once.
                            fishSpeed = 2; pauseTimer = activeBubbleCount - fishSpeed; chainRemoved = true;
                            chainBalls = null; chainBalls = new Point[fishSpeed]; System.arraycopy(bubbles, 0, chainBalls, 0, fishSpeed);
                            keptBubbles = new Point[pauseTimer]; System.arraycopy(bubbles, fishSpeed, keptBubbles, 0, pauseTimer);
                            keptColors = new int[pauseTimer]; System.arraycopy(bubbleColors, fishSpeed, keptColors, 0, pauseTimer);
                            bubbles = null; bubbles = new Point[100]; System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                            activeBubbleCount = keptBubbles.length;
                            bubbleColors = null; bubbleColors = new int[100]; System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                            activeBubbleCount = keptBubbles.length;
                            keptBubbles = null; keptColors = null;
                            comboCount2 = 0; fishSpeed = 0; fishCaught = 0; gapRight = 0;
                            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                            chainActive = false; actionPending = false; stateTimer = 0; removeTick = 0; adjustChainSpacing(); gameState2 = 1;
                        } else {
                            // A one-bubble chain is cleared outright.
                            bubbles = null; keptBubbles = null; bubbleColors = null; keptColors = null; activeBubbleCount = 0;
                            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                            chainActive = false; actionPending = false; stateTimer = 0; removeTick = 0; adjustChainSpacing(); gameState2 = 1;
                        }
                    } else if (hitIndex == activeBubbleCount - 1 || hitIndex == activeBubbleCount - 2) {
                        // Near the tail, two bubbles are removed when more than two exist;
                        // otherwise all of them go. No closing animation is needed.
                        if (activeBubbleCount > 2) cnt = 1; else cnt = activeBubbleCount - 1;
                        chainRemoved = true; chainBalls = null; chainBalls = new Point[cnt]; System.arraycopy(bubbles, activeBubbleCount - cnt - 1, chainBalls, 0, cnt);
                        activeBubbleCount = activeBubbleCount - cnt - 1;
                        keptBubbles = new Point[activeBubbleCount]; System.arraycopy(bubbles, 0, keptBubbles, 0, activeBubbleCount);
                        bubbles = null; bubbles = new Point[100]; System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                        keptColors = new int[activeBubbleCount]; System.arraycopy(bubbleColors, 0, keptColors, 0, activeBubbleCount);
                        bubbleColors = null; bubbleColors = new int[100]; System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                        if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                        if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                        chainActive = false; actionPending = false; stateTimer = 0; removeTick = 0; adjustChainSpacing(); gameState2 = 1;
                    } else if (hitIndex != -1) {
                        // A middle hit removes hitIndex - 1 through hitIndex + 1. With hitIndex 1,
                        // comboCount2 becomes -1, which selects the front-gap case handled by a
                        // negative comboCount2.
                        fishSpeed = hitIndex + 1 + 1; pauseTimer = activeBubbleCount - fishSpeed; comboCount2 = hitIndex - 1 - 1;
                        for (int j = hitIndex - 1; j <= hitIndex + 1; j++) bubbleColors[j] = -1;
                        chainRemoved = true; chainBalls = null; chainBalls = new Point[3]; System.arraycopy(bubbles, hitIndex - 1, chainBalls, 0, chainBalls.length);
                        // A three-ball gap gives a pause of 13 ticks before the splice.
                        animFrame4 = 3; chainActive = false; gameState2 = 12; removeTick = 0; return;
                    }
                } else {
                    if (prev != 0) shotY = prev;
                }
            }
        }
    }

    private void updateFalling() {
        removeTick++;
        // This is the same delayed splice as in updateFlight, but it also clears isSoundOn and
        // actionPending.
        if (removeTick >= (animFrame4 << 2) + 1) {
            keptBubbles = new Point[comboCount2 + pauseTimer + 1];
            System.arraycopy(bubbles, 0, keptBubbles, 0, comboCount2 + 1);
            System.arraycopy(bubbles, fishSpeed, keptBubbles, comboCount2 + 1, pauseTimer);
            keptColors = new int[comboCount2 + pauseTimer + 1];
            System.arraycopy(bubbleColors, 0, keptColors, 0, comboCount2 + 1);
            System.arraycopy(bubbleColors, fishSpeed, keptColors, comboCount2 + 1, pauseTimer);
            bubbles = null; bubbles = new Point[100];
            System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
            bubbleColors = null; bubbleColors = new int[100];
            System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
            activeBubbleCount = keptBubbles.length;
            keptBubbles = null; keptColors = null;
            if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
            if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
            // Checking at comboCount2 + 1 tests the bubble that now follows the closed gap against
            // its new left neighbour.
            adjustChainSpacing(); checkMatches(comboCount2 + 1); isSoundOn = false; actionPending = false; return;
        }
        for (int k = 0; k < ballRadius / 4; k++) {
            for (int m = 0; m <= comboCount2; m++) {
                bubbles[m].height--;
                bubbles[m].x = baseXs[bubbles[m].width] + (bubbles[m].height * cos(angles[bubbles[m].width]) >> 14);
                bubbles[m].y = baseYs[bubbles[m].width] + (bubbles[m].height * sin(angles[bubbles[m].width]) >> 14);
                if (bubbles[m].height <= 0) {
                    bubbles[m].width--;
                    if (bubbles[m].width < 0) { gameState2 = 1; bubbles[m].width = 0; bubbles[m].height = 0; }
                    else { bubbles[m].height = segmentLengths[bubbles[m].width]; bubbles[m].x = baseXs[bubbles[m].width] + (bubbles[m].height * cos(angles[bubbles[m].width]) >> 14); bubbles[m].y = baseYs[bubbles[m].width] + (bubbles[m].height * sin(angles[bubbles[m].width]) >> 14); }
                }
            }
        }
    }

    private void fillGapBubble() {
        for (int i = 0; i < activeBubbleCount; i++) {
            // This window is narrower than in handleShotCollision: only bubbles up to 16 px below
            // the shot count.
            if (bubbleColors[i] >= 0 && bubbles[i].width > 0 && bubbles[i].y - shotY > 0 && bubbles[i].y - shotY < 17) {
                int prev = shotY; shotY = bubbles[i].y + ballRadius;
                if (shotX + 8 >= bubbles[i].x && shotX <= bubbles[i].x + 8) {
                    hitIndex = i; removeTick = 0;
                    if (hitIndex == 0) {
                        // The hit bubble and its neighbours take the shot colour comboCount. At
                        // either end of the chain only two bubbles change.
                        if (activeBubbleCount >= 2) { bubbleColors[0] = comboCount; bubbleColors[1] = comboCount; }
                        else bubbleColors[0] = comboCount;
                        chainActive = false; actionPending = false; stateTimer = 0; gameState2 = 1;
                    } else if (hitIndex == activeBubbleCount - 1) {
                        if (activeBubbleCount >= 2) { bubbleColors[activeBubbleCount - 1] = comboCount; bubbleColors[activeBubbleCount - 2] = comboCount; }
                        else bubbleColors[0] = comboCount;
                        chainActive = false; actionPending = false; stateTimer = 0; gameState2 = 1;
                    } else if (hitIndex != -1) {
                        // In the middle, all three bubbles are recoloured, but only when the chain
                        // holds at least three.
                        if (activeBubbleCount >= 3) { bubbleColors[hitIndex - 1] = comboCount; bubbleColors[hitIndex] = comboCount; bubbleColors[hitIndex + 1] = comboCount; }
                        chainActive = false; actionPending = false; stateTimer = 0; gameState2 = 1;
                    }
                    if (activeBubbleCount != 0) { int s = Math.abs(random.nextInt()) % activeBubbleCount; ballCount = (byte) bubbleColors[s]; }
                    if (activeBubbleCount == 0) { stopMusic(); gameState = 1; }
                    chainActive = false; actionPending = false; stateTimer = 0; gameState2 = 1;
                } else { if (prev != 0) shotY = prev; }
            }
        }
    }

}
