import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Layer;
import javax.microedition.lcdui.game.Sprite;

/**
 * Canvas for the shooter playfield. It draws the frame through drawFrame, keeps the camera in
 * baseX, and moves the shooter horizontally within the level width.
 */
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {

    public AquaBlastDeluxeMidlet midlet;
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetX;
    public static int offsetY;
    public static int screenWidth2;
    public static int screenHeight2;
    public static int baseX;
    public byte gameState;
    public byte keyHeld = 0;
    public Image[] backgroundTiles;
    public Image bubbleImage;
    public Image[] ballImages;
    public Image[] bubbleImages;
    public Image[] shooterImages;
    public Image panelImage;
    public Image decorImage;
    public Image cloudImage;
    public Image bottomDecorImage;
    public Image bubbleImage2;
    public Image backgroundImage2;
    public Image backgroundImage3;
    public Image arrowImage;
    public Sprite bgStripSprite;
    public Image[] ballTypeImages;
    public Image blastImage;
    public Image hudImage;
    public Image dropImage2;
    public Image flashImage;
    public Image shotShadow;
    public byte lives = 5;
    public byte levelIndex;
    public byte bubbleIndex;
    public byte ballCount;
    public byte comboCount;
    public byte blinkTimer;
    public byte animCounter;
    public byte gameState2;
    public byte flashFrame;
    public int[] outXs;
    public int[] outYs;
    public int shooterX;
    public int activeBubbleCount;
    public int shotX;
    public int shotY;
    public int chainStart;
    public int score = 0;
    public int chargeThreshold = 150;
    public int bottomLimit = 290;
    public int spriteCount;
    public int chargeFrame;
    public int pathLength;
    public Bubble[] bubbles;
    /**
     * Parallel to bubbles: entry i indexes ballImages for bubbles[i]. States 9, 10 and 12 treat -1
     * as "no ball" and skip it.
     */
    public int[] bubbleColors;
    public Bubble[] chainBalls;
    public Actor[] effects;
    public boolean chainActive;
    public boolean aimVisible;
    public boolean chainRemoved;
    public boolean altSpriteMode;
    public boolean dropping;

    /**
     * Paint order sets layering: HUD strip, background, level decor, sprites, pickups, foreground
     * sprites, balls, shot, and then the overlays. The helpers leave small per-sprite clips
     * behind, so the playfield clip is restored after each one.
     */
    private void drawFrame(Graphics graphics) {
        graphics.drawImage(this.panelImage, baseX + 0, 0, 20);
        this.drawScore(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        this.drawBackground(graphics);
        // Levels come in three decor groups: 0-7, 8-13 and 14-19. Any other index draws no decor.
        switch (this.levelIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                graphics.drawImage(this.bubbleImage2, 140, 283, 20);
                graphics.drawImage(this.bubbleImage2, 79, 294, 20);
                graphics.drawImage(this.bubbleImage2, 190, 286, 20);
                graphics.drawImage(this.bubbleImage2, 140, screenHeight - 37, 20);
                graphics.drawImage(this.bubbleImage2, 280, screenHeight - 47 + 20, 20);
                graphics.drawImage(this.cloudImage, -28, 178, 20);
                graphics.drawImage(this.bottomDecorImage, -16, 300, 20);
                graphics.drawImage(this.bottomDecorImage, 210, screenHeight - 44, 20);
                graphics.drawImage(this.decorImage, -8, screenHeight - 76, 20);
                graphics.drawImage(this.cloudImage, levelLayouts[this.levelIndex][2] - 56, 178, 20);
                graphics.drawImage(this.decorImage, levelLayouts[this.levelIndex][2] - 58, screenHeight - 76, 20);
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                // Transform 0 is Sprite.TRANS_NONE and 2 is TRANS_MIRROR. The same strip is drawn
                // at the left edge and then mirrored at x=302.
                this.bgStripSprite.setTransform(0);
                ((Layer) this.bgStripSprite).setPosition(0, screenHeight - 68);
                this.bgStripSprite.paint(graphics);
                this.bgStripSprite.setTransform(2);
                ((Layer) this.bgStripSprite).setPosition(302, screenHeight - 68);
                this.bgStripSprite.paint(graphics);
                break;
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                graphics.drawImage(this.backgroundImage3, 20, 36, 20);
                graphics.drawImage(this.arrowImage, 0, screenHeight - 102, 20);
                graphics.drawImage(this.arrowImage, 101, screenHeight - 92, 20);
                graphics.drawImage(this.arrowImage, 201, screenHeight - 82, 20);
                graphics.drawImage(this.arrowImage, 301, screenHeight - 102, 20);
                graphics.drawImage(this.arrowImage, 401, screenHeight - 92, 20);
                graphics.drawImage(this.backgroundImage2, 478, screenHeight - 48, 20);
                graphics.drawImage(this.backgroundImage2, 239, screenHeight - 48, 20);
                graphics.drawImage(this.backgroundImage2, 0, screenHeight - 48, 20);
        }

        this.drawVisibleSprites(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        this.drawPickups(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        this.drawForegroundSprites(graphics);
        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        switch (this.gameState2) {
            case 0:
                graphics.setColor(469560);
                // The arc spans 0..360, so this fills a whole 28x24 ellipse behind the shooter
                // frame.
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                // shooterImages[8] is a strip of 40px frames shown through a 40x40 clip. Frame n
                // is drawn shifted left by n*40, so chargeFrame 2 shifts it 80px. From 5 on, the
                // strip holds at the fifth frame (160px).
                if (this.chargeFrame < 5) {
                    graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                    graphics.drawImage(this.shooterImages[8], levelLayouts[this.levelIndex][5] - this.chargeFrame * 40, levelLayouts[this.levelIndex][6], 20);
                } else {
                    graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                    graphics.drawImage(this.shooterImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], 20);
                }

                graphics.setClip(baseX, 0, screenWidth, screenHeight);

                // State 0 draws only the first animCounter balls, while the other states draw up
                // to activeBubbleCount.
                for (int i = 0; i < this.animCounter; ++i) {
                    if (this.bubbles[i].width > 0) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, 3);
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
                graphics.drawImage(this.shooterImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], 20);
                graphics.setClip(baseX, 0, screenWidth, screenHeight);

                for (int i = 0; i < this.activeBubbleCount; ++i) {
                    if (this.bubbles[i].width > 0) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, 3);
                    }
                }

                // Aim marker plus a vertical guide from just below bottomLimit down to 48px above
                // the screen bottom. States 9, 10 and 12 use offsets 2px further left.
                if (this.aimVisible) {
                    graphics.drawImage(this.ballTypeImages[3], this.shooterX + 9, this.bottomLimit - 4, 20);
                    graphics.setColor(16777215);
                    graphics.setStrokeStyle(1);
                    graphics.drawLine(this.shooterX + 16, this.bottomLimit + 4, this.shooterX + 16, screenHeight - 48);
                }
                break;
            case 5:
                graphics.setColor(469560);
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                graphics.drawImage(this.shooterImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], 20);
                graphics.setClip(baseX, 0, screenWidth, screenHeight);
                if (this.gameState != 3) {
                    // Draws only from chainStart on, with no width check. Nothing is drawn while
                    // gameState is 3.
                    for (int i = this.chainStart; i < this.activeBubbleCount; ++i) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, 3);
                    }
                }
                break;
            case 9:
            case 10:
            case 12:
                graphics.setColor(469560);
                graphics.fillArc(levelLayouts[this.levelIndex][5] + 4, levelLayouts[this.levelIndex][6] + 8, 28, 24, 0, 360);
                graphics.setClip(levelLayouts[this.levelIndex][5], levelLayouts[this.levelIndex][6], 40, 40);
                graphics.drawImage(this.shooterImages[8], levelLayouts[this.levelIndex][5] - 160, levelLayouts[this.levelIndex][6], 20);
                graphics.setClip(baseX, 0, screenWidth, screenHeight);

                // Walks backward, so lower indices are painted last and end up on top.
                for (int i = this.activeBubbleCount - 1; i >= 0; --i) {
                    if (this.bubbleColors[i] != -1 && this.bubbles[i].width > 0) {
                        graphics.drawImage(this.ballImages[this.bubbleColors[i]], this.bubbles[i].x, this.bubbles[i].y, 3);
                    }
                }

                if (this.aimVisible) {
                    graphics.drawImage(this.ballTypeImages[3], this.shooterX + 7, this.bottomLimit - 4, 20);
                    graphics.setColor(16777215);
                    graphics.setStrokeStyle(1);
                    graphics.drawLine(this.shooterX + 14, this.bottomLimit + 4, this.shooterX + 14, screenHeight - 48);
                }
                break;
            default:
        }

        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        // While the shot is in flight it is drawn at shotX/shotY, and states 1-3 and 6-8 add a
        // shadow offset by (1,12). Otherwise the waiting ball sits on the shooter.
        if (this.chainActive) {
            switch (this.gameState2) {
                case 1:
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                    graphics.drawImage(this.shotShadow, this.shotX + 1, this.shotY + 12, 3);
                    graphics.drawImage(this.ballImages[this.comboCount], this.shotX, this.shotY, 3);
                    break;
                case 4:
                    graphics.drawImage(this.ballTypeImages[1], this.shotX, this.shotY - 4, 3);
                    break;
                case 11:
                    graphics.drawImage(this.ballTypeImages[2], this.shotX, this.shotY, 3);
                    break;
                case 13:
                    graphics.drawImage(this.ballTypeImages[0], this.shotX, this.shotY, 3);
            }
        } else if (!this.chainActive) {
            switch (this.gameState2) {
                case 1:
                case 2:
                case 3:
                    graphics.drawImage(this.ballImages[this.bubbleIndex], this.shooterX + 16, screenHeight - 42, 3);
                    graphics.drawImage(this.bubbleImages[this.ballCount], this.shooterX + 11, screenHeight - 13, 20);
                    break;
                case 4:
                    graphics.drawImage(this.ballTypeImages[1], this.shooterX + 17, screenHeight - 46, 3);
                    break;
                case 6:
                case 7:
                case 8:
                    graphics.drawImage(this.ballImages[this.comboCount], this.shotX, this.shotY, 3);
                    break;
                case 11:
                    graphics.drawImage(this.ballTypeImages[2], this.shooterX + 15, screenHeight - 52, 3);
                    break;
                case 13:
                    graphics.drawImage(this.ballTypeImages[0], this.shooterX + 15, screenHeight - 52, 3);
            }
        }

        graphics.setClip(baseX, 0, screenWidth, screenHeight);
        // The bottom-right icon is hidden only in gameState 9.
        if (this.gameState != 9) {
            graphics.drawImage(this.dropImage2, baseX + (screenWidth - 16), screenHeight - 10, 20);
        }

        if (this.chainRemoved) {
            this.drawParticles(graphics);
        }

        if (this.dropping) {
            this.drawGears(graphics);
        }

    }

    private void drawBackground(Graphics graphics) {
        // align the first tile to the 24px grid left of the camera
        int startX = baseX / 24;
        startX *= 24;

        // Eleven 24px tiles (264px) cover the view plus the partial tile left over from aligning.
        // For example, baseX 50 starts at 48.
        for (int col = 0; col <= 10; ++col) {
            if (this.levelIndex <= 7) {
                graphics.drawImage(this.backgroundTiles[0], startX + col * 24, 20, 20);
            } else if (this.levelIndex >= 8 && this.levelIndex <= 13) {
                graphics.drawImage(this.backgroundTiles[1], startX + col * 24, 20, 20);
            } else {
                graphics.drawImage(this.backgroundTiles[2], startX + col * 24, 20, 20);
            }
        }

    }

    private void drawTopBand(Graphics graphics) {
        int startX = baseX / 24;
        startX *= 24;

        // The tile count is taken from screenHeight but laid out along the row at y=0.
        for (int count = screenHeight / 24 + 2, col = 0; col < count; ++col) {
            graphics.drawImage(this.backgroundTiles[0], startX + col * 24, 0, 20);
        }

    }

    private void drawActors(Graphics graphics) {
        // An exception while drawing is printed rather than thrown, so the rest of the frame still
        // paints.
        try {
            // Slots 0-13 skip types 2 and 3, then slots 18-21 are drawn. Slots 14-17 are never
            // drawn here.
            for (int i = 0; i <= 13; ++i) {
                if (this.effects[i].type != 2 && this.effects[i].type != 3) {
                    // Here effect x is added to baseX, so it is relative to the camera, unlike
                    // drawVisibleSprites, which uses x as-is.
                    graphics.setClip(baseX + this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                    // Every sprite strip is drawn the same way: clip to the frame box, then shift
                    // the strip left by column*width. rowOffsets[type][frame] gives the column.
                    graphics.drawImage(this.shooterImages[this.effects[i].type], baseX + this.effects[i].x - this.rowOffsets[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
                }
            }

            for (int i = 18; i < 22; ++i) {
                graphics.setClip(baseX + this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                graphics.drawImage(this.shooterImages[this.effects[i].type], baseX + this.effects[i].x - this.rowOffsets[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void drawSpritesLayerA(Graphics graphics) {
        for (int i = 0; i < 14; ++i) {
            if (this.effects[i].type != 6) {
                graphics.setClip(baseX + this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                graphics.drawImage(this.shooterImages[this.effects[i].type], baseX + this.effects[i].x - this.rowOffsets[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
            }
        }

    }

    private void drawVisibleSprites(Graphics graphics) {
        for (int i = 0; i < this.spriteCount; ++i) {
            // Types 0, 1, 7, 10, 11, 16 and 17 are excluded here and drawn by
            // drawForegroundSprites instead, so each type up to 17 is painted once. Sprites within
            // 40px left of the camera still draw so partly visible ones are not cut.
            if (this.effects[i].type <= 17 && this.effects[i].type != 0 && this.effects[i].type != 1 && this.effects[i].type != 7 && this.effects[i].type != 10 && this.effects[i].type != 11 && this.effects[i].type != 16 && this.effects[i].type != 17 && this.effects[i].x >= baseX - 40 && this.effects[i].x <= baseX + screenWidth) {
                graphics.setClip(this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                graphics.drawImage(this.shooterImages[this.effects[i].type], this.effects[i].x - this.rowOffsets[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
            }
        }

    }

    private void drawForegroundSprites(Graphics g) {
        for (int i = 0; i < this.spriteCount; ++i) {
            if (this.effects[i].type <= 17) {
                // The left margin here is 30px rather than 40.
                if ((this.effects[i].type == 0 | this.effects[i].type == 1 | this.effects[i].type == 7 | this.effects[i].type == 10 | this.effects[i].type == 11 | this.effects[i].type == 16 | this.effects[i].type == 17) && this.effects[i].x >= baseX - 30 && this.effects[i].x <= baseX + screenWidth) {
                    g.setClip(this.effects[i].x, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                    g.drawImage(this.shooterImages[this.effects[i].type], this.effects[i].x - this.rowOffsets[this.effects[i].type][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
                }
            } else if (!this.altSpriteMode && this.effects[i].type == 18) {
                g.setClip(this.shooterX - 4, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                g.drawImage(this.shooterImages[18], this.shooterX - 4 - this.rowOffsets[18][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
            } else if (this.altSpriteMode && this.effects[i].type == 19) {
                g.setClip(this.shooterX, this.effects[i].y, this.effects[i].width, this.effects[i].height);
                g.drawImage(this.shooterImages[19], this.shooterX - this.rowOffsets[19][this.effects[i].frame] * this.effects[i].width, this.effects[i].y, 20);
            }
        }

    }

    private void drawPickups(Graphics g) {
        for (int i = 0; i < this.pathLength; ++i) {
            // Only the first pathLength entries are considered, and only those inside the camera
            // span are drawn, centred.
            if (this.outXs[i] >= baseX && this.outXs[i] <= baseX + screenWidth) {
                g.drawImage(this.bubbleImage, this.outXs[i], this.outYs[i], 3);
            }
        }

    }

    private void drawScore(Graphics g) {
        int remaining = this.score;
        int digit = 0;
        // The loop below draws nothing for 0, so a single 0 glyph is drawn directly.
        if (this.score == 0) {
            g.setClip(baseX + 80, 3, 8, 12);
            g.drawImage(this.hudImage, baseX + 80, 3, 20);
        } else {
            // digits are drawn right to left, each cut out of an 8px-wide digit strip
            do {
                // hudImage holds 8px digit glyphs, and value v is shown by shifting the strip left
                // by v*8. For 305, 5 lands at x 80, 0 at 72 and 3 at 64.
                int value = remaining % 10;
                if (remaining == 0) {
                    break;
                }

                remaining /= 10;
                g.setClip(baseX + 80 - digit * 8, 3, 8, 12);
                g.drawImage(this.hudImage, baseX + 80 - (digit + value) * 8, 3, 20);
            } while (++digit != 10);
        }

        g.setClip(baseX + 154, 3, 8, 12);
        // Lives is shown as one glyph from the same strip, so only 0-9 map to a digit.
        g.drawImage(this.hudImage, baseX + 154 - this.lives * 8, 3, 20);
    }

    private void drawParticles(Graphics graphics) {
        // Every chainBalls entry must be non-null. Each gets a 50x50 blast frame chosen by
        // blinkTimer, offset (-8,-22) from the ball.
        for (int i = 0, count = this.chainBalls.length; i < count; ++i) {
            graphics.setClip(this.chainBalls[i].x - 8, this.chainBalls[i].y - 22, 50, 50);
            graphics.drawImage(this.blastImage, this.chainBalls[i].x - 8 - this.blinkTimer * 50, this.chainBalls[i].y - 22, 20);
        }

    }

    /**
     * Four copies of the 56x46 flash frame chosen by flashFrame, placed around the shooter.
     */
    private void drawGears(Graphics g) {
        g.setClip(baseX + 0, 0, screenWidth, screenHeight);
        g.setClip(this.shooterX + 6, screenHeight - 62, 56, 46);
        g.drawImage(this.flashImage, this.shooterX + 6 - this.flashFrame * 56, screenHeight - 62, 20);
        g.setClip(this.shooterX - 16, screenHeight - 62, 56, 46);
        g.drawImage(this.flashImage, this.shooterX - 16 - this.flashFrame * 56, screenHeight - 62, 20);
        g.setClip(this.shooterX, screenHeight - 82, 56, 46);
        g.drawImage(this.flashImage, this.shooterX - this.flashFrame * 56, screenHeight - 82, 20);
        g.setClip(this.shooterX, screenHeight - 42, 56, 46);
        g.drawImage(this.flashImage, this.shooterX - this.flashFrame * 56, screenHeight - 42, 20);
    }

    /**
     * Centres the camera on the shooter, clamped to [0, levelLayouts[level][2] - screenWidth].
     * With screenWidth 240 and 720: shooterX 100 gives 0, 400 gives 280, and 650 gives 480. A
     * level narrower than the screen gives a negative baseX.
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
        // keyHeld 1 moves left and 2 moves right, 10px per call. The bound is checked before the
        // step, so a position off a multiple of 10 can pass 0 or the right bound by up to 9px.
        if (this.keyHeld == 1) {
            if (this.shooterX > 0) {
                this.shooterX -= 10;
            }
        } else if (this.keyHeld == 2 && this.shooterX < levelLayouts[this.levelIndex][2] - 34) {
            this.shooterX += 10;
        }

    }
}
