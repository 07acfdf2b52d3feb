import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

/**
 * Game canvas. Each runFrame call handles input, steps the overlay animations, runs the current
 * phase's logic, then paints.
 */
public final class GameScreen extends UiCanvas implements Runnable, CommandListener {
    private Image bufferImage;
    private Image overlayImage;
    private Image frameImage;
    private CarMidlet midlet = null;
    public Controller controller = null;
    private CarSprite[] carSprites2 = null;
    private Driver driver = null;
    private TaskScript stage = null;
    private boolean paused = false;
    private boolean paused2 = false;
    private Display display = null;
    private boolean active2 = true;
    private static int[] colorCache;
    private Image imgTitle = null;
    private Image backgroundImage = null;
    private Image cursorImage = null;
    private Image bannerImage = null;
    private Image arrowImage = null;
    private Image dialogImage = null;
    private Image gearImage = null;
    private Image[] carIcons = new Image[6];
    private Image[] carImages = new Image[13];
    private Image[] badgeImages = new Image[7];
    private Image logoImage = null;
    private Image[] carImages2 = null;
    private Image[] barImages = new Image[3];
    private Image panelImage = null;
    private Image menuBackground = null;
    private Image selectorImage = null;
    private Image iconSheet = null;
    private Image lockImage = null;
    private Image coinImage = null;
    private Image[] digitImages = new Image[6];
    private Image shadowImage = null;
    private Image[] mapImages = null;
    private Image mapMarker = null;
    private Image exitImage = null;
    private int frameCount = 0;
    public static boolean debugMode;
    private byte[][] mapTiles = null;
    private byte[][] mapObjects = null;
    private int keyFlags = 0;
    private int phase = 0;
    private int lastScreenId = -1;
    private int sceneTrigger = 0;
    private int dirtyFlags = 0;
    private int screenMode = 0;
    private int flags = 0;
    private boolean active = true;
    private byte[] saveBuffer = null;
    private byte saveSlot = 0;
    private int bet = 0;
    private int bestTime = 0;
    private byte boostFrame = -1;
    private byte maxSpeed = 30;
    private short panelX = 0;
    private short panelY = 0;
    private boolean boostShown = false;
    private long dialogStart = 0L;
    private boolean[][] achieved = null;
    private boolean[] alive = null;
    private boolean[] checkedFlags = null;
    private int coins2;
    private int carCount = 0;
    private byte[] allCarIds = null;
    private byte[][] entryRows = null;
    private int cloudOffset = 0;
    private boolean hasSave = false;
    private boolean[] keyDown = new boolean[8];
    private boolean[] dirKeys = new boolean[4];
    private byte curtainTop = 0;
    private byte curtainBottom = 0;
    private short curtainWidth = 0;
    private boolean fadeOut = false;
    private byte curtainMax = 16;
    private byte defaultTimer = 0;
    private byte animPhase = 0;
    private byte hitCount = 0;
    private byte cursorIndex = -1;
    private byte currentLevel = -1;
    private byte maxMenu = 10;
    private byte pageSize = 5;
    private byte slideDistance = 0;
    private byte baseTimer = 0;
    private byte combo = 0;
    private byte bonusCount = 0;
    private short centerX = 0;
    private byte[] itemIndices = null;
    private byte animFrame = 0;
    private byte animSpeed = 0;
    private long startTime = 0L;
    private int elapsedTicks = 0;
    private byte currentIndex = -1;
    private String[] menuItems = null;
    private int selectedItem = 0;
    private byte cols = 0;
    private byte rows = 0;
    private byte boardCols = 0;
    private byte boardRows = 0;
    private byte blinkCounter = 0;
    private byte scrollIndex = 0;
    private byte cursorCol = 0;
    private String[][] helpText = null;
    private byte helpPage = 0;
    private int[][] scoreTable = null;
    private String[][] scoreNames = null;
    private byte maxNameLength = 0;
    private byte nameLength = 0;
    private byte nameRevealFrame = -1;
    private byte nameRevealFrames = 7;
    private byte partCategory = 0;
    private byte partIndex = 0;
    private byte[] shopCarIds = null;
    private byte itemPosition = 0;
    private byte categoryIndex = 0;
    private byte partChoice = 0;
    private short lapCount2 = 0;
    private short lapLength = 120;
    private byte flagState = -1;
    private byte raceMode = 13;
    private byte itemCount = 0;
    private byte selectedItem2 = -1;
    private boolean animating = false;
    private byte hoverIndex = -1;
    private short animOffset = 0;
    private byte mapNumber = 0;
    public byte[] inputBuffer = new byte[4];
    private byte decalIndex = 0;
    private String titleText = null;
    private String subtitleText = null;
    private byte selectedCar = 0;
    private byte brake = 0;
    private byte[] laneOffsets = {5, -5, 5, -5};
    private byte ghostIndex = -1;
    public byte gameMode = 0;
    private byte phaseB = -1;
    private byte markerA = -1;
    private byte markerB = -1;
    private byte markerC = -1;
    private byte keyLeft = 9;
    private byte keyRight = 13;
    private byte keyFire = 15;
    private byte menuSlideFrames = 12;
    private byte badgeIndex = -1;
    private byte carBadgeIndex = -1;
    private byte flagIndex = -1;
    private byte selectedRow = 0;
    private boolean keyLocked = false;
    private short carNameOffset = 0;
    private short carFrameHeight = 0;
    private short headerX = 0;
    private short listX = 0;
    private short listY = 0;
    private short footerY = 0;
    private short footerTextX = 0;
    private short previewX = 0;
    private short indicatorHeight = 0;
    private int[] barWidths = new int[7];
    private int[] barMax = new int[7];
    private int[] barValues = new int[7];

    /**
     * Order per frame: reactivation check, timed logo phase, or overlay handling followed by
     * per-phase logic. Repaint always runs last.
     */
    private void runFrame() {
        if (!active2) {
            // While inactive only bit 0x100 reactivates. All other key bits are dropped.
            if ((keyFlags & 0x100) == 256) {
                active2 = true;
                if (debugMode) {
                    saveAll();
                }
            }
            keyFlags = 0;
        } else if (phase == 0) {
            // Every 3000 ms the next logo is tried. Once loadLogo returns false, the sound prompt
            // follows.
            elapsedTicks = (int) (System.currentTimeMillis() - startTime);
            if (elapsedTicks > 3000) {
                startTime = System.currentTimeMillis();
                defaultTimer++;
                if (!loadLogo()) {
                    defaultTimer = 0;
                    keyFlags = 0;
                    enterState(GameData.STATE_SOUND_PROMPT);
                }
            }
        } else {
            // Labelled so the story-script branch can stop overlay handling with "break update".
            // The per-phase dispatch and the repaint below still run after such a break.
            update:
            if (dirtyFlags != 0) {
                // menu / dialog input
                menuInput:
                if ((dirtyFlags & 4) == 4) {
                    boolean finished = false;
                    // && binds tighter than ||, so screen 26 gets the back label only once its
                    // 1000 ms key lock has ended (dialogStart == 0).
                    if ((screenMode == 6 || screenMode == 15 || screenMode == 26 && dialogStart == 0L
                            || screenMode == 1 || screenMode == 3)
                            && subtitleText != GameData.BACK_STRING) {
                        subtitleText = GameData.BACK_STRING;
                    }
                    if (screenMode != 26 && screenMode != 15 && titleText != GameData.CONFIRM_STRING) {
                        titleText = GameData.CONFIRM_STRING;
                    }
                    handlePointerInput();
                    int menuCount = menuItems == null ? 0 : menuItems.length;
                    // cols != boardCols means the dialog box is still growing under flag 0x200.
                    // Until it reaches full size, keys are discarded and both soft labels are
                    // hidden.
                    if (cols != boardCols) {
                        keyFlags = 0;
                        titleText = null;
                        subtitleText = null;
                    }
                    // No key input while the reward is still being counted into the score.
                    if (screenMode == 20 && bet != 0) {
                        keyFlags = 0;
                    }
                    // Screen 26 skips the grow-in: it snaps to full size at once. For 1000 ms
                    // after dialogStart all keys are dropped. Clearing dialogStart afterwards also
                    // re-enables the back label above.
                    if (screenMode == 26) {
                        boardCols = cols;
                        boardRows = rows;
                        if (dialogStart != 0L) {
                            keyFlags = 0;
                            if (System.currentTimeMillis() - dialogStart > 1000L) {
                                dialogStart = 0L;
                            }
                        }
                    }
                    // count the reward into the score step by step
                    if (cols == boardCols && screenMode == 20 && bet != 0) {
                        changeScore(bet - bestTime >= 0 ? bestTime : bestTime - bet);
                        bet -= bestTime;
                        if (bet < 0) {
                            bet = 0;
                        }
                        if (bet != 0) {
                            keyFlags = 0;
                        }
                    }
                    // Bits 0x100 and 0x10 both take the confirm branch below. Otherwise one move
                    // is taken per frame, in the priority 0x200, 4, 1, 8, 2.
                    if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
                        if ((keyFlags & 0x200) == 512) {
                            if (subtitleText != null) {
                                // XOR is used as a clear here: bit 4 is known to be set inside
                                // this block.
                                dirtyFlags ^= 4;
                            }
                            // On the result screen, back progresses as confirm does, except
                            // challenges show dialog 25 instead of returning to the list.
                            if (screenMode == 20) {
                                if (gameMode == 1) {
                                    // coins2 is the next task to clear. It advances only when the
                                    // task just played equals it, so replays never move progress.
                                    // Reaching 14 shows the ending instead of mission select.
                                    if (coins2 == stage.taskIndex) {
                                        coins2++;
                                        saveProgress();
                                        if (coins2 == 14) {
                                            enterState(GameData.STATE_ENDING);
                                            finished = true;
                                        }
                                    }
                                    if (!finished) {
                                        enterState(GameData.STATE_MISSION_SELECT);
                                    }
                                } else if (gameMode == 2) {
                                    // selectedItem2 indexes checkedFlags. Marking and saving
                                    // happen only on the first clear of a challenge.
                                    if (!checkedFlags[selectedItem2]) {
                                        checkedFlags[selectedItem2] = true;
                                        saveProgress();
                                    }
                                    setDialog(25, GameData.resultTexts[0] + GameData.retryPrompt[0]);
                                } else {
                                    saveProgress();
                                    setDialog(24, null);
                                }
                            }
                        } else if ((keyFlags & 4) == 4) {
                            if (screenMode == 5) {
                                // Column wraps 0..3 and restarts scrolling at the top.
                                cursorCol--;
                                if (cursorCol < 0) {
                                    cursorCol = 3;
                                }
                                scrollIndex = 0;
                            }
                            if (screenMode == 2) {
                                // Help pages wrap 0..5.
                                helpPage--;
                                if (helpPage < 0) {
                                    helpPage = 5;
                                }
                            }
                        } else if ((keyFlags & 1) == 1) {
                            if (menuCount != 0) {
                                selectedItem--;
                                if (selectedItem < 0) {
                                    selectedItem = menuCount - 1;
                                }
                            }
                            // On screen 4 both up and down toggle debugMode and flush or save the
                            // store to match.
                            if (screenMode == 4) {
                                debugMode = !debugMode;
                                if (!debugMode) {
                                    flushStore();
                                } else {
                                    saveAll();
                                }
                            }
                            if (screenMode == 5) {
                                scrollIndex--;
                                if (scrollIndex < 0) {
                                    scrollIndex = 0;
                                }
                            }
                        } else if ((keyFlags & 8) == 8) {
                            if (screenMode == 5) {
                                cursorCol++;
                                if (cursorCol > 3) {
                                    cursorCol = 0;
                                }
                                scrollIndex = 0;
                            }
                            if (screenMode == 2) {
                                helpPage++;
                                if (helpPage > 5) {
                                    helpPage = 0;
                                }
                            }
                        } else if ((keyFlags & 2) == 2) {
                            if (menuCount != 0) {
                                selectedItem++;
                                if (selectedItem >= menuCount) {
                                    selectedItem = 0;
                                }
                            }
                            if (screenMode == 4) {
                                debugMode = !debugMode;
                                if (!debugMode) {
                                    flushStore();
                                } else {
                                    saveAll();
                                }
                            }
                            if (screenMode == 5) {
                                // lineHeight 17 gives 10 visible lines. Scrolling stops when the
                                // last line is on screen.
                                int visibleLines = 186 / (lineHeight + 1);
                                scrollIndex++;
                                if (scrollIndex + visibleLines >= helpText[cursorCol].length) {
                                    scrollIndex = (byte) (helpText[cursorCol].length - visibleLines);
                                }
                            }
                        }
                    } else {
                        if (titleText == null) {
                            // Confirm with no left label leaves the menu block early. It skips the
                            // blink step and the keyFlags reset at its end, so the key bits
                            // survive into the rest of this frame.
                            break menuInput;
                        }
                        // Screen 26 stays open on confirm.
                        if (screenMode != 26) {
                            dirtyFlags ^= 4;
                        }
                        if (phase == GameData.STATE_GAME_MENU
                                && (screenMode == 4 || screenMode == 5 || screenMode == 5 || screenMode == 28 && selectedItem != 0)) {
                            setDialog(21, null);
                        }
                        if (screenMode == 7) {
                            if (selectedItem == 0) {
                                phase = GameData.STATE_EXIT_LINK;
                            }
                        } else if (screenMode == 3) {
                            switch (selectedItem) {
                                case 0:
                                    enterState(GameData.STATE_GARAGE);
                                    break;
                                case 1:
                                    enterState(GameData.STATE_PARTS_SHOP);
                                    break;
                                case 2:
                                    enterState(GameData.STATE_CAR_SHOP);
                                    break;
                                default:
                                    break;
                            }
                        } else if (screenMode != 13) {
                            if (screenMode == 10) {
                                switch (selectedItem) {
                                    case 0:
                                        enterState(GameData.STATE_GAME_MENU);
                                        break;
                                    case 1:
                                        midlet.quit();
                                        break;
                                    default:
                                        break;
                                }
                            } else if (screenMode == 11) {
                                switch (selectedItem) {
                                    case 0:
                                        gameMode = 1;
                                        // A task other than the current one may be replayed only
                                        // if its command table has some entry above 9. Otherwise a
                                        // message is shown and the script is not entered.
                                        if (currentIndex != coins2) {
                                            boolean flag = false;
                                            for (int i = 0; i < TaskScript.commandTable[currentIndex].length; i++) {
                                                if (TaskScript.commandTable[currentIndex][i] > 9) {
                                                    flag = true;
                                                    break;
                                                }
                                            }
                                            if (!flag) {
                                                setDialog(15, GameData.cannotReenterMessage);
                                                break;
                                            }
                                            enterState(GameData.STATE_STORY_SCRIPT);
                                            break;
                                        }
                                        enterState(GameData.STATE_STORY_SCRIPT);
                                        break;
                                    case 1:
                                        gameMode = 2;
                                        enterState(GameData.STATE_CHALLENGE_SELECT);
                                        break;
                                    case 2:
                                        enterState(GameData.STATE_PARTS_SHOP);
                                        break;
                                    case 3:
                                        enterState(GameData.STATE_CAR_SHOP);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (screenMode == 18) {
                                if (selectedItem == 0) {
                                    // fit the chosen part to every car
                                    int owned = 0;
                                    for (int i = 0; i < achieved[categoryIndex].length; i++) {
                                        if (achieved[categoryIndex][i]) {
                                            if (partChoice == owned) {
                                                // Writes the part into every car's row. There is no
                                                // break, so the scan goes on past the match.
                                                for (int j = 0; j < carCount; j++) {
                                                    entryRows[j][categoryIndex] = (byte) i;
                                                    computeStats(brake);
                                                }
                                            }
                                            owned++;
                                        }
                                    }
                                    for (int i = 0; i < barWidths.length; i++) {
                                        // Scales a 0..999 stat to pixels of the bar image: barMax
                                        // 500 with an 80 px bar gives 40 px.
                                        barWidths[i] = barMax[i] * barImages[0].getWidth() / 999;
                                    }
                                    saveProgress();
                                    setDialog(15, GameData.allPartsFittedMessage);
                                } else {
                                    // fit the chosen part to the current car only
                                    int owned = 0;
                                    for (int i = 0; i < achieved[categoryIndex].length; i++) {
                                        if (achieved[categoryIndex][i]) {
                                            if (partChoice == owned) {
                                                entryRows[brake][categoryIndex] = (byte) i;
                                                computeStats(brake);
                                                break;
                                            }
                                            owned++;
                                        }
                                    }
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = barMax[i] * barImages[0].getWidth() / 999;
                                    }
                                    saveProgress();
                                    setDialog(15, GameData.partFittedMessage);
                                }
                                // Clears barValues after a fit, in both the all-cars and
                                // current-car cases.
                                for (int i = 0; i < barValues.length; i++) {
                                    barValues[i] = 0;
                                }
                            } else if (screenMode == 20) {
                                if (gameMode == 1) {
                                    if (coins2 == stage.taskIndex) {
                                        coins2++;
                                        saveProgress();
                                        if (coins2 == 14) {
                                            enterState(GameData.STATE_ENDING);
                                            finished = true;
                                        }
                                    }
                                    if (!finished) {
                                        enterState(GameData.STATE_MISSION_SELECT);
                                    }
                                } else if (gameMode == 2) {
                                    if (!checkedFlags[selectedItem2]) {
                                        checkedFlags[selectedItem2] = true;
                                        saveProgress();
                                    }
                                    enterState(GameData.STATE_CHALLENGE_SELECT);
                                } else {
                                    saveProgress();
                                    setDialog(24, null);
                                }
                            } else if (screenMode == 21) {
                                if (selectedItem == 1) {
                                    setDialog(5, null);
                                } else if (selectedItem == 2) {
                                    setDialog(4, null);
                                } else if (selectedItem == 3) {
                                    setDialog(28, null);
                                }
                            } else if (screenMode == 22) {
                                if (selectedItem == 0) {
                                    if (phase == GameData.STATE_PARTS_SHOP) {
                                        // The price is taken from the score before the part is
                                        // marked owned, and both are saved together.
                                        changeScore(-GameData.unlockPriceTable[partCategory][partIndex]);
                                        achieved[partCategory][partIndex] = true;
                                        saveProgress();
                                        setDialog(15, GameData.purchaseSuccessMessage);
                                    } else {
                                        // shopCarIds hold 0-based car indices, as used by alive[].
                                        // addEntry takes the 1-based id, the same scheme as
                                        // allCarIds.
                                        changeScore(-GameData.carPriceTable[shopCarIds[itemPosition]]);
                                        addEntry((byte) (shopCarIds[itemPosition] + 1));
                                        alive[shopCarIds[itemPosition]] = true;
                                        saveProgress();
                                        setDialog(15, GameData.purchaseSuccessMessage);
                                    }
                                }
                            } else if (screenMode == 23) {
                                if (selectedItem == 0) {
                                    // -1 marks an empty part slot, the same value a new game fills
                                    // entryRows with.
                                    entryRows[brake][categoryIndex] = -1;
                                    computeStats(brake);
                                    rankHeads();
                                }
                            } else if (screenMode == 24) {
                                switch (selectedItem) {
                                    case 0:
                                        resetRace();
                                        break;
                                    case 1:
                                        enterState(GameData.STATE_QUICK_RACE);
                                        break;
                                    case 2:
                                        enterState(GameData.STATE_MAIN_MENU);
                                        break;
                                    default:
                                        break;
                                }
                            } else if (screenMode == 25) {
                                if (selectedItem == 0) {
                                    resetRace();
                                } else {
                                    enterState(GameData.STATE_MISSION_SELECT);
                                }
                            } else if (screenMode == 2) {
                                if (phase == GameData.STATE_GAME_MENU) {
                                    beginRound();
                                }
                            } else if (screenMode == 27) {
                                if (selectedItem == 0) {
                                    enterState(GameData.STATE_MAIN_MENU);
                                }
                            } else if (screenMode == 28) {
                                if (selectedItem == 0) {
                                    if (gameMode == 0) {
                                        enterState(GameData.STATE_MAIN_MENU);
                                    } else {
                                        enterState(GameData.STATE_MISSION_SELECT);
                                    }
                                }
                            } else if (screenMode == 1) {
                                if (selectedItem == 0) {
                                    if (hasSave) {
                                        enterState(GameData.STATE_MISSION_SELECT);
                                    } else {
                                        enterState(GameData.STATE_INTRO);
                                    }
                                } else {
                                    setDialog(29, null);
                                    keyFlags = 0;
                                }
                            } else if (screenMode == 29 && selectedItem == 0) {
                                // start a new game: clear all progress
                                for (int i = 0; i < scoreTable.length; i++) {
                                    for (int j = 0; j < scoreTable[i].length; j++) {
                                        scoreTable[i][j] = -1;
                                        scoreNames[i][j] = "";
                                    }
                                }
                                saveHighScores();
                                paused2 = false;
                                for (int i = 0; i < achieved.length; i++) {
                                    for (int j = 0; j < achieved[i].length; j++) {
                                        achieved[i][j] = false;
                                    }
                                }
                                // Starts at 1 because index 0 is set true just below along with
                                // the other starting cars.
                                for (int i = 1; i < alive.length; i++) {
                                    alive[i] = false;
                                }
                                // The starting cars are alive indices 0, 4, 7, 10, 13 and 16.
                                // allCarIds below stores the same cars as index + 1 (1, 5, 8, 11,
                                // 14, 17).
                                alive[0] = true;
                                alive[4] = true;
                                alive[7] = true;
                                alive[10] = true;
                                alive[13] = true;
                                alive[16] = true;
                                for (int i = 0; i < checkedFlags.length; i++) {
                                    checkedFlags[i] = false;
                                }
                                carCount = 6;
                                allCarIds = new byte[carCount];
                                allCarIds[0] = 1;
                                allCarIds[1] = 5;
                                allCarIds[2] = 8;
                                allCarIds[3] = 11;
                                allCarIds[4] = 14;
                                allCarIds[5] = 17;
                                // One row per owned car with 7 part categories. All are set to -1,
                                // so a new game starts with no parts fitted.
                                entryRows = new byte[carCount][7];
                                for (int i = 0; i < 7; i++) {
                                    for (int j = 0; j < carCount; j++) {
                                        entryRows[j][i] = -1;
                                    }
                                }
                                coins2 = 0;
                                cloudOffset = 0;
                                for (int i = 0; i < 8; i++) {
                                    keyDown[i] = false;
                                }
                                for (int i = 0; i < dirKeys.length; i++) {
                                    dirKeys[i] = false;
                                }
                                hasSave = false;
                                saveProgress();
                                enterState(GameData.STATE_INTRO);
                            }
                        }
                    }
                    // blinkCounter cycles 0..3, once per handled menu frame.
                    blinkCounter++;
                    if (blinkCounter > 3) {
                        blinkCounter = 0;
                    }
                    keyFlags = 0;
                }
                // Each bit of flags drives a counter that is -1 while idle. The counter steps once
                // per frame through its cases. On reaching its limit the counter returns to -1 and
                // the bit is cleared by XOR.
                if ((dirtyFlags & 1) == 1) {
                    // step the running animations
                    if (titleText != null) {
                        titleText = null;
                    }
                    if (subtitleText != null) {
                        subtitleText = null;
                    }
                    if ((flags & 1) == 1) {
                        // Steps once through the 4 lane offsets, then stops.
                        ghostIndex++;
                        if (ghostIndex >= laneOffsets.length) {
                            ghostIndex = -1;
                            flags ^= 1;
                        }
                    }
                    if ((flags & 2) == 2) {
                        phaseB++;
                        // keyLeft serves as the frame count for bit 2. At 9 it runs cases 0..8.
                        if (phaseB >= keyLeft) {
                            phaseB = -1;
                            flags ^= 2;
                        } else {
                            switch (phaseB) {
                                case 0:
                                    // Unary minus applies before the shift, so the result rounds
                                    // toward negative infinity: height 40 gives -20, height 41
                                    // gives -21.
                                    carNameOffset = (short) (-GameData.tireRectTable[0][3] >> 1);
                                    keyLocked = false;
                                    carFrameHeight = GameData.tireRectTable[5][3];
                                    break;
                                case 1:
                                    carNameOffset = 0;
                                    break;
                                case 2:
                                    carNameOffset = 6;
                                    break;
                                case 3:
                                    carNameOffset = 4;
                                    break;
                                case 4:
                                    carNameOffset = 2;
                                    break;
                                case 5:
                                    carNameOffset = 0;
                                    break;
                                case 6:
                                    keyLocked = !keyLocked;
                                    // Steps the height down to two thirds, one third, then 0: 30
                                    // gives 20, 10, 0. keyLocked toggles on each of these three
                                    // frames, starting from false in case 0, so it ends true.
                                    carFrameHeight = (short) ((GameData.tireRectTable[5][3] << 1) / 3);
                                    break;
                                case 7:
                                    keyLocked = !keyLocked;
                                    carFrameHeight = (short) (GameData.tireRectTable[5][3] / 3);
                                    break;
                                case 8:
                                    keyLocked = !keyLocked;
                                    carFrameHeight = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 4) == 4) {
                        markerA++;
                        // keyRight serves as the frame count for bit 4. At 13 it runs cases 0..12.
                        if (markerA >= keyRight) {
                            markerA = -1;
                            flags ^= 4;
                        } else {
                            switch (markerA) {
                                case 0:
                                    // The header slides in from its own width off the left edge,
                                    // and the list slides in from x = 240. Both settle with a 2 px
                                    // bounce.
                                    headerX = (short) -GameData.tireRectTable[1][2];
                                    listX = 240;
                                    listY = 0;
                                    badgeIndex = -1;
                                    carBadgeIndex = -1;
                                    previewX = 240;
                                    break;
                                case 1:
                                    headerX = (short) (-GameData.tireRectTable[1][2] >> 1);
                                    listX = (short) (240 - (GameData.tireRectTable[2][2] >> 1));
                                    break;
                                case 2:
                                    headerX = 0;
                                    listX = (short) (240 - GameData.tireRectTable[2][2]);
                                    badgeIndex = 0;
                                    break;
                                case 3:
                                    headerX = -2;
                                    listX = (short) (240 - GameData.tireRectTable[2][2] + 2);
                                    badgeIndex = 1;
                                    break;
                                case 4:
                                    headerX = 0;
                                    listX = (short) (240 - GameData.tireRectTable[2][2]);
                                    badgeIndex = -1;
                                    break;
                                case 5:
                                    headerX = -2;
                                    listX = (short) (240 - GameData.tireRectTable[2][2] + 2);
                                    break;
                                case 6:
                                    headerX = 0;
                                    listX = (short) (240 - GameData.tireRectTable[2][2]);
                                    carBadgeIndex = 0;
                                    break;
                                case 7:
                                    carBadgeIndex = 1;
                                    listY = (short) (GameData.tireRectTable[2][3] >> 1);
                                    break;
                                case 8:
                                    carBadgeIndex = 2;
                                    listY = GameData.tireRectTable[2][3];
                                    break;
                                case 9:
                                    carBadgeIndex = -1;
                                    listY = (short) (GameData.tireRectTable[2][3] - 2);
                                    break;
                                case 10:
                                    listY = GameData.tireRectTable[2][3];
                                    break;
                                case 11:
                                    listY = (short) (GameData.tireRectTable[2][3] - 2);
                                    break;
                                case 12:
                                    listY = GameData.tireRectTable[2][3];
                                    // At its last frame this animation starts bit 0x10, the stat
                                    // bar and preview slide.
                                    addFlags((short) 16);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x10) == 16) {
                        markerC++;
                        // menuSlideFrames 12 runs cases 0..11.
                        if (markerC >= menuSlideFrames) {
                            markerC = -1;
                            flags ^= 0x10;
                        } else {
                            switch (markerC) {
                                case 0:
                                    flagIndex = -1;
                                    previewX = 240;
                                    break;
                                case 1:
                                    flagIndex = 0;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        // Moves each bar toward its scaled target in steps 1 to 5
                                        // of 5 over frames 1..5.
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 1);
                                    }
                                    break;
                                case 2:
                                    flagIndex = 1;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 2);
                                    }
                                    break;
                                case 3:
                                    flagIndex = 3;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 3);
                                    }
                                    break;
                                case 4:
                                    flagIndex = 2;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 4);
                                    }
                                    break;
                                case 5:
                                    flagIndex = 1;
                                    for (int i = 0; i < barWidths.length; i++) {
                                        barWidths[i] = interpolate(barWidths[i], barMax[i] * barImages[0].getWidth() / 999, 5, 5);
                                    }
                                    break;
                                case 6:
                                    flagIndex = 3;
                                    break;
                                case 7:
                                    flagIndex = 3;
                                    previewX = 235;
                                    break;
                                case 8:
                                    flagIndex = -1;
                                    // The car preview is right-aligned at x = 240 and settles with
                                    // a 2 px bounce.
                                    previewX = (short) (240 - carImages2[brake].getWidth() - 2);
                                    break;
                                case 9:
                                    previewX = (short) (240 - carImages2[brake].getWidth());
                                    break;
                                case 10:
                                    previewX = (short) (240 - carImages2[brake].getWidth() - 2);
                                    break;
                                case 11:
                                    previewX = (short) (240 - carImages2[brake].getWidth());
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 8) == 8) {
                        markerB++;
                        // keyFire serves as the frame count for bit 8. At 15 it runs cases 0..14.
                        if (markerB >= keyFire) {
                            markerB = -1;
                            flags ^= 8;
                        } else {
                            switch (markerB) {
                                case 0:
                                    footerY = 320;
                                    selectedRow = 0;
                                    indicatorHeight = 0;
                                    footerTextX = 240;
                                    break;
                                case 1:
                                    // The car image rises from y = 320 by a third, overshoots 2
                                    // px, then settles flush. A 90 px image gives 290, 232, 230,
                                    // 232, 230.
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() / 3);
                                    break;
                                case 2:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() + 2);
                                    footerTextX = (short) (240 - GameData.tireRectTable[8][2] - GameData.tireRectTable[12][2]);
                                    break;
                                case 3:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight());
                                    footerTextX = (short) (240 - GameData.tireRectTable[8][2] - GameData.tireRectTable[12][2] + 2);
                                    break;
                                case 4:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() + 2);
                                    break;
                                case 5:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight());
                                    footerTextX = (short) (240 - GameData.tireRectTable[8][2] - GameData.tireRectTable[12][2] + 2);
                                    break;
                                case 6:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight() + 2);
                                    footerTextX = (short) (240 - GameData.tireRectTable[9][2] - GameData.tireRectTable[12][2]);
                                    selectedRow = 1;
                                    break;
                                case 7:
                                    footerY = (short) (320 - carImages[selectedCar].getHeight());
                                    footerTextX = (short) (240 - GameData.tireRectTable[10][2] - GameData.tireRectTable[12][2]);
                                    selectedRow = 2;
                                    break;
                                case 8:
                                    footerTextX = (short) (240 - GameData.tireRectTable[11][2] - GameData.tireRectTable[12][2]);
                                    selectedRow = 3;
                                    break;
                                case 9:
                                    footerTextX = (short) (240 - GameData.tireRectTable[10][2] - GameData.tireRectTable[12][2]);
                                    selectedRow = 6;
                                    break;
                                case 10:
                                    footerTextX = (short) (240 - GameData.tireRectTable[9][2] - GameData.tireRectTable[12][2]);
                                    selectedRow = 5;
                                    break;
                                case 11:
                                    footerTextX = (short) (240 - GameData.tireRectTable[8][2] - GameData.tireRectTable[12][2]);
                                    selectedRow = 0;
                                    break;
                                case 12:
                                    indicatorHeight = (short) (carIcons[0].getWidth() >> 1);
                                    break;
                                case 13:
                                    indicatorHeight = (short) carIcons[0].getWidth();
                                    break;
                                case 14:
                                    indicatorHeight = (short) carIcons[0].getWidth();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x20) == 32) {
                        nameRevealFrame++;
                        if (nameRevealFrame >= nameRevealFrames) {
                            nameRevealFrame = -1;
                            flags ^= 0x20;
                        } else {
                            switch (nameRevealFrame) {
                                case 0:
                                    nameLength = 0;
                                    break;
                                case 1:
                                    nameLength = 0;
                                    break;
                                case 2:
                                    nameLength = 0;
                                    break;
                                case 3:
                                    // Reveals the name in quarters after three blank frames:
                                    // maxNameLength 10 gives 0, 0, 0, 2, 5, 7, 10.
                                    nameLength = (byte) (maxNameLength / 4);
                                    break;
                                case 4:
                                    nameLength = (byte) ((maxNameLength << 1) / 4);
                                    break;
                                case 5:
                                    nameLength = (byte) (maxNameLength * 3 / 4);
                                    break;
                                case 6:
                                    nameLength = maxNameLength;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x40) == 64) {
                        flagState++;
                        // raceMode serves as the frame count for bit 0x40. At 13 it runs cases
                        // 0..12.
                        if (flagState >= raceMode) {
                            flagState = -1;
                            flags ^= 0x40;
                        } else {
                            switch (flagState) {
                                case 0:
                                    // Starts one element height above the top edge and settles at
                                    // 0 with a 3 px bounce.
                                    lapCount2 = (short) -GameData.engineRectTable[16][3];
                                    lapLength = 120;
                                    itemCount = 0;
                                    break;
                                case 1:
                                    lapCount2 = (short) (-GameData.engineRectTable[16][3] + 3);
                                    break;
                                case 2:
                                    lapCount2 = 0;
                                    break;
                                case 3:
                                    lapCount2 = 3;
                                    break;
                                case 4:
                                    lapCount2 = 0;
                                    itemCount = 1;
                                    break;
                                case 5:
                                    itemCount = 2;
                                    break;
                                case 6:
                                    itemCount = 3;
                                    break;
                                case 7:
                                    itemCount = 2;
                                    break;
                                case 8:
                                    itemCount = 3;
                                    lapLength = 116;
                                    break;
                                case 9:
                                    lapLength = 2;
                                    break;
                                case 10:
                                    lapLength = 0;
                                    break;
                                case 11:
                                    lapLength = 2;
                                    break;
                                case 12:
                                    lapLength = 0;
                                    // preselect the first challenge not yet cleared
                                    selectedItem2 = 0;
                                    for (int i = 0; i < 29; i++) {
                                        if (!checkedFlags[i]) {
                                            selectedItem2 = (byte) i;
                                            break;
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x80) == 128) {
                        cursorIndex++;
                        // maxMenu 10 runs cases 0..9.
                        if (cursorIndex >= maxMenu) {
                            cursorIndex = -1;
                            flags ^= 0x80;
                        } else {
                            switch (cursorIndex) {
                                case 0:
                                    baseTimer = slideDistance;
                                    combo = 0;
                                    break;
                                case 1:
                                    // Eases baseTimer to 0 in fifths: slideDistance 50 gives 50,
                                    // 40, 30, 20, 10, 0. combo then doubles 15, 30, 60, 120.
                                    baseTimer = (byte) ((slideDistance << 2) / 5);
                                    break;
                                case 2:
                                    baseTimer = (byte) (slideDistance * 3 / 5);
                                    break;
                                case 3:
                                    baseTimer = (byte) ((slideDistance << 1) / 5);
                                    break;
                                case 4:
                                    baseTimer = (byte) (slideDistance / 5);
                                    break;
                                case 5:
                                    baseTimer = 0;
                                    break;
                                case 6:
                                    combo = 15;
                                    break;
                                case 7:
                                    combo = 30;
                                    break;
                                case 8:
                                    combo = 60;
                                    break;
                                case 9:
                                    combo = 120;
                                    centerX = 120;
                                    // On the last frame this starts the lane animation (bit 1).
                                    // Dialog 3 opens when the current item index is 3.
                                    addFlags((short) 1);
                                    if (itemIndices[hitCount] == 3) {
                                        setDialog(3, null);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x100) == 256) {
                        currentLevel++;
                        // pageSize 5 runs cases 0..4, and bonusCount returns to 0 on the last one.
                        if (currentLevel >= pageSize) {
                            currentLevel = -1;
                            flags ^= 0x100;
                        } else {
                            switch (currentLevel) {
                                case 0:
                                    bonusCount = 0;
                                    break;
                                case 1:
                                    bonusCount = 1;
                                    break;
                                case 2:
                                    bonusCount = 2;
                                    break;
                                case 3:
                                    bonusCount = 3;
                                    break;
                                case 4:
                                    bonusCount = 0;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x200) == 512) {
                        boolean finished = false;
                        // Grows the dialog by 4 columns a frame, with rows kept in proportion:
                        // cols 40, rows 20 gives 12 columns and 6 rows after three frames. The
                        // product is formed in int before the byte cast.
                        boardCols += 4;
                        boardRows = (byte) (boardCols * rows / cols);
                        // Clamps to the full size on the last step so the box never overshoots.
                        if (boardCols >= cols) {
                            boardCols = cols;
                            boardRows = rows;
                            finished = true;
                        }
                        if (finished) {
                            flags ^= 0x200;
                        }
                    }
                    // black curtain sweeping in and out before a map change
                    if ((flags & 0x400) == 1024) {
                        if (fadeOut) {
                            curtainTop -= 2;
                            if (curtainTop <= 0) {
                                curtainTop = 0;
                                curtainBottom -= 2;
                                if (curtainBottom <= 0) {
                                    curtainBottom = 0;
                                }
                            }
                            curtainWidth -= 20;
                            if (curtainWidth <= 0) {
                                curtainWidth = 0;
                            }
                        } else {
                            curtainTop += 2;
                            if (curtainTop >= curtainMax) {
                                curtainTop = curtainMax;
                                curtainBottom += 2;
                                if (curtainBottom >= curtainMax) {
                                    curtainBottom = curtainMax;
                                }
                            }
                            curtainWidth += 20;
                            if (curtainWidth >= 240) {
                                curtainWidth = 240;
                            }
                        }
                        // Closing ends on width alone. From 0 with curtainMax 16 that takes 12
                        // frames and leaves top 16, bottom 8. Opening then needs top 8 frames plus
                        // bottom 4 frames, and width 12 frames, so both reach 0 on frame 12. Only
                        // the end of opening moves on to the map transition.
                        if (fadeOut && curtainBottom == 0 && curtainWidth == 0) {
                            flags ^= 0x400;
                            enterState(GameData.STATE_MAP_TRANSITION);
                            fadeOut = false;
                        } else if (!fadeOut && curtainWidth == 240) {
                            flags ^= 0x400;
                            fadeOut = true;
                        }
                    }
                    if ((flags & 0x800) == 2048) {
                        // Uses > rather than >=, so with maxSpeed 30 the counter runs 31 frames
                        // (0..30). Frames 12..30 change nothing and only hold the effect.
                        boostFrame++;
                        if (boostFrame > maxSpeed) {
                            boostFrame = -1;
                            flags ^= 0x800;
                            // At the end the first sprite's state becomes driver.type + 1 and the
                            // driver's cooldown is set. Type 4 also earns a 50 bonus.
                            carSprites2[0].state = (byte) (driver.type + 1);
                            driver.setCooldownForType();
                            if (driver.type == 4) {
                                carSprites2[0].addBonus(50);
                            }
                        } else {
                            switch (boostFrame) {
                                case 0:
                                    ghostIndex = 2;
                                    panelX = 80;
                                    panelY = 240;
                                    break;
                                case 1:
                                    ghostIndex = 3;
                                    panelX = 0;
                                    break;
                                case 2:
                                    ghostIndex = -1;
                                    break;
                                case 3:
                                    panelY = 60;
                                    break;
                                case 4:
                                    panelY = -60;
                                    break;
                                case 5:
                                    panelY = 0;
                                    break;
                                case 6:
                                    ghostIndex = 2;
                                    break;
                                case 7:
                                    ghostIndex = 3;
                                    break;
                                case 8:
                                    boostShown = true;
                                    break;
                                case 9:
                                    ghostIndex = 2;
                                    break;
                                case 10:
                                    ghostIndex = 3;
                                    break;
                                case 11:
                                    ghostIndex = -1;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if ((flags & 0x1000) == 4096) {
                        boolean finished = false;
                        // Runs 11 frames: decalIndex counts 1..10, then wraps to 0 and clears the
                        // bit.
                        decalIndex++;
                        if (decalIndex > 10) {
                            decalIndex = 0;
                            finished = true;
                        }
                        if (finished) {
                            flags ^= 0x1000;
                        }
                    }
                    // When no animation bits remain the animation overlay ends and active is
                    // forced false.
                    if (flags == 0) {
                        dirtyFlags ^= 1;
                        if (active) {
                            active = !active;
                        }
                    }
                } else if ((dirtyFlags & 2) == 2) {
                    // story script text
                    if (titleText != null) {
                        titleText = null;
                    }
                    if (subtitleText != GameData.NEXT_STRING) {
                        subtitleText = GameData.NEXT_STRING;
                    }
                    boolean skipText = false;
                    if ((keyFlags & 0x100) != 256 && (keyFlags & 0x10) != 16) {
                        if ((keyFlags & 0x200) == 512) {
                            keyFlags = 0;
                            hoverIndex = -1;
                            int state;
                            // runCommand returning 1 ends the script. A value of 10 or more
                            // requests map change number state - 10, so 12 means map 2.
                            if ((state = stage.runCommand(this)) == 1) {
                                dirtyFlags ^= 2;
                                // Only a first clear pays. With a non-zero reward, coins2 is
                                // advanced later by the result screen after counting. A zero
                                // reward advances and saves here.
                                if (coins2 == stage.taskIndex) {
                                    bet = GameData.rewardAmountTable[stage.taskIndex][1];
                                    if (bet != 0) {
                                        // One fifth of the reward, so the result screen counts it
                                        // in over five frames.
                                        bestTime = bet / 5;
                                        setDialog(20, GameData.stageRewardLabel + bet);
                                        break update;
                                    }
                                    coins2++;
                                    enterState(GameData.STATE_MISSION_SELECT);
                                    saveProgress();
                                    break update;
                                }
                                enterState(GameData.STATE_MISSION_SELECT);
                                break update;
                            }
                            // Starts the closing curtain. The curtain code moves on to the map
                            // transition once it has opened again.
                            if (state >= 10) {
                                mapNumber = (byte) (state - 10);
                                addFlags((short) 1024);
                                break update;
                            }
                        }
                    } else {
                        skipText = true;
                    }
                    // While text slides in, animOffset climbs by 15 to 0 and keys are dropped.
                    if (animating) {
                        animOffset += 15;
                        if (animOffset > 0) {
                            animOffset = 0;
                            animating = false;
                        }
                        keyFlags = 0;
                    } else {
                        int state;
                        // A confirm press passes skipText to the script.
                        if ((state = stage.advanceText(skipText)) >= 10) {
                            mapNumber = (byte) (state - 10);
                            addFlags((short) 1024);
                        } else if (state == 1) {
                            dirtyFlags ^= 2;
                            if (coins2 == stage.taskIndex) {
                                bet = GameData.rewardAmountTable[stage.taskIndex][1];
                                if (bet != 0) {
                                    bestTime = bet / 5;
                                    setDialog(20, GameData.stageRewardLabel + bet);
                                } else {
                                    coins2++;
                                    enterState(GameData.STATE_MISSION_SELECT);
                                    saveProgress();
                                }
                            } else {
                                enterState(GameData.STATE_MISSION_SELECT);
                            }
                        } else if (state == 2) {
                            addFlags((short) 1);
                        } else {
                            if (state == 3) {
                                addEntry((byte) stage.giveAmount);
                            } else if (state == 4) {
                                addFlags((short) 4096);
                            } else if (state != 0) {
                                hoverIndex = -1;
                            }
                            // When the script reports its text is done, the overlay is cleared and
                            // the story race begins.
                            if (stage.consumeAdvance()) {
                                endStoryScript();
                                dirtyFlags = 0;
                                prepareStoryRace();
                                enterState(GameData.STATE_STORY_RACE);
                            }
                            keyFlags = 0;
                        }
                    }
                }
            }
            // The per-phase logic runs only when no overlay is active. It also runs when the
            // animation bit is set but active is false. With active true, running animations block
            // all phase logic until every animation flag has finished.
            if (dirtyFlags == 0 || !active && (dirtyFlags & 1) == 1) {
                if (phase == GameData.STATE_LOADING) {
                    animFrame += 5;
                    animSpeed++;
                    animSpeed %= 2;
                    // animFrame climbs by 5, reaching 100 after 20 frames. While lastScreenId is
                    // -1 the loader holds at 100.
                    if (animFrame >= 100 && lastScreenId != -1) {
                        phase = lastScreenId;
                        if (phase == GameData.STATE_MAIN_MENU) {
                            addFlags((short) 128);
                        } else if (phase == GameData.STATE_GARAGE) {
                            addFlags((short) 4);
                            addFlags((short) 32);
                        } else if (phase == GameData.STATE_PARTS_SHOP) {
                            addFlags((short) 32);
                        } else if (phase == GameData.STATE_CAR_SHOP) {
                            addFlags((short) 4);
                            addFlags((short) 32);
                        } else if (phase == GameData.STATE_GAME_MENU && gameMode == 1 && (sceneTrigger == 0 || sceneTrigger == 2)) {
                            dirtyFlags = 2;
                        } else if (phase == GameData.STATE_QUICK_RACE) {
                            addFlags((short) 2);
                            addFlags((short) 8);
                            addFlags((short) 64);
                        } else if (phase == GameData.STATE_CHALLENGE_SELECT) {
                            addFlags((short) 64);
                        } else if (phase == GameData.STATE_STORY_SCRIPT) {
                            addFlags((short) 4);
                            addFlags((short) 32);
                        } else if (phase == GameData.STATE_SPLASH) {
                            frameCount = 0;
                            startTime = 0L;
                        } else if (phase == GameData.STATE_MAP_TRANSITION) {
                            // Entering the map transition reopens both overlays and toggles the
                            // curtain bit back on.
                            dirtyFlags |= 2;
                            dirtyFlags |= 1;
                            flags ^= 0x400;
                        }
                        // Settings are saved each time loading hands over to its target screen.
                        saveSettings();
                    }
                    if (animFrame >= 100) {
                        animFrame = 100;
                    }
                } else if (phase == GameData.STATE_MAIN_MENU) {
                    handleInput();
                } else if (phase == GameData.STATE_GARAGE) {
                    handleKeys();
                } else if (phase == GameData.STATE_PARTS_SHOP) {
                    updateLevelSelect();
                } else if (phase == GameData.STATE_CAR_SHOP) {
                    processKeys();
                } else if (phase == GameData.STATE_GAME_MENU) {
                    updateState();
                } else if (phase == GameData.STATE_MISSION_SELECT) {
                    tick();
                } else if (phase == GameData.STATE_QUICK_RACE) {
                    handleInput2();
                } else if (phase == GameData.STATE_INTRO) {
                    scrollCredits();
                } else if (phase == GameData.STATE_CHALLENGE_SELECT) {
                    updateListSelection();
                } else if (phase == GameData.STATE_LOGO) {
                    // Any key skips straight to the main menu. animPhase cycles 0..10.
                    if (keyFlags != 0) {
                        keyFlags = 0;
                        enterState(GameData.STATE_MAIN_MENU);
                    }
                    animPhase++;
                    if (animPhase > 10) {
                        animPhase = 0;
                    }
                } else if (phase == GameData.STATE_STORY_SCRIPT) {
                    updateStoryScript();
                } else if (phase == GameData.STATE_ENDING) {
                    updateEnding();
                } else if (phase == GameData.STATE_SOUND_PROMPT) {
                    // Waits for the prompt's answer. debugMode takes the chosen value before the
                    // splash.
                    if (MenuScreen.confirmed) {
                        debugMode = MenuScreen.confirmedValue;
                        enterState(GameData.STATE_SPLASH);
                    }
                    keyFlags = 0;
                } else if (phase == GameData.STATE_SPLASH) {
                    updateSplash();
                } else if (phase == GameData.STATE_EXIT_LINK) {
                    if ((keyFlags & 0x100) == 256) {
                        // An exception from the platform request is swallowed so that quit still
                        // runs.
                        try {
                            midlet.platformRequest("http://wap.portal.example/?from=game");
                        } catch (Exception e) {
                            e.toString();
                        }
                        midlet.quit();
                    } else if ((keyFlags & 0x200) == 512) {
                        midlet.quit();
                    }
                }
            }
        }
        // serviceRepaints waits for the paint to finish, so each frame is drawn before the next
        // update.
        repaint();
        serviceRepaints();
    }
}
