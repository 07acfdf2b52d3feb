/*
 * Projects a closed track path into a 20-row perspective road, then draws that road together with
 * its background, roadside markers, lane chevrons, walls, finish gate, minimap dots, hazards and
 * barriers, and tests the car against those objects. loadMap reads the path as a count followed by
 * short pairs. It must run before any method that indexes path. Each frame, updatePosition
 * rebuilds the shared profile rows, the finish-corner table scaledRects and the background offsets
 * from game.segment, and the drawing methods then read those values. Track objects are stored as
 * path indices and are matched against wrapIndex(row + position) as each row is drawn. Angles are
 * whole degrees, and trigonometry uses a quarter-wave table in 16.16 fixed point.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Road {

    /**
     * Selects the colour set, the background layout and the sprite rows read from
     * GameConfig.fontRectTable[mapType]; 6 reads the data and minimap of track 1 and draws one
     * full image with no road.
     */
    public byte mapType = 0;
    /**
     * One row per perspective strip: [row][0] is the lateral screen offset and [row][1] is the
     * height above the screen bottom, so the screen y is 320 minus it. Row 0 is at the camera and
     * higher rows lie farther along the path. Every field is rewritten by updatePosition.
     */
    public short[][] profile = null;
    /**
     * Static, so every instance shares it; each constructor resets it to 240, which is also the
     * full width of the background strips drawn in render.
     */
    public static int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Camera angle in degrees, eased toward heading by at most 3 per updatePosition. It can drift
     * outside 0..359, which is harmless because sine and cosine normalise their input.
     */
    public int angle;
    /**
     * Direction of the path from position to the point 8 indices ahead, as computed by angleOf.
     */
    private int heading;
    private Image spriteSheet = null;
    private Image minimap = null;
    /**
     * Horizontal offset of background sprite 0, derived from angle and game.distance and kept
     * within about two sprite widths so that the tiled copies cover the screen.
     */
    private short scroll = 0;
    /**
     * Offset of the repeated sprite-1 strip, used by maps 3 and 5 only.
     */
    private short stripeOffset = 0;
    /**
     * Three on/off toggles for map 5, where 1 draws the matching sprite; the array is allocated
     * once and kept when the map type changes.
     */
    private short[] flags = null;
    /**
     * Rows {path index, lateral offset, recovery counter}. A barrier stands, and can be drawn or
     * hit, only while the counter equals barrierLimit.
     */
    private short[][] barriers = null;
    /**
     * 0 for an idle barrier, 1..6 while its hit animation plays; advanceBarriers then knocks the
     * barrier down and returns it to 0.
     */
    private short[] barrierStates = null;
    /**
     * Track points as [i][0], [i][1] pairs; indices wrap through wrapIndex, so the track is a
     * closed loop.
     */
    private short[][] path = null;
    /**
     * Map 0 background decorations as rows {kind 0..3, x relative to scroll, y}. The kind picks
     * the sprite pair and the entry in spriteOffsets.
     */
    private short[][] checkpoints;
    /**
     * Per-checkpoint 0/1 state, start time in milliseconds and random delay; these arrays exist
     * only while mapType is 0.
     */
    private byte[] checkpointActive;
    private long[] checkpointTimers;
    private short[] checkpointDelays;
    /**
     * Per-kind x,y nudge applied while a checkpoint is active.
     */
    private byte[][] spriteOffsets;
    /**
     * Corner offsets {x, height} used to build the finish gate; updatePosition copies them into
     * scaledRects with perspective adjustments.
     */
    private byte[][] spriteRects;
    private short[][] scaledRects;
    /**
     * Parallel hazard arrays. The position is a path index. The state holds animation frames 0..4,
     * 6 just after a hit and -1 once removed. The kind places the hazard at the left quarter (0),
     * the centre (1) or the right quarter (2).
     */
    private short[] hazardPositions = null;
    private byte[] hazardStates = null;
    private byte[] hazardKinds = null;
    /**
     * Path indices where roadside sprites stand; a -1 in slot 0 turns all of them off, as
     * renderMarkers checks.
     */
    private short[] markerPositions = new short[180];
    /**
     * Twelve rows of {left, centre, right} columns; each cell holds the path index of a chevron or
     * -1 when empty.
     */
    private short[][] lanes = new short[12][3];
    /**
     * Path index drawn at profile row 0, namely the racer's segment minus one, wrapped.
     */
    public int position = 0;
    /**
     * Static gate: hazards are drawn and tested only when playerProgress is non-zero and at most
     * this value.
     */
    public static byte speed = 1;
    /**
     * baseColor fills the road surface; inside shaded ranges render subtracts shadeColor from it
     * as a plain integer.
     */
    private int baseColor = 11106619;
    private int shadeColor = 7622187;
    private int[] roadColors = new int[2];
    private int[] sceneColors = new int[5];
    private int[] grassColors = new int[2];
    private Racer game;
    private static final int[] sineTable;
    /**
     * Road width in pixels at height 0; a quarter of it (87) is the lateral offset of the side
     * lanes, hazards and barriers.
     */
    public static short roadWidth = 350;
    /**
     * Height at which widthAt reaches its minimum of 44; render skips rows higher than
     * cameraHeight + 1.
     */
    private static short cameraHeight = 170;
    /**
     * Height step of the first profile row; each later row shrinks the step by 95/120.
     */
    private static short segmentLength = 40;
    /**
     * Recovery value meaning a barrier is standing; a knocked-down barrier climbs back to it.
     */
    private static short barrierLimit = 5000;
    /**
     * Row index of the visible finish row divided by 3; it narrows the finish gate corners and
     * widens the banner.
     */
    private byte shift = 0;
    /**
     * hitRadius and barrierRadius are added to the car width, and the sum is halved, before being
     * compared with the lateral distance.
     */
    private int hitRadius;
    private int barrierRadius;
    private int[] edgeColors = {5460305, 2565670};

    /**
     * Fills the fixed tables and a 20-row profile, then applies the map type. The path is still
     * empty at this point, so loadMap must run before updatePosition or any drawing method.
     */
    public Road(byte mapType, Racer racer, Image img) {
        checkpoints = new short[][]{{0, 58, 46}, {1, 55, 130}, {2, 68, 135}, {2, 134, 53}, {1, 146, 47}, {3, 153, 48}, {2, 130, 92}, {3, 149, 86}, {2, 131, 135}, {2, 145, 135}, {2, 324, 52}, {1, 337, 47}, {0, 324, 85}, {0, 325, 129}, {0, 403, 45}, {2, 401, 135}, {1, 414, 130}, {3, 421, 129}};
        checkpointActive = null;
        checkpointTimers = null;
        checkpointDelays = null;
        spriteOffsets = new byte[][]{{-2, 0}, {0, -3}, {-1, 0}, {0, 0}};
        spriteRects = new byte[][]{{12, 76}, {19, 76}, {0, 62}, {9, 62}, {0, 46}, {9, 46}, {0, 40}, {6, 40}, {19, 17}, {0, 0}, {6, 0}, {9, 0}, {19, 66}, {9, 55}, {9, 37}, {14, 62}};
        scaledRects = new short[16][2];
        hitRadius = 40;
        barrierRadius = 35;
        screenWidth = 240;
        screenHeight = 320;
        profile = new short[20][2];
        game = racer;
        setMapType(mapType, img);
    }

    /**
     * Resets per-map state and loads the colours for the given type. Only type 0 allocates the
     * checkpoint arrays that render and updatePosition read in their type-0 branches, so switching
     * to 0 through any other route would leave them null. Maps 1 to 4 leave sceneColors as they
     * were. Type 6 changes no colours.
     */
    public final void setMapType(byte mapType, Image img) {
        this.mapType = mapType;
        checkpointActive = null;
        checkpointTimers = null;
        checkpointDelays = null;
        // Clearing both offsets keeps a stale background position from one map out of the first
        // frame of the next.
        stripeOffset = 0;
        scroll = 0;
        int index;
        switch (this.mapType) {
            case 0:
                checkpointActive = new byte[checkpoints.length];
                checkpointTimers = new long[checkpoints.length];
                checkpointDelays = new short[checkpoints.length];
                index = 0;
                while (index < checkpointActive.length) {
                    checkpointActive[index] = 0;
                    checkpointTimers[index] = 0L;
                    checkpointDelays[index] = 0;
                    ++index;
                }
                baseColor = 14797949;
                shadeColor = 12625215;
                roadColors[0] = 10835261;
                roadColors[1] = 9712414;
                sceneColors[0] = 11836160;
                sceneColors[1] = 7812608;
                sceneColors[2] = 9919232;
                sceneColors[3] = 16490537;
                sceneColors[4] = 4995328;
                break;
            case 1:
                baseColor = 11579568;
                shadeColor = 8683905;
                roadColors[0] = 6248558;
                roadColors[1] = 4406359;
                grassColors[0] = 4077889;
                grassColors[1] = 8224125;
                break;
            case 2:
                baseColor = 14017937;
                shadeColor = 9149760;
                roadColors[0] = 9565019;
                roadColors[1] = 6016632;
                grassColors[0] = 8425560;
                grassColors[1] = 7509097;
                break;
            case 3:
                baseColor = 10724505;
                shadeColor = 7698030;
                roadColors[0] = 12501944;
                roadColors[1] = 10526104;
                grassColors[0] = 133148;
                grassColors[1] = 10198929;
                break;
            case 4:
                baseColor = 8876910;
                shadeColor = 6706770;
                roadColors[0] = 13142096;
                roadColors[1] = 11693377;
                grassColors[0] = 4269336;
                grassColors[1] = 8612709;
                break;
            case 5:
                baseColor = 1847873;
                shadeColor = 1385776;
                if (flags == null) {
                    flags = new short[3];
                }
                roadColors[0] = 170999367;
                roadColors[1] = 6449256;
                sceneColors[0] = 3360610;
                sceneColors[1] = 1316906;
                sceneColors[2] = 1845049;
                sceneColors[3] = 6645623;
                sceneColors[4] = 530215;
        }
        spriteSheet = img;
    }

    /**
     * Loads the track points and minimap, syncs the camera with updatePosition, and scatters lane
     * chevrons. Its call to updatePosition reads game.segment, so game must already be set.
     */
    public final void loadMap() {
        DataInputStream stream;
        path = null;
        // Type 6 has no files of its own and reuses track 1's data and image.
        if (mapType == 6) {
            stream = new DataInputStream(this.getClass().getResourceAsStream("map1.dat"));
            minimap = UiCanvas.loadImage("/res/map/1.png");
        } else {
            stream = new DataInputStream(this.getClass().getResourceAsStream("map" + mapType + ".dat"));
            minimap = UiCanvas.loadImage("/res/map/" + mapType + ".png");
        }
        // The stream holds a short point count followed by that many pairs of shorts, which fill
        // path[i][0] and path[i][1] in order.
        try {
            final short pointCount = stream.readShort();
            this.path = new short[pointCount][2];
            for (int i = 0; i < pointCount; ++i) {
                this.path[i][0] = stream.readShort();
                this.path[i][1] = stream.readShort();
            }
            stream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Snapping angle to heading right after the first update stops the camera from easing in
        // from a stale angle.
        updatePosition();
        angle = heading;
        // Splits the path into 13 equal slots so that lane row i sits at index i * laneSpacing;
        // for example, 1300 points gives chevrons at 100, 200, up to 1200.
        final int laneSpacing = path.length / (lanes.length + 1);
        int i = 1;
        while (i <= lanes.length) {
            // The roll picks the filled columns. Rolls up to 30 fill the centre, 31 to 50 the
            // right, and 51 to 69 the left. Rolls of 70 to 79 fill the centre and right, 80 to 89
            // the left and right, and 90 and above the left and centre.
            final int laneRoll = UiCanvas.randomInRange(0, 100);
            if (laneRoll < 70) {
                if (laneRoll > 50) {
                    lanes[i - 1][0] = (short) (i * laneSpacing);
                    lanes[i - 1][1] = -1;
                    lanes[i - 1][2] = -1;
                } else if (laneRoll > 30) {
                    lanes[i - 1][0] = -1;
                    lanes[i - 1][1] = -1;
                    lanes[i - 1][2] = (short) (i * laneSpacing);
                } else {
                    lanes[i - 1][0] = -1;
                    lanes[i - 1][1] = (short) (i * laneSpacing);
                    lanes[i - 1][2] = -1;
                }
            } else if (laneRoll >= 90) {
                lanes[i - 1][0] = (short) (i * laneSpacing);
                lanes[i - 1][1] = (short) (i * laneSpacing);
                lanes[i - 1][2] = -1;
            } else if (laneRoll >= 80) {
                lanes[i - 1][0] = (short) (i * laneSpacing);
                lanes[i - 1][1] = -1;
                lanes[i - 1][2] = (short) (i * laneSpacing);
            } else {
                lanes[i - 1][0] = -1;
                lanes[i - 1][1] = (short) (i * laneSpacing);
                lanes[i - 1][2] = (short) (i * laneSpacing);
            }
            ++i;
        }
    }

    public final void setGame(Racer g) {
        game = g;
    }

    public final int getPathLength() {
        int length = 0;
        if (path != null) {
            length = path.length;
        }
        return length;
    }

    public final int getHeading() {
        return heading;
    }

    /**
     * Maps any index, including a negative one, into 0..path.length-1; for example, -3 on a
     * 100-point path becomes 97. It needs a non-empty path.
     */
    public final int wrapIndex(int i) {
        while (i < 0) {
            i += path.length;
        }
        return i %= path.length;
    }

    /**
     * Heading of the path at index, taken from the point 10 ahead; the [1] difference goes first,
     * matching angleOf's parameter order.
     */
    public final int headingAt(final int index) {
        return angleOf(path[wrapIndex(index + 10)][1] - path[wrapIndex(index)][1], path[wrapIndex(index + 10)][0] - path[wrapIndex(index)][0]);
    }

    /**
     * Classifies the bend ahead. It returns 2 when the point 20 ahead lies more than 15 units to
     * one side of the heading, 1 when it lies more than 15 units to the other side, and 0
     * otherwise.
     */
    public final int turnDirection(int index, final int lookAhead) {
        index = wrapIndex(index);
        final int turnAngle = angleOf(path[wrapIndex(index + 10)][1] - path[wrapIndex(index)][1], path[wrapIndex(index + 10)][0] - path[wrapIndex(index)][0]);
        final int sinAngle = Road.sine(turnAngle);
        final int cosAngle = Road.cosine(turnAngle);
        // Rotates the offset to the point 20 ahead by the local heading, using 16.16 sine and
        // cosine; the shift by 16 brings the result back to path units.
        final int lateralOffset = (path[wrapIndex(index + 20)][0] - path[index][0]) * cosAngle - (path[wrapIndex(index + 20)][1] - path[index][1]) * sinAngle >> 16;
        if (lateralOffset > 15) {
            return 2;
        }
        if (lateralOffset < -15) {
            return 1;
        }
        return 0;
    }

    /**
     * Draws the background for the map, then the road strips from the farthest row to the nearest
     * so that nearer strips paint over farther ones, then the finish gate when raceFinished is
     * set. It reads profile, position and scaledRects as last set by updatePosition.
     */
    public final void render(final Graphics g, final int offset, final int depth, final boolean raceFinished) {
        switch (mapType) {
            case 0: {
                // Four copies of sprite 0 laid side by side, with the last argument alternating
                // between 0 and 2, cover the screen while scroll ranges from minus two widths to
                // 0.
                drawSprite(g, 0, scroll, 0, 0);
                drawSprite(g, 0, scroll + spriteWidth(0), 0, 2);
                drawSprite(g, 0, scroll + (spriteWidth(0) << 1), 0, 0);
                drawSprite(g, 0, scroll + spriteWidth(0) * 3, 0, 2);
                int ci = 0;
                while (ci < checkpoints.length) {
                    byte oy = 0;
                    byte ox = 0;
                    if (checkpointActive[ci] == 1) {
                        ox = spriteOffsets[checkpoints[ci][0]][0];
                        oy = spriteOffsets[checkpoints[ci][0]][1];
                    }
                    // The sprite index is 1 + kind*2 + active, so each kind owns two consecutive
                    // sprites and the active flag selects the second. Each checkpoint is drawn
                    // again one tile pair (two widths) to the right so that it wraps with the
                    // background.
                    drawSprite(g, 1 + (checkpoints[ci][0] << 1) + checkpointActive[ci], scroll + checkpoints[ci][1] + ox, checkpoints[ci][2] + oy, 0);
                    drawSprite(g, 1 + (checkpoints[ci][0] << 1) + checkpointActive[ci], scroll + checkpoints[ci][1] + (spriteWidth(0) << 1) + ox, checkpoints[ci][2] + oy, 0);
                    ++ci;
                }
                break;
            }
            case 1:
            case 2:
            case 4: {
                drawSprite(g, 0, scroll, 0, 0);
                // The second copy goes on whichever side of scroll is uncovered: to the left when
                // scroll is positive and to the right otherwise.
                drawSprite(g, 0, (scroll > 0) ? (scroll - spriteWidth(0)) : (scroll + spriteWidth(0)), 0, 2);
                break;
            }
            case 3: {
                drawSprite(g, 0, scroll, 0, 0);
                drawSprite(g, 0, (scroll > 0) ? (scroll - spriteWidth(0)) : (scroll + spriteWidth(0)), 0, 2);
                drawSprite(g, 1, stripeOffset - spriteWidth(1), spriteHeight(0) - spriteHeight(1), 2);
                drawSprite(g, 1, stripeOffset, spriteHeight(0) - spriteHeight(1), 0);
                drawSprite(g, 1, stripeOffset + spriteWidth(1), spriteHeight(0) - spriteHeight(1), 2);
                drawSprite(g, 1, stripeOffset + (spriteWidth(1) << 1), spriteHeight(0) - spriteHeight(1), 0);
                break;
            }
            case 5: {
                drawSprite(g, 0, scroll, 0, 0);
                drawSprite(g, 0, (scroll > 0) ? (scroll - spriteWidth(0)) : (scroll + spriteWidth(0)), 0, 2);
                int slotX = 0;
                final int n = 3;
                // Moves the group of slot sprites back by two background widths once scroll passes
                // 40, so that the group stays on screen as the background wraps.
                if (scroll > 40) {
                    slotX = scroll - (spriteWidth(0) << 1) + 202;
                }
                else {
                    slotX = scroll + 202;
                }
                drawSprite(g, 2, slotX, 34, 0);
                drawSprite(g, 2, slotX + spriteWidth(2), 34, 2);
                int si = 0;
                while (si < n) {
                    if (flags[si] == 1) {
                        drawSprite(g, 3 + si, slotX + GameConfig.cursorOffsetTable[si][0], 35 + GameConfig.cursorOffsetTable[si][1], 0);
                    }
                    ++si;
                }
                int ti = 0;
                while (ti < 8) {
                    drawSprite(g, 1, stripeOffset + ti * spriteWidth(1), spriteHeight(0) - spriteHeight(1), 0);
                    ++ti;
                }
                break;
            }
            case 6: {
                UiCanvas.drawImage(g, spriteSheet, 0, 0);
                break;
            }
        }
        // Type 6 has only the full-screen image and no road.
        if (mapType == 6) {
            return;
        }
        // Row 0 is never drawn itself; it serves only as the near edge of row 1.
        for (int i = profile.length - 1; i > 0; --i) {
            // Skips strips above the horizon height; uphill height offsets can push near rows past
            // it.
            if (profile[i][1] <= cameraHeight + 1) {
                int roadColor;
                // Parity of the path index rather than of the row, so the ground bands move with
                // the track instead of staying fixed on screen.
                if ((i + position) % 2 == 0) {
                    roadColor = roadColors[0];
                } else {
                    roadColor = roadColors[1];
                }
                g.setColor(roadColor);
                g.fillTriangle(0, 320 - profile[i][1], screenWidth, 320 - profile[i][1], 0, 320 - profile[i - 1][1]);
                g.fillTriangle(screenWidth, 320 - profile[i][1], 0, 320 - profile[i - 1][1], screenWidth, 320 - profile[i - 1][1]);
                // The choice of (i + position) % 3 places a marker's left and right copies at one
                // of three distances from the road edge (80, 250 or 500 before scaling), which
                // staggers the roadside objects.
                switch (mapType) {
                    case 0: {
                        if ((i + position) % 3 == 0) {
                            renderMarkers(g, 120, 320, 9, i, 80, true);
                            renderMarkers(g, 120, 320, 9, i, 80, false);
                            break;
                        }
                        if ((i + position) % 3 == 1) {
                            renderMarkers(g, 120, 320, 9, i, 250, true);
                            renderMarkers(g, 120, 320, 9, i, 250, false);
                            break;
                        }
                        renderMarkers(g, 120, 320, 9, i, 500, true);
                        renderMarkers(g, 120, 320, 9, i, 500, false);
                        break;
                    }
                    case 1:
                    case 2: {
                        if ((i + position) % 3 == 0) {
                            renderMarkers(g, 120, 320, 1, i, 80, true);
                            renderMarkers(g, 120, 320, 1, i, 80, false);
                            break;
                        }
                        if ((i + position) % 3 == 1) {
                            renderMarkers(g, 120, 320, 1, i, 250, true);
                            renderMarkers(g, 120, 320, 1, i, 250, false);
                            break;
                        }
                        renderMarkers(g, 120, 320, 1, i, 500, true);
                        renderMarkers(g, 120, 320, 1, i, 500, false);
                        break;
                    }
                    case 3: {
                        if ((i + position) % 3 == 0) {
                            renderMarkers(g, 120, 320, 2, i, 80, true);
                            renderMarkers(g, 120, 320, 2, i, 80, false);
                            break;
                        }
                        if ((i + position) % 3 == 1) {
                            renderMarkers(g, 120, 320, 2, i, 250, true);
                            renderMarkers(g, 120, 320, 2, i, 250, false);
                            break;
                        }
                        renderMarkers(g, 120, 320, 2, i, 500, true);
                        renderMarkers(g, 120, 320, 2, i, 500, false);
                        break;
                    }
                    case 4: {
                        if ((i + position) % 3 == 0) {
                            renderMarkers(g, 120, 320, 1, i, 80, true);
                            renderMarkers(g, 120, 320, 1, i, 80, false);
                            break;
                        }
                        if ((i + position) % 3 == 1) {
                            renderMarkers(g, 120, 320, 1, i, 250, true);
                            renderMarkers(g, 120, 320, 1, i, 250, false);
                            renderMarkers(g, 120, 320, 5, i, 200, true);
                            renderMarkers(g, 120, 320, 5, i, 200, false);
                            break;
                        }
                        renderMarkers(g, 120, 320, 1, i, 500, true);
                        renderMarkers(g, 120, 320, 1, i, 500, false);
                        renderMarkers(g, 120, 320, 5, i, 400, true);
                        renderMarkers(g, 120, 320, 5, i, 400, false);
                        break;
                    }
                    case 5: {
                        if ((i + position) % 3 == 0) {
                            renderMarkers(g, 120, 320, 6, i, 80, true);
                            renderMarkers(g, 120, 320, 6, i, 80, false);
                            break;
                        }
                        if ((i + position) % 3 == 1) {
                            renderMarkers(g, 120, 320, 6, i, 250, true);
                            renderMarkers(g, 120, 320, 6, i, 250, false);
                            break;
                        }
                        renderMarkers(g, 120, 320, 6, i, 500, true);
                        renderMarkers(g, 120, 320, 6, i, 500, false);
                        break;
                    }
                }
                // Widths of the far and near edges of this strip; the road is drawn as a trapezoid
                // between them, centred at 120 + the row offset - game.getDistance().
                final int currentRoadWidth = widthAt(i);
                final int previousRoadWidth = widthAt(i - 1);
                int roadMainColor = baseColor;
                int roadEdgeColor;
                if ((i + position) % 2 == 0) {
                    roadEdgeColor = 16711680;
                } else {
                    roadEdgeColor = 16777215;
                }
                // The bound pairs in GameConfig.shopPriceTable[mapType] mark path ranges,
                // exclusive at both ends, where the road is darkened and the edge colours change;
                // the first matching pair wins.
                int bi = 0;
                while (bi < GameConfig.shopPriceTable[mapType].length) {
                    if (i + position > GameConfig.shopPriceTable[mapType][bi] && i + position < GameConfig.shopPriceTable[mapType][bi + 1]) {
                        roadMainColor -= shadeColor;
                        if ((i + position) % 2 == 0) {
                            roadEdgeColor = 10814725;
                        } else {
                            roadEdgeColor = 12171705;
                        }
                        break;
                    }
                    bi += 2;
                }
                g.setColor(roadMainColor);
                g.fillTriangle(120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance(), 320 - profile[i][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance(), 320 - profile[i - 1][1], 120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance(), 320 - profile[i][1]);
                g.fillTriangle(120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance(), 320 - profile[i][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance(), 320 - profile[i - 1][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance(), 320 - profile[i - 1][1]);
                int triCurA1X = 120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance();
                int triCurA1Y = 320 - profile[i][1];
                int triCurA2X = 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance();
                int triCurA2Y = 320 - profile[i - 1][1];
                // The edge stripes are markerWidth wide at each row. The stripe outside the left
                // edge grows leftward from the road border, and the mirrored block below grows
                // rightward from the right border.
                int triCurB1W = markerWidth(i);
                int triCurB1H = markerWidth(i - 1);
                int triCurB2W = triCurB1H;
                int triCurB2H = triCurB1W;
                int triCurB1X = triCurA2X;
                int triCurB1Y = triCurA2Y;
                int triCurB2X = triCurA1X;
                int triCurB2Y = triCurA1Y;
                Graphics graphics = g;
                g.setColor(roadEdgeColor);
                graphics.fillTriangle(triCurB2X, triCurB2Y, triCurB1X, triCurB1Y, triCurB2X - triCurB2H, triCurB2Y);
                graphics.fillTriangle(triCurB1X, triCurB1Y, triCurB2X - triCurB2H, triCurB2Y, triCurB1X - triCurB2W, triCurB1Y);
                triCurA1X = 120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance();
                triCurA1Y = 320 - profile[i][1];
                triCurA2X = 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance();
                triCurA2Y = 320 - profile[i - 1][1];
                triCurB1W = markerWidth(i);
                triCurB1H = markerWidth(i - 1);
                triCurB2W = triCurB1H;
                triCurB2H = triCurB1W;
                triCurB1X = triCurA2X;
                triCurB1Y = triCurA2Y;
                triCurB2X = triCurA1X;
                triCurB2Y = triCurA1Y;
                Graphics graphics2 = g;
                g.setColor(roadEdgeColor);
                graphics2.fillTriangle(triCurB2X, triCurB2Y, triCurB1X, triCurB1Y, triCurB2X + triCurB2H, triCurB2Y);
                graphics2.fillTriangle(triCurB1X, triCurB1Y, triCurB2X + triCurB2H, triCurB2Y, triCurB1X + triCurB2W, triCurB1Y);
                // Draws a chevron wherever a lane cell equals this strip's path index. The apex
                // sits on the far row at the lane centre, and two legs run down to the near row at
                // plus and minus an eighth of the near width. Each leg is doubled one pixel over
                // to thicken it.
                int ti = 0;
                while (ti < lanes.length) {
                    int li = 0;
                    while (li < 3) {
                        if (lanes[ti][li] != -1 && wrapIndex(i + position) == lanes[ti][li]) {
                            // Column 0 sits a quarter width to the left, column 1 at the centre
                            // and column 2 a quarter width to the right, the same offsets that
                            // checkLaneHit tests.
                            final int laneMidA = li == 0 ? -(currentRoadWidth >> 2) : li == 1 ? 0 : currentRoadWidth >> 2;
                            final int laneMidB = li == 0 ? -(previousRoadWidth >> 2) : li == 1 ? 0 : previousRoadWidth >> 2;
                            g.setColor(5634041);
                            g.drawLine(120 + profile[i][0] - game.getDistance() + laneMidA, 320 - profile[i][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 3) - game.getDistance() + laneMidB, 320 - profile[i - 1][1]);
                            g.drawLine(120 + profile[i][0] - game.getDistance() + 1 + laneMidA, 320 - profile[i][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 3) - game.getDistance() + 1 + laneMidB, 320 - profile[i - 1][1]);
                            g.drawLine(120 + profile[i][0] - game.getDistance() + laneMidA, 320 - profile[i][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 3) - game.getDistance() + laneMidB, 320 - profile[i - 1][1]);
                            g.drawLine(120 + profile[i][0] - game.getDistance() - 1 + laneMidA, 320 - profile[i][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 3) - game.getDistance() - 1 + laneMidB, 320 - profile[i - 1][1]);
                            final int deltaY = profile[i][1] - profile[i - 1][1];
                            // Tall near strips get extra legs that start a half (above 5 pixels of
                            // height) or a quarter (above 15 pixels) of the way down, so a
                            // stretched chevron stays filled.
                            if (deltaY > 5) {
                                g.drawLine(120 + profile[i][0] - game.getDistance() + laneMidA, 320 - profile[i][1] + deltaY / 2, 120 + profile[i - 1][0] + (previousRoadWidth >> 3) - game.getDistance() - deltaY / 2 + laneMidB, 320 - profile[i - 1][1]);
                                g.drawLine(120 + profile[i][0] - game.getDistance() + 1 + laneMidA, 320 - profile[i][1] + deltaY / 2, 120 + profile[i - 1][0] + (previousRoadWidth >> 3) - game.getDistance() + 1 - deltaY / 2 + laneMidB, 320 - profile[i - 1][1]);
                                g.drawLine(120 + profile[i][0] - game.getDistance() + laneMidA, 320 - profile[i][1] + deltaY / 2, 120 + profile[i - 1][0] - (previousRoadWidth >> 3) - game.getDistance() + deltaY / 2 + laneMidB, 320 - profile[i - 1][1]);
                                g.drawLine(120 + profile[i][0] - game.getDistance() - 1 + laneMidA, 320 - profile[i][1] + deltaY / 2, 120 + profile[i - 1][0] - (previousRoadWidth >> 3) - game.getDistance() - 1 + deltaY / 2 + laneMidB, 320 - profile[i - 1][1]);
                            }
                            if (deltaY > 15) {
                                g.drawLine(120 + profile[i][0] - game.getDistance() + laneMidA, 320 - profile[i][1] + deltaY / 4, 120 + profile[i - 1][0] + (previousRoadWidth >> 3) - game.getDistance() - deltaY / 4 + laneMidB, 320 - profile[i - 1][1]);
                                g.drawLine(120 + profile[i][0] - game.getDistance() + 1 + laneMidA, 320 - profile[i][1] + deltaY / 4, 120 + profile[i - 1][0] + (previousRoadWidth >> 3) - game.getDistance() + 1 - deltaY / 4 + laneMidB, 320 - profile[i - 1][1]);
                                g.drawLine(120 + profile[i][0] - game.getDistance() + laneMidA, 320 - profile[i][1] + deltaY / 4, 120 + profile[i - 1][0] - (previousRoadWidth >> 3) - game.getDistance() + deltaY / 4 + laneMidB, 320 - profile[i - 1][1]);
                                g.drawLine(120 + profile[i][0] - game.getDistance() - 1 + laneMidA, 320 - profile[i][1] + deltaY / 4, 120 + profile[i - 1][0] - (previousRoadWidth >> 3) - game.getDistance() - 1 + deltaY / 4 + laneMidB, 320 - profile[i - 1][1]);
                            }
                        }
                        ++li;
                    }
                    ++ti;
                }
                final int roadBorderB1 = markerWidth(i);
                final int roadBorderB2 = markerWidth(i - 1);
                int bj = 0;
                while (bj < GameConfig.shopPriceTable[mapType].length) {
                    if (i + position > GameConfig.shopPriceTable[mapType][bj] && i + position < GameConfig.shopPriceTable[mapType][bj + 1]) {
                        final int borderColorA = edgeColors[0] - i * 263172;
                        final int borderColorB = edgeColors[1] - i * 131586;
                        g.setColor(borderColorA);
                        // The farthest row caps the wall section with a rectangle spanning the
                        // road and both edge stripes.
                        if (i == profile.length - 1) {
                            g.fillRect(120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB1, 135, currentRoadWidth + (roadBorderB1 << 1), profile[i][1] - 135);
                        }
                        g.setColor(edgeColors[0]);
                        // Two triangles per side extrude the far edge stripe upward, forming a
                        // wall face between the road border and twice the stripe width outward.
                        g.fillTriangle(120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 320 - profile[i - 1][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2 * 2, 320 - profile[i - 1][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                        g.fillTriangle(120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2 * 2, 320 - profile[i - 1][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2 * 2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]) - roadBorderB1);
                        g.fillTriangle(120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 320 - profile[i - 1][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2 * 2, 320 - profile[i - 1][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                        g.fillTriangle(120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2 * 2, 320 - profile[i - 1][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2 * 2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]) - roadBorderB1);
                        g.fillTriangle(120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2 * 2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]) - roadBorderB1, 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                        g.fillTriangle(120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2 * 2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]) - roadBorderB1, 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2 * 2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]) - roadBorderB1);
                        g.setColor(borderColorA);
                        // Wall panels between this row and the previous one on both sides,
                        // followed by the top band in borderColorB that joins the two walls at the
                        // horizon.
                        g.fillTriangle(120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB1, 320 - profile[i][1], 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 320 - profile[i - 1][1], 120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]));
                        g.fillTriangle(120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 320 - profile[i - 1][1], 120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                        g.fillTriangle(120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB1, 320 - profile[i][1], 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 320 - profile[i - 1][1], 120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]));
                        g.fillTriangle(120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 320 - profile[i - 1][1], 120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]), 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                        g.setColor(borderColorB);
                        g.fillTriangle(120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]));
                        g.fillTriangle(120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB1, 135 - (profile[profile.length - 1][1] - profile[i][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 1) - game.getDistance() - roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i - 1][0] + (previousRoadWidth >> 1) - game.getDistance() + roadBorderB2, 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                        // At the nearest row, the area from each wall to the screen side is filled
                        // from top to bottom so that no background shows beside the walls.
                        if (i == 1) {
                            g.setColor(borderColorA);
                            g.fillTriangle(120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB2, 320 - profile[i][1], 120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB2, 0, 0, screenHeight);
                            g.fillTriangle(120 + profile[i][0] - (currentRoadWidth >> 1) - game.getDistance() - roadBorderB2, 0, 0, screenHeight, 0, 0);
                            g.fillTriangle(120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB2, 320 - profile[i][1], 120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB2, 0, screenWidth, screenHeight);
                            g.fillTriangle(120 + profile[i][0] + (currentRoadWidth >> 1) - game.getDistance() + roadBorderB2, 0, screenWidth, screenHeight, screenWidth, 0);
                        }
                        // On every eighth path index, a narrow light band is drawn at the centre
                        // of the top band, with a rectangle a quarter of the strip's height
                        // beneath it.
                        if ((i + position) % 8 == 0) {
                            g.setColor(16773971);
                            g.fillTriangle(120 + profile[i][0] - (currentRoadWidth >> 4) - game.getDistance() - (roadBorderB1 >> 2), 135 - (profile[profile.length - 1][1] - profile[i][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 4) - game.getDistance() - (roadBorderB2 >> 2), 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i][0] + (currentRoadWidth >> 4) - game.getDistance() + (roadBorderB1 >> 2), 135 - (profile[profile.length - 1][1] - profile[i][1]));
                            g.fillTriangle(120 + profile[i][0] + (currentRoadWidth >> 4) - game.getDistance() + (roadBorderB1 >> 2), 135 - (profile[profile.length - 1][1] - profile[i][1]), 120 + profile[i - 1][0] - (previousRoadWidth >> 4) - game.getDistance() - (roadBorderB2 >> 2), 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), 120 + profile[i - 1][0] + (previousRoadWidth >> 4) - game.getDistance() + (roadBorderB1 >> 2), 135 - (profile[profile.length - 1][1] - profile[i - 1][1]));
                            g.setColor(12034057);
                            final int bandHeight = (profile[i][1] - profile[i - 1][1]) / 4;
                            g.fillRect(120 + profile[i - 1][0] - (previousRoadWidth >> 4) - game.getDistance() - (roadBorderB2 >> 2), 135 - (profile[profile.length - 1][1] - profile[i - 1][1]), (previousRoadWidth >> 4) + (roadBorderB2 >> 2) << 1, bandHeight);
                        }
                    }
                    bj += 2;
                }
            }
        }
        // The gate is drawn only at the row whose path index equals path.length, the end of the
        // lap, and uses the scaledRects corners that updatePosition built for that same row.
        if (raceFinished) {
            final int endScreenOffset = 320;
            final int endScreenXOffset = 120;
            int fi = profile.length - 1;
            while (fi > 0) {
                if (this.game.segment + fi == path.length) {
                    final int finishWidth = widthAt(fi) + 12;
                    final int finishBaseX = endScreenXOffset + profile[fi][0] - this.game.getDistance() - (finishWidth >> 1);
                    final int finishBaseY = endScreenOffset - profile[fi][1];
                    final int redPanel = 13488828;
                    // Each colour pair draws one quad on the left post, offset from the left end,
                    // and its mirror on the right, offset from the right end; the four numbers are
                    // scaledRects corner indices.
                    drawLeftPanel(g, 0, 1, 2, 3, finishBaseX, finishBaseY, redPanel);
                    drawRightPanel(g, 0, 1, 2, 3, finishBaseX + finishWidth, finishBaseY, redPanel);
                    final int orangePanel = 7041886;
                    drawLeftPanel(g, 2, 3, 9, 10, finishBaseX, finishBaseY, orangePanel);
                    drawRightPanel(g, 2, 3, 9, 10, finishBaseX + finishWidth, finishBaseY, orangePanel);
                    final int yellowPanel = 6186575;
                    drawLeftPanel(g, 1, 3, 8, 10, finishBaseX, finishBaseY, yellowPanel);
                    drawRightPanel(g, 1, 3, 8, 10, finishBaseX + finishWidth, finishBaseY, yellowPanel);
                    final int pinkPanel = 13489600;
                    drawLeftPanel(g, 4, 5, 6, 7, finishBaseX, finishBaseY, pinkPanel);
                    drawRightPanel(g, 4, 5, 6, 7, finishBaseX + finishWidth, finishBaseY, pinkPanel);
                    final int highlightPanel = 8949883;
                    drawLeftPanel(g, 6, 7, 9, 10, finishBaseX, finishBaseY, highlightPanel);
                    drawRightPanel(g, 6, 7, 9, 10, finishBaseX + finishWidth, finishBaseY, highlightPanel);
                    final int bluePanel = 4739129;
                    drawLeftPanel(g, 5, 7, 10, 11, finishBaseX, finishBaseY, bluePanel);
                    drawRightPanel(g, 5, 7, 10, 11, finishBaseX + finishWidth, finishBaseY, bluePanel);
                    return;
                }
                --fi;
            }
        }
    }

    /**
     * Draws the prepared track image at (10, 20); drawMarker uses the same origin.
     */
    public final void renderMinimap(final Graphics g, final int offset, final int depth) {
        if (mapType == 6) {
            return;
        }
        UiCanvas.drawImage(g, minimap, 10, 20);
    }

    /**
     * Plots a 4-pixel dot for a path point on the minimap, with one colour for the player and
     * another for anyone else.
     */
    public final void drawMarker(final Graphics g, final int offset, final int depth, final int index, final boolean isPlayer) {
        int i = wrapIndex(index);
        if (isPlayer) {
            g.setColor(16747008);
        }
        else {
            g.setColor(35583);
        }
        // Path coordinates are scaled down by 12 and shifted by the minimap origin; for example,
        // point (600, 240) lands at (59, 39) after the 1-pixel centring.
        g.fillRect(10 + path[i][0] / 12 - 1, 20 + path[i][1] / 12 - 1, 4, 4);
    }

    /**
     * Draws the checkered finish banner across the finish row. It finds the row the same way as
     * render's gate, and returns after the first match.
     */
    public final void renderBanner(final Graphics g, final int offset, final int depth) {
        // Square size is half the height between the corner rows 12 and 13, so two rows of squares
        // fill that band.
        final int fontHeight = (scaledRects[12][1] - scaledRects[13][1]) / 2;
        int n = profile.length - 1;
        while (n > 0) {
            if (this.game.segment + n == path.length) {
                final int finishHalfWidth;
                // The banner is 12 pixels wider than the road plus twice shift, so it grows as the
                // finish approaches the camera.
                final int finishWidth = (finishHalfWidth = widthAt(n) + 12 + (shift << 1));
                final int finishOriginX = 120 + profile[n][0] - this.game.getDistance() - (finishHalfWidth >> 1);
                final int finishOriginY = 320 - profile[n][1];
                final int finishOutlineColor = 8291196;
                g.setColor(finishOutlineColor);
                // The outline fills between corner rows 12 and 13 and the shadow between rows 13
                // and 14. The x of each corner is added from the left end and subtracted from the
                // right end, mirroring the shape.
                g.fillTriangle(finishOriginX + scaledRects[12][0], finishOriginY - scaledRects[12][1], finishOriginX - scaledRects[12][0] + finishWidth, finishOriginY - scaledRects[12][1], finishOriginX + scaledRects[13][0], finishOriginY - scaledRects[13][1]);
                g.fillTriangle(finishOriginX - scaledRects[12][0] + finishWidth, finishOriginY - scaledRects[12][1], finishOriginX + scaledRects[13][0], finishOriginY - scaledRects[13][1], finishOriginX - scaledRects[13][0] + finishWidth, finishOriginY - scaledRects[13][1]);
                final int finishOutlineShadowColor = 4344900;
                g.setColor(finishOutlineShadowColor);
                g.fillTriangle(finishOriginX + scaledRects[13][0], finishOriginY - scaledRects[13][1], finishOriginX - scaledRects[13][0] + finishWidth, finishOriginY - scaledRects[13][1], finishOriginX + scaledRects[14][0], finishOriginY - scaledRects[14][1]);
                g.fillTriangle(finishOriginX - scaledRects[13][0] + finishWidth, finishOriginY - scaledRects[13][1], finishOriginX + scaledRects[14][0], finishOriginY - scaledRects[14][1], finishOriginX - scaledRects[14][0] + finishWidth, finishOriginY - scaledRects[14][1]);
                int j;
                // First row of 4 squares on each side, starting with colour 0 at even j; the
                // second loop starts with the other colour, giving a checkerboard.
                for (j = 0; j < 4; ++j) {
                    if (j % 2 != 0) {
                        g.setColor(16777215);
                    }
                    else {
                        g.setColor(0);
                    }
                    g.fillTriangle(finishOriginX + scaledRects[12][0] + j * fontHeight, finishOriginY - scaledRects[12][1], finishOriginX + scaledRects[12][0] + (j + 1) * fontHeight, finishOriginY - scaledRects[12][1], finishOriginX + scaledRects[15][0] + j * fontHeight, finishOriginY - scaledRects[12][1] + fontHeight);
                    g.fillTriangle(finishOriginX + scaledRects[12][0] + (j + 1) * fontHeight, finishOriginY - scaledRects[12][1], finishOriginX + scaledRects[15][0] + j * fontHeight, finishOriginY - scaledRects[12][1] + fontHeight, finishOriginX + scaledRects[15][0] + (j + 1) * fontHeight, finishOriginY - scaledRects[15][1]);
                    g.fillTriangle(finishOriginX - scaledRects[12][0] - j * fontHeight + finishWidth, finishOriginY - scaledRects[12][1], finishOriginX - scaledRects[12][0] - (j + 1) * fontHeight + finishWidth, finishOriginY - scaledRects[12][1], finishOriginX - scaledRects[15][0] - j * fontHeight + finishWidth, finishOriginY - scaledRects[12][1] + fontHeight);
                    g.fillTriangle(finishOriginX - scaledRects[12][0] - (j + 1) * fontHeight + finishWidth, finishOriginY - scaledRects[12][1], finishOriginX - scaledRects[15][0] - j * fontHeight + finishWidth, finishOriginY - scaledRects[12][1] + fontHeight, finishOriginX - scaledRects[15][0] - (j + 1) * fontHeight + finishWidth, finishOriginY - scaledRects[15][1]);
                }
                for (j = 0; j < 4; ++j) {
                    if (j % 2 == 0) {
                        g.setColor(16777215);
                    }
                    else {
                        g.setColor(0);
                    }
                    g.fillTriangle(finishOriginX + scaledRects[15][0] + j * fontHeight, finishOriginY - scaledRects[15][1], finishOriginX + scaledRects[15][0] + (j + 1) * fontHeight, finishOriginY - scaledRects[15][1], finishOriginX + scaledRects[13][0] + j * fontHeight, finishOriginY - scaledRects[15][1] + fontHeight);
                    g.fillTriangle(finishOriginX + scaledRects[15][0] + (j + 1) * fontHeight, finishOriginY - scaledRects[15][1], finishOriginX + scaledRects[13][0] + j * fontHeight, finishOriginY - scaledRects[15][1] + fontHeight, finishOriginX + scaledRects[13][0] + (j + 1) * fontHeight, finishOriginY - scaledRects[13][1]);
                    g.fillTriangle(finishOriginX - scaledRects[15][0] - j * fontHeight + finishWidth, finishOriginY - scaledRects[15][1], finishOriginX - scaledRects[15][0] - (j + 1) * fontHeight + finishWidth, finishOriginY - scaledRects[15][1], finishOriginX - scaledRects[13][0] - j * fontHeight + finishWidth, finishOriginY - scaledRects[15][1] + fontHeight);
                    g.fillTriangle(finishOriginX - scaledRects[15][0] - (j + 1) * fontHeight + finishWidth, finishOriginY - scaledRects[15][1], finishOriginX - scaledRects[13][0] - j * fontHeight + finishWidth, finishOriginY - scaledRects[15][1] + fontHeight, finishOriginX - scaledRects[13][0] - (j + 1) * fontHeight + finishWidth, finishOriginY - scaledRects[13][1]);
                }
                return;
            }
            --n;
        }
    }

    /**
     * Fills the quad whose corners are scaledRects p1..p4 offset from (x, y), with heights
     * measured upward, as triangles p1-p2-p3 and p2-p3-p4; the corners must be given in that
     * zig-zag order.
     */
    private void drawLeftPanel(final Graphics g, final int p1, final int p2, final int p3, final int p4, final int x, final int y, final int color) {
        g.setColor(color);
        g.fillTriangle(x + scaledRects[p1][0], y - scaledRects[p1][1], x + scaledRects[p2][0], y - scaledRects[p2][1], x + scaledRects[p3][0], y - scaledRects[p3][1]);
        g.fillTriangle(x + scaledRects[p2][0], y - scaledRects[p2][1], x + scaledRects[p3][0], y - scaledRects[p3][1], x + scaledRects[p4][0], y - scaledRects[p4][1]);
    }

    /**
     * Mirror of drawLeftPanel: corner x offsets are subtracted, so (x, y) is the right end of the
     * shape.
     */
    private void drawRightPanel(final Graphics g, final int p1, final int p2, final int p3, final int p4, final int x, final int y, final int color) {
        g.setColor(color);
        g.fillTriangle(x - scaledRects[p1][0], y - scaledRects[p1][1], x - scaledRects[p2][0], y - scaledRects[p2][1], x - scaledRects[p3][0], y - scaledRects[p3][1]);
        g.fillTriangle(x - scaledRects[p2][0], y - scaledRects[p2][1], x - scaledRects[p3][0], y - scaledRects[p3][1], x - scaledRects[p4][0], y - scaledRects[p4][1]);
    }

    /**
     * Returns sin(degree) scaled by 65536 by folding each quadrant onto the 0..90 table; for
     * example, 200 maps to -sineTable[20] = -22414.
     */
    public static int sine(int degree) {
        // Adding 3600 before the modulus keeps inputs down to -3600 non-negative, so that % yields
        // 0..359.
        degree += 3600;
        degree %= 360;
        if (degree <= 90) {
            return Road.sineTable[degree];
        }
        if (degree <= 180) {
            return Road.sineTable[180 - degree];
        }
        if (degree <= 270) {
            return -Road.sineTable[degree - 180];
        }
        return -Road.sineTable[360 - degree];
    }

    /**
     * cos(d) = sin(d + 90); above 270, d - 270 is used, which equals d + 90 - 360 and keeps the
     * argument in range.
     */
    public static int cosine(int degree) {
        degree += 3600;
        degree %= 360;
        if (degree <= 270) {
            return sine(degree + 90);
        }
        return sine(degree - 270);
    }

    // Angle in degrees of the vector (x, y); the length comes from an integer square root
    private int angleOf(final int x, final int y) {
        // A zero first argument gives 90 for a positive second argument and 270 otherwise,
        // including when both are zero.
        if (x == 0) {
            if (y > 0) {
                return 90;
            }
            return 270;
        }
        else {
            // Fixed-point ratio numerator: y/length * 65536 can then be looked up directly against
            // sineTable.
            final int shiftedY = y << 16;
            int distanceSq = x * x + y * y;
            int root = 0;
            // Bitwise integer square root of x*x + y*y, starting from the bit 4^10; the result is
            // exact for sums below 4194304. For (3, 4), the sum 25 gives a root of 5.
            int bit = 1048576;
            while (bit != 0) {
                final int testVal = root + bit;
                root >>= 1;
                if (testVal <= distanceSq) {
                    distanceSq -= testVal;
                    root += bit;
                }
                bit >>= 2;
            }
            // Continuing (3, 4): 4*65536/5 = 52428, which falls between sineTable[53] and
            // sineTable[54], so the base angle is 53. The quadrant tests below then place it from
            // the signs of x and y.
            int sineVal = findSineIndex(UiCanvas.abs(shiftedY / root), 0);
            if (x > 0 && y >= 0) {
                return sineVal;
            }
            if (x > 0 && y < 0) {
                return 360 - sineVal;
            }
            if (x < 0 && y >= 0) {
                return 180 - sineVal;
            }
            return 180 + sineVal;
        }
    }

    /**
     * Linear search upward from n for the entry with sineTable[n] <= s < sineTable[n+1]; values at
     * or beyond the last step, such as 65536, return 90. Recursion depth can reach 90 calls.
     */
    private int findSineIndex(final int s, final int n) {
        if (n + 1 > 90) {
            return 90;
        }
        if (s >= Road.sineTable[n] && s < Road.sineTable[n + 1]) {
            return n;
        }
        return findSineIndex(s, n + 1);
    }

    /**
     * Half of roadWidth, 175 at the default width.
     */
    public static int getRoadHalfWidth() {
        return Road.roadWidth >> 1;
    }

    /**
     * Road width shrinks linearly with height: 350 at height 0 and 44 at cameraHeight. For height
     * 40 it gives 44 + 306*130/170 = 278. Heights pushed below 0 by uphill offsets give widths
     * above 350.
     */
    public final int widthAt(final int depth) {
        return 44 + (Road.roadWidth - 44) * (cameraHeight - profile[depth][1]) / cameraHeight;
    }

    /**
     * Edge-stripe width: 3 + 7*(170 - height)/20, so height 0 gives 62 and height 170 gives 3.
     */
    private int markerWidth(final int depth) {
        return 3 + 7 * (cameraHeight - profile[depth][1]) / 20;
    }

    /**
     * Per-frame camera update. It sets position and heading from the racer's segment and rebuilds
     * every profile row. When the finish is in view it refreshes the gate corners, then advances
     * the map's background offsets and animations, and finally eases angle toward heading.
     */
    public final void updatePosition() {
        position = wrapIndex(game.segment - 1);
        // Uses a lookahead of 8 points, shorter than headingAt's 10.
        heading = angleOf(path[wrapIndex(position + 8)][1] - path[position][1], path[wrapIndex(position + 8)][0] - path[position][0]);
        final int s = Road.sine(heading);
        final int c = Road.cosine(heading);
        final int[] rotatedPoint = { 0, 0 };
        // Row 0 is the camera origin; rows 1..19 accumulate shrinking height steps.
        profile[0][0] = 0;
        profile[0][1] = 0;
        int step = Road.segmentLength;
        int heightOffset = game.getProgressOffset();
        for (int i = 1; i < profile.length; ++i) {
            final int idx = wrapIndex(i + position);
            final int yOffset = path[idx][0] - path[position][0];
            final int xOffset = path[idx][1] - path[position][1];
            // Rotates the offset from position into the camera's frame. The negated first
            // component becomes the row's lateral shift, in path units because of the shift by 16.
            rotatedPoint[0] = (yOffset * c - xOffset * s) >> 16;
            rotatedPoint[1] = (yOffset * s + xOffset * c) >> 16;
            rotatedPoint[0] *= -1;
            // With a step of 40 and a 95/120 decay, rows reach heights 40, 71, 95, 114, 129, 140,
            // 148 and so on. Once the step truncates to 0, each row adds 1, so row 19 ends at 171.
            profile[i][1] = (short)(profile[i - 1][1] + ((step > 0) ? step : 1));
            step = step * 95 / 120;
            profile[i][0] = (short)rotatedPoint[0];
            // Offsets under 2 copy the previous row's shift, so near-straight sections keep a
            // steady centre line instead of flickering by a pixel.
            if (UiCanvas.abs(profile[i][0]) < 2) {
                profile[i][0] = profile[i - 1][0];
            }
        }
        // The racer's progress offset lowers the camera row and the first rows, which decay by
        // 95/120 until the offset drops to 1 or 10 rows are done, bending the near road.
        profile[0][1] = (short)(-heightOffset);
        int bi = 0;
        while (bi < 10 && heightOffset > 1) {
            profile[bi + 1][1] -= heightOffset;
            heightOffset = heightOffset * 95 / 120;
            ++bi;
        }
        // Finds the row holding the path's end. If it is visible, scaledRects is rebuilt from
        // spriteRects with the heights of the gate's top corners lowered by the rise to the
        // farthest row and the right-side corners pulled in by shift.
        for (int ii = profile.length - 1; ii > 0; --ii) {
            if (game.segment + ii == path.length) {
                final int finishHeight = profile[ii][1] - profile[profile.length - 1][1];
                shift = (byte)(ii / 3);
                int si = 0;
                while (si < spriteRects.length) {
                    int sj = 0;
                    while (sj < 2) {
                        scaledRects[si][sj] = spriteRects[si][sj];
                        ++sj;
                    }
                    ++si;
                }
                scaledRects[0][1] = (short)(spriteRects[0][1] - finishHeight);
                scaledRects[1][1] = (short)(spriteRects[1][1] - finishHeight);
                scaledRects[2][1] = (short)(spriteRects[2][1] - finishHeight);
                scaledRects[3][1] = (short)(spriteRects[3][1] - finishHeight);
                scaledRects[12][1] = (short)(spriteRects[12][1] - finishHeight);
                scaledRects[13][1] = (short)(spriteRects[13][1] - finishHeight);
                // Corner 14 is also raised by the row index, so the banner's shadow band thickens
                // as the finish comes closer.
                scaledRects[14][1] = (short)(spriteRects[14][1] - finishHeight + ii);
                scaledRects[15][1] = (short)(spriteRects[15][1] - finishHeight);
                scaledRects[1][0] = (short)(spriteRects[1][0] - shift);
                scaledRects[3][0] = (short)(spriteRects[3][0] - shift);
                scaledRects[5][0] = (short)(spriteRects[5][0] - shift);
                scaledRects[7][0] = (short)(spriteRects[7][0] - shift);
                scaledRects[8][0] = (short)(spriteRects[8][0] - shift);
                scaledRects[10][0] = (short)(spriteRects[10][0] - shift);
                scaledRects[11][0] = (short)(spriteRects[11][0] - shift);
            }
        }
        // Background offset is two sprite widths scaled by (360 - angle)/360 minus game.distance,
        // then wrapped by two widths. For a sprite 120 wide, angle 90 and distance 0, it gives
        // -240*270/360 = -180.
        switch (mapType) {
            case 0: {
                scroll = (short)(-(spriteWidth(0) << 1) * (360 - angle) / 360);
                scroll -= game.distance;
                // Map 0 keeps scroll between -2W and 0, matching its four-tile layout; the other
                // maps keep it between -W and W for their two tiles.
                if (scroll > 0) {
                    scroll -= spriteWidth(0) << 1;
                }
                else if (scroll < -(spriteWidth(0) << 1)) {
                    scroll += spriteWidth(0) << 1;
                }
                int ci = 0;
                while (ci < checkpointActive.length) {
                    // Each checkpoint loops through three states. An idle checkpoint with no timer
                    // starts its timer and draws a delay between i*500 and (i+1)*500 ms. When the
                    // delay passes it turns active, and 300 ms later it goes idle with its timer
                    // cleared, so the loop restarts. The else-if order lets each checkpoint change
                    // state at most once per call.
                    if (checkpointActive[ci] == 0 && checkpointTimers[ci] == 0L) {
                        checkpointTimers[ci] = System.currentTimeMillis();
                        checkpointDelays[ci] = (short)UiCanvas.randomInRange(ci * 500, (ci + 1) * 500);
                    }
                    else if (System.currentTimeMillis() - checkpointTimers[ci] > checkpointDelays[ci] && checkpointActive[ci] == 0) {
                        checkpointActive[ci] = 1;
                    }
                    else if (checkpointActive[ci] == 1 && System.currentTimeMillis() - checkpointTimers[ci] > 300 + checkpointDelays[ci]) {
                        checkpointActive[ci] = 0;
                        checkpointTimers[ci] = 0L;
                    }
                    ++ci;
                }
                break;
            }
            case 1:
            case 2:
            case 4: {
                scroll = (short)(-(spriteWidth(0) << 1) * (360 - angle) / 360);
                scroll -= game.distance;
                if (scroll > spriteWidth(0)) {
                    scroll -= spriteWidth(0) << 1;
                }
                else if (scroll < -spriteWidth(0)) {
                    scroll += spriteWidth(0) << 1;
                }
                break;
            }
            case 3: {
                scroll = (short)(-(spriteWidth(0) << 1) * (360 - angle) / 360);
                scroll -= game.distance;
                if (scroll > spriteWidth(0)) {
                    scroll -= spriteWidth(0) << 1;
                }
                else if (scroll < -spriteWidth(0)) {
                    scroll += spriteWidth(0) << 1;
                }
                stripeOffset = (short)(-(spriteWidth(1) << 2) * (360 - angle) / 360);
                stripeOffset -= game.distance;
                if (stripeOffset > spriteWidth(1)) {
                    stripeOffset -= spriteWidth(1) << 1;
                }
                else if (stripeOffset < -spriteWidth(1)) {
                    stripeOffset += spriteWidth(1) << 1;
                }
                break;
            }
            case 5: {
                scroll = (short)(-(spriteWidth(0) << 1) * (360 - angle) / 360);
                scroll -= game.distance;
                if (scroll > spriteWidth(0)) {
                    scroll -= spriteWidth(0) << 1;
                }
                else if (scroll < -spriteWidth(0)) {
                    scroll += spriteWidth(0) << 1;
                }
                // One roll per frame, and flag fi toggles when the roll exceeds 90 + 2*fi. Because
                // the thresholds nest, a roll of 95 toggles all three flags and a roll of 93
                // toggles flags 0 and 1.
                final int changeFlagRand = UiCanvas.randomInRange(0, 100);
                int fi = 0;
                while (fi < 3) {
                    if (changeFlagRand > 90 + (fi << 1)) {
                        if (flags[fi] == 0) {
                            flags[fi] = 1;
                        }
                        else {
                            flags[fi] = 0;
                        }
                    }
                    ++fi;
                }
                // The strip moves six widths per full turn and is wrapped into (-W, 0], so eight
                // tiles drawn from stripeOffset cover the screen.
                stripeOffset = (short)(-spriteWidth(1) * 6 * (360 - angle) / 360);
                stripeOffset -= game.distance;
                while (stripeOffset <= -spriteWidth(1)) {
                    stripeOffset += spriteWidth(1);
                }
                if (stripeOffset > 0) {
                    stripeOffset -= spriteWidth(1);
                }
                break;
            }
        }
        // Unwraps angle to within 180 of heading so that easing takes the short way round; for
        // example, angle 358 and heading 2 become -2, then step by 3 to 1.
        if (angle - heading > 180) {
            angle -= 360;
        }
        if (angle - heading < -180) {
            angle += 360;
        }
        if (angle > heading) {
            angle -= ((angle - heading > 3) ? 3 : (angle - heading));
        }
        else if (angle < heading) {
            angle += ((heading - angle > 3) ? 3 : (heading - angle));
        }
    }

    /**
     * GameConfig.fontRectTable[mapType][type] holds {x, y, width, height} of a region of the
     * sprite sheet; these helpers read the width and height.
     */
    private int spriteWidth(final int type) {
        return GameConfig.fontRectTable[mapType][type][2];
    }

    private int spriteHeight(final int type) {
        return GameConfig.fontRectTable[mapType][type][3];
    }

    /**
     * Draws that sheet region at (x, y), passing anchor through to
     * UiCanvas.drawImageRegionTransformed.
     */
    private void drawSprite(final Graphics g, final int type, final int x, final int y, final int anchor) {
        UiCanvas.drawImageRegionTransformed(g, spriteSheet, GameConfig.fontRectTable[mapType][type][0], GameConfig.fontRectTable[mapType][type][1], GameConfig.fontRectTable[mapType][type][2], GameConfig.fontRectTable[mapType][type][3], x, y, anchor);
    }

    /**
     * Places evenly spaced centre hazards. Counts outside 1..100 leave the arrays null, which
     * disables every hazard method.
     */
    public final void initHazards(final int totalHazards) {
        hazardPositions = null;
        hazardStates = null;
        hazardKinds = null;
        if (totalHazards <= 0 || totalHazards > 100) {
            return;
        }
        // Spacing is kept in hundredths of a point to reduce rounding; a path of 1000 with 4
        // hazards gives 20000, so the hazards sit at 200, 400, 600 and 800.
        final int spacing = path.length * 100 / (totalHazards + 1);
        hazardPositions = new short[totalHazards];
        hazardStates = new byte[totalHazards];
        hazardKinds = new byte[totalHazards];
        int i = 0;
        while (i < totalHazards) {
            // Staggered starting frames i % 4 keep neighbouring hazards out of step.
            hazardStates[i] = (byte)(i % 4);
            ++i;
        }
        for (int j = 1; j <= totalHazards; ++j) {
            hazardPositions[j - 1] = (short)(j * spacing / 100);
        }
        for (i = 0; i < totalHazards; ++i) {
            hazardKinds[i] = 1;
        }
    }

    /**
     * Fills 100 hazards in groups of random size, spreading the groups evenly along the path.
     * Every hazard in a group shares one random side.
     */
    public final void initRandomHazards() {
        hazardPositions = null;
        hazardStates = null;
        hazardKinds = null;
        final int maxHazards = 100;
        hazardPositions = new short[maxHazards];
        hazardStates = new byte[maxHazards];
        hazardKinds = new byte[maxHazards];
        int i = 0;
        while (i < maxHazards) {
            hazardStates[i] = (byte)(i % 4);
            ++i;
        }
        // Split the hazards into groups of random size
        int groupCount = 0;
        final byte[] groupSizes = new byte[40];
        int hazardTotal = 0;
        // Draws group sizes with randomInRange(3, 6) until at least 96 hazards are assigned, then
        // adds one final group for any shortfall below 100.
        while (hazardTotal < 96) {
            final int groupSize = UiCanvas.randomInRange(3, 6);
            hazardTotal += groupSize;
            groupSizes[groupCount] = (byte)groupSize;
            ++groupCount;
        }
        if (hazardTotal < maxHazards) {
            groupSizes[groupCount] = (byte)(maxHazards - hazardTotal);
            ++groupCount;
        }
        // Groups are spaced in hundredths of a point over groupCount + 1 slots. The hazards within
        // a group sit 2 points apart, starting at the group's slot.
        final int spacing = path.length * 100 / (groupCount + 1);
        int remainingGroups = groupCount;
        int hazardsUsed = 0;
        // Walks the slots from last to first while reading groupSizes from the end, so slot s
        // takes group s - 1.
        for (int s = remainingGroups; s > 0; --s) {
            final int roll = UiCanvas.randomInRange(0, 100);
            for (int j = 0; j < groupSizes[remainingGroups - 1]; ++j) {
                hazardPositions[hazardsUsed] = (short)(s * spacing / 100 + (j << 1));
                hazardKinds[hazardsUsed] = (byte)(roll % 3);
                ++hazardsUsed;
            }
            --remainingGroups;
        }
    }

    /**
     * Restores the staggered animation frames, including those of hazards marked -1, so all
     * hazards return; the kinds and positions are left as they are.
     */
    public final void resetHazardKinds() {
        if (hazardStates == null) {
            return;
        }
        int i = 0;
        while (i < hazardStates.length) {
            hazardStates[i] = (byte)(i % 4);
            ++i;
        }
    }

    /**
     * Draws hazards whose position equals sampleIndex onto profile row profileIndex.
     * UiCanvas.indexOfBound(profileIndex) picks the size row in GameConfig.partSlotTable, whose
     * entries at row*5 + frame hold {x, y, w, h}. Each sprite is centred horizontally and stands
     * on the strip.
     */
    public final void renderHazards(final Graphics g, final int offset, final int depth, final int playerProgress, final int sampleIndex, final int profileIndex, final Image img) {
        if (hazardPositions == null) {
            return;
        }
        final int segmentWidth = widthAt(profileIndex);
        for (int i = 0; i < hazardPositions.length; ++i) {
            // Removed hazards (-1) are skipped; the state-6 frame after a hit is skipped too,
            // because only states below 5 are drawn.
            if (hazardStates[i] != -1 && hazardPositions[i] == sampleIndex && playerProgress != 0 && playerProgress <= speed) {
                int hazardOffsetX = 0;
                // (-segmentWidth) >> 2 is an arithmetic shift, so for example -278 becomes -70,
                // one pixel farther out than the right side's 69.
                if (hazardKinds[i] == 2) {
                    hazardOffsetX = segmentWidth >> 2;
                }
                else if (hazardKinds[i] == 0) {
                    hazardOffsetX = -segmentWidth >> 2;
                }
                int row = UiCanvas.indexOfBound(profileIndex);
                if (hazardStates[i] < 5) {
                    UiCanvas.drawImageRegion(g, img, GameConfig.partSlotTable[row * 5 + hazardStates[i]][0], GameConfig.partSlotTable[row * 5 + hazardStates[i]][1], GameConfig.partSlotTable[row * 5 + hazardStates[i]][2], GameConfig.partSlotTable[row * 5 + hazardStates[i]][3], hazardOffsetX + 120 + profile[profileIndex][0] - game.getDistance() - (GameConfig.partSlotTable[row * 5 + hazardStates[i]][2] >> 1), 320 - profile[profileIndex][1] - GameConfig.partSlotTable[row * 5 + hazardStates[i]][3]);
                }
            }
        }
    }

    /**
     * Tests the car against hazards at sampleIndex. The first one within (carWidth + hitRadius) /
     * 2 of its lane centre is marked 6, and the method returns true.
     */
    public final boolean hitHazard(final int playerProgress, final int sampleIndex, final int carX, final int carWidth) {
        if (hazardPositions == null) {
            return false;
        }
        for (int i = 0; i < hazardPositions.length; ++i) {
            if (hazardStates[i] <= 5 && hazardStates[i] != -1 && hazardPositions[i] == sampleIndex && playerProgress != 0 && playerProgress <= speed) {
                if (hazardKinds[i] == 0) {
                    // The shift binds after the addition, so the tolerance is (carWidth + 40) >>
                    // 1. For example, a left hazard at -87 and a car at -80 that is 30 wide give
                    // |7| <= 35, which is a hit.
                    if (UiCanvas.abs(carX + (Road.roadWidth >> 2)) <= carWidth + hitRadius >> 1) {
                        hazardStates[i] = 6;
                        return true;
                    }
                }
                else if (hazardKinds[i] == 1) {
                    if (UiCanvas.abs(carX) <= carWidth + hitRadius >> 1) {
                        hazardStates[i] = 6;
                        return true;
                    }
                }
                else if (UiCanvas.abs(carX - (Road.roadWidth >> 2)) <= carWidth + hitRadius >> 1) {
                    hazardStates[i] = 6;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when a lane chevron at sampleIndex has its column centre within carWidth of
     * carX. The tolerance is not halved, unlike the hazard and barrier tests, and nothing is
     * consumed.
     */
    public final boolean checkLaneHit(final int sampleIndex, final int carX, final int carWidth) {
        final int laneOffset = Road.roadWidth >> 2;
        int li = 0;
        while (li < lanes.length) {
            for (int j = 0; j < lanes[li].length; ++j) {
                if (lanes[li][j] != -1 && sampleIndex == lanes[li][j]) {
                    if (j == 0) {
                        if (UiCanvas.abs(carX + laneOffset) <= carWidth) {
                            return true;
                        }
                    }
                    else if (j == 1) {
                        if (UiCanvas.abs(carX) <= carWidth) {
                            return true;
                        }
                    }
                    else if (UiCanvas.abs(carX - laneOffset) <= carWidth) {
                        return true;
                    }
                }
            }
            ++li;
        }
        return false;
    }

    /**
     * Builds 30 barriers as ten groups of three at the left, centre and right lateral offsets. The
     * groups sit at 1/11 steps along the path, and all start standing with state 0; passing false
     * clears them.
     */
    public final void initBarriers(final boolean withBarriers) {
        if (withBarriers) {
            final int spacing = path.length / 11;
            barriers = new short[30][3];
            barrierStates = new short[30];
            int i = 0;
            while (i < 10) {
                barriers[i * 3][0] = (short)((i + 1) * spacing);
                barriers[i * 3 + 1][0] = (short)((i + 1) * spacing);
                barriers[i * 3 + 2][0] = (short)((i + 1) * spacing);
                barriers[i * 3][1] = 0;
                // With roadWidth 350 the sides sit at -87 and 87, matching the lane quarter
                // offsets.
                barriers[i * 3 + 1][1] = (short)(-Road.roadWidth / 4);
                barriers[i * 3 + 2][1] = (short)(Road.roadWidth / 4);
                barriers[i * 3][2] = Road.barrierLimit;
                barriers[i * 3 + 1][2] = Road.barrierLimit;
                barriers[i * 3 + 2][2] = Road.barrierLimit;
                ++i;
            }
        }
        else {
            barriers = null;
        }
    }

    /**
     * Draws standing barriers whose path index equals barrierPosition on profile row sampleIndex,
     * centring the frame from GameConfig.trackSegmentTable[row*7 + state] on the strip point.
     */
    public final void renderBarriers(final Graphics g, final int offset, final int depth, final int barrierPosition, final int sampleIndex, final Image img) {
        if (barriers == null) {
            return;
        }
        final int segmentWidth = widthAt(sampleIndex);
        for (int i = 0; i < barriers.length; ++i) {
            if (barriers[i][2] == Road.barrierLimit && barriers[i][0] == barrierPosition) {
                int barrierOffsetX = 0;
                if (barriers[i][1] > 0) {
                    barrierOffsetX = segmentWidth >> 2;
                }
                else if (barriers[i][1] < 0) {
                    barrierOffsetX = -segmentWidth >> 2;
                }
                if (barrierPosition == barriers[i][0]) {
                    final int originX = 120 + profile[sampleIndex][0] + barrierOffsetX - game.getDistance();
                    final int originY = 320 - profile[sampleIndex][1];
                    // indexOfBound selects a size row; each row has 7 frames, matching states
                    // 0..6.
                    final int row = UiCanvas.indexOfBound(sampleIndex);
                    final int originX2 = originX - GameConfig.trackSegmentTable[row * 7 + barrierStates[i]][2] / 2;
                    final int originY2 = originY - GameConfig.trackSegmentTable[row * 7 + barrierStates[i]][3] / 2;
                    UiCanvas.drawImageRegion(g, img, GameConfig.trackSegmentTable[row * 7 + barrierStates[i]][0], GameConfig.trackSegmentTable[row * 7 + barrierStates[i]][1], GameConfig.trackSegmentTable[row * 7 + barrierStates[i]][2], GameConfig.trackSegmentTable[row * 7 + barrierStates[i]][3], originX2, originY2);
                }
            }
        }
    }

    /**
     * Knocks over the first standing, idle barrier at sampleIndex whose lateral distance is within
     * (barrierRadius + carWidth) >> 1 of carX, starting its animation. Nothing happens when
     * invulnerable is set or no barriers exist.
     */
    public final boolean tryHitBarrier(final int sampleIndex, final int carX, final int carWidth, final boolean invulnerable) {
        if (barriers == null || invulnerable) {
            return false;
        }
        for (int i = 0; i < barriers.length; ++i) {
            if (barriers[i][2] == Road.barrierLimit && barriers[i][0] == sampleIndex && barrierStates[i] == 0 && sampleIndex == barriers[i][0] && UiCanvas.abs(barriers[i][1] - carX) <= barrierRadius + carWidth >> 1) {
                barrierStates[i] = 1;
                return true;
            }
        }
        return false;
    }

    /**
     * Per-tick barrier update, where recoveryStep sets how fast a knocked-down barrier returns.
     * For example, with step 100 a barrier stands again 50 calls after falling.
     */
    public final void advanceBarriers(final int recoveryStep) {
        if (barriers == null) {
            return;
        }
        for (int i = 0; i < barriers.length; ++i) {
            // Counters below the limit climb by recoveryStep and are clamped at barrierLimit, so
            // the equality test that marks a barrier as standing is reached exactly.
            if (barriers[i][2] != Road.barrierLimit) {
                barriers[i][2] += recoveryStep;
                if (barriers[i][2] > Road.barrierLimit) {
                    barriers[i][2] = Road.barrierLimit;
                }
            }
            // Frames 1..6 advance once per call; after frame 6 the barrier drops to recovery 0 and
            // becomes idle, which hides it until it has recovered.
            if (barrierStates[i] != 0) {
                ++barrierStates[i];
                if (barrierStates[i] > 6) {
                    barriers[i][2] = 0;
                    barrierStates[i] = 0;
                }
            }
        }
    }

    /**
     * Cycles the live hazard frames 0..4. A hazard hit at state 6 moves to 7 and is then set to
     * -1, removing it for good until resetHazardKinds runs.
     */
    public final void advanceHazards() {
        if (hazardPositions == null) {
            return;
        }
        for (int i = 0; i < hazardPositions.length; ++i) {
            if (hazardStates[i] != -1) {
                ++hazardStates[i];
                if (hazardStates[i] < 6) {
                    hazardStates[i] %= 5;
                }
                else {
                    hazardStates[i] = -1;
                }
            }
        }
    }

    /**
     * Spreads 180 roadside marker positions along the path. The first 90 use path.length/180
     * steps, and the second 90 spread the remaining distance evenly. For a 1900-point path, that
     * gives 10, 20, up to 900, then 911, 922, up to 1890.
     */
    public final void initMarkers() {
        final int spacing = path.length / markerPositions.length;
        int i = 0;
        while (i < markerPositions.length / 2) {
            if (mapType == 6) {
                markerPositions[i] = -1;
            }
            else {
                markerPositions[i] = (short)((i + 1) * spacing);
            }
            ++i;
        }
        // Reads the last first-half entry, so the first loop has to finish before this division.
        final int spacing2 = (path.length - markerPositions[i - 1]) / (markerPositions.length >> 1);
        int j = 0;
        while (j < markerPositions.length / 2) {
            // For type 6 this loop writes -1 over the first half again, leaving slot 0 at -1,
            // which is what makes renderMarkers return at once.
            if (mapType == 6) {
                markerPositions[j] = -1;
            }
            else {
                markerPositions[j + markerPositions.length / 2] = (short)(markerPositions[markerPositions.length / 2 - 1] + (j + 1) * spacing2);
            }
            ++j;
        }
    }

    /**
     * Draws a roadside sprite beside profile row sampleIndex, on the left or right side, when its
     * path index is a marker position. The offset argument is the screen centre and depth is the
     * screen bottom. The caller must pass sampleIndex >= 1 because the row before it is read.
     */
    private void renderMarkers(final Graphics g, final int offset, final int depth, final int sprite, final int sampleIndex, final int spread, final boolean left) {
        if (markerPositions[0] == -1) {
            return;
        }
        // No markers are drawn inside the shaded ranges, where render builds walls instead.
        for (int i = 0; i < GameConfig.shopPriceTable[mapType].length; i += 2) {
            if (wrapIndex(position + sampleIndex) > GameConfig.shopPriceTable[mapType][i] && wrapIndex(position + sampleIndex) < GameConfig.shopPriceTable[mapType][i + 1]) {
                return;
            }
        }
        // The spread is scaled by the strip width over roadWidth, so distant markers sit closer to
        // the road. For example, width 278 and spread 250 give 198.
        final int edgeOffset = widthAt(sampleIndex) * spread / Road.roadWidth;
        final int row = UiCanvas.indexOfBound(sampleIndex);
        final int segmentWidth = widthAt(sampleIndex);
        int originX;
        if (left) {
            originX = offset + profile[sampleIndex][0] - (segmentWidth >> 1) - game.getDistance() - edgeOffset - GameConfig.fontRectTable[mapType][sprite + row][2] / 2;
        }
        else {
            originX = offset + profile[sampleIndex][0] + (segmentWidth >> 1) - game.getDistance() + edgeOffset - GameConfig.fontRectTable[mapType][sprite + row][2] / 2;
        }
        for (int j = 0; j < markerPositions.length; ++j) {
            // Markers are lifted by the strip's own height so that they stand on its far edge.
            final int slopeHeight = profile[sampleIndex][1] - profile[sampleIndex - 1][1];
            if (wrapIndex(position + sampleIndex) == markerPositions[j]) {
                UiCanvas.drawImageRegion(g, spriteSheet, GameConfig.fontRectTable[mapType][sprite + row][0], GameConfig.fontRectTable[mapType][sprite + row][1], GameConfig.fontRectTable[mapType][sprite + row][2], GameConfig.fontRectTable[mapType][sprite + row][3], originX, depth - profile[sampleIndex][1] - slopeHeight - GameConfig.fontRectTable[mapType][sprite + row][3]);
                // Map 2 overlays sprite 5 on the two rows chosen by the lowest indexOfBound
                // results.
                if (mapType == 2 && row < 2) {
                    UiCanvas.drawImageRegion(g, spriteSheet, GameConfig.fontRectTable[mapType][5][0], GameConfig.fontRectTable[mapType][5][1], GameConfig.fontRectTable[mapType][5][2], GameConfig.fontRectTable[mapType][5][3], originX, depth - profile[sampleIndex][1] - slopeHeight - GameConfig.fontRectTable[mapType][5][3]);
                }
            }
        }
    }

    /**
     * Returns the height difference to the next profile row for the row showing path index
     * position, negated, or 0 when that index is not among the first 18 rows.
     */
    public final int getSlope(final int position) {
        int i = 0;
        while (i < profile.length) {
            if (i > profile.length - 3) {
                return 0;
            }
            if (wrapIndex(i + this.position) == position) {
                return -(profile[i][1] - profile[i + 1][1]);
            }
            ++i;
        }
        return 0;
    }

    // Sine of 0..90 degrees, scaled by 65536
    static {
        // Ends at 65536 for 90 degrees, so findSineIndex and the fixed-point products all treat
        // 65536 as 1.0.
        sineTable = new int[] { 0, 1143, 2287, 3429, 4571, 5711, 6850, 7986, 9120, 10252, 11380, 12504, 13625, 14742, 15854, 16961, 18064, 19160, 20251, 21336, 22414, 23486, 24550, 25606, 26655, 27696, 28729, 29752, 30767, 31772, 32767, 33753, 34728, 35693, 36647, 37589, 38521, 39440, 40347, 41243, 42125, 42995, 43852, 44695, 45525, 46340, 47142, 47929, 48702, 49460, 50203, 50931, 51643, 52339, 53019, 53683, 54331, 54963, 55577, 56175, 56755, 57319, 57864, 58393, 58903, 59395, 59870, 60326, 60763, 61183, 61583, 61965, 62328, 62672, 62997, 63302, 63589, 63856, 64103, 64331, 64540, 64729, 64898, 65047, 65176, 65286, 65376, 65446, 65496, 65526, 65536 };
    }
}
