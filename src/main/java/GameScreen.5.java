import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

    private Image backdrop;
    private Image hudImage;
    private CarMidlet midlet = null;
    public Road game = null;

    private Racer[] carSprites2 = null;
    private ScoreGauge driver = null;

    private boolean active2 = true;

    private Font font = null;

    private Image drawCommandLabels = null;
    private Image labelImage = null;
    private Image arrowImage = null;
    private Image dialogImage = null;
    private Image gearImage = null;
    private Image bulletImage = null;
    private Image bannerSheet = null;
    private Image arkImg = null;
    private Image arrowImage3 = null;
    private Image coinImage = null;

    private Image aimImg = null;
    private Image carSprites = null;
    private Image bannerImage2 = null;
    private Image[] headImages = null;
    private Image markImage = null;
    private Image blinkImage = null;
    private Image arrowImage4 = null;
    private Image cloudImage = null;
    private Image ballImage = null;
    private Image bodyImage = null;
    private Image carAcceImg = null;
    private Image bonusImage = null;
    private Image armImage = null;
    private Image badImg = null;
    private Image carHitImg = null;
    private Image carFountImg = null;

    private Graphics graphics = null;

    /**
     * The DIRTY_MINIMAP and DIRTY_RADAR bits of dirtyFlags control what paintScene draws.
     */
    private final int DIRTY_MINIMAP = 0x0002;
    private final int DIRTY_RADAR = 0x0004;
    private int dirtyFlags = 0x0000;

    private final int SCR_MENU = 0x0000; 
    private final int SCR_RACING = 0x0015; 

    private int screenMode = SCR_MENU;

    private byte gameState = 0;

    private byte animPhase = 0; 

    private byte gearCount = 0;
    private short distance = 0;

    private short bannerX = 0;

    private byte[] fuelBuffer = null;
    private int[] lapTimes = null;

    private int blinkCounter = 0;
    private byte blinkTimer = 0;
    private short coins = 0;
    private byte boostLeft = 0;
    private byte barFrame = 0;
    private byte[] highlightLines = new byte[12];
    private byte[] hudLinesB = new byte[4];
    private short[] cursorPos = new short[2];
    /**
     * achieved[category][level] marks unlocked entries; updateSelection counts only these.
     */
    private boolean[][] achieved = null;
    /**
     * entryRows[brake][kind] holds the fitted level for each kind, or -1 for none.
     */
    private byte[][] entryRows = null;

    private int cloudOffset = 0;
    private byte hintStep = 0;

    private boolean dirtyFlag = false;

    private byte categoryIndex = 0;
    private byte itemIndex = 0;
    private String playerName = null;
    private short nameLen = 0;
    private byte selectedItem2 = -1;
    public byte[] digits = new byte[4];
    private boolean bonusFlag = false;
    private byte brake = 0;

    /**
     * Static, so shared by every GameScreen.
     */
    public static byte lastSelected;

    private byte ghostState = 0;
    private byte extraOffset = 0;

    private long startTime2 = 0;

    public byte gameMode = 0;

    private int[] barMax = new int[7];
    private int[] barValues = new int[7];

    private byte focusIndex = -1;


    /**
     * Previews the itemIndex-th unlocked entry of the current category. barValues gets the stats
     * that entry would give, and playerName lists each changed stat as label, base, "-", new
     * value. With nothing unlocked, all bars drop to 0 and the text is empty.
     */
    private void updateSelection() {
        int count = 0;
        int foundIdx = 0;
        for (int k = 0; k < achieved[categoryIndex].length; k++) {
            if (!achieved[categoryIndex][k]) {
                continue;
            }
            // If itemIndex is past the last unlocked entry, foundIdx stays 0.
            if (count == itemIndex) {
                foundIdx = k;
            }
            count++;
        }
        if (count != 0) {
            byte categoryIndex = this.categoryIndex;
            byte brake = this.brake;
            int chosen = foundIdx;
            byte cat = categoryIndex;
            GameScreen self = this;
            // Starts from the base values, then nets out the swap: base 30, fitted part +5 and
            // chosen part +8 give 33 for that stat.
            for (int stat = 0; stat < self.barMax.length; stat++) {
                self.barValues[stat] = self.barMax[stat];
            }
            // swap the effects of the currently fitted part for those of the chosen one
            found: for (int kind = 0; kind < GameConfig.priceTierTable.length; kind++) {
                if (cat != kind) {
                    continue;
                }
                for (int level = 0; level < GameConfig.priceTierTable[kind].length; level++) {
                    if (chosen != level) {
                        continue;
                    }
                    // A -1 in entryRows means nothing is fitted for that kind, so there are no
                    // effects to subtract first.
                    if (self.entryRows[brake][kind] != -1) {
                        // upgradeTable rows are (stat index, delta) pairs, so their length must be
                        // even.
                        for (int p = 0; p < GameConfig.upgradeTable[kind][self.entryRows[brake][kind]].length; p += 2) {
                            self.barValues[GameConfig.upgradeTable[kind][self.entryRows[brake][kind]][p]] -= GameConfig.upgradeTable[kind][self.entryRows[brake][kind]][p + 1];
                        }
                    }
                    for (int p = 0; p < GameConfig.upgradeTable[kind][chosen].length; p += 2) {
                        self.barValues[GameConfig.upgradeTable[kind][chosen][p]] += GameConfig.upgradeTable[kind][chosen][p + 1];
                    }
                    break found;
                }
            }
            // Rebuilt from scratch on each call. Only stats that differ from barMax are listed,
            // giving "label30-33  " for the example above.
            this.playerName = "";
            for (int k = 0; k < barValues.length; k++) {
                if (barValues[k] != barMax[k]) {
                    this.playerName = new StringBuffer(String.valueOf(this.playerName)).append(GameConfig.statLabels[k]).append(barMax[k]).append("-").append(barValues[k]).append("  ").toString();
                }
            }
            nameLen = 0;
            return;
        }
        for (int k = 0; k < barValues.length; k++) {
            barValues[k] = 0;
        }
        this.playerName = "";
    }

    /**
     * Lists each (stat, delta) pair of an upgrade as label, then delta, then a space. The pair (3,
     * 5) gives statLabels[3] + "5 ", and an empty row gives "".
     */
    private static String describeEffects(int kind, int level) {
        String text = "";
        for (int k = 0; k < GameConfig.upgradeTable[kind][level].length; k += 2) {
            text = new StringBuffer(String.valueOf(text)).append(GameConfig.statLabels[GameConfig.upgradeTable[kind][level][k]]).append(GameConfig.upgradeTable[kind][level][k + 1]).append(" ").toString();
        }
        return text;
    }

    /**
     * Draws the road, the cars and the whole race HUD. Does nothing until game is set.
     */
    private void paintScene() {
        if (game == null) {
            return;
        }
        game.render(graphics, 120, 320, (dirtyFlags & DIRTY_MINIMAP) != DIRTY_MINIMAP);
        int rowCount = 0;
        int zeroSeen = 0;
        // Cars and HUD are drawn only while DIRTY_MINIMAP is clear, and while DIRTY_RADAR is set
        // only in SCR_RACING.
        if ((dirtyFlags & DIRTY_MINIMAP) != DIRTY_MINIMAP && ((dirtyFlags & DIRTY_RADAR) != DIRTY_RADAR || screenMode == SCR_RACING)) {
            // Works from the farthest depth (19) to the nearest (0), so nearer cars, barriers and
            // hazards overdraw farther ones.
            for (int depth = 19; depth >= 0; depth--) {
                int segIndex = game.wrapIndex(depth + game.position);
                for (int carIdx = 0; carIdx < carSprites2.length; carIdx++) {
                    if (carSprites2[carIdx].segment == segIndex) {
                        // Scales the car's lateral distance by the road width at this depth
                        // relative to Road.screenWidth.
                        int offset = game.widthAt(depth) * carSprites2[carIdx].getDistance() / Road.screenWidth;
                        // Car 0 stays at the centre column and is lifted by ghostState and
                        // extraOffset. The other cars are placed relative to car 0's distance.
                        if (carIdx == 0) {
                            carSprites2[carIdx].drawCarBody(graphics, 120, 320 - game.profile[depth][1] - ghostState - extraOffset, 0, getCarImage(carSprites2[carIdx].carType), carSprites, bodyImage, carAcceImg, bonusImage, armImage, badImg, carHitImg, aimImg, null);
                        } else {
                            carSprites2[carIdx].drawCarBody(graphics, 120 + game.profile[depth][0] + offset - carSprites2[0].getDistance(), 320 - game.profile[depth][1], depth, getCarImage(carSprites2[carIdx].carType), carSprites, null, null, null, null, null, null, null, carFountImg);
                        }
                    }
                    if (carIdx == focusIndex) {
                        // The aim marker only jumps to the focused car when it is more than 7 px
                        // off on either axis, so small movements do not shift it. A focusIndex of
                        // -1 draws no marker.
                        if (UiCanvas.abs(cursorPos[0] - carSprites2[carIdx].screenX) > 7 || UiCanvas.abs(cursorPos[1] - carSprites2[carIdx].screenY) > 7) {
                            cursorPos[0] = carSprites2[carIdx].screenX;
                            cursorPos[1] = carSprites2[carIdx].screenY;
                        }
                        UiCanvas.drawImageRegion(graphics, aimImg, GameConfig.wheelShapeTable[animPhase][0], GameConfig.wheelShapeTable[animPhase][1], GameConfig.wheelShapeTable[animPhase][2], GameConfig.wheelShapeTable[animPhase][3], cursorPos[0] - GameConfig.wheelShapeTable[animPhase][2] / 2, cursorPos[1] - GameConfig.wheelShapeTable[animPhase][3] / 2);
                    }
                }
                game.renderBarriers(graphics, 120, 320, segIndex, depth, arkImg);
                game.renderHazards(graphics, 120, 320, carSprites2[0].getLap(), segIndex, depth, markImage);
            }
            game.renderBanner(graphics, 120, 320);
            int unusedA = 0;
            int unusedB = 0;
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[7][0], GameConfig.mapSpriteTable[7][1], GameConfig.mapSpriteTable[7][2], GameConfig.mapSpriteTable[7][3], 10, 5 + (GameConfig.raceIconTable[0][3] - GameConfig.mapSpriteTable[7][3]));
            int placeX = 10 + (GameConfig.mapSpriteTable[7][2] + 3);
            // Lap 0 shows as 1, and the value is capped at Road.speed because it indexes
            // raceIconTable[place - 1].
            byte place = (byte) (carSprites2[0].getLap() == 0 ? 1 : carSprites2[0].getLap());
            if (place > Road.speed) {
                place = Road.speed;
            }
            UiCanvas.drawImageRegion(graphics, gearImage, GameConfig.raceIconTable[place - 1][0], GameConfig.raceIconTable[place - 1][1], GameConfig.raceIconTable[place - 1][2], GameConfig.raceIconTable[place - 1][3], placeX, 5);
            int slotX = placeX + (GameConfig.raceIconTable[place - 1][2] + 3);
            UiCanvas.drawImageRegion(graphics, gearImage, GameConfig.raceIconTable[3][0], GameConfig.raceIconTable[3][1], GameConfig.raceIconTable[3][2], GameConfig.raceIconTable[3][3], slotX, 5 + (GameConfig.raceIconTable[0][3] - GameConfig.raceIconTable[3][3]));
            int slotX2 = slotX + (GameConfig.raceIconTable[3][2] + 3);
            UiCanvas.drawImageRegion(graphics, gearImage, GameConfig.raceIconTable[3 + Road.speed][0], GameConfig.raceIconTable[3 + Road.speed][1], GameConfig.raceIconTable[3 + Road.speed][2], GameConfig.raceIconTable[3 + Road.speed][3], slotX2, 5 + (GameConfig.raceIconTable[0][3] - GameConfig.raceIconTable[3 + Road.speed][3]));
            game.renderMinimap(graphics, 10, 20);
            // Rival markers go first so the marker for car 0, drawn last, stays on top.
            for (int rival = 1; rival < carSprites2.length; rival++) {
                game.drawMarker(graphics, 10, 20, carSprites2[rival].segment, false);
            }
            game.drawMarker(graphics, 10, 20, carSprites2[0].segment, true);
            // lapTime counts hundredths of a second: % 100 gives hundredths, % 6000 / 100 seconds,
            // and / 6000 minutes. Digits are drawn right to left 7 px apart, with -1 for the
            // separators, so 12345 shows 02, 03 and 45.
            int lapTime = carSprites2[0].getLapTime();
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[20][0], GameConfig.mapSpriteTable[20][1], GameConfig.mapSpriteTable[20][2], GameConfig.mapSpriteTable[20][3], 240 - GameConfig.mapSpriteTable[20][2] - GameConfig.mapSpriteTable[21][2], 0);
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[21][0], GameConfig.mapSpriteTable[21][1], GameConfig.mapSpriteTable[21][2], GameConfig.mapSpriteTable[21][3], 240 - GameConfig.mapSpriteTable[21][2], 0);
            drawBigNumber(graphics, 230, 9, lapTime % 100 % 10);
            drawBigNumber(graphics, 223, 9, lapTime % 100 / 10);
            drawBigNumber(graphics, 216, 9, -1);
            drawBigNumber(graphics, 209, 9, lapTime % 6000 / 100 % 10);
            drawBigNumber(graphics, 202, 9, lapTime % 6000 / 100 / 10);
            drawBigNumber(graphics, 195, 9, -1);
            drawBigNumber(graphics, 188, 9, lapTime / 6000 % 10);
            drawBigNumber(graphics, 181, 9, lapTime / 6000 / 10);
            int boxX = 240 - GameConfig.mapSpriteTable[20][2] - GameConfig.mapSpriteTable[21][2] + 8;
            UiCanvas.drawImage(graphics, headImages[0], boxX, 0);
            boxX += 26;
            // variant is 1-based.
            UiCanvas.drawImageRegion(graphics, arrowImage, GameConfig.frameTable[carSprites2[0].variant - 1][0], GameConfig.frameTable[carSprites2[0].variant - 1][1], GameConfig.frameTable[carSprites2[0].variant - 1][2], GameConfig.frameTable[carSprites2[0].variant - 1][3], boxX, 21 - GameConfig.frameTable[carSprites2[0].variant - 1][3]);
            int labelX = 240 - GameConfig.mapSpriteTable[2][2];
            short topY = GameConfig.mapSpriteTable[20][3];
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[2][0], GameConfig.mapSpriteTable[2][1], GameConfig.mapSpriteTable[2][2], GameConfig.mapSpriteTable[2][3], labelX, topY);
            labelX += 75;
            int baseY = topY + GameConfig.mapSpriteTable[2][3];
            drawScore(graphics, labelX, baseY - 5 - labelImage.getHeight(), cloudOffset);
            baseY += 20;

            // Mode 2 lists the rule lines of skillTable row selectedItem2, so that must be a valid
            // row here. Column 5 uses -1 for absent; the other columns use 0. Each line is drawn
            // twice, 1 px apart, in two colours.
            if (gameMode == 2) {
                Object unusedObj = null;
                if (GameConfig.skillTable[selectedItem2][7] != 0) {
                    String label = GameConfig.ruleLabels[6];
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.skillTable[selectedItem2][1] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[0])).append(GameConfig.skillTable[selectedItem2][1]).append(GameConfig.ruleLabels[7]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.skillTable[selectedItem2][9] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[1])).append(digits[0]).append(GameConfig.ruleLabels[5]).append(GameConfig.skillTable[selectedItem2][9]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.skillTable[selectedItem2][5] != -1) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[2])).append(digits[2]).append(GameConfig.ruleLabels[5]).append(GameConfig.skillTable[selectedItem2][5]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.skillTable[selectedItem2][6] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[3])).append(digits[1]).append(GameConfig.ruleLabels[5]).append(GameConfig.skillTable[selectedItem2][6]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                    baseY += UiCanvas.charWidth + 4;
                }
                if (GameConfig.skillTable[selectedItem2][11] != 0) {
                    String label = new StringBuffer(String.valueOf(GameConfig.ruleLabels[4])).append(digits[3]).append(GameConfig.ruleLabels[5]).append(GameConfig.skillTable[selectedItem2][11]).toString();
                    UiCanvas.drawText(label, graphics, GameConfig.textColor, 240 - font.stringWidth(label) - 3, baseY);
                    UiCanvas.drawText(label, graphics, GameConfig.outlineColor, 240 - font.stringWidth(label) - 2, baseY + 1);
                }
            }
            int barX = 240 - GameConfig.mapSpriteTable[8][2] - 25 - GameConfig.mapSpriteTable[0][2] + 4;
            int barY = 320 - GameConfig.mapSpriteTable[0][3];
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[0][0], GameConfig.mapSpriteTable[0][1], GameConfig.mapSpriteTable[0][2], GameConfig.mapSpriteTable[0][3], barX, barY);
            barX += 5;
            barY += 8;
            // Fill width is a percentage of the sprite width, so 60 px at 45 % gives 27 px. At
            // exactly 100 the animated full strip from ballImage, 6 px per frame, replaces it.
            int fillWidth = GameConfig.mapSpriteTable[5][2] * driver.getPercent() / 100;
            if (driver.getPercent() == 100) {
                UiCanvas.drawImageRegion(graphics, ballImage, 0, barFrame * 6, ballImage.getWidth(), 6, barX, barY);
            } else {
                graphics.setClip(barX, barY, fillWidth, GameConfig.mapSpriteTable[5][3]);
                UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[5][0], GameConfig.mapSpriteTable[5][1], GameConfig.mapSpriteTable[5][2], GameConfig.mapSpriteTable[5][3], barX, barY);
                // Restores the full 240 x 320 clip, which all later drawing assumes.
                graphics.setClip(0, 0, 240, 320);
            }
            int panelX = 240 - GameConfig.mapSpriteTable[1][2];
            int panelY = 320 - GameConfig.mapSpriteTable[8][3] - 20;
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[1][0], GameConfig.mapSpriteTable[1][1], GameConfig.mapSpriteTable[1][2], GameConfig.mapSpriteTable[1][3], panelX, panelY);
            // An itemQueue[i][0] of -1 means an empty slot. Otherwise it picks one of 8 rows of
            // arrowImage3, slot 0 from the right half and slot 1 from the left, and
            // itemQueue[i][1] picks a 7 px cell of coinImage.
            if (carSprites2[0].itemQueue[0][0] != -1) {
                UiCanvas.drawImageRegion(graphics, arrowImage3, arrowImage3.getWidth() >> 1, carSprites2[0].itemQueue[0][0] * (arrowImage3.getHeight() / 8), arrowImage3.getWidth() >> 1, arrowImage3.getHeight() / 8, panelX + 3, panelY + 3);
                UiCanvas.drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[0][1] * 7, 0, 7, 10, panelX + 15, panelY + 15);
            }
            int panel2X = 240 - GameConfig.mapSpriteTable[8][2] - 25;
            panelY += 20;
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[8][0], GameConfig.mapSpriteTable[8][1], GameConfig.mapSpriteTable[8][2], GameConfig.mapSpriteTable[8][3], panel2X, panelY);
            if (carSprites2[0].itemQueue[1][0] != -1) {
                UiCanvas.drawImageRegion(graphics, arrowImage3, 0, carSprites2[0].itemQueue[1][0] * (arrowImage3.getHeight() / 8), arrowImage3.getWidth() >> 1, arrowImage3.getHeight() / 8, panel2X + 6, panelY + 6);
                UiCanvas.drawImageRegion(graphics, coinImage, carSprites2[0].itemQueue[1][1] * 7, 0, 7, 10, panel2X + 20, panelY + 20);
            }
            int gaugeY = 320 - GameConfig.mapSpriteTable[3][3];
            UiCanvas.drawImageRegionTransformed(graphics, drawCommandLabels, GameConfig.mapSpriteTable[3][0], GameConfig.mapSpriteTable[3][1], GameConfig.mapSpriteTable[3][2], GameConfig.mapSpriteTable[3][3], 0, gaugeY, 2);
            gaugeY += 29;
            int speedWidth = GameConfig.mapSpriteTable[4][2] * carSprites2[0].getScore() / 100;
            graphics.setClip(66, gaugeY, speedWidth, GameConfig.mapSpriteTable[4][3]);
            UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[4][0], GameConfig.mapSpriteTable[4][1], GameConfig.mapSpriteTable[4][2], GameConfig.mapSpriteTable[4][3], 66, gaugeY);
            graphics.setClip(0, 0, 240, 320);
            if (carSprites2[0].getScore() == 100) {
                int blinkOffset = 0;
                // blinkCounter / 2 alternates the half of blinkImage, and transform 1 is used only
                // when it equals 2.
                if (blinkCounter / 2 == 2) {
                    blinkOffset = 1;
                }
                UiCanvas.drawImageRegionTransformed(graphics, blinkImage, 0, blinkCounter / 2 % 2 * (blinkImage.getHeight() >> 1), blinkImage.getWidth(), blinkImage.getHeight() >> 1, 66, gaugeY - 1, blinkOffset);
            }
            gaugeY += 7;
            // Counts bars out of 10 for speed against getSpeedLimit(), which must not be zero. 75
            // of 150 gives 5 bars, and anything over the limit stops at 10. Each bar has its own
            // sprite at mapSpriteTable[10..19], centred on x = 34.
            int speedBars = (carSprites2[0].speed * 10) / carSprites2[0].getSpeedLimit();
            for (int bar = 0; bar < (speedBars > 10 ? 10 : speedBars); bar++) {
                UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[bar + 10][0], GameConfig.mapSpriteTable[bar + 10][1], GameConfig.mapSpriteTable[bar + 10][2], GameConfig.mapSpriteTable[bar + 10][3], 34 - (GameConfig.mapSpriteTable[bar + 10][2] >> 1), gaugeY - GameConfig.mapSpriteTable[bar + 10][3]);
            }
            drawTimer(graphics, 46, 290, carSprites2[0].speed);
            if (dirtyFlag && hintStep > 2) {
                // The shift binds after the subtraction, so this is (240 - width) >> 1,
                // horizontally centred. The same form centres the overlays below.
                drawOutlinedText(GameConfig.tutorialLines[1], 240 - font.stringWidth(GameConfig.tutorialLines[1]) >> 1, 290);
            }
            // blinkTimer picks one of two frames of cloudImage and hides it at 2. A boostLeft of 2
            // draws the same frame with transform 2.
            if (coins != 0 && blinkTimer != 2 && boostLeft == 1) {
                UiCanvas.drawImageRegion(graphics, cloudImage, 0, blinkTimer * (cloudImage.getHeight() >> 1), cloudImage.getWidth(), cloudImage.getHeight() >> 1, 240 - cloudImage.getWidth() >> 1, 320 - cloudImage.getHeight() >> 1);
            } else if (coins != 0 && blinkTimer != 2 && boostLeft == 2) {
                UiCanvas.drawImageRegionTransformed(graphics, cloudImage, 0, blinkTimer * (cloudImage.getHeight() >> 1), cloudImage.getWidth(), cloudImage.getHeight() >> 1, 240 - cloudImage.getWidth() >> 1, 320 - cloudImage.getHeight() >> 1, 2);
            }
            if (gameState == 1 && startTime2 != 0) {
                // start countdown, one frame per elapsed second
                int countdown = 2 - ((int) ((System.currentTimeMillis() - startTime2) / 1000L));
                // Counts 2, 1, 0 over the first three seconds, each shown as the matching
                // itemSpriteTable frame, then stays at -1, which shows frame 3.
                if (countdown < -1) {
                    countdown = -1;
                }
                if (countdown == -1) {
                    UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[3][0], GameConfig.itemSpriteTable[3][1], GameConfig.itemSpriteTable[3][2], GameConfig.itemSpriteTable[3][3], 240 - GameConfig.itemSpriteTable[3][2] >> 1, 320 - GameConfig.itemSpriteTable[3][3] >> 1);
                } else {
                    UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[countdown][0], GameConfig.itemSpriteTable[countdown][1], GameConfig.itemSpriteTable[countdown][2], GameConfig.itemSpriteTable[countdown][3], 240 - GameConfig.itemSpriteTable[countdown][2] >> 1, 320 - GameConfig.itemSpriteTable[countdown][3] >> 1);
                }
            } else if (gameState == 2) {
                graphics.setColor(0);
                // Each pass blackens every second scanline down to distance * 2, so a distance of
                // 160 covers the whole 320 px height.
                for (int line = 0; line < distance; line++) {
                    graphics.fillRect(0, line << 1, 240, 1);
                }
                // The results list waits until the wipe is complete. Returning here also skips the
                // item and bonus overlays below.
                if (distance != 160) {
                    return;
                }
                // Centres up to five rows, each the banner height plus a 10 px gap. A 30 px banner
                // gives a 40 px pitch, 200 px for five rows, so the list starts at (320 - 200) >>
                // 1 = 60.
                int listTop = 320 - (bannerImage2.getHeight() + 10) * (carSprites2.length > 5 ? 5 : carSprites2.length) >> 1;
                int slot = 0;
                // Draws at most five rows, and at most gearCount + 1. Rows below gearCount sit
                // centred; the row at index gearCount is drawn at the bannerX field instead, and
                // only while gearCount is 5 or less.
                while (slot < fuelBuffer.length && rowCount < 5 && rowCount <= gearCount) {
                    // On the fifth and last row, if entry 0 has not been listed yet, the scan
                    // skips ahead to the slot holding it so it always appears. fuelBuffer must
                    // then contain a 0, or the scan runs past the end.
                    if (rowCount == 4 && zeroSeen == 0) {
                        while (fuelBuffer[slot] != 0) {
                            slot++;
                        }
                    }
                    if (rowCount < gearCount) {
                        int rowX = 240 - bannerImage2.getWidth() >> 1;
                        int rowY = listTop + rowCount * (bannerImage2.getHeight() + 10);
                        UiCanvas.drawImage(graphics, bannerImage2, rowX, rowY);
                        UiCanvas.drawImage(graphics, headImages[fuelBuffer[slot]], rowX + 20, rowY + 8);
                        if (fuelBuffer[slot] == 0) {
                            zeroSeen = 1;
                            UiCanvas.drawImage(graphics, arrowImage4, rowX - arrowImage4.getWidth(), rowY + (bannerImage2.getHeight() - arrowImage4.getHeight() >> 1));
                        }
                        UiCanvas.drawImageRegion(graphics, arrowImage, GameConfig.frameTable[slot][0], GameConfig.frameTable[slot][1], GameConfig.frameTable[slot][2], GameConfig.frameTable[slot][3], rowX + 48, rowY + 17 - GameConfig.frameTable[slot][3]);
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 100 % 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 100 / 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, -1);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 % 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 / 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, -1);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] / 6000 % 10);
                        rowX -= 7;
                        drawBigNumber(graphics, rowX + 97, rowY + 21, lapTimes[slot] / 6000 / 10);
                    } else if (gearCount <= 5) {
                        // Local copy, so the per-digit steps below leave the field unchanged.
                        int bannerX = this.bannerX;
                        int rowY = listTop + rowCount * (bannerImage2.getHeight() + 10);
                        UiCanvas.drawImage(graphics, bannerImage2, bannerX, rowY);
                        UiCanvas.drawImage(graphics, headImages[fuelBuffer[slot]], bannerX + 20, rowY + 8);
                        if (fuelBuffer[slot] == 0) {
                            zeroSeen = 1;
                        }
                        UiCanvas.drawImageRegion(graphics, arrowImage, GameConfig.frameTable[slot][0], GameConfig.frameTable[slot][1], GameConfig.frameTable[slot][2], GameConfig.frameTable[slot][3], bannerX + 48, rowY + 17 - GameConfig.frameTable[slot][3]);
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 100 % 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 100 / 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, -1);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 % 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] % 6000 / 100 / 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, -1);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] / 6000 % 10);
                        bannerX -= 7;
                        drawBigNumber(graphics, bannerX + 97, rowY + 21, lapTimes[slot] / 6000 / 10);
                    }
                    rowCount++;
                    slot++;
                }
            }
            // lastSelected is 1-based with -1 for none, and is shown between frames 6 and 7.
            if (lastSelected != -1) {
                UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[6][0], GameConfig.itemSpriteTable[6][1], GameConfig.itemSpriteTable[6][2], GameConfig.itemSpriteTable[6][3], 120 - GameConfig.itemSpriteTable[6][2] - 25, 320 - GameConfig.itemSpriteTable[6][3] >> 1);
                UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[lastSelected - 1][0], GameConfig.itemSpriteTable[lastSelected - 1][1], GameConfig.itemSpriteTable[lastSelected - 1][2], GameConfig.itemSpriteTable[lastSelected - 1][3], 240 - GameConfig.itemSpriteTable[lastSelected - 1][2] >> 1, 320 - GameConfig.itemSpriteTable[lastSelected - 1][3] >> 1);
                UiCanvas.drawImageRegion(graphics, dialogImage, GameConfig.itemSpriteTable[7][0], GameConfig.itemSpriteTable[7][1], GameConfig.itemSpriteTable[7][2], GameConfig.itemSpriteTable[7][3], 145, 320 - GameConfig.itemSpriteTable[7][3] >> 1);
            }
            if (carSprites2[0].isAirborne() && gameState == 3) {
                graphics.setColor(0xffffff);
                // The loop limit is evaluated again on every pass. It must stay within
                // highlightLines' 12 entries, just as the limit below must stay within hudLinesB's
                // 4.
                for (int highlight = 0; highlight < shuffleRandomA(); highlight++) {
                    graphics.drawLine(carSprites2[0].screenX + GameConfig.shuffleSize[highlightLines[highlight]][0], carSprites2[0].screenY + GameConfig.shuffleSize[highlightLines[highlight]][1] - 50, carSprites2[0].screenX + GameConfig.shuffleSize[highlightLines[highlight]][2], carSprites2[0].screenY + GameConfig.shuffleSize[highlightLines[highlight]][3] - 50);
                }
                graphics.setColor(0xa0a0a0);
                for (int hudLine = 0; hudLine < shuffleRandomB(); hudLine++) {
                    graphics.drawLine(carSprites2[0].screenX + GameConfig.paintTable[hudLinesB[hudLine]][0], carSprites2[0].screenY + GameConfig.paintTable[hudLinesB[hudLine]][1], carSprites2[0].screenX + GameConfig.paintTable[hudLinesB[hudLine]][2], carSprites2[0].screenY + GameConfig.paintTable[hudLinesB[hudLine]][3]);
                }
            }
            if (bonusFlag) {
                drawOutlinedText(GameConfig.autoDriveLabel, 240 - font.stringWidth(GameConfig.autoDriveLabel) >> 1, 160);
            }
            return;
        }
    }

}
