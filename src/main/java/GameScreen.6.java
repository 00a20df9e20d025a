import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

// the game canvas: draws every screen of the game
public final class GameScreen extends GameCanvas implements Runnable, CommandListener {
    public static int screenWidth;
    public static int screenHeight;
    public static int offsetY;
    public static int offsetX;
    public static int screenWidth2;
    public static int screenHeight2;
    public static int baseX;
    public AquaBlastDeluxeMidlet midlet;
    // the canvas thread
    public Thread gameThread;
    // screen states
    public byte gameState;
    public byte lastLevel = 0;

    /**
     * Five placeholder slots, matching the five rows drawn on the high score page.
     */
    public String[] highScoreNames = new String[]{" - ", " - ", " - ", " - ", " - "};
    public int[] highScores = new int[]{0, 0, 0, 0, 0};
    /**
     * A value of 5 selects 40-pixel row spacing and label strip i + 1 in the menu; any other count
     * uses 35 pixels and strip i.
     */
    public byte itemCount = 5;
    public byte menuPage;
    public byte animFrame2;
    public byte highlightIndex;
    public byte animFrame3;
    public int selectedKey;
    public int targetX;
    public int targetY;

    public int lastIndex;
    public boolean bonusActive;
    public boolean aimVisible;
    public boolean chainRemoved;
    public boolean flipped;
    public boolean dirty;

    public Image backgroundImage, decorImage, cloudImage, bottomDecorImage, bubbleImage2;
    public Image backgroundImage3, arrowImage;
    public Image[] digitImages;
    public Image comboImage, dropImage;
    public Image barImage;
    public Image backdropImage;
    public Image[] itemImages;
    public Image logoImage;
    public Image aboutImage, creditsImage;
    // unselected and selected menu item images
    public Image[] boxImages;
    public Image bannerImage;
    // small unselected and selected item images
    public Image[] smallBoxImages;
    public Image bonusImage;
    public Sprite menuBarSprite, gameBarSprite;
    public static String[] helpText;

    public final void paint(Graphics g) {
        try {
            // Until the canvas thread exists, nothing is painted, not even the background.
            if (gameThread == null) return;
            g.setColor(0x5C4D61);
            // The whole display is filled before any translate, so the area outside the game area
            // also gets this colour.
            g.fillRect(0, 0, screenWidth2, screenHeight2);
            // move the origin to the game area
            g.translate(offsetY, offsetX);
            // use this as the new base for any x value
            g.translate(-baseX, 0);
            // clip space for background graphics
            g.setClip(baseX, 0, screenWidth, screenHeight);
            switch (gameState) {
                case 0:
                case 9: {
                    drawFrame(g);
                    // Restores the full game-area clip before drawing on top of the frame.
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // highlightIndex -1 means no digit is shown, and this check also keeps it from
                    // being used as an array index.
                    if (bonusActive && highlightIndex != -1) {
                        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so x and y give the image's
                        // top-left corner, here and in the other draws.
                        g.drawImage(bonusImage, targetX + 2, targetY - 18, 20);
                        g.drawImage(digitImages[highlightIndex], targetX, targetY, 20);
                    }
                    // State 9 draws everything state 0 draws, then adds the closing band on top.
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
                    // While chainRemoved is set, only the frame and particles are drawn, and the
                    // bar and sprites are skipped.
                    if (chainRemoved) {
                        drawFrame(g);
                        drawParticles(g);
                        break;
                    }
                    drawFrame(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // The transform is set on each draw because the sprite keeps the last one; the
                    // second copy is mirrored to form the right half.
                    gameBarSprite.setTransform(Sprite.TRANS_NONE);
                    gameBarSprite.setPosition(baseX + 7, 107);
                    gameBarSprite.paint(g);
                    gameBarSprite.setTransform(Sprite.TRANS_MIRROR);
                    gameBarSprite.setPosition(baseX + 120, 107);
                    gameBarSprite.paint(g);
                    g.setClip(baseX + 40, 150, screenWidth, 15);
                    // The 15-pixel clip shows one strip of barImage: clip at 150 with the image at
                    // 135 exposes image rows 15 to 29.
                    g.drawImage(barImage, baseX + 40, 135, 20);
                }
                break;
                case 2: {
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    g.drawImage(backdropImage, baseX + 0, 0, 20);
                    // the current entry blinks, the others are drawn plainly
                    for (int i = 0; i < lastIndex + 1; i++) {
                        if (i == lastLevel) {
                            // The current entry appears only while animFrame3 is 12 to 15 and is
                            // absent on other frames, so it blinks.
                            if (animFrame3 >= 12 && animFrame3 <= 15)
                                g.drawImage(itemImages[1], baseX + levelLayouts[i][7], levelLayouts[i][8], 20);
                        } else {
                            g.drawImage(itemImages[0], baseX + levelLayouts[i][7], levelLayouts[i][8], 20);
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
                    // animFrame2 decides which side, x 22 or x 162, gets smallBoxImages[1].
                    if (animFrame2 == 0) {
                        g.drawImage(smallBoxImages[0], baseX + 22, 154, 20);
                        g.drawImage(smallBoxImages[1], baseX + 162, 154, 20);
                    } else {
                        g.drawImage(smallBoxImages[0], baseX + 162, 154, 20);
                        g.drawImage(smallBoxImages[1], baseX + 22, 154, 20);
                    }
                    g.setClip(baseX + 46, 125, screenWidth, 15);
                    // Clip at 125 with the image at 65 exposes barImage rows 60 to 74; the two
                    // draws below expose rows 75 to 89 and 90 to 104.
                    g.drawImage(barImage, baseX + 46, 65, 20);
                    g.setClip(baseX + 16 - 47, 162, screenWidth, 15);
                    g.drawImage(barImage, baseX + 16 - 47, 87, 20);
                    g.setClip(baseX + 164 - 55, 162, screenWidth, 15);
                    g.drawImage(barImage, baseX + 164 - 55, 72, 20);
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
                    g.setClip(baseX + 0, 0, screenWidth, screenHeight);
                    for (int i = 0; i < 2; i++) {
                        if (animFrame2 == i)
                            g.drawImage(boxImages[1], baseX + 62, 120 + i * 40, 20);
                        else
                            g.drawImage(boxImages[0], baseX + 62, 120 + i * 40, 20);
                    }
                    g.setClip(baseX + 46, 128, screenWidth, 15);
                    // Rows 30 to 44 of barImage show here, and rows 45 to 59 below (168 minus
                    // 123).
                    g.drawImage(barImage, baseX + 46, 98, 20);
                    g.setClip(baseX + 46, 168, screenWidth, 15);
                    g.drawImage(barImage, baseX + 46, 123, 20);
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
                    // Clip and image share y 150, so this shows rows 0 to 14 of barImage.
                    g.drawImage(barImage, baseX + 40, 150, 20);
                }
                break;
                case 6: {
                    drawTopBand(g);
                    // reset clip var
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    g.drawImage(bannerImage, baseX + 44, 6, 20);
                    // draw the current menu page
                    switch (menuPage) {
                        case 0: {
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            // Shifts the item list down 8 pixels; the matching translate after the
                            // loop must stay, or the drawing after this switch is offset too.
                            g.translate(0, 8);
                            // draw items
                            for (int i = 0; i < itemCount; i++) {
                                g.setClip(baseX + 0, 0, screenWidth, screenHeight);
                                if (i != lastLevel) {
                                    g.drawImage(boxImages[0], baseX + 56, 42 + ((itemCount == 5) ? (i * 40) : (i * 35)), 20);
                                } else {
                                    g.drawImage(boxImages[1], baseX + 56, 42 + ((itemCount == 5) ? (i * 40) : (i * 35)), 20);
                                }
                                // With five items the rows are 40 pixels apart, otherwise 35; the
                                // label clip is 9 pixels below the box top.
                                g.setClip(baseX + 63, 51 + (i * ((itemCount == 5) ? 40 : 35)), 113, 15);
                                // With five items, item i shows comboImage strip i + 1, otherwise
                                // strip i. For example, five items and i = 2 puts the clip at 131
                                // and the image at 86, exposing rows 45 to 59.
                                g.drawImage(comboImage, baseX + 63,
                                        51 + (i * ((itemCount == 5) ? 40 : 35))
                                        - ((itemCount == 5) ? (i + 1) * 15 : (i * 15)), 20);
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
                            // Clip at 66 with the image at 36 shows comboImage rows 30 to 44 as
                            // the title.
                            g.drawImage(comboImage, baseX + 63, 36, 20);
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            // Balanced by the translate(0, -12) after the loop.
                            g.translate(0, 12);
                            g.setColor(0x000000);
                            for (int i = 0; i < 5; i++) {
                                // The loop reads exactly five entries, so highScoreNames and
                                // highScores must each hold at least five.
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
                            // This title strip is rows 45 to 60 of comboImage, one row taller than
                            // the others.
                            g.drawImage(comboImage, baseX + 63, 21, 20);
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            for (int i = 0; i < 3; i++) {
                                // reset clip var
                                g.setClip(baseX + 0, 0, screenWidth, screenHeight);
                                if (i != animFrame2) {
                                    g.drawImage(smallBoxImages[1], baseX + 148, 105 + (i * 45), 20);
                                } else {
                                    g.drawImage(smallBoxImages[0], baseX + 148, 105 + (i * 45), 20);
                                }
                            }
                            g.setClip(baseX + 28, 115, 103, 15);
                            // Fixed labels come from dropImage rows 0 to 14, 15 to 29 (160 minus
                            // 145) and 60 to 74 (200 minus 140).
                            g.drawImage(dropImage, baseX + 28, 115, 20);
                            g.setClip(baseX + 28, 160, 103, 15);
                            g.drawImage(dropImage, baseX + 28, 145, 20);
                            g.setClip(baseX + 28, 200, 103, 15);
                            g.drawImage(dropImage, baseX + 28, 140, 20);

                            // each flag picks one of two strips of the image
                            g.setClip(baseX + 126, 114, 103, 15);
                            // A true flag exposes rows 30 to 44 of dropImage, a false one rows 45
                            // to 59.
                            g.drawImage(dropImage, baseX + 126, 114 - (flipped ? 30 : 45), 20);
                            g.setClip(baseX + 126, 158, 103, 15);
                            g.drawImage(dropImage, baseX + 126, 158 - (dirty ? 30 : 45), 20);
                            g.setClip(baseX + 126, 203, 103, 15);
                            g.drawImage(dropImage, baseX + 126, 203 - (aimVisible ? 30 : 45), 20);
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
                            // The square moves 4 pixels per scroll step, while the text moves 15:
                            // at step 3 the square is at y 80 and the text starts at y 19.
                            g.drawRect(baseX + 215, 68 + (animFrame2 << 2), 4, 8);
                            // scroller square inner
                            g.setColor(0xFFFFFF);
                            g.fillRect(baseX + 216, 69 + (animFrame2 << 2), 3, 7);
                            // scrolled help text
                            g.setClip(baseX + 25, 64, 240, 180);
                            // The clip keeps the scrolled text inside the 180-pixel-high window
                            // that starts at y 64.
                            drawText(helpText[0], g, baseX + 25, 64 - (animFrame2 * 15), 0, 240, 0);
                            g.setClip(baseX, 0, screenWidth, screenHeight);
                            // This y falls 10 per step, so it is only a threshold counter and is
                            // never drawn. For example, y <= 24 first holds at step 4, where
                            // digitImages[1] is drawn at 282 - 60 = 222.
                            int y = 64 - ((animFrame2) * 10);
                            g.setClip(baseX + 174, 64, 240, 180);
                            // images beside the help text appear once scrolled far enough
                            if (y <= 24) g.drawImage(digitImages[1], baseX + 178, 282 - (animFrame2 * 15), 20);
                            if (y <= -6) g.drawImage(digitImages[0], baseX + 178, 326 - (animFrame2 * 15), 20);
                            if (y <= -36) g.drawImage(digitImages[2], baseX + 178, 372 - (animFrame2 * 15), 20);
                            if (y <= -66) g.drawImage(digitImages[4], baseX + 178, 430 - (animFrame2 * 15), 20);
                            if (y <= -106) g.drawImage(digitImages[3], baseX + 178, 476 - (animFrame2 * 15), 20);
                            if (y <= -136) g.drawImage(digitImages[6], baseX + 178, 521 - (animFrame2 * 15), 20);
                            if (y <= -166) g.drawImage(digitImages[7], baseX + 178, 581 - (animFrame2 * 15), 20);
                            if (y <= -206) g.drawImage(digitImages[8], baseX + 178, 626 - (animFrame2 * 15), 20);
                        }
                        break;
                        case 4: {
                            drawText("Version 1.0", g, baseX + 85, 50, 0, screenWidth, 0);
                            // Centres a 78-pixel-wide image; with screenWidth 240 the left edge is
                            // 81.
                            g.drawImage(creditsImage, baseX + ((screenWidth - 78) >> 1) + 2, 120, 20);
                            g.drawImage(aboutImage, baseX + ((screenWidth - 78) >> 1), 140, 20);
                        }
                        break;
                        default:
                            break;
                    }
                    drawSpritesLayerA(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // decoration
                    g.drawImage(bubbleImage2, baseX + 140, 283, 20);
                    g.drawImage(bubbleImage2, baseX + 79, 294, 20);
                    g.drawImage(bubbleImage2, baseX + 190, 268, 20);
                    g.drawImage(decorImage, baseX + 24, screenHeight - 75, 20);
                    g.drawImage(cloudImage, baseX - 12, screenHeight - 128, 20);
                    g.drawImage(bottomDecorImage, baseX - 10, screenHeight - 26, 20);
                    g.drawImage(cloudImage, baseX + 192, screenHeight - 118, 20);
                    g.drawImage(decorImage, baseX + 190, screenHeight - 62, 20);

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
                    drawTopBand(g);
                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    g.drawImage(backgroundImage, baseX + 12, 29, 20);

                    drawActors(g);

                    g.setClip(baseX, 0, screenWidth, screenHeight);
                    // decoration
                    g.drawImage(bubbleImage2, baseX + 140, 283, 20);
                    g.drawImage(bubbleImage2, baseX + 79, 294, 20);
                    g.drawImage(bubbleImage2, baseX + 190, 268, 20);
                    g.drawImage(decorImage, baseX + 24, screenHeight - 75, 20);
                    g.drawImage(cloudImage, baseX - 12, screenHeight - 128, 20);
                    g.drawImage(bottomDecorImage, baseX - 10, screenHeight - 26, 20);
                    g.drawImage(cloudImage, baseX + 192, screenHeight - 118, 20);
                    g.drawImage(decorImage, baseX + 190, screenHeight - 62, 20);

                    // instructions
                    if (selectedKey >= 5 && selectedKey <= 9)
                        drawText("Press 5", g, baseX + 0, screenHeight - 102, 0, 240, 1);
                }
                break;
                case 8: {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    // draw logo
                    g.drawImage(logoImage, baseX + ((screenWidth - 178) >> 1), (screenHeight - 101) >> 1, 20);
                }
                break;
                default:
                    break;
            }
            // Reverses only the -baseX shift from the top of the method.
            g.translate(baseX, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
