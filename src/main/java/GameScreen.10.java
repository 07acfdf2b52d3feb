import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race screen that draws the road, the racers and the HUD into a 240x320 area with the player's
 * car fixed at x 120.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

    private Image backdrop;
    private Image overlayImage;
    // Track being raced on.
    public Road game = null;
    // Racers on the track; index 0 is the player.
    private Racer[] carSprites2 = null;
    private Driver driver = null;
    private Font font = null;
    private Image drawCommandLabels = null;
    private Image labelImage = null;
    private Image arrowImage = null;
    private Image dialogImage = null;
    private Image gearImage = null;
    private Image panelImage = null;
    private Image iconImage = null;
    private Image frameImage = null;
    private Image arkImg = null;
    private Image arrowImage3 = null;
    private Image coinImage = null;
    private Image aimImg = null;
    private Image carSprites = null;
    private Image[] headImages = null;
    private Image markImage = null;
    private Image blinkImage = null;
    private Image cloudImage = null;
    private Image ballImage = null;
    private Image carHitImg = null;
    private Image carAcceImg = null;
    private Image bonusImage = null;
    private Image armImage = null;
    private Image badImg = null;
    private Image carEffectImg = null;
    private Image carFountImg = null;
    // Graphics the scene is drawn into.
    private Graphics graphics           = null;
    // Frame of the aim marker.
    private byte animPhase = 0;
    // Counter driving the blink of the full score gauge.
    private int blinkCounter = 0;
    // Frame of the cloud overlay; 2 hides it.
    private byte blinkTimer = 0;
    // Non-zero while the cloud overlay is shown.
    private short coins = 0;
    // Cloud overlay mode: 1 drawn plain, 2 drawn transformed.
    private byte boostLeft = 0;
    // Frame of the full driver gauge.
    private byte barFrame = 0;
    // Indices of the white lines drawn while the player is airborne.
    private byte[] highlightLines = new byte[12];
    // Indices of the gray lines drawn while the player is airborne.
    private byte[] hudLinesB                  = new byte[4];
    // Current position of the aim marker.
    private short[] cursorPos = new short[2];
    private int cloudOffset = 0;
    // Hint stage; the hint texts show once it passes 2.
    private byte hintStep = 0;
    // Shows the second message while set.
    private boolean dirtyFlag = false;

    // Dialog image to show (1-based), or -1 for none.
    public static byte lastSelected;
    // Extra upward offsets of the player's car.
    private byte ghostState = 0;
    /**
     * Subtracted from the player's y together with ghostState, so both only ever lift the car.
     */
    private byte extraOffset = 0;
    // Index of the targeted racer, or -1 for none.
    private byte focusIndex = (byte) (-1);

    /**
     * Draws the whole scene: the road, every visible car sprite, and all of the
     * HUD elements and overlays.
     */
    private void drawScene()
    {
        // --- Draw road background ------------------------------------------------
        game.render(graphics, 120, 320, false);

        // ------------------------------------------------------------------------
        // Render all road sprites from distant to near so closer ones overpaint.
        // ------------------------------------------------------------------------
        for (int row = 19; row >= 0; row--)
        {
            // Row 0 is the segment the player is on; higher rows look further ahead, wrapped so
            // the track loops.
            int seg = game.wrapIndex(row + game.position);
            for (int idx = 0; idx < carSprites2.length; idx++)
            {
                if (carSprites2[idx].segment == seg)
                {
                    // Scales a racer's lateral distance to the row's on-screen road width. With
                    // widthAt 200, distance 50 and roadWidth 400 this gives 25. Multiplying before
                    // dividing keeps the integer result from truncating to 0.
                    int offset = game.widthAt(row)
                                                 * carSprites2[idx].getDistance() / Road.roadWidth;

                    // The player stays centred at x 120 on row 0. Enemies are shifted by the
                    // player's own distance, so the road appears to slide under the player.
                    if (idx == 0)                           // player's car at bottom
                    {
                        carSprites2[idx].draw(graphics, 120,
                                                                     320 - game.profile[row][1] - ghostState - extraOffset,
                                                                     0,
                                                                     getCarImage(carSprites2[idx].carType),
                                                                     carSprites, carHitImg, carAcceImg,
                                                                     bonusImage, armImage, badImg,
                                                                     carEffectImg,aimImg ,null);
                    }
                    else                                  // enemy car
                    {
                        // Enemies get fountain effects only. Hit, boost, bonus and aim images are
                        // reserved for the player.
                        carSprites2[idx].draw(graphics,
                                                                     120 + game.profile[row][0]
                                                                     + offset - carSprites2[0].getDistance(),
                                                                     320 - game.profile[row][1],
                                                                     row,
                                                                     getCarImage(carSprites2[idx].carType),
                                                                     carSprites, null, null, null, null, null, null, null,carFountImg);
                    }
                }
                // Aim marker over the targeted racer
                if (idx == focusIndex)
                {
                    // Move the marker only when the target drifted more than 7 px.
                    if (abs(cursorPos[0] - carSprites2[idx].screenX)
                        > 7
                        || abs(cursorPos[1] - carSprites2[idx].screenY)
                        > 7
                    )
                    {
                        // Hysteresis: moves of 7 px or less are ignored, which keeps the marker
                        // from jittering on small target motion.
                        cursorPos[0] = carSprites2[idx].screenX;
                        cursorPos[1] = carSprites2[idx].screenY;
                    }
                    // Centres the marker frame on cursorPos by subtracting half its width and
                    // height.
                    drawImageRegion(graphics, aimImg,
                            GameData.aimFrames[animPhase][0],
                            GameData.aimFrames[animPhase][1],
                            GameData.aimFrames[animPhase][2],
                            GameData.aimFrames[animPhase][3],
                            cursorPos[0]
                            - GameData.aimFrames[animPhase][2] / 2,
                            cursorPos[1]
                            - GameData.aimFrames[animPhase][3] / 2
                  );
                }
            }

            // Draw trackside hazards and barriers for this segment row.
            game.renderBarriers(graphics, 120, 320, seg, row, arkImg);
            // Hazard drawing depends on the player's lap, not on the racer nearest the hazard.
            game.renderHazards(graphics, 120, 320,
                                   carSprites2[0].getLap(), seg, row, markImage);
        }        // ----- Lap counter (top-left corner) ------------------------------------
        int pad1 = 0;
        int pad2 = 0;
        // Offset by the height difference so the label's bottom lines up with the lap digits drawn
        // at y 5.
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[7][0],
                GameData.hudRects[7][1],
                GameData.hudRects[7][2],
                GameData.hudRects[7][3],
                10,
                5 + (GameData.lapDigitRects[0][3] - GameData.hudRects[7][3])
        );int x1 = 10 + (GameData.hudRects[7][2] + 3);
        // Lap 0 is shown as 1, and the value is capped at Road.speed. Entry level - 1 must exist,
        // so level is never below 1.
        byte level = carSprites2[0].getLap() == 0 ? (byte) 1 : carSprites2[0].getLap();

        if (level > Road.speed)
        {
            level = Road.speed;
        }

        drawImageRegion(graphics, gearImage,
                GameData.lapDigitRects[level - 1][0],
                GameData.lapDigitRects[level - 1][1],
                GameData.lapDigitRects[level - 1][2],
                GameData.lapDigitRects[level - 1][3],
                x1,
                5);
        int x2 = x1 + (GameData.lapDigitRects[level - 1][2] + 3);

        // Entry 3 is the separator between the current and total lap.
        drawImageRegion(graphics, gearImage,
                GameData.lapDigitRects[3][0],
                GameData.lapDigitRects[3][1],
                GameData.lapDigitRects[3][2],
                GameData.lapDigitRects[3][3],
                x2,
                5 + (GameData.lapDigitRects[0][3] - GameData.lapDigitRects[3][3])
        );int x3 = x2 + (GameData.lapDigitRects[3][2] + 3);

        // The total is entry 3 + Road.speed, so the table needs at least 4 + Road.speed rows.
        drawImageRegion(graphics, gearImage,
                GameData.lapDigitRects[3 + Road.speed][0],
                GameData.lapDigitRects[3 + Road.speed][1],
                GameData.lapDigitRects[3 + Road.speed][2],
                GameData.lapDigitRects[3 + Road.speed][3],
                x3,
                5 + (GameData.lapDigitRects[0][3] - GameData.lapDigitRects[3 + Road.speed][3]));
		// Other racers' markers go first and the player's last, so the player's marker is drawn on
		// top.
		game.renderMinimap(graphics, 10, 20); int mi = 1;
        while (mi < carSprites2.length)
        {
            game.drawMarker(graphics, 10, 20, carSprites2[mi].segment, false);
            mi++;
        }
        game.drawMarker(graphics, 10, 20, carSprites2[0].segment,true);

        int lapTime
                = carSprites2[0].getLapTime();
        // Piece 21 sits flush with the right edge at 240 and piece 20 directly to its left.
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[20][0],
                GameData.hudRects[20][1],
                GameData.hudRects[20][2],
                GameData.hudRects[20][3],
                240 - GameData.hudRects[20][2]
                - GameData.hudRects[21][2],
                0);

        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[21][0],
                GameData.hudRects[21][1],
                GameData.hudRects[21][2],
                GameData.hudRects[21][3],
                240 - GameData.hudRects[21][2],
                0);

        // lapTime counts hundredths of a second: %100 gives hundredths, %6000/100 seconds, /6000
        // minutes. Digits are drawn right to left 7 px apart, with -1 as the separator. 12345
        // shows as 02:03:45.
        drawBigNumber(graphics, 230, 9, lapTime % 100 % 10);
        drawBigNumber(graphics, 223, 9, lapTime % 100 / 10);
        drawBigNumber(graphics, 216, 9, -1);
        drawBigNumber(graphics, 209, 9, lapTime % 6000 / 100 % 10);
        drawBigNumber(graphics, 202, 9, lapTime % 6000 / 100 / 10);
        drawBigNumber(graphics, 195, 9, -1);
        drawBigNumber(graphics, 188, 9, lapTime / 6000 % 10);
        drawBigNumber(graphics, 181, 9, lapTime / 6000 / 10);

        // Starts 8 px into the header; the position badge follows 26 px to the right.
        int lx = (240 - GameData.hudRects[20][2]
                - GameData.hudRects[21][2]) + 8;

        drawImage(graphics, headImages[0], lx, 0);
        lx += 26;

        // variant is 1-based. The badge is bottom-aligned at y 21.
        drawImageRegion(graphics, arrowImage,
                GameData.positionRects[carSprites2[0].variant - 1][0],
                GameData.positionRects[carSprites2[0].variant - 1][1],
                GameData.positionRects[carSprites2[0].variant - 1][2],
                GameData.positionRects[carSprites2[0].variant - 1][3],
                lx,
                21 - GameData.positionRects[carSprites2[0].variant - 1][3]);


        // The score panel is right-aligned and placed just below the header, whose height is barY.
        int sx = 240 - GameData.hudRects[2][2];
        short barY = GameData.hudRects[20][3];
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[2][0],
                GameData.hudRects[2][1],
                GameData.hudRects[2][2],
                GameData.hudRects[2][3],
                sx,
                barY);

        sx += 75;
        int barBottom = barY + GameData.hudRects[2][3];
        // The score sits 5 px above the panel's bottom, after allowing for the label's height.
        drawScore(graphics, sx,
                (barBottom - 5)
                - labelImage.getHeight(),
                cloudOffset);

        // Driver gauge panel, filled by the driver's percentage
        int gx = (240 - GameData.hudRects[8][2]
                - 25) - GameData.hudRects[0][2] + 4;
        // The panel's right edge ends 4 px past the left edge of the second item slot, which is at
        // 240 - width - 25.
        int gy = 320 - GameData.hudRects[0][3];
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[0][0],
                GameData.hudRects[0][1],
                GameData.hudRects[0][2],
                GameData.hudRects[0][3],
                gx,
                gy);
        // Inset of the fill inside the panel frame.
        gx += 5;
        gy += 8;
        // Fill width in proportion to the percentage: a 60 px fill at 45% gives 27 px.
        int gaugeW = GameData.hudRects[5][2] * driver.getPercent() / 100;
        if (driver.getPercent() == 100)
        {
            // At 100% an animated strip is drawn instead. Frames are 6 px rows, selected by
            // barFrame.
            drawImageRegion(graphics, ballImage,
                    0,
                    barFrame * 6,
                    ballImage.getWidth(),
                    6,
                    gx,
                    gy);
        }
        else
        {
            // The clip cuts the full-width fill down to gaugeW.
            graphics.setClip(gx,
                                                    gy,
                                                    gaugeW,
                                                    GameData.hudRects[5][3]);
            drawImageRegion(graphics, drawCommandLabels,
                    GameData.hudRects[5][0],
                    GameData.hudRects[5][1],
                    GameData.hudRects[5][2],
                    GameData.hudRects[5][3],
                    gx,
                    gy);
            // Restores the full-screen clip; every later draw relies on it.
            graphics.setClip(0, 0, 240, 320);
        }

        // First item slot
        int ix = 240 - GameData.hudRects[1][2];
        // Both item slots are placed relative to the height of slot 8, 20 px apart vertically.
        int iy = (320 - GameData.hudRects[8][3])
                - 20;
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[1][0],
                GameData.hudRects[1][1],
                GameData.hudRects[1][2],
                GameData.hudRects[1][3],
                ix,
                iy);

        // -1 in the first field marks an empty slot.
        if (carSprites2[0].itemQueue[0][0] != -1)
        {
            // The first slot uses the right half of the icon sheet and the second slot the left
            // half. Each sheet has 8 rows, selected by the item kind.
            drawImageRegion(graphics, arrowImage3,
                    arrowImage3.getWidth()
                    >> 1,
                    carSprites2[0].itemQueue[0][0]
                    * (arrowImage3.getHeight() / 8),
                    arrowImage3.getWidth() >> 1,
                    arrowImage3.getHeight() / 8,
                    ix + 3,
                    iy + 3);

            // The second field picks a 7x10 frame from the coin strip.
            drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[0][1] * 7,
                    0,
                    7,
                    10,
                    ix + 15,
                    iy + 15);
        }

        // Second item slot
        int ix2 = (240 - GameData.hudRects[8][2])
                - 25;
        iy += 20;
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[8][0],
                GameData.hudRects[8][1],
                GameData.hudRects[8][2],
                GameData.hudRects[8][3],
                ix2,
                iy);

        if (carSprites2[0].itemQueue[1][0] != -1)
        {
            drawImageRegion(graphics, arrowImage3, 0,
                    carSprites2[0].itemQueue[1][0]
                    * (arrowImage3.getHeight() / 8),
                    arrowImage3.getWidth() >> 1,
                    arrowImage3.getHeight() / 8,
                    ix2 + 6,
                    iy + 6);

            drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[1][1] * 7,
                    0,
                    7,
                    10,
                    ix2 + 20,
                    iy + 20);
        }

        // --- Bottom-left gauge ----------------------------------------------
        int sy = 320 - GameData.hudRects[3][3];
        drawImageRegionTransformed(graphics, drawCommandLabels,
                GameData.hudRects[3][0],
                GameData.hudRects[3][1],
                GameData.hudRects[3][2],
                GameData.hudRects[3][3],
                0,
                sy,
                2);

        sy += 29;
        // The score runs 0..100 and is clipped to the same fraction of the fill width, starting at
        // x 66.
        int fillW = GameData.hudRects[4][2] * carSprites2[0].getScore() / 100;
        graphics.setClip(66, sy, fillW, GameData.hudRects[4][3]);
        drawImageRegion(graphics, drawCommandLabels,
                GameData.hudRects[4][0],
                GameData.hudRects[4][1],
                GameData.hudRects[4][2],
                GameData.hudRects[4][3],
                66,
                sy);
        // Restores the full-screen clip after the fill.
        graphics.setClip(0, 0, 240, 320);

        // At a full score the overlay alternates between the image's halves every 2 counts, and is
        // drawn with transform 1 only while blinkCounter / 2 is 2.
        if (carSprites2[0].getScore() == 100)
        {
            int flip = 0;
            if (blinkCounter
                                          / 2
                                          == 2)
            {
                flip = 1;
            }
            drawImageRegionTransformed(graphics, blinkImage,
                    0,
                    (blinkCounter
                    / 2
                    % 2) * (blinkImage
                    .getHeight()
                    >> 1),
                    blinkImage.getWidth(),
                    blinkImage.getHeight()
                    >> 1,
                    66,
                    sy
                    - 1,
                    flip);
        }

        sy += 7;

        // Speed bars, at most 10
        int bars
                = carSprites2[0].speed
                * 10 / carSprites2[0].getSpeedLimit();
        // Bar count is speed * 10 / limit, capped at 10: speed 150 with limit 200 gives 7. Bar k
        // uses rect 10 + k, centred on x 34 and bottom-aligned at sy.
        for (int k = 0; k < (bars > 10
                ? 10 : bars); k++)
        {
            drawImageRegion(graphics, drawCommandLabels,
                    GameData.hudRects[k
                    + 10][0],
                    GameData.hudRects[k
                    + 10][1],
                    GameData.hudRects[k
                    + 10][2],
                    GameData.hudRects[k
                    + 10][3],
                    34
                    - (GameData.hudRects[k
                    + 10][2]
                    >> 1), sy
                    - GameData.hudRects[k
                    + 10][3]);
        }

        drawTimer(graphics, 46, 290, carSprites2[0].speed);
        // The condition reduces to dirtyFlag && hintStep > 2. Shift binds looser than minus, so
        // the x is (240 - width) >> 1, which centres the text.
        if ((dirtyFlag == false) == false && hintStep > 2)
        {
            drawOutlinedText(GameData.
                    messages[1],
                    240
                    - font.
                    stringWidth(GameData.
                    messages[1]) >> 1,
                    290);
        }

        // blinkTimer picks the upper or lower half of the cloud image. Each half is centred on
        // screen with the same (a - b) >> 1 precedence.
        if (coins
                != 0 && blinkTimer != 2)
        {
            switch (boostLeft)
            {
                case 1:
                    drawImageRegion(graphics, cloudImage,
                            0,
                            blinkTimer
                            * (cloudImage
                            .getHeight()
                            >> 1),
                            cloudImage
                            .getWidth(),
                            cloudImage
                            .getHeight()
                            >> 1,
                            240
                            - cloudImage
                            .getWidth() >> 1,
                            320
                            - cloudImage
                            .getHeight() >> 1);
                    break;
                case 2:
                    drawImageRegionTransformed(graphics, cloudImage,
                            0,
                            blinkTimer
                            * (cloudImage
                            .getHeight()
                            >> 1),
                            cloudImage
                            .getWidth(),
                            cloudImage
                            .getHeight()
                            >> 1,
                            240
                            - cloudImage
                            .getWidth() >> 1,
                            320
                            - cloudImage
                            .getHeight() >> 1,
                            2);
                    break;
            }
        }
        // Entries 6 and 7 frame the chosen entry: one ends 25 px left of centre and the other
        // starts 25 px right of it. The chosen entry is centred.
        if (lastSelected != -1)
        {
            drawImageRegion(graphics, dialogImage,
                    GameData.dialogRects[6][0],
                    GameData.dialogRects[6][1],
                    GameData.dialogRects[6][2],
                    GameData.dialogRects[6][3],
                    120
                    - GameData.dialogRects[6][2]
                    - 25,
                    320
                    - GameData.dialogRects[6][3]
                    >> 1);

            drawImageRegion(graphics, dialogImage,
                    GameData.dialogRects[lastSelected
                    - 1][0],
                    GameData.dialogRects[lastSelected
                    - 1][1],
                    GameData.dialogRects[lastSelected
                    - 1][2],
                    GameData.dialogRects[lastSelected
                    - 1][3],
                    (240
                    - GameData.dialogRects[lastSelected
                    - 1][2])
                    >> 1,
                    (320
                    - GameData.dialogRects[lastSelected
                    - 1][3])
                    >> 1);

            drawImageRegion(graphics, dialogImage,
                    GameData.dialogRects[7][0],
                    GameData.dialogRects[7][1],
                    GameData.dialogRects[7][2],
                    GameData.dialogRects[7][3],
                    120 + 25,
                    (320
                    - GameData.dialogRects[7][3])
                    >> 1);
        }

        if (carSprites2[0].isAirborne())
        {
            // 0xFFFFFF, white.
            graphics.setColor(16777215);
            // shuffleRandomA's count indexes highlightLines, so it must not exceed 12. White lines
            // are offset 50 px above the car, gray ones are not.
            for (int k = 0; k < shuffleRandomA();
                 k++)
            {
                graphics.drawLine(carSprites2[0].screenX
                        + GameData.
                        whiteLines[highlightLines[k]][
                                                                   0],
                                                         carSprites2[0].
                                                                 screenY
                                                         - 50
                                                         + GameData.whiteLines[
                                 highlightLines[k]][1],
                                                         carSprites2[0].
                                                                 screenX
                                                         + GameData.whiteLines[
                                 highlightLines[k]][2],
                                                         carSprites2[0].
                                                                 screenY
                                                         - 50
                                                         + GameData.whiteLines[
                                 highlightLines[k]][3]);
            }
            // 0xA0A0A0, gray.
            graphics.setColor(
                    10526880);
            // The count indexes hudLinesB and must not exceed 4.
            for (int k = 0; k < shuffleRandomB();
                 k++)
            {
                graphics.drawLine(carSprites2[0].screenX
                        + GameData.
                        grayLines[hudLinesB[k]][0],
                                                         carSprites2[0].
                                                                 screenY
                                                         + GameData.grayLines[
                                 hudLinesB[k]][1],
                                                         carSprites2[0].
                                                                 screenX
                                                         + GameData.grayLines[
                                 hudLinesB[k]][2],
                                                         carSprites2[0].
                                                                 screenY
                                                         + GameData.grayLines[
                                 hudLinesB[k]][3]);
            }
        }

        // Prompt text once the hint stage passes 2
        if (hintStep > 2)
        {
            // Centred like message 1 above, but 20 px higher so the two can show together.
            drawOutlinedText(GameData.
                                  promptText,
                                  240
                                  - font.
                                  stringWidth(GameData.
                                  promptText) >> 1,
                                  270);
        }
    }
}
