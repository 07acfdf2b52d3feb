import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Menu, shop, stage-list and credits screen for a fixed 240x320 canvas; all coordinates below
 * assume that size.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

    private Image backdrop;

    public Road game = null;
    
    private Font font = null;
    private Thread thread = null;
    private static int[] colorCache;
    
    private Image imgTitle = null;
    private Image buttonImage2 = null;
    private Image imgFrame = null;
    private Image backgroundImage = null;
    private Image cursorImage = null;
    private Image labelImage = null;
    private Image chooseMenImg = null;
    private Image buttonSheet = null;
    private Image selectorImage = null;
    private Image bannerSheet = null;
    private Image checkSheet = null;
    private Image tileImage = null;
    private Image backImg = null;
    private Image[] arrowImages = new Image[2];
    private Image imgBackground = null;
    private Image[] buttonImages2 = new Image[3];

    private Graphics graphics = null;
    
    public static boolean debugMode;
    
    private byte[][] layoutRects = null;
    private byte[][] listRects = null;

    /**
     * Bit set of pending input for one update tick; each update method clears it at the end, so a
     * press is acted on once.
     */
    private int keyFlags = 0;
    
    private boolean loaded = false;
    private boolean firstRun = true;
    private short[] pointerPos = new short[2];

    private int screenMode = 0;
    private int flags = 0;
    
    private boolean finished = false;
    private boolean[][] achieved = null;
    private boolean[] checkedFlags = null;
    private int cloudOffset = 0;
    private boolean hasSave = false;
    private short scrollOffset = 0;
    private byte energy = 0;
    private byte nameLength = 0;
    private byte currentPage = 0;
    private byte inputMode = 0;
    private byte caret = 0;
    private short nameX = 0;
    private short hintScrollX = 0;
    private short lapCount2 = 0;
    /**
     * At 120 both side sprites in paintOptionsMenu sit fully off-screen: the left one at x =
     * -width and the right one at x = 240.
     */
    private short lapLength = 120;
    private byte itemCount = 0;
    /**
     * -1 means no stage is selected; painting of the rows and the confirm key are both skipped
     * until a row is chosen.
     */
    private byte selectedItem2 = -1;
    private byte firstOpen = 0;
    private short itemTextScroll = 0;
    private String titleText = null;
    private String subtitleText = null;

    private void drawCredits() {
        drawImage(this.graphics, this.imgBackground, 0, 0);
        // One extra tile covers the remainder. With a tile width of 24, 230 / 24 + 1 = 10 tiles,
        // enough to span the 240 width.
        byte background_cntx = (byte)(230 / GameConfig.trackRectTable[1][2] + 1);
        byte background_cnty = (byte)(60 / GameConfig.trackRectTable[3][3] + 1);

        for(int i = 0; i < background_cntx; ++i) {
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[1][0], GameConfig.trackRectTable[1][1], GameConfig.trackRectTable[1][2], GameConfig.trackRectTable[1][3], GameConfig.trackRectTable[0][0] + i * GameConfig.trackRectTable[1][2], 45);
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[5][0], GameConfig.trackRectTable[5][1], GameConfig.trackRectTable[5][2], GameConfig.trackRectTable[5][3], GameConfig.trackRectTable[0][0] + i * GameConfig.trackRectTable[1][2], 135 - GameConfig.trackRectTable[5][3]);
        }

        for(int i = 0; i < background_cnty; ++i) {
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[3][0], GameConfig.trackRectTable[3][1], GameConfig.trackRectTable[3][2], GameConfig.trackRectTable[3][3], 0, 45 + GameConfig.trackRectTable[0][3] + i * GameConfig.trackRectTable[3][3]);
            drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[7][0], GameConfig.trackRectTable[7][1], GameConfig.trackRectTable[7][2], GameConfig.trackRectTable[7][3], 240 - GameConfig.trackRectTable[7][2], 45 + GameConfig.trackRectTable[0][3] + i * GameConfig.trackRectTable[3][3]);
        }

        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[0][0], GameConfig.trackRectTable[0][1], GameConfig.trackRectTable[0][2], GameConfig.trackRectTable[0][3], 0, 45);
        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[4][0], GameConfig.trackRectTable[4][1], GameConfig.trackRectTable[4][2], GameConfig.trackRectTable[4][3], 0, 135 - GameConfig.trackRectTable[4][3]);
        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[2][0], GameConfig.trackRectTable[2][1], GameConfig.trackRectTable[2][2], GameConfig.trackRectTable[0][3], 240 - GameConfig.trackRectTable[2][2], 45);
        drawImageRegion(this.graphics, this.tileImage, GameConfig.trackRectTable[6][0], GameConfig.trackRectTable[6][1], GameConfig.trackRectTable[6][2], GameConfig.trackRectTable[6][3], 240 - GameConfig.trackRectTable[6][2], 135 - GameConfig.trackRectTable[6][3]);
        // energy is 0, 1 or 2 and indexes the three-entry buttonImages2 array.
        drawImage(this.graphics, this.buttonImages2[this.energy], 240 - this.buttonImages2[this.energy].getWidth() >> 1, 60);
        // Text is clipped to the band below the header image, so lines scrolled above it vanish
        // there instead of over the picture.
        this.graphics.setClip(0, 120 + this.buttonImages2[this.energy].getHeight(), 240, 180 - this.buttonImages2[this.energy].getHeight());
        int tempstr_line = 40;
        int tempstr_y = this.scrollOffset;

        for(int i = 0; i < GameConfig.helpTexts[0].length(); ++i) {
            if (GameConfig.helpTexts[0].charAt(i) != '\n') {
                this.graphics.setColor(GameConfig.textColor);
                drawVerticalText(GameConfig.helpTexts[0], this.graphics, i, 1, tempstr_line, tempstr_y);
                this.graphics.setColor(GameConfig.outlineColor);
                drawVerticalText(GameConfig.helpTexts[0], this.graphics, i, 1, tempstr_line + 1, tempstr_y + 1);
            }

            // A newline is not drawn but still takes a character slot. Lines wrap only by width:
            // text starts at x 40 and wraps before passing x 200.
            tempstr_line += charWidth;
            if (tempstr_line + charWidth > 200) {
                tempstr_line = 40;
                tempstr_y += lineHeight + 1;
            }
        }

        // Restore the full-screen clip, or later painting this frame would be cut to the text
        // band.
        this.graphics.setClip(0, 0, 240, 320);
    }

    private void scrollCredits() {
        if (this.titleText != null) {
            this.titleText = null;
        }

        if (this.subtitleText != GameConfig.skipLabel) {
            this.subtitleText = GameConfig.skipLabel;
        }

        // Bit 512, the right soft key, skips the credits. It also sets finished, which later makes
        // Back go to kindTen.
        if ((this.keyFlags & 512) == 512) {
            this.finished = true;
            this.enterState(GameConfig.kindTen);
            this.keyFlags = 0;
        } else {
            // Credits move up 2 px per tick.
            this.scrollOffset = (short)(this.scrollOffset - 2);
            // Estimated line count. With charWidth 10 and 100 characters: 100 / (200 / 10) + 1 =
            // 6.
            int tempstr_line = GameConfig.helpTexts[0].length() / (200 / charWidth) + 1;
            // Ends once the offset passes the clip top minus the text height. With lineHeight 15,
            // an image height of 40 and 6 lines: 160 - 96 = 64.
            if (this.scrollOffset < -(lineHeight + 1) * tempstr_line + (120 + this.buttonImages2[this.energy].getHeight())) {
                this.finished = true;
                this.enterState(GameConfig.kindTen);
                this.keyFlags = 0;
            } else {
                // The header image changes at one third and two thirds of the scroll. Same
                // numbers: below 128 it becomes image 1, below 96 image 2. It never goes back.
                if (this.energy == 0 && this.scrollOffset < -(lineHeight + 1) * tempstr_line / 3 + (120 + this.buttonImages2[this.energy].getHeight())) {
                    this.energy = 1;
                } else if (this.energy == 1 && this.scrollOffset < (-(lineHeight + 1) * tempstr_line << 1) / 3 + (120 + this.buttonImages2[this.energy].getHeight())) {
                    this.energy = 2;
                }

                this.keyFlags = 0;
            }
        }
    }

    private void updateListSelection() {
        if (this.titleText != GameConfig.confirmLabel) {
            this.titleText = GameConfig.confirmLabel;
        }

        if (this.subtitleText != GameConfig.backLabel) {
            this.subtitleText = GameConfig.backLabel;
        }

        // Bits 256 and 16 both confirm.
        if ((this.keyFlags & 256) == 256 || (this.keyFlags & 16) == 16) {
            if (this.selectedItem2 != -1) {
                this.enterState(GameConfig.kindTwelve);
            }
        } else if ((this.keyFlags & 512) == 512) {
            // Back returns to kindTen once the credits have been seen, otherwise to kindTwo.
            this.enterState(this.finished ? GameConfig.kindTen : GameConfig.kindTwo);
        } else if ((this.keyFlags & 4) == 4) {
            // Bit 4 jumps a page of four up, clamped at the first item. From -1 this also lands on
            // 0.
            this.selectedItem2 = (byte)(this.selectedItem2 - 4);
            if (this.selectedItem2 < 0) {
                this.selectedItem2 = 0;
            }

            this.firstOpen = (byte)(this.firstOpen - 4);
            if (this.firstOpen < 0) {
                this.firstOpen = 0;
            }

            // Resets the name ticker so the text starts at the right edge of its clip. With
            // layoutRects[2][2] = 50 the clip is (50 - 26) * 2 = 48 wide, so the scroll starts at
            // -48.
            this.itemTextScroll = (short)(-(GameConfig.layoutRects[2][2] - 26) << 1);
        } else if ((this.keyFlags & 1) == 1) {
            this.selectedItem2 = (byte)(this.selectedItem2 - 1);
            if (this.selectedItem2 < this.firstOpen) {
                // Moves the four-row window up by four, or by less so it never goes below 0.
                this.firstOpen = (byte)(this.firstOpen - (this.firstOpen - 4 < 0 ? this.firstOpen : 4));
            }

            if (this.selectedItem2 < 0) {
                this.selectedItem2 = 0;
            }

            this.itemTextScroll = (short)(-(GameConfig.layoutRects[2][2] - 26) << 1);
        } else if ((this.keyFlags & 8) == 8) {
            // Thirty stages (0..29) shown four at a time, so the window start firstOpen stays
            // within 0..26.
            this.selectedItem2 = (byte)(this.selectedItem2 + 4);
            if (this.selectedItem2 > 29) {
                this.selectedItem2 = 29;
            }

            this.firstOpen = (byte)(this.firstOpen + 4);
            if (this.firstOpen > 26) {
                this.firstOpen = 26;
            }

            this.itemTextScroll = (short)(-(GameConfig.layoutRects[2][2] - 26) << 1);
        } else if ((this.keyFlags & 2) == 2) {
            this.selectedItem2 = (byte)(this.selectedItem2 + 1);
            if (this.selectedItem2 > this.firstOpen + 3) {
                // Advancing the window past 24 pins it at 26, which keeps the last row at stage
                // 29.
                this.firstOpen = (byte)(this.firstOpen + (this.firstOpen + 4 >= 28 ? 26 - this.firstOpen : 4));
            }

            if (this.selectedItem2 > 29) {
                this.selectedItem2 = 29;
            }

            this.itemTextScroll = (short)(-(GameConfig.layoutRects[2][2] - 26) << 1);
        }

        // The ticker moves 5 px per tick and restarts once the whole name has passed.
        this.itemTextScroll = (short)(this.itemTextScroll + 5);
        if (this.itemTextScroll > this.font.stringWidth(GameConfig.stageNames[this.selectedItem2])) {
            this.itemTextScroll = (short)(-(GameConfig.layoutRects[2][2] - 26) << 1);
        }

        this.keyFlags = 0;
    }

    private void paintOptionsMenu() {
        for(int i = 0; i < 240 / GameConfig.layoutRects[3][2] + 1; ++i) {
            drawImage(this.graphics, this.backImg, i * this.backImg.getWidth(), 0);
        }

        drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[16][0], GameConfig.listRects[16][1], GameConfig.listRects[16][2], GameConfig.listRects[16][3], 240 - GameConfig.listRects[16][2] >> 1, this.lapCount2);
        if (this.itemCount > 0) {
            drawImageRegionTransformed(this.graphics, this.buttonSheet, GameConfig.listRects[21][0], GameConfig.listRects[21][1], GameConfig.listRects[21][2], GameConfig.listRects[21][3], 240 - GameConfig.listRects[21][2] >> 1, this.lapCount2 + GameConfig.listRects[16][3], 1);
        }

        // Middle row pieces are drawn only while itemCount is below 4.
        for(int i = 0; i < this.itemCount - 1 && this.itemCount < 4; ++i) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[20][0], GameConfig.listRects[20][1], GameConfig.listRects[20][2], GameConfig.listRects[20][3], 240 - GameConfig.listRects[20][2] >> 1, this.lapCount2 + GameConfig.listRects[16][3] + GameConfig.listRects[21][3] + i * GameConfig.listRects[20][3]);
        }

        if (this.itemCount > 0) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[21][0], GameConfig.listRects[21][1], GameConfig.listRects[21][2], GameConfig.listRects[21][3], 240 - GameConfig.listRects[21][2] >> 1, this.lapCount2 + GameConfig.listRects[16][3] + GameConfig.listRects[21][3] + (this.itemCount - 1) * GameConfig.listRects[20][3]);
        }

        drawImageRegion(this.graphics, this.chooseMenImg, GameConfig.layoutRects[2][0], GameConfig.layoutRects[2][1], GameConfig.layoutRects[2][2], GameConfig.layoutRects[2][3], 120 - this.lapLength - GameConfig.layoutRects[2][2], 320 - GameConfig.layoutRects[2][3] - 20);
        // The right-hand copy is the same region drawn with transform 2, placed lapLength right of
        // centre.
        drawImageRegionTransformed(this.graphics, this.chooseMenImg, GameConfig.layoutRects[2][0], GameConfig.layoutRects[2][1], GameConfig.layoutRects[2][2], GameConfig.layoutRects[2][3], 120 + this.lapLength, 320 - GameConfig.layoutRects[2][3] - 20, 2);
        if (this.selectedItem2 != -1) {
            for(int i = 0; i < 4; ++i) {
                // Label numbers are one-based: stage index plus 1.
                TaskScript.drawTaskLabel(this.graphics, (240 - GameConfig.listRects[20][2] >> 1) + 36, this.lapCount2 + GameConfig.listRects[16][3] + i * GameConfig.listRects[20][3] + 8, i + this.firstOpen + 1);
                Graphics target = this.graphics;
                int starX = (240 - GameConfig.listRects[20][2] >> 1) + 36;
                int starY = this.lapCount2 + GameConfig.listRects[16][3] + i * GameConfig.listRects[20][3] + 6 + lineHeight;
                int stage = i + this.firstOpen;
                int y = starY;
                int x = starX;
                GameScreen screen = this;

                // One star icon per level of the stage
                for(int star = 0; star < GameConfig.stageLevelByIndex[stage]; ++star) {
                    drawImageRegion(target, screen.buttonSheet, GameConfig.listRects[15][0], GameConfig.listRects[15][1], GameConfig.listRects[15][2], GameConfig.listRects[15][3], x, y);
                    x += GameConfig.listRects[15][2] + 2;
                }

                // checkedFlags is indexed by stage and must hold at least 30 entries.
                if (this.checkedFlags[i + this.firstOpen]) {
                    drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[14][0], GameConfig.listRects[14][1], GameConfig.listRects[14][2], GameConfig.listRects[14][3], 205 - GameConfig.listRects[14][2], this.lapCount2 + GameConfig.listRects[16][3] + i * GameConfig.listRects[20][3] + GameConfig.listRects[20][3] + 5 - GameConfig.listRects[14][3] - 3);
                } else {
                    drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[13][0], GameConfig.listRects[13][1], GameConfig.listRects[13][2], GameConfig.listRects[13][3], 205 - GameConfig.listRects[13][2], this.lapCount2 + GameConfig.listRects[16][3] + i * GameConfig.listRects[20][3] + GameConfig.listRects[20][3] + 5 - GameConfig.listRects[13][3] - 3);
                }

                if (this.selectedItem2 == i + this.firstOpen) {
                    drawImage(this.graphics, this.selectorImage, (240 - GameConfig.listRects[20][2] >> 1) + 33, this.lapCount2 + GameConfig.listRects[16][3] + i * GameConfig.listRects[20][3] + 6);
                }
            }

            // The clip is (layoutRects[2][2] - 26) * 2 wide and centred on x 120; the stage name
            // scrolls inside it by itemTextScroll.
            this.graphics.setClip(120 - GameConfig.layoutRects[2][2] + 26, 300 - (GameConfig.layoutRects[2][3] >> 1) - (lineHeight >> 1) - 1, GameConfig.layoutRects[2][2] - 26 << 1, lineHeight + 2);
            // Text is drawn twice, 1 px apart, in textColor and then outlineColor, for an outlined
            // look; the same pattern repeats below.
            drawText(GameConfig.stageNames[this.selectedItem2], this.graphics, GameConfig.textColor, 120 - GameConfig.layoutRects[2][2] + 26 - this.itemTextScroll, 300 - (GameConfig.layoutRects[2][3] >> 1) - (lineHeight >> 1) - 1);
            drawText(GameConfig.stageNames[this.selectedItem2], this.graphics, GameConfig.outlineColor, 120 - GameConfig.layoutRects[2][2] + 27 - this.itemTextScroll, 300 - (GameConfig.layoutRects[2][3] >> 1) - (lineHeight >> 1));
            this.graphics.setClip(0, 0, 240, 320);
        }
    }

    private void paintLevelSelect() {
        for(int i = 0; i < 240 / GameConfig.layoutRects[3][2] + 1; ++i) {
            drawImage(this.graphics, this.backImg, i * this.backImg.getWidth(), 0);
        }

        drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[0][0], GameConfig.listRects[0][1], GameConfig.listRects[0][2], GameConfig.listRects[0][3], 240 - GameConfig.listRects[0][2] >> 1, 10);

        int i;
        for(i = 0; i < this.currentPage; ++i) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[1][0], GameConfig.listRects[1][1], GameConfig.listRects[1][2], GameConfig.listRects[1][3], 240 - GameConfig.listRects[0][2] >> 1, i * GameConfig.listRects[1][3] + 10 + GameConfig.listRects[0][3]);
        }

        // The panel body grows one row piece per currentPage. Only when it reaches nameLength does
        // the footer move to the screen bottom and the list appear.
        if (this.currentPage == this.nameLength) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[2][0], GameConfig.listRects[2][1], GameConfig.listRects[2][2], GameConfig.listRects[2][3], 240 - GameConfig.listRects[0][2] >> 1, 310 - GameConfig.listRects[2][3]);
        } else {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[2][0], GameConfig.listRects[2][1], GameConfig.listRects[2][2], GameConfig.listRects[2][3], 240 - GameConfig.listRects[0][2] >> 1, 10 + GameConfig.listRects[0][3] + this.currentPage * GameConfig.listRects[1][3]);
        }

        drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[17][0], GameConfig.listRects[17][1], GameConfig.listRects[17][2], GameConfig.listRects[17][3], 240 - GameConfig.listRects[17][2] >> 1, 32);

        for(i = 0; i < 7; ++i) {
            drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[12][0], GameConfig.listRects[12][1], GameConfig.listRects[12][2], GameConfig.listRects[12][3], (240 - GameConfig.listRects[17][2] + 6 >> 1) + i * (GameConfig.listRects[12][2] + 8), 32 + GameConfig.listRects[17][3] + 3);
            // checkSheet holds 15x15 cells side by side. Cell i is tab i's icon, and the cell at x
            // 105 is the highlight drawn over the current tab.
            drawImageRegion(this.graphics, this.checkSheet, i * 15, 0, 15, 15, (240 - GameConfig.listRects[17][2] + 6 >> 1) + i * (GameConfig.listRects[12][2] + 8), 32 + GameConfig.listRects[17][3] + 3);
            if (i == this.inputMode) {
                drawImageRegion(this.graphics, this.checkSheet, 105, 0, 15, 15, (240 - GameConfig.listRects[17][2] + 6 >> 1) + i * (GameConfig.listRects[12][2] + 8), 32 + GameConfig.listRects[17][3] + 3);
            }
        }

        if (this.currentPage == this.nameLength) {
            int[] margins = new int[]{35, 53};
            // One extra column covers the remainder; the clip trims it. With a panel width of 200
            // and a cell width of 26: (200 - 70) / 26 + 1 = 6.
            int columns = (GameConfig.listRects[0][2] - (margins[0] << 1)) / GameConfig.listRects[5][2] + 1;
            // Rows that fit between y 63 and 268. A row height of 19 gives 205 / 20 = 10 rows.
            int rows = (268 - (10 + margins[1])) / (GameConfig.listRects[4][3] + 1);
            this.graphics.setClip((240 - GameConfig.listRects[0][2] >> 1) + margins[0], 10 + margins[1], GameConfig.listRects[0][2] - (margins[0] << 1), GameConfig.listRects[5][3]);

            for(int j = 0; j < columns; ++j) {
                drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[5][0], GameConfig.listRects[5][1], GameConfig.listRects[5][2], GameConfig.listRects[5][3], (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + j * GameConfig.listRects[5][2], 10 + margins[1]);
                drawImageRegion(this.graphics, this.bannerSheet, GameConfig.statIconTable[this.inputMode + 3][0], GameConfig.statIconTable[this.inputMode + 3][1], GameConfig.statIconTable[this.inputMode + 3][2], GameConfig.statIconTable[this.inputMode + 3][3], 240 - GameConfig.statIconTable[this.inputMode + 3][2] >> 1, 10 + margins[1] + (GameConfig.listRects[5][3] - GameConfig.statIconTable[this.inputMode + 3][3] >> 1));
            }

            this.graphics.setClip((240 - GameConfig.listRects[0][2] >> 1) + margins[0], 0, GameConfig.listRects[0][2] - (margins[0] << 1), 320);

            for(int row = 0; row < rows; ++row) {
                for(int column = 0; column < columns; ++column) {
                    drawImageRegion(this.graphics, this.buttonSheet, GameConfig.listRects[4][0], GameConfig.listRects[4][1], GameConfig.listRects[4][2], GameConfig.listRects[4][3], (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + column * GameConfig.listRects[5][2], 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1));
                }

                // Row 0 is the header, so the item at caret is drawn in row caret + 1.
                if (row == this.caret + 1) {
                    this.graphics.setColor(9265012);
                    this.graphics.fillRect((240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 1, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1) + 1, GameConfig.listRects[0][2] - (margins[0] << 1) - 2, GameConfig.listRects[4][3] - 2);
                    this.graphics.setColor(2503739);
                    this.graphics.drawRect((240 - GameConfig.listRects[0][2] >> 1) + margins[0], 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1), GameConfig.listRects[0][2] - (margins[0] << 1) - 1, GameConfig.listRects[4][3]);
                }
            }

            for(int row = 0; row < rows; ++row) {
                if (row == 0) {
                    drawText(GameConfig.partNameLabel, this.graphics, GameConfig.textColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 15, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1 + (lineHeight - GameConfig.listRects[4][3])) - 1);
                    drawText(GameConfig.partNameLabel, this.graphics, GameConfig.outlineColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 16, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1 + (lineHeight - GameConfig.listRects[4][3])));
                    drawText(GameConfig.priceLabel, this.graphics, GameConfig.textColor, 150, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1 + (lineHeight - GameConfig.listRects[4][3])) - 1);
                    drawText(GameConfig.priceLabel, this.graphics, GameConfig.outlineColor, 151, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1 + (lineHeight - GameConfig.listRects[4][3])));
                } else if (row <= GameConfig.partCategoryNames[this.inputMode].length) {
                    // Only the highlighted row's name scrolls; the others are drawn at offset 0.
                    short scroll = this.nameX;
                    if (row != this.caret + 1) {
                        scroll = 0;
                    }

                    // Names are clipped to the left half of the panel and prices to the right half
                    // from x 120, so a long name cannot overrun the price.
                    this.graphics.setClip((240 - GameConfig.listRects[0][2] >> 1) + margins[0], 0, (GameConfig.listRects[0][2] >> 1) - margins[0], 320);
                    drawText(GameConfig.partCategoryNames[this.inputMode][row - 1], this.graphics, GameConfig.textColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 2 - scroll, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1) - 1);
                    drawText(GameConfig.partCategoryNames[this.inputMode][row - 1], this.graphics, GameConfig.outlineColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 3 - scroll, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1));
                    this.graphics.setClip(120, 0, (GameConfig.listRects[0][2] >> 1) - margins[0], 320);
                    // Items already in achieved show the tick image instead of a price.
                    if (this.achieved[this.inputMode][row - 1]) {
                        drawImage(this.graphics, this.arrowImages[1], 180 - this.arrowImages[1].getWidth() / 2, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1) + (GameConfig.listRects[4][3] - this.arrowImages[1].getHeight()) - 1);
                    } else {
                        this.drawScore(this.graphics, 240 - margins[0] - (240 - GameConfig.listRects[0][2] >> 1) - 10, 12 + margins[1] + GameConfig.listRects[5][3] + row * (GameConfig.listRects[4][3] + 1) + (lineHeight - GameConfig.listRects[4][3]) - 1 + (GameConfig.listRects[4][3] - this.labelImage.getHeight() >> 1), GameConfig.priceTierTable[this.inputMode][row - 1]);
                    }
                }
            }

            // The last row shows the cloudOffset value, below the item rows.
            this.drawScore(this.graphics, 240 - margins[0] - (240 - GameConfig.listRects[0][2] >> 1) - 10, 12 + margins[1] + GameConfig.listRects[5][3] + (rows - 1) * (GameConfig.listRects[4][3] + 1) - (this.labelImage.getHeight() - GameConfig.listRects[4][3]), this.cloudOffset);
            this.graphics.setClip(0, 0, 240, 320);
            drawText(GameConfig.partDescriptionPrefix, this.graphics, GameConfig.textColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 5, 304 - lineHeight - 4);
            drawText(GameConfig.partDescriptionPrefix, this.graphics, GameConfig.outlineColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 6, 304 - lineHeight - 3);
            int prefixWidth = this.font.stringWidth(GameConfig.partDescriptionPrefix);
            this.graphics.setClip((240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 6 + prefixWidth, 304 - lineHeight - 3, GameConfig.listRects[0][2] - (margins[0] << 1) - prefixWidth - 4, lineHeight + 1);
            // The effect text scrolls by hintScrollX inside the space left after the prefix.
            drawText(describeEffects(this.inputMode, this.caret), this.graphics, GameConfig.textColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 5 + prefixWidth - this.hintScrollX, 304 - lineHeight - 4);
            drawText(describeEffects(this.inputMode, this.caret), this.graphics, GameConfig.outlineColor, (240 - GameConfig.listRects[0][2] >> 1) + margins[0] + 6 + prefixWidth - this.hintScrollX, 304 - lineHeight - 3);
            this.graphics.setClip(0, 0, 240, 320);
        }
    }

    private void updateLevelSelect() {
        if (this.titleText != GameConfig.confirmLabel) {
            this.titleText = GameConfig.confirmLabel;
        }

        if (this.subtitleText != GameConfig.backLabel) {
            this.subtitleText = GameConfig.backLabel;
        }

        int[] margins = new int[]{35, 53};
        // Pointer taps are turned into key bits first, so a soft-key tap is handled by the same
        // checks as a key press.
        this.handlePointerInput();
        if ((this.keyFlags & 256) == 256 || (this.keyFlags & 16) == 16) {
            if (this.achieved[this.inputMode][this.caret]) {
                this.setDialog(15, GameConfig.alreadyBoughtMessage);
            } else if (this.changeScore(-GameConfig.priceTierTable[this.inputMode][this.caret])) {
                this.changeScore(GameConfig.priceTierTable[this.inputMode][this.caret]);
                this.setDialog(22, GameConfig.confirmPurchasePrompt);
            } else {
                this.setDialog(15, GameConfig.notEnoughMoneyMessage);
            }
        } else if ((this.keyFlags & 512) == 512) {
            this.enterState(this.finished ? GameConfig.kindTen : GameConfig.kindTwo);
        } else if ((this.keyFlags & 4) == 4) {
            // Bits 4 and 8 switch category with wrap-around. caret and both tickers reset because
            // categories differ in length.
            this.inputMode = (byte)(this.inputMode - 1);
            if (this.inputMode < 0) {
                this.inputMode = (byte)(GameConfig.partCategoryNames.length - 1);
            }

            this.nameX = 0;
            this.caret = 0;
            this.hintScrollX = 0;
        } else if ((this.keyFlags & 8) == 8) {
            this.inputMode = (byte)(this.inputMode + 1);
            if (this.inputMode >= GameConfig.partCategoryNames.length) {
                this.inputMode = 0;
            }

            this.nameX = 0;
            this.caret = 0;
            this.hintScrollX = 0;
        } else if ((this.keyFlags & 1) == 1) {
            // Bits 1 and 2 move the item with wrap-around inside the current category.
            this.caret = (byte)(this.caret - 1);
            if (this.caret < 0) {
                this.caret = (byte)(GameConfig.partCategoryNames[this.inputMode].length - 1);
            }

            this.nameX = 0;
        } else if ((this.keyFlags & 2) == 2) {
            this.caret = (byte)(this.caret + 1);
            if (this.caret >= GameConfig.partCategoryNames[this.inputMode].length) {
                this.caret = 0;
            }

            this.nameX = 0;
        }

        // A name scrolls only when it is wider than the half-panel column it is clipped to.
        if ((GameConfig.listRects[0][2] >> 1) - margins[0] < this.font.stringWidth(GameConfig.partCategoryNames[this.inputMode][this.caret])) {
            this.nameX = (short)(this.nameX + 3);
            if (this.nameX > this.font.stringWidth(GameConfig.partCategoryNames[this.inputMode][this.caret])) {
                // It restarts 6 px short of its full width to the left of the start point.
                this.nameX = (short)(-this.font.stringWidth(GameConfig.partCategoryNames[this.inputMode][this.caret]) + 6);
            }
        }

        int tempstr_line = this.font.stringWidth(describeEffects(this.inputMode, this.caret));
        this.hintScrollX = (short)(this.hintScrollX + 3);
        // The effect text always scrolls. With a width of 100 it runs from 0 to 99, then restarts
        // at -94.
        if (this.hintScrollX >= tempstr_line) {
            this.hintScrollX = (short)(-tempstr_line + 6);
        }

        this.keyFlags = 0;
    }

    // Maps a pointer tap on the left or right soft-key area to the matching key flag
    private void handlePointerInput() {
        // The char literal is 319, the last pixel row, so both soft-key areas sit on the bottom
        // edge, hoodTable[0] high.
        int tempstr_line = '\u013f' - GameConfig.hoodTable[0][3];
        int tempstr_line2 = 240 - GameConfig.hoodTable[0][2];
        // loaded is cleared after one check, so each tap is handled once. A soft key with no label
        // (null text) ignores taps.
        if (this.firstRun && this.loaded) {
            if (this.titleText != null && containsPoint(this.pointerPos[0], this.pointerPos[1], 0, tempstr_line, GameConfig.hoodTable[0][2], GameConfig.hoodTable[0][3])) {
                // The left area maps to confirm bit 256 and the right area to back bit 512.
                this.keyFlags |= 256;
            } else if (this.subtitleText != null && containsPoint(this.pointerPos[0], this.pointerPos[1], tempstr_line2, tempstr_line, GameConfig.hoodTable[0][2], GameConfig.hoodTable[0][3])) {
                this.keyFlags |= 512;
            }

            this.loaded = false;
        }

    }
}
