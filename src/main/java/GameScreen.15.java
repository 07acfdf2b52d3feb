import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameScreen extends UiCanvas implements Runnable, CommandListener {
    private Image backdrop;
    private Image hudImage;
    private Image wheelImage;
    public Road game = null;
    private Racer[] carSprites2 = null;
    private ScoreGauge driver = null;
    private TaskScript stage = null;
    private boolean paused2 = false;
    private Display display = null;
    private boolean active2 = true;
    private Image[] buttonImages = new Image[7];
    private Image[] carImages2 = null;
    private Image buttonSheet = null;
    private Image buttonImage = null;
    private Image arrowImage2 = null;
    private Image borderImage = null;
    private Image bulletImage = null;
    private Image bannerSheet = null;
    private Image badgeImage = null;
    private Image[] carImages3 = new Image[25];
    private Image[] headImages = null;
    private Image bridgeImage = null;
    private Image bonusImage = null;
    private Image[] effectSheets = new Image[5];
    private Image buttonSheet2 = null;
    private Image numberSheet = null;
    private Graphics graphics = null;
    public static boolean debugMode;
    private byte[][] layoutRects = null;
    private byte[][] listRects = null;
    private short[][][] frameRects = new short[6][][];
    private byte[][][][] frameData = new byte[6][][][];
    private int phase = 0;
    private int dirtyFlags = 0;
    private byte gameState = 0;
    private byte gearCount = 0;
    private short distance = 0;
    private byte bannerTimer = 0;
    /**
     * Car indices in ranking order, with -1 marking a free slot. lapTimes holds the matching score
     * at the same index.
     */
    private byte[] fuelBuffer = null;
    private int[] lapTimes = null;
    private byte levelIndex = 0;
    private int bestTime = 0;
    private short coins = 0;
    private byte boostLeft = 0;
    private byte[] highlightLines = new byte[12];
    private byte[] hudLinesB = new byte[4];
    private byte[] allCarIds = null;
    private byte[][] entryRows = null;
    private boolean[] checkedFlags = new boolean[4];
    private boolean dirtyFlag = false;
    private byte currentIndex = -1;
    private byte helpPage = 0;
    private byte helpIndex = -1;
    private int[][] highScores = null;
    private String[][] labels = null;
    private Form form = null;
    private Alert alert;
    private Command okCommand = null;
    private TextField nameField = null;
    private byte selectedItem2 = -1;
    public byte[] digits = new byte[4];
    private byte currentCar = 0;
    public static byte keyState;
    private long elapsedTicks2 = 0;
    public byte gameMode = 0;
    private byte focusIndex = -1;

    // Creates the player's car first, then one opponent for each enemy id of the level.
    private void setupCars() {
        // Drops the old arrays first so they can be reclaimed before the new ones are allocated.
        headImages = null;
        carSprites2 = null;
        int entrants = 1;
        int[] enemyIds = this.stage.getEnemyIds(this.levelIndex);
        // When the previous command is 5, only the player's car is created and enemy ids are
        // ignored. A null enemy list likewise means no opponents.
        if (this.stage.getPreviousCommand() != 5) {
            entrants = 1 + (enemyIds == null ? 0 : enemyIds.length);
        }
        this.fuelBuffer = new byte[entrants];
        this.lapTimes = new int[entrants];
        this.headImages = new Image[entrants];
        for (int i = 0; i < this.fuelBuffer.length; i++) {
            this.fuelBuffer[i] = -1;
        }
        this.carSprites2 = new Racer[entrants];
        if (this.stage.getUserId(this.levelIndex) == 0) {
            // userId 0 means the player's own chosen car. Its sprite index and last argument are
            // both the chosen car id minus 1.
            this.carSprites2[0] = new Racer((byte) (this.allCarIds[this.currentCar] - 1), true, this.entryRows[this.currentCar], this, (byte) (this.allCarIds[this.currentCar] - 1));
            this.headImages[0] = UiCanvas.loadImage("/res/headimg/1.png");
            this.bridgeImage = UiCanvas.loadImage("/res/tooleffect/skill/s1.png");
            loadCarImage(this.allCarIds[this.currentCar]);
        } else if (this.stage.getUserId(this.levelIndex) != 2 && this.stage.getUserId(this.levelIndex) != 3) {
            // Ids above 24 all share sprite index 24 and car image 25.
            this.carSprites2[0] = new Racer((byte) (this.stage.getUserId(this.levelIndex) > 24 ? 24 : this.stage.getUserId(this.levelIndex) - 1), true, null, this, (byte) (this.stage.getUserId(this.levelIndex) - 1));
            this.bridgeImage = UiCanvas.loadImage("/res/tooleffect/skill/s2.png");
            this.headImages[0] = UiCanvas.loadImage("/res/headimg/2.png");
            loadCarImage(this.stage.getUserId(this.levelIndex) > 24 ? 25 : this.stage.getUserId(this.levelIndex));
        } else {
            this.carSprites2[0] = new Racer((byte) (this.stage.getUserId(this.levelIndex) > 24 ? 24 : this.stage.getUserId(this.levelIndex) - 1), true, null, this, (byte) (this.stage.getUserId(this.levelIndex) - 1));
            this.headImages[0] = UiCanvas.loadImage("/res/headimg/1.png");
            this.bridgeImage = UiCanvas.loadImage("/res/tooleffect/skill/s1.png");
            loadCarImage(this.stage.getUserId(this.levelIndex) > 24 ? 25 : this.stage.getUserId(this.levelIndex));
        }
        byte[] elems = null;
        if (this.currentIndex == 0 || this.currentIndex == 3 || this.currentIndex == 5 || this.currentIndex == 7 || this.currentIndex == 10) {
            elems = GameConfig.headTiles[2];
        }
        for (int i = 1; i < this.carSprites2.length; i++) {
            // The head tiles chosen above go only to the first opponent.
            if (i > 1) {
                elems = null;
            }
            int index;
            // Opponent ids above 29 go through carIndexTable, ids 25..29 share sprite 24, and the
            // rest are 1-based.
            if (enemyIds[i - 1] > 29) {
                index = GameConfig.carIndexTable[enemyIds[i - 1] - 30];
            } else if (enemyIds[i - 1] > 24) {
                index = 24;
            } else {
                index = enemyIds[i - 1] - 1;
            }
            this.carSprites2[i] = new Racer((byte) index, false, elems, this, (byte) (enemyIds[i - 1] - 1));
            int forkIdx;
            // Opponents without a level index fall back to head image 3 for id 26 and head image 8
            // otherwise.
            if ((forkIdx = findLevelIndex(enemyIds[i - 1])) == -1) {
                if (enemyIds[i - 1] == 26) {
                    this.headImages[i] = UiCanvas.loadImage("/res/headimg/3.png");
                } else {
                    this.headImages[i] = UiCanvas.loadImage("/res/headimg/8.png");
                }
            } else {
                this.headImages[i] = UiCanvas.loadImage("/res/headimg/" + (forkIdx + 1) + ".png");
            }
            loadCarImage(index + 1);
        }
        for (int i = this.carSprites2.length - 1; i >= 0; i--) {
            this.carSprites2[i].reloadStats();
        }
        // Grid placement comes after every car is created and has reloaded its stats. Only then is
        // the player's car handed to the road.
        layoutTrack();
        this.game.setGame(this.carSprites2[0]);
        this.game.initBarriers(true);
    }

    public final void drawSpriteGroup(int x, int y, int id, boolean below) {
        byte bestKey = -1;
        int bestVal = 0;
        if (this.listRects == null) {
            return;
        }
        // Each entry is 5 bytes: [0] is an index into layoutRects, [1] and [2] are x and y
        // offsets, and [4] is the layer. The entry with the largest x offset sets the group width
        // as offset plus rect width. Half of that width is taken off x so the group is centred.
        for (int i = 0; i < this.listRects[id].length; i += 5) {
            if (bestKey < this.listRects[id][i + 1]) {
                bestKey = this.listRects[id][i + 1];
                bestVal = this.listRects[id][i + 1] + this.layoutRects[this.listRects[id][i]][2];
            }
        }
        for (int i = 0; i < this.listRects[id].length; i += 5) {
            byte layer = this.listRects[id][i + 4];
            // Rect bytes are stored signed, so negative values get 256 added to read them as
            // 0..255. For example, a stored -56 becomes 200. Layer 1 selects transform 2, layer 2
            // selects transform 1, and anything else selects 0. Unless below is set, the piece is
            // lifted by its own height.
            UiCanvas.drawImageRegionTransformed(this.graphics, this.badgeImage, this.layoutRects[this.listRects[id][i]][0] < 0 ? this.layoutRects[this.listRects[id][i]][0] + 256 : this.layoutRects[this.listRects[id][i]][0], this.layoutRects[this.listRects[id][i]][1] < 0 ? this.layoutRects[this.listRects[id][i]][1] + 256 : this.layoutRects[this.listRects[id][i]][1], this.layoutRects[this.listRects[id][i]][2] < 0 ? this.layoutRects[this.listRects[id][i]][2] + 256 : this.layoutRects[this.listRects[id][i]][2], this.layoutRects[this.listRects[id][i]][3] < 0 ? this.layoutRects[this.listRects[id][i]][3] + 256 : this.layoutRects[this.listRects[id][i]][3], x + this.listRects[id][i + 1] - (bestVal >> 1), y + this.listRects[id][i + 2] - (below ? 0 : this.layoutRects[this.listRects[id][i]][3]), layer == 1 ? 2 : layer == 2 ? 1 : 0);
        }
    }

    public final void drawTitleBadge(int x, int y, int id) {
        if (this.badgeImage == null) {
            return;
        }
        // Two copies of the same region leave an 8-pixel gap centred on x. The left one is drawn
        // with transform 2, and the right one plain.
        x -= 4;
        UiCanvas.drawImageRegionTransformed(this.graphics, this.badgeImage, GameConfig.badgeRects[id][0], GameConfig.badgeRects[id][1], GameConfig.badgeRects[id][2], GameConfig.badgeRects[id][3], x - GameConfig.badgeRects[id][4] - GameConfig.badgeRects[id][2], y + GameConfig.badgeRects[id][5], 2);
        x += 8;
        UiCanvas.drawImageRegion(this.graphics, this.badgeImage, GameConfig.badgeRects[id][0], GameConfig.badgeRects[id][1], GameConfig.badgeRects[id][2], GameConfig.badgeRects[id][3], x + GameConfig.badgeRects[id][4], y + GameConfig.badgeRects[id][5]);
    }

    public final void drawEffectFrames(int x, int y, int group, int anim, int frameId) {
        // Each frame entry is 4 bytes: a rect index, x offset, y offset and flip flag. A flag of 1
        // selects transform 2.
        for (int i = 0; i < this.frameData[group][anim][frameId].length; i += 4) {
            UiCanvas.drawImageRegionTransformed(this.graphics, this.effectSheets[group], this.frameRects[group][this.frameData[group][anim][frameId][i]][0], this.frameRects[group][this.frameData[group][anim][frameId][i]][1], this.frameRects[group][this.frameData[group][anim][frameId][i]][2], this.frameRects[group][this.frameData[group][anim][frameId][i]][3], x + this.frameData[group][anim][frameId][i + 1], y + (this.frameData[group][anim][frameId][i + 2] > 0 ? this.frameData[group][anim][frameId][i + 2] - 256 : this.frameData[group][anim][frameId][i + 2]), this.frameData[group][anim][frameId][i + 3] == 1 ? 2 : 0);
        }
    }

    public final void drawSkillIcon(int x, int y, int id, int index) {
        // Centred on x. The id argument is not read.
        UiCanvas.drawImageRegion(this.graphics, this.effectSheets[3], this.frameRects[3][index][0], this.frameRects[3][index][1], this.frameRects[3][index][2], this.frameRects[3][index][3], x - this.frameRects[3][index][2] / 2, y);
    }

    public final void drawButtonA(int x, int y, int blink, int type) {
        // buttonRects holds 8 entries per type and 2 per blink state, so blink runs 0..3. For
        // example, type 1 with blink 2 uses entry 12 here and 13 in drawButtonB. A is drawn ending
        // at y and B starting at y.
        UiCanvas.drawImageRegion(this.graphics, this.buttonSheet2, GameConfig.buttonRects[(type << 3) + (blink << 1)][0], GameConfig.buttonRects[(type << 3) + (blink << 1)][1], GameConfig.buttonRects[(type << 3) + (blink << 1)][2], GameConfig.buttonRects[(type << 3) + (blink << 1)][3], x - GameConfig.buttonRects[(type << 3) + (blink << 1)][2] / 2, y - GameConfig.buttonRects[(type << 3) + (blink << 1)][3]);
    }

    public final void drawButtonB(int x, int y, int blink, int type) {
        UiCanvas.drawImageRegion(this.graphics, this.buttonSheet2, GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][0], GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][1], GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][2], GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][3], x - GameConfig.buttonRects[(type << 3) + (blink << 1) + 1][2] / 2, y);
    }

    public final void markIdleCars(Racer mine) {
        for (int i = 0; i < this.carSprites2.length; i++) {
            if (this.carSprites2[i] != mine && this.carSprites2[i].effectTimers[0] == 0) {
                // Bit 0x80 marks every other car whose first effect timer has run out.
                this.carSprites2[i].effectFlags |= 0x80;
            }
        }
    }

    public final void activateLeader() {
        this.carSprites2[0].triggerBoost();
    }

    private void steerCar(int index) {
        // While effectTimers[3] is set, steering is reversed. A car more than 20 left or right of
        // centre is pushed the other way than in the normal case.
        if (this.carSprites2[index].effectTimers[3] != 0 && this.carSprites2[index].getDistance() < -20) {
            this.carSprites2[index].applySteer((byte) 2);
        } else if (this.carSprites2[index].effectTimers[3] != 0 && this.carSprites2[index].getDistance() > 20) {
            this.carSprites2[index].applySteer((byte) 4);
        } else if (this.carSprites2[index].getDistance() < -20) {
            this.carSprites2[index].applySteer((byte) 4);
        } else if (this.carSprites2[index].getDistance() > 20) {
            this.carSprites2[index].applySteer((byte) 2);
        } else {
            this.carSprites2[index].applySteer((byte) 1);
        }
        for (int i = 1; i < this.carSprites2.length; i++) {
            // The gap counts whole laps as pathLength segments. For example, with a path length of
            // 100, an opponent one lap ahead at segment 10 against the player at segment 90 gives
            // 100+10-90=20. A handicap applies only to cars whose variant is within 2 of the
            // player's.
            int gap = (this.carSprites2[i].getLap() - this.carSprites2[0].getLap()) * this.game.getPathLength() + this.carSprites2[i].segment - this.carSprites2[0].segment;
            if (UiCanvas.abs(this.carSprites2[i].variant - this.carSprites2[0].variant) < 3) {
                this.carSprites2[i].setHandicap(gap);
            } else {
                this.carSprites2[i].setHandicap(0);
            }
        }
    }

    private void applySkill(int index) {
        // With a score of 100 in the phase resetRace sets, the car gets status 4 and its nitro
        // reset instead of using an item.
        if (this.carSprites2[index].getScore() == 100 && this.phase == GameConfig.maxRounds) {
            this.carSprites2[index].addStatus((byte) 4);
            this.carSprites2[index].resetNitro();
            return;
        }
        if (this.carSprites2[index].itemQueue[1][0] != -1) {
            switch (this.carSprites2[index].itemQueue[1][0]) {
                case 0:
                case 1:
                case 2:
                case 7:
                    // Items 0, 1, 2 and 7 take no target.
                    this.carSprites2[index].applyItem(null);
                    return;
                case 3:
                    // Item 3 is skipped entirely while bit 2 of itemFlags is set.
                    if ((this.carSprites2[index].itemFlags & 2) == 2) {
                        return;
                    }
                    // Scans from 19 segments ahead down to 3 ahead, wrapping round the path.
                    // applyItem is called for every car found there, so several cars can be hit
                    // and the nearest one is handled last.
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    return;
                case 4:
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    return;
                case 5:
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    return;
                case 6:
                    for (int i = 19; i > 2; i--) {
                        for (int j = 0; j < this.carSprites2.length; j++) {
                            if (this.carSprites2[j].segment == this.game.wrapIndex(i + this.carSprites2[index].segment)) {
                                this.carSprites2[index].applyItem(this.carSprites2[j]);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void loadCarImage(int id) {
        // Ids 24..28 all share car_25.png. Larger ids are mapped through carIndexTable. Each image
        // is loaded only once and cached at id-1.
        if (id > 28) {
            id = GameConfig.carIndexTable[id - 28] + 1;
        } else if (id > 23) {
            id = 25;
        }
        if (this.carImages3[id - 1] == null) {
            this.carImages3[id - 1] = UiCanvas.loadImage("/res/car_" + id + ".png");
        }
    }

    private Image getCarImage(int id) {
        // Takes a 0-based index, and every index from 24 up returns the shared image.
        return this.carImages3[id < 24 ? id : 24];
    }

    public final void addQueueItem(byte id, int extra) {
        // Gives the id the first free slot. If every slot is taken, the id is dropped without
        // notice.
        for (int i = 0; i < this.fuelBuffer.length; i++) {
            if (this.fuelBuffer[i] == -1) {
                this.fuelBuffer[i] = id;
                this.lapTimes[i] = extra;
                return;
            }
        }
    }

    public final void sortQueue() {
        int j = this.fuelBuffer.length - 1;
        for (int k = 0; k < this.fuelBuffer.length; k++) {
            if (this.fuelBuffer[k] == -1) {
                j = k;
                break;
            }
        }
        // Inserts each running car into the ranking, ordered by ascending rank score.
        for (int i = 0; i < this.carSprites2.length; i++) {
            if (!this.carSprites2[i].finished) {
                int next = this.carSprites2[i].getRankScore();
                int sortPos;
                for (sortPos = j; sortPos < this.lapTimes.length; sortPos++) {
                    if (this.fuelBuffer[sortPos] == -1) {
                        this.lapTimes[sortPos] = next;
                        this.fuelBuffer[sortPos] = (byte) i;
                        break;
                    }
                    // A smaller score takes this slot. The displaced id and score are then carried
                    // down one slot at a time until a free slot absorbs the last of them.
                    if (this.lapTimes[sortPos] > next) {
                        int variant = this.lapTimes[sortPos];
                        this.lapTimes[sortPos] = next;
                        byte base = this.fuelBuffer[sortPos];
                        this.fuelBuffer[sortPos] = (byte) i;
                        next = base;
                        for (int k = sortPos + 1; k < this.lapTimes.length; k++) {
                            if (this.fuelBuffer[k] == -1) {
                                this.lapTimes[k] = variant;
                                this.fuelBuffer[k] = (byte) next;
                                break;
                            }
                            int variantNext = this.lapTimes[k];
                            this.lapTimes[k] = variant;
                            variant = variantNext;
                            int baseNext = this.fuelBuffer[k];
                            this.fuelBuffer[k] = (byte) next;
                            next = baseNext;
                        }
                        break;
                    }
                }
            }
        }
        // In mode 1 with four cars, car 1 is put in first place whenever neither car 0 nor car 1
        // already leads. It swaps places with whichever car was leading.
        if (this.gameMode == 1 && this.carSprites2.length == 4 && this.fuelBuffer[0] != 1 && this.fuelBuffer[0] != 0) {
            for (int j2 = 1; j2 < this.fuelBuffer.length; j2++) {
                if (this.fuelBuffer[j2] == 1) {
                    byte leading = this.fuelBuffer[0];
                    this.fuelBuffer[0] = 1;
                    this.fuelBuffer[j2] = leading;
                    return;
                }
            }
        }
    }

    private void resetRace() {
        // Every slot must be freed before sortQueue rebuilds the ranking.
        for (int i = 0; i < this.fuelBuffer.length; i++) {
            this.fuelBuffer[i] = -1;
        }
        this.gearCount = 0;
        this.distance = 0;
        this.bannerTimer = 0;
        for (int i = this.carSprites2.length - 1; i >= 0; i--) {
            this.carSprites2[i].resetAll();
            this.carSprites2[i].reloadStats();
        }
        layoutTrack();
        this.phase = GameConfig.maxRounds;
        this.dirtyFlags = 0;
        this.gameState = 1;
        keyState = -1;
        this.elapsedTicks2 = 0;
        this.driver.reset();
        this.game.resetHazardKinds();
        // In mode 2, a skill whose column 4 is non-zero starts the player with item 7 and a second
        // field of 3. Mode 2 without one clears the digits instead.
        if (this.gameMode == 2 && GameConfig.skillTable[this.selectedItem2][4] != 0) {
            this.carSprites2[0].itemQueue[1][0] = 7;
            this.carSprites2[0].itemQueue[1][1] = 3;
        } else if (this.gameMode == 2) {
            for (int j = 0; j < this.digits.length; j++) {
                this.digits[j] = 0;
            }
        }
        this.focusIndex = -1;
        this.coins = 0;
        this.boostLeft = 0;
    }

    // Places the cars on the starting grid, working forward from the last car.
    private void layoutTrack() {
        // Builds the grid backwards from the last car. For example, with screenWidth 240 and four
        // cars, the last car goes at segment pathLength-3 with offset 60. The next two cars sit 3
        // segments further back each, at offsets -60 and 60. The player sits 1 segment further
        // back, at offset 0.
        int offsetRow = Road.screenWidth >> 2;
        int j = this.carSprites2.length - 1;
        this.carSprites2[this.carSprites2.length - 1].segment = this.game.getPathLength() - 3;
        this.carSprites2[this.carSprites2.length - 1].variant = 1;
        this.carSprites2[this.carSprites2.length - 1].distance = offsetRow;
        offsetRow = offsetRow - (Road.screenWidth >> 1);
        for (int i = this.carSprites2.length - 2; i >= 0; i--) {
            // Only cars before the last get a heading. A mapType outside 0..5 leaves their heading
            // unchanged.
            switch (this.game.mapType) {
                case 0:
                case 1:
                    this.carSprites2[i].heading = 90;
                    break;
                case 2:
                    this.carSprites2[i].heading = 38;
                    break;
                case 3:
                    this.carSprites2[i].heading = 0;
                    break;
                case 4:
                    this.carSprites2[i].heading = 270;
                    break;
                case 5:
                    this.carSprites2[i].heading = 210;
            }
            this.carSprites2[i].segment = this.carSprites2[i + 1].segment - j;
            this.carSprites2[i].distance = offsetRow;
            // Variant counts up from 1 at the last car, so the player ends with variant equal to
            // the car count. steerCar compares these variants.
            this.carSprites2[i].variant = (byte) (this.carSprites2.length - i);
            // The player's car is always centred (distance 0) and the method returns here. So the
            // two calls after the loop run only when there is a single car.
            if (i == 0) {
                this.carSprites2[i].distance = 0;
                this.carSprites2[i].segment = this.carSprites2[i + 1].segment - j;
                this.game.updatePosition();
                return;
            } else {
                offsetRow = offsetRow - (Road.screenWidth >> 1);
                // Unary minus binds before the shift, so this compares against (-screenWidth)>>2.
                // When the lateral offset passes the left quarter it wraps back to the right
                // quarter. The segment gap then shrinks by half the car count, but never below 1.
                if (offsetRow < -Road.screenWidth >> 2) {
                    offsetRow = Road.screenWidth >> 2;
                    j -= this.carSprites2.length / 2;
                    if (j < 1) {
                        j = 1;
                    }
                }
            }
        }
        this.game.updatePosition();
        this.game.arrowAngle = this.game.getHeading();
    }

    public final void commandAction(Command command, Displayable s) {
        if (command == this.okCommand) {
            String name = this.nameField.getString();
            // The limit counts bytes in the platform's default encoding, not characters. A name of
            // multi-byte characters therefore reaches the limit sooner.
            int len = name.getBytes().length;
            if (len > 4) {
                if (this.alert == null) {
                    this.alert = new Alert("提示", "不能超过4个字", null, AlertType.WARNING);
                }
                this.alert.setTimeout(1000);
                // After the alert's 1000 ms timeout the display returns to the name form.
                this.display.setCurrent(this.alert, this.form);
                return;
            }
            for (int i = 0; i < this.highScores[this.helpPage].length; i++) {
                // The new time goes into the first free slot (-1). When the table is full, it
                // overwrites the last slot.
                if (this.highScores[this.helpPage][i] == -1 || i == this.highScores[this.helpPage].length - 1) {
                    this.highScores[this.helpPage][i] = this.carSprites2[0].getLapTime();
                    this.labels[this.helpPage][i] = name;
                    this.helpIndex = (byte) i;
                    break;
                }
            }
            int j;
            // Selection sort by ascending time that never picks a free slot. helpIndex follows the
            // new entry when it moves to the front of a swap.
            for (int i = 0; i < this.highScores[this.helpPage].length - 1; i++) {
                j = i;
                for (int k = i + 1; k < this.highScores[this.helpPage].length; k++) {
                    if (this.highScores[this.helpPage][k] != -1 && this.highScores[this.helpPage][j] > this.highScores[this.helpPage][k]) {
                        j = k;
                    }
                }
                if (j != i) {
                    if (this.helpIndex == j) {
                        this.helpIndex = (byte) i;
                    }
                    int highScore = this.highScores[this.helpPage][j];
                    this.highScores[this.helpPage][j] = this.highScores[this.helpPage][i];
                    this.highScores[this.helpPage][i] = highScore;
                    String name2 = this.labels[this.helpPage][j];
                    this.labels[this.helpPage][j] = this.labels[this.helpPage][i];
                    this.labels[this.helpPage][i] = name2;
                }
            }
            saveHighScores();
            setDialog(2, null);
            this.display.setCurrent(this);
            this.active2 = true;
        }
    }

    private byte shuffleRandomA() {
        for (int i = 0; i < this.highlightLines.length; i++) {
            // Restarts from the identity order so each shuffle is independent of the last.
            this.highlightLines[i] = (byte) i;
        }
        for (int i = 0; i < this.highlightLines.length; i++) {
            int rand = UiCanvas.randomInRange(i, GameConfig.shuffleSize.length);
            byte temp = this.highlightLines[i];
            this.highlightLines[i] = this.highlightLines[rand];
            this.highlightLines[rand] = temp;
        }
        return (byte) UiCanvas.randomInRange(3, GameConfig.shuffleSize.length);
    }

    private byte shuffleRandomB() {
        for (int i = 0; i < this.hudLinesB.length; i++) {
            this.hudLinesB[i] = (byte) i;
        }
        for (int i = 0; i < this.hudLinesB.length; i++) {
            int rand = UiCanvas.randomInRange(i, this.hudLinesB.length);
            byte temp = this.hudLinesB[i];
            this.hudLinesB[i] = this.hudLinesB[rand];
            this.hudLinesB[rand] = temp;
        }
        return (byte) UiCanvas.randomInRange(0, this.hudLinesB.length);
    }

    public final void drawNumber(int x, int y) {
        // Only 1 or 10 is drawn. For 10, the units glyph 0 is centred and glyph 1 is placed left
        // of it by the width of glyph 0.
        int number = this.gameMode == 2 ? 1 : 10;
        UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[number % 10][0], GameConfig.numberRects[number % 10][1], GameConfig.numberRects[number % 10][2], GameConfig.numberRects[number % 10][3], x - (GameConfig.numberRects[number % 10][2] >> 1), y);
        if (number >= 10) {
            UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[1][0], GameConfig.numberRects[1][1], GameConfig.numberRects[1][2], GameConfig.numberRects[1][3], x - (GameConfig.numberRects[1][2] >> 1) - GameConfig.numberRects[0][2], y);
        }
    }

    public final void drawDoubleNumber(int x, int y, int value) {
        // Glyph 10 and glyph value+11 are centred together as one pair, so value+11 must stay
        // inside numberRects.
        int width = GameConfig.numberRects[10][2] + GameConfig.numberRects[value + 11][2];
        UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[10][0], GameConfig.numberRects[10][1], GameConfig.numberRects[10][2], GameConfig.numberRects[10][3], x - (width >> 1), y);
        UiCanvas.drawImageRegion(this.graphics, this.numberSheet, GameConfig.numberRects[value + 11][0], GameConfig.numberRects[value + 11][1], GameConfig.numberRects[value + 11][2], GameConfig.numberRects[value + 11][3], x - (width >> 1) + GameConfig.numberRects[10][2], y);
    }

    private void drawOutlinedText(String text, int x, int y) {
        // The four diagonal copies in the outline colour go first so that the text drawn last sits
        // on top.
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x - 1, y - 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x + 1, y - 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x - 1, y + 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.outlineColor, x + 1, y + 1);
        UiCanvas.drawText(text, this.graphics, GameConfig.textColor, x, y);
    }

    private void unlockItem(byte id) {
        // Each tutorial line shows once, and the flag is saved right away. Id 1 sets dirtyFlag on
        // every call.
        if (!this.checkedFlags[id]) {
            setDialog(26, GameConfig.tutorialLines[id]);
            this.checkedFlags[id] = true;
            saveProgress();
        }
        if (id == 1) {
            this.dirtyFlag = true;
        }
    }

    protected final void hideNotify() {
        // Stored data is flushed before the screen is marked inactive.
        flushStore();
        this.active2 = false;
    }

    protected final void showNotify() {
    }
}
