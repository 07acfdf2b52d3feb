/*
 * Loads a numbered task script resource, parses its lines into dialog texts, game texts and
 * per-game ids, and then steps through the fixed command list for that task in commandTable. The
 * constructor reads the resource and parses it. The caller then drives runCommand and advanceText,
 * which move commandIndex and lineCursor and return codes telling it what to do next. drawCommand
 * and drawWrappedLines render the current command using the lineCursor, textOffset and
 * visibleCount values that advanceText updates. consumeAdvance reports, once, that a game
 * command's wait has ended.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Graphics;

public final class TaskScript
{
  /**
   * Selects both the row of commandTable and the resource number, which is one higher: taskIndex 0
   * reads /res/task/task1.
   */
  public byte taskIndex = 0;
  private String taskText = null;
  /**
   * One array per "dialog" header, holding that dialog's lines in file order; a type-0 command's
   * value % 10 picks the array.
   */
  private String[][] dialogs = null;
  private String[][] gameTexts = null;
  /**
   * Indexed by dialog number, since each "mapid" line applies to the most recent dialog header.
   */
  private int[] mapIds = null;
  private int[] userIds = null;
  private int[][] enemyIds = null;
  private int[] frontNums = null;
  public int[] personIds = null;
  private int personIndex = 0;
  /**
   * These indexes start at -1 because each "dialog" or "game" header increments before use, so the
   * first header fills slot 0.
   */
  private short dialogIndex = -1;
  private short lineIndex = -1;
  private short gameIndex = -1; 
  private short gameLineIndex = -1;
  private short enemyIndex = -1;
  /**
   * Size of the dialog text area; advanceText divides these by the character width and line height
   * to get the characters per page.
   */
  private short panelWidth = 220, panelHeight = 80;
  private int waitTicks = 0;
  private boolean advancePending = false;
  /**
   * 0 while characters are being revealed one at a time, 1 once a page is fully shown and waiting
   * for a skip.
   */
  private byte pauseState = 0;
  public int giveAmount = 0;
  // per task: command codes, value / 10 is the command type, value % 10 the dialog or game index
  public static byte[][] commandTable = {
    {0, 10, 1},
    {0, 1, 10, 2},
    {0, 1},
    {0, 1, 10, 2},
    {0, 1},
    {0, 10, 1},
    {0, 1, 15, 2},
    {0, 1, 10, 2},
    {0, 1, 2, 10, 3, 4},
    {0, 10, 1, 2, 3},
    {0, 1, 10, 2},
    {0, 1, 10, 2},
    {0, 1, 10, 2},
    {0, 10, 1, 11, 2},
  };

  static
  {
    // built here but never used
    byte[] unusedIds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29};
  }

  private byte commandIndex = 0;
  private byte lineCursor = 0;
  /**
   * Start of the current page within the current line; visibleCount is how many characters from
   * there are shown.
   */
  private int textOffset = 0;
  private int visibleCount = 0;

  public TaskScript(byte taskIndex)
  {
    this.taskIndex = taskIndex;
    String path = new StringBuffer("/res/task/task").append(this.taskIndex + 1).toString();
    InputStream stream = getClass().getResourceAsStream(path);
    byte[] bytes = null;
    try
    {
      // The resource is read to its end, since available() may report less than its size.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      for (int b = stream.read(); b != -1; b = stream.read())
        out.write(b);
      bytes = out.toByteArray();
      stream.close();
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    try
    {
      taskText = new String(bytes, "utf-8");
    }
    catch (UnsupportedEncodingException e)
    {
      System.err.println("编码错误");
    }
    // Parsing needs taskText; if decoding failed it stays null and parseTaskText only prints a
    // message.
    parseTaskText();
  }

  public TaskScript()
  {
  }

  /**
   * Reports true once after a game command's wait in advanceText has ended, then clears the flag.
   */
  public final boolean consumeAdvance()
  {
    if (advancePending)
    {
      advancePending = false;
      return true;
    }
    return false;
  }

  /**
   * Returns 0 when the script had gamelen=0, because the per-game arrays are then never created.
   */
  public final int getUserId(int accountIndex)
  {
    return this.userIds == null ? 0 : this.userIds[accountIndex];
  }

  /**
   * Unlike getUserId, this has no null guard, so it needs a script with a nonzero gamelen.
   */
  public final int getFrontNum(int accountIndex)
  {
    return this.frontNums[accountIndex];
  }

  public final int[] getEnemyIds(int accountIndex)
  {
    return this.enemyIds == null ? null : this.enemyIds[accountIndex];
  }

  /**
   * An index past the last dialog yields -1 rather than an exception.
   */
  public final int getMapId(int mapIndex)
  {
    return mapIndex >= this.mapIds.length ? -1 : this.mapIds[mapIndex];
  }

  /**
   * Needs commandIndex of at least 1.
   */
  public final int getPreviousCommand()
  {
    return commandTable[this.taskIndex][this.commandIndex - 1];
  }

  /**
   * Resets the page counters so drawing and advancing start a fresh command, then returns 1 at the
   * last command, 2 for a game command, or moves to the next command. When a map change is needed
   * it returns 10 plus the new map id, otherwise 0.
   */
  public final int runCommand(GameScreen screen)
  {
    this.lineCursor = 0;
    this.pauseState = 0;
    this.visibleCount = 0;
    this.textOffset = 0;
    if ((this.taskIndex == 11) && (this.commandIndex == 1))
      screen.addEntry((byte)3);
    if ((this.taskIndex == 4) && (this.commandIndex == 1))
      screen.addEntry((byte)2);
    // The last entry of a row is never passed here, so the last command is reported as 1.
    if (this.commandIndex == commandTable[this.taskIndex].length - 1)
      return 1;
    if (commandTable[this.taskIndex][this.commandIndex] / 10 > 0)
      return 2;
    if ((this.commandIndex < commandTable[this.taskIndex].length - 1) && (commandTable[this.taskIndex][this.commandIndex] / 10 > 0))
      return 3;
    // Counts dialog commands up to and including the current one, so i is that dialog's number in
    // mapIds. For row {0, 1, 10, 2} at commandIndex 3, i ends at 2.
    int i = -1;
    for (int j = 0; j < this.commandIndex + 1; j++)
      if (commandTable[this.taskIndex][j] / 10 <= 0)
        i++;
    int cmdType = this.mapIds[i];
    this.commandIndex = (byte)(this.commandIndex + 1);
    // Example: task 1 at command 0 moves to command 1, a dialog; if mapIds[0] is 4 and mapIds[1]
    // is 7, this returns 17.
    if ((commandTable[this.taskIndex][this.commandIndex] / 10 <= 0) && (cmdType != this.mapIds[(i + 1)]))
      return 10 + this.mapIds[(i + 1)];
    return 0;
  }

  /**
   * Splits the text at each newline, trims each line and hands non-empty lines to parseTaskConfig.
   * Plain lines go into the next slot of the dialog or game opened by the latest header. Lines
   * before any header are dropped, and a header count smaller than its line count overflows the
   * array.
   */
  private void parseTaskText()
  {
    int index = 0; 
    if (this.taskText == null) {
      System.err.println("taskString is null");
      return;
    }
    // 2 while reading dialog lines, 3 while reading game lines
    int mode = 0;
    String dialogStack = null;
    for (int i = 0; i < this.taskText.length(); i++)
    {
      if ((this.taskText.charAt(i) != '\n') && (i != this.taskText.length() - 1))
        continue;
      // Ends the line at i - 1, dropping the newline and the character before it, except at the
      // end of the text, where the line runs to the end.
      dialogStack = this.taskText.substring(index, i == this.taskText.length() - 1 ? this.taskText.length() : i - 1).trim();
      index = i + 1;
      if (dialogStack.equals(""))
        continue;
      int result = parseTaskConfig(dialogStack);
      if ((result == 2) || (result == 3))
        mode = result;
      if (result == 0)
      {
        if (mode == 2)
          this.dialogs[this.dialogIndex][(this.lineIndex++)] = dialogStack;
        else if (mode == 3)
          this.gameTexts[this.gameIndex][(this.gameLineIndex++)] = dialogStack;
      }
    }
  }

  /**
   * For a dialog command, returns the speaker's character index without drawing when the speaker
   * differs from prevNpc, so the caller can switch speaker and call again. Otherwise it draws the
   * current page and returns -1. A game command draws all its game lines.
   */
  public final byte drawCommand(Graphics g, int x, int y, int w, int h, byte prevNpc)
  {
    int cmdType = commandTable[this.taskIndex][this.commandIndex] / 10;
    int map = commandTable[this.taskIndex][this.commandIndex] % 10;
    String line;
    byte currentNpc;
    switch (cmdType)
    {
    case 0:
      line = this.dialogs[map][this.lineCursor];
      int npcIndex = -1;
      if (line != null)
      {
        // the speaker's name stands before the full-width colon
        search:
        for (int m = 0; m < line.length(); m++)
        {
          if (line.charAt(m) != '：')
            continue;
          // A speaker of "X" maps to index 6. It is tested inside this loop, so it is only found
          // when characterNames is not empty.
          for (int npcIndex2 = 0; npcIndex2 < GameConfig.characterNames.length; npcIndex2++)
          {
            if (line.substring(0, m).equals("X"))
            {
              npcIndex = 6;
              break search;
            }
            if (line.substring(0, m).equals(GameConfig.characterNames[npcIndex2]))
            {
              npcIndex = npcIndex2;
              break search;
            }
          }
        }
      }
      currentNpc = (byte)npcIndex;
      if ((currentNpc != -1) && (currentNpc != prevNpc))
      {
        return currentNpc;
      }
      // Control lines such as @vib, @cls and @give followed by one digit are not drawn; they only
      // reset the page counters, and advanceText acts on them.
      if (line.equals("@vib"))
      {
        this.visibleCount = 0;
        this.textOffset = 0;
        return -1;
      }
      if (line.equals("@cls"))
      {
        this.visibleCount = 0;
        this.textOffset = 0;
        return -1;
      }
      if (line.substring(0, line.length() - 1).equals("@give"))
      {
        this.visibleCount = 0;
        this.textOffset = 0;
        return -1;
      }
      // Draws the slice from textOffset of length visibleCount twice: first in the text color,
      // then in the outline color with the last two arguments one higher.
      UiCanvas.drawWrappedText(g, line, this.textOffset, this.visibleCount + this.textOffset, GameConfig.textColor, 220, 80, 10, 240);
      UiCanvas.drawWrappedText(g, line, this.textOffset, this.visibleCount + this.textOffset, GameConfig.outlineColor, 220, 80, 11, 241);
      break;
    case 1:
      drawWrappedLines(g, GameConfig.textColor, 10, 240);
      drawWrappedLines(g, GameConfig.outlineColor, 11, 241);
      break;
    }
    return -1;
  }

  // Handles a "key=value" line; returns 0 for a plain text line,
  // 2 after a dialog header, 3 after a game header and 1 otherwise.
  private int parseTaskConfig(String text)
  {
    // Only the first '=' counts. Its value runs to the first '/' or the end, so "dialog=3/x"
    // yields 3, and a non-numeric value throws NumberFormatException. Any text line containing '='
    // is taken as a setting, not as text.
    for (int i = 0; i < text.length(); i++)
    {
      if (text.charAt(i) != '=')
        continue;
      String dialogKey = text.substring(0, i);
      int begin = i;
      while ((begin < text.length()) && (text.charAt(begin) != '/'))
        begin++;
      // Keys depend on order. dialoglen must come before dialog and mapid; gamelen before game,
      // userid, enemylen and frontnum; enemylen before enemyid; and personlen before person.
      int count = Integer.parseInt(text.substring(i + 1, begin).trim());
      if (dialogKey.equals("dialoglen"))
      {
        this.dialogs = new String[count][];
        this.mapIds = new int[count];
        return 1;
      }
      else if (dialogKey.equals("dialog"))
      {
        this.dialogIndex = (short)(this.dialogIndex + 1);
        this.dialogs[this.dialogIndex] = new String[count];
        this.lineIndex = 0;
        return 2;
      }
      else if (dialogKey.equals("mapid"))
      {
        this.mapIds[this.dialogIndex] = count;
        return 1;
      }
      else if (dialogKey.equals("gamelen"))
      {
        // gamelen=0 leaves the game arrays null; getUserId and getEnemyIds handle that case.
        if (count != 0)
        {
          this.gameTexts = new String[count][];
          this.userIds = new int[count];
          this.enemyIds = new int[count][];
          this.frontNums = new int[count];
        }
        return 1;
      }
      else if (dialogKey.equals("game"))
      {
        this.gameIndex = (short)(this.gameIndex + 1);
        this.gameTexts[this.gameIndex] = new String[count];
        this.gameLineIndex = 0;
        return 3;
      }
      else if (dialogKey.equals("userid"))
      {
        this.userIds[this.gameIndex] = count;
      }
      else if (dialogKey.equals("enemylen"))
      {
        // Resets enemyIndex so the following enemyid lines fill this game's array from slot 0.
        this.enemyIds[this.gameIndex] = new int[count];
        this.enemyIndex = -1;
      }
      else if (dialogKey.equals("enemyid"))
      {
        this.enemyIndex = (short)(this.enemyIndex + 1);
        this.enemyIds[this.gameIndex][this.enemyIndex] = count;
      }
      else if (dialogKey.equals("frontnum"))
      {
        this.frontNums[this.gameIndex] = count;
      }
      else if (dialogKey.equals("personlen"))
      {
        this.personIds = new int[count];
        this.personIndex = 0;
      }
      else if (dialogKey.equals("person"))
      {
        this.personIds[this.personIndex] = count;
        this.personIndex += 1;
      }
      return 1;
    }
    // No '=' means the line is plain text.
    return 0;
  }

  /**
   * Draws every line of the selected game text in fontDef's color, one row per lineHeight,
   * breaking long lines into rows of wrapWidth characters.
   */
  private void drawWrappedLines(Graphics g, int fontDef, int x, int y)
  {
    int cmd = commandTable[this.taskIndex][this.commandIndex] % 10;
    // With a character width of 12, this is 240 / 12 - 1 = 19 characters per row.
    int wrapWidth = 240 / UiCanvas.charWidth - 1;
    int lineYOffset = y;
    int newX = 0; 
    // An index of 5 is read as game 0; advanceText maps 5 to 0 the same way.
    if (cmd == 5)
      cmd = 0;
    for (int i = 0; i < this.gameTexts[cmd].length; i++)
    {
      if (this.gameTexts[cmd][i].length() <= newX)
        continue;
      this.gameTexts[cmd][i].length(); newX = wrapWidth;
    }
    g.setColor(fontDef);
    for (int i = 0; i < this.gameTexts[cmd].length; i++)
    {
      if (this.gameTexts[cmd][i].length() > wrapWidth)
      {
        int textLen = this.gameTexts[cmd][i].length();
        // Example with wrapWidth 19 and a 45-character line: this draws from 0 for 19 characters,
        // then from 19 for 19, then the remaining 7 from 38, one row each.
        while (textLen > wrapWidth)
        {
          UiCanvas.drawVerticalText(this.gameTexts[cmd][i], g, this.gameTexts[cmd][i].length() - textLen, wrapWidth, x, lineYOffset);
          textLen -= wrapWidth;
          lineYOffset += UiCanvas.lineHeight;
        }
        UiCanvas.drawVerticalText(this.gameTexts[cmd][i], g, this.gameTexts[cmd][i].length() - textLen, textLen, x, lineYOffset);
      }
      else
      {
        UiCanvas.drawVerticalText(this.gameTexts[cmd][i], g, 0, this.gameTexts[cmd][i].length(), x, lineYOffset);
      }
      lineYOffset += UiCanvas.lineHeight;
    }
  }

  public final int advanceText(boolean skip)
  {
    int cmdType = commandTable[taskIndex][commandIndex] / 10;
    int dialogLineIndex = commandTable[taskIndex][commandIndex] % 10;
    // A page holds maxWidth * maxHeight characters. With a character width of 12 and a line height
    // of 16, that is 17 * 5 = 85.
    int maxWidth = panelWidth / UiCanvas.charWidth - 1;
    int maxHeight = panelHeight / UiCanvas.lineHeight;

    if (dialogLineIndex == 5)
      dialogLineIndex = 0;

    if (dialogs[dialogLineIndex][lineCursor].equals("@vib"))
    {
      lineCursor++;
      return 2;
    }
    if (dialogs[dialogLineIndex][lineCursor].equals("@cls"))
    {
      lineCursor++;
      return 4;
    }

    if (dialogs[dialogLineIndex][lineCursor].substring(0, dialogs[dialogLineIndex][lineCursor].length() - 1).equals("@give"))
    {
      // The amount is the single digit after "@give", so "@give3" sets 3.
      giveAmount = (dialogs[dialogLineIndex][lineCursor].charAt(dialogs[dialogLineIndex][lineCursor].length() - 1) - '0');
      lineCursor++;
      return 3;
    }

    // Only a skip on a fully shown line moves on. Example: a 100-character line with 85-character
    // pages shows 85 characters, then 15 from offset 85; a skip then reaches 100 and moves to the
    // next line.
    if (visibleCount + textOffset >= dialogs[dialogLineIndex][lineCursor].length() && skip)
    {
      pauseState = 0;
      lineCursor++;
      visibleCount = 0;
      textOffset = 0;
      // When the dialog's lines are used up, this advances the command the same way runCommand
      // does, working out the map change from the dialog numbers.
      if (lineCursor >= dialogs[dialogLineIndex].length)
      {
        int i = -1;
        for (int j1 = 0; j1 < commandIndex + 1; j1++)
          if (commandTable[taskIndex][j1] / 10 <= 0)
            i++;
        int cmdType2 = mapIds[i];
        commandIndex = (byte)(commandIndex + 1);
        lineCursor = 0;
        // After the last command, commandIndex wraps to 0 and the task is reported as finished.
        if (commandIndex >= commandTable[taskIndex].length)
        {
          commandIndex = 0;
          return 1;
        }
        if ((commandTable[taskIndex][commandIndex] / 10 <= 0) && (cmdType2 != mapIds[(i + 1)]))
          return 10 + mapIds[(i + 1)];
        return 5;
      }
    }
    else
    {
      switch (cmdType)
      {
      case 0:
        // A skip while typing only sets the pause; the next call then fills the whole page.
        if ((pauseState == 0) && (skip))
        {
          pauseState = 1;
          break;
        }
        // Reveals one more character and pauses when the page is full or the line ends.
        if ((pauseState == 0) && (visibleCount + textOffset < dialogs[dialogLineIndex][lineCursor].length()) && (visibleCount < maxWidth * maxHeight))
        {
          visibleCount++;
          if ((visibleCount != maxWidth * maxHeight) && (visibleCount + textOffset < dialogs[dialogLineIndex][lineCursor].length()))
          {
            break;
          }
          pauseState = 1;
          break;
        }
        // Shows the rest of the line or a full page. A skip moves textOffset to the next page and
        // starts it with one visible character.
        if (pauseState == 1)
        {
          visibleCount = (textOffset + maxWidth * maxHeight >= dialogs[dialogLineIndex][lineCursor].length() ? dialogs[dialogLineIndex][lineCursor].length() - textOffset : maxWidth * maxHeight);
          if (skip)
          {
            pauseState = 0;
            textOffset += visibleCount;
            visibleCount = 1;
          }
        }
        break;
      case 1:
        // A game command is held for 11 calls, then advances and raises the flag that
        // consumeAdvance reports.
        waitTicks += 1;
        if (waitTicks > 10)
        {
          waitTicks = 0;
          commandIndex = (byte)(commandIndex + 1);
          advancePending = true;
        }
        break;
      }
    }
    return 0;
  }

  /**
   * Draws the label in the text color one pixel up and to the left, then in the outline color at
   * x, y.
   */
  public static void drawTaskLabel(Graphics g, int x, int y, int taskNo)
  {
    UiCanvas.drawText(new StringBuffer("任务").append(taskNo).toString(), g, GameConfig.textColor, x - 1, y - 1);
    UiCanvas.drawText(new StringBuffer("任务").append(taskNo).toString(), g, GameConfig.outlineColor, x, y);
  }
}
