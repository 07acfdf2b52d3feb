import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布，负责绘制界面并处理按键与动画。
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

    private Image backdrop;

    private boolean paused = false;

    private Display display = null;

    private boolean active = true;

    private Font font = null;

    private Image chooseMenImg = null;

    private Image[] carIcons = new Image[6];

    private Image[] carImages = new Image[13];

    private Image[] buttonImages = new Image[7];

    private Image background = null;

    private Image buttonOn = null;

    private Image[] carImages2 = null;

    private Image[] barImages = new Image[3];

    private Image buttonSheet = null;

    private Image bombImage = null;

    private Image buttonImage = null;

    private Image arrowImage = null;

    private Image cardImage = null;

    private Image[] numberSprites = new Image[6];

    private Image backImg = null;

    private Graphics graphics = null;

    public static boolean globalFlag;

    private int keyFlags = 0;

    private int dirtyFlags = 0;

    private byte[] filteredCarIds = null;

    private int coins;

    private int carCount = 0;

    private byte[] allCarIds = null;

    private short scrollX = 0;

    private short offsetX = 0;

    private short offsetY = 0;

    private byte hoverOffset = 0;

    private byte[] animX = null;

    private boolean[] animY = null;

    private boolean pulseUp = true;

    private boolean blink = false;

    private byte blinkPeriod = 5;

    private byte blinkTimer = 0;

    private byte currentIndex = -1;

    private byte highlightLevel = 0;

    private byte menuCursor = 0;

    private short panelOffset = 120;

    public byte[] options = new byte[4];

    private String titleText = null;

    private String subtitleText = null;

    private byte selectedCar = 0;

    private byte categoryCount = 7;

    private byte menuStep = 0;

    private byte brake = 0;

    private byte clutch = 0;

    private byte scrollTop = 0;

    private byte rampCount = 3;

    private byte duplicateIndex = -1;

    private byte colorIndex = 1;

    private byte mapNo = 0;

    private short bounceTimer = 0;

    private short bounceLimit = 0;

    private byte carBadgeIndex = -1;

    private byte badgeIndex = -1;

    private byte flagIndex = -1;

    private byte keyMenu = 0;

    private boolean keyLocked = false;

    private short offsetX2 = 0;

    private short clipH = 0;

    private short headerX = 0;

    private short listX = 0;

    private short listY = 0;

    private short footerY = 0;

    private short footerX = 0;

    private short previewX = 0;

    private short indicatorHeight = 0;

    private int[] barWidths = new int[7];

    private void tick() {
        if (titleText != GameConfig.confirmLabel) {
            titleText = GameConfig.confirmLabel;
        }
        if (subtitleText != GameConfig.backLabel) {
            subtitleText = GameConfig.quitPrompt;
        }
        //移动未结束时忽略按键
        if (currentIndex != highlightLevel) {
            // Keys are discarded until the move between levels finishes, that is until menuCursor
            // passes 10 and currentIndex catches up with highlightLevel.
            keyFlags = 0;
        }

        // Bits 0x100 and 0x10 both act as confirm and open dialog 11. Bit 0x200 opens dialog 27.
        // Only one direction key is handled per tick, checked in the order left, up, right, down.
        if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
            if ((keyFlags & 0x200) == 512) {
                setDialog(27, null);
            } else if ((keyFlags & 4) == 4) {
                //向左：移到左侧相邻的关卡
                if (highlightLevel == currentIndex) {
                    // Indices 0 and 13 are the ends of the path and have only one neighbour, so
                    // they are handled apart to keep the lookups from reaching index -1 or 14.
                    // pointTable needs at least 14 rows. The key picks whichever neighbour lies
                    // further in that direction, checking the previous index first.
                    if (highlightLevel != 0 && highlightLevel != 13) {
                        if (GameConfig.pointTable[currentIndex - 1][0] >= GameConfig.pointTable[currentIndex][0] || GameConfig.pointTable[currentIndex + 1][0] >= GameConfig.pointTable[currentIndex][0]) {
                            if (GameConfig.pointTable[currentIndex - 1][0] < GameConfig.pointTable[currentIndex][0]) {
                                --highlightLevel;
                                if (highlightLevel < 0) {
                                    highlightLevel = 0;
                                }
                            } else if (GameConfig.pointTable[currentIndex + 1][0] < GameConfig.pointTable[currentIndex][0]) {
                                ++highlightLevel;
                                // Moving forward is capped at coins, so no level beyond index
                                // coins can be reached. The later cap keeps the index at 13 or
                                // below.
                                if (highlightLevel > coins) {
                                    highlightLevel = (byte) coins;
                                }
                                if (highlightLevel > 13) {
                                    highlightLevel = 13;
                                }
                            }
                        }
                    } else if (highlightLevel == 0) {
                        if (GameConfig.pointTable[currentIndex + 1][0] < GameConfig.pointTable[currentIndex][0]) {
                            ++highlightLevel;
                            if (highlightLevel > coins) {
                                highlightLevel = (byte) coins;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][0] < GameConfig.pointTable[currentIndex][0]) {
                        --highlightLevel;
                        if (highlightLevel < 0) {
                            highlightLevel = 0;
                        }
                    }
                }
            } else if ((keyFlags & 1) == 1) {
                //向上：移到上方相邻的关卡
                if (highlightLevel == currentIndex) {
                    if (highlightLevel != 0 && highlightLevel != 13) {
                        if (GameConfig.pointTable[currentIndex - 1][1] >= GameConfig.pointTable[currentIndex][1] || GameConfig.pointTable[currentIndex + 1][1] >= GameConfig.pointTable[currentIndex][1]) {
                            if (GameConfig.pointTable[currentIndex - 1][1] < GameConfig.pointTable[currentIndex][1]) {
                                --highlightLevel;
                                if (highlightLevel < 0) {
                                    highlightLevel = 0;
                                }
                            } else if (GameConfig.pointTable[currentIndex + 1][1] < GameConfig.pointTable[currentIndex][1]) {
                                ++highlightLevel;
                                if (highlightLevel > coins) {
                                    highlightLevel = (byte) coins;
                                }
                                if (highlightLevel > 13) {
                                    highlightLevel = 13;
                                }
                            }
                        }
                    } else if (highlightLevel == 0) {
                        if (GameConfig.pointTable[currentIndex + 1][1] < GameConfig.pointTable[currentIndex][1]) {
                            ++highlightLevel;
                            if (highlightLevel > coins) {
                                highlightLevel = (byte) coins;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][1] < GameConfig.pointTable[currentIndex][1]) {
                        --highlightLevel;
                        if (highlightLevel < 0) {
                            highlightLevel = 0;
                        }
                    }
                }
            } else if ((keyFlags & 8) == 8) {
                //向右：移到右侧相邻的关卡
                if (highlightLevel == currentIndex) {
                    // From index 9 the right key sets the target to 10 before the neighbour checks
                    // run. Those checks still read index 9's neighbours and move highlightLevel
                    // from its new value.
                    if (currentIndex == 9) {
                        highlightLevel = 10;
                    }
                    if (highlightLevel != 0 && highlightLevel != 13) {
                        if (GameConfig.pointTable[currentIndex - 1][0] <= GameConfig.pointTable[currentIndex][0] || GameConfig.pointTable[currentIndex + 1][0] <= GameConfig.pointTable[currentIndex][0]) {
                            if (GameConfig.pointTable[currentIndex - 1][0] > GameConfig.pointTable[currentIndex][0]) {
                                --highlightLevel;
                                if (highlightLevel < 0) {
                                    highlightLevel = 0;
                                }
                            } else if (GameConfig.pointTable[currentIndex + 1][0] > GameConfig.pointTable[currentIndex][0]) {
                                ++highlightLevel;
                                if (highlightLevel > coins) {
                                    highlightLevel = (byte) coins;
                                }
                                if (highlightLevel > 13) {
                                    highlightLevel = 13;
                                }
                            }
                        }
                    } else if (highlightLevel == 0) {
                        if (GameConfig.pointTable[currentIndex + 1][0] > GameConfig.pointTable[currentIndex][0]) {
                            ++highlightLevel;
                            if (highlightLevel > coins) {
                                highlightLevel = (byte) coins;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][0] > GameConfig.pointTable[currentIndex][0]) {
                        --highlightLevel;
                        if (highlightLevel < 0) {
                            highlightLevel = 0;
                        }
                    }
                }
            } else if ((keyFlags & 2) == 2 && highlightLevel == currentIndex) {
                //向下：移到下方相邻的关卡
                if (highlightLevel != 0 && highlightLevel != 13) {
                    if (GameConfig.pointTable[currentIndex - 1][1] <= GameConfig.pointTable[currentIndex][1] || GameConfig.pointTable[currentIndex + 1][1] <= GameConfig.pointTable[currentIndex][1]) {
                        if (GameConfig.pointTable[currentIndex - 1][1] > GameConfig.pointTable[currentIndex][1]) {
                            --highlightLevel;
                            if (highlightLevel < 0) {
                                highlightLevel = 0;
                            }
                        } else if (GameConfig.pointTable[currentIndex + 1][1] > GameConfig.pointTable[currentIndex][1]) {
                            ++highlightLevel;
                            if (highlightLevel > coins) {
                                highlightLevel = (byte) coins;
                            }
                            if (highlightLevel > 13) {
                                highlightLevel = 13;
                            }
                        }
                    }
                } else if (highlightLevel == 0) {
                    if (GameConfig.pointTable[currentIndex + 1][1] > GameConfig.pointTable[currentIndex][1]) {
                        ++highlightLevel;
                        if (highlightLevel > coins) {
                            highlightLevel = (byte) coins;
                        }
                        if (highlightLevel > 13) {
                            highlightLevel = 13;
                        }
                    }
                } else if (highlightLevel == 13 && GameConfig.pointTable[currentIndex - 1][1] > GameConfig.pointTable[currentIndex][1]) {
                    --highlightLevel;
                    if (highlightLevel < 0) {
                        highlightLevel = 0;
                    }
                }
            }
        } else {
            setDialog(11, null);
        }
        // hoverOffset swings between -1 and 11. It flips direction only after passing a bound, so
        // each end value is shown for one tick.
        if (pulseUp) {
            hoverOffset = (byte) (hoverOffset + 1);

            if (hoverOffset > 10) {
                //到达最大值时反向递减（脉冲效果）
                pulseUp = !pulseUp;
            }
        } else {
            hoverOffset = (byte) (hoverOffset - 1);

            if (hoverOffset < 0) {
                //递减到0以下时反向为递增
                pulseUp = !pulseUp;
            }
        }
        // animY must be at least as long as animX. Each pair swings like hoverOffset, over -1..11.
        if (animX != null) {
            for (int i = 0; i < animX.length; ++i) {
                if (animY[i]) {
                    animX[i] = (byte) (animX[i] + 1);
                    if (animX[i] > 10) {
                        animY[i] = !animY[i];
                    }
                } else {
                    animX[i] = (byte) (animX[i] - 1);
                    if (animX[i] < 0) {
                        animY[i] = !animY[i];
                    }
                }
            }
        }
        // blinkTimer cycles 0..blinkPeriod; with a period of 5, that is a 6-tick cycle.
        ++blinkTimer;
        if (blinkTimer > blinkPeriod) {
            blinkTimer = 0;
        }
        //闪烁二值切换
        blink = !blink;
        int v1 = 0;
        int v2 = 0;
        if (currentIndex != highlightLevel) {
            // A move lasts 11 ticks (menuCursor 1..11) and shifts by one tenth of the gap each
            // tick, truncated. For example, a gap of 57 px moves 5 px per tick. The offsets are
            // zeroed on arrival, so they only matter while moving.
            v1 = GameConfig.pointTable[currentIndex][0] - GameConfig.pointTable[highlightLevel][0];
            v2 = GameConfig.pointTable[currentIndex][1] - GameConfig.pointTable[highlightLevel][1];
            //平滑移动累计到offsetX/offsetY
            offsetX += v1 / 10;
            offsetY += v2 / 10;
            ++menuCursor;
            if (menuCursor > 10) {
                //移动完成
                currentIndex = highlightLevel;
                menuCursor = 0;
                offsetX = 0;
                offsetY = 0;
            }
        }
        //目标靠近屏幕边缘时滚动地图
        if (GameConfig.pointTable[highlightLevel][0] + scrollX >= 220) {
            scrollX += v1 / 10;
            if (scrollX < -240) {
                scrollX = -240;
            }
        }
        if (GameConfig.pointTable[highlightLevel][0] + scrollX <= 20) {
            scrollX += v1 / 10;
            if (scrollX > 0) {
                scrollX = 0;
            }
        }
        // Only the right-edge branch clamps the lower bound, so this final clamp keeps scrollX
        // from going positive.
        if (scrollX > 0) {
            scrollX = 0;
        }
        // Keys are consumed once per tick, so a held key is handled only when the flags are set
        // again.
        keyFlags = 0;
    }

    private void paint2() {
        // Tiles the backdrop across the 240 px width. The count comes from tireRectTable[3][2],
        // but the step comes from backImg.getWidth(), so the two must match. The +1 covers any
        // remainder; a width of 100 gives 3 tiles.
        int n = 240 / GameConfig.tireRectTable[3][2] + 1;
        for (int i = 0; i < n; ++i) {
            UiCanvas.drawImage(graphics, backImg, i * backImg.getWidth(), 0);
        }

        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[0][0], GameConfig.tireRectTable[0][1], GameConfig.tireRectTable[0][2], GameConfig.tireRectTable[0][3], 0, offsetX2);
        if (clipH == 0) {
            for (int i = 0; i < GameConfig.menuPointTable.length; ++i) {
                UiCanvas.drawImage(graphics, buttonImages[i], GameConfig.menuPointTable[i][0] + 2, offsetX2 + GameConfig.menuPointTable[i][1] + 2);
                if (i == selectedCar) {
                    UiCanvas.drawImage(graphics, buttonOn, GameConfig.menuPointTable[i][0] - 3, offsetX2 + GameConfig.menuPointTable[i][1] - 3);
                } else {
                    UiCanvas.drawImage(graphics, background, GameConfig.menuPointTable[i][0] + 2, offsetX2 + GameConfig.menuPointTable[i][1] + 2);
                }
            }
        }
        // The upper half's clip is anchored at its bottom edge and the lower half's at its top
        // edge. As clipH shrinks toward 0, both halves close toward their shared edge, and the
        // buttons above appear only once clipH is 0.
        graphics.setClip(GameConfig.stageRectTable[7][0], offsetX2 + GameConfig.stageRectTable[7][1] + GameConfig.tireRectTable[5][3] - clipH, GameConfig.tireRectTable[5][2], clipH);
        UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[5][0], GameConfig.tireRectTable[5][1], GameConfig.tireRectTable[5][2], GameConfig.tireRectTable[5][3], GameConfig.stageRectTable[7][0], offsetX2 + GameConfig.stageRectTable[7][1], 1);
        graphics.setClip(GameConfig.stageRectTable[6][0], offsetX2 + GameConfig.stageRectTable[6][1], GameConfig.tireRectTable[5][2], clipH);
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[5][0], GameConfig.tireRectTable[5][1], GameConfig.tireRectTable[5][2], GameConfig.tireRectTable[5][3], GameConfig.stageRectTable[6][0], offsetX2 + GameConfig.stageRectTable[6][1]);
        // Every clipped draw must be followed by a reset to the full 240x320 screen, or later
        // draws are cut off.
        graphics.setClip(0, 0, 240, 320);

        if (menuStep == 1) {
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[18][0], GameConfig.engineRectTable[18][1], GameConfig.engineRectTable[18][2], GameConfig.engineRectTable[18][3], 93, 24);
        } else if (menuStep == 2) {
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[19][0], GameConfig.engineRectTable[19][1], GameConfig.engineRectTable[19][2], GameConfig.engineRectTable[19][3], 93, 24);
        }
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[1][0], GameConfig.tireRectTable[1][1], GameConfig.tireRectTable[1][2], GameConfig.tireRectTable[1][3], headerX, GameConfig.tireRectTable[0][3]);
        if (badgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[19 + badgeIndex][0], GameConfig.tireRectTable[19 + badgeIndex][1], GameConfig.tireRectTable[19 + badgeIndex][2], GameConfig.tireRectTable[19 + badgeIndex][3], headerX + GameConfig.stageRectTable[2 + badgeIndex][0],
                    GameConfig.tireRectTable[0][3] + GameConfig.stageRectTable[2 + badgeIndex][1]);
        }
        //属性条按宽度裁剪绘制
        for (int i = 0; i < GameConfig.characterLevelOffsets.length; ++i) {
            // Each stat bar is the same image clipped to barWidths[i] pixels, which shows partial
            // fill. barWidths must be at least as long as characterLevelOffsets.
            graphics.setClip(headerX + 27, GameConfig.tireRectTable[0][3] + GameConfig.characterLevelOffsets[i], barWidths[i], barImages[0].getHeight());
            UiCanvas.drawImage(graphics, barImages[0], headerX + 27, GameConfig.tireRectTable[0][3] + GameConfig.characterLevelOffsets[i]);
        }
        graphics.setClip(0, 0, 240, 320);

        int i = 0;

        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[14][0], GameConfig.tireRectTable[14][1], GameConfig.tireRectTable[14][2], GameConfig.tireRectTable[14][3], listX + 14, listY + GameConfig.tireRectTable[0][3] + 9);

        // The cursor row is (brake - scrollTop) rows down, each row as tall as bombImage. For
        // example, brake 4, scrollTop 2 and a height of 20 put it 43 px below the list top.
        UiCanvas.drawImage(graphics, bombImage, listX + 27, listY + GameConfig.tireRectTable[0][3] + 9 + (brake - scrollTop) * bombImage.getHeight() + 3);

        //绘制车辆列表
        if (carImages2 != null) {
            // Shows at most rampCount rows, starting at scrollTop. Car icons sit at index 6 + id
            // in drawIcons.
            for (int k = scrollTop; k < filteredCarIds.length && k - scrollTop < rampCount; ++k) {
                drawIcons(graphics, 6 + filteredCarIds[k], listX + 25, listY + GameConfig.tireRectTable[0][3] + 9 + (k - scrollTop) * bombImage.getHeight() + 3, 0);
            }
        }

        //绘制车型介绍面板
        if (menuStep == 0) {
            // The shift applies to the whole sum, because >> binds looser than + and -. A panel
            // height of 200 gives y = 80, which is centred and then 20 px lower.
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 120 - panelOffset - GameConfig.tireRectTable[2][2],
                    320 - GameConfig.tireRectTable[2][3] + 40 >> 1);
            UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 120 + panelOffset, 320 - GameConfig.tireRectTable[2][3] + 40 >> 1, 2);
            if (dirtyFlags == 0) {
                // The text box is centred on x = 120 and spans both mirrored panel halves, less 28
                // px on each side. A width of 100 gives x = 48 and a box width of 144.
                graphics.setClip(120 - GameConfig.tireRectTable[2][2] + 28, (320 - GameConfig.tireRectTable[2][3] + 40 >> 1) + 21, GameConfig.tireRectTable[2][2] - 28 << 1,
                        GameConfig.tireRectTable[2][3] - 42);
                // The height returned here sets bounceLimit, the scroll range. The text is drawn a
                // second time 1 px to the right with scoreLimitB.
                bounceLimit = drawWrappedTextHeight(GameConfig.characterBios[selectedCar], graphics, GameConfig.scoreLimitA, 120 - GameConfig.tireRectTable[2][2] + 28, (320 - GameConfig.tireRectTable[2][3] + 40 >> 1) + 21 + bounceTimer,
                        GameConfig.tireRectTable[2][2] - 28 << 1);
                drawWrappedTextHeight(GameConfig.characterBios[selectedCar], graphics, GameConfig.scoreLimitB, 120 - GameConfig.tireRectTable[2][2] + 28 + 1, (320 - GameConfig.tireRectTable[2][3] + 40 >> 1) + 21 + bounceTimer,
                        GameConfig.tireRectTable[2][2] - 28 << 1);
                graphics.setClip(0, 0, 240, 320);
            }
        }
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], listX, GameConfig.tireRectTable[0][3] + 9);
        if (flagIndex != -1) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[15 + flagIndex][0], GameConfig.tireRectTable[15 + flagIndex][1], GameConfig.tireRectTable[15 + flagIndex][2], GameConfig.tireRectTable[15 + flagIndex][3], listX + GameConfig.stageRectTable[5][0],
                    GameConfig.tireRectTable[0][3] + GameConfig.stageRectTable[5][1] - GameConfig.tireRectTable[15 + flagIndex][3] / 2 + 9);
        }

        if (keyLocked) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[4][0], GameConfig.tireRectTable[4][1], GameConfig.tireRectTable[4][2], GameConfig.tireRectTable[4][3], GameConfig.stageRectTable[0][0], offsetX2 + GameConfig.stageRectTable[0][1]);
            UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[4][0], GameConfig.tireRectTable[4][1], GameConfig.tireRectTable[4][2], GameConfig.tireRectTable[4][3], GameConfig.stageRectTable[1][0], offsetX2 + GameConfig.stageRectTable[1][1], 2);
        }
        if (carBadgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[6 + carBadgeIndex][0], GameConfig.tireRectTable[6 + carBadgeIndex][1], GameConfig.tireRectTable[6 + carBadgeIndex][2], GameConfig.tireRectTable[6 + carBadgeIndex][3], 240 - GameConfig.tireRectTable[6 + carBadgeIndex][2] >> 1,
                    GameConfig.tireRectTable[0][3]);
            UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[6 + carBadgeIndex][0], GameConfig.tireRectTable[6 + carBadgeIndex][1], GameConfig.tireRectTable[6 + carBadgeIndex][2], GameConfig.tireRectTable[6 + carBadgeIndex][3], 240 - GameConfig.tireRectTable[6 + carBadgeIndex][2] >> 1,
                    GameConfig.tireRectTable[0][3] + GameConfig.tireRectTable[2][3] - GameConfig.tireRectTable[6 + carBadgeIndex][2] + carBadgeIndex * 3);
        }
        // keyMenu % 4 picks one of rows 8..11. Values of 4 and above draw the same row with
        // transform 1 instead of 0.
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[12][0], GameConfig.tireRectTable[12][1], GameConfig.tireRectTable[12][2], GameConfig.tireRectTable[12][3], footerX + GameConfig.tireRectTable[8 + keyMenu % 4][2], 290 - GameConfig.tireRectTable[12][3] + 9);
        i = 0;
        if (keyMenu / 4 > 0) {
            i = 1;
        }

        UiCanvas.drawImageRegionTransformed(graphics, chooseMenImg, GameConfig.tireRectTable[8 + keyMenu % 4][0], GameConfig.tireRectTable[8 + keyMenu % 4][1], GameConfig.tireRectTable[8 + keyMenu % 4][2], GameConfig.tireRectTable[8 + keyMenu % 4][3], footerX,
                290 - GameConfig.tireRectTable[8 + keyMenu % 4][3] / 2, i);
        graphics.setClip(footerX + GameConfig.stageRectTable[8][0], 290 - indicatorHeight / 2, carIcons[0].getWidth(), indicatorHeight);
        // carIcons has only six entries (0..5) while there are seven categories, so category 6
        // reuses icon 0; computeStats in handleInput2 makes the same mapping.
        UiCanvas.drawImage(graphics, carIcons[selectedCar == 6 ? 0 : (int) selectedCar], footerX + GameConfig.stageRectTable[8][0], 290 - carIcons[0].getHeight() / 2);
        graphics.setClip(0, 0, 240, 320);

        UiCanvas.drawImage(graphics, carImages[selectedCar], 5, footerY);
        UiCanvas.drawImageRegion(graphics, chooseMenImg, GameConfig.tireRectTable[13][0], GameConfig.tireRectTable[13][1], GameConfig.tireRectTable[13][2], GameConfig.tireRectTable[13][3], 72, footerY + carImages[selectedCar].getHeight() - GameConfig.tireRectTable[13][3]);

        drawIcons(graphics, selectedCar, 90, footerY + carImages[selectedCar].getHeight() - GameConfig.tireRectTable[13][3] + 3, 0);
        //选中车辆的预览图
        if (carImages2 != null && carImages2[brake] != null && menuStep != 0) {
            UiCanvas.drawImage(graphics, carImages2[brake], previewX, GameConfig.tireRectTable[0][3]);
        }
        if (menuStep == 2) {
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], 240 - GameConfig.engineRectTable[0][2] >> 1,
                    (320 - buttonImage.getHeight() >> 1) - 30);

            // Counts the middle tiles needed to span the panel, plus one for the remainder. With a
            // panel height of 150, a top piece of 60 and a middle tile of 20, the result is (150 -
            // 30) / 20 + 1 = 7.
            i = (buttonImage.getHeight() - (GameConfig.engineRectTable[0][3] - 30)) / GameConfig.engineRectTable[1][3] + 1;
            for (int y = 0; y < i; ++y) {
                UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], 240 - GameConfig.engineRectTable[1][2] >> 1,
                        (320 - buttonImage.getHeight() >> 1) - 30 + GameConfig.engineRectTable[0][3] + y * GameConfig.engineRectTable[1][3]);
            }
            UiCanvas.drawImageRegion(graphics, buttonSheet, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 240 - GameConfig.engineRectTable[2][2] >> 1, 320 + buttonImage.getHeight() >> 1);
            UiCanvas.drawImage(graphics, buttonImage, 240 - buttonImage.getWidth() >> 1, 320 - buttonImage.getHeight() >> 1);

            drawScore(graphics, (240 - buttonImage.getWidth() >> 1) + 91, (320 - buttonImage.getHeight() >> 1) + 6, colorIndex);
            UiCanvas.drawImageRegion(graphics, cardImage, GameConfig.numberRectTable[mapNo][0], GameConfig.numberRectTable[mapNo][1], GameConfig.numberRectTable[mapNo][2], GameConfig.numberRectTable[mapNo][3], (240 - buttonImage.getWidth() >> 1) + 69,
                    (320 - buttonImage.getHeight() >> 1) + 32);
            UiCanvas.drawImage(graphics, numberSprites[mapNo], (240 - buttonImage.getWidth() >> 1) + 12, (320 - buttonImage.getHeight() >> 1) + 65);
            // The arrow moves 28 px per row; clutch is only 0 or 1.
            UiCanvas.drawImage(graphics, arrowImage, (240 - buttonImage.getWidth() >> 1) + 54, (320 - buttonImage.getHeight() >> 1) + 1 + clutch * 28);
        }
    }

    private void handleInput2() {
        if (titleText != GameConfig.confirmLabel) {
            titleText = GameConfig.confirmLabel;
        }
        if (subtitleText != GameConfig.backLabel) {
            subtitleText = GameConfig.backLabel;
        }

        if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
            if ((keyFlags & 0x200) == 512) {
                // Back steps one menu level down. Returning to level 0 resets layout part 4 and
                // restarts the text scroll. Back at level 0 leaves the screen.
                if (menuStep > 0) {
                    menuStep--;
                    if (menuStep == 0) {
                        reset((short) 4);
                        bounceTimer = 30;
                        addFlags((short) 64);
                    }
                } else {
                    enterState(GameConfig.kindTwo);
                }
            } else if ((keyFlags & 4) == 4) {
                if (menuStep == 0) {
                    selectedCar = (byte) (selectedCar - 1);
                    if (selectedCar < 0) {
                        // selectedCar wraps within 0..categoryCount-1.
                        selectedCar = (byte) (categoryCount - 1);
                    }
                    bounceTimer = 30;
                    addFlags((short) 8);
                    addFlags((short) 64);
                } else if (menuStep == 2) {
                    if (clutch == 0) {
                        colorIndex = (byte) (colorIndex - 1);
                        // colorIndex cycles 1..7 and mapNo cycles 0..5, matching the six
                        // numberSprites.
                        if (colorIndex < 1) {
                            colorIndex = 7;
                        }
                    } else {
                        mapNo = (byte) (mapNo - 1);
                        if (mapNo < 0) {
                            mapNo = 5;
                        }
                    }
                }
            } else if ((keyFlags & 1) == 1) {
                if (menuStep == 1) {
                    byte oldIndex = brake;
                    brake = (byte) (brake - 1);
                    if (brake < 0) {
                        // Wrapping up lands on the last car and scrolls so the last rampCount rows
                        // are visible. For example, 5 cars with rampCount 3 give scrollTop 2.
                        brake = (byte) (carImages2.length - 1);
                        scrollTop = (byte) (carImages2.length - rampCount > 0 ? carImages2.length - rampCount : 0);
                    }
                    if (brake < scrollTop) {
                        --scrollTop;
                    }
                    if (oldIndex != brake) {
                        addFlags((short) 16);
                    }

                    // Finds the filtered id's position in allCarIds for computeStats. If an id
                    // appears more than once, the last match wins.
                    for (int k = 0; k < allCarIds.length; ++k) {
                        if (filteredCarIds[brake] == allCarIds[k]) {
                            computeStats(k);
                        }
                    }
                } else {
                    // The else branch covers every step but 1, so up and down both toggle clutch
                    // between 0 and 1.
                    clutch = (byte) (clutch + 1);
                    clutch %= 2;
                }
            } else if ((keyFlags & 8) == 8) {
                if (menuStep == 0) {
                    selectedCar = (byte) (selectedCar + 1);
                    if (selectedCar >= categoryCount) {
                        selectedCar = 0;
                    }
                    bounceTimer = 30;
                    addFlags((short) 8);
                    addFlags((short) 64);
                } else if (menuStep == 2) {
                    if (clutch == 0) {
                        colorIndex = (byte) (colorIndex + 1);
                        if (colorIndex > 7) {
                            colorIndex = 1;
                        }
                    } else {
                        mapNo = (byte) (mapNo + 1);
                        if (mapNo > 5) {
                            mapNo = 0;
                        }
                    }
                }
            } else if ((keyFlags & 2) == 2) {
                if (menuStep == 1) {
                    byte oldIndex = brake;
                    brake = (byte) (brake + 1);
                    // Wrapping down returns to the first car and the top of the list.
                    if (brake == carImages2.length) {
                        brake = 0;
                        scrollTop = 0;
                    }
                    // Keeps the cursor inside the visible window of rampCount rows.
                    if (brake - scrollTop >= rampCount) {
                        ++scrollTop;
                    }
                    if (oldIndex != brake) {
                        addFlags((short) 16);
                    }

                    for (int k = 0; k < allCarIds.length; ++k) {
                        if (filteredCarIds[brake] == allCarIds[k]) {
                            computeStats(k);
                        }
                    }
                } else {
                    clutch = (byte) (clutch + 1);
                    clutch %= 2;
                }
            }
        } else if (menuStep == 0) {
            // Clearing carImages2 makes the null check below always pass, so the list is rebuilt
            // on every confirm.
            carImages2 = null;
            brake = 0;
            scrollTop = 0;
            //构建当前车型类别下可选车辆图片数组
            if (carImages2 == null) {
                filteredCarIds = null;
                int l = 0;
                for (int k = 0; k < carCount; ++k) {
                    // The counting pass must use the same test as the filling pass below, or the
                    // arrays are sized wrong. When duplicateIndex equals selectedCar, every car
                    // passes, so the list holds all carCount ids. carCount must not exceed
                    // allCarIds.length.
                    if (findLevelIndex(allCarIds[k]) == selectedCar || duplicateIndex == selectedCar) {
                        ++l;
                    }
                }
                carImages2 = new Image[l];
                filteredCarIds = new byte[l];
                int i2 = 0;
                for (int i = 0; i < carCount; ++i) {
                    if (findLevelIndex(allCarIds[i]) == selectedCar) {
                        // Image paths come from the numeric id; id 12 loads "/res/car/12.png".
                        carImages2[i2] = UiCanvas.loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
                        filteredCarIds[i2] = allCarIds[i];
                        ++i2;
                    } else if (duplicateIndex == selectedCar) {
                        carImages2[i2] = UiCanvas.loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
                        filteredCarIds[i2] = allCarIds[i];
                        ++i2;
                    }
                }
            }
            colorIndex = 0;
            mapNo = 0;
            // Category 6 shows the stats of category 0, matching the icon choice in paint2.
            computeStats(selectedCar == 6 ? 0 : (int) selectedCar);
            menuStep = 1;
            addFlags((short) 4);
        } else if (menuStep == 1) {
            menuStep = 2;
            // The colour choice starts at 7 when step 2 opens.
            colorIndex = 7;
        } else {
            enterState(GameConfig.kindSeven);
        }

        //介绍文字循环滚动
        if (menuStep == 0 && dirtyFlags == 0) {
            // The bio scrolls up one pixel per tick from 30 until its full height has passed, then
            // restarts. With a bounceLimit of 120, one cycle lasts 151 ticks.
            bounceTimer = (short) (bounceTimer - 1);
            if (bounceTimer < -bounceLimit) {
                bounceTimer = 30;
            }
        }
        keyFlags = 0;
    }

    /**
     * Puts every panel just off screen: the header above the top or left edge, the list and footer
     * past the right or bottom edge. clipH is set to its full height. Index values of -1 mean the
     * badge, flag and car badge are not drawn.
     */
    private void resetLayout() {
        keyLocked = false;
        offsetX2 = (short) -GameConfig.tireRectTable[0][3];

        headerX = (short) -GameConfig.tireRectTable[1][2];

        listX = 240;

        clipH = GameConfig.tireRectTable[5][3];

        listY = 0;
        carBadgeIndex = -1;
        flagIndex = -1;
        footerY = 320;
        footerX = 240;
        previewX = 240;
        keyMenu = 0;
        indicatorHeight = 0;
        this.badgeIndex = -1;
    }
}
