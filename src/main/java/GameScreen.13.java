import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends UiCanvas implements Runnable, CommandListener {
    private Image backImage;
    private Image backdrop;
    private Image hudImage;
    private Image wheelImage;
    private CarMidlet midlet = null;
    public Road game = null;
    private Racer[] carSprites2 = null;
    private boolean paused = false;
    private boolean paused2 = false;
    private Display display = null;
    private boolean active2 = true;
    private Font font = null;
    private Thread thread = null;
    private Image imgTitle = null;
    private Image imgFrame = null;
    private Image imgBackgroundPlaceholder = null;
    private Image backgroundImage = null;
    private Image cursorImage = null;
    private Image drawCommandLabels = null;
    private Image labelImage = null;
    private Image bannerImage = null;
    private Image chooseMenImg = null;
    private Image[] carImages2 = null;
    private Image[] barImages = new Image[3];
    private Image buttonSheet = null;
    private Image bannerSheet = null;
    private Image[] flagImages = new Image[2];
    private Image bigMapSelectImg = null;
    private Image digitSheet = null;
    private Image carSheet = null;
    private Image backImg = null;
    private Image[] arrowImages = new Image[2];
    private Image fillImage = null;
    private Image bridgeImage = null;
    private Image imgBackground = null;
    private Image barrierImage = null;
    private Graphics graphics = null;
    public static boolean debugMode;
    private byte pendingScreen = -1;
    private byte[][] layoutRects = null;
    private byte[][] listRects = null;
    private short[][][] frameRects = new short[6][][];
    private byte[][][][] frameData = new byte[6][][][];
    private int phase = 0;
    private int lastScreenId = -1;
    private int elapsedTicks = 0;
    private int dirtyFlags = 0;
    private int flags = 0;
    private byte animPhase = 0;
    private byte[] fuelBuffer = null;
    private byte maxSpeed = 30;
    private short panelY = 0;
    private boolean crashed = false;
    private byte barFrame = 0;
    private boolean[] alive = null;
    private int coins2;
    private int cloudOffset = 0;
    private byte cursorRow = 0;
    private byte cursorCol = 0;
    private short scrollY = 0;
    private byte defaultTimer = 16;
    private byte pickupState = 0;
    private byte hitCount = 0;
    private byte menuCount = 0;
    private byte menuPageSize = 5;
    private byte lapCount = 0;
    private byte currentLevel = -1;
    private byte columnsB = 0;
    private byte combo = 0;
    private byte bonusCount = 0;
    private short centerX = 0;
    private byte[] itemIndices = null;
    private byte animFrame = 0;
    private byte animSpeed = 0;
    private short scrollX = 0;
    private short offsetX = 0;
    private short offsetY = 0;
    private byte hoverOffset = 0;
    private byte[] lockProgress = null;
    private boolean blink = false;
    private byte blinkPeriod = 5;
    private byte blinkTimer2 = 0;
    private byte currentIndex = -1;
    private byte nameLength = 0;
    private byte currentPage = 0;
    private byte[] activeIds = null;
    private byte itemPosition = 0;
    private byte carCountFrom = 0;
    private byte bestLap = 0;
    public byte[] digits = new byte[4];
    private byte decalIndex = 0;
    private short rainLevel = 0;
    private byte[] laneOffsets = {5, -5, 5, -5};
    private byte ghostIndex = -1;
    private byte badgeIndex = -1;
    private byte carBadgeIndex = -1;
    private byte flagIndex = -1;
    private short headerX = 0;
    private short listX = 0;
    private short previewX = 0;
    private int[] barWidths = new int[7];

    /**
     * Each frame is composed on the graphics field, not on the parameter, and backgroundImage is
     * then copied onto the parameter at the end. The exit screen and the checkerboard reveal are
     * the only parts drawn straight onto the parameter.
     */
    protected final void paint(Graphics graphics) {
        byte slop = 0;
        // Every frame starts from white with a full-screen clip, so no clip left by a previous
        // frame carries over.
        this.graphics.setColor(16777215);
        this.graphics.fillRect(0, 0, 240, 320);
        this.graphics.setClip(0, 0, 240, 320);
        // While inactive, only a centred prompt on black is drawn.
        if (!active2) {
            this.graphics.setColor(0);
            this.graphics.fillRect(0, 0, 240, 320);
            this.graphics.setColor(16777215);
            // Subtraction binds before the shift, so this is (240 - width) >> 1. Anchor 20 is TOP
            // | LEFT.
            this.graphics.drawString("\u6309\u5de6\u8f6f\u952e\u7ee7\u7eed", 240 - font.stringWidth("\u6309\u5de6\u8f6f\u952e\u7ee7\u7eed") >> 1, 160, 20);
        } else if (this.phase == 0) {
            this.graphics.setColor(16777215);
            this.graphics.fillRect(0, 0, 240, 320);
            if (this.imgBackgroundPlaceholder != null) {
                UiCanvas.drawImage(this.graphics, this.imgBackgroundPlaceholder, 240 - this.imgBackgroundPlaceholder.getWidth() >> 1, 320 - this.imgBackgroundPlaceholder.getHeight() >> 1);
            }
        } else {
            if (this.phase == GameData.SCREEN_LOADING) {
                // The +1 covers what the integer division leaves over. For example, a width of 50
                // gives 240/50+1 = 5 tiles, 250 px.
                int tiles = 240 / GameData.chooseRects[3][2] + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    UiCanvas.drawImage(this.graphics, this.backImg, tile * this.backImg.getWidth(), 0);
                }
                // The left half ends at the centre column 120. The same region is drawn again from
                // 120 with transform 2, so the picture is centred on the screen.
                UiCanvas.drawRegion(this.graphics, this.carSheet, GameData.loadingRects[0][0], GameData.loadingRects[0][1], GameData.loadingRects[0][2], GameData.loadingRects[0][3], 120 - GameData.loadingRects[0][2], 280 - GameData.loadingRects[0][3]);
                UiCanvas.drawRegionTransformed(this.graphics, this.carSheet, GameData.loadingRects[0][0], GameData.loadingRects[0][1], GameData.loadingRects[0][2], GameData.loadingRects[0][3], 120, 280 - GameData.loadingRects[0][3], 2);
                // width of the filled part of the progress bar
                int fill = (this.animFrame * GameData.loadingRects[1][2] << 1) / 100;
                // The clip starts at the bar's left edge and is fill pixels wide, so both the left
                // half and the mirrored right half show only up to the fill point.
                this.graphics.setClip((120 - GameData.loadingRects[0][2]) + 10, 236, fill, GameData.loadingRects[1][3]);
                UiCanvas.drawRegion(this.graphics, this.carSheet, GameData.loadingRects[1][0], GameData.loadingRects[1][1], GameData.loadingRects[1][2], GameData.loadingRects[1][3], (120 - GameData.loadingRects[0][2]) + 10, 236);
                UiCanvas.drawRegionTransformed(this.graphics, this.carSheet, GameData.loadingRects[1][0], GameData.loadingRects[1][1], GameData.loadingRects[1][2], GameData.loadingRects[1][3], 120, 236, 2);
                // The marker's right edge sits on the end of the fill, so the marker travels with
                // the progress.
                UiCanvas.drawRegion(this.graphics, this.carSheet, GameData.loadingRects[2][0], GameData.loadingRects[2][1], GameData.loadingRects[2][2], GameData.loadingRects[2][3], ((120 - GameData.loadingRects[0][2]) + 10) + fill - GameData.loadingRects[2][2], 238);
                // With animSpeed 0 or 1 the two sprites use frames 3 and 4 and swap them when
                // animSpeed flips. Any other value reads outside those two frames.
                UiCanvas.drawRegion(this.graphics, this.carSheet, GameData.loadingRects[3 + this.animSpeed][0], GameData.loadingRects[3 + this.animSpeed][1], GameData.loadingRects[3 + this.animSpeed][2], GameData.loadingRects[3 + this.animSpeed][3], ((((120 - GameData.loadingRects[0][2]) + 10) + fill) - GameData.loadingRects[2][2]) + 6, 245);
                UiCanvas.drawRegion(this.graphics, this.carSheet, GameData.loadingRects[4 - this.animSpeed][0], GameData.loadingRects[4 - this.animSpeed][1], GameData.loadingRects[4 - this.animSpeed][2], GameData.loadingRects[4 - this.animSpeed][3], ((((120 - GameData.loadingRects[0][2]) + 10) + fill) - GameData.loadingRects[2][2]) + 36, 245);
                this.graphics.setClip(0, 0, 240, 320);
            } else if (this.phase == GameData.SCREEN_MENU) {
                UiCanvas.drawImage(this.graphics, this.imgBackground, 0, 0);
                // One corner piece is drawn four times: plain at top right, and with transform 2
                // at top left, 3 at bottom left and 1 at bottom right.
                UiCanvas.drawRegionTransformed(this.graphics, this.barrierImage, GameData.menuFrameRects[0][0], GameData.menuFrameRects[0][1], GameData.menuFrameRects[0][2], GameData.menuFrameRects[0][3], 0, 0, 2);
                UiCanvas.drawRegion(this.graphics, this.barrierImage, GameData.menuFrameRects[0][0], GameData.menuFrameRects[0][1], GameData.menuFrameRects[0][2], GameData.menuFrameRects[0][3], 120, 0);
                UiCanvas.drawRegionTransformed(this.graphics, this.barrierImage, GameData.menuFrameRects[0][0], GameData.menuFrameRects[0][1], GameData.menuFrameRects[0][2], GameData.menuFrameRects[0][3], 0, 320 - GameData.menuFrameRects[0][3], 3);
                UiCanvas.drawRegionTransformed(this.graphics, this.barrierImage, GameData.menuFrameRects[0][0], GameData.menuFrameRects[0][1], GameData.menuFrameRects[0][2], GameData.menuFrameRects[0][3], 120, 320 - GameData.menuFrameRects[0][3], 1);
                // columnsB side segments are stacked down from the top corners and up from the
                // bottom corners.
                for (int row = 0; row < this.columnsB; row++) {
                    UiCanvas.drawRegionTransformed(this.graphics, this.barrierImage, GameData.menuFrameRects[1][0], GameData.menuFrameRects[1][1], GameData.menuFrameRects[1][2], GameData.menuFrameRects[1][3], 0, GameData.menuFrameRects[0][3] + (row * GameData.menuFrameRects[1][3]), 2);
                    UiCanvas.drawRegion(this.graphics, this.barrierImage, GameData.menuFrameRects[1][0], GameData.menuFrameRects[1][1], GameData.menuFrameRects[1][2], GameData.menuFrameRects[1][3], 120, GameData.menuFrameRects[0][3] + (row * GameData.menuFrameRects[1][3]));
                    UiCanvas.drawRegionTransformed(this.graphics, this.barrierImage, GameData.menuFrameRects[1][0], GameData.menuFrameRects[1][1], GameData.menuFrameRects[1][2], GameData.menuFrameRects[1][3], 0, (320 - GameData.menuFrameRects[0][3]) - ((row + 1) * GameData.menuFrameRects[1][3]), 2);
                    UiCanvas.drawRegion(this.graphics, this.barrierImage, GameData.menuFrameRects[1][0], GameData.menuFrameRects[1][1], GameData.menuFrameRects[1][2], GameData.menuFrameRects[1][3], 120, (320 - GameData.menuFrameRects[0][3]) - ((row + 1) * GameData.menuFrameRects[1][3]));
                }
                // Rows share the height left between the top and bottom frame pieces, less 20 px.
                // For example, a frame piece 40 px tall and 5 rows give (320 - 80 - 20) / 5 = 44
                // px per row. menuPageSize must not be zero.
                int rowHeight = ((320 - (GameData.menuFrameRects[0][3] << 1)) - 20) / this.menuPageSize;
                // lapCount is the index of the first visible item, so the up arrow appears only
                // when items are scrolled off above.
                if (this.lapCount > 0) {
                    UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[27][0], GameData.menuItemRects[27][1], GameData.menuItemRects[27][2], GameData.menuItemRects[27][3], 120, GameData.menuFrameRects[0][3] + 3);
                }
                // The down arrow shows while items remain below the page. For example, with 5 per
                // page, lapCount 2 and 8 items, 2 + 5 < 8.
                if (this.lapCount + this.menuPageSize < this.menuCount) {
                    UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[27][0], GameData.menuItemRects[27][1], GameData.menuItemRects[27][2], GameData.menuItemRects[27][3], 120, (320 - GameData.menuFrameRects[0][3] - 3) - GameData.menuItemRects[27][3], 1);
                }
                // combo is the x position of the row art, and while it is 0 no rows are drawn.
                // Even rows anchor at combo and odd rows at 240 - combo, so rows alternate sides.
                // The loop runs menuPageSize rows whatever menuCount is, so itemIndices must hold
                // at least lapCount + menuPageSize entries.
                for (int row = 0; row < this.menuPageSize && this.combo != 0; row++) {
                    // The selected row is hitCount - lapCount. While currentLevel is set, that row
                    // uses highlight frame 20 + bonusCount for bonusCount 1..3 (frames 21..23),
                    // and plain frame 20 otherwise.
                    if (this.currentLevel != -1 && row == this.hitCount - this.lapCount) {
                        if (this.bonusCount > 0 && this.bonusCount < 4) {
                            UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[20 + this.bonusCount][0], GameData.menuItemRects[20 + this.bonusCount][1], GameData.menuItemRects[20 + this.bonusCount][2], GameData.menuItemRects[20 + this.bonusCount][3], this.combo - GameData.menuItemRects[20 + this.bonusCount][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                            UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[20 + this.bonusCount][0], GameData.menuItemRects[20 + this.bonusCount][1], GameData.menuItemRects[20 + this.bonusCount][2], GameData.menuItemRects[20 + this.bonusCount][3], this.combo, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight));
                        } else {
                            UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[20][0], GameData.menuItemRects[20][1], GameData.menuItemRects[20][2], GameData.menuItemRects[20][3], this.combo - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                            UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[20][0], GameData.menuItemRects[20][1], GameData.menuItemRects[20][2], GameData.menuItemRects[20][3], this.combo, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight));
                        }
                    } else if (row % 2 == 0) {
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], (this.combo - 1) - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], this.combo, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3, 2);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], (this.combo - 1) - GameData.menuItemRects[20][2], ((GameData.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 1);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], this.combo, ((GameData.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 3);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[20][0], GameData.menuItemRects[20][1], GameData.menuItemRects[20][2], GameData.menuItemRects[20][3], this.combo - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[20][0], GameData.menuItemRects[20][1], GameData.menuItemRects[20][2], GameData.menuItemRects[20][3], this.combo, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight));
                    } else {
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], ((240 - this.combo) - 1) - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], 240 - this.combo, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 3, 2);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], ((240 - this.combo) - 1) - GameData.menuItemRects[20][2], ((GameData.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 1);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[24][0], GameData.menuItemRects[24][1], GameData.menuItemRects[24][2], GameData.menuItemRects[24][3], 240 - this.combo, ((GameData.menuFrameRects[0][3] + 20) + (row * rowHeight)) + 19, 3);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[20][0], GameData.menuItemRects[20][1], GameData.menuItemRects[20][2], GameData.menuItemRects[20][3], (240 - this.combo) - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight), 2);
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[20][0], GameData.menuItemRects[20][1], GameData.menuItemRects[20][2], GameData.menuItemRects[20][3], 240 - this.combo, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight));
                    }
                    if (row % 2 == 0) {
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[25][0], GameData.menuItemRects[25][1], GameData.menuItemRects[25][2], GameData.menuItemRects[25][3], (this.combo - 18) - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[25][0], GameData.menuItemRects[25][1], GameData.menuItemRects[25][2], GameData.menuItemRects[25][3], (this.combo + GameData.menuItemRects[20][2]) - 1, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4, 2);
                    } else {
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[25][0], GameData.menuItemRects[25][1], GameData.menuItemRects[25][2], GameData.menuItemRects[25][3], ((240 - this.combo) - 18) - GameData.menuItemRects[20][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4);
                        UiCanvas.drawRegionTransformed(this.graphics, this.cursorImage, GameData.menuItemRects[25][0], GameData.menuItemRects[25][1], GameData.menuItemRects[25][2], GameData.menuItemRects[25][3], ((240 - this.combo) + GameData.menuItemRects[20][2]) - 1, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) - 4, 2);
                    }
                    // Each item has two label frames: itemIndices value * 2 when selected and * 2
                    // + 1 otherwise. For example, item 3 uses frame 6 or frame 7.
                    if (row == this.hitCount - this.lapCount && this.currentLevel == -1) {
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[this.itemIndices[row + this.lapCount] << 1][0], GameData.menuItemRects[this.itemIndices[row + this.lapCount] << 1][1], GameData.menuItemRects[this.itemIndices[row + this.lapCount] << 1][2], GameData.menuItemRects[this.itemIndices[row + this.lapCount] << 1][3], this.centerX - (GameData.menuItemRects[this.itemIndices[row + this.lapCount] << 1][2] >> 1), (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) + 1);
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[26][0], GameData.menuItemRects[26][1], GameData.menuItemRects[26][2], GameData.menuItemRects[26][3], (this.centerX - GameData.menuItemRects[20][2]) + 5, (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) + 5);
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[26][0], GameData.menuItemRects[26][1], GameData.menuItemRects[26][2], GameData.menuItemRects[26][3], ((this.centerX + GameData.menuItemRects[20][2]) - 5) - GameData.menuItemRects[26][2], (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) + 5);
                    } else if (row != this.hitCount - this.lapCount || this.currentLevel == -1) {
                        UiCanvas.drawRegion(this.graphics, this.cursorImage, GameData.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][0], GameData.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][1], GameData.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][2], GameData.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][3], this.centerX - (GameData.menuItemRects[(this.itemIndices[row + this.lapCount] << 1) + 1][2] >> 1), (GameData.menuFrameRects[0][3] + 20) + (row * rowHeight) + 1);
                    }
                }
            } else if (this.phase == GameData.SCREEN_CHOOSE) {
                int tiles = 240 / GameData.chooseRects[3][2] + 1;
                for (int tile = 0; tile < tiles; tile++) {
                    UiCanvas.drawImage(this.graphics, this.backImg, tile * this.backImg.getWidth(), 0);
                }
                UiCanvas.drawRegion(this.graphics, this.chooseMenImg, GameData.chooseRects[1][0], GameData.chooseRects[1][1], GameData.chooseRects[1][2], GameData.chooseRects[1][3], this.headerX, 5);
                if (this.carBadgeIndex != -1) {
                    UiCanvas.drawRegion(this.graphics, this.chooseMenImg, GameData.chooseRects[19 + this.carBadgeIndex][0], GameData.chooseRects[19 + this.carBadgeIndex][1], GameData.chooseRects[19 + this.carBadgeIndex][2], GameData.chooseRects[19 + this.carBadgeIndex][3], this.headerX + GameData.chooseOffsets[2 + this.carBadgeIndex][0], 5 + GameData.chooseOffsets[2 + this.carBadgeIndex][1]);
                }
                // Every stat bar draws the same full image clipped to barWidths[bar] pixels, so
                // the width alone shows the value. barOffsets must not be longer than barWidths,
                // which has 7 entries.
                for (int bar = 0; bar < GameData.barOffsets.length; bar++) {
                    this.graphics.setClip(this.headerX + 27, 5 + GameData.barOffsets[bar], this.barWidths[bar], this.barImages[0].getHeight());
                    UiCanvas.drawImage(this.graphics, this.barImages[0], this.headerX + 27, 5 + GameData.barOffsets[bar]);
                }
                // The clip is reset so the bar clip does not cut off the rest of the screen.
                this.graphics.setClip(0, 0, 240, 320);
                int mod = 0;
                UiCanvas.drawRegion(this.graphics, this.chooseMenImg, GameData.chooseRects[2][0], GameData.chooseRects[2][1], GameData.chooseRects[2][2], GameData.chooseRects[2][3], this.listX, 14);
                if (this.flagIndex != -1) {
                    // This centres the flag vertically on the offset point, 9 px lower.
                    UiCanvas.drawRegion(this.graphics, this.chooseMenImg, GameData.chooseRects[15 + this.flagIndex][0], GameData.chooseRects[15 + this.flagIndex][1], GameData.chooseRects[15 + this.flagIndex][2], GameData.chooseRects[15 + this.flagIndex][3], this.listX + GameData.chooseOffsets[5][0], ((5 + GameData.chooseOffsets[5][1]) - (GameData.chooseRects[15 + this.flagIndex][3] / 2)) + 9);
                }
                if (this.badgeIndex != -1) {
                    UiCanvas.drawRegion(this.graphics, this.chooseMenImg, GameData.chooseRects[6 + this.badgeIndex][0], GameData.chooseRects[6 + this.badgeIndex][1], GameData.chooseRects[6 + this.badgeIndex][2], GameData.chooseRects[6 + this.badgeIndex][3], (240 - GameData.chooseRects[6 + this.badgeIndex][2]) >> 1, 5);
                    UiCanvas.drawRegion(this.graphics, this.chooseMenImg, GameData.chooseRects[6 + this.badgeIndex][0], GameData.chooseRects[6 + this.badgeIndex][1], GameData.chooseRects[6 + this.badgeIndex][2], GameData.chooseRects[6 + this.badgeIndex][3], (240 - GameData.chooseRects[6 + this.badgeIndex][2]) >> 1, (5 + GameData.chooseRects[2][3]) - GameData.chooseRects[6 + this.badgeIndex][2] + (this.badgeIndex * 3));
                }
                UiCanvas.drawImage(this.graphics, this.carImages2[this.itemPosition], this.previewX, 5);
                UiCanvas.drawRegion(this.graphics, this.buttonSheet, GameData.panelRects[0][0], GameData.panelRects[0][1], GameData.panelRects[0][2], GameData.panelRects[0][3], (240 - GameData.panelRects[0][2]) >> 1, 10 + GameData.chooseRects[1][3]);
                // The panel body grows by one segment per currentPage. Only when currentPage
                // reaches nameLength does the footer move to its fixed place at y 310 and the list
                // get drawn.
                for (int page = 0; page < this.currentPage; page++) {
                    UiCanvas.drawRegion(this.graphics, this.buttonSheet, GameData.panelRects[1][0], GameData.panelRects[1][1], GameData.panelRects[1][2], GameData.panelRects[1][3], (240 - GameData.panelRects[0][2]) >> 1, (page * GameData.panelRects[1][3]) + 10 + GameData.chooseRects[1][3] + GameData.panelRects[0][3]);
                }
                if (this.currentPage == this.nameLength) {
                    UiCanvas.drawRegion(this.graphics, this.buttonSheet, GameData.panelRects[2][0], GameData.panelRects[2][1], GameData.panelRects[2][2], GameData.panelRects[2][3], (240 - GameData.panelRects[0][2]) >> 1, 310 - GameData.panelRects[2][3]);
                } else {
                    UiCanvas.drawRegion(this.graphics, this.buttonSheet, GameData.panelRects[2][0], GameData.panelRects[2][1], GameData.panelRects[2][2], GameData.panelRects[2][3], (240 - GameData.panelRects[0][2]) >> 1, (10 + GameData.chooseRects[1][3]) + GameData.panelRects[0][3] + (this.currentPage * GameData.panelRects[1][3]));
                }
                if (this.currentPage == this.nameLength) {
                    // horizontal and vertical inner margins of the list panel
                    int[] margins = {35, 23};
                    // The +1 covers the remainder of the division, and the clip set next trims the
                    // extra tile.
                    int columns = (GameData.panelRects[0][2] - (margins[0] << 1)) / GameData.panelRects[5][2] + 1;
                    // This is the number of list rows that fit between the header strip and y 268.
                    // Each row takes one pixel more than its background piece, for spacing.
                    int rows = (268 - (10 + GameData.chooseRects[1][3] + margins[1])) / (GameData.panelRects[4][3] + 1);
                    // The inner width is cut into thirds to place the label columns.
                    int third = (GameData.panelRects[0][2] - (margins[0] << 1)) / 3;
                    this.graphics.setClip(((240 - GameData.panelRects[0][2]) >> 1) + margins[0], 10 + GameData.chooseRects[1][3] + margins[1], GameData.panelRects[0][2] - (margins[0] << 1), GameData.panelRects[5][3]);
                    for (int column = 0; column < columns; column++) {
                        UiCanvas.drawRegion(this.graphics, this.buttonSheet, GameData.panelRects[5][0], GameData.panelRects[5][1], GameData.panelRects[5][2], GameData.panelRects[5][3], ((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + (column * GameData.panelRects[5][2]), 10 + GameData.chooseRects[1][3] + margins[1]);
                    }
                    UiCanvas.drawRegion(this.graphics, this.bannerSheet, GameData.headerRects[0][0], GameData.headerRects[0][1], GameData.headerRects[0][2], GameData.headerRects[0][3], ((240 - GameData.panelRects[0][2]) >> 1) + margins[0], 10 + GameData.chooseRects[1][3] + margins[1] + ((GameData.panelRects[5][3] - GameData.headerRects[0][3]) >> 1));
                    UiCanvas.drawRegion(this.graphics, this.bannerSheet, GameData.headerRects[10][0], GameData.headerRects[10][1], GameData.headerRects[10][2], GameData.headerRects[10][3], ((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + (third << 1), 10 + GameData.chooseRects[1][3] + margins[1] + ((GameData.panelRects[5][3] - GameData.headerRects[0][3]) >> 1));
                    UiCanvas.drawRegion(this.graphics, this.bannerSheet, GameData.headerRects[2][0], GameData.headerRects[2][1], GameData.headerRects[2][2], GameData.headerRects[2][3], ((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + third + 20, 10 + GameData.chooseRects[1][3] + margins[1] + ((GameData.panelRects[5][3] - GameData.headerRects[0][3]) >> 1));
                    // The clip is widened down to y 298 for the row backgrounds.
                    this.graphics.setClip(((240 - GameData.panelRects[0][2]) >> 1) + margins[0], 10 + GameData.chooseRects[1][3] + margins[1], GameData.panelRects[0][2] - (margins[0] << 1), 298 - (10 + GameData.chooseRects[1][3] + margins[1]));
                    for (int column = 0; column < columns; column++) {
                        for (int row = 0; row < rows; row++) {
                            UiCanvas.drawRegion(this.graphics, this.buttonSheet, GameData.panelRects[4][0], GameData.panelRects[4][1], GameData.panelRects[4][2], GameData.panelRects[4][3], ((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + (column * GameData.panelRects[5][2]), 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + (row * (GameData.panelRects[4][3] + 1)));
                        }
                    }
                    this.graphics.setClip(0, 0, 240, 320);
                    // Entries are shown from bestLap for up to carCountFrom rows, stopping early
                    // at the end of activeIds.
                    for (int index = this.bestLap; index < this.activeIds.length && index < this.bestLap + this.carCountFrom; index++) {
                        // The entry at itemPosition gets a filled box with a one-pixel outline.
                        if (index == this.itemPosition) {
                            this.graphics.setColor(9265012);
                            this.graphics.fillRect(((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + 1, 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + ((index - this.bestLap) * (GameData.panelRects[4][3] + 1)) + 1, GameData.panelRects[0][2] - (margins[0] << 1) - 2, GameData.panelRects[4][3] - 2);
                            this.graphics.setColor(2503739);
                            this.graphics.drawRect(((240 - GameData.panelRects[0][2]) >> 1) + margins[0], 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + ((index - this.bestLap) * (GameData.panelRects[4][3] + 1)), GameData.panelRects[0][2] - (margins[0] << 1) - 1, GameData.panelRects[4][3]);
                        }
                        drawIcons(this.graphics, this.activeIds[index] + 7, ((240 - GameData.panelRects[0][2]) >> 1) + margins[0], 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + ((index - this.bestLap) * (GameData.panelRects[4][3] + 1)), 2);
                        // Entries flagged in alive show the arrow image centred on the row; the
                        // others show their itemValues number.
                        if (this.alive[this.activeIds[index]]) {
                            UiCanvas.drawImage(this.graphics, this.arrowImages[1], 120 - this.arrowImages[1].getWidth() / 2, 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + ((index - this.bestLap) * (GameData.panelRects[4][3] + 1)) + ((GameData.panelRects[4][3] - this.arrowImages[1].getHeight()) >> 1));
                        } else {
                            drawScore(this.graphics, ((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + (third << 1) - 10, 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + ((index - this.bestLap) * (GameData.panelRects[4][3] + 1)) + ((GameData.panelRects[4][3] - this.labelImage.getHeight()) >> 1), GameData.itemValues[this.activeIds[index]]);
                        }
                        drawIcons(this.graphics, findLevelIndex(this.activeIds[index] + 1), ((240 - GameData.panelRects[0][2]) >> 1) + margins[0] + (third << 1) + 10, 12 + GameData.chooseRects[1][3] + margins[1] + GameData.panelRects[5][3] + ((index - this.bestLap) * (GameData.panelRects[4][3] + 1)), 2);
                    }
                    drawScore(this.graphics, 240 - ((240 - GameData.panelRects[0][2]) >> 1) - margins[0] - 10, 290, this.cloudOffset);
                }
            } else if (this.phase == GameData.SCREEN_LEVEL_SELECT) {
                paintLevelSelect();
            } else if (this.phase == GameData.SCREEN_GAME) {
                drawAll();
            } else if (this.phase == GameData.SCREEN_SCENE) {
                paintScene();
            } else if (this.phase == GameData.SCREEN_MAP) {
                UiCanvas.drawImage(this.graphics, this.flagImages[0], this.scrollX, 0);
                UiCanvas.drawImage(this.graphics, this.flagImages[1], this.flagImages[0].getWidth() + this.scrollX, 0);
                // coins2 - 1 is clamped so that a coins2 of 0 still uses the first map point.
                UiCanvas.drawRegion(this.graphics, this.bigMapSelectImg, GameData.markerRects[1][0], GameData.markerRects[1][1], GameData.markerRects[1][2], GameData.markerRects[1][3], (this.scrollX + GameData.mapPoints[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][0]) - (GameData.markerRects[1][2] >> 1), GameData.mapPoints[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][1] - (GameData.markerRects[1][3] >> 1));
                if (this.blink) {
                    UiCanvas.drawRegion(this.graphics, this.bigMapSelectImg, GameData.markerRects[3][0], GameData.markerRects[3][1], GameData.markerRects[3][2], GameData.markerRects[3][3], ((this.scrollX + 9) + GameData.mapPoints[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][0]) - (GameData.markerRects[1][2] >> 1), (GameData.mapPoints[this.coins2 - 1 < 0 ? 0 : this.coins2 - 1][1] + 4) - (GameData.markerRects[1][3] >> 1));
                }
                // Path dots are drawn only while coins2 is in 1..mapPoints.length - 1. They run
                // from point coins2 - 1 toward point coins2.
                if (this.coins2 < GameData.mapPoints.length && this.coins2 != 0) {
                    int dx = GameData.mapPoints[this.coins2 - 1][0] - GameData.mapPoints[this.coins2][0];
                    int dy = GameData.mapPoints[this.coins2 - 1][1] - GameData.mapPoints[this.coins2][1];
                    for (int step = 0; step < this.blinkTimer2; step++) {
                        // -dx is the full step toward the next point, divided into blinkPeriod
                        // parts. For example, from (20, 100) to (70, 100) with blinkPeriod 5 the
                        // dots fall at x 30, 40, 50, 60 and 70, and the first blinkTimer2 of them
                        // are shown. blinkPeriod must not be zero.
                        int px = GameData.mapPoints[this.coins2 - 1][0] + -dx * (step + 1) / this.blinkPeriod;
                        int py = GameData.mapPoints[this.coins2 - 1][1] + -dy * (step + 1) / this.blinkPeriod;
                        UiCanvas.drawRegion(this.graphics, this.bigMapSelectImg, GameData.markerRects[2][0], GameData.markerRects[2][1], GameData.markerRects[2][2], GameData.markerRects[2][3], (this.scrollX + px) - (GameData.markerRects[2][2] >> 1), py - (GameData.markerRects[2][3] >> 1));
                    }
                }
                // Every point from coins2 onward gets a lock icon raised by lockProgress[level -
                // coins2], so lockProgress needs mapPoints.length - coins2 entries.
                for (int level = this.coins2; level < GameData.mapPoints.length; level++) {
                    UiCanvas.drawRegion(this.graphics, this.digitSheet, GameData.mapHudRects[1][0], GameData.mapHudRects[1][1], GameData.mapHudRects[1][2], GameData.mapHudRects[1][3], (this.scrollX + GameData.mapPoints[level][0]) - (GameData.mapHudRects[1][2] / 2), GameData.mapPoints[level][1] - 30 - this.lockProgress[level - this.coins2]);
                }
                // The cursor marker sits above point currentIndex, lifted by hoverOffset and
                // shifted by offsetX and offsetY.
                UiCanvas.drawRegion(this.graphics, this.bigMapSelectImg, GameData.markerRects[0][0], GameData.markerRects[0][1], GameData.markerRects[0][2], GameData.markerRects[0][3], ((this.scrollX + GameData.mapPoints[this.currentIndex][0]) - (GameData.markerRects[0][2] >> 1)) - this.offsetX, ((GameData.mapPoints[this.currentIndex][1] - 10) - this.hoverOffset) - GameData.markerRects[0][3] - this.offsetY);
                UiCanvas.drawRegion(this.graphics, this.digitSheet, GameData.mapHudRects[0][0], GameData.mapHudRects[0][1], GameData.mapHudRects[0][2], GameData.mapHudRects[0][3], 0, 0);
                // The shown number is currentIndex + 1, built from digit frames starting at
                // mapHudRects[2]. Units go at x 58; tens go at x 49, from 10 up only. For example,
                // index 11 shows 1 then 2. Only two digits are drawn, so the number must stay at
                // or below 99.
                UiCanvas.drawRegion(this.graphics, this.digitSheet, GameData.mapHudRects[2 + ((this.currentIndex + 1) % 10)][0], GameData.mapHudRects[2 + ((this.currentIndex + 1) % 10)][1], GameData.mapHudRects[2 + ((this.currentIndex + 1) % 10)][2], GameData.mapHudRects[2 + ((this.currentIndex + 1) % 10)][3], 58, 6);
                if ((this.currentIndex + 1) / 10 > 0) {
                    UiCanvas.drawRegion(this.graphics, this.digitSheet, GameData.mapHudRects[2 + ((this.currentIndex + 1) / 10)][0], GameData.mapHudRects[2 + ((this.currentIndex + 1) / 10)][1], GameData.mapHudRects[2 + ((this.currentIndex + 1) / 10)][2], GameData.mapHudRects[2 + ((this.currentIndex + 1) / 10)][3], 49, 6);
                }
            } else if (this.phase == GameData.SCREEN_STAGE) {
                paint2();
            } else if (this.phase == GameData.SCREEN_CREDITS) {
                drawCredits();
            } else if (this.phase == GameData.SCREEN_OPTIONS) {
                paintOptionsMenu();
            } else if (this.phase == GameData.SCREEN_TITLE) {
                if (this.imgTitle != null) {
                    UiCanvas.drawImage(this.graphics, this.imgTitle, 240 - this.imgTitle.getWidth() >> 1, 320 - this.imgTitle.getHeight() >> 1);
                }
                // pickupState 1..4 adds titleRects[pickupState - 1]; a value of 0, or 5 and above,
                // adds nothing.
                if (this.pickupState != (byte) 0 && this.pickupState < (byte) 5) {
                    UiCanvas.drawRegion(this.graphics, this.imgFrame, GameData.titleRects[this.pickupState - 1][0], GameData.titleRects[this.pickupState - 1][1], GameData.titleRects[this.pickupState - 1][2], GameData.titleRects[this.pickupState - 1][3], GameData.titlePositions[this.pickupState - 1][0], GameData.titlePositions[this.pickupState - 1][1]);
                }
            } else if (this.phase == GameData.SCREEN_INFO) {
                paintInfo();
            } else if (this.phase == GameData.SCREEN_TEXT) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
                this.graphics.setClip(0, 0, 240, 300);
                this.graphics.setColor(16777215);
                int x = 10;
                // rainLevel is the starting y of the text, so changing it scrolls the page. The
                // clip keeps the text above y 300.
                int y = this.rainLevel;
                for (int pos = 0; pos < GameData.aboutText.length(); pos++) {
                    UiCanvas.drawVerticalText(GameData.aboutText, this.graphics, pos, 1, x, y);
                    x += UiCanvas.charWidth;
                    // Characters wrap to a new line once x passes 230.
                    if (x > 230) {
                        x = 10;
                        y += UiCanvas.lineHeight + 1;
                    }
                }
                y += UiCanvas.lineHeight + 1;
                UiCanvas.drawText(GameData.aboutFooter, this.graphics, 16777215, (240 - this.font.stringWidth(GameData.aboutFooter)) >> 1, y + (UiCanvas.lineHeight + 1));
                this.graphics.setClip(0, 0, 240, 320);
            } else if (this.phase == GameData.SCREEN_BLANK) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
            } else if (this.phase == GameData.SCREEN_PROMPT) {
                paintPrompt();
            }
            // Overlays are drawn after the screen in this order: popup (bit 4), soft keys (bit 1),
            // then notice (bit 2). Each later overlay covers the earlier ones.
            if ((this.dirtyFlags & 4) == 4) {
                paintPopup();
            }
            if ((this.dirtyFlags & 1) == 1) {
                paintSoftKeys();
            }
            if ((this.dirtyFlags & 2) == 2) {
                paintNotice();
            }
            // This branch draws through the parameter, so its pixels go directly to the screen.
            // The final copy of backgroundImage is skipped for this screen so that it does not
            // paint over them.
            if (this.phase == GameData.SCREEN_EXIT) {
                graphics.setColor(0, 0, 0);
                graphics.fillRect(0, 0, 240, 320);
                try {
                    // The four exit images are loaded on the first exit frame and then kept. Only
                    // backImage is tested, so all four are treated as loaded together. If a load
                    // throws IOException, the trace is printed and the frame keeps what was drawn
                    // before the failing step.
                    if (this.backImage == null) {
                        this.backImage = Image.createImage("/g/last_da.png");
                        this.backdrop = Image.createImage("/g/world.png");
                        this.hudImage = Image.createImage("/g/ok.png");
                        this.wheelImage = Image.createImage("/g/exit.png");
                    }
                    graphics.drawImage(this.backImage, (240 - this.backImage.getWidth()) >> 1, (320 - this.backImage.getHeight()) >> 1, 0);
                    graphics.drawImage(this.backdrop, (240 - this.backdrop.getWidth()) >> 1, (320 - this.backdrop.getHeight()) >> 1, 0);
                    graphics.drawImage(this.hudImage, 0, 320 - this.hudImage.getHeight(), 0);
                    graphics.drawImage(this.wheelImage, 240 - this.hudImage.getWidth(), 320 - this.wheelImage.getHeight(), 0);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (this.active2 && this.phase != GameData.SCREEN_EXIT) {
            // A nonzero decalIndex blanks everything the screen branch drew before paintForeground
            // runs.
            if (this.decalIndex != (byte) 0) {
                this.graphics.setColor(0);
                this.graphics.fillRect(0, 0, 240, 320);
            }
            paintForeground();
            // ghostIndex picks a vertical offset from laneOffsets for the final copy, alternating
            // +5 and -5, and must stay within 0..3. At -1 the offset stays 0.
            if (this.ghostIndex != (byte) -1) {
                slop = this.laneOffsets[this.ghostIndex];
            }
            // Bit 1024 of flags turns the final copy into a checkerboard of defaultTimer-sized
            // cells. With defaultTimer 16 that is 240/16+1 = 16 columns by 320/16+1 = 21 rows. A
            // column is drawn only once its left edge is below scrollY, so raising scrollY
            // uncovers the screen from left to right. defaultTimer must not be zero.
            if ((this.flags & 1024) == 1024) {
                // checkerboard reveal of the off-screen buffer
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                for (int col = 0; col < (240 / this.defaultTimer) + 1 && col * this.defaultTimer < this.scrollY; col++) {
                    for (int row = 0; row < (320 / this.defaultTimer) + 1; row++) {
                        // Cells alternate between a cursorRow-sized and a cursorCol-sized square
                        // clip, so the two halves of the checkerboard can grow at different rates.
                        // A size of 0 leaves that cell black.
                        if ((col % 2) != (row % 2)) {
                            graphics.setClip(col * this.defaultTimer, row * this.defaultTimer, this.cursorRow, this.cursorRow);
                        } else {
                            graphics.setClip(col * this.defaultTimer, row * this.defaultTimer, this.cursorCol, this.cursorCol);
                        }
                        UiCanvas.drawImage(graphics, this.backgroundImage, 0, 0);
                    }
                }
            } else {
                UiCanvas.drawImage(graphics, this.backgroundImage, 0, slop + 0);
            }
        } else if (this.phase != GameData.SCREEN_EXIT) {
            UiCanvas.drawImage(graphics, this.backgroundImage, 0, 0);
        }
        ((Canvas) this).serviceRepaints();
    }

}
