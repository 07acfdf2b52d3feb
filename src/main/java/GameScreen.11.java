import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that owns screen switching and the frame loop. enterState() swaps the resources held in
 * the image and table fields below, and run() paces the frames.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {
    private Image blackCircleImg;
    private Image helpTitleImg;
    private Image yesOrNoImg;
    private CarMidlet midlet = null;
    public Road game = null;
    private Racer[] carSprites2 = null;
    private ScoreGauge driver = null;
    private TaskScript stage = null;
    private boolean paused = false;
    private boolean paused2 = false;
    private Display display = null;
    private boolean active2 = true;
    private Font font = null;
    private Thread thread = null;
    private Image titleImage = null;
    private Image titleFrameImage = null;
    private Image imgFrame = null;
    private Image menuImage = null;
    private Image gameStartImage = null;
    private Image moneyNumImage = null;
    private Image speedNumImage = null;
    private Image listImage = null;
    private Image otherImage = null;
    private Image loopImage = null;
    private Image chooseMenImg = null;
    private Image[] teamSignImages = new Image[6];
    private Image[] carImages = new Image[13];
    private Image[] selectHeadImages = new Image[7];
    private Image clipImage = null;
    private Image selectRectImage = null;
    private Image[] shopCarImages = null;
    private Image[] attrNumImages = new Image[3];
    private Image shopImage = null;
    private Image selectCarImage = null;
    private Image taskSelectImage = null;
    private Image chooseEnemyImage = null;
    private Image selectEnemyImage = null;
    private Image nameWordImage = null;
    private Image bulletImage = null;
    private Image wordImage = null;
    private Image toolImage = null;
    private Image skillImage = null;
    private Image rectImage = null;
    private Image[] mapArrowImages = new Image[2];
    private Image bigMapSelectImg = null;
    private Image mapOtherImage = null;
    private Image smallMapNameImage = null;
    private Image[] smallMapImages = new Image[6];
    private Image loadingImage = null;
    private Image arkImg = null;
    private Image smallToolImage = null;
    private Image coinImage = null;
    private Image aimImg = null;
    private Image leftMenuImg = null;
    private Image[] carImages3 = new Image[25];
    private Image carSprites = null;
    private Image bannerImage2 = null;
    private Image[] headImages = null;
    private Image backImg = null;
    private Image roadMoneyImage = null;
    private Image[] otherWordImages = new Image[2];
    private Image maxAcceImage = null;
    private Image skillPanelImage = null;
    private Image skillIconImage = null;
    private Image winImage = null;
    private Image showDirImage = null;
    private Image turnImage = null;
    private Image menuBackImage = null;
    private Image cornerImage = null;
    private Image skillFullImage = null;
    private Image[] buttonImages2 = new Image[3];
    private Image bodyImage = null;
    private Image carAcceImg = null;
    private Image bonusImage = null;
    private Image armImage = null;
    private Image badImg = null;
    private Image carHitImg = null;
    private Image carFountImg = null;
    private Image[] effectSheets = new Image[5];
    private Image lineImage = null;
    private Image helpImage = null;
    private Image toolWordImage = null;
    private int frameCount = 0;
    public static boolean debugMode;
    private byte pendingScreen = -1;
    private byte[][] layoutRects = null;
    private byte[][] listRects = null;
    private short[][][] frameRects = new short[6][][];
    private byte[][][][] frameData = new byte[6][][][];
    private int stateTicks = 0;
    private int phase = 0;
    private int lastScreenId = -1;
    private int elapsedTicks = 0;
    private int dirtyFlags = 0;
    private int screenMode = 0;
    private int flags = 0;
    private byte gameState = 0;
    private boolean active = true;
    private byte[] filteredCarIds = null;
    private boolean finished = false;
    private byte gearCount = 0;
    private short distance = 0;
    private short bannerX = 0;
    private byte bannerTimer = 0;
    private byte[] fuelBuffer = null;
    private int[] lapTimes = null;
    private byte levelIndex = 0;
    private short coins = 0;
    private byte boostLeft = 0;
    private byte barFrame = 0;
    private boolean[][] achieved = null;
    private boolean[] alive = null;
    private boolean[] checkedFlags = null;
    private int unlockedLevels;
    private int carCount = 0;
    private byte[] allCarIds = null;
    private boolean dirtyFlag = false;
    private short scrollOffset = 0;
    private byte energy = 0;
    private byte hitCount = 0;
    private byte lapCount = 0;
    private byte menuIndex = -1;
    private byte menuHalfCount = 0;
    private byte menuVisibleCount = 0;
    private byte menuOffset = 0;
    private byte menuScroll = 0;
    private short menuTimer = 0;
    private byte[] itemIndices = null;
    private byte animFrame = 0;
    private long startTime = 0L;
    private short scrollX = 0;
    private byte[] lockProgress = null;
    private boolean[] lockFlags = null;
    private byte currentIndex = -1;
    private byte highlightLevel = 0;
    private byte menuCursor = 0;
    private String[][] helpText = null;
    private byte helpPage = 0;
    private byte visibleRows = 0;
    private byte[] shopCarIds = null;
    private byte shopCursor = 0;
    private byte attrCount = 0;
    private byte attrCursor = 0;
    private byte listTop = 0;
    private byte listCursor = 0;
    private String playerName = null;
    private short nameLen = 0;
    private byte selectedTask = -1;
    private byte firstOpenTask = 0;
    private short taskScroll = 0;
    private byte mapNumber = 0;
    public byte[] digits = new byte[4];
    private boolean bonusFlag = false;
    private short slideOffset = 0;
    private String titleText = null;
    private String subtitleText = null;
    private byte selectedCar = 0;
    private byte difficulty = 7;
    private byte menuStep = 0;
    private byte carListIndex = 0;
    private byte selectionStep = 0;
    private byte opponentCount = 1;
    private byte mapNo = 0;
    private short bounceTimer = 0;
    private byte currentCar = 0;
    public static byte keyState;
    private long startTime2 = 0L;
    private long elapsedTicks2 = 0L;
    public byte gameMode = 0;
    private int[] barWidths = new int[7];
    private int[] barMax = new int[7];
    private int[] barValues = new int[7];
    private byte focusIndex = -1;

    /**
     * Switches to screenId. It resets per-screen counters, releases the previous screen's
     * resources (except for the story continuation screens), then loads what the new screen needs,
     * calling yieldFrame() between groups of loads. Two branches recurse into enterState and
     * return, so the rest of this call is done by the inner call.
     */
    private void enterState(int screenId) {
        flushStore();
        dirtyFlag = false;
        coins = 0;
        boostLeft = 0;
        if (titleText != null) {
            titleText = null;
        }
        if (subtitleText != null) {
            subtitleText = null;
        }
        lastScreenId = -1;
        animFrame = 0;
        System.gc();
        // The loading and back images are loaded once and never cleared in the release block, so
        // they stay across screens.
        if (loadingImage == null) {
            loadingImage = loadImage("/res/loading.png");
        }
        if (backImg == null) {
            backImg = loadImage("/res/back.png");
        }
        // The phase is set to the loading screen before anything is released or loaded. Only the
        // slide-in and stay branches replace it in this method.
        this.phase = GameConfig.SCREEN_LOADING;
        yieldFrame();
        flags = 0;
        elapsedTicks = 0;
        dirtyFlags = 0;
        bonusFlag = false;
        int mapId = 0;
        pendingScreen = 2;
        // Release the resources of the previous screen unless a story race continues
        if (screenId != GameConfig.SCREEN_STORY_RACE && screenId != GameConfig.SCREEN_STORY_TALK
                && screenId != GameConfig.SCREEN_MAP_SWITCH) {
            // The story race, story talk and map switch branches below go on using stage, game and
            // carSprites2. Clearing them here would leave those branches with no script, road or
            // racers.
            stage = null;
            GameScreen screen = this;
            carSprites2 = null;
            screen.game = null;
            System.gc();
            for (int i = 0; i < screen.effectSheets.length; i++) {
                screen.effectSheets[i] = null;
                screen.frameRects[i] = null;
                screen.frameData[i] = null;
            }
            screen.lineImage = null;
            screen.layoutRects = null;
            screen.listRects = null;
            screen.roadMoneyImage = null;
            screen.titleImage = null;
            screen.menuBackImage = null;
            screen.titleFrameImage = null;
            screen.cornerImage = null;
            screen.imgFrame = null;
            screen.menuImage = null;
            screen.gameStartImage = null;
            screen.showDirImage = null;
            screen.moneyNumImage = null;
            screen.speedNumImage = null;
            screen.listImage = null;
            screen.otherImage = null;
            screen.loopImage = null;
            screen.chooseMenImg = null;
            screen.maxAcceImage = null;
            screen.skillPanelImage = null;
            screen.skillIconImage = null;
            screen.skillFullImage = null;
            screen.bodyImage = null;
            screen.carAcceImg = null;
            screen.bonusImage = null;
            screen.badImg = null;
            screen.armImage = null;
            screen.carFountImg = null;
            screen.turnImage = null;
            screen.helpImage = null;
            screen.carHitImg = null;
            System.gc();
            for (int i = 0; i < screen.teamSignImages.length; i++) {
                screen.teamSignImages[i] = null;
            }
            for (int i = 0; i < screen.effectSheets.length; i++) {
                screen.effectSheets[i] = null;
            }
            for (int i = 0; i < screen.otherWordImages.length; i++) {
                screen.otherWordImages[i] = null;
            }
            if (screen.carImages != null) {
                for (int i = 0; i < screen.carImages.length; i++) {
                    screen.carImages[i] = null;
                }
            }
            for (int i = 0; i < screen.selectHeadImages.length; i++) {
                screen.selectHeadImages[i] = null;
            }
            for (int i = 0; i < screen.buttonImages2.length; i++) {
                screen.buttonImages2[i] = null;
            }
            screen.clipImage = null;
            System.gc();
            screen.selectRectImage = null;
            if (screen.shopCarImages != null) {
                for (int i = 0; i < screen.shopCarImages.length; i++) {
                    screen.shopCarImages[i] = null;
                }
                screen.shopCarImages = null;
            }
            System.gc();
            for (int i = 0; i < screen.attrNumImages.length; i++) {
                screen.attrNumImages[i] = null;
            }
            if (screen.headImages != null) {
                for (int i = 0; i < screen.headImages.length; i++) {
                    screen.headImages[i] = null;
                }
                screen.headImages = null;
            }
            screen.shopImage = null;
            screen.selectCarImage = null;
            screen.taskSelectImage = null;
            System.gc();
            screen.chooseEnemyImage = null;
            screen.selectEnemyImage = null;
            screen.nameWordImage = null;
            screen.bulletImage = null;
            System.gc();
            screen.wordImage = null;
            screen.toolImage = null;
            screen.skillImage = null;
            screen.rectImage = null;
            for (int i = 0; i < screen.mapArrowImages.length; i++) {
                screen.mapArrowImages[i] = null;
            }
            screen.bigMapSelectImg = null;
            screen.mapOtherImage = null;
            System.gc();
            screen.smallMapNameImage = null;
            for (int i = 0; i < screen.smallMapImages.length; i++) {
                screen.smallMapImages[i] = null;
            }
            screen.arkImg = null;
            screen.smallToolImage = null;
            screen.coinImage = null;
            screen.aimImg = null;
            for (int i = 0; i < screen.carImages3.length; i++) {
                screen.carImages3[i] = null;
            }
            screen.carSprites = null;
            screen.layoutRects = null;
            screen.listRects = null;
            screen.bannerImage2 = null;
            System.gc();
            screen.yieldFrame();
        }
        // The progress arrays achieved, alive, checkedFlags, lockProgress and lockFlags are not
        // touched by the release block, so they survive the switch.
        active = true;
        reset((short) -1);
        if (screenId == GameConfig.SCREEN_MENU) {
            helpPage = 0;
            cornerImage = loadImage("/res/bianjiao.png");
            yieldFrame();
            gameStartImage = loadImage("/res/gamestart.png");
            yieldFrame();
            menuBackImage = loadImage("/res/menuback.png");
            yieldFrame();
            gameMode = 0;
            finished = false;
            menuImage = loadImage("/res/menu.png");
            yieldFrame();
            smallMapNameImage = loadImage("/res/smallmap/smallmapname.png");
            yieldFrame();
            smallToolImage = loadImage("/res/smalltool.png");
            yieldFrame();
            moneyNumImage = loadImage("/res/moneynum.png");
            yieldFrame();
            turnImage = loadImage("/res/trun.png");
            yieldFrame();
            helpImage = loadImage("/res/help.png");
            yieldFrame();
            itemIndices = new byte[10];
            loadHighScores();
            loadBase();
            // + binds tighter than >>, so this is ((320 - 2a) / b + 1) halved. For example, a = 40
            // and b = 48 give (240 / 48 + 1) >> 1 = 3.
            menuHalfCount = (byte) ((320 - (GameConfig.skinRectTable[0][3] << 1)) / GameConfig.skinRectTable[1][3] + 1 >> 1);
            menuVisibleCount = menuHalfCount;
            menuScroll = 0;
            menuOffset = 0;
            menuTimer = 500;
            menuIndex = -1;
            pendingScreen = 1;
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_CAR_SHOP) {
            otherWordImages[1] = loadImage("/res/otherword2.png");
            chooseMenImg = loadImage("/res/choosemen.png");
            wordImage = loadImage("/res/word.png");
            yieldFrame();
            shopImage = loadImage("/res/shop.png");
            moneyNumImage = loadImage("/res/moneynum.png");
            yieldFrame();
            attrNumImages[0] = loadImage("/res/attnum1.png");
            attrNumImages[1] = loadImage("/res/attnum2.png");
            attrNumImages[2] = loadImage("/res/attnum3.png");
            loadShop();
            // shopCarIds is filled by loadShop() just above. It must hold at least one id, because
            // barMax is read from shopCarIds[0].
            shopCarImages = new Image[shopCarIds.length];
            nameWordImage = loadImage("/res/nameword.png");
            for (int i = 0; i < shopCarImages.length; i++) {
                // Shop ids start at 0 while the files start at 1, so id 0 loads /res/car/1.png.
                shopCarImages[i] = loadImage(new StringBuffer("/res/car/").append(shopCarIds[i] + 1).append(".png").toString());
                yieldFrame();
            }
            shopCursor = 0;
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barValues[i] = 0;
                barMax[i] = GameConfig.carSpecTable[shopCarIds[0]][i];
            }
            yieldFrame();
            attrCount = 7;
            attrCursor = 0;
            // This is the rows that fit in 310 after subtracting the three table heights and 10,
            // plus one. For example, 30, 20, 30 and a row height of 40 give (310 - 30 - 60) / 40 +
            // 1 = 6.
            visibleRows = (byte) ((310 - GameConfig.engineRectTable[2][3] - (10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3])) / GameConfig.engineRectTable[1][3] + 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TOOL_SHOP) {
            otherWordImages[1] = loadImage("/res/otherword2.png");
            yieldFrame();
            toolImage = loadImage("/res/tool.png");
            moneyNumImage = loadImage("/res/moneynum.png");
            shopImage = loadImage("/res/shop.png");
            yieldFrame();
            wordImage = loadImage("/res/word.png");
            selectEnemyImage = loadImage("/res/selectenemy.png");
            // No extra row is added here. With 30 and 40 this gives (228 - 30) / 40 = 4.
            visibleRows = (byte) ((228 - GameConfig.engineRectTable[2][3]) / GameConfig.engineRectTable[1][3]);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_GARAGE) {
            yieldFrame();
            carListIndex = 0;
            otherWordImages[0] = loadImage("/res/otherword1.png");
            chooseMenImg = loadImage("/res/choosemen.png");
            yieldFrame();
            toolImage = loadImage("/res/tool.png");
            playerName = "";
            nameLen = 0;
            nameWordImage = loadImage("/res/nameword.png");
            shopImage = loadImage("/res/shop.png");
            yieldFrame();
            if (attrNumImages == null) {
                attrNumImages = new Image[3];
            }
            attrNumImages[0] = loadImage("/res/attnum1.png");
            attrNumImages[1] = loadImage("/res/attnum2.png");
            attrNumImages[2] = loadImage("/res/attnum3.png");
            wordImage = loadImage("/res/word.png");
            yieldFrame();
            // allCarIds must hold at least carCount entries. Each stored value is used as the file
            // number as it is, without the +1 used in the car shop.
            shopCarImages = new Image[carCount];
            for (int i = 0; i < carCount; i++) {
                shopCarImages[i] = loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
            }
            yieldFrame();
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barValues[i] = 0;
            }
            computeStats(0);
            attrCount = 6;
            attrCursor = 0;
            listTop = 0;
            listCursor = 0;
            visibleRows = (byte) ((310 - GameConfig.engineRectTable[2][3] - (10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3])) / GameConfig.engineRectTable[1][3] + 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_RACE) {
            // driver must already exist on entry. In this method it is created only by the demo
            // branch.
            driver.reset();
            levelIndex = 0;
            headImages = null;
            startTime = 0L;
            game = null;
            stage = null;
            fuelBuffer = null;
            lapTimes = null;
            gearCount = 0;
            distance = 0;
            bannerTimer = 0;
            hitCount = 0;
            lapCount = 0;
            pendingScreen = 3;
            // The default road speed is 3. Mode 2 lowers it to 1 below.
            Road.speed = 3;
            focusIndex = -1;
            yieldFrame();
            // gameMode 1 runs a TaskScript, 2 uses a stageRuleTable row, and anything else races
            // on mapNo.
            if (gameMode == 1) {
                stage = new TaskScript(currentIndex);
                selectedCar = 0;
                carSprites2 = new Racer[1];
                carSprites2[0] = new Racer((byte) 0, true, null, this, (byte) 0);
                loadCarImage(1);
                yieldFrame();
                // When currentIndex is not the newest unlocked level, the script is stepped to its
                // first race. On the newest level the race starts on the script's first map.
                if (currentIndex != unlockedLevels) {
                    // Step the task script until it reaches a race, remembering the last map
                    int step = 0;
                    // Every command before the one that returns 2 records its map id, and the last
                    // one recorded picks the map. If the first command already returns 2, mapId
                    // keeps its initial 0.
                    while (stage.runCommand(this) != 2) {
                        mapId = stage.getMapId(step);
                        step++;
                    }
                    bulletImage = loadImage(new StringBuffer("/res/map").append(mapId).append(".png").toString());
                    // Map files are numbered from 1 and Road map types from 0. For example, mapId
                    // 3 loads /res/map3.png and builds type 2.
                    game = new Road((byte) (mapId - 1), carSprites2[0], bulletImage);
                } else {
                    int firstMapId = stage.getMapId(0);
                    bulletImage = loadImage(new StringBuffer("/res/map").append(firstMapId).append(".png").toString());
                    game = new Road((byte) (firstMapId - 1), carSprites2[0], bulletImage);
                }
                game.loadMap();
                game.initMarkers();
                game.initBarriers(true);
                game.initRandomHazards();
                yieldFrame();
                // Portraits are indexed by person id and loaded only when missing. For example,
                // person 4 loads /res/half/5.png.
                for (int i = 0; i < stage.personIds.length; i++) {
                    if (carImages[stage.personIds[i]] == null) {
                        carImages[stage.personIds[i]] = loadImage(new StringBuffer("/res/half/").append(stage.personIds[i] + 1).append(".png")
                                .toString());
                    }
                }
                yieldFrame();
                carSprites = loadImage("/res/tyre.png");
            } else if (gameMode == 2) {
                Road.speed = 1;
                // Row columns used here: [2] picks the map (file [2] + 1), [0] sizes the setup,
                // [3] == 1 fills the gauge, [4] non-zero presets tool slot 1, [10] == 1 loads tool
                // effects and enables barriers, [8] == 1 loads skill art, and [12] goes to
                // initHazards.
                bulletImage = loadImage(new StringBuffer("/res/map").append(GameConfig.stageRuleTable[selectedTask][2] + 1).append(".png").toString());
                // There is one slot per count in [0], plus slot 0, which is filled below.
                headImages = new Image[GameConfig.stageRuleTable[selectedTask][0] + 1];
                setupLevel(GameConfig.stageRuleTable[selectedTask][0], allCarIds[currentCar]);
                yieldFrame();
                game = new Road(GameConfig.stageRuleTable[selectedTask][2], carSprites2[0], bulletImage);
                game.loadMap();
                game.initMarkers();
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedTask][3] == 1) {
                    driver.fill();
                }
                if (GameConfig.stageRuleTable[selectedTask][4] != 0) {
                    carSprites2[0].toolSlots[1][0] = 7;
                    carSprites2[0].toolSlots[1][1] = 3;
                }
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedTask][10] == 1) {
                    // Index 1 is skipped, so effectSheets[1], frameRects[1] and frameData[1] stay
                    // null after this loop.
                    for (int i = 0; i < effectSheets.length; i++) {
                        if (i != 1) {
                            effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                            frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                            frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin")
                                    .toString());
                        }
                    }
                    lineImage = loadImage("/res/line.png");
                    arkImg = loadImage("/res/ark.png");
                    aimImg = loadImage("/res/aim.png");
                    coinImage = loadImage("/res/toolnum.png");
                    game.initBarriers(true);
                } else {
                    game.initBarriers(false);
                }
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedTask][8] == 1) {
                    skillImage = loadImage("/res/tooleffect/skill/0.png");
                    skillFullImage = loadImage("/res/skillfull.png");
                    skillPanelImage = loadImage("/res/tooleffect/skill/skill.png");
                    skillIconImage = loadImage("/res/tooleffect/skill/s1.png");
                }
                yieldFrame();
                if (GameConfig.stageRuleTable[selectedTask][12] != 0) {
                    roadMoneyImage = loadImage("/res/roadmoney.png");
                    game.initHazards(GameConfig.stageRuleTable[selectedTask][12]);
                } else {
                    game.initHazards(0);
                }
                for (int i = 0; i < digits.length; i++) {
                    digits[i] = 0;
                }
                carImages[0] = loadImage("/res/half/1.png");
                carSprites = loadImage("/res/tyre.png");
                bodyImage = loadImage("/res/carrise.png");
                yieldFrame();
                carAcceImg = loadImage("/res/caracce.png");
                carHitImg = loadImage("/res/carhit.png");
                bonusImage = loadImage("/res/caredge.png");
                badImg = loadImage("/res/bad.png");
                yieldFrame();
                armImage = loadImage("/res/carswerve.png");
                carFountImg = loadImage("/res/carfount.png");
                headImages[0] = loadImage("/res/headimg/1.png");
                selectedCar = 0;
                driver.type = 0;
                yieldFrame();
                gameState = 1;
            } else {
                bulletImage = loadImage(new StringBuffer("/res/map").append(mapNo + 1).append(".png").toString());
                headImages = new Image[opponentCount + 1];
                setupShuffledLevel(opponentCount, filteredCarIds[carListIndex]);
                game = new Road(mapNo, carSprites2[0], bulletImage);
                game.loadMap();
                game.initMarkers();
                game.initBarriers(true);
                game.initRandomHazards();
                yieldFrame();
                driver.type = selectedCar;
                // As in every effect loop here, index 1 is skipped and stays null.
                for (int i = 0; i < effectSheets.length; i++) {
                    if (i != 1) {
                        effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                        frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                        frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin").toString());
                    }
                }
                yieldFrame();
                lineImage = loadImage("/res/line.png");
                arkImg = loadImage("/res/ark.png");
                aimImg = loadImage("/res/aim.png");
                yieldFrame();
                coinImage = loadImage("/res/toolnum.png");
                // selectedCar still holds the chosen car here. It is reset to 0 only after the
                // head image is loaded below, while driver.type keeps the choice.
                skillImage = loadImage(new StringBuffer("/res/tooleffect/skill/").append(selectedCar).append(".png").toString());
                carImages[selectedCar] = loadImage(new StringBuffer("/res/half/").append(selectedCar + 1).append(".png").toString());
                yieldFrame();
                skillFullImage = loadImage("/res/skillfull.png");
                skillPanelImage = loadImage("/res/tooleffect/skill/skill.png");
                yieldFrame();
                // Car 6 uses s6.png. Every other car n uses s(n + 1), so car 2 loads s3.png.
                if (selectedCar == 6) {
                    skillIconImage = loadImage("/res/tooleffect/skill/s6.png");
                } else {
                    skillIconImage = loadImage(new StringBuffer("/res/tooleffect/skill/s").append(selectedCar + 1).append(".png").toString());
                }
                yieldFrame();
                // Car 0 loads no skill layout files, so for it layoutRects and listRects stay null
                // from the release block.
                if (selectedCar != 0) {
                    layoutRects = loadByteQuads(new StringBuffer("/res/tooleffect/skill/").append(selectedCar).append(".bin").toString());
                    listRects = loadByteRows(new StringBuffer("/res/tooleffect/skill/data").append(selectedCar).append(".bin").toString());
                }
                roadMoneyImage = loadImage("/res/roadmoney.png");
                yieldFrame();
                carSprites = loadImage("/res/tyre.png");
                bodyImage = loadImage("/res/carrise.png");
                carAcceImg = loadImage("/res/caracce.png");
                carHitImg = loadImage("/res/carhit.png");
                yieldFrame();
                bonusImage = loadImage("/res/caredge.png");
                badImg = loadImage("/res/bad.png");
                armImage = loadImage("/res/carswerve.png");
                yieldFrame();
                carFountImg = loadImage("/res/carfount.png");
                headImages[0] = loadImage(new StringBuffer("/res/headimg/").append(selectedCar + 1).append(".png").toString());
                selectedCar = 0;
                gameState = 1;
            }
            startTime2 = 0L;
            elapsedTicks2 = 0L;
            keyState = -1;
            loopImage = loadImage("/res/loop.png");
            winImage = loadImage("/res/win.png");
            maxAcceImage = loadImage("/res/maxacce.png");
            listImage = loadImage("/res/list.png");
            otherImage = loadImage("/res/other.png");
            yieldFrame();
            bannerImage2 = loadImage("/res/result.png");
            // The result banner starts one full image width left of x = 0, fully off screen.
            bannerX = (short) -bannerImage2.getWidth();
            speedNumImage = loadImage("/res/speednum.png");
            moneyNumImage = loadImage("/res/moneynum.png");
            yieldFrame();
            gameStartImage = loadImage("/res/gamestart.png");
            turnImage = loadImage("/res/trun.png");
            helpImage = loadImage("/res/help.png");
            showDirImage = loadImage("/res/showdir.png");
            toolWordImage = loadImage("/res/toolword.png");
            yieldFrame();
            smallToolImage = loadImage("/res/smalltool.png");
            rectImage = loadImage("/res/rect.png");
            smallMapNameImage = loadImage("/res/smallmap/smallmapname.png");
            yieldFrame();
            // reloadStats runs for every racer, last to first, before layoutTrack(). Both are
            // skipped when no racers were built.
            if (carSprites2 != null) {
                for (int i = carSprites2.length - 1; i >= 0; i--) {
                    carSprites2[i].reloadStats();
                }
                layoutTrack();
            }
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TEAM) {
            carListIndex = 0;
            chooseMenImg = loadImage("/res/choosemen.png");
            yieldFrame();
            for (int i = 0; i < teamSignImages.length; i++) {
                teamSignImages[i] = loadImage(new StringBuffer("/res/teamsign/").append(i).append(".png").toString());
            }
            yieldFrame();
            // Only the first 7 of the 13 carImages slots are filled, matching the 7
            // selectHeadImages.
            for (int i = 0; i < 7; i++) {
                carImages[i] = loadImage(new StringBuffer("/res/half/").append(i + 1).append(".png").toString());
                selectHeadImages[i] = loadImage(new StringBuffer("/res/headimg/").append(i + 1).append(".png").toString());
            }
            yieldFrame();
            clipImage = loadImage("/res/clip.png");
            selectRectImage = loadImage("/res/selectrect.png");
            attrNumImages[0] = loadImage("/res/attnum1.png");
            attrNumImages[1] = loadImage("/res/attnum2.png");
            attrNumImages[2] = loadImage("/res/attnum3.png");
            yieldFrame();
            selectCarImage = loadImage("/res/selectcar.png");
            chooseEnemyImage = loadImage("/res/chooseenemy.png");
            shopImage = loadImage("/res/shop.png");
            yieldFrame();
            selectEnemyImage = loadImage("/res/selectenemy.png");
            nameWordImage = loadImage("/res/nameword.png");
            moneyNumImage = loadImage("/res/moneynum.png");
            yieldFrame();
            for (int i = 0; i < smallMapImages.length; i++) {
                smallMapImages[i] = loadImage(new StringBuffer("/res/smallmap/").append(i + 1).append(".png").toString());
            }
            yieldFrame();
            smallMapNameImage = loadImage("/res/smallmap/smallmapname.png");
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barMax[i] = 0;
            }
            selectionStep = 0;
            startTime = 0L;
            bounceTimer = 30;
            selectedCar = 0;
            resetLayout();
            menuStep = 0;
            difficulty = 7;
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_MAP) {
            carSprites2 = null;
            game = null;
            System.gc();
            yieldFrame();
            finished = true;
            mapArrowImages[0] = loadImage("/res/leftmap.png");
            mapArrowImages[1] = loadImage("/res/rightmap.png");
            yieldFrame();
            bigMapSelectImg = loadImage("/res/bigMapSelect.png");
            mapOtherImage = loadImage("/res/mapother.png");
            yieldFrame();
            // -1 means no level has been chosen yet. It defaults to the last unlocked level, never
            // below 0: unlockedLevels of 0 or 1 gives 0, and 5 gives 4.
            if (currentIndex == -1) {
                currentIndex = (byte) (unlockedLevels - 1 < 0 ? 0 : unlockedLevels - 1);
            }
            // The map has two views, scrollX 0 and -240. A point at x 300 is past 220 in view 0,
            // so the view shifts and the point shows at 60. The second check runs after the first
            // one and can move the view back to 0.
            if (GameConfig.pointTable[currentIndex][0] + scrollX >= 220) {
                scrollX = -240;
            }
            if (GameConfig.pointTable[currentIndex][0] + scrollX <= 20) {
                scrollX = 0;
            }
            highlightLevel = currentIndex;
            // There are 14 levels in all, with one lock entry per level still locked. The arrays
            // are built only while lockProgress is null, so the random values are not rebuilt on
            // later visits. With all 14 unlocked, both arrays stay null.
            if (lockProgress == null && unlockedLevels < 14) {
                lockProgress = new byte[14 - unlockedLevels];
                lockFlags = new boolean[14 - unlockedLevels];
                for (int i = 0; i < lockProgress.length; i++) {
                    lockProgress[i] = (byte) randomInRange(0, 10);
                    lockFlags[i] = false;
                }
            }
            yieldFrame();
            menuCursor = 0;
        } else if (screenId == GameConfig.SCREEN_GUIDE) {
            yieldFrame();
            scrollOffset = 300;
            energy = 0;
            for (int i = 0; i < buttonImages2.length; i++) {
                buttonImages2[i] = loadImage(new StringBuffer("/res/gur").append(i).append(".png").toString());
            }
            yieldFrame();
            rectImage = loadImage("/res/rect.png");
            yieldFrame();
            menuBackImage = loadImage("/res/menuback.png");
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TASK) {
            yieldFrame();
            chooseMenImg = loadImage("/res/choosemen.png");
            taskScroll = 0;
            yieldFrame();
            shopImage = loadImage("/res/shop.png");
            taskSelectImage = loadImage("/res/taskselect.png");
            yieldFrame();
            selectedTask = -1;
            firstOpenTask = 0;
            // Find the first task that is not yet done
            int i = 0;
            // This scans the first 29 flags, so checkedFlags, which is sized on the title screen,
            // must hold at least 29. If every task is done, firstOpenTask stays 0. Otherwise it is
            // capped at 26.
            while (i < 29) {
                if (checkedFlags[i]) {
                    i++;
                    continue;
                }
                firstOpenTask = (byte) i;
                if (firstOpenTask > 26) {
                    firstOpenTask = 26;
                }
                break;
            }
            if (stage == null) {
                stage = new TaskScript();
            }
            // Unary minus applies before the shift, giving -(w - 26) * 2. For example, w = 100
            // gives -148. This replaces the 0 set above.
            taskScroll = (short) (-(GameConfig.tireRectTable[2][2] - 26) << 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_TITLE) {
            carSprites2 = null;
            game = null;
            System.gc();
            yieldFrame();
            pendingScreen = 0;
            String text = "";
            // Joins all the about parts into one string, which becomes help page 3 below.
            for (int i = 0; i < GameConfig.aboutParts.length; i++) {
                text = new StringBuffer(String.valueOf(text)).append(GameConfig.aboutParts[i]).toString();
            }
            // There are four pages. helpPages fills the leading entries and page 3 is always given
            // the about text, so a fourth help page would be overwritten and a fifth would
            // overflow the array.
            helpText = new String[4][];
            for (int i = 0; i < GameConfig.helpPages.length; i++) {
                helpText[i] = splitLines(GameConfig.helpPages[i]);
            }
            yieldFrame();
            helpText[3] = splitLines(text);
            leftMenuImg = loadImage("/res/leftmenu.png");
            achieved = new boolean[GameConfig.achievementTable.length][];
            for (int i = 0; i < GameConfig.achievementTable.length; i++) {
                achieved[i] = new boolean[GameConfig.achievementTable[i].length];
            }
            // These are sized from the config tables before loadProgress() is called.
            alive = new boolean[GameConfig.carSpecTable.length - 14];
            checkedFlags = new boolean[GameConfig.stageNames.length];
            loadProgress();
            yieldFrame();
            titleImage = loadImage("/title.png");
            titleFrameImage = loadImage("/res/titleframe.png");
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_CAR_SELECT) {
            // In task mode with a non-zero first user id, car selection is skipped. enterState
            // recurses straight into the race and this call returns. The inner call clears this
            // TaskScript in its release block and builds a new one from currentIndex.
            if (gameMode == 1) {
                stage = new TaskScript(currentIndex);
                int userId;
                if ((userId = stage.getUserId(0)) != 0) {
                    enterState(GameConfig.SCREEN_RACE);
                    return;
                }
            }
            playerName = "";
            nameLen = 0;
            currentCar = 0;
            yieldFrame();
            chooseMenImg = loadImage("/res/choosemen.png");
            yieldFrame();
            nameWordImage = loadImage("/res/nameword.png");
            shopImage = loadImage("/res/shop.png");
            yieldFrame();
            attrNumImages[0] = loadImage("/res/attnum1.png");
            attrNumImages[1] = loadImage("/res/attnum2.png");
            attrNumImages[2] = loadImage("/res/attnum3.png");
            wordImage = loadImage("/res/word.png");
            yieldFrame();
            shopCarImages = new Image[carCount];
            yieldFrame();
            for (int i = 0; i < carCount; i++) {
                shopCarImages[i] = loadImage(new StringBuffer("/res/car/").append(allCarIds[i]).append(".png").toString());
            }
            yieldFrame();
            for (int i = 0; i < barWidths.length; i++) {
                barWidths[i] = 0;
                barValues[i] = 0;
            }
            computeStats(0);
            attrCount = 6;
            attrCursor = 0;
            listTop = 0;
            listCursor = 0;
            visibleRows = (byte) ((310 - GameConfig.engineRectTable[2][3] - (10 + GameConfig.tireRectTable[1][3] + GameConfig.engineRectTable[0][3])) / GameConfig.engineRectTable[1][3] + 1);
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_SLIDE_IN) {
            // Slide-in and stay set the phase directly. Stay also leaves lastScreenId unchanged,
            // since the final else excludes it.
            slideOffset = 320;
            this.phase = screenId;
        } else if (screenId == GameConfig.SCREEN_STAY) {
            this.phase = screenId;
        } else if (screenId == GameConfig.SCREEN_DEMO) {
            carImages[0] = loadImage("/res/half/1.png");
            yieldFrame();
            skillImage = loadImage("/res/tooleffect/skill/0.png");
            carImages[0] = loadImage("/res/half/1.png");
            yieldFrame();
            skillIconImage = loadImage("/res/tooleffect/skill/s1.png");
            if (driver == null) {
                driver = new ScoreGauge();
            }
            driver.type = 0;
            yieldFrame();
            // Index 1 is skipped here too and stays null.
            for (int i = 0; i < effectSheets.length; i++) {
                if (i != 1) {
                    effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                    frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                    frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin").toString());
                }
            }
            yieldFrame();
            lineImage = loadImage("/res/line.png");
            arkImg = loadImage("/res/ark.png");
            aimImg = loadImage("/res/aim.png");
            coinImage = loadImage("/res/toolnum.png");
            yieldFrame();
            skillFullImage = loadImage("/res/skillfull.png");
            skillPanelImage = loadImage("/res/tooleffect/skill/skill.png");
            yieldFrame();
            // The demo builds 8 racers. Racer 0 uses car 2, and the others come from row 6 of
            // unlockLevelTable, with ids of 24 and above built as 24.
            carSprites2 = new Racer[8];
            carSprites2[0] = new Racer((byte) 2, true, null, this, (byte) 16);
            loadCarImage(3);
            for (int i = 1; i < carSprites2.length; i++) {
                if (GameConfig.unlockLevelTable[6][i - 1] >= 24) {
                    carSprites2[i] = new Racer((byte) 24, false, null, this, GameConfig.unlockLevelTable[6][i - 1]);
                    loadCarImage(24);
                } else {
                    carSprites2[i] = new Racer(GameConfig.unlockLevelTable[6][i - 1], false, null, this, GameConfig.unlockLevelTable[6][i - 1]);
                    loadCarImage(GameConfig.unlockLevelTable[6][i - 1] + 1);
                }
            }
            // Opponents step back 4 segments each: 150, 146, 142, 138, then 130, 126, 122. Racers
            // 5 to 7 take an extra 4 off and use variant i + 1. That leaves segment 134 and
            // variant 5 for racer 0, which are set below.
            int segment = 150;
            for (int i = 1; i < carSprites2.length; i++) {
                if (i < 5) {
                    carSprites2[i].variant = (byte) i;
                    carSprites2[i].segment = segment;
                } else {
                    carSprites2[i].variant = (byte) (i + 1);
                    carSprites2[i].segment = segment - 4;
                }
                carSprites2[i].speed = 200;
                segment -= 4;
            }
            carSprites2[0].distance = 0;
            carSprites2[1].distance = -120;
            carSprites2[2].distance = -20;
            carSprites2[3].distance = -80;
            carSprites2[4].distance = 30;
            carSprites2[5].distance = 0;
            carSprites2[6].distance = -20;
            carSprites2[7].distance = 120;
            carSprites2[0].variant = 5;
            carSprites2[0].segment = 134;
            carSprites2[1].toolSlots[0][0] = 0;
            carSprites2[1].toolSlots[0][1] = 1;
            carSprites2[1].toolSlots[1][0] = 0;
            carSprites2[1].toolSlots[1][1] = 1;
            carSprites2[0].toolSlots[0][0] = 0;
            carSprites2[0].toolSlots[0][1] = 1;
            carSprites2[0].toolSlots[1][0] = 0;
            carSprites2[0].toolSlots[1][1] = 1;
            carSprites2[2].toolSlots[0][0] = 6;
            carSprites2[2].toolSlots[0][1] = 1;
            carSprites2[2].toolSlots[1][0] = 6;
            carSprites2[2].toolSlots[1][1] = 1;
            carSprites2[3].toolSlots[0][0] = 0;
            carSprites2[3].toolSlots[0][1] = 1;
            carSprites2[3].toolSlots[1][0] = 0;
            carSprites2[3].toolSlots[1][1] = 1;
            carSprites2[4].toolSlots[0][0] = 0;
            carSprites2[4].toolSlots[0][1] = 1;
            carSprites2[4].toolSlots[1][0] = 0;
            carSprites2[4].toolSlots[1][1] = 1;
            carSprites2[5].toolSlots[0][0] = 0;
            carSprites2[5].toolSlots[0][1] = 1;
            carSprites2[5].toolSlots[1][0] = 0;
            carSprites2[5].toolSlots[1][1] = 1;
            carSprites2[6].toolSlots[0][0] = 4;
            carSprites2[6].toolSlots[0][1] = 1;
            carSprites2[6].toolSlots[1][0] = 4;
            carSprites2[6].toolSlots[1][1] = 1;
            carSprites2[7].toolSlots[0][0] = 7;
            carSprites2[7].toolSlots[0][1] = 1;
            carSprites2[7].toolSlots[1][0] = 7;
            carSprites2[7].toolSlots[1][1] = 1;
            bulletImage = loadImage("/res/map3.png");
            Road.speed = 3;
            game = new Road((byte) 2, carSprites2[0], bulletImage);
            game.loadMap();
            game.initMarkers();
            game.initBarriers(true);
            game.initRandomHazards();
            headImages = new Image[1];
            headImages[0] = loadImage("/res/headimg/1.png");
            loopImage = loadImage("/res/loop.png");
            roadMoneyImage = loadImage("/res/roadmoney.png");
            yieldFrame();
            carSprites = loadImage("/res/tyre.png");
            bodyImage = loadImage("/res/carrise.png");
            carAcceImg = loadImage("/res/caracce.png");
            carHitImg = loadImage("/res/carhit.png");
            yieldFrame();
            bonusImage = loadImage("/res/caredge.png");
            badImg = loadImage("/res/bad.png");
            armImage = loadImage("/res/carswerve.png");
            yieldFrame();
            carFountImg = loadImage("/res/carfount.png");
            maxAcceImage = loadImage("/res/maxacce.png");
            listImage = loadImage("/res/list.png");
            yieldFrame();
            speedNumImage = loadImage("/res/speednum.png");
            moneyNumImage = loadImage("/res/moneynum.png");
            yieldFrame();
            gameStartImage = loadImage("/res/gamestart.png");
            showDirImage = loadImage("/res/showdir.png");
            toolWordImage = loadImage("/res/toolword.png");
            yieldFrame();
            smallToolImage = loadImage("/res/smalltool.png");
            yieldFrame();
            frameCount = 0;
            startTime = 0L;
            carSprites2[0].state = 1;
            carSprites2[0].addNitroGain(100000);
            driver.setCooldownForType();
            driver.tickCooldown(1000);
        }
        if (screenId == GameConfig.SCREEN_STORY_RACE) {
            pendingScreen = 3;
            // A previous command ending in 5 (for example 15 or 25) starts the race in state 3,
            // placed 300 before the end of the path on lap 3.
            if (stage.getPreviousCommand() % 10 == 5) {
                bonusFlag = true;
            }
            elapsedTicks = 1;
            yieldFrame();
            // The talk portraits are dropped before the race art is loaded.
            if (carImages != null) {
                for (int i = 0; i < carImages.length; i++) {
                    carImages[i] = null;
                }
            }
            System.gc();
            bodyImage = loadImage("/res/carrise.png");
            carAcceImg = loadImage("/res/caracce.png");
            bonusImage = loadImage("/res/caredge.png");
            yieldFrame();
            badImg = loadImage("/res/bad.png");
            armImage = loadImage("/res/carswerve.png");
            yieldFrame();
            carFountImg = loadImage("/res/carfount.png");
            carHitImg = loadImage("/res/carhit.png");
            yieldFrame();
            // Index 1 is skipped and stays null.
            for (int i = 0; i < effectSheets.length; i++) {
                if (i != 1) {
                    effectSheets[i] = loadImage(new StringBuffer("/res/tooleffect/").append(i).append(".png").toString());
                    frameRects[i] = loadShortQuads(new StringBuffer("/res/tooleffect/toolclip").append(i).append(".bin").toString());
                    frameData[i] = loadBytes3(new StringBuffer("/res/tooleffect/toolframe").append(i).append(".bin").toString());
                }
            }
            yieldFrame();
            lineImage = loadImage("/res/line.png");
            arkImg = loadImage("/res/ark.png");
            aimImg = loadImage("/res/aim.png");
            yieldFrame();
            winImage = loadImage("/res/win.png");
            roadMoneyImage = loadImage("/res/roadmoney.png");
            coinImage = loadImage("/res/toolnum.png");
            yieldFrame();
            game.initBarriers(true);
            // Task 0 races with car 1's skill set and driver type 1. Every other task uses car 0,
            // which has no layout data.
            if (stage.taskIndex == 0) {
                skillImage = loadImage("/res/tooleffect/skill/1.png");
                layoutRects = loadByteQuads("/res/tooleffect/skill/1.bin");
                listRects = loadByteRows("/res/tooleffect/skill/data1.bin");
                carImages[1] = loadImage("/res/half/2.png");
                skillIconImage = loadImage("/res/tooleffect/skill/s2.png");
                driver.type = 1;
            } else {
                layoutRects = null;
                skillImage = loadImage("/res/tooleffect/skill/0.png");
                carImages[0] = loadImage("/res/half/1.png");
                skillIconImage = loadImage("/res/tooleffect/skill/s1.png");
                driver.type = 0;
            }
            yieldFrame();
            skillFullImage = loadImage("/res/skillfull.png");
            yieldFrame();
            skillPanelImage = loadImage("/res/tooleffect/skill/skill.png");
            yieldFrame();
            // This is recorded as SCREEN_RACE rather than as the story screen id.
            lastScreenId = GameConfig.SCREEN_RACE;
            if (bonusFlag) {
                gameState = 3;
                carSprites2[0].segment = game.getPathLength() - 300;
                carSprites2[0].lap = 3;
            } else {
                gameState = 1;
            }
        } else if (screenId == GameConfig.SCREEN_STORY_TALK) {
            pendingScreen = 3;
            // On the newest unlocked level the script is not stepped here. Otherwise it runs until
            // a command returns 2 or 1. A result of 1 switches to the map screen instead, and this
            // call returns without loading any talk resources.
            if (currentIndex != unlockedLevels) {
                int result;
                // Run the task script until it waits for a race (2) or ends (1)
                while ((result = stage.runCommand(this)) != 2 && result != 1) {}
                if (result == 1) {
                    enterState(GameConfig.SCREEN_MAP);
                    return;
                }
            }
            elapsedTicks = 2;
            // The race images and tool effect tables are dropped before the portraits for the
            // script's persons are loaded.
            bodyImage = null;
            carAcceImg = null;
            bonusImage = null;
            badImg = null;
            armImage = null;
            carFountImg = null;
            carHitImg = null;
            roadMoneyImage = null;
            yieldFrame();
            for (int i = 0; i < effectSheets.length; i++) {
                effectSheets[i] = null;
                frameRects[i] = null;
                frameData[i] = null;
            }
            lineImage = null;
            arkImg = null;
            aimImg = null;
            coinImage = null;
            skillImage = null;
            skillFullImage = null;
            layoutRects = null;
            skillIconImage = null;
            winImage = null;
            skillPanelImage = null;
            yieldFrame();
            System.gc();
            for (int i = 0; i < stage.personIds.length; i++) {
                if (carImages[stage.personIds[i]] == null) {
                    carImages[stage.personIds[i]] = loadImage(new StringBuffer("/res/half/").append(stage.personIds[i] + 1).append(".png").toString());
                }
                yieldFrame();
            }
            yieldFrame();
            // The talk screen is also recorded as SCREEN_RACE.
            lastScreenId = GameConfig.SCREEN_RACE;
            yieldFrame();
        } else if (screenId == GameConfig.SCREEN_MAP_SWITCH) {
            yieldFrame();
            // The field drops the old map image before the new one is loaded.
            bulletImage = null;
            bulletImage = loadImage(new StringBuffer("/res/map").append(mapNumber).append(".png").toString());
            // mapNumber is one-based here, so mapNumber 4 loads /res/map4.png and sets map type 3.
            game.setMapType((byte) (mapNumber - 1), bulletImage);
            yieldFrame();
            game.loadMap();
            game.initMarkers();
            yieldFrame();
            lastScreenId = GameConfig.SCREEN_RACE;
        } else if (screenId != GameConfig.SCREEN_STAY) {
            lastScreenId = screenId;
        }
        stateTicks = 0;
    }

    /**
     * The frame loop never exits. Each pass calls yieldFrame() once and is paced to at most one
     * pass per 100 ms.
     */
    public final void run() {
        long now = 0L;
        while (true) {
            long start = System.currentTimeMillis();
            yieldFrame();
            long usedMemory;
            // A collection is forced once the used heap passes 700000 bytes.
            if ((usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) > 700000L) {
                System.gc();
            }
            now = System.currentTimeMillis();
            int elapsed = (int) (now - start);
            // Run at most one frame per 100 ms
            try {
                // A pass that took 30 ms sleeps for 70 ms. A pass of 100 ms or more does not sleep
                // at all. An interrupt only cuts the sleep short, and the loop goes on.
                if (elapsed < 100) {
                    Thread.sleep(100 - elapsed);
                }
            } catch (InterruptedException ignored) {}
        }
    }
}
