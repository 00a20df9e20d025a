import java.util.Random;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public AquaBlastDeluxeMidlet midlet;
    public static int screenHeight;
    public static int offsetX;
    public static int baseX;
    public Thread gameThread;
    public Random random;
    public byte gameState;  // stores the state of the game
    public Image[] bubbleImages;
    public Image[] shooterImages;
    public Image backgroundImage2;
    public Image backgroundImage3;
    public Image arrowImage;
    public Image blastImage;
    public Image comboImage;
    public Image dropImage;
    public Image hudImage;
    public Image barImage;
    public byte highlightIndex;
    public byte levelIndex;
    public byte ballCount;
    public byte comboCount;
    public byte ballRadius = 16;
    public byte blinkTimer;
    public byte animCounter;
    public byte gameState2;
    public byte animFrame3;
    public byte cursorY;
    public int[] angles;
    public int[] segmentLengths;
    public int[] baseXs;
    public int[] baseYs;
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
    public int stepCounter;
    public int score = 0;
    /**
     * Raised by 150 each time a bonus starts.
     */
    public int chargeThreshold = 150;
    public int targetX;
    public int targetY;
    public int stateTimer;
    public int moveCount;
    public int spriteCount;
    /**
     * Per ball, width holds the path segment index and height the distance along it, and x and y
     * are derived from those two.
     */
    public Point[] bubbles;
    /**
     * keptBubbles and keptColors hold the surviving balls only while splitStack rebuilds the
     * arrays, and are nulled afterwards.
     */
    public Point[] keptBubbles;
    /**
     * A color of -1 marks a ball in a run being removed.
     */
    public int[] bubbleColors;
    public int[] keptColors;
    public Point[] chainBalls;
    public Effect[] effects;
    public boolean chainActive;
    public boolean chainScrolling;
    public boolean bonusActive;
    public boolean actionPending;
    public boolean bouncing;
    public boolean fireHeld;
    public boolean hasBonusSlot;
    public boolean isSoundOn;
    public boolean chainRemoved;

    /**
     * Moves each effect 2 pixels per tick. It flips between a left-moving and a right-moving type
     * at x -45 and at levelLayouts[levelIndex][2] + 40, with a new y on each flip. Any exception
     * is caught and ends the pass, so the remaining effects do not move this tick.
     */
    private void updateObstacles() {
        try {
            for (int i = 0; i < spriteCount; i++) {
                if (effects[i].type == 0) {
                    if (effects[i].x < -45) {
                        int rand = java.lang.Math.abs(random.nextInt());
                        // 30 + rand % 230 gives y from 30 to 259.
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = -45;
                        effects[i].type = 1;
                        // Types 0 and 1 change size at each turn: 15 by 12 going right and 18 by
                        // 11 going left.
                        effects[i].width = 15;
                        effects[i].height = 12;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 1) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        int rand = java.lang.Math.abs(random.nextInt());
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
                        // Types 2 and 3 use separate bands: y 88..151 after turning right and
                        // 175..209 after turning left.
                        effects[i].y = 88 + java.lang.Math.abs(random.nextInt() % 64);
                        effects[i].x = -45;
                        effects[i].type = 3;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 3) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        effects[i].y = 175 + java.lang.Math.abs(random.nextInt() % 35);
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 2;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 9) {
                    // y counts down here; at the end the effect jumps to a new random place
                    if (effects[i].y < 10) {
                        // The new x lies from 0 to levelLayouts[levelIndex][2] minus 41, and the
                        // new y from 30 to 279.
                        effects[i].x = java.lang.Math.abs(random.nextInt() % (levelLayouts[levelIndex][2] - 40));
                        int rand = java.lang.Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 250;
                    } else {
                        effects[i].y--;
                    }
                } else if (effects[i].type == 10) {
                    if (effects[i].x < -45) {
                        int rand = java.lang.Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = -45;
                        effects[i].type = 11;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 11) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        int rand = java.lang.Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 10;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 12) {
                    if (effects[i].x < -45) {
                        // Types 12 and 13 use y 73..110 after turning right and 223..255 after
                        // turning left.
                        effects[i].y = 73 + java.lang.Math.abs(random.nextInt() % 38);
                        effects[i].x = -45;
                        effects[i].type = 13;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 13) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        effects[i].y = 223 + java.lang.Math.abs(random.nextInt() % 33);
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 12;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 14) {
                    if (effects[i].x < -45) {
                        // Types 14 and 15 use y 36..77 after turning right and 215..250 after
                        // turning left.
                        effects[i].y = 36 + java.lang.Math.abs(random.nextInt() % 42);
                        effects[i].x = -45;
                        effects[i].type = 15;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 15) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        effects[i].y = 215 + java.lang.Math.abs(random.nextInt() % 36);
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 14;
                    } else {
                        effects[i].x += 2;
                    }
                } else if (effects[i].type == 16) {
                    if (effects[i].x < -45) {
                        int rand = java.lang.Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = -45;
                        effects[i].type = 17;
                        // Types 16 and 17 are 18 by 11 going right and 15 by 15 going left.
                        effects[i].width = 18;
                        effects[i].height = 11;
                    } else {
                        effects[i].x -= 2;
                    }
                } else if (effects[i].type == 17) {
                    if (effects[i].x > levelLayouts[levelIndex][2] + 40) {
                        int rand = java.lang.Math.abs(random.nextInt());
                        effects[i].y = 30 + rand % 230;
                        effects[i].x = levelLayouts[levelIndex][2] + 40;
                        effects[i].type = 16;
                        effects[i].width = 15;
                        effects[i].height = 15;
                    } else {
                        effects[i].x += 2;
                    }
                }

                // Every type except 19 cycles frame through 0..frameCount - 1.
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
     * second tick, so the chain speeds up from 0 to 16 steps per tick. When cursorY reaches 34,
     * all counters reset and gameState2 goes back to 1.
     */
    private void updateTimers() {
        cursorY++;
        if ((cursorY & 0x01) == 0) {
            animCounter++;
        }
        if (cursorY == 34) {
            gameState2 = 1;
            stepCounter = 0;
            cursorY = 0;
            blinkTimer = 0;
            animCounter = 0;
            animFrame3 = 0;
        }
        for (int i = 0; i < animCounter; i++) {
            advanceSegments();
        }
    }

    private void advanceSegments() {
        for (byte i = 0; i < activeBubbleCount; i++) {
            // width is a ball's segment index and height its distance along that segment. Reaching
            // the segment length moves the ball to the next segment at distance 0.
            bubbles[i].height++;
            // positions along a path segment use fixed point with 14 fractional bits
            bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
            bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
            if (bubbles[i].height >= segmentLengths[bubbles[i].width]) {
                bubbles[i].width++;
                if (bubbles[i].width > segmentLengths.length - 1) {
                    // Passing the last segment ends scrolling and sets gameState2 to 5, and width
                    // stays one past the last segment.
                    chainScrolling = false;
                    gameState2 = 5;
                    stepCounter = 0;
                } else {
                    bubbles[i].height = 0;
                    bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                    bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                }
            }
        }
    }

    /**
     * Looks for a chain ball within ballRadius + 4 of the shot vertically (20 with the default
     * radius) and within 8 pixels horizontally. Only balls with a non-negative color that have
     * left segment 0 can be hit. The loop does not stop on a hit, so a later matching ball
     * overrides hitIndex.
     */
    private void checkLanding() {
        for (int i = 0; i < activeBubbleCount; i++) {
            if (bubbleColors[i] >= 0 && bubbles[i].width > 0 && java.lang.Math.abs(bubbles[i].y - shotY) < ballRadius + 4) {
                int savedShotY = shotY;
                if (shotX + 8 >= bubbles[i].x && shotX <= bubbles[i].x + 8) {
                    hitIndex = i;
                    stepCounter = 0;
                    int steps;
                    if (hitIndex == 0) {
                        lastPathY = bubbles[hitIndex].height;
                        lastPathX = bubbles[hitIndex].width;
                        dropTimer = baseXs[lastPathX] + ((lastPathY * cos(angles[lastPathX])) >> 14);
                        newY = baseYs[lastPathX] + ((lastPathY * sin(angles[lastPathX])) >> 14);
                        stepCounter = 0;
                        steps = 0;
                    } else if (hitIndex == activeBubbleCount - 1) {
                        lastPathY = bubbles[hitIndex].height;
                        lastPathX = bubbles[hitIndex].width;
                        dropTimer = baseXs[lastPathX] + ((lastPathY * cos(angles[lastPathX])) >> 14);
                        newY = baseYs[lastPathX] + ((lastPathY * sin(angles[lastPathX])) >> 14);
                        stepCounter = 0;
                        steps = 0;
                    } else {
                        // For a middle ball, the insertion point starts at the next ball's path
                        // position and is stepped 8 units forward. dropTimer and newY end up as
                        // its x and y, and lastPathX and lastPathY as its segment and distance.
                        lastPathY = bubbles[hitIndex + 1].height;
                        lastPathX = bubbles[hitIndex + 1].width;
                        stepCounter = 0;
                        steps = 8;
                    }
                    for (int j = 0; j < steps; j++) {
                        lastPathY++;
                        dropTimer = baseXs[lastPathX] + ((lastPathY * cos(angles[lastPathX])) >> 14);
                        newY = baseYs[lastPathX] + ((lastPathY * sin(angles[lastPathX])) >> 14);
                        if (lastPathY >= segmentLengths[lastPathX]) {
                            lastPathX++;
                            // Stepping past the last segment sets gameState2 to 5 and clamps the
                            // segment index, while the distance keeps growing.
                            if (lastPathX > segmentLengths.length - 1) {
                                gameState2 = 5;
                                stepCounter = 0;
                                lastPathX = segmentLengths.length - 1;
                            } else {
                                lastPathY = 0;
                                dropTimer = baseXs[lastPathX] + ((lastPathY * cos(angles[lastPathX])) >> 14);
                                newY = baseYs[lastPathX] + ((lastPathY * sin(angles[lastPathX])) >> 14);
                            }
                        }

                    }

                    // The shot is placed below the hit ball by ballRadius, ballRadius + 6 or
                    // ballRadius + 8. The next state depends on whether the first, the last or a
                    // middle ball was hit.
                    if (hitIndex == 0) {
                        stepCounter = 0;
                        shotY = bubbles[hitIndex].y + ballRadius;
                        gameState2 = 8;
                    } else if (hitIndex == activeBubbleCount - 1) {
                        stepCounter = 0;
                        shotY = bubbles[hitIndex].y + (ballRadius + 6);
                        gameState2 = 7;
                    } else {
                        stepCounter = 0;
                        shotY = bubbles[hitIndex].y + (ballRadius + 8);
                        gameState2 = 6;
                    }
                    chainScrolling = false;
                    chainActive = false;
                } else if (savedShotY != 0) {
                    shotY = savedShotY;
                }
            }
        }
    }

    /**
     * Pulls the whole chain back 2 units per tick for eight ticks (16 units) and moves the shot up
     * with it. On the ninth call every entry shifts up one slot and the new ball is written at
     * hitIndex. The freed slot is 0, so the two match when hitIndex is 0.
     */
    private void growStackAtEnd() {
        stepCounter++;
        if (stepCounter == 9) {
            stepCounter = 0;
            activeBubbleCount++;
            System.arraycopy(bubbleColors, 0, bubbleColors, 1, activeBubbleCount - 1);
            System.arraycopy(bubbles, 0, bubbles, 1, activeBubbleCount - 1);
            bubbleColors[hitIndex] = comboCount;
            bubbles[hitIndex] = new Point(dropTimer, newY);
            bubbles[hitIndex].width = lastPathX;
            bubbles[hitIndex].height = lastPathY;
            chainScrolling = false;
            chainActive = false;
            adjustChainSpacing();
            gameState2 = 14;
            return;
        }
        shotY -= 2;
        for (int j = 0; j < 2; j++) {
            int i = 0;
            for (i = 0; i < activeBubbleCount; i++) {
                bubbles[i].height--;
                bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                // A ball pulled back past the start of segment 0 is pinned at segment 0, distance
                // 0, and gameState2 goes back to 1.
                if (bubbles[i].height <= 0) {
                    bubbles[i].width--;
                    if (bubbles[i].width < 0) {
                        gameState2 = 1;
                        bubbles[i].width = 0;
                        bubbles[i].height = 0;
                    } else {
                        bubbles[i].height = segmentLengths[bubbles[i].width];
                        bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                    }
                }
            }

        }

    }

    /**
     * Opens a gap after hitIndex over four ticks. Balls up to hitIndex move forward and the rest
     * move back, 2 units each per tick, so the gap is 4 x 2 x 2 = 16 units. On the fifth call the
     * new ball goes in at hitIndex + 1 and the tail shifts up one slot.
     */
    private void growStackAfterHit() {
        stepCounter++;
        if (stepCounter == 5) {
            stepCounter = 0;
            activeBubbleCount++;
            System.arraycopy(bubbleColors, hitIndex + 1, bubbleColors, hitIndex + 2, activeBubbleCount - hitIndex - 1);
            System.arraycopy(bubbles, hitIndex + 1, bubbles, hitIndex + 2, activeBubbleCount - hitIndex - 1);
            bubbleColors[hitIndex + 1] = comboCount;
            bubbles[hitIndex + 1] = new Point(dropTimer, newY);
            bubbles[hitIndex + 1].width = lastPathX;
            bubbles[hitIndex + 1].height = lastPathY;
            chainActive = false;
            adjustChainSpacing();
            gameState2 = 14;
            return;
        }
        shotY -= 2;
        for (int j = 0; j < 2; j++) {
            int i = 0;
            for (i = 0; i <= hitIndex; i++) {
                bubbles[i].height++;
                bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                if (bubbles[i].height >= segmentLengths[bubbles[i].width]) {
                    bubbles[i].width++;
                    if (bubbles[i].width > segmentLengths.length - 1) {
                        gameState2 = 5;
                        stepCounter = 0;
                        bubbles[i].width = segmentLengths.length - 1;
                    } else {
                        bubbles[i].height = 0;
                        bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                    }
                }
            }

            for (i = hitIndex + 1; i < activeBubbleCount; i++) {
                bubbles[i].height--;
                bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                if (bubbles[i].height <= 0) {
                    bubbles[i].width--;
                    if (bubbles[i].width < 0) {
                        gameState2 = 1;
                        bubbles[i].width = 0;
                        bubbles[i].height = 0;
                    } else {
                        bubbles[i].height = segmentLengths[bubbles[i].width];
                        bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                    }
                }
            }

        }

    }

    /**
     * Only balls up to hitIndex move here, 2 units per tick for eight ticks, which is 16 units. On
     * insert nothing is shifted: slot hitIndex + 1 is written directly, so the new ball is
     * appended cleanly only when hitIndex is the last index.
     */
    private void growStackAfterHitFast() {
        stepCounter++;
        if (stepCounter == 9) {
            stepCounter = 0;
            activeBubbleCount++;
            bubbleColors[hitIndex + 1] = comboCount;
            bubbles[hitIndex + 1] = new Point(dropTimer, newY);
            bubbles[hitIndex + 1].width = lastPathX;
            bubbles[hitIndex + 1].height = lastPathY;
            chainActive = false;
            adjustChainSpacing();
            gameState2 = 14;
            return;
        }
        shotY -= 2;
        for (int j = 0; j < 2; j++) {
            int i = 0;
            for (i = 0; i <= hitIndex; i++) {
                bubbles[i].height++;
                bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                if (bubbles[i].height >= segmentLengths[bubbles[i].width]) {
                    bubbles[i].width++;
                    if (bubbles[i].width > segmentLengths.length - 1) {
                        gameState2 = 5;
                        stepCounter = 0;
                        bubbles[i].width = segmentLengths.length - 1;
                    } else {
                        bubbles[i].height = 0;
                        bubbles[i].x = baseXs[bubbles[i].width] + ((bubbles[i].height * cos(angles[bubbles[i].width])) >> 14);
                        bubbles[i].y = baseYs[bubbles[i].width] + ((bubbles[i].height * sin(angles[bubbles[i].width])) >> 14);
                    }
                }
            }
        }

    }

    /**
     * Scores 25 points per ball in moveCount, so moveCount 3 adds 75. The cutting paths rebuild
     * the ball arrays at 100 entries, and later inserts need the count to stay below that.
     */
    private void splitStack() {
        if (hitIndex == 0) {
            score += moveCount * 25;
            // A bonus starts only while no other bonus, pending action, bounce or held fire is
            // active. Each start raises the threshold by 150, so bonuses come at 150, 300, 450 and
            // so on, and at most one per call.
            if (score >= chargeThreshold && !bonusActive && !actionPending && !bouncing && !fireHeld && gameState2 != 5 && activeBubbleCount != 0) {
                chargeThreshold += 150;
                // Picks 0..7 but maps 5 to 7, so 5 never comes up here and 7 is twice as likely as
                // each other value.
                highlightIndex = (byte) java.lang.Math.abs(random.nextInt() % 8);
                if (highlightIndex == 5) {
                    highlightIndex = 7;
                }
                // Only on odd levels 1 to 19, with fewer than 8 balls, and once per hasBonusSlot,
                // does the pick become 8.
                if (hasBonusSlot && (levelIndex == 1 || levelIndex == 3 || levelIndex == 5 || levelIndex == 7 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13 || levelIndex == 15 || levelIndex == 17 || levelIndex == 19) && activeBubbleCount < 8) {
                    highlightIndex = 8;
                    hasBonusSlot = false;
                }
                bonusActive = true;
                targetX = baseX + java.lang.Math.abs(random.nextInt() % 210);
                targetY = -20;
            }
            comboCount2 = 0;
            fishSpeed = hitIndex + moveCount + 1;
            pauseTimer = activeBubbleCount - fishSpeed;
            chainRemoved = true;
            chainBalls = null;
            // When hitIndex is 0, fishSpeed is moveCount + 1 and the first fishSpeed entries leave
            // the chain, but chainBalls takes only the first moveCount of them. Example: 10 balls
            // and moveCount 3 give fishSpeed 4, chainBalls holds slots 0..2, slots 4..9 move down
            // to 0..5, and slot 3 lands in neither.
            chainBalls = new Point[fishSpeed - 1];
            System.arraycopy(bubbles, 0, chainBalls, 0, fishSpeed - 1);
            keptBubbles = new Point[pauseTimer];
            System.arraycopy(bubbles, fishSpeed, keptBubbles, 0, pauseTimer);
            keptColors = new int[pauseTimer];
            System.arraycopy(bubbleColors, fishSpeed, keptColors, 0, pauseTimer);
            bubbles = null;
            bubbles = new Point[100];
            System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
            activeBubbleCount = keptBubbles.length;
            bubbleColors = null;
            bubbleColors = new int[100];
            System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
            activeBubbleCount = keptBubbles.length;
            keptBubbles = null;
            keptColors = null;
            comboCount2 = 0;
            fishSpeed = 0;
            fishCaught = 0;
            gapRight = 0;
            if (activeBubbleCount != 0) {
                int t = java.lang.Math.abs(random.nextInt()) % activeBubbleCount;
                ballCount = (byte) bubbleColors[t];
            }
            // Clearing the last ball stops the music and sets gameState to 1.
            if (activeBubbleCount == 0) {
                stopMusic();
                gameState = 1;
            }
            adjustChainSpacing();
            gameState2 = 1;
            if (gameState2 == 12) {
                stateTimer = 0;
                actionPending = false;
                isSoundOn = false;
                stepCounter = 0;
                adjustChainSpacing();
                gameState2 = 1;
            }
        } else {
            score += moveCount * 25;
            if (score >= chargeThreshold && !bonusActive && !actionPending && !bouncing && !fireHeld && gameState2 != 5 && activeBubbleCount != 0) {
                chargeThreshold += 150;
                highlightIndex = (byte) java.lang.Math.abs(random.nextInt() % 8);
                if (highlightIndex == 5) {
                    highlightIndex = 7;
                }
                if (hasBonusSlot && (levelIndex == 1 || levelIndex == 3 || levelIndex == 5 || levelIndex == 7 || levelIndex == 9 || levelIndex == 11 || levelIndex == 13 || levelIndex == 15 || levelIndex == 17 || levelIndex == 19) && activeBubbleCount < 8) {
                    highlightIndex = 8;
                    hasBonusSlot = false;
                }
                bonusActive = true;
                targetX = baseX + java.lang.Math.abs(random.nextInt() % 210);
                targetY = -20;
            }
            anchorIndex = hitIndex + 1;
            fishSpeed = hitIndex + 1 + gapRight + 1;
            // When the run reaches the last ball, the tail is cut instead of marked. The last
            // moveCount + 1 entries go and chainBalls takes moveCount of them. Example: 10 balls
            // and moveCount 3 put slots 6..8 in chainBalls and leave 6 balls.
            if (fishSpeed >= activeBubbleCount) {
                chainRemoved = true;
                chainBalls = null;
                chainBalls = new Point[moveCount];
                System.arraycopy(bubbles, activeBubbleCount - moveCount - 1, chainBalls, 0, moveCount);
                activeBubbleCount = activeBubbleCount - moveCount - 1;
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
                    int t = java.lang.Math.abs(random.nextInt()) % activeBubbleCount;
                    ballCount = (byte) bubbleColors[t];
                }
                if (activeBubbleCount == 0) {
                    stopMusic();
                    gameState = 1;
                }
                fishCaught = 0;
                gapRight = 0;
                moveCount = 0;
                stepCounter = 0;
                adjustChainSpacing();
                gameState2 = 1;
                return;
            }
            pauseTimer = activeBubbleCount - fishSpeed;
            // comboCount2 is the last index before the run and pauseTimer the number of balls
            // after it.
            comboCount2 = anchorIndex - fishCaught - 1;
            // Marks the run with color -1, from fishCaught before to gapRight after the inserted
            // ball, which is moveCount + 1 entries in all. checkLanding skips negative colors, so
            // marked balls cannot be hit.
            for (int j = hitIndex + 1 - fishCaught; j <= hitIndex + 1 + gapRight; j++) {
                bubbleColors[j] = -1;
            }

            chainRemoved = true;
            chainBalls = null;
            chainBalls = new Point[moveCount];
            System.arraycopy(bubbles, hitIndex + 1 - fishCaught, chainBalls, 0, chainBalls.length);
            animFrame4 = moveCount + 1;
            stepCounter = 0;
            gameState2 = 9;
        }
    }

    /**
     * A hit on ball 0 uses countConnected. Any other hit counts around the inserted ball at
     * hitIndex + 1. Fewer than 2 matches clears animFrame4 and returns to state 1.
     */
    private void setMoveCount() {
        if (hitIndex == 0) {
            int connected;
            if ((connected = countConnected()) >= 2) {
                moveCount = connected;
            } else {
                animFrame4 = 0;
                stepCounter = 0;
                gameState2 = 1;
            }
        } else {
            int neighbors;
            // A result of 2 or more means at least three balls of one color, counting the one at
            // hitIndex + 1.
            if ((neighbors = countEqualNeighbors(hitIndex + 1)) >= 2) {
                moveCount = neighbors;
            } else {
                // gapRight and fishCaught are cleared here since countEqualNeighbors only adds to
                // them.
                fishCaught = 0;
                gapRight = 0;
                animFrame4 = 0;
                stepCounter = 0;
                gameState2 = 1;
            }
        }
    }

    /**
     * Counts same-colored neighbours on both sides of index i, not counting i itself. Matches on
     * the right are added to gapRight and matches on the left to fishCaught. Both must be zero
     * before the call, because they are added to and never reset here. Balls with width 0 are
     * passed over without ending the walk. Example: colors 2,1,1,1,3 with i 2 give gapRight 1 and
     * fishCaught 1, and the method returns 2.
     */
    private int countEqualNeighbors(int i) {
        int j = 0;
        for (j = i; j < activeBubbleCount - 1; j++) {
            if (bubbles[j].width > 0) {
                if (bubbleColors[j] != bubbleColors[j + 1]) {
                    break;
                }
                gapRight++;
            }
        }

        for (j = i; j > 0; j--) {
            if (bubbles[j].width > 0) {
                if (bubbleColors[j] != bubbleColors[j - 1]) {
                    break;
                }
                fishCaught++;
            }
        }

        int k = gapRight + fishCaught;
        return k;
    }

}
