import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main screen: draws the framed dialog panels, menus, high scores, help pages and
 * full-screen text pages.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {

    private Image backdrop;
    public Road game = null;
    private ScoreGauge driver = null;
    /** Font used to measure the text that is centred on screen. */
    private Font font = null;
    private Image drawCommandLabels = null;
    /** Car sprites, indexed by the selected car. */
    private Image[] carImages = new Image[13];
    /** Left/right selection arrows. */
    private Image arrowImage2 = null;
    /** Frame tiles of the dialog panel. */
    private Image tileImage = null;
    private Image cardImage = null;
    private Image arrowImage3 = null;
    private Image fillImage = null;
    private Image bridgeImage = null;
    /** Up/down scroll arrows of the help pages (upper and lower half of the image). */
    private Image oilImage = null;
    private Image fontImage = null;

    private Graphics graphics = null;

    // State flags and currently visible screen bookkeeping.
    private int dirtyFlags = 0;
    /**
     * Selects what drawBoard puts inside the frame; the values are listed in drawBoard.
     */
    private int screenMode = 0;
    /**
     * Bit flags; bit 0x800 turns on drawOverlay.
     */
    private int flags = 0;

    private boolean active = true;

    /**
     * Distance each half of fillImage moves from the centre in drawOverlay.
     */
    private short panelX = 0;
    /**
     * Leftward shift of the car in drawOverlay.
     */
    private short panelY = 0;

    /**
     * When true, drawOverlay also draws bridgeImage.
     */
    private boolean crashed = false;
    private int cloudOffset = 0;

    private String message = null;

    private String[] menuItems = null;
    private int selectedItem = 0;

    private short dialogX = 0;
    private short dialogY = 0;
    private short dialogWidth = 0;
    private short dialogHeight = 0;

    /**
     * Width in tiles at which drawBoard starts drawing content.
     */
    private byte cols = 0;

    /**
     * Interior size of the frame, counted in edge tiles.
     */
    private byte boardCols = 0;
    private byte boardRows = 0;
    private byte buttonSpacing = 0;
    private byte scrollIndex = 0;
    private byte hoverRow = 0;
    private String[][] helpText = null;
    private byte helpPage = 0;
    /**
     * Ranking row to highlight; -1 matches no row.
     */
    private byte helpIndex = -1;
    private int[][] highScores = null;
    private String[][] labels = null;

    /**
     * Draws the framed dialog panel and the content of the current screen inside it.
     */
    private void drawBoard() {
        graphics.setColor(0x171A1C);
        // Shifts bind looser than + and -, so "240 - a >> 1" means (240 - a) / 2. The frame is
        // centred on a 240 x 320 screen, and the dark backdrop starts 6 px inside the frame's
        // outer left and top edges.
        graphics.fillRect((240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2] + 6,
                (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3] + 6,
                32 + boardCols * GameConfig.trackRectTable[1][2],
                34 + boardRows * GameConfig.trackRectTable[3][3]);
        // Top and bottom edge tiles are laid outward from the centre x = 120, alternating left and
        // right. With an even count the centre falls on a tile seam. With an odd count one tile
        // straddles x = 120. Either way boardCols + 2 tiles are drawn, one more each side than the
        // interior, and the extra ones reach into the corner positions.
        if (boardCols % 2 == 0) {
            for (int col = 0; col < boardCols + 2; col++) {
                if (col % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[1][0],
                            GameConfig.trackRectTable[1][1],
                            GameConfig.trackRectTable[1][2],
                            GameConfig.trackRectTable[1][3],
                            120 - (col / 2 + 1) * GameConfig.trackRectTable[1][2],
                            (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                    // "320 + a >> 1" means (320 + a) / 2, which is the bottom of the interior.
                    // With boardRows = 4 and 16 px rows this is 192, against a top of 128 minus
                    // the corner height.
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[5][0],
                            GameConfig.trackRectTable[5][1],
                            GameConfig.trackRectTable[5][2],
                            GameConfig.trackRectTable[5][3],
                            120 - (col / 2 + 1) * GameConfig.trackRectTable[1][2],
                            320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
                    continue;
                }
                // Odd iterations go right of the centre: col 1 at x = 120, col 3 one tile width
                // further right, and so on.
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[1][0],
                        GameConfig.trackRectTable[1][1],
                        GameConfig.trackRectTable[1][2],
                        GameConfig.trackRectTable[1][3],
                        120 + (col / 2) * GameConfig.trackRectTable[1][2],
                        (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[5][0],
                        GameConfig.trackRectTable[5][1],
                        GameConfig.trackRectTable[5][2],
                        GameConfig.trackRectTable[5][3],
                        120 + (col / 2) * GameConfig.trackRectTable[1][2],
                        320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
            }
        } else {
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[1][0],
                    GameConfig.trackRectTable[1][1],
                    GameConfig.trackRectTable[1][2],
                    GameConfig.trackRectTable[1][3],
                    120 - GameConfig.trackRectTable[1][2] / 2,
                    (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[5][0],
                    GameConfig.trackRectTable[5][1],
                    GameConfig.trackRectTable[5][2],
                    GameConfig.trackRectTable[5][3],
                    120 - GameConfig.trackRectTable[1][2] / 2,
                    320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
            // col starts at 1, so (col + 1) / 2 gives 1, 2, 3... for the left tiles and (col - 1)
            // / 2 gives 0, 1, 2... for the right ones. For example, col 1 lands one tile left of
            // the centre tile and col 2 directly right of it.
            for (int col = 1; col < boardCols + 2; col++) {
                if ((col - 1) % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[1][0],
                            GameConfig.trackRectTable[1][1],
                            GameConfig.trackRectTable[1][2],
                            GameConfig.trackRectTable[1][3],
                            120 - GameConfig.trackRectTable[1][2] / 2 - ((col + 1) / 2 * GameConfig.trackRectTable[1][2]),
                            (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[5][0],
                            GameConfig.trackRectTable[5][1],
                            GameConfig.trackRectTable[5][2],
                            GameConfig.trackRectTable[5][3],
                            120 - GameConfig.trackRectTable[1][2] / 2 - ((col + 1) / 2 * GameConfig.trackRectTable[1][2]),
                            320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
                    continue;
                }
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[1][0],
                        GameConfig.trackRectTable[1][1],
                        GameConfig.trackRectTable[1][2],
                        GameConfig.trackRectTable[1][3],
                        120 + GameConfig.trackRectTable[1][2] / 2 + ((col - 1) / 2 * GameConfig.trackRectTable[1][2]),
                        (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[5][0],
                        GameConfig.trackRectTable[5][1],
                        GameConfig.trackRectTable[5][2],
                        GameConfig.trackRectTable[5][3],
                        120 + GameConfig.trackRectTable[1][2] / 2 + ((col - 1) / 2 * GameConfig.trackRectTable[1][2]),
                        320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
            }
        }
        // Left and right edge tiles use the same centre-out scheme around y = 160, with boardRows
        // + 2 tiles per side.
        if (boardRows % 2 == 0) {
            for (int col = 0; col < boardRows + 2; col++) {
                if (col % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[3][0],
                            GameConfig.trackRectTable[3][1],
                            GameConfig.trackRectTable[3][2],
                            GameConfig.trackRectTable[3][3],
                            (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                            160 - (col / 2 + 1) * GameConfig.trackRectTable[3][3]);
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[7][0],
                            GameConfig.trackRectTable[7][1],
                            GameConfig.trackRectTable[7][2],
                            GameConfig.trackRectTable[7][3],
                            240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                            160 - (col / 2 + 1) * GameConfig.trackRectTable[3][3]);
                    continue;
                }
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[3][0],
                        GameConfig.trackRectTable[3][1],
                        GameConfig.trackRectTable[3][2],
                        GameConfig.trackRectTable[3][3],
                        (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                        160 + (col / 2) * GameConfig.trackRectTable[3][3]);
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[7][0],
                        GameConfig.trackRectTable[7][1],
                        GameConfig.trackRectTable[7][2],
                        GameConfig.trackRectTable[7][3],
                        240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                        160 + (col / 2) * GameConfig.trackRectTable[3][3]);
            }
        } else {
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[3][0],
                    GameConfig.trackRectTable[3][1],
                    GameConfig.trackRectTable[3][2],
                    GameConfig.trackRectTable[3][3],
                    (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                    320 - GameConfig.trackRectTable[3][3] >> 1);
            UiCanvas.drawImageRegion(graphics, this.tileImage,
                    GameConfig.trackRectTable[7][0],
                    GameConfig.trackRectTable[7][1],
                    GameConfig.trackRectTable[7][2],
                    GameConfig.trackRectTable[7][3],
                    240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                    320 - GameConfig.trackRectTable[3][3] >> 1);
            for (int col = 1; col < boardRows + 2; col++) {
                if ((col - 1) % 2 == 0) {
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[3][0],
                            GameConfig.trackRectTable[3][1],
                            GameConfig.trackRectTable[3][2],
                            GameConfig.trackRectTable[3][3],
                            (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                            (320 - GameConfig.trackRectTable[3][3] >> 1) - ((col + 1) / 2 * GameConfig.trackRectTable[3][3]));
                    UiCanvas.drawImageRegion(graphics, this.tileImage,
                            GameConfig.trackRectTable[7][0],
                            GameConfig.trackRectTable[7][1],
                            GameConfig.trackRectTable[7][2],
                            GameConfig.trackRectTable[7][3],
                            240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                            (320 - GameConfig.trackRectTable[3][3] >> 1) - ((col + 1) / 2 * GameConfig.trackRectTable[3][3]));
                    continue;
                }
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[3][0],
                        GameConfig.trackRectTable[3][1],
                        GameConfig.trackRectTable[3][2],
                        GameConfig.trackRectTable[3][3],
                        (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                        (320 - GameConfig.trackRectTable[3][3] >> 1) + ((col - 1) / 2 * GameConfig.trackRectTable[3][3]));
                UiCanvas.drawImageRegion(graphics, this.tileImage,
                        GameConfig.trackRectTable[7][0],
                        GameConfig.trackRectTable[7][1],
                        GameConfig.trackRectTable[7][2],
                        GameConfig.trackRectTable[7][3],
                        240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                        (320 - GameConfig.trackRectTable[3][3] >> 1) + ((col - 1) / 2 * GameConfig.trackRectTable[3][3]));
            }
        }
        // Corners are drawn last so they paint over the overhanging edge tiles. By position, table
        // rows 0, 2, 4 and 6 are the top-left, top-right, bottom-left and bottom-right corners.
        // Rows 1 and 5 are the top and bottom edges, and rows 3 and 7 the left and right edges.
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[0][0],
                GameConfig.trackRectTable[0][1],
                GameConfig.trackRectTable[0][2],
                GameConfig.trackRectTable[0][3],
                (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[2][0],
                GameConfig.trackRectTable[2][1],
                GameConfig.trackRectTable[2][2],
                GameConfig.trackRectTable[2][3],
                240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                (320 - (boardRows * GameConfig.trackRectTable[3][3]) >> 1) - GameConfig.trackRectTable[0][3]);
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[4][0],
                GameConfig.trackRectTable[4][1],
                GameConfig.trackRectTable[4][2],
                GameConfig.trackRectTable[4][3],
                (240 - (boardCols * GameConfig.trackRectTable[1][2]) >> 1) - GameConfig.trackRectTable[0][2],
                320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
        UiCanvas.drawImageRegion(graphics, this.tileImage,
                GameConfig.trackRectTable[6][0],
                GameConfig.trackRectTable[6][1],
                GameConfig.trackRectTable[6][2],
                GameConfig.trackRectTable[6][3],
                240 + (boardCols * GameConfig.trackRectTable[1][2]) >> 1,
                320 + (boardRows * GameConfig.trackRectTable[3][3]) >> 1);
        // Content is drawn only when boardCols equals cols. While they differ, only the empty
        // frame shows.
        if (cols != boardCols) {
            return;
        }
        // What goes inside the frame depends on screenMode: 6 shows contact lines, 2 a ranking
        // table, 5 help pages, 26 a message with a picture and 15 one centred line. Any other mode
        // shows a message with an optional menu.
        if (screenMode == 6) {
            int y = 40;
            for (int idx = 0; idx < GameConfig.contactInfo.length; idx++) {
                // Each text is drawn twice, the second copy in the outline colour one pixel right
                // and down.
                UiCanvas.drawText(GameConfig.contactInfo[idx], graphics, GameConfig.textColor,
                        240 - font.stringWidth(GameConfig.contactInfo[idx]) >> 1, y);
                UiCanvas.drawText(GameConfig.contactInfo[idx], graphics, GameConfig.outlineColor,
                        (240 - font.stringWidth(GameConfig.contactInfo[idx]) >> 1) + 1, y + 1);
                y += 0x1E;
            }
            return;
        }
        if (screenMode == 2) {
            int pad = 0;
            UiCanvas.drawText(GameConfig.rankingLabel, graphics, GameConfig.textColor,
                    240 - font.stringWidth(GameConfig.rankingLabel) >> 1, 20);
            UiCanvas.drawText(GameConfig.rankingLabel, graphics, GameConfig.outlineColor,
                    (240 - font.stringWidth(GameConfig.rankingLabel) >> 1) + 1, 21);
            int boxY = 20 + (UiCanvas.lineHeight + 12);
            graphics.setColor(GameConfig.outlineColor);
            graphics.drawRect(70, boxY, 100, 34);
            graphics.drawRect(72, boxY + 2, 96, 30);
            graphics.drawLine(10, boxY - 5, 0xE6, boxY - 5);
            UiCanvas.drawImageRegion(graphics, this.arrowImage2, GameConfig.arrowRectTable[0][0], GameConfig.arrowRectTable[0][1], GameConfig.arrowRectTable[0][2], GameConfig.arrowRectTable[0][3], 60 - GameConfig.arrowRectTable[0][2] - buttonSpacing / 2, boxY + 10);
            UiCanvas.drawImageRegion(graphics, this.arrowImage2, GameConfig.arrowRectTable[1][0], GameConfig.arrowRectTable[1][1], GameConfig.arrowRectTable[1][2], GameConfig.arrowRectTable[1][3], 180 + buttonSpacing / 2, boxY + 10);
            boxY += 10;
            // In the ranking view helpPage selects the table shown, both its heading picture and
            // its row of highScores.
            UiCanvas.drawImageRegion(graphics, this.cardImage, GameConfig.numberRectTable[this.helpPage][0], GameConfig.numberRectTable[this.helpPage][1], GameConfig.numberRectTable[this.helpPage][2], GameConfig.numberRectTable[this.helpPage][3], 240 - GameConfig.numberRectTable[this.helpPage][2] >> 1, boxY);
            int sepY = boxY + (GameConfig.numberRectTable[0][3] + 21);
            graphics.drawLine(10, sepY - 5, 0xE6, sepY - 5);
            UiCanvas.drawText(GameConfig.rankingHeaders[0], graphics, GameConfig.textColor, 30 - (font.stringWidth(GameConfig.rankingHeaders[0]) >> 1), sepY);
            UiCanvas.drawText(GameConfig.rankingHeaders[0], graphics, GameConfig.outlineColor, 31 - (font.stringWidth(GameConfig.rankingHeaders[0]) >> 1), sepY + 1);
            UiCanvas.drawText(GameConfig.rankingHeaders[1], graphics, GameConfig.textColor, 100 - (font.stringWidth(GameConfig.rankingHeaders[1]) >> 1), sepY);
            UiCanvas.drawText(GameConfig.rankingHeaders[1], graphics, GameConfig.outlineColor, 101 - (font.stringWidth(GameConfig.rankingHeaders[1]) >> 1), sepY + 1);
            UiCanvas.drawText(GameConfig.rankingHeaders[2], graphics, GameConfig.textColor, 180 - (font.stringWidth(GameConfig.rankingHeaders[2]) >> 1), sepY);
            UiCanvas.drawText(GameConfig.rankingHeaders[2], graphics, GameConfig.outlineColor, 181 - (font.stringWidth(GameConfig.rankingHeaders[2]) >> 1), sepY + 1);
            int rowY = sepY + (UiCanvas.lineHeight + 8);
            int rowStart = 0;
            // The height left down to y = 300 is split into five rows; with rowY = 150 each row is
            // 30 px. More than five entries would run below y = 300.
            int rowSpacing = (300 - rowY) / 5;
            for (int row = 0; row < this.highScores[this.helpPage].length; row++) {
                // The highlight goes to row helpIndex, but only on the table whose index equals
                // game.carType.
                if (this.helpIndex == row && game.carType == this.helpPage) {
                    graphics.setColor(0x575757);
                    graphics.fillRect(12, rowY + row * rowSpacing - 4, 0xD8, UiCanvas.lineHeight + 8);
                }
                drawBigNumber(graphics, 30, rowY + row * rowSpacing, row + 1);
                // A stored -1 marks an empty slot, shown as all zeros with the dash label in the
                // name column.
                if (this.highScores[this.helpPage][row] == -1) {
                    drawBigNumber(graphics, 125, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 118, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 111, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 104, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 97, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 90, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 83, rowY + row * rowSpacing, 0);
                    drawBigNumber(graphics, 76, rowY + row * rowSpacing, 0);
                    UiCanvas.drawText(GameConfig.dashLabel, graphics, GameConfig.textColor, 0xB4, rowY + row * rowSpacing);
                    UiCanvas.drawText(GameConfig.dashLabel, graphics, GameConfig.outlineColor, 0xB5, rowY + row * rowSpacing + 1);
                } else {
                    // A time is stored as minutes * 6000 + seconds * 100 + hundredths.
                    drawBigNumber(graphics, 125, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 100) % 10);
                    drawBigNumber(graphics, 118, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 100) / 10);
                    drawBigNumber(graphics, 111, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 104, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 6000 / 100) % 10);
                    drawBigNumber(graphics, 97, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] % 6000 / 100) / 10);
                    drawBigNumber(graphics, 90, rowY + row * rowSpacing, -1);
                    drawBigNumber(graphics, 83, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] / 6000) % 10);
                    drawBigNumber(graphics, 76, rowY + row * rowSpacing, (this.highScores[this.helpPage][row] / 6000) / 10);
                    UiCanvas.drawText(this.labels[this.helpPage][row], graphics, GameConfig.textColor,
                            0xB4 - (font.stringWidth(this.labels[this.helpPage][row]) >> 1), rowY + row * rowSpacing);
                    UiCanvas.drawText(this.labels[this.helpPage][row], graphics, GameConfig.outlineColor,
                            0xB5 - (font.stringWidth(this.labels[this.helpPage][row]) >> 1) + 1, rowY + row * rowSpacing + 1);
                }
            }
            return;
        } else if (screenMode == 5) {
            int pad = 0;
            UiCanvas.drawText(GameConfig.helpTitle, graphics, GameConfig.textColor,
                    240 - font.stringWidth(GameConfig.helpTitle) >> 1, 20);
            UiCanvas.drawText(GameConfig.helpTitle, graphics, GameConfig.outlineColor,
                    (240 - font.stringWidth(GameConfig.helpTitle) >> 1) + 1, 21);
            int boxY = 20 + (UiCanvas.lineHeight + 12);
            graphics.setColor(GameConfig.outlineColor);
            graphics.drawRect(70, boxY, 100, 34);
            graphics.drawRect(72, boxY + 2, 96, 30);
            graphics.drawLine(10, boxY - 5, 0xE6, boxY - 5);
            UiCanvas.drawImageRegion(graphics, this.arrowImage2, GameConfig.arrowRectTable[0][0], GameConfig.arrowRectTable[0][1], GameConfig.arrowRectTable[0][2], GameConfig.arrowRectTable[0][3], 60 - GameConfig.arrowRectTable[0][2] - buttonSpacing / 2, boxY + 10);
            UiCanvas.drawImageRegion(graphics, this.arrowImage2, GameConfig.arrowRectTable[1][0], GameConfig.arrowRectTable[1][1], GameConfig.arrowRectTable[1][2], GameConfig.arrowRectTable[1][3], 180 + buttonSpacing / 2, boxY + 10);
            boxY += 10;
            // hoverRow picks the help topic: its heading picture from decalTable and its lines
            // from helpText.
            UiCanvas.drawImageRegion(graphics, this.fontImage, GameConfig.decalTable[this.hoverRow][0], GameConfig.decalTable[this.hoverRow][1], GameConfig.decalTable[this.hoverRow][2], GameConfig.decalTable[this.hoverRow][3], 240 - GameConfig.decalTable[this.hoverRow][2] >> 1, boxY);
            int sepY = boxY + (GameConfig.decalTable[this.hoverRow][3] + 21);
            graphics.drawLine(10, sepY - 5, 0xE6, sepY - 5);
            int lineY = 114;
            int visibleRows;
            // This is as many lines as fit in 186 px; with lineHeight 14 that is 186 / 15 = 12.
            if ((visibleRows = 186 / (UiCanvas.lineHeight + 1)) >= this.helpText[this.hoverRow].length) {
                visibleRows = this.helpText[this.hoverRow].length - 1;
            }
            // The up arrow (upper half of oilImage) shows when the page is scrolled. The down
            // arrow, at y = 300, shows when lines remain below the visible window.
            if (this.scrollIndex != 0) {
                UiCanvas.drawImageRegion(graphics, this.oilImage, 0, 0, this.oilImage.getWidth(), this.oilImage.getHeight() >> 1, 240 - this.oilImage.getWidth() >> 1, 104);
            }
            if (this.scrollIndex + visibleRows < this.helpText[this.hoverRow].length) {
                UiCanvas.drawImageRegion(graphics, this.oilImage, 0, this.oilImage.getHeight() >> 1, this.oilImage.getWidth(), this.oilImage.getHeight() >> 1, 240 - this.oilImage.getWidth() >> 1, 0x12C);
            }
            for (int idx = this.scrollIndex; idx < this.scrollIndex + visibleRows; idx++) {
                // A null entry leaves a blank line, because lineY still advances.
                if (this.helpText[this.hoverRow][idx] != null) {
                    // "@<digit>" lines show one of the eight picture strips instead of text.
                    if (this.helpText[this.hoverRow][idx].charAt(0) == '@') {
                        // The digit after '@' picks a strip of height getHeight() / 8 from the
                        // left half of arrowImage3, drawn centred. It must be '0' to '7' to stay
                        // inside the image, and an empty entry would throw at charAt(0).
                        UiCanvas.drawImageRegion(graphics, this.arrowImage3, 0, (this.helpText[this.hoverRow][idx].charAt(1) - '0') * (this.arrowImage3.getHeight() / 8), this.arrowImage3.getWidth() >> 1, this.arrowImage3.getHeight() / 8, 240 - (this.arrowImage3.getWidth() >> 1) >> 1, lineY + 10);
                    } else {
                        UiCanvas.drawText(this.helpText[this.hoverRow][idx], graphics, GameConfig.textColor, 20, lineY);
                        UiCanvas.drawText(this.helpText[this.hoverRow][idx], graphics, GameConfig.outlineColor, 21, lineY + 1);
                    }
                }
                lineY += UiCanvas.lineHeight + 1;
            }
            return;
        } else if (screenMode == 26) {
            // message must be non-null and non-empty here, since charAt(0) is read without a
            // check.
            if (this.message.charAt(0) != '@') {
                int lineY = dialogY + (UiCanvas.lineHeight << 1) + 5;
                int lineX = dialogX + 15;
                UiCanvas.drawText(this.message, graphics, GameConfig.textColor, lineX, lineY);
                UiCanvas.drawText(this.message, graphics, GameConfig.outlineColor, lineX + 1, lineY + 1);
                return;
            }
            int imageY = dialogY + 5;
            UiCanvas.drawImageRegion(graphics, this.arrowImage3, 0, (this.message.charAt(1) - '0') * (this.arrowImage3.getHeight() / 8), this.arrowImage3.getWidth() >> 1, this.arrowImage3.getHeight() / 8, 240 - (this.arrowImage3.getWidth() >> 1) >> 1, imageY);
            int lineY = imageY + (this.arrowImage3.getHeight() / 8 + 3);
            int charX = dialogX + 15;
            // The text after the picture is drawn character by character and wrapped at the panel edge.
            for (int charIdx = 3; charIdx < this.message.length(); charIdx++) {
                // Text starts at index 3, so the '@', the digit and one more character are
                // skipped. '\n' moves down two lines. Otherwise a line breaks once charX passes 25
                // px short of the dialog's right edge.
                if (this.message.charAt(charIdx) == '\n') {
                    charX = dialogX + 15;
                    lineY = lineY + (UiCanvas.lineHeight + 1) + (UiCanvas.lineHeight + 1);
                } else {
                    graphics.setColor(GameConfig.textColor);
                    UiCanvas.drawVerticalText(this.message, graphics, charIdx, 1, charX, lineY);
                    graphics.setColor(GameConfig.outlineColor);
                    UiCanvas.drawVerticalText(this.message, graphics, charIdx, 1, charX + 1, lineY + 1);
                    if ((charX += UiCanvas.charWidth) > dialogX + dialogWidth - 25) {
                        charX = dialogX + 15;
                        lineY += UiCanvas.lineHeight + 1;
                    }
                }
            }
            return;
        } else if (screenMode == 15) {
            // This line is centred on the whole screen, ignoring dialogX and dialogY.
            UiCanvas.drawText(this.message, graphics, GameConfig.textColor,
                    240 - font.stringWidth(this.message) >> 1, 320 - UiCanvas.lineHeight >> 1);
            UiCanvas.drawText(this.message, graphics, GameConfig.outlineColor,
                    (240 - font.stringWidth(this.message) >> 1) + 1, (320 - UiCanvas.lineHeight >> 1) + 1);
            return;
        } else {
            // Menu items are laid out bottom-up; the message text fills the space above them.
            int y = dialogY + dialogHeight - 2 - UiCanvas.lineHeight;
            if (this.menuItems != null) {
                // Items are walked from last to first, each one lineHeight + 3 above the one
                // before. The selected item gets an arrow 10 px out on each side.
                for (int i = this.menuItems.length - 1; i >= 0; i--) {
                    int x = 240 - font.stringWidth(this.menuItems[i]) >> 1;
                    UiCanvas.drawText(this.menuItems[i], graphics, GameConfig.textColor, x - 1, y - 1);
                    UiCanvas.drawText(this.menuItems[i], graphics, GameConfig.outlineColor, x, y);
                    if (i == this.selectedItem) {
                        UiCanvas.drawImageRegion(graphics, this.arrowImage2, GameConfig.arrowRectTable[0][0], GameConfig.arrowRectTable[0][1], GameConfig.arrowRectTable[0][2], GameConfig.arrowRectTable[0][3], x - 10 - GameConfig.arrowRectTable[0][2], y);
                        UiCanvas.drawImageRegion(graphics, this.arrowImage2, GameConfig.arrowRectTable[1][0], GameConfig.arrowRectTable[1][1], GameConfig.arrowRectTable[1][2], GameConfig.arrowRectTable[1][3], x + font.stringWidth(this.menuItems[i]) + 10, y);
                    }

                    y -= UiCanvas.lineHeight + 3;
                }
            }

            int textX = dialogX + 15;
            // After the loop, y is one step above the top item, so textHeight is the space left
            // for the message. Example: dialogY 100, dialogHeight 120, lineHeight 14 and two
            // items: y starts at 204 and ends at 170, so textHeight = 84. With no menu it is
            // dialogHeight - 2.
            int textHeight = y - dialogY + UiCanvas.lineHeight;
            int textY = dialogY + 6;
            int textWidth = dialogWidth - 30;
            if (this.message != null) {
                // Here the text-colour copy sits one pixel up and left of the outline copy, the
                // reverse of the other screens.
                drawWrappedText(this.message, graphics, GameConfig.textColor, textX - 1, textY - 1, textWidth, textHeight);
                drawWrappedText(this.message, graphics, GameConfig.outlineColor, textX, textY, textWidth, textHeight);
            }

            if (screenMode == 20) {
                // The icon's right edge sits at dialogX + dialogWidth, and its bottom on the
                // bottom of the message area. The score follows 74 px right of the icon's left
                // edge, 16 px above that bottom.
                int iconX = textX + textWidth + 15 - GameConfig.mapSpriteTable[2][2];
                int iconY = textY + textHeight;
                UiCanvas.drawImageRegion(graphics, drawCommandLabels, GameConfig.mapSpriteTable[2][0], GameConfig.mapSpriteTable[2][1], GameConfig.mapSpriteTable[2][2], GameConfig.mapSpriteTable[2][3], iconX, iconY - GameConfig.mapSpriteTable[2][3]);
                iconX += 74;
                drawScore(graphics, iconX, iconY - 11 - 5, cloudOffset);
            }
        }
    }

    /**
     * Draws only while flag bit 0x800 is set. The car goes first so the two halves of fillImage
     * paint over it.
     */
    private void drawOverlay() {
        if ((flags & 0x800) == 0x800) {
            // panelY shifts the car left of centre. Its bottom sits 55 px below the top of the
            // closed fillImage.
            UiCanvas.drawImage(graphics, carImages[driver.type],
                    (240 - carImages[driver.type].getWidth() >> 1) - panelY,
                    (320 - fillImage.getHeight() >> 1) + 55 - carImages[driver.type].getHeight());
            // fillImage is drawn as an upper and a lower half. For an even height they meet at y =
            // 160 when panelX is 0, and each moves out by panelX. With a height of 100 they cover
            // 110 to 160 and 160 to 210.
            UiCanvas.drawImageRegion(graphics, this.fillImage, 0, 0, this.fillImage.getWidth(), this.fillImage.getHeight() >> 1,
                    240 - this.fillImage.getWidth() >> 1, (320 - this.fillImage.getHeight() >> 1) - panelX);
            UiCanvas.drawImageRegion(graphics, this.fillImage, 0,
                    this.fillImage.getHeight() >> 1,
                    this.fillImage.getWidth(),
                    this.fillImage.getHeight() >> 1,
                    240 - this.fillImage.getWidth() >> 1, 160 + panelX);
            if (crashed) {
                // A bridgeImage wider than 112 px is drawn twice through a 112 px clip, the second
                // copy 112 px further left and 18 px lower. The clip is then reset to the whole
                // 240 x 320 screen.
                if (bridgeImage.getWidth() > 112) {
                    graphics.setClip((240 - this.fillImage.getWidth() >> 1) + 84, 0, 112, 320);
                    UiCanvas.drawImage(graphics, this.bridgeImage,
                            (240 - this.fillImage.getWidth() >> 1) + 84, (320 - this.fillImage.getHeight() >> 1) + 53);
                    UiCanvas.drawImage(graphics, this.bridgeImage,
                            (240 - this.fillImage.getWidth() >> 1) + 84 - 112, (320 - this.fillImage.getHeight() >> 1) + 71);
                    graphics.setClip(0, 0, 240, 320);
                } else if (driver.type == 6) {
                    for (int col = 0; col < 6; col++) {
                        UiCanvas.drawImageRegion(graphics, this.bridgeImage, 16, 0, 16, 16, (240 - this.fillImage.getWidth() >> 1) + 84 + (col << 4), (320 - this.fillImage.getHeight() >> 1) + 62);
                    }
                } else {
                    UiCanvas.drawImage(graphics, this.bridgeImage, (240 - this.fillImage.getWidth() >> 1) + 84, (320 - this.fillImage.getHeight() >> 1) + 62);
                }
            }
        }
    }

    /**
     * Flag 512 also sets active. reset(flag) runs before the bit is ORed into flags, and bit 0 of
     * dirtyFlags is set on every call.
     */
    private void addFlags(short flag) {
        if (flag == 512) {
            active = true;
        }
        reset(flag);
        dirtyFlags |= 1;
        flags |= flag;
    }
}
