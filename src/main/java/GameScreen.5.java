import java.util.Random;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public AquaBlastDeluxeMidlet midlet;
    public static int screenHeight;
    public static int screenWidth;
    public static int originX;
    public static int originY;
    public static int spacing;
    public Thread gameThread;
    public long frameStart;
    public long frameTime;
    public Random random;
    public byte gameState;
    public Image[] ballImages;
    public Image[] cannonImages;
    public Image backgroundImage2;
    public Image backgroundImage3;
    public Image arrowImage;
    public Image blastImage;
    public Image comboImage;
    public Image dropImage;
    public Image hudImage;
    public Image barImage;
    public Image backdropImage;
    public Image dropImage2;
    public Image arrowImage2;
    public Image aboutImage;
    public Image creditsImage;
    public Image bannerImage;
    public Image overlayImage;
    public Image panelImage;
    public Image iconImage;
    public byte lastLevel = 0;
    public byte tickCounter;
    public byte lives = 5;
    public byte highlightIndex;
    public byte lifeCount;
    public byte levelIndex;
    public byte ballCount;
    public byte ballRadius = 16;
    public byte blinkTimer;
    public byte animCounter;
    public byte gameState2;
    public byte animFrame3;
    public byte flashFrame;
    public byte cursorX;
    public int[] angles;
    public int[] segmentLengths;
    public int[] baseXs;
    public int[] baseYs;
    public int shooterX;
    public int chainLength;
    public int shotX;
    public int shotY;
    public int matchAfterCount;
    public int matchBeforeCount;
    public int matchIndex;
    public int matchEnd;
    public int comboCount2;
    public int animFrame4;
    public int timer;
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
    public int effectCount;
    public int chargeFrame;
    /**
     * Chain balls run from index 0, the one farthest along the path. direction is the segment
     * index and stackIndex the number of steps along that segment.
     */
    public Point[] bubbles;
    public Point[] keptBubbles;
    /**
     * This array runs parallel to bubbles. -1 marks a ball removed but not yet compacted away.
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
    public boolean aimingEnabled;
    public boolean aimVisible;
    public boolean isSoundOn;
    public boolean chainRemoved;
    public boolean altSpriteMode;
    public boolean dropping;


    /**
     * Only runs in state 4 with aimingEnabled set, and a shot here pops a single ball with no
     * color match. A candidate must have color >= 0, be past segment 0, and have its y between 1
     * and 24 pixels below shotY. A hit also needs the x values within 8 pixels of each other.
     */
    private void checkShotCollision()
    {
        for(int i3 = 0; i3 < chainLength; i3++)
        {
            if((bubbleColors[i3] < 0) || (bubbles[i3].direction <= 0) || (bubbles[i3].y - shotY <= 0) || (bubbles[i3].y - shotY >= 25)){
                continue;
            }
            // For the test, shotY is moved to the ball's lower edge, and it is put back when the x
            // test misses.
            int i4 = shotY;
            shotY = bubbles[i3].y + ballRadius;
                if((shotX + 8 >= bubbles[i3].x) && (shotX <= bubbles[i3].x + 8))
                {
                    columnCount = i3;
                    timer = 0;
                    // Removing the first or last ball shortens the arrays at once. A ball in the
                    // middle leaves a gap, and state 10 closes it.
                    if(columnCount == 0)
                    {
                        chainRemoved = true;
                        chainBalls = null;
                        chainBalls = new Point[1];
                        System.arraycopy(bubbles, 0, chainBalls, 0, 1);
                        // aimY counts the balls popped in this mode. The fourth pop ends the mode,
                        // respaces the chain and returns to state 1.
                        aimY++;
                        keptBubbles = new Point[chainLength - 1];
                        System.arraycopy(bubbles, 1, keptBubbles, 0, chainLength - 1);
                        keptColors = new int[chainLength - 1];
                        System.arraycopy(bubbleColors, 1, keptColors, 0, chainLength - 1);
                        bubbles = null;
                        // The arrays are rebuilt at capacity 100 each time, so the chain can never
                        // hold more than 100 entries.
                        bubbles = new Point[100];
                        System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                        chainLength = keptBubbles.length;
                        bubbleColors = null;
                        bubbleColors = new int[100];
                        System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                        chainLength = keptBubbles.length;
                        keptBubbles = null;
                        keptColors = null;
                        if(chainLength != 0)
                        {
                            // The next shot color is taken from a ball still in the chain.
                            int i6 = Math.abs(random.nextInt()) % chainLength;
                            ballCount = (byte)bubbleColors[i6];
                        }
                        // An empty chain ends the round: the music stops and gameState becomes 1.
                        if(chainLength == 0)
                        {
                            stopMusic();
                            gameState = 1;
                        }
                        if(aimY >= 4)
                        {
                            stateTimer = 0;
                            actionPending = false;
                            aimingEnabled = false;
                            timer = 0;
                            adjustChainSpacing();
                            gameState2 = 1;
                        }
                    } else
                    if(columnCount == chainLength - 1)
                    {
                        chainRemoved = true;
                        chainBalls = null;
                        chainBalls = new Point[1];
                        System.arraycopy(bubbles, chainLength - 1, chainBalls, 0, 1);
                        aimY++;
                        keptBubbles = new Point[chainLength - 1];
                        System.arraycopy(bubbles, 0, keptBubbles, 0, chainLength - 1);
                        bubbles = null;
                        bubbles = new Point[100];
                        System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                        keptColors = new int[chainLength - 1];
                        System.arraycopy(bubbleColors, 0, keptColors, 0, chainLength - 1);
                        bubbleColors = null;
                        bubbleColors = new int[100];
                        System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                        chainLength = keptBubbles.length;
                        keptBubbles = null;
                        keptColors = null;
                        if(chainLength != 0)
                        {
                            int i7 = Math.abs(random.nextInt()) % chainLength;
                            ballCount = (byte)bubbleColors[i7];
                        }
                        if(chainLength == 0)
                        {
                            stopMusic();
                            gameState = 1;
                        }
                        if(aimY >= 4)
                        {
                            stateTimer = 0;
                            actionPending = false;
                            aimingEnabled = false;
                            timer = 0;
                            adjustChainSpacing();
                            gameState2 = 1;
                        }
                    } else
                    if(columnCount != -1)
                    {
                        chainRemoved = true;
                        chainBalls = null;
                        chainBalls = new Point[1];
                        System.arraycopy(bubbles, columnCount, chainBalls, 0, 1);
                        aimY++;
                        // This is the same gap setup as in removeMatches, for a gap of one ball.
                        // advanceMarbles then pulls the part ahead back for 4 frames before
                        // compacting.
                        cellWidth = columnCount + 1;
                        animFrame = chainLength - cellWidth;
                        bonusCount = columnCount - 1;
                        bubbleColors[columnCount] = -1;
                        animFrame4 = 1;
                        timer = 0;
                        gameState2 = 10;
                    }
                    aimingEnabled = false;
                    chainActive = false;
                } else
                if(i4 != 0)
                {
                    shotY = i4;
                }
        }

    }
    
   
      /**
       * State 10 closes a gap of animFrame4 entries in the middle of the chain. Each frame, balls
       * 0..bonusCount step backward ballRadius / 4 times. Then the gap is dropped from the arrays
       * and the join is checked for a run.
       */
      private void advanceMarbles()
        {
         
            timer++;
            int i3;
            // Compaction happens on the frame after 4 * animFrame4 moving frames. With ballRadius
            // 16 and a gap of 3, balls move 12 frames of 4 steps, or 48 steps, which is one
            // ballRadius per missing ball. The copy happens on frame 13.
            if(timer >= (animFrame4 << 2) + 1)
            {
                timer = 0;
                // This keeps entries 0..bonusCount and the animFrame entries starting at
                // cellWidth, and drops the gap between them.
                keptBubbles = new Point[(bonusCount + animFrame) + 1];
                System.arraycopy(bubbles, 0, keptBubbles, 0, bonusCount + 1);
                System.arraycopy(bubbles, cellWidth, keptBubbles, bonusCount + 1, animFrame);
                keptColors = new int[(bonusCount + animFrame) + 1];
                System.arraycopy(bubbleColors, 0, keptColors, 0, bonusCount + 1);
                System.arraycopy(bubbleColors, cellWidth, keptColors, bonusCount + 1, animFrame);
                bubbles = null;
                bubbles = new Point[100];
                System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                bubbleColors = null;
                bubbleColors = new int[100];
                System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                chainLength = keptBubbles.length;
                keptBubbles = null;
                keptColors = null;
                if(chainLength != 0)
                {
                    i3 = Math.abs(random.nextInt()) % chainLength;
                    ballCount = (byte)bubbleColors[i3];
                }
                if(chainLength == 0)
                {
                    stopMusic();
                    gameState = 1;
                }
                adjustChainSpacing();
                // After compaction, bonusCount + 1 is the index of the first ball that followed
                // the gap. The check therefore runs where the two parts now touch, and it can
                // start another removal.
                removeMatches(bonusCount + 1);
                return; 
           }
            // positions along a segment use 14-bit fixed-point trigonometry
            for(i3 = 0; i3 < ballRadius / 4; i3++)
                for(int i4 = 0; i4 <= bonusCount; i4++)
                {
                    bubbles[i4].stackIndex--;
                    // Example: if bubbleImages returns 8192, half of 1 << 14, then stackIndex 10
                    // gives an offset of (10 * 8192) >> 14 = 5 pixels.
                    bubbles[i4].x = baseXs[bubbles[i4].direction] + ((bubbles[i4].stackIndex * bubbleImages(angles[bubbles[i4].direction])) >> 14);
                    bubbles[i4].y = baseYs[bubbles[i4].direction] + ((bubbles[i4].stackIndex * shooterImages(angles[bubbles[i4].direction])) >> 14);
                    // A ball pulled past the start of its segment continues from the end of the
                    // previous segment. Before segment 0 it is clamped there and the chain returns
                    // to state 1.
                    if(bubbles[i4].stackIndex <= 0)
                    {
                        bubbles[i4].direction--;
                        if(bubbles[i4].direction < 0)
                        {
                            gameState2 = 1;
                            bubbles[i4].direction = 0;
                            bubbles[i4].stackIndex = 0;
                        } else
                        {
                            bubbles[i4].stackIndex = segmentLengths[bubbles[i4].direction];
                            bubbles[i4].x = baseXs[bubbles[i4].direction] + ((bubbles[i4].stackIndex * bubbleImages(angles[bubbles[i4].direction])) >> 14);
                            bubbles[i4].y = baseYs[bubbles[i4].direction] + ((bubbles[i4].stackIndex * shooterImages(angles[bubbles[i4].direction])) >> 14);
                        }
                    }
                }

         }
    
    /**
     * Looks for a run of one color around startIndex. i4 counts equal neighbour pairs ahead of
     * startIndex and i3 counts those behind it. Balls on segment 0 are skipped, not counted. A run
     * needs i3 > 0 and i5 >= 2, which means three balls or more.
     */
    private void removeMatches(int startIndex)
    {
        try
        {
            int i3 = 0, i4 = 0, i5 = 0;
            // Example: balls 4..6 share a color and startIndex is 5. Then i3 = 1, i4 = 1 and i5 =
            // 2, so matchEnd is 7 and 3 balls go.
            for(int i6 = startIndex; i6 < chainLength - 1; i6++)
            {
                if(bubbles[i6].direction > 0)
                {
                    if(bubbleColors[i6] != bubbleColors[i6 + 1])
                        break;
                    i4++;
                }
            }

            for(int i7 = startIndex; i7 > 0; i7--)
                if(bubbles[i7].direction > 0)
                {
                    if(bubbleColors[i7] != bubbleColors[i7 - 1])
                        break;
                    i3++;
                }

            i5 = i4 + i3;
            // With no run, a new shot color is chosen, the gap bookkeeping is cleared and the
            // chain returns to state 4.
            if(i3 <= 0 || i5 < 2)
            {
                if(chainLength != 0)
                {
                    int i8 = Math.abs(random.nextInt()) % chainLength;
                    ballCount = (byte)bubbleColors[i8];
                }
                timer = 0;
                animFrame4 = 0;
                gameState2 = 4;
                comboCount2 = 0;
                matchEnd = 0;
                cellWidth = 0;
                animFrame = 0;
                bonusCount = 0;
                matchBeforeCount = 0;
                matchAfterCount = 0;
                if(aimY >= 4)
                {
                    stateTimer = 0;
                    actionPending = false;
                    aimingEnabled = false;
                    timer = 0;
                    adjustChainSpacing();
                    gameState2 = 1;
                }
            } else
            {
                matchAfterCount = i4 + 1;
                matchBeforeCount = i3;
                matchIndex = startIndex;
                matchEnd = matchIndex + i4 + 1;
                // The run reaches the last index, so nothing behind it needs pulling back, and it
                // is cut off at once instead of going through state 10. Example: chainLength 10,
                // startIndex 8, i4 = 1 and i3 = 1 give matchEnd 10. Entries 7..9 go into
                // chainBalls and chainLength becomes 7.
                if(matchEnd >= chainLength)
                {
                    chainRemoved = true;
                    chainBalls = null;
                    chainBalls = new Point[i5 + 1];
                    System.arraycopy(bubbles, (chainLength - i5) - 1, chainBalls, 0, i5 + 1);
                    aimY++;
                    chainLength = (chainLength - i5) - 1;
                    keptBubbles = new Point[chainLength];
                    System.arraycopy(bubbles, 0, keptBubbles, 0, chainLength);
                    bubbles = null;
                    bubbles = new Point[100];
                    System.arraycopy(keptBubbles, 0, bubbles, 0, keptBubbles.length);
                    keptColors = new int[chainLength];
                    System.arraycopy(bubbleColors, 0, keptColors, 0, chainLength);
                    bubbleColors = null;
                    bubbleColors = new int[100];
                    System.arraycopy(keptColors, 0, bubbleColors, 0, keptColors.length);
                    matchBeforeCount = 0;
                    matchAfterCount = 0;
                    gameState2 = 4;
                    comboCount2 = 0;
                    matchEnd = 0;
                    if(chainLength != 0)
                    {
                        int i9 = Math.abs(random.nextInt()) % chainLength;
                        ballCount = (byte)bubbleColors[i9];
                    }
                    if(chainLength == 0)
                    {
                        stopMusic();
                        gameState = 1;
                    }
                    if(aimY >= 4)
                    {
                        stateTimer = 0;
                        actionPending = false;
                        aimingEnabled = false;
                        timer = 0;
                        adjustChainSpacing();
                        gameState2 = 1;
                    }
                    return;
                }
                matchAfterCount--;
                // These values set up state 10. cellWidth is the first index after the run and
                // animFrame is the number of balls after it. bonusCount is the last index before
                // the run, or -1 when the run starts at index 0. animFrame4 is the gap size. In
                // the example these are 7, chainLength - 7, 3 and 3.
                cellWidth = matchEnd;
                animFrame = chainLength - cellWidth;
                bonusCount = (matchIndex - i3) - 1;
                // The run's colors become -1, so the color checks treat them as removed until
                // compaction drops them.
                for(int i10 = matchIndex - i3; i10 <= matchIndex + i4; i10++)
                    bubbleColors[i10] = -1;

                chainRemoved = true;
                chainBalls = null;
                chainBalls = new Point[i5];
                System.arraycopy(bubbles, matchIndex - i3, chainBalls, 0, chainBalls.length);
                timer = 0;
                animFrame4 = i5 + 1;
                gameState2 = 10;
                return;
            }
        }
        catch(Exception exception)
        {
            // An exception during scanning or copying is printed and ends the call. Fields already
            // changed keep their new values.
            exception.printStackTrace();    
            return;
        }
    }
    
    /**
     * State 5 runs the whole chain forward 8 steps per frame once a ball has passed the last
     * segment. timer counts balls that have run off, and the scan starts at timer, which relies on
     * balls leaving in index order. When every ball has left, a life is lost and gameState becomes
     * 3, or 5 when no lives remain.
     */
    private void advanceChain()
    {
        for(int i3 = 0; i3 < 8; i3++)
        {
            int i4 = timer;
            for(int i5 = i4; i5 < chainLength; i5++)
            {
                if(bubbles[i5].direction > segmentLengths.length - 1)
                {
                    timer++;
                    if(timer == chainLength)
                    {
                        lives--;
                        if(lives > 0)
                        {
                            vibrate2();
                            stopMusic();
                            gameState = 3;
                        } else
                        {
                            vibrate2();
                            stopMusic();
                            gameState = 5;
                        }
                        timer = 0;
                        return;
                    }
                    continue;
                }
                bubbles[i5].stackIndex++;
                bubbles[i5].x = baseXs[bubbles[i5].direction] + ((bubbles[i5].stackIndex * bubbleImages(angles[bubbles[i5].direction])) >> 14);
                bubbles[i5].y = baseYs[bubbles[i5].direction] + ((bubbles[i5].stackIndex * shooterImages(angles[bubbles[i5].direction])) >> 14);
                if(bubbles[i5].stackIndex < segmentLengths[bubbles[i5].direction])
                {
                    continue;
                }
                bubbles[i5].direction++;
                if(bubbles[i5].direction <= segmentLengths.length - 1)
                {
                    bubbles[i5].stackIndex = 0;
                    bubbles[i5].x = baseXs[bubbles[i5].direction] + ((bubbles[i5].stackIndex * bubbleImages(angles[bubbles[i5].direction])) >> 14);
                    bubbles[i5].y = baseYs[bubbles[i5].direction] + ((bubbles[i5].stackIndex * shooterImages(angles[bubbles[i5].direction])) >> 14);
                }
            }
        }
    }
    
    /**
     * Places each ball relative to the one ahead of it (index - 1) so that their getDeltaScale
     * value settles near ballRadius. Index 0 is never moved here.
     */
    private void adjustChainSpacing()
    {
        for(int i3 = 1; i3 < chainLength; i3++)
        {
            int i4 = 0;
            if((i4 = getDeltaScale(bubbles[i3].x, bubbles[i3].y, bubbles[i3 - 1].x, bubbles[i3 - 1].y, getAngle(bubbles[i3].x, bubbles[i3].y, bubbles[i3 - 1].x, bubbles[i3 - 1].y))) > ballRadius)
            {
                // When the value is too large, the ball steps forward i4 - ballRadius steps. With
                // ballRadius 16, a value of 20 gives 4 steps.
                for(int i5 = 0; i5 < i4 - ballRadius; i5++)
                {
                    bubbles[i3].stackIndex++;
                    bubbles[i3].x = baseXs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * bubbleImages(angles[bubbles[i3].direction])) >> 14);
                    bubbles[i3].y = baseYs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * shooterImages(angles[bubbles[i3].direction])) >> 14);
                    if(bubbles[i3].stackIndex >= segmentLengths[bubbles[i3].direction])
                    {
                        bubbles[i3].direction++;
                        // Stepping past the last segment starts the run-off in state 5.
                        if(bubbles[i3].direction > segmentLengths.length - 1)
                        {
                            chainScrolling = false;
                            gameState2 = 5;
                            timer = 0;
                        } else
                        {
                            bubbles[i3].stackIndex = 0;
                            bubbles[i3].x = baseXs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * bubbleImages(angles[bubbles[i3].direction])) >> 14);
                            bubbles[i3].y = baseYs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * shooterImages(angles[bubbles[i3].direction])) >> 14);
                        }
                    }
                }

                continue;
            }
            if(i4 < ballRadius)
            {
                // When the value is too small, the ball steps back |i4 - ballRadius| - 2 steps,
                // leaving 2 of slack. A value of 10 gives 4 steps.
                for(int i6 = 0; i6 < Math.abs(i4 - ballRadius) - 2; i6++)
                {
                    bubbles[i3].stackIndex--;
                    bubbles[i3].x = baseXs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * bubbleImages(angles[bubbles[i3].direction])) >> 14);
                    bubbles[i3].y = baseYs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * shooterImages(angles[bubbles[i3].direction])) >> 14);
                    if(bubbles[i3].stackIndex <= 0)
                    {
                        bubbles[i3].direction--;
                        // Stepping before segment 0 clamps the ball at the start and returns the
                        // chain to state 1.
                        if(bubbles[i3].direction < 0)
                        {
                            gameState2 = 1;
                            actionPending = false;
                            stateTimer = 0;
                            bubbles[i3].direction = 0;
                            bubbles[i3].stackIndex = 0;
                        } else
                        {
                            bubbles[i3].stackIndex = segmentLengths[bubbles[i3].direction];
                            bubbles[i3].x = baseXs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * bubbleImages(angles[bubbles[i3].direction])) >> 14);
                            bubbles[i3].y = baseYs[bubbles[i3].direction] + ((bubbles[i3].stackIndex * shooterImages(angles[bubbles[i3].direction])) >> 14);
                        }
                    }
                }

            }
        }

    }

    
    /**
     * The loop runs while gameThread refers to this thread, so replacing or clearing gameThread
     * ends it after the current frame. Each frame takes at least 30 ms. An exception skips the
     * rest of its frame, the sleep and repaint included, and the loop goes on.
     */
    public final void run() {
        Thread thread = Thread.currentThread();
        while (gameThread == thread)
        {
            frameStart = System.currentTimeMillis();
            try
            {
                updateObstacles();
                switch (gameState) {
                    case 0:
                        clampCamera();
                        movePlayer();
                        if (aimVisible) {
                            aimCannon();
                        }
                        // The shot moves only after the last ball has gone 24 steps into segment 0
                        // or has left it. chainLength is tested first so that an empty chain is
                        // never indexed.
                        if (gameState2 != -1 && gameState2 != 0 && (chainLength <= 0 || bubbles[chainLength - 1].direction != 0 || bubbles[chainLength - 1].stackIndex >= 24) && chainActive) {
                            // The shot moves 12 pixels per frame with ballRadius 16. Once it
                            // passes the top it is reset to screenHeight - 42 and the shot ends.
                            // Only state 13 returns to state 1 here.
                            shotY -= ballRadius - 4;
                            if (shotY < -(ballRadius - 4)) {
                                shotY = screenHeight - 42;
                                chainActive = false;
                                chainScrolling = false;
                                aimingEnabled = false;
                                isSoundOn = false;
                                if (gameState2 == 13) {
                                    chainActive = false;
                                    actionPending = false;
                                    stateTimer = 0;
                                    gameState2 = 1;
                                }
                            }
                        }
                        if (chainActive && chainScrolling && gameState2 != 4 && gameState2 != 11 && gameState2 != 13 && gameState2 != 14 && shotY > 0) {
                            checkLanding();
                            // This break leaves the gameState switch. Unless checkLanding left
                            // state 1, 2 or 3, the rest of this frame's updates are skipped, while
                            // the sleep and repaint still run.
                            if (gameState2 != 1 && gameState2 != 2 && gameState2 != 3) {
                                break;
                            }
                        }
                        if (chainActive && aimingEnabled && gameState2 == 4) {
                            checkShotCollision();
                        }
                        if (chainActive && isSoundOn && gameState2 == 11) {
                            handleShotCollision();
                        }
                        switch (gameState2) {
                            case 0:
                                // chargeFrame rises once every 4 frames up to 5, which takes 20
                                // frames, before updateTimers runs.
                                if (chargeFrame < 5) {
                                    animFrame3++;
                                    if (animFrame3 % 4 == 0) {
                                        chargeFrame++;
                                        animFrame3 = 0;
                                    }
                                    break;
                                }
                                updateTimers();
                                break;
                            case 1:
                                // lifeCount selects the effect of the caught bonus. Cases 0, 4, 5
                                // and 8 clear actionPending at once. The others switch state and
                                // leave it set until that state ends.
                                if (actionPending) {
                                    if (lifeCount == 0) {
                                        bouncing = true;
                                        aimSpeed = 0;
                                        actionPending = false;
                                        stateTimer = 0;
                                    } else if (lifeCount == 1) {
                                        stateTimer = 0;
                                        chainActive = false;
                                        chainScrolling = true;
                                        shotY = screenHeight - 42;
                                        gameState2 = 2;
                                    } else if (lifeCount == 2) {
                                        stateTimer = 0;
                                        chainActive = false;
                                        chainScrolling = true;
                                        shotY = screenHeight - 42;
                                        gameState2 = 3;
                                    } else if (lifeCount == 3) {
                                        stateTimer = 0;
                                        aimY = 0;
                                        columnCount = -1;
                                        aimingEnabled = true;
                                        chainActive = false;
                                        shotY = screenHeight - 42;
                                        gameState2 = 4;
                                    } else if (lifeCount == 4) {
                                        fireHeld = true;
                                        actionPending = false;
                                        stateTimer = 0;
                                    } else if (lifeCount == 5) {
                                        aimVisible = true;
                                        actionPending = false;
                                        stateTimer = 0;
                                    } else if (lifeCount == 6) {
                                        stateTimer = 0;
                                        timer = 0;
                                        isSoundOn = true;
                                        chainActive = false;
                                        shotY = screenHeight - 42;
                                        gameState2 = 11;
                                    } else if (lifeCount == 7) {
                                        stateTimer = 0;
                                        chainActive = false;
                                        shotY = screenHeight - 42;
                                        gameState2 = 13;
                                    } else if (lifeCount == 8) {
                                        lives++;
                                        actionPending = false;
                                        stateTimer = 0;
                                    }
                                }
                                // advanceSegments runs every second frame for 64 frames, and then
                                // the spacing is repaired.
                                if (bouncing) {
                                    aimSpeed++;
                                    stateTimer++;
                                    if ((stateTimer & 63) == 0) {
                                        stateTimer = 0;
                                        aimSpeed = 0;
                                        adjustChainSpacing();
                                        bouncing = false;
                                    }
                                    if ((aimSpeed & 1) == 0) {
                                        advanceSegments();
                                        aimSpeed = 0;
                                    }
                                    break;
                                }
                                // The chain is not advanced for 64 frames.
                                if (fireHeld) {
                                    stateTimer++;
                                    if ((stateTimer & 63) == 0) {
                                        stateTimer = 0;
                                        adjustChainSpacing();
                                        fireHeld = false;
                                    }
                                    break;
                                }
                                advanceSegments();
                                break;
                            case 2:
                                // States 2 and 3 each last 91 frames.
                                aimX++;
                                if (aimX > 90) {
                                    aimX = 0;
                                    actionPending = false;
                                    adjustChainSpacing();
                                    gameState2 = 1;
                                }
                                for (int i = 0; i < 2; i++) {
                                    updateDropping();
                                }
                                break;
                            case 3:
                                aimX++;
                                if (aimX > 90) {
                                    aimX = 0;
                                    actionPending = false;
                                    adjustChainSpacing();
                                    gameState2 = 1;
                                }
                                for (int i = 0; i < 2; i++) {
                                    // The second call is skipped once the state has left 3,
                                    // whether from the timeout above or from the first call.
                                    if (gameState2 == 3) {
                                        advanceSegments();
                                    }
                                }
                                break;
                            case 4:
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
                                updateFlight();
                                break;
                            case 10:
                                advanceMarbles();
                                break;
                            case 11:
                                advanceSegments();
                                break;
                            case 12:
                                updateFalling();
                                break;
                            case 13:
                                advanceSegments();
                                fillGapBubble();
                                break;
                            case 14:
                                timer++;
                                // timer is not reset in this state, so each call runs once after
                                // timer was last cleared, on frames 1 and 5.
                                if (timer == 1) {
                                    setMoveCount();
                                }
                                if (timer == 5) {
                                    splitStack();
                                }
                                break;
                            default:
                                break;
                        }
                        // The bonus falls 9 pixels per frame. It is caught when its 15-pixel box
                        // overlaps a 36-pixel-wide box at shooterX between y 288 and 311, and it
                        // is lost below 320. State 5 cancels it.
                        if (gameState2 != 5 && bonusActive) {
                            targetY += 9;
                            if (targetX + 15 > shooterX && targetX < shooterX + 36 && targetY + 15 > 288 && targetY < 311) {
                                bonusActive = false;
                                actionPending = true;
                                dropping = true;
                                lifeCount = highlightIndex;
                            }
                            if (targetY > 320) {
                                bonusActive = false;
                            }
                        } else {
                            bonusActive = false;
                        }
                        // flashFrame advances every second frame, so the flash ends after 9
                        // advances, or 18 frames.
                        if (dropping) {
                            cursorX++;
                            if (cursorX % 2 == 0) {
                                flashFrame++;
                                if (flashFrame > 8) {
                                    flashFrame = 0;
                                    dropping = false;
                                }
                                cursorX = 0;
                            }
                        }
                        // The blink lasts 11 frames here. In gameState 1, blinkTimer moves only
                        // every third frame, so it lasts 33 frames there.
                        if (chainRemoved) {
                            blinkTimer++;
                            if (blinkTimer > 10) {
                                chainRemoved = false;
                                blinkTimer = 0;
                            }
                        }
                        // Only effects of spriteType 19 age, but any effect that reaches its
                        // duration ends altSpriteMode.
                        if (altSpriteMode) {
                            for (int i = 0; i < effectCount; i++) {
                                if (effects[i].spriteType == 19) {
                                    effects[i].lifetime++;
                                }
                                if (effects[i].lifetime >= effects[i].duration) {
                                    effects[i].lifetime = 0;
                                    altSpriteMode = false;
                                }
                            }
                        }
                        break;
                    case 1:
                        clampCamera();
                        if (chainRemoved) {
                            animCounter++;
                            if (animCounter == 3) {
                                animCounter = 0;
                                blinkTimer++;
                                if (blinkTimer > 10) {
                                    chainRemoved = false;
                                    blinkTimer = 0;
                                }
                            }
                        }
                        // Below levelIndex 1, this waits 61 frames, records the new level and
                        // moves to gameState 2. Otherwise it goes to gameState 9.
                        if (levelIndex < 1) {
                            timer++;
                            if (timer > 60) {
                                levelIndex++;
                                updateBestLevel(levelIndex);
                                lastLevel = levelIndex;
                                gameState = 2;
                            }
                            break;
                        }
                        stopMusic();
                        timer = 0;
                        gameState = 9;
                        break;
                    case 2:
                        animFrame3++;
                        if (animFrame3 > 17) {
                            animFrame3 = 0;
                        }
                        break;
                    case 5:
                        timer++;
                        // Unless checkHighScore changes gameState, it runs again every 45 frames.
                        if (timer > 44) {
                            checkHighScore(score);
                            timer = 0;
                        }
                        break;
                    case 6:
                        timer++;
                        if (timer % 5 == 0) {
                            animFrame3++;
                            timer = 0;
                            // animFrame3 cycles 0..2, advancing once every 5 frames.
                            if (animFrame3 > 2) {
                                animFrame3 = 0;
                            }
                        }
                        break;
                    case 7:
                        tickCounter++;
                        // timer cycles 0..9, advancing once every 2 frames.
                        if ((tickCounter & 1) == 0) {
                            tickCounter = 0;
                            timer++;
                            if (timer % 10 == 0) {
                                timer = 0;
                            }
                        }
                        break;
                    case 8:
                        timer++;
                        if (timer >= 40) {
                            timer = 0;
                            gameState = 7;
                        }
                        break;
                    case 9:
                        timer++;
                        break;
                    default:
                        break;
                }
                frameTime = System.currentTimeMillis() - frameStart;
                if (frameTime < 30L) {
                    Thread.sleep(30L - frameTime);
                }
                repaint();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }
}
