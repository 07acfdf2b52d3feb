import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends UiCanvas implements Runnable, CommandListener {
    private Image frameImage;
    public Road game = null;
    private Racer[] carSprites2 = null;
    private ScoreGauge driver = null;
    private Image labelImage = null;
    private Image bannerImage = null;
    private Image aboutImage = null;
    private Image arrowImage = null;
    private Image dialogImage = null;
    private Image gearImage = null;
    private Image chooseMenImg = null;
    private Image[] carImages2 = null;
    private Image[] lifeImg = new Image[3];
    private Image markPic = null;
    private Image elementImg = null;
    private Image tippyBg = null;
    private Image backdrop = null;
    private Image backImg = null;
    private Graphics graphics = null;
    private int frameCount = 0;
    public static boolean debugMode = false;
    private int keyFlags = 0;
    private byte barFrame = 0;
    private int comboTimer = 0;
    private int carCount = 0;
    private byte[] allCarIds = null;
    private byte hintStep = 0;
    private byte menuCount = 0;
    private byte[] itemIndices = null;
    private long startTime = 0;
    private int frameDelta = 0;
    private byte nameLength = 0;
    private byte currentPage = 0;
    private byte carCountFrom = 0;
    private byte bestLap = 0;
    private short rainLevel = 0;
    private long lastSave = 0;
    private String titleText = null;
    private String subtitleText = null;
    private byte currentCar = 0;
    public byte gameMode = 0;
    private byte badgeIndex = -1;
    private byte carBadgeIndex = -1;
    private byte flagIndex = -1;
    private short headerX = 0;
    private short listX = 0;
    private short previewX = 0;
    private int[] barWidths = new int[7];
    private int[] barMax = new int[7];
    private int[] barValues = new int[7];

    // Draws the soft-key labels at the bottom corners of the screen.
    private void drawTitleText() {
        // Labels are matched by reference with ==, so titleText and subtitleText must hold the
        // very String instances from GameConfig; an equal copy draws nothing.
        if (this.titleText == null && this.subtitleText == null) {
            return;
        }
        // Both offsets come from entry 0 only. offsetX is passed as the last argument for every
        // label, and offsetY moves only the right-hand labels, so those entries are placed by
        // entry 0's size, not their own.
        int offsetX = 319 - GameConfig.hoodTable[0][3];
        int offsetY = 240 - GameConfig.hoodTable[0][2];
        if (this.titleText == GameConfig.confirmLabel) {
            UiCanvas.drawImageRegion(graphics, backdrop, GameConfig.hoodTable[0][0], GameConfig.hoodTable[0][1], 
                GameConfig.hoodTable[0][2], GameConfig.hoodTable[0][3], 0, offsetX);
        } else if (this.titleText == GameConfig.menuLabel) {
            UiCanvas.drawImageRegion(graphics, backdrop, GameConfig.hoodTable[1][0], GameConfig.hoodTable[1][1], 
                GameConfig.hoodTable[1][2], GameConfig.hoodTable[1][3], 0, offsetX);
        }
        
        if (this.subtitleText == GameConfig.backLabel) {
            UiCanvas.drawImageRegion(graphics, backdrop, GameConfig.hoodTable[2][0], GameConfig.hoodTable[2][1], 
                GameConfig.hoodTable[2][2], GameConfig.hoodTable[2][3], offsetY, offsetX);
        } else if (this.subtitleText == GameConfig.skipLabel) {
            UiCanvas.drawImageRegion(graphics, backdrop, GameConfig.hoodTable[3][0], GameConfig.hoodTable[3][1], 
                GameConfig.hoodTable[3][2], GameConfig.hoodTable[3][3], offsetY, offsetX);
        } else if (this.subtitleText == GameConfig.exitLabel) {
            UiCanvas.drawImageRegion(graphics, backdrop, GameConfig.hoodTable[4][0], GameConfig.hoodTable[4][1], 
                GameConfig.hoodTable[4][2], GameConfig.hoodTable[4][3], offsetY, offsetX);
        } else if (this.subtitleText == GameConfig.quitPrompt) {
            UiCanvas.drawImageRegion(graphics, backdrop, GameConfig.hoodTable[5][0], GameConfig.hoodTable[5][1], 
                GameConfig.hoodTable[5][2], GameConfig.hoodTable[5][3], offsetY, offsetX);
        }
    }

    private void resetItemIndices() {
        this.menuCount = 9;
        // menuCount and the slots written here must agree: itemIndices needs at least 9 entries.
        // Slot 4 holds item 8 and items 4 to 7 move down one slot.
        this.itemIndices[0] = 0;
        this.itemIndices[1] = 1;
        this.itemIndices[2] = 2;
        this.itemIndices[3] = 3;
        this.itemIndices[4] = 8;
        this.itemIndices[5] = 4;
        this.itemIndices[6] = 5;
        this.itemIndices[8] = 7;
        this.itemIndices[7] = 6;
    }

    private void drawCarSelect() {
        // The + 1 covers a partial tile at the right edge. Example: width 100 gives 3 tiles
        // covering 300 pixels. The count uses the table width while the step uses the image width,
        // so the two must agree.
        int tileCount = 240 / GameConfig.tireRectTable[3][2] + 1;
        for (int tile = 0; tile < tileCount; tile++) {
            UiCanvas.drawImage(graphics, this.backImg, tile * this.backImg.getWidth(), 0);
        }

        UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[1][0], 
            GameConfig.tireRectTable[1][1], GameConfig.tireRectTable[1][2], GameConfig.tireRectTable[1][3], 
            this.headerX, 5);

        // -1 means no badge. Rows start at index 19 of tireRectTable and index 2 of
        // stageRectTable.
        if (this.carBadgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[19 + this.carBadgeIndex][0], 
                GameConfig.tireRectTable[19 + this.carBadgeIndex][1], 
                GameConfig.tireRectTable[19 + this.carBadgeIndex][2], 
                GameConfig.tireRectTable[19 + this.carBadgeIndex][3], 
                this.headerX + GameConfig.stageRectTable[2 + this.carBadgeIndex][0], 
                5 + GameConfig.stageRectTable[2 + this.carBadgeIndex][1]);
        }

        // Stat bars: base bar, then a lower or higher comparison bar scaled to 999
        for (int bar = 0; bar < GameConfig.characterLevelOffsets.length; bar++) {
            graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], 
                this.barWidths[bar], this.lifeImg[0].getHeight());
            UiCanvas.drawImage(graphics, this.lifeImg[0], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
            // A value below the maximum draws lifeImg[1] and a value above it draws lifeImg[2],
            // clipped to value/999 of the image width. Zero or equal to the maximum draws only the
            // base bar. Example: value 500 with a 120-pixel image clips to 500*120/999 = 60
            // pixels.
            if (this.barValues[bar] != 0 && this.barValues[bar] != this.barMax[bar] && this.barValues[bar] < this.barMax[bar]) {
                graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], 
                    this.barValues[bar] * this.lifeImg[1].getWidth() / 999, this.lifeImg[1].getHeight());
                UiCanvas.drawImage(graphics, this.lifeImg[1], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
            } else if (this.barValues[bar] != 0 && this.barValues[bar] != this.barMax[bar] && this.barValues[bar] > this.barMax[bar]) {
                graphics.setClip(this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar], 
                    this.barValues[bar] * this.lifeImg[2].getWidth() / 999, this.lifeImg[2].getHeight());
                UiCanvas.drawImage(graphics, this.lifeImg[2], this.headerX + 27, 5 + GameConfig.characterLevelOffsets[bar]);
            }
        }
        // Restore the full 240x320 clip, since each bar narrowed it.
        graphics.setClip(0, 0, 240, 320);

        UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[2][0], GameConfig.tireRectTable[2][1], 
            GameConfig.tireRectTable[2][2], GameConfig.tireRectTable[2][3], 
            this.listX, 14);

        if (this.flagIndex != -1) {
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[15 + this.flagIndex][0], 
                GameConfig.tireRectTable[15 + this.flagIndex][1], GameConfig.tireRectTable[15 + this.flagIndex][2], 
                GameConfig.tireRectTable[15 + this.flagIndex][3], 
                this.listX + GameConfig.stageRectTable[5][0], 
                5 + GameConfig.stageRectTable[5][1] - GameConfig.tireRectTable[15 + this.flagIndex][3] / 2 + 9);
        }

        if (this.badgeIndex != -1) {
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[6 + this.badgeIndex][0], 
                GameConfig.tireRectTable[6 + this.badgeIndex][1], GameConfig.tireRectTable[6 + this.badgeIndex][2], 
                GameConfig.tireRectTable[6 + this.badgeIndex][3], 
                240 - GameConfig.tireRectTable[6 + this.badgeIndex][2] >> 1, 5);
            
            UiCanvas.drawImageRegion(graphics, this.chooseMenImg, GameConfig.tireRectTable[6 + this.badgeIndex][0], 
                GameConfig.tireRectTable[6 + this.badgeIndex][1], GameConfig.tireRectTable[6 + this.badgeIndex][2], 
                GameConfig.tireRectTable[6 + this.badgeIndex][3], 
                240 - GameConfig.tireRectTable[6 + this.badgeIndex][2] >> 1, 
                5 + GameConfig.tireRectTable[2][3] - GameConfig.tireRectTable[6 + this.badgeIndex][2] + this.badgeIndex * 3);
        }

        // carImages2 and the slot for currentCar may be null while images load, so the preview is
        // skipped.
        if (this.carImages2 != null && this.carImages2[this.currentCar] != null) {
            UiCanvas.drawImage(graphics, this.carImages2[this.currentCar], this.previewX, 5);
        }

        UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[0][0], GameConfig.engineRectTable[0][1], 
            GameConfig.engineRectTable[0][2], GameConfig.engineRectTable[0][3], 
            240 - GameConfig.engineRectTable[0][2] >> 1, 10 + GameConfig.tireRectTable[1][3]);

        // One middle strip is drawn per unrolled page. The bottom cap follows the last strip until
        // currentPage reaches nameLength, then it is pinned to 310.
        for (int row = 0; row < this.currentPage; row++) {
            UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[1][0], GameConfig.engineRectTable[1][1], 
                GameConfig.engineRectTable[1][2], GameConfig.engineRectTable[1][3], 
                240 - GameConfig.engineRectTable[0][2] >> 1, 
                row * GameConfig.engineRectTable[1][3] + 10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3]);
        }
        
        if (this.currentPage == this.nameLength) {
            UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], 
                GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 
                240 - GameConfig.engineRectTable[0][2] >> 1, 
                310 - GameConfig.engineRectTable[2][3]);
        } else {
            UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[2][0], GameConfig.engineRectTable[2][1], 
                GameConfig.engineRectTable[2][2], GameConfig.engineRectTable[2][3], 
                240 - GameConfig.engineRectTable[0][2] >> 1, 
                10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3] + this.currentPage * GameConfig.engineRectTable[1][3]);
        }

        // Panel fully unrolled: draw the header and the scrollable list of cars
        if (this.currentPage == this.nameLength) {
            int[] inset = {35, 23};
            // The + 1 adds a column to cover any remainder of the inner width. The clip set below
            // trims the overhang.
            int cols = (GameConfig.engineRectTable[0][2] - (inset[0] << 1)) / GameConfig.engineRectTable[5][2] + 1;
            // Number of list rows that fit above y 268, each row being its height plus a 1-pixel
            // gap.
            int rows = (268 - (10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[5][3])) / (GameConfig.engineRectTable[4][3] + 1);
            
            UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[6][0], GameConfig.engineRectTable[6][1], 
                GameConfig.engineRectTable[6][2], GameConfig.engineRectTable[6][3], 
                118 - GameConfig.engineRectTable[6][2], 10 + GameConfig.tireRectTable[1][3] + inset[1]);
            
            UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[8][0], GameConfig.engineRectTable[8][1], 
                GameConfig.engineRectTable[8][2], GameConfig.engineRectTable[8][3], 
                118 - GameConfig.engineRectTable[6][2] + (GameConfig.engineRectTable[6][2] - GameConfig.engineRectTable[8][2]) / 2, 
                10 + GameConfig.tireRectTable[1][3] + inset[1] + (GameConfig.engineRectTable[6][3] - GameConfig.engineRectTable[8][3]) / 2);

            graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 
                             10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1, 
                             GameConfig.engineRectTable[0][2] - (inset[0] << 1), GameConfig.engineRectTable[5][3]);
            for (int r = 0; r < cols; r++) {
                UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[5][0], GameConfig.engineRectTable[5][1], 
                    GameConfig.engineRectTable[5][2], GameConfig.engineRectTable[5][3], 
                    (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + r * GameConfig.engineRectTable[5][2], 
                    10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1);
            }
            graphics.setClip(0, 0, 240, 320);

            UiCanvas.drawImageRegion(graphics, this.tippyBg, GameConfig.statIconTable[0][0], GameConfig.statIconTable[0][1], 
                GameConfig.statIconTable[0][2], GameConfig.statIconTable[0][3], 
                (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 15, 
                10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1 + 
                (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3] >> 1));

            UiCanvas.drawImageRegion(graphics, this.tippyBg, GameConfig.statIconTable[1][0], GameConfig.statIconTable[1][1], 
                GameConfig.statIconTable[1][2], GameConfig.statIconTable[1][3], 
                135, 
                10 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] - 1 + 
                (GameConfig.engineRectTable[5][3] - GameConfig.statIconTable[0][3] >> 1));

            graphics.setClip((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 
                             11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3], 
                             GameConfig.engineRectTable[0][2] - (inset[0] << 1), 
                             268 - (10 + GameConfig.tireRectTable[1][3] + inset[1]));
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    UiCanvas.drawImageRegion(graphics, this.markPic, GameConfig.engineRectTable[4][0], GameConfig.engineRectTable[4][1], 
                        GameConfig.engineRectTable[4][2], GameConfig.engineRectTable[4][3], 
                        (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + c * GameConfig.engineRectTable[5][2], 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1));
                }
                
                // bestLap is the index of the first visible row, so row r shows car r + bestLap.
                if (r + this.bestLap == this.currentCar) {
                    graphics.setColor(9265012);
                    graphics.fillRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 1, 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1) + 1, 
                        GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 2, GameConfig.engineRectTable[4][3] - 2);
                    graphics.setColor(2503739);
                    graphics.drawRect((240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0], 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1), 
                        GameConfig.engineRectTable[0][2] - (inset[0] << 1) - 1, GameConfig.engineRectTable[4][3]);
                }

                // Rows past the end of the car list are left empty, which also keeps the allCarIds
                // index in range.
                if (r + this.bestLap < this.carCount) {
                    drawIcons(graphics, 6 + this.allCarIds[r + this.bestLap], 
                        (240 - GameConfig.engineRectTable[0][2] >> 1) + inset[0] + 3, 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1), 2);
                    
                    drawIcons(graphics, 0, 130, 
                        11 + GameConfig.tireRectTable[1][3] + inset[1] + GameConfig.engineRectTable[6][3] + GameConfig.engineRectTable[5][3] + 
                        r * (GameConfig.engineRectTable[4][3] + 1), 2);
                }
            }
            graphics.setClip(0, 0, 240, 320);
            return;
        }
    }

    private void handleSelectKeys() {
        if (this.titleText != GameConfig.confirmLabel) {
            this.titleText = GameConfig.confirmLabel;
        }
        if (this.subtitleText != GameConfig.menuLabel) {
            this.subtitleText = GameConfig.backLabel;
        }
        
        if ((this.keyFlags & 256) == 256 || (this.keyFlags & 16) == 16) {
            enterState(GameConfig.kindSeven);
        } else if ((this.keyFlags & 512) == 512) {
            // gameMode 0 and 1 lead to their own states, and any other value leads to kindEleven.
            if (this.gameMode == 0) {
                enterState(GameConfig.kindEight);
            } else if (this.gameMode == 1) {
                enterState(GameConfig.kindTen);
            } else {
                enterState(GameConfig.kindEleven);
            }
        } else if ((this.keyFlags & 1) == 1) {
            // Keys are handled one per call in the order of this chain, and keyFlags is cleared at
            // the end so a press acts once.
            byte previousCar = this.currentCar;
            this.currentCar--;
            if (this.currentCar < 0) {
                // currentCar is a byte, so the car list must hold at most 127 entries.
                this.currentCar = (byte) (this.carImages2.length - 1);
                // Wrapping to the last car scrolls so the final carCountFrom cars fill the list.
                // Example: 10 cars, carCountFrom 5 gives bestLap 5, showing cars 5..9.
                this.bestLap = (byte) (this.carImages2.length - this.carCountFrom);
            }
            // Moving up past the first visible row scrolls the list up one row.
            if (this.bestLap > this.currentCar) {
                this.bestLap--;
            }
            // A one-car list wraps to the same index, so no flag is added when nothing changed.
            if (previousCar != this.currentCar) {
                addFlags((short) 16);
            }
            computeStats(this.currentCar);
        } else if ((this.keyFlags & 2) == 2) {
            byte previousCar = this.currentCar;
            this.currentCar++;
            if (this.currentCar >= this.carImages2.length) {
                this.currentCar = 0;
                this.bestLap = 0;
            }
            // Scroll down once the selection passes the last visible row. Example: bestLap 0,
            // carCountFrom 5, moving to car 5 gives 0 <= 0, so bestLap becomes 1 and rows 1..5
            // show.
            if (this.bestLap <= this.currentCar - this.carCountFrom) {
                this.bestLap++;
            }
            if (previousCar != this.currentCar) {
                addFlags((short) 16);
            }
            computeStats(this.currentCar);
        }
        this.keyFlags = 0;
    }

    private void updateIntro() {
        if (this.titleText != null) {
            this.titleText = null;
        }
        if (this.subtitleText != GameConfig.skipLabel) {
            this.subtitleText = GameConfig.skipLabel;
        }

        this.rainLevel -= 3;
        // rainLevel falls by 3 per call and is clamped at 80. Rising above 80 again resets the
        // wait.
        if (this.rainLevel <= 80) {
            this.rainLevel = 80;
            if (this.lastSave == 0) {
                this.lastSave = System.currentTimeMillis();
            }
        } else {
            this.lastSave = 0;
        }

        // Leave after 3 seconds at rest or on key press
        if (this.lastSave != 0 && System.currentTimeMillis() - this.lastSave >= 3000L) {
            // Clearing keyFlags first stops the key check below from entering the state a second
            // time in the same call.
            this.keyFlags = 0;
            enterState(GameConfig.kindTen);
        }

        if ((this.keyFlags & 512) == 512) {
            this.keyFlags = 0;
            enterState(GameConfig.kindTen);
        }
    }

    private void tick() {
        if (this.titleText != null) {
            this.titleText = null;
        }
        if (this.subtitleText != null) {
            this.subtitleText = null;
        }

        // A zero startTime marks the first tick, which runs with a delta of 0.
        if (this.startTime == 0) {
            this.startTime = System.currentTimeMillis();
            this.frameDelta = 0;
        } else {
            // Advancing startTime by the measured delta, instead of re-reading the clock, means no
            // milliseconds are lost between the two reads.
            this.frameDelta = (int) (System.currentTimeMillis() - this.startTime);
            this.startTime += this.frameDelta;
        }
        // frameCount accumulates elapsed milliseconds, not frames, so the thresholds below are
        // times.
        this.frameCount += this.frameDelta;

        // Runs for up to 26 seconds or until a key is pressed
        if (this.keyFlags == 0 && this.frameCount <= 26000) {
            this.keyFlags = 0;
            // hintStep cycles 0..5 once per tick.
            this.hintStep++;
            this.hintStep %= 6;

            int[] deltas = new int[2];
            for (int idx = 0; idx < this.carSprites2.length; idx++) {
                this.carSprites2[idx].addNitroGain(this.frameDelta);
                this.carSprites2[idx].update(this.game.headingAt(this.carSprites2[idx].segment));
                boolean positive = computeHeading(deltas, idx);
                this.carSprites2[idx].advance(UiCanvas.abs(deltas[1]), this.game.getPathLength(), (byte) idx);
                // advance takes the magnitude only, and the sign is put back on the steering term.
                // Car 0 steers with a divisor of 7, the others with 10.
                if (!positive) {
                    deltas[0] = -deltas[0];
                }
                this.carSprites2[idx].steer((idx == 0) ? (deltas[0] / 7) : (deltas[0] / 10), Road.getRoadHalfWidth());
                this.carSprites2[idx].tickTimers(this.frameDelta);
                this.carSprites2[idx].accelerate(this.frameDelta);
                
                // Car 0 is updated first, so the combo timer counts down before other cars test
                // for a collision in the same tick. A new collision only starts the timer when it
                // has reached 0.
                if (idx == 0) {
                    if (this.comboTimer > 0) {
                        this.comboTimer -= this.frameDelta;
                    }
                    if (this.comboTimer < 0) {
                        this.comboTimer = 0;
                    }
                } else if (this.comboTimer == 0 && this.carSprites2[0].collidesWith(this.carSprites2[idx])) {
                    this.comboTimer = 1000;
                }
                steerCar(idx);
            }

            // Timed skill use
            if (this.frameCount > 5000 && this.carSprites2[7].itemQueue[0][0] != -1) {
                applySkill(7);
                applySkill(5);
                applySkill(4);
                applySkill(3);
                applySkill(1);
                applySkill(0);
            }
            if (this.frameCount > 8000 && this.carSprites2[2].itemQueue[0][0] != -1) {
                applySkill(2);
            }
            if (this.frameCount > 12000 && this.carSprites2[6].itemQueue[0][0] != -1) {
                applySkill(2);
            }
            if (this.frameCount > 15000 && this.carSprites2[7].itemQueue[1][0] != -1) {
                applySkill(7);
                applySkill(5);
                applySkill(4);
                applySkill(3);
                applySkill(6);
            }
            if (this.frameCount > 19000 && this.carSprites2[0].getScore() == 100) {
                this.carSprites2[0].addStatus((byte) 4);
                this.carSprites2[0].resetNitro();
            }

            rankHeads();
            this.game.updatePosition();
            this.game.advanceBarriers(this.frameDelta);
            this.game.advanceHazards();
            this.driver.gain(this.frameDelta);
            
            // When the cooldown reports true, car 0 goes back to state 0.
            if (this.driver.tickCooldown(this.frameDelta)) {
                this.carSprites2[0].state = 0;
            }
            this.carSprites2[0].tickPose();
            // barFrame cycles 0..8.
            this.barFrame++;
            if (this.barFrame > 8) {
                this.barFrame = 0;
            }
        } else {
            enterState(GameConfig.kindOne);
        }
    }

}
