import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameScreen
    extends UiCanvas implements Runnable, CommandListener
{

    public Road game = null;

    private Racer[] carSprites2 = null;

    private ScoreGauge driver = null;

    private TaskScript stage = null;

    private boolean paused = false;

    private Display display = null;

    private boolean active2 = true;

    private Font font = null;

    private Image cursorImage = null;

    private Image bannerImage = null;

    private Image buttonSheet = null;

    private Image bombImage = null;

    private Image borderImage = null;

    private Image bannerSheet = null;

    private Image bannerImage2 = null;

    private Image ballImage = null;

    public static boolean debugMode;
    private Image backdrop;

    private Image hudImage;
    private Image wheelImage;

    private int keyFlags = 0;

    private boolean loaded = false;

    private boolean firstRun = true;

    private short[] pointerPos = new short[2];

    private byte gameState = 0;

    private byte animPhase = 0;

    private byte gearCount = 0;

    private short distance = 0;
    private short bannerX = 0;

    private byte bannerTimer = 0;

    private byte[] fuelBuffer = null;
    private byte levelIndex = 0;

    private int bet = 0;
    private int bestTime = 0;

    private int blinkCounter = 0;
    private byte blinkTimer = 0;

    private short coins = 0;

    private byte boostLeft = 0;

    private byte barFrame = 0;

    private int comboTimer = 0;

    private boolean[] checkedFlags = null;

    private boolean[] keyDown = new boolean[8];

    private byte hintStep = 0;

    private boolean dirtyFlag = false;

    private long startTime = 0L;
    private int frameDelta = 0;

    private byte currentIndex = -1;

    private byte helpPage = 0;

    private int[][] highScores = null;

    private Form form = null;
    private Command okCommand = null;

    private TextField nameField = null;

    private byte selectedItem2 = -1;

    public byte[] digits = new byte[4];

    private boolean bonusFlag = false;
    private String titleText = null;
    private String subtitleText = null;

    public static byte keyState;

    private byte ghostState = 0;
    private byte extraOffset = 0;

    private long startTime2 = 0L;
    private long elapsedTicks2 = 0L;

    public byte gameMode = 0;

    private byte focusIndex = -1;
    private int comboCount = 0;

    /**
     * This runs once per tick. Title texts are cleared first so only the active state sets them.
     * gameState 1 is the countdown, 2 is the result phase and 3 is racing.
     */
    private void updateState() {
        titleText = null;
        subtitleText = null;

        switch (gameState) {
        case 1:
            // countdown before the cars start
            comboTimer = 0;

            // A value of 0 means the countdown has not started. The first tick stamps it, and 4000
            // ms later the race begins.
            if (startTime2 == 0L) {
                startTime2 = System.currentTimeMillis();
                carSprites2[0].hitAnimFrame = 0;
            } else if (System.currentTimeMillis() - startTime2 >= 4000L) {
                // -- Reset all cars --
                for (int carIndex = (carSprites2.length - 1); carIndex >= 0; --carIndex) {
                    carSprites2[carIndex].resetAll();
                    carSprites2[carIndex].reloadStats();
                }

                layoutTrack();
                startTime2 = 0L;
                // Zeroing this makes the first racing frame report a delta of 0, not the length of
                // the countdown.
                startTime = 0L;
                carSprites2[0].hitAnimFrame = -1;
                // In mode 2, skillTable column 4 preloads item 7 with 3 into the player's second
                // queue slot. Otherwise the per-round counters in digits are cleared.
                if (gameMode == 2 && GameData.skillTable[selectedItem2][4] != 0) {
                    carSprites2[0].itemQueue[1][0] = 7;
                    carSprites2[0].itemQueue[1][1] = 3;
                } else if (gameMode == 2) {
                    for (int idx = 0; idx < digits.length; ++idx) {
                        digits[idx] = 0;
                    }
                }

                gameState = 3;
            } else {
                carSprites2[0].tickHitAnim();
            }

            break;

        default:
            break;

        case 2:
            comboTimer = 0;
            boostLeft = 0;
            coins = 0;

            // Input is discarded until gearCount reaches 5 or the car count, so every result
            // banner is shown before OK is offered.
            if ((gearCount < 5) && (gearCount < carSprites2.length)) {
                keyFlags = 0;
            } else {

                if (titleText != GameData.okLabel) {
                    titleText = GameData.okLabel;
                }
            }

            // Bit 0x100 or 0x10 confirms. Only modes other than 2, and mode 1 only without
            // bonusFlag, check the best-time table.
            if (((keyFlags & 0x100) == 0x100) || ((keyFlags & 0x10) == 0x10)) {
                if ((gameMode != 2) &&
                    ((gameMode != 1) || !bonusFlag)) {
                    keyFlags = 0;
                    boolean found = false;

                    for (int slot = 0;
                             slot < highScores[game.mapType].length;
                             ++slot) {
                        // A slot of -1 is empty. The run qualifies if any slot is empty or holds a
                        // slower time.
                        if ((highScores[game.mapType][slot] == -1) ||
                                (highScores[game.mapType][slot] >
                                 carSprites2[0].getLapTime())) {
                            helpPage = game.mapType;
                            found = true;
                            break;
                        }
                    }

                    // new best time: ask for the player's name
                    if (found) {
                        int lapTime = carSprites2[0].getLapTime();

                        if (form != null) {
                            // Items are deleted from the end so the remaining indices stay valid.
                            // The form, field and command are built once and reused.
                            for (int msgIndex = (form.size() - 1); msgIndex >= 0;
                                     --msgIndex) {
                                form.delete(msgIndex);
                            }
                        } else {
                            form = new Form(GameData.nameFormTitle);

                            nameField =
                                    new TextField("", "", 100,
                                                  TextField.ANY);
                            form.setCommandListener(this);
                            okCommand = new Command(GameData.okLabel, Command.OK, 0);
                        }
                        nameField.setString("");
                        form.append("所用时间:");
                        // lapTime is in hundredths of a second and is printed as MM:SS:hh one
                        // digit at a time. For example, 7523 gives 0,1 : 1,5 : 2,3, which is
                        // "01:15:23".
                        String timeText =
                                (new StringBuffer()).append(lapTime / (60 * 100
                                        * 10)).append(lapTime / (60 * 100) % 10)
                                .append(":").append(lapTime % (60 * 100) /
                                                    (100 * 10)).append(lapTime %
                                (60 * 100) / (100) % 10).append(":").append(lapTime %
                                100 / (10)).append(lapTime % (10)).toString();

                        form.append(timeText);
                        form.append("姓名:(不超过6个字符)");
                        form.append(nameField);
                        // In MIDP, adding a command that is already on the screen has no effect.
                        form.addCommand(okCommand);
                        display.setCurrent(form);
                        repaint();
                    } else {
                        beginRound();
                    }
                } else {
                    beginRound();
                }
            } else {
                // After the finish, the cars keep rolling while distance slides to 160 in steps of
                // 10, which takes 16 ticks. Only after that does the banner sequence advance.
                int[] steer = new int[2];

                if (ghostState > 0) {
                    --ghostState;
                }
                for (int carIndex = 0; carIndex < carSprites2.length; ++carIndex) {
                    computeHeading(steer, carIndex);
                    carSprites2[carIndex].advance(UiCanvas.abs(steer[1]),
                                                  game.getPathLength(), (byte) carIndex);
                    carSprites2[carIndex].coast();
                }
                driver.update();

                if (distance < 160) {
                    distance += 10;
                    if (distance >= 160) {
                        distance = 160;
                    }
                } else if ((gearCount < 5) && (gearCount < carSprites2.length)) {
                    // bannerTimer runs 0 to 5. Each full cycle counts one more shown banner in
                    // gearCount.
                    ++bannerTimer;
                    if (bannerTimer > 5) {
                        bannerTimer = 0;
                        ++gearCount;
                    }
                    switch (bannerTimer / 2) {
                    case 0:
                        bannerX = (short) (5 - bannerImage2.getWidth());
                        break;
                    case 1:
                        // Because "-" binds tighter than ">>", this is (240 - width) / 2 + 6. For
                        // a 100-pixel banner it gives 76. Case 2 then gives 70, the centre, and
                        // case 0 gives -95, off the left edge, so the banner slides in and settles
                        // back.
                        bannerX = (short) ((240 - bannerImage2.getWidth() >> 1) + 6);
                        break;
                    case 2:
                        bannerX = (short) (240 - bannerImage2.getWidth() >> 1);
                        break;
                    default:
                        break;
                    }
                }
            }
            break;

        case 3:
        updateGame();
            break;

        }

        if (game != null) {
            game.resetRound();
        }
    }

    /**
     * With bonusFlag set, the round opens with the countdown. Otherwise it opens in the result
     * phase.
     */
    public final void start() {
        if (bonusFlag) {
            gameState = 1;

            enterState(GameData.raceScreen);
        } else {
            gameState = 2;
        }
    }

    private void beginRound() {
        // Nothing happens until every result banner has been shown.
        if ((gearCount >= 5) || (gearCount >= carSprites2.length)) {
            if (gameMode == 1) {
                // At these checkpoints, the lap time in seconds must stay below
                // extraTable[currentIndex - 3] to advance. That reads entries 0, 2, 4 and 7.
                if (currentIndex == 3 || currentIndex == 5 ||
                    currentIndex == 7 || currentIndex == 10) {
                    if (carSprites2[0].getLapTime() / 100 >=
                        GameData.extraTable[
                        currentIndex - 3]) {
                        setDialog(
                                25,
                                (new StringBuffer(String.valueOf(
                                GameData.resultTexts[1]))).append(GameData.retryPrompt[0]).
                                toString());

                        return;
                    } else {
                        gameState = 1;
                        gearCount = 0;
                        distance = 0;
                        bannerTimer = 0;
                        enterState(GameData.raceScreen);
                        levelIndex++;

                        return;
                    }
                }

                if ((fuelBuffer[0]) != 0 &&
                    (stage.getFrontNum(levelIndex)) != 0) {
                    setDialog(
                            25,
                            (new StringBuffer(String.valueOf(GameData.resultTexts[1])))
                            .append(GameData.retryPrompt[0]).toString());
                } else {
                    gameState = 1;
                    gearCount = 0;
                    distance = 0;
                    bannerTimer = 0;
                    enterState(GameData.raceScreen);
                    levelIndex++;
                }
            } else if (gameMode == 2) {

                // 20 serves only as a pass marker. Any failed condition zeroes it. A zero column
                // disables its check, except column 5, which uses -1.
                bet = 20;

                if (GameData.skillTable[selectedItem2][1] != 0) {
                    if ((carSprites2[0].getLapTime() / 100) >=
                        GameData.skillTable[selectedItem2][1]) {
                        bet = 0;
                    }
                }
                if (GameData.skillTable[selectedItem2][5] != -1) {
                    if (digits[2] >
                        GameData.skillTable[selectedItem2][5]) {
                        bet = 0;
                    }
                }
                if (GameData.skillTable[selectedItem2][6] != 0) {
                    if (digits[1] <
                        GameData.skillTable[selectedItem2][6]) {
                        bet = 0;
                    }
                }
                if (GameData.skillTable[selectedItem2][7] != 0) {
                    if (carSprites2[0].variant >
                        GameData.skillTable[selectedItem2][7]) {
                        bet = 0;
                    }
                }
                if (GameData.skillTable[selectedItem2][9] != 0) {
                    if (digits[0] <
                        GameData.skillTable[selectedItem2][9]) {
                        bet = 0;
                    }
                }

                if (GameData.skillTable[selectedItem2][11] != 0) {
                    if (digits[3] <
                        GameData.skillTable[selectedItem2][11]) {
                        bet = 0;
                    }
                }

                if (bet == 0) {
                    bet = 0;

                    setDialog(
                            25,
                            (new StringBuffer(String.valueOf(GameData.resultTexts[1])))
                            .append(GameData.retryPrompt[0]).toString());
                } else if (checkedFlags[selectedItem2]) {
                    enterState(GameData.clearedScreen);
                } else {

                    // The reward replaces the pass marker. bestTime is a fifth of it, so 500 gives
                    // 100.
                    bet = GameData.rewardLimitTable[
                          selectedItem2][
                          1];

                    bestTime = bet / 5;
                    setDialog(
                            20,
                            (new StringBuffer(String.valueOf(GameData.stageRewardLabel))).
                            append(bet)
                            .append(GameData.moneyLabel).toString());
                }
            } else {
                bet = 0;

                // The first empty slot among the first three sets the price. Slots 0, 1 and 2 read
                // columns 1, 3 and 5, from row fuelBuffer.length - 2. If every slot is filled,
                // dialog 24 is shown instead.
                for (int slot = 0; slot < 3; ++slot) {
                    if (slot >= fuelBuffer.length) {
                        break;
                    }

                    boolean hasItem = (fuelBuffer[slot]) != 0;
                    if (hasItem == false) {
                        bet =
                                GameData.partPriceTable[
                                (fuelBuffer.length - 2)][
                                (slot << 1) + 1];
                        break;
                    }
                }

                if (bet == 0) {
                    setDialog(24, null);
                } else {
                    bestTime = bet / 5;
                    setDialog(
                            20,
                            (new StringBuffer(String.valueOf(GameData.stageRewardLabel))).
                            append(bet)
                            .append(GameData.moneyLabel).toString());
                }
            }
        }
    }

    private void updateGame() {

        if (titleText != GameData.menuLabel) {
            titleText = GameData.menuLabel;
        }
        if (subtitleText != GameData.restartLabel) {
            subtitleText = GameData.restartLabel;
        }

        // Touch boxes are placed from the bottom-right of a 240x320 screen. Column 2 of
        // mapSpriteTable is the width and column 3 is the height.
        if (firstRun) {
            if (loaded) {

                // touch areas of the on-screen buttons
                int x = 240 - GameData.mapSpriteTable[1][2];
                int y = 320 - GameData.mapSpriteTable[8][3] - 20;

                if (UiCanvas.containsPoint(pointerPos[0], pointerPos[1], x, y,
                                          GameData.mapSpriteTable[1][2],
                                          GameData.mapSpriteTable[1][3])) {
                    keyFlags |= 0x20;
                }

                x = 240 - GameData.mapSpriteTable[8][2] - 25;
                y += 20;
                if (UiCanvas.containsPoint(pointerPos[0], pointerPos[1], x, y,
                                          GameData.mapSpriteTable[8][2],
                                          GameData.mapSpriteTable[8][3])) {
                    keyFlags |= 0x20;
                }

                x = 240 - GameData.mapSpriteTable[8][2] - 25 -
                      GameData.mapSpriteTable[0][2] + 4 + 5;
                y = 320 - GameData.mapSpriteTable[0][3] + 8;

                if (UiCanvas.containsPoint(pointerPos[0], pointerPos[1],
                                          x - 3, y,
                                          ballImage.getWidth(),
                                          12)) {
                    keyFlags |= 0x80;
                }

            }
        }

        handlePointerInput();

        // frameDelta is the milliseconds since the previous frame, and it is 0 on the first frame.
        // Advancing startTime by the delta keeps the sum exact.
        if (startTime == 0L) {
            startTime = System.currentTimeMillis();

            frameDelta = 0;
        } else {
            frameDelta = (int) (System.currentTimeMillis() - startTime);
            startTime += frameDelta;
        }

        // A pressed keyState is released after 3 seconds. The first tick stamps the start.
        if (keyState != -1) {

            if (elapsedTicks2 == 0L) {
                elapsedTicks2 = System.currentTimeMillis();
            } else if ((System.currentTimeMillis() - elapsedTicks2) >
                       3000L) {
                keyState = -1;
                elapsedTicks2 = 0L;
            }
        }

        // Opening the menu or restart dialog drops every other pending key for this tick.
        if ((keyFlags & 0x100) == 0x100) {
            setDialog(21, null);
            keyFlags = 0;

            return;
        }
        else if ((keyFlags & 0x200) == 0x200) {
            setDialog(15, GameData.restartLabel);
            keyFlags = 0;

            return;
        }

        if (!bonusFlag) {

            // left and right together cancel out
            if ((keyFlags & 0x4) == 0x4 && (keyFlags & 0x8) == 0x8) {
                // Both bits are known to be set, so XOR clears them.
                keyFlags ^= 4;
                keyFlags ^= 8;
            }

            // Only one of 0x20, 0x40 and 0x10 is handled per tick. Bits not handled stay set and
            // are served on later ticks.
            if ((keyFlags & 0x20) == 0x20) {
                keyFlags ^= 32;
                carSprites2[0].swapQueue();
            }

            else if ((keyFlags & 0x40) == 0x40) {
                keyFlags ^= 64;
                carSprites2[0].swapQueue();
            }

            else if ((keyFlags & 0x10) == 0x10) {
                if (carSprites2[0].applyItem(
                        (focusIndex == -1) ? null : carSprites2[focusIndex])) {
                    driver.charge();
                }
                // The bit is cleared whether or not the item was applied.
                keyFlags ^= 0x10;
            }

            if ((keyFlags & (1)) == (1)) {
                if (carSprites2[0].getScore() == 100) {
                    carSprites2[0].addStatus((byte) 4);
                    carSprites2[0].resetNitro();
                }
                // Nitro fires only when the score is exactly 100. The press is consumed either
                // way.
                keyFlags ^= (1);
            }

            // Bit 2 is a held input and is never cleared here. comboCount cycles through 0 to 5
            // while it is held.
            if ((keyFlags & (2)) == (2)) {
                carSprites2[0].applySteer((byte) 8);

                ++comboCount;
                if (comboCount > 5) {
                    comboCount = 0;
                }
            } else {
                carSprites2[0].clearBrake((byte) 8);
            }

            // steering is reversed while this effect runs
            if (carSprites2[0].effectTimers[3] != 0) {

                if ((keyFlags & (4)) == (4)) {
                    carSprites2[0].applySteer((byte) 4);
                } else if ((keyFlags & (8)) == (8)) {
                    carSprites2[0].applySteer((byte) 2);
                } else {
                    carSprites2[0].applySteer((byte) 1);
                }

            } else {

                if ((keyFlags & (4)) == (4)) {
                    carSprites2[0].applySteer((byte) 2);
                } else if ((keyFlags & (8)) == (8)) {
                    carSprites2[0].applySteer((byte) 4);
                } else {
                    carSprites2[0].applySteer((byte) 1);
                }
            }

            // A full gauge is spent, counted in digits[0] and flagged. The return skips the rest
            // of this tick. digits[0] is later checked against skillTable column 9.
            if ((keyFlags & (0x80)) == (0x80)) {
                if (driver.getPercent() == 100) {
                    driver.reset();
                    ++digits[0];

                    addFlags((short) 2048);

                    keyFlags ^= (0x80);

                    return;
                } else {
                    keyFlags ^= (0x80);
                }
            }

        } else {
            // With bonusFlag set, input is dropped and the player car is driven by steerCar, like
            // a rival.
            keyFlags = 0;
            steerCar(0);
        }

        int nearCorner = 15;
        int turnType;
        // A turn within 10 segments ahead starts a 2000 ms warning in coins. boostLeft records the
        // turn type, 1 or 2.
        if ((turnType =
             game.turnDirection(carSprites2[0].segment + 10, nearCorner)) !=
            0) {
            coins = 2000;

            boostLeft = 1;
            if (turnType == 2) {
                boostLeft = 2;
            }
        }

        if (coins > 0) {
            coins -= frameDelta;
            if (coins <= 0) {
                coins = 0;
            }
        }

        if (++blinkTimer > 2) {
            blinkTimer = 0;

        }

        if (++barFrame > 8) {
            barFrame = 0;
        }

        if (++blinkCounter > 5) {
            blinkCounter =
                         0;

        }

        animPhase = (byte) (++animPhase % 4);

        // An item's first pickup marks it seen, saves progress and shows its description. Later
        // pickups go straight to the queue.
        if (carSprites2[0].pendingItem[0] != -1) {

            if (keyDown[carSprites2[0].pendingItem[0]] ==
                false) {
                keyDown[carSprites2[0].pendingItem[0]] = true;

                saveProgress();

                // Item descriptions are packed. Ids 4 and 5 step back by one and ids 6 and 7 by
                // two, so id 7 reads entry 5 and id 4 reads entry 3.
                int del = 0;
                if (carSprites2[0].pendingItem[0] > 5) {
                    --del;
                }
                if (carSprites2[0].pendingItem[0] > 3) {
                    --del;
                }

                setDialog(26,
                          (new StringBuffer(String.valueOf(GameData.itemDescriptions[
                        carSprites2[0].pendingItem[0] + del]))).append(GameData.tutorialLines[0]).toString());
            } else {
                carSprites2[0].moveItemToQueue();
            }

        } else if (carSprites2[0].itemQueue[0][0] != -1) {
            unlockItem((byte) 3);
        }

        int[] steer = new int[2];

        // The gauge fills with time, except in mode 2 when skillTable column 8 is 0.
        if ((gameMode != 2) || (GameData.skillTable[selectedItem2][8] != 0)) {
            driver.gain(frameDelta);
            if (driver.getPercent() == 100) {
                unlockItem((byte) 2);
            }
        }

        // ghostState ramps toward +5 while invulnerable and toward -5 while braking. Otherwise it
        // decays back to 0.
        if (carSprites2[0].isInvulnerable() == true) {
            ++ghostState;
            if (ghostState >= 5) {
                ghostState = 5;
            }
        }
        else if (carSprites2[0].isBraking() == true) {
            --ghostState;
            if (ghostState <= -5) {
                ghostState = -5;
            }
        } else {
            if (ghostState > 0) {
                --ghostState;
            } else if (ghostState < 0) {
                ++ghostState;
            }
        }

        dirtyFlag = false;
        for (int carIndex = 0; carIndex < carSprites2.length; ++carIndex) {

            carSprites2[carIndex].addNitroGain(frameDelta);
            if ((carIndex == 0) && (carSprites2[carIndex].getScore() == 100)) {
                unlockItem((byte) 1);
            }

            carSprites2[carIndex].update(game.headingAt(carSprites2[carIndex].
                    segment));

            boolean gap = computeHeading(steer, carIndex);

            carSprites2[carIndex].advance(UiCanvas.abs(steer[1]),
                                          game.
                                          getPathLength(), (byte) carIndex);
            // If gameState has left 3 during this loop, the rest of the tick is skipped, including
            // the remaining cars and ranking.
            if (gameState != 3) {
                return;
            }

            // The sideways part came from an absolute angle. Its sign is flipped when the road
            // heading does not exceed the car's.
            if (gap == false) {
                steer[0] = -steer[0];
            }

            // The player corrects harder than rivals. A sideways value of -70 becomes -10 for the
            // player and -7 for a rival.
            carSprites2[carIndex].steer(
                    (carIndex == 0) ? (steer[0] / 7) : (steer[0] / 10),
                    Road.getRoadHalfWidth());

            carSprites2[carIndex].tickTimers(frameDelta);
            carSprites2[carIndex].accelerate(frameDelta);

            if (carIndex == 0) {
                if (comboTimer > 0) {
                    comboTimer -= frameDelta;
                }
                if (comboTimer < 0) {
                    comboTimer = 0;
                }
            }

            else {
                // The collision timer starts only when it is idle, so continued contact does not
                // restart it.
                if (((comboTimer == 0)) &&
                    (carSprites2[0].collidesWith(carSprites2[carIndex]))) {
                    comboTimer = 1000;
                }

                steerCar(carIndex);

                applySkill(carIndex);
            }
        }

        rankHeads();

        game.advanceBarriers(frameDelta);
        game.advanceHazards();

        carSprites2[0].tickPose();

        if (driver.tickCooldown(frameDelta)) {
            carSprites2[0].state = 0;
            if (driver.type == 4) {
                carSprites2[0].clearBonus();
            }
        }

        // look ahead on the track for a rival to target
        for (int aheadDist = 19; aheadDist > 0; --aheadDist) {
            if ((carSprites2[0].itemQueue[1][0] <= 2) ||
                (carSprites2[0].itemQueue[1][0] >= 7)) {
                break;
            }

            if (carSprites2[0].segment == game.wrapIndex(game.position + aheadDist)) {
                break;
            }

            if (aheadDist >= 3) {
                for (int carIndex = 1; carIndex < carSprites2.length;
                        ++carIndex) {
                    if (carSprites2[carIndex].segment ==
                        game.wrapIndex(game.position + aheadDist)) {
                        focusIndex = (byte) carIndex;

                        return;
                    }
                }
            }

        }
        focusIndex = -1;

        if (carSprites2[0].speed > 0) {
            extraOffset = (byte) (++extraOffset % 2);
        } else {
            extraOffset = 0;
        }

        if (dirtyFlag) {
            hintStep = (byte) (++hintStep % 6);
        }
    }

    // Splits the car's speed into sideways and forward parts against the road
    // heading; returns true when the road heading is greater than the car's.
    private boolean computeHeading(int[] steer, int carIndex) {
        // The angle is taken as an absolute difference. The caller restores the direction from the
        // return value. Differences of 5 or less count as aligned.
        int dir =
                UiCanvas.abs(game.headingAt(
                        carSprites2[carIndex].segment) -
                        carSprites2[carIndex].getHeading());
        steer[0] = steer[1] = 0;
        if (dir > 5) {
            int sinVal = Road.sine(dir);
            int cosVal = Road.cosine(dir);
            // steer[0] was just zeroed, so only the speed term survives. The ">> 16" removes the
            // fixed-point scale of the sine and cosine products.
            steer[0] = (steer[0] * cosVal - (carSprites2[carIndex].speed) *
                              sinVal) >> (16);
            steer[1] = (steer[0] * sinVal + (carSprites2[carIndex].speed) *
                              cosVal) >> (16);
        }
        else {
            steer[0] = 0;
            steer[1] = carSprites2[carIndex].speed;
        }

        // On a near-straight profile, with neither input bit 2 nor bit 4 set, the player runs
        // straight. The player's heading also snaps to the road's.
        if ((carIndex == 0) &&
            (UiCanvas.abs(game.profile[game.profile.length - 1][0]) < 15) &&
            ((carSprites2[0].inputFlags & (2)) != (2)) &&
            ((carSprites2[0].inputFlags & (4)) != (4))) {
            steer[0] = 0;
            steer[1] = carSprites2[carIndex].speed;
            carSprites2[carIndex].heading =
                    (short) game.headingAt(carSprites2[carIndex].segment);
        }

        if ((game.headingAt(carSprites2[carIndex].segment) -
             carSprites2[carIndex].getHeading()) > 0) {
            return true;
        }

        return false;
    }
}
