/*
 * Runs the game board: an 8-row by 9-column grid of colored atoms that the player moves one at a
 * time along paths made of straight runs, clearing same-colored rectangular blocks for points,
 * combos and level progress. Mouse callbacks (onPress, onMove, clearPress) pick an atom and a
 * target cell, findPath searches a route and builds arrow pieces, and tryMove hands the atom to
 * tick, which dispatches on mode to move it, check for blocks, reveal or spawn atoms, play removal
 * animations, pause on level-up or fire the bomb. Drawing uses two buffers: boardBuffer holds the
 * static background and backBuffer adds every dirty (static) atom, so paint only has to draw the
 * atoms lifted out of backBuffer plus the overlays. A scripted tutorial, a one-move hint game and
 * a time-trial mode with a draining bar reuse the same flow through the tutorial, tutorialHint and
 * timeTrial flags.
 */
package unnamed;

import atom.AtomzApplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

// Atomica AtomBoard - the core gameplay board widget

public class AtomBoard extends Widget implements ScreenListener
{
  public AtomzApplet applet;
  /**
   * When set, tick only keeps lastTick current and paint shows the pause screen; the next press in
   * onPress clears it.
   */
  public boolean paused;
  static final int CELL_W = 32; // cell width
  static final int CELL_H = 32; // cell height
  /**
   * With these offsets, cell column 2, row 3 has its top-left corner at (9 + 64, 25 + 96) = (73,
   * 121), as columnX and rowY compute.
   */
  static final int BOARD_X = 9; // its left coord
  static final int BOARD_Y = 25; // its top coord

  /**
   * Indexed [row][column], 8 rows by 9 columns, and null is an empty cell. Pending atoms occupy a
   * cell too, but they do not block paths and are not matched.
   */
  public Atom[][] cells;
  /**
   * Holds either the atom under the pointer (highlighted) or, once it is clicked, the held atom
   * whose path is shown. In both cases its dirty flag is cleared so that paint draws it live.
   */
  public Atom selected;
  /**
   * The atom animating along path while mode is 1. It stays in its old cell in cells until
   * stepPath places it.
   */
  public Atom moving;
  /**
   * pathCost is the pixel length of path and sets the travel speed in stepPath. mouseX and mouseY
   * let a mode change replay onMove at the last pointer spot.
   */
  public int pathCost , mouseX , mouseY;
  /**
   * Ping-pong frame index, 0 to 4, for the pulsing held or highlighted atom, advanced by tick.
   */
  public int pulseStep , pulseDir;
  /**
   * Cell under the pointer while an atom is held, or -1 for none. stepPath drops the moving atom
   * here.
   */
  public int hoverCol , hoverRow;
  public boolean pathValid;
  /**
   * Pixel top-left corners of each waypoint and then the target, built by findPathSearch and
   * consumed from the front by stepPath.
   */
  public Vector path;
  /**
   * Arrow pieces (Bounds) drawn along the path. The start cell gets none.
   */
  public Vector steps;
  /**
   * Links between same-colored neighbours. Only the first element is animated and drawn at any
   * time.
   */
  public Vector hints;
  /**
   * mode: 0 waits for input, 1 moves an atom, 2 finishes removal animations, 3 is set at game
   * over, 4 checks for blocks, 5 is the level-up pause and 6 runs the bomb.
   */
  public int pathTurn , frame , mode;
  public Vector effects;
  /**
   * Molecules made since the last move that made none. runMatchMode, useBomb and some tutorial
   * steps reset it.
   */
  public int combo;
  /**
   * chain counts molecules toward the next level. setLevel resets it, and going above 16 outside
   * time trial levels up.
   */
  public int maxCombo , chain;
  public int molecules;
  public int atomsCleared;
  public int firstCombos;
  /**
   * Set to 1.0 on a match and lowered by 0.05 per tick; it whitens the combo bars.
   */
  public double flash;
  public int shakeX , shakeY;
  /**
   * These let a release that comes within 10 ticks of the press be delayed and replayed (see
   * clearPress and tick).
   */
  public int lastMoveFrame , pendingMove , pendingCol , pendingRow;
  public int score;
  public int bestPathCost;
  /**
   * Best waypoints found so far, as column and row pairs; findPath appends the target at index
   * pathEnd.
   */
  public int[][] pathBuf;
  /**
   * Lowest search cost reached per cell, indexed [row][column] and reset to 999999 for each
   * search; exploreFrom prunes any run that reaches a cell no cheaper.
   */
  public int[][] distance;
  /**
   * pathEnd is the number of waypoints before the target on the best path, or -1 when none was
   * found. hintPos (0 to 24) and hintDir place the lightning on the first hint.
   */
  public int pathEnd , hintPos , hintDir;
  public int searchCount;
  public int pauseTimer;
  public int spawnRate;
  public int spriteFrame , spriteDir;
  public int level;
  /**
   * Number of colors spawned: 2 + level, capped at 7.
   */
  public int colorCount;
  /**
   * Background tint that bgColor fades toward in tick.
   */
  public Color targetBg;
  public boolean started , matched;
  /**
   * Follows chain in tick and sets how many sixteenths of the top bar are lit.
   */
  public double bgFade;
  public Color bgColor;
  public boolean levelUp;
  public boolean gameOver;
  public boolean timeTrial;
  public Color barDark , barLight;
  /**
   * Time-trial bar: barPos rises by barRate/50 each tick and the fill is score - barPos +
   * barMax/2, so the bar drains unless points come in. barBonus is added to barRate on every move.
   */
  public double barPos , barRate , barBonus;
  /**
   * barDelay is the number of ticks before the bar starts draining. lastWarningFrame spaces the
   * low-bar beeps.
   */
  public int barMax , barDelay , lastWarningFrame;
  /**
   * Overflow bonus, shown as +popValue while it counts up by 15 toward popTarget, then held on
   * screen for popTimer ticks.
   */
  public int popTimer , popTarget , popValue;
  /**
   * boardBuffer has the background, empty tiles and message panel; backBuffer adds the dirty
   * atoms. Both are made in setBounds and dropped in detach.
   */
  public PixelBuffer boardBuffer , backBuffer;
  public long startTime;
  public long lastTick;
  public int elapsedMs;
  public BitmapFont fontLarge , fontSmall , fontMedium;
  public int spawnCounter , bonusTick , bonusCount;
  /**
   * Ranges from 0 to 5 and picks how many atoms useBomb destroys.
   */
  public int bombCharge;
  /**
   * tutorial runs the scripted lesson of advanceTutorial. tutorialHint is the one-move hint at the
   * start of a first beginner game.
   */
  public boolean tutorial , tutorialHint;
  public int tutorialStep;
  public String message;
  /**
   * Queued scripted spawns, read in order by spawnAtoms while tutorial or tutorialHint is set.
   * Each color is kept as a one-element int array.
   */
  public Vector spawnPoints , spawnColors;
  /**
   * While tutorial is set, atoms can only be selected when this is true.
   */
  public boolean tutorialWait;
  public FramedButton button;
  public boolean blinking;
  public int blinkTimer , blinkCounter , bombFlash;
  public boolean blinkOn , flashOn;
  public int lastBombFlash;
  /**
   * Ticks left for the boost icon after a first molecule. It is kept only while combo stays at 1.
   */
  public int boostTimer;
  public boolean boostOn;
  /**
   * Explosion animations. Each entry uses only column, row, frame and frameTimer.
   */
  public Vector blasts;
  public int idleTicks;
  /**
   * Scoring factor: the applet's skill level, 3 in time trial, and the field default 0 in the
   * tutorial.
   */
  public int skill;
  public boolean showIcons;
  /**
   * True while the pointer is over the charged bomb; it drives the hand cursor.
   */
  public boolean overBomb;

  public AtomBoard(AtomzApplet applet , boolean timeTrialGame , boolean tutorialGame)
  {
    super(applet.root);
    // Sized [rows][columns], 8 by 9, matching every loop bound in this class.
    cells = new Atom[8][9];
    path = new Vector();
    steps = new Vector();
    hints = new Vector();
    hintDir = 1;
    pulseStep = 0;
    pulseDir = 1;
    hoverCol = -1;
    hoverRow = -1;
    effects = new Vector();
    score = 0;
    // Fifty entries match the depth limit that findPath passes to the search.
    pathBuf = new int[50][2];
    spawnRate = 6;
    spriteDir = 1;
    targetBg = Color.black;
    bgColor = Color.black;
    barDelay = 100;
    tutorialStep = -1;
    spawnPoints = new Vector();
    spawnColors = new Vector();
    blinking = false;
    blinkTimer = 200;
    blinkOn = true;
    blinkCounter = blinkTimer;
    // Set far in the past so that the bomb reminder in tick fires as soon as a charge exists.
    lastBombFlash = -10000;
    blasts = new Vector();
    this.applet = applet;
    // The tutorial starts at level 1 on an empty board. advanceTutorial then moves to step 0, and
    // later steps fill the board from queued spawns.
    if(tutorialGame)
    {
      started = true;
      tutorial = true;
      setLevel(1);
      advanceTutorial();
    } else
    if(timeTrialGame)
    {
      timeTrial = true;
      setLevel(2);
      // The bar drains 30/50 = 0.6 points per tick after a 100-tick delay, over a 4000-point range
      // that starts half full.
      barRate = 30.0D;
      barMax = 4000;
      barBonus = 1.0D;
      // A pending batch is placed before the visible one, so the next spawn cells show from the
      // start.
      spawnAtoms(true);
      spawnAtoms(false);
      skill = 3;
    } else
    {
      skill = this.applet.skillLevel;
      // Start level from skill: (skill - 1) shifted left by one, then OR 1, gives levels 1, 3 and
      // 5 for skills 1, 2 and 3.
      setLevel(this.applet.skillLevel - 1 << 1 | 1);
      if(this.applet.skillLevel == AtomzApplet.BEGINNER_LEVEL && !this.applet.tutorialSeen)
      {
        tutorialHint = true;
        message = "Create molecules by forming 2x2 blocks of atoms!  Move the RED atom to the X now to create your first molecule!";
        // Four spawns as column, row, color triples: three color-0 atoms around cell (4,2) and one
        // at (2,3), which completes a 2x2 block when moved to (4,2). The first spawnAtoms call
        // places three and the second places the fourth.
        int ai[] = {
          4 , 1 , 0 , 5 , 1 , 0 , 5 , 2 , 0 , 2 , 
          3 , 0
        };
        queueSpawns(ai);
        spawnAtoms(false);
        spawnAtoms(false);
      } else
      {
        spawnAtoms(true);
        spawnAtoms(false);
      }
    }
    startTime = System.currentTimeMillis();
    fontSmall = this.applet.createFont("SansSerif", Font.BOLD, 12);
    fontLarge = this.applet.createFont("SansSerif", Font.BOLD, 22);
    fontMedium = this.applet.createFont("SansSerif", Font.PLAIN, 12);
  }

  public void detach(WidgetManager widgetmanager)
  {
    // Until setBounds rebuilds the buffers, redrawBoard and redrawCell do nothing.
    boardBuffer = null;
    backBuffer = null;
  }

  public void attach(WidgetManager widgetmanager)
  {
    // Keeps the tutorial button in front of the board when the board is attached again.
    if(button != null)
    {
      widgetmanager.bringToFront(button);
    }
  }

  public static int columnX(int column)
  {
    return BOARD_X + column * CELL_W;
  }

  public static int rowY(int row)
  {
    return BOARD_Y + row * CELL_H;
  }

  public void setLevel(int newLevel)
  {
    level = newLevel;
    // Example: level 1 gives 3 colors, and level 5 or higher gives 7.
    colorCount = Math.min(2 + newLevel, 7);
    // Reset so the top chain bar empties and the next level needs more than 16 molecules again.
    chain = 0;
    // The index is colorCount, at most 7. Each channel is clamped to 255 before the Color is made.
    int ai[] = GameAssets.colors[Math.min(colorCount, 7)];
    targetBg = new Color(Math.min(ai[0], 255), Math.min(ai[1], 255), Math.min(ai[2], 255));
  }

  public void onButtonClicked(int buttonId)
  {
    switch(buttonId)
    {
    // Button ids: 0 is the NEXT button from showNextButton and 1 is the start button from
    // showStartButton.
    case 0:
      advanceTutorial();
      break;

    case 1:
      applet.newGame();
      break;
    }
  }

  public void onButtonHeld(int buttonId)
  {
  }

  public void onPress(int x, int y, int button)
  {
    super.onPress(x, y, button);
    // Press time; clearPress compares against it to tell a quick click from a slower release.
    lastMoveFrame = frame;
    // Hover and path are refreshed for this point before the press is acted on.
    onMove(x, y);
    // A click while paused only resumes play.
    if(paused)
    {
      setPaused(false);
      return;
    }
    // A click on the charged bomb fires it, and the rest of the press still runs.
    if(isOverBomb(x, y))
    {
      useBomb();
    }
    // A negative button value drops the current selection and ends the press here.
    if(button < 0)
    {
      if(selected != null)
      {
        selected.held = false;
        selected.dirty = true;
        redrawCell(selected.column, selected.row);
        selected = null;
        resetSelection();
        invalidate();
      }
      return;
    }
    Atom atom = cellAt(x, y);
    // With an atom held, a click on an empty cell or a pending atom is a move request.
    if(selected != null && selected.held && (atom == null || atom.pending))
    {
      tryMove();
    } else
    {
      // Otherwise the click reselects: the old selection is first made dirty again so redrawCell
      // puts it back into backBuffer.
      boolean wasHeld = false;
      if(selected != null)
      {
        wasHeld = selected.held;
        selected.highlighted = false;
        selected.held = false;
        selected.dirty = true;
        redrawCell(selected.column, selected.row);
      }
      // In the tutorial, selection is only allowed while a step is waiting for a move.
      if(!tutorial || tutorialWait)
      {
        // An atom can be held only if it is not moving, not pending and not fading. Clicking the
        // atom that was already held releases it instead.
        if(atom != null && atom != moving && !atom.pending && ((atom.fade) == 0) && (selected != atom || !wasHeld))
        {
          applet.playSound(5);
          selected = atom;
          selected.frame = 0;
          selected.held = true;
          // Not dirty, so redrawCell leaves the atom out of backBuffer and paint draws it with the
          // pulsing sprite.
          selected.dirty = false;
          redrawCell(selected.column, selected.row);
        } else
        {
          selected = null;
        }
      } else
      {
        selected = null;
      }
      // While an atom moves (mode 1), hover and path must stay, because stepPath drops it at
      // hoverCol, hoverRow.
      if(mode != 1)
      {
        resetSelection();
      }
    }
    invalidate();
  }

  // Starts moving the held atom to the hovered cell if the path is valid
  // (and, in the tutorials, if it is the expected move).
  public void tryMove()
  {
    if(selected == null)
    {
      return;
    }
    // Moves are only started from the input mode.
    if(mode == 0)
    {
      boolean allowed = pathValid;
      if(allowed && tutorial)
      {
        String s = "For this tutorial, you don't\nneed to move that piece there.";
        boolean wrongAtom = false;
        boolean wrongPlace = false;
        // Each scripted step accepts one atom and one target: step 4 from (2,3) to (4,2), step 11
        // from (2,3) to (1,1), step 12 from (3,2) to (4,4) and step 13 from (3,1) to (6,2). Each
        // move completes a block of that step's queued atoms. A wrong atom is reported before a
        // wrong target.
        switch(tutorialStep)
        {
        case 4:
          wrongAtom = selected.column != 2 || selected.row != 3;
          wrongPlace = hoverCol != 4 || hoverRow != 2;
          break;

        case 11:
          wrongAtom = selected.column != 2 || selected.row != 3;
          wrongPlace = hoverCol != 1 || hoverRow != 1;
          break;

        case 12:
          wrongAtom = selected.column != 3 || selected.row != 2;
          wrongPlace = hoverCol != 4 || hoverRow != 4;
          break;

        case 13:
          wrongAtom = selected.column != 3 || selected.row != 1;
          wrongPlace = hoverCol != 6 || hoverRow != 2;
          break;
        }
        if(wrongAtom)
        {
          s = "You don't need to move that\natom right now.";
          allowed = false;
        } else
        if(wrongPlace)
        {
          s = "That is not the right place\nto move that atom.";
          allowed = false;
        }
        if(!allowed)
        {
          applet.showMessage("TUTORIAL HELP", s, "Continue", 2);
          applet.pendingAction = 4;
        }
      }
      if(allowed && tutorialHint)
      {
        // The hint game accepts any valid path, but only onto the X at (4,2).
        allowed = hoverCol == 4 && hoverRow == 2;
        if(!allowed)
        {
          applet.showMessage("TUTORIAL HELP", "Try selecting the red molecule\nin the lower left and then\nclick on the spot marked X.", "Continue", 2);
          applet.pendingAction = 4;
        }
      }
      // Commits the move: hints near the start cell vanish, the time-trial drain speeds up by
      // barBonus, and the atom becomes moving in mode 1, which tick hands to stepPath.
      if(allowed)
      {
        applet.playerMoved = true;
        removeHintsNear(selected.column, selected.row);
        applet.playSound(6);
        if(timeTrial)
        {
          barRate += barBonus;
        }
        started = true;
        // Arrow pieces are cleared but path is kept, because stepPath consumes it.
        steps.removeAllElements();
        moving = selected;
        mode = 1;
        selected.held = false;
        selected = null;
      } else
      {
        // A refused move drops the selection and bakes the atom back into backBuffer.
        resetSelection();
        applet.playSound(1);
        selected.held = false;
        selected.dirty = true;
        redrawCell(selected.column, selected.row);
        selected = null;
      }
    }
  }

  public void onMove(int x, int y)
  {
    mouseX = x;
    mouseY = y;
    // The bomb cursor is tracked in every mode; the rest of this method only runs in mode 0.
    boolean flag = isOverBomb(x, y);
    if(flag != overBomb)
    {
      overBomb = flag;
      setHandCursor(overBomb);
      invalidate();
    }
    if(mode != 0)
    {
      return;
    }
    int k = columnAt(x);
    int l = rowAt(y);
    int ai[][] = new int[100][2];
    if(selected != null && selected.held)
    {
      // With an atom held, leaving the board clears hover and arrows once.
      if(k == -1 || l == -1)
      {
        if(hoverCol != -1)
        {
          resetSelection();
          invalidate();
        }
        return;
      }
      // The search only reruns when the hovered cell changes. pathTurn records when this happens,
      // for the delayed release in clearPress.
      if(!(hoverCol == k && hoverRow == l))
      {
        pathTurn = frame;
        hoverCol = k;
        hoverRow = l;
        pathValid = findPath(selected.column, selected.row, hoverCol, hoverRow);
      }
      invalidate();
    } else
    {
      // With no atom held, the atom under the pointer becomes a highlighted selection and the
      // previous one goes back into backBuffer.
      Atom atom1 = cellAt(x, y);
      if(selected != atom1)
      {
        if(selected != null)
        {
          selected.held = false;
          selected.highlighted = false;
          selected.dirty = true;
          redrawCell(selected.column, selected.row);
          selected = null;
        }
        if(atom1 != null && !atom1.pending && atom1.fade == 0)
        {
          pulseStep = 0;
          pulseDir = 1;
          selected = atom1;
          selected.highlighted = true;
          selected.dirty = false;
          redrawCell(selected.column, selected.row);
        }
      }
    }
  }

  public void onDrag(int x, int y)
  {
    onMove(x, y);
  }

  public void onExit()
  {
    overBomb = false;
    invalidate();
  }

  public void tick()
  {
    long l = System.currentTimeMillis();
    // Paused ticks keep lastTick current, so elapsedMs does not count the pause.
    if(paused)
    {
      lastTick = l;
      return;
    }
    frame++;
    if(flash > 0.00001D)
    {
      flash -= 0.05D;
      if(flash < 0.0D)
      {
        flash = 0.0D;
      }
      invalidate();
    }
    // Each blast advances one frame every 4 ticks and is dropped at frame 20, after about 80
    // ticks. The index steps back after a removal so the next entry is not skipped.
    for(int k = 0; k < blasts.size(); k++)
    {
      Atom atom1 = (Atom) blasts.elementAt(k);
      if(++atom1.frameTimer < 4)
      {
        continue;
      }
      atom1.frameTimer = 0;
      if(++atom1.frame >= 20)
      {
        blasts.removeElementAt(k);
        k--;
      }
      invalidate();
    }

    // popValue climbs by 15 per tick up to popTarget, then popTimer counts down while it stays
    // shown. Example: a 40-point overflow shows 15, 30, then 40.
    if(popTimer > 0)
    {
      if(popValue < popTarget)
      {
        popValue += 15;
      } else
      {
        popTimer--;
      }
      if(popValue > popTarget)
      {
        popValue = popTarget;
      }
    }
    // A release that came too soon after a press is replayed here. It applies only if the hover is
    // still on the same cell.
    if(pendingMove > 0)
    {
      pendingMove--;
      if(pendingMove <= 0)
      {
        if(pendingCol == hoverCol && pendingRow == hoverRow)
        {
          tryMove();
        }
      }
    }
    // Real play time comes from wall-clock deltas between ticks; the first tick only sets
    // lastTick.
    if(lastTick != 0L)
    {
      elapsedMs += l - lastTick;
    }
    lastTick = l;
    // Reminder: while a charge exists and the applet's bomb was never used, the bomb area flashes
    // for 240 ticks, at most once per 9000 ticks.
    if(bombCharge > 0 && frame - lastBombFlash > 9000 && !applet.bombUsed)
    {
      bombFlash = 240;
      lastBombFlash = frame;
    }
    if(bombFlash > 0)
    {
      bombFlash--;
      // Lit in two of every three 5-tick spans: bombFlash/5 values of 2 and 1 are lit, 0 is dark,
      // and the pattern repeats.
      boolean flag1 = (bombFlash / 5) % 3 != 0;
      if(flag1 != flashOn)
      {
        flashOn = flag1;
        invalidate();
      }
    }
    // The boost icon lasts only while combo stays at 1; any other combo value ends it at once.
    if(boostTimer > 0)
    {
      boostTimer--;
      if(combo != 1)
      {
        boostTimer = 0;
      }
      boolean flag2 = boostTimer > 0;
      if(flag2 != boostOn)
      {
        boostOn = flag2;
        invalidate();
      }
    }
    // While blinking is set, blinkCounter counts down, toggles blinkOn every 10 ticks once it is
    // below 50, and reveals pending atoms once it drops below 0.
    if(blinking)
    {
      blinkCounter--;
      if(blinkCounter < 50)
      {
        boolean flag3 = (blinkCounter / 10) % 2 == 0;
        if(flag3 != blinkOn)
        {
          blinkOn = flag3;
          invalidate();
        }
      }
      if(blinkCounter < 0)
      {
        revealHidden();
      }
    }
    if(timeTrial)
    {
      if(barDelay > 0)
      {
        barDelay--;
      } else
      {
        // After the 100-tick delay the bar drains barRate/50 per tick.
        barPos += barRate / 50D;
      }
      // Fill in points: it starts at barMax/2 = 2000 with score 0 and barPos 0, grows with score
      // and shrinks as barPos rises.
      int j = (int)(score - barPos + barMax / 2);
      // Overflow beyond barMax becomes bonus score shown by the pop counter, and barPos is reset
      // so the fill is exactly barMax. Example: a fill of 4100 adds 100 to score and the new fill
      // is 4000.
      if(j > barMax)
      {
        applet.playSound(22);
        popTimer = 100;
        popValue = 0;
        popTarget = j - barMax;
        score += popTarget;
        barPos = score + barMax / 2 - barMax;
        j = barMax;
      }
      double d1 = (double)j / barMax;
      if(d1 > 1.0D)
      {
        d1 = 1.0D;
      } else
      if(d1 < 0.0D)
      {
        d1 = 0.0D;
      }
      // Red to yellow below half, yellow to green above. Example: d1 = 0.25 gives (255, 127, 0)
      // and d1 = 0.75 gives (127, 255, 0).
      if(d1 < 0.5D)
      {
        barLight = new Color(255, (int)((d1 * 2D) * 255D), 0);
      } else
      {
        barLight = new Color((int)(((1.0D - d1) * 2D) * 255D), 255, 0);
      }
      barDark = new Color((int)(barLight.getRed() * 0.6D), (int)(barLight.getGreen() * 0.6D), (int)(barLight.getBlue() * 0.6D));
      // Below 10 percent, the bar flashes white in alternate 4-tick spans and is redrawn every
      // tick.
      if(d1 < 0.1D)
      {
        invalidate();
        if((frame / 4) % 2 == 0)
        {
          barLight = new Color(255, 255, 255);
          barDark = barLight;
        }
      }
      // The beep interval in ticks shrinks with the fill, down to a floor of 40, and beeps start
      // only at 170 or less (d1 about 0.21). Example: d1 = 0.1 beeps every 80 ticks.
      int k1 = (int)(800D * d1);
      if(k1 < 40)
      {
        k1 = 40;
      }
      if(k1 <= 170 && frame - lastWarningFrame >= k1 && !gameOver)
      {
        applet.playSound(21);
        lastWarningFrame = frame;
      }
      // An empty bar ends the game; gameOver keeps this from happening twice.
      if(d1 <= 0.0001D && !gameOver)
      {
        endGame();
      }
      if(frame % 10 == 0)
      {
        invalidate();
      }
    }
    // Outside the tutorials, idleTicks counts up and the side panel plays sequence 9 when it
    // reaches exactly 30.
    if(!tutorial && !tutorialHint)
    {
      idleTicks++;
      if(idleTicks == 30)
      {
        applet.playSound(8);
        applet.sidePanel.setSequence(9);
      }
    }
    // Ping-pong from 0 to 5, one step every 6 ticks. At a turn the end value repeats, as in 4, 5,
    // 5, 4.
    if(frame % 6 == 0)
    {
      spriteFrame += spriteDir;
      if(spriteFrame < 0 || spriteFrame >= 6)
      {
        spriteDir = -spriteDir;
        spriteFrame += spriteDir;
      }
    }
    // Pulse for the selected atom, ping-pong from 0 to 4, one step every 3 ticks.
    if(frame % 3 == 0 && selected != null)
    {
      pulseStep += pulseDir;
      if(pulseStep < 0 || pulseStep >= 5)
      {
        pulseDir = -pulseDir;
        pulseStep += pulseDir;
      }
      invalidate();
    }
    // bgFade chases chain, rising by 0.05 and falling by 0.15 per tick. While it falls, the
    // background is pulled toward white instead of targetBg.
    Color color = targetBg;
    if(chain > bgFade + 0.001D)
    {
      bgFade += 0.05D;
      invalidate();
    } else
    if(chain < bgFade - 0.001D)
    {
      color = Color.white;
      bgFade -= 0.15D;
      invalidate();
    }
    // bgColor moves at most 4 per channel per tick toward the chosen color, and a difference of 1
    // or less counts as reached.
    if(Math.abs(bgColor.getRed() - color.getRed()) > 1 || Math.abs(bgColor.getGreen() - color.getGreen()) > 1 || Math.abs(bgColor.getBlue() - color.getBlue()) > 1)
    {
      int k2 = bgColor.getRed();
      int k3 = bgColor.getGreen();
      int l4 = bgColor.getBlue();
      int j5 = 0;
      do
      {
        if(k2 < color.getRed())
        {
          k2++;
        } else
        if(k2 > color.getRed())
        {
          k2--;
        }
        if(k3 < color.getGreen())
        {
          k3++;
        } else
        if(k3 > color.getGreen())
        {
          k3--;
        }
        if(l4 < color.getBlue())
        {
          l4++;
        } else
        if(l4 > color.getBlue())
        {
          l4--;
        }
      } while(++j5 < 4);
      bgColor = new Color(k2, k3, l4);
      invalidate();
    }
    // The first hint slides along its link. It is dropped when its position leaves 0 to 24, or by
    // a 1 percent chance, and the next hint starts from the end that matches hintDir.
    if(hints.size() > 0)
    {
      if(Math.random() < 0.003D)
      {
        hintDir = -hintDir;
      }
      if(Math.random() < 0.03D)
      {
        hintPos = (int)(Math.random() * 24D);
      }
      hintPos += hintDir;
      if(hintPos < 0 || hintPos > 24 || Math.random() < 0.01D)
      {
        hints.removeElementAt(0);
        if(hints.size() > 0 && Math.random() < 0.6D)
        {
          applet.playSound(9 + Math.min((int)(Math.random() * 3D), 2));
        }
        if(Math.random() < 0.2D)
        {
          hintDir = -hintDir;
        }
        if(hintDir > 0)
        {
          hintPos = 0;
        } else
        {
          hintPos = 24;
        }
      }
      invalidate();
    } else
    if(Math.random() < 0.05D)
    {
      int l1 = Math.min((int)(Math.random() * 9D), 8);
      int l2 = Math.min((int)(Math.random() * 8D), 7);
      if(hintDir > 0)
      {
        hintPos = 0;
      } else
      {
        hintPos = 24;
      }
      if(findHints(l1, l2))
      {
        applet.playSound(9 + Math.min((int)(Math.random() * 3D), 2));
      }
      invalidate();
    }
    boolean flag = true;
    for(int i1 = 0; i1 < 8; i1++)
    {
      for(int i3 = 0; i3 < 9; i3++)
      {
        Atom atom2 = cells[i1][i3];
        if(atom2 == null)
        {
          continue;
        }
        // Appearing pending atoms lose one fade step every other tick. Settled atoms with a glow
        // frame step it every 3 ticks, and after frame 5 they are made dirty and go back into
        // backBuffer.
        if(frame % 2 == 0 && atom2.pending && atom2.fade > 0)
        {
          atom2.fade--;
          flag = true;
        }
        if(!atom2.pending && atom2.frame != 0)
        {
          if(++atom2.frameTimer >= 3)
          {
            atom2.frameTimer = 0;
            if(++atom2.frame >= 6)
            {
              atom2.frame = 0;
              atom2.dirty = true;
              redrawCell(atom2.column, atom2.row);
            }
            flag = true;
          }
        }
      }

    }

    if(flag)
    {
      invalidate();
    }
    // Per-mode work; modes 0 and 3 do nothing here.
    switch(mode)
    {
    default:
      break;

    case 1:
      stepPath();
      break;

    case 2:
      finishAnimations();
      break;

    case 4:
      runMatchMode();
      break;

    case 5:
      updatePause();
      break;

    case 6:
      runBomb();
      break;
    }
    // Popups rise one pixel every other tick until top reaches 0, and are removed from both
    // effects and the parent once fadeStep runs out.
    for(Enumeration enumeration = effects.elements(); enumeration.hasMoreElements();)
    {
      NumberPopup numberpopup = (NumberPopup)enumeration.nextElement();
      numberpopup.invalidate();
      if(frame % 2 == 0 && numberpopup.top > 0)
      {
        numberpopup.setPosition(numberpopup.left, numberpopup.top - 1);
      }
      if(--numberpopup.fadeStep <= 0)
      {
        effects.removeElement(numberpopup);
        parent.removeWidget(numberpopup);
      }
    }

  }

  public void onButtonPressed(int buttonId)
  {
    applet.playSound(2);
  }

  public void paint(Painter painter)
  {
    // The pause screen replaces the board entirely, so nothing about the game state shows.
    if(paused)
    {
      painter.drawImage(applet.assets.images[0], 0, 0);
      painter.setTint(Color.white);
      painter.font = fontLarge;
      drawCenteredText(painter, 100, "** Game Paused **");
      drawCenteredText(painter, 140, "Click Here to Continue!");
      return;
    }
    // The shake offset applies to everything drawn until the translate back at the end.
    painter.translate(shakeX, shakeY);
    // backBuffer already holds the background, empty tiles and every dirty atom; everything after
    // this draws live items over it.
    painter.drawImage(backBuffer, 0, 0);
    if(tutorialHint)
    {
      painter.drawImage(applet.assets.images[33], columnX(4) + 5, rowY(2) + 6);
    }
    // Combo bars grow from both ends, min(combo, 8) * 129 / 8 pixels each, so combo 4 gives 64.
    // The tint mixes (128, 255, 128) with white by flash.
    if(combo > 0)
    {
      int i = Math.min(combo, 8) * 129 / 8;
      painter.setTint(new Color((int)(128D * (1.0D - flash) + 255D * flash), (int)(255D * (1.0D - flash) + 255D * flash), (int)(128D * (1.0D - flash) + 255D * flash)));
      painter.fillRect(7, 287, i, 5);
      painter.fillRect(300 - i, 287, i, 5);
    }
    // Bomb icon strip: one 34-pixel frame per charge, shifted up 17 pixels for the hovered look,
    // and clipped to 34 by 17.
    if(bombCharge > 0)
    {
      int j = overBomb ? 17 : 0;
      Painter painter2 = new Painter(painter);
      painter2.setClip(136, 281, 34, 17);
      painter2.drawImage(applet.assets.images[13], 136 - (bombCharge - 1) * 34, 281 - j);
      if(flashOn)
      {
        painter.drawImage(applet.assets.images[15], 11, 285);
      }
    }
    if(boostOn)
    {
      painter.drawImage(applet.assets.images[34], 8, 284);
    }
    // Outside time trial, the top shows the level number and the chain bar. In time trial it shows
    // the drain bar and the bonus pop.
    if(!timeTrial)
    {
      painter.drawImage(applet.assets.images[23], 138, 5);
      // Centred near x 152, assuming 6 pixels per digit.
      drawNumber(painter, level, 152 - countDigits(level) * 6 / 2, 13, applet.assets.images[24], 0);
      painter.setTint(bgColor);
      // One segment per whole unit of bgFade, mirrored from both ends in sixteenths of 127 pixels.
      // Segment k spans k*127/16 to (k+1)*127/16, so segment 0 is 0 to 7 and is drawn 6 wide. The
      // last, partial segment blends bgColor with a fixed dark color by the fractional part.
      for(int k = 0; k < Math.ceil(bgFade - 0.001D); k++)
      {
        if(k == Math.ceil(bgFade) - 1.0D)
        {
          double d = bgFade - Math.floor(bgFade);
          painter.setTint(new Color((int)(d * bgColor.getRed() + (1.0D - d) * 1.0D), (int)(d * bgColor.getGreen() + (1.0D - d) * 74D), (int)(d * bgColor.getBlue() + (1.0D - d) * 38D)));
        }
        int l = (k * 127) / 16;
        int i1 = ((k + 1) * 127) / 16;
        painter.fillRect(8 + l, 9, (i1 - l) - 1, 8);
        painter.fillRect(299 - i1, 9, (i1 - l) - 1, 8);
      }

    } else
    {
      if(popTimer > 0)
      {
        painter.font = fontSmall;
        painter.setTint(new Color(220, 255, 200));
        String s = "+" + popValue;
        painter.drawString(s, 153 - painter.font.measureWidth(s) / 2, 11 + painter.font.ascent / 2);
      }
      // Same fill as in tick, capped at 1 here.
      double d1 = (int)(score - barPos + barMax / 2) / (double)barMax;
      if(d1 > 1.0D)
      {
        d1 = 1.0D;
      }
      int j1 = (int)(127D * d1);
      if(barDark != null)
      {
        // Drawn in 8-pixel steps from both ends, each step shaded from barDark toward barLight by
        // its index over 16.375.
        for(int i2 = 0; i2 <= j1 / 8; i2++)
        {
          int j4 = (i2 + 1) * 8;
          if(j4 >= j1)
          {
            j4 = j1;
          }
          double d2 = i2 / 16.375D;
          painter.setTint(new Color((int)(barDark.getRed() * (1.0D - d2) + barLight.getRed() * d2), (int)(barDark.getGreen() * (1.0D - d2) + barLight.getGreen() * d2), (int)(barDark.getBlue() * (1.0D - d2) + barLight.getBlue() * d2)));
          painter.fillRect(8 + i2 * 8, 9, j4 - i2 * 8, 8);
          painter.fillRect(299 - j4, 9, j4 - i2 * 8, 8);
        }

      }
    }
    // two passes: pending atoms first, then the placed ones on top
    int i3 = 0;
    do
    {
      for(int k3 = 0; k3 < 8; k3++)
      {
        for(int l3 = 0; l3 < 9; l3++)
        {
          Atom atom1 = cells[k3][l3];
          if(atom1 != null && !atom1.dirty)
          {
            // The held atom's halo is drawn with blendMode 1 in the second pass, just before the
            // atom itself.
            if(atom1.held && i3 == 1)
            {
              painter.blendMode = 1;
              painter.drawImage(applet.assets.haloSprites[atom1.colorIndex], atom1.x - 7, atom1.y - 7);
              painter.blendMode = 0;
            }
            // Pending atoms are drawn only in pass 0, as one 32-pixel frame cut from a strip: by
            // spriteFrame once they have appeared, or by fade while they appear.
            if(atom1.pending)
            {
              if(i3 == 0)
              {
                Painter painter1 = new Painter(painter);
                painter1.setClip(atom1.x, atom1.y, 32, 32);
                if(atom1.fade == 0)
                {
                  painter1.drawImage(applet.assets.maskSprites[atom1.colorIndex], atom1.x - spriteFrame * 32, atom1.y);
                } else
                {
                  painter1.drawImage(applet.assets.lightSprites[atom1.colorIndex], atom1.x - atom1.fade * 32, atom1.y);
                }
              }
            } else
            if(i3 == 1)
            {
              // A settled atom is drawn as a pulsing icon when held, a half-speed pulse when
              // highlighted, or a glow-strip frame while frame runs. While fading it shrinks: fade
              // 10 draws 22x22 inset by 5, and at fade 32 the size would be 0, which is when
              // updateCells removes it.
              if(atom1.fade == 0)
              {
                if(atom1.frame == 0)
                {
                  if(atom1.held)
                  {
                    painter.drawImage(applet.assets.fadedIcons[pulseStep][atom1.colorIndex], atom1.x, atom1.y);
                  } else
                  if(atom1.highlighted)
                  {
                    painter.drawImage(applet.assets.fadedIcons[pulseStep / 2][atom1.colorIndex], atom1.x, atom1.y);
                  } else
                  {
                    painter.drawImage(applet.assets.fadedIcons[0][atom1.colorIndex], atom1.x, atom1.y);
                  }
                } else
                {
                  Painter painter3 = new Painter(painter);
                  painter3.setClip(atom1.x, atom1.y, 32, 32);
                  painter3.drawImage(applet.assets.glowSprites[atom1.colorIndex], atom1.x - atom1.frame * 32, atom1.y);
                }
              } else
              {
                (new Painter(painter)).setClip(atom1.x, atom1.y, 32, 32);
                painter.blitScaled(applet.assets.smallIcons[atom1.colorIndex], new Rectangle(atom1.x + atom1.fade / 2, atom1.y + atom1.fade / 2, 32 - atom1.fade, 32 - atom1.fade), new Rectangle(0, 0, 32, 32));
              }
            }
          }
          // Color-helper icon: a 9x9 cell from images[35], with the column chosen by color and row
          // 0 for pending or 9 for settled. It is drawn for every non-fading atom, dirty ones
          // included, in each pass.
          if(atom1 != null && atom1.fade == 0 && showIcons)
          {
            int k4 = (atom1.pending) ? 0 : 9;
            Painter painter4 = new Painter(painter);
            painter4.setClip(atom1.x + 11, atom1.y + 11, 9, 9);
            painter4.drawImage(applet.assets.images[35], (atom1.x + 11) - atom1.colorIndex * 9, (atom1.y + 11) - k4);
          }
        }

      }

    } while(++i3 < 2);
    // Pieces 3 to 5 (straight, corner, head) come from barRotations by rotation; lower values
    // index images directly.
    for(Enumeration enumeration = steps.elements(); enumeration.hasMoreElements();)
    {
      Bounds bounds = (Bounds)enumeration.nextElement();
      PixelBuffer pixelbuffer;
      if(bounds.piece >= 3)
      {
        pixelbuffer = applet.assets.barRotations[bounds.piece - 3][bounds.rotation];
      } else
      {
        pixelbuffer = applet.assets.images[bounds.piece];
      }
      painter.drawImage(pixelbuffer, columnX(0) + bounds.x, rowY(0) + bounds.y);
    }

    // Only the first hint is drawn, from a 6-frame lightning strip offset by hintPos minus 12
    // along the crossing axis.
    if(hints.size() > 0)
    {
      BoardCell boardcell = (BoardCell)hints.elementAt(0);
      int l1 = boardcell.x;
      int j2 = boardcell.y;
      if(boardcell.vertical)
      {
        l1 -= 2;
        j2 -= 5;
      } else
      {
        l1 -= 5;
        j2 -= 2;
      }
      painter.blendMode = 1;
      if(!boardcell.vertical)
      {
        painter.drawImage(applet.assets.lightningSprites[0][boardcell.colorIndex][(frame / 4) % 6], l1, (j2 + hintPos) - 12);
      } else
      {
        painter.drawImage(applet.assets.lightningSprites[1][boardcell.colorIndex][(frame / 4) % 6], (l1 + hintPos) - 12, j2);
      }
      painter.blendMode = 0;
    }
    // Blast frames are 58x40 in images[32], placed 13 pixels left of and 12 above the cell.
    for(int j3 = 0; j3 < blasts.size(); j3++)
    {
      Atom atom3 = (Atom)blasts.elementAt(j3);
      Painter painter5 = new Painter(painter);
      int l4 = columnX(atom3.column) - 13;
      int i5 = rowY(atom3.row) - 12;
      painter5.setClip(l4, i5, 58, 40);
      painter5.drawImage(applet.assets.images[32], l4 - 58 * atom3.frame, i5);
    }

    if(mode == 5)
    {
      painter.drawImage(applet.assets.images[16], 40, 76);
    } else
    if(mode == 6)
    {
      painter.drawImage(applet.assets.images[30], 32, 60);
    }
    painter.translate(-shakeX, -shakeY);
  }

  public void redrawBoard()
  {
    // Needs the buffers from setBounds.
    if(backBuffer == null)
    {
      return;
    }
    // Rebuilds boardBuffer (background, one tile per cell, and the tutorial message panel), copies
    // it to backBuffer, then redraws each cell so the dirty atoms return.
    Painter painter = new Painter(boardBuffer);
    painter.drawImage(applet.assets.images[0], 0, 0);
    int i = 0;
    do
    {
      for(int j = 0; j < 9; j++)
      {
        painter.drawImage(applet.assets.images[11], columnX(j), rowY(i));
      }

    } while(++i < 8);
    if(message != null)
    {
      painter.drawImage(applet.assets.images[21], 9, 204);
      Rectangle rectangle = new Rectangle(115, 220, 178, 67);
      painter.setTint(new Color(0, 255, 0));
      painter.font = fontMedium;
      drawWrappedText(painter, rectangle, message, 13, -1);
    }
    (new Painter(backBuffer)).drawImage(boardBuffer, 0, 0);
    int k = 0;
    do
    {
      for(int l = 0; l < 9; l++)
      {
        redrawCell(l, k);
      }

    } while(++k < 8);
  }

  /**
   * Hit test by each atom's current pixel box, so a moving or fading atom is found where it is
   * drawn rather than by its cell.
   */
  public Atom cellAt(int x, int y)
  {
    for(int k = 0; k < 8; k++)
    {
      for(int l = 0; l < 9; l++)
      {
        Atom atom1 = cells[k][l];
        if(atom1 != null && x >= atom1.x && x < atom1.x + 32 && y >= atom1.y && y < atom1.y + 32)
        {
          return atom1;
        }
      }

    }

    return null;
  }

  /**
   * Example: x from 9 to 40 is column 0, and x of 297 or more gives -1.
   */
  public int columnAt(int x)
  {
    if(x < columnX(0))
    {
      return -1;
    }
    int j = (x - columnX(0)) / 32;
    if(j >= 9)
    {
      return -1;
    } else
    {
      return j;
    }
  }

  public int rowAt(int y)
  {
    if(y < rowY(0))
    {
      return -1;
    }
    int j = (y - rowY(0)) / 32;
    if(j >= 8)
    {
      return -1;
    }
    // In the tutorial, rows 6 and 7 lie under the message panel and cannot be targets.
    if(tutorial && j >= 6)
    {
      return -1;
    } else
    {
      return j;
    }
  }

  /**
   * Only in mode 0 with a charge; the box covers x 137 to 169 and y 281 to 297.
   */
  public boolean isOverBomb(int x, int y)
  {
    if(bombCharge > 0 && x >= 137 && y >= 281 && x < 170 && y < 298 && mode == 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  /**
   * Score popups are hidden while paused and shown again on resume.
   */
  public void setPaused(boolean value)
  {
    paused = value;
    for(Enumeration enumeration = effects.elements(); enumeration.hasMoreElements(); ((NumberPopup)enumeration.nextElement()).setVisible(!paused));
  }

  /**
   * Adds points to score as well as showing them. x and y are relative to the board and are made
   * absolute for the parent.
   */
  public void addPopup(int points, int x, int y)
  {
    NumberPopup numberpopup = new NumberPopup(applet, points, left + x, top + y);
    effects.addElement(numberpopup);
    parent.addWidget(numberpopup);
    score += points;
  }

  /**
   * Restores one 32x32 cell of backBuffer from boardBuffer, then draws the atom's plain icon only
   * if it is dirty. A non-dirty atom is left out so paint can draw it animated without a stale
   * copy underneath.
   */
  public void redrawCell(int column, int row)
  {
    if(backBuffer == null)
    {
      return;
    }
    Painter painter = new Painter(backBuffer);
    painter.setClip(columnX(column), rowY(row), 32, 32);
    painter.drawImage(boardBuffer, 0, 0);
    Atom atom1 = cells[row][column];
    if(atom1 != null && atom1.dirty)
    {
      painter.drawImage(applet.assets.fadedIcons[0][atom1.colorIndex], columnX(column), rowY(row));
    }
  }

  public void clearBoard()
  {
    for(int i = 0; i < 8; i++)
    {
      for(int j = 0; j < 9; j++)
      {
        cells[i][j] = null;
      }

    }

    selected = null;
    moving = null;
    resetSelection();
  }

  /**
   * Shakes the board for pauseTimer ticks, and one more tick ends it, so 100 gives 101 ticks.
   * Input resumes through onMove at the last pointer spot.
   */
  public void updatePause()
  {
    boolean flag = true;
    if(pauseTimer > 0)
    {
      pauseTimer--;
      flag = false;
    }
    if(frame % 2 == 0)
    {
      shakeX = (int)((Math.random() - 0.5D) * 4D);
      shakeY = (int)((Math.random() - 0.5D) * 4D);
    }
    invalidate();
    if(flag)
    {
      shakeX = 0;
      shakeY = 0;
      mode = 0;
      onMove(mouseX, mouseY);
    }
  }

  public void showStartButton()
  {
    if(button == null)
    {
      int ai[][] = {
        {
          192, 192, 192
        }, new int[3], {
          64, 64, 64
        }, {
          128, 128, 128
        }, {
          218, 255, 166
        }
      };
      // Id 1 calls applet.newGame through onButtonClicked. The button spans the board width along
      // its bottom edge.
      button = new FramedButton(parent, 1, this);
      button.label = "Click Here to Start Playing";
      button.setBounds(left, (top + height) - 22, width, 20);
      button.setPalette(ai);
      button.hasCursor = true;
      parent.addWidget(button);
    }
  }

  public void showNextButton()
  {
    if(button == null)
    {
      int ai[][] = {
        {
          0, 192, 0
        }, new int[3], {
          0, 64, 0
        }, {
          0, 128, 0
        }, {
          0, 255, 0
        }
      };
      // Id 0 advances the tutorial through onButtonClicked.
      button = new FramedButton(parent, 0, this);
      button.label = "NEXT";
      button.setBounds(left + 244, top + 276, 57, 17);
      button.setPalette(ai);
      button.hasCursor = true;
      parent.addWidget(button);
    }
  }

  public void removeButton()
  {
    if(button != null)
    {
      parent.removeWidget(button);
      button = null;
    }
  }

  // Each spawn takes three ints: column, row and color index.
  public void queueSpawns(int spawns[])
  {
    // A trailing partial triple is ignored, since the count is length / 3.
    for(int i = 0; i < spawns.length / 3; i++)
    {
      spawnPoints.addElement(new Point(spawns[i * 3], spawns[i * 3 + 1]));
      int ai1[] = {
        spawns[i * 3 + 2]
      };
      spawnColors.addElement(ai1);
    }

  }

  /**
   * Hint coordinates are pixel centres. Hints within 48 pixels of the cell centre are removed. The
   * enumeration is restarted after each removal because the Vector has changed.
   */
  public void removeHintsNear(int column, int row)
  {
    // Example: cell (0,0) has centre (24, 40), so a link at (40, 40) is 16 pixels away and is
    // removed.
    int k = columnX(column) + 15;
    int l = rowY(row) + 15;
    for(Enumeration enumeration = hints.elements(); enumeration.hasMoreElements();)
    {
      BoardCell boardcell = (BoardCell)enumeration.nextElement();
      if(Math.abs(boardcell.x - k) < 48 && Math.abs(boardcell.y - l) < 48)
      {
        hints.removeElement(boardcell);
        enumeration = hints.elements();
      }
    }

  }

  /**
   * Replaces hints with the links reachable from the cell. It returns false when that cell is
   * empty or pending, or has no same-colored settled neighbour.
   */
  public boolean findHints(int column, int row)
  {
    hints.removeAllElements();
    collectHints(column, row);
    if(!(hints.size() > 0))
    {
      return false;
    } else
    {
      return true;
    }
  }

  // Recursively collects the links between neighbouring atoms of the same color.
  public void collectHints(int column, int row)
  {
    int[][] directions = new int[][]
    {
      {
        1, 0
      }, {
        -1, 0
      }, {
        0, 1
      }, {
        0, -1
      }
    };
    // Flood fill: each new link to a settled, non-fading neighbour of the same color is stored and
    // then followed from that neighbour, while a link already present in hints stops the walk.
    // Directions 2 and 3 give the vertical links.
    if(cells[row][column] != null && !cells[row][column].pending)
    {
      int k = 0;
      do
      {
        int l = column + directions[k][0];
        int i1 = row + directions[k][1];
        boolean vertical = k >= 2;
        if(l >= 0 && l < 9 && i1 >= 0 && i1 < 8)
        {
          Atom atom1 = cells[i1][l];
          if(atom1 != null && !atom1.pending && atom1.fade == 0 && atom1.colorIndex == cells[row][column].colorIndex)
          {
            BoardCell boardcell = new BoardCell();
            // The link is stored at the midpoint of the two atom centres. Example: atoms at x 9
            // and 41 give (9 + 41)/2 + 16 = 41, on their shared edge.
            boardcell.x = (cells[row][column].x + atom1.x) / 2 + 16;
            boardcell.y = (cells[row][column].y + atom1.y) / 2 + 16;
            boardcell.colorIndex = cells[row][column].colorIndex;
            boardcell.vertical = vertical;
            if(!hints.contains(boardcell))
            {
              hints.addElement(boardcell);
              collectHints(l, i1);
            }
          }
        }
      } while(++k < 4);
    }
  }

  public boolean checkMolecules()
  {
    boolean flag = false;
    int i = 0;
    // Top-left candidates are rows 0 to 6 and columns 0 to 7, since a block is at least 2x2.
    for(int j = 0; j < 7; j++)
    {
      for(int i1 = 0; i1 < 8; i1++)
      {
        Atom atom1 = cells[j][i1];
        if(atom1 == null || atom1.pending || atom1.fade != 0)
        {
          continue;
        }
        // find the largest block (2x2 up to 3x4) of this color starting here
        int j1 = 1;
        int k1 = 1;
        // Tries widths 2 to 3 and heights 2 to 4; the largest area wins and a tie keeps the first
        // shape tried. Members must be placed, non-pending and the same color, and any cell off
        // the board fails the shape.
        for(int i2 = 2; i2 <= 3; i2++)
        {
          for(int j2 = 2; j2 <= 4; j2++)
          {
            boolean flag1 = true;
            for(int k2 = 0; k2 < j2; k2++)
            {
              for(int l1 = 0; l1 < i2; l1++)
              {
                int l3 = i1 + l1;
                int j4 = j + k2;
                if(l3 >= 9 || j4 >= 8)
                {
                  flag1 = false;
                } else
                {
                  Atom other = cells[j4][l3];
                  if(other == null || other.pending || other.colorIndex != atom1.colorIndex)
                  {
                    flag1 = false;
                  }
                }
              }

            }

            if(flag1 && i2 * j2 > j1 * k1)
            {
              j1 = i2;
              k1 = j2;
            }
          }

        }

        // j1 is the block width in columns and k1 its height in rows.
        if(j1 >= 2 && k1 >= 2)
        {
          for(int l2 = 0; l2 < k1; l2++)
          {
            for(int i3 = 0; i3 < j1; i3++)
            {
              Atom atom2 = cells[j + l2][i1 + i3];
              // A held member loses its selection.
              if(atom2 == selected)
              {
                atom2.held = false;
                selected = null;
              }
              atom2.frame = 0;
              atom2.pending = false;
              atom2.fade = 2;
              atom2.dirty = false;
              // The animation centre is the block's centre. Each atom gets its polar offset from
              // it so updateCells can spiral or shrink it, and combo before this match selects the
              // animation.
              atom2.originX = columnX(i1) + j1 * 16;
              atom2.originY = rowY(j) + k1 * 16;
              int l4 = (atom2.x + 16) - atom2.originX;
              int j5 = (atom2.y + 16) - atom2.originY;
              atom2.distance = atom2.radius = Math.sqrt(l4 * l4 + j5 * j5);
              atom2.angle = Math.atan2(j5, l4);
              atom2.mode = combo;
              redrawCell(i1 + i3, j + l2);
              removeHintsNear(atom2.column, atom2.row);
            }

          }

          // Points: (skill*10 + 30 + level*10) * (combo + 1), doubled for area 6 and tripled for
          // area 9. Example: skill 1, level 1, combo 0 and a 2x2 give 50, while a 3x2 gives 100.
          int l1 = (skill * 10 + 30 + level * 10) * (combo + 1);
          switch(j1 * k1)
          {
          case 6:
            l1 *= 2;
            break;

          case 9:
            l1 *= 3;
            break;
          }
          addPopup(l1, columnX(i1) + j1 * 16, rowY(j) + k1 * 16);
          // A 2x2 counts as one molecule and one combo step; any larger block counts as two.
          if(j1 <= 2 && k1 <= 2)
          {
            molecules++;
            chain++;
            if(combo == 1)
            {
              firstCombos++;
            }
            combo++;
            if(!tutorial)
            {
              // The first molecule after a move shows the boost for 240 ticks while
              // applet.combosScored is below 2; later combo steps raise that count.
              if(combo == 1 && applet.combosScored < 2)
              {
                boostTimer = 240;
              } else
              if(combo > 1)
              {
                applet.combosScored++;
              }
            }
          } else
          {
            molecules += 2;
            chain += 2;
            if(combo <= 1)
            {
              firstCombos++;
            }
            combo += 2;
          }
          // The charge becomes at least combo - 3, capped at 5, so combo 5 gives at least 2.
          if(combo > 3)
          {
            bombCharge = Math.min(Math.max(bombCharge, combo - 3), 5);
          }
          flash = 1.0D;
          atomsCleared += j1 * k1;
          // Level up: bonus 250 * (level + skill), one extra charge, and setLevel, which resets
          // chain. The true result also suppresses the combo panel below.
          if(chain > 16 && !timeTrial)
          {
            flag = true;
            score += 250 * (level + skill);
            bombCharge = Math.min(bombCharge + 1, 5);
            applet.sidePanel.setSequence(8);
            applet.playSound(13);
            levelUp = true;
            setLevel(level + 1);
          }
          i++;
        }
      }

    }

    // Unless a level-up happened, a combo picks panel sequence and sound min(combo - 2, 6). A
    // single molecule shows one of four random sequences 30 percent of the time.
    if(i > 0)
    {
      applet.playSound(3);
      if(!flag)
      {
        if(combo > 1)
        {
          int k = Math.min(combo - 2, 6);
          applet.sidePanel.comboIndex = k;
          applet.sidePanel.comboTimer = 100;
          applet.sidePanel.setSequence(k);
          applet.sidePanel.invalidate();
          applet.playSound(14 + k);
        } else
        if(Math.random() < 0.3D)
        {
          int l = (int)(Math.random() * 4D);
          applet.sidePanel.setSequence(11 + l);
        }
      }
      matched = true;
    }
    if(combo > maxCombo)
    {
      maxCombo = combo;
    }
    if(i > 0)
    {
      return true;
    } else
    {
      return false;
    }
  }

  public void spawnAtoms(boolean pending)
  {
    spawnCounter++;
    Vector vector;
    Vector vector1;
    // Tutorials take the next queued points. Otherwise each empty cell is inserted at a random
    // index, giving a shuffled list, and each gets a random color below colorCount.
    if(tutorial || tutorialHint)
    {
      vector = spawnPoints;
      vector1 = spawnColors;
    } else
    {
      vector = new Vector();
      for(int i = 0; i < 8; i++)
      {
        for(int i2 = 0; i2 < 9; i2++)
        {
          if(cells[i][i2] == null)
          {
            vector.insertElementAt(new Point(i2, i), (int)(Math.random() * (vector.size() + 1)));
          }
        }

      }

      vector1 = new Vector();
      for(int j = 0; j < vector.size(); j++)
      {
        int ai[] = {
          Math.min((int)(Math.random() * colorCount), colorCount - 1)
        };
        vector1.addElement(ai);
      }

    }
    // Atoms per call: 3 + max(0, level - 7 + spawnCounter % 3) / 3. Levels up to 7 give 3, level
    // 10 gives 4 and level 13 gives 5.
    int k = 3 + Math.max(0, level - 7 + (spawnCounter % 3)) / 3;
    for(int l = 0; l < k; l++)
    {
      // Placing stops when the list runs out, and leftovers in a queue stay for later calls.
      if(vector.size() <= 0)
      {
        continue;
      }
      Point point = (Point)vector.elementAt(0);
      int ai1[] = (int[])vector1.elementAt(0);
      Atom atom1 = new Atom();
      atom1.x = columnX(point.x);
      atom1.y = rowY(point.y);
      atom1.column = point.x;
      atom1.row = point.y;
      atom1.colorIndex = ai1[0];
      atom1.pending = pending;
      // A visible atom is baked into backBuffer at once. A pending one starts its appear animation
      // at fade 5 with mode -1.
      cells[point.y][point.x] = atom1;
      if(!pending)
      {
        atom1.dirty = true;
        redrawCell(point.x, point.y);
      } else
      {
        atom1.fade = 5;
        atom1.mode = -1;
      }
      vector.removeElementAt(0);
      vector1.removeElementAt(0);
    }

  }

  /**
   * Turns every pending atom into a placed one in backBuffer and returns whether any existed.
   */
  public boolean revealHidden()
  {
    boolean flag;
    flag = false;
    for(int i = 0; i < 8; i++)
    {
      for(int j = 0; j < 9; j++)
      {
        Atom atom1 = cells[i][j];
        if(atom1 == null || !atom1.pending)
        {
          continue;
        }
        flag = true;
        atom1.pending = false;
        atom1.frame = 1;
        atom1.dirty = true;
        redrawCell(atom1.column, atom1.row);
      }

    }

    return flag;
  }

  /**
   * Fills the board with one more batch, reveals it, and sets every atom to shrink in place with
   * mode 10. In mode 2, finishAnimations shows the game-over screen once they are all gone.
   */
  public void endGame()
  {
    spawnAtoms(true);
    revealHidden();
    resetSelection();
    if(selected != null)
    {
      selected.held = false;
      selected = null;
    }
    applet.playSound(12);
    applet.sidePanel.setSequence(7);
    mode = 2;
    gameOver = true;
    for(int i = 0; i < 8; i++)
    {
      for(int j = 0; j < 9; j++)
      {
        Atom atom1 = cells[i][j];
        if(atom1 != null)
        {
          atom1.fade = 2;
          atom1.mode = 10;
          atom1.originX = atom1.x + 16;
          atom1.originY = atom1.y + 16;
          atom1.radius = 0.0D;
          atom1.angle = 0.0D;
          atom1.frame = 0;
          atom1.pending = false;
          atom1.dirty = false;
          redrawCell(atom1.column, atom1.row);
        }
      }

    }

  }

  // Depth-first search over straight runs; records the cheapest path into pathBuf.
  public boolean exploreFrom(int i, int j, int k, int l, int i1, int j1, int k1, int ai[][])
  {
    // Arguments: current column i and row j, target k and l, depth i1, depth limit j1, cost so far
    // k1, and the waypoint buffer ai, or null to only test reachability.
    int ai1[][] = {
      {
        1, 0
      }, {
        0, 1
      }, {
        -1, 0
      }, {
        0, -1
      }
    };
    boolean flag = false;
    int l1 = 0;
    while(l1 < 4) 
    {
      int i2 = i + ai1[l1][0];
      int j2 = j + ai1[l1][1];
      // k2 is the cost of the run so far: 2 for the first cell plus 1 for each further cell, so
      // each segment costs its length plus 1 and routes with fewer turns win. Example: three cells
      // straight right cost 4.
      int k2 = 2;
      do
      {
        if(i2 < 0 || j2 < 0 || i2 >= 9 || j2 >= 8)
        {
          break;
        }
        searchCount++;
        // The target is checked before occupancy, so a run may end on a filled cell; findPath
        // rejects that case separately.
        if(i2 == k && j2 == l)
        {
          if(ai == null)
          {
            return true;
          }
          int k3 = k1 + k2;
          // A cheaper hit keeps this waypoint list. pathEnd is the depth, which equals the number
          // of waypoints before the target.
          if(k3 < bestPathCost)
          {
            pathEnd = i1;
            for(int l3 = 0; l3 < j1; l3++)
            {
              pathBuf[l3][0] = ai[l3][0];
              pathBuf[l3][1] = ai[l3][1];
            }

            bestPathCost = k3;
          }
          // A hit returns at once, so the remaining directions from this cell are not tried.
          return true;
        }
        // A placed atom ends the run, but pending atoms can be crossed.
        if(i2 >= 0 && j2 >= 0 && i2 < 9 && j2 < 8 && cells[j2][i2] != null && !cells[j2][i2].pending)
        {
          break;
        }
        // Each cell of the run can be a turning point: it is stored at depth i1 and searched from
        // only if it is reached more cheaply than before.
        if(i1 < j1)
        {
          if(ai != null)
          {
            ai[i1][0] = i2;
            ai[i1][1] = j2;
          }
          int l2 = k1 + k2;
          if(distance[j2][i2] > l2)
          {
            distance[j2][i2] = l2;
            if(exploreFrom(i2, j2, k, l, i1 + 1, j1, l2, ai))
            {
              if(ai == null)
              {
                return true;
              }
              flag = true;
            }
          }
        }
        i2 += ai1[l1][0];
        j2 += ai1[l1][1];
        k2++;
      } while(true);
      l1++;
    }
    return flag;
  }

  public boolean findPathSearch(int i, int j, int k, int l, int ai[][], int i1)
  {
    int ai1[][] = new int[i1][2];
    distance = new int[8][9];
    for(int j1 = 0; j1 < 8; j1++)
    {
      for(int k1 = 0; k1 < 9; k1++)
      {
        distance[j1][k1] = 999999;
      }

    }

    // Per-search state is reset before the first call.
    bestPathCost = 100000;
    pathEnd = -1;
    searchCount = 0;
    if(exploreFrom(i, j, k, l, 0, i1, 0, ai))
    {
      if(ai == null)
      {
        return true;
      }
      if(pathEnd == -1)
      {
        return false;
      }
      pathCost = 0;
      int l1 = columnX(i);
      int i2 = rowY(j);
      path.removeAllElements();
      // Turns the waypoints and the target into pixel corners, and pathCost sums the Manhattan
      // pixel distances. Example: a straight move three cells right gives one point and pathCost
      // 96.
      for(int j2 = 0; j2 <= pathEnd; j2++)
      {
        int k2;
        int l2;
        if(j2 == pathEnd)
        {
          k2 = k;
          l2 = l;
        } else
        {
          k2 = pathBuf[j2][0];
          l2 = pathBuf[j2][1];
        }
        int i3 = columnX(k2);
        int j3 = rowY(l2);
        pathCost += Math.abs(i3 - l1) + Math.abs(j3 - i2);
        path.addElement(new Point(i3, j3));
        l1 = i3;
        i2 = j3;
      }

      return true;
    } else
    {
      return false;
    }
  }

  // Finds a path and builds the arrow sprites (straight, corner, head) along it.
  public boolean findPath(int fromColumn, int fromRow, int toColumn, int toRow)
  {
    steps.removeAllElements();
    int ai[][] = new int[50][2];
    // Depth limit 50 matches the size of pathBuf.
    findPathSearch(fromColumn, fromRow, toColumn, toRow, ai, 50);
    if(pathEnd < 0)
    {
      return false;
    }
    // The target is appended so the walk below treats it as the last waypoint.
    pathBuf[pathEnd][0] = toColumn;
    pathBuf[pathEnd][1] = toRow;
    int i1 = 0;
    int j1 = 0;
    int k1 = fromColumn;
    int l1 = fromRow;
    int i2 = k1;
    int j2 = l1;
    int k2 = 0;
    boolean flag = false;
    int l2 = 0;
    int i3 = 0;
    // No arrows are built, and the move is refused, for a target off the board or on a placed
    // atom.
    boolean flag2 = toColumn < 0 || toColumn >= 9 || toRow < 0 || toRow >= 9 || cells[toRow][toColumn] != null && !cells[toRow][toColumn].pending;
    do
    {
      if(flag || flag2)
      {
        break;
      }
      // At the target the previous direction is kept, so the last piece is a head facing the way
      // of travel.
      if(k1 == toColumn && l1 == toRow)
      {
        flag = true;
      } else
      {
        // On reaching a waypoint the walk takes the next one; each step is the sign of the
        // difference on each axis.
        if(k1 == i2 && l1 == j2)
        {
          i2 = pathBuf[k2][0];
          j2 = pathBuf[k2][1];
          k2++;
        }
        l2 = 0;
        i3 = 0;
        if(k1 < i2)
        {
          l2 = 1;
        } else
        if(k1 > i2)
        {
          l2 = -1;
        }
        if(l1 < j2)
        {
          i3 = 1;
        } else
        if(l1 > j2)
        {
          i3 = -1;
        }
      }
      Bounds bounds = new Bounds();
      bounds.x = k1 * 32;
      bounds.y = l1 * 32;
      k1 += l2;
      l1 += i3;
      int j3 = 0;
      int k3 = 0;
      int l3 = 0;
      // The piece comes from the previous direction (i1, j1) and the new one (l2, i3). The same
      // axis gives straight piece 3 with rotation 0 for horizontal or 1 for vertical, and a turn
      // gives corner piece 4 rotated by the pair. The start cell has no previous direction, so k3
      // stays 0 and it gets no piece.
      if(l2 != 0 && i1 != 0)
      {
        k3 = 3;
        l3 = 0;
      } else
      if(i3 != 0 && j1 != 0)
      {
        k3 = 3;
        l3 = 1;
      } else
      {
        j3 = 1;
        if(l2 > 0 && j1 < 0 || i1 < 0 && i3 > 0)
        {
          k3 = 4;
          l3 = 0;
        } else
        if(l2 > 0 && j1 > 0 || i1 < 0 && i3 < 0)
        {
          k3 = 4;
          l3 = 1;
        } else
        if(l2 < 0 && j1 < 0 || i1 > 0 && i3 > 0)
        {
          k3 = 4;
          l3 = 3;
        } else
        if(l2 < 0 && j1 > 0 || i1 > 0 && i3 < 0)
        {
          k3 = 4;
          l3 = 2;
        }
      }
      int i4 = 0;
      int j4 = 0;
      // Head rotations: right 0, up 1, left 2, down 3.
      if(l2 < 0)
      {
        i4 = 5;
        j4 = 2;
      } else
      if(l2 > 0)
      {
        i4 = 5;
        j4 = 0;
      } else
      if(i3 < 0)
      {
        i4 = 5;
        j4 = 1;
      } else
      if(i3 > 0)
      {
        i4 = 5;
        j4 = 3;
      }
      if(flag)
      {
        bounds.piece = i4;
        bounds.rotation = j4;
      } else
      {
        bounds.piece = k3;
        bounds.rotation = l3;
      }
      if(k3 != 0)
      {
        steps.addElement(bounds);
      }
      i1 = l2;
      j1 = i3;
    } while(true);
    if(flag2)
    {
      return false;
    } else
    {
      return true;
    }
  }

  public void stepPath()
  {
    boolean flag = false;
    // Speed in pixels per tick grows with path length: pathCost 96 gives 96/20 + 3 = 7.
    int i = pathCost / 20 + 3;
    if(path.size() > 0)
    {
      // Moves along one axis at a time toward the front point without passing it; a tick that
      // finds the point reached only drops it.
      Point point = (Point)path.firstElement();
      if(point.x < moving.x)
      {
        moving.x = Math.max(point.x, moving.x - i);
      } else
      if(point.x > moving.x)
      {
        moving.x = Math.min(point.x, moving.x + i);
      } else
      if(point.y < moving.y)
      {
        moving.y = Math.max(point.y, moving.y - i);
      } else
      if(point.y > moving.y)
      {
        moving.y = Math.min(point.y, moving.y + i);
      } else
      {
        path.removeElementAt(0);
      }
    } else
    {
      flag = true;
    }
    // Arrival: the atom leaves its old cell, takes the hovered cell and is baked into backBuffer,
    // and mode 4 checks for blocks on the next tick.
    if(flag)
    {
      applet.playSound(7);
      cells[moving.row][moving.column] = null;
      moving.column = hoverCol;
      moving.row = hoverRow;
      moving.x = columnX(hoverCol);
      moving.y = rowY(hoverRow);
      moving.dirty = true;
      cells[moving.row][moving.column] = moving;
      redrawCell(hoverCol, hoverRow);
      if(Math.random() < 0.6D)
      {
        findHints(moving.column, moving.row);
      }
      moving = null;
      mode = 4;
      resetSelection();
    }
    invalidate();
  }

  /**
   * Waits until updateCells reports no fading atom, then ends the game, starts the level-up pause,
   * or returns to input.
   */
  public void finishAnimations()
  {
    boolean flag = updateCells();
    if(flag)
    {
      if(gameOver)
      {
        mode = 3;
        applet.showGameOver();
      } else
      if(levelUp)
      {
        levelUp = false;
        mode = 5;
        pauseTimer = 100;
      } else
      {
        mode = 0;
        onMove(mouseX, mouseY);
      }
    }
    invalidate();
  }

  public void resetSelection()
  {
    hoverCol = -1;
    hoverRow = -1;
    pathValid = false;
    steps.removeAllElements();
    path.removeAllElements();
  }

  public void advanceTutorial()
  {
    invalidate();
    // Each call moves one scripted step. The NEXT button, a completed move in runMatchMode and a
    // finished bomb call it.
    tutorialStep++;
    if(selected != null)
    {
      selected.held = false;
      selected = null;
    }
    resetSelection();
    removeButton();
    switch(tutorialStep)
    {
    case 0:
      message = "Hello!  I am DR. ATOMICUS, and I'm here to help you learn how to play ATOMICA!  Ready?";
      showNextButton();
      break;

    case 1:
      message = "The object of this game is to create MOLECULES by moving the ATOMS on the game board.";
      showNextButton();
      break;

    case 2:
      tutorialWait = true;
      message = "Move an ATOM by clicking on it and then clicking on the desired destination.  Try it!";
      // One spawn: column 2, row 3, color 0.
      int ai[] = new int[3];
      ai[0] = 2;
      ai[1] = 3;
      queueSpawns(ai);
      spawnAtoms(false);
      break;

    case 3:
      tutorialWait = false;
      message = "Good job!  Remember, you can move atoms anywhere on the board, but not through an obstacle like another atom.";
      showNextButton();
      break;

    case 4:
      // Clears the board and queues the 2x2 lesson: three color-0 atoms around (4,2) and one at
      // (2,3), placed three then one by the two calls.
      clearBoard();
      tutorialWait = true;
      message = "To create a MOLECULE, you need to position 4 atoms in a 2x2 square.  Move the red atom to complete the molecule!";
      int ai1[] = new int[12];
      ai1[0] = 4;
      ai1[1] = 1;
      ai1[3] = 5;
      ai1[4] = 1;
      ai1[6] = 5;
      ai1[7] = 2;
      ai1[9] = 2;
      ai1[10] = 3;
      queueSpawns(ai1);
      spawnAtoms(false);
      spawnAtoms(false);
      break;

    case 5:
      tutorialWait = false;
      message = "Good work!  The next thing you need to know is how new ATOMS appear.";
      showNextButton();
      break;

    case 6:
      clearBoard();
      combo = 0;
      tutorialWait = true;
      message = "Look at the glowing atom icons above... these show where the next ATOMS will pop up.  Now move the red atom.";
      // Three pending spawns show where atoms will appear, then the atom at (2,3) is placed.
      int ai2[] = new int[12];
      ai2[0] = 1;
      ai2[1] = 1;
      ai2[3] = 5;
      ai2[4] = 1;
      ai2[5] = 1;
      ai2[6] = 6;
      ai2[7] = 4;
      ai2[8] = 2;
      ai2[9] = 2;
      ai2[10] = 3;
      queueSpawns(ai2);
      spawnAtoms(true);
      spawnAtoms(false);
      break;

    case 7:
      tutorialWait = false;
      message = "Every time you move an ATOM without completing a new MOLECULE, extra atoms will appear!";
      showNextButton();
      break;

    case 8:
      message = "The game will end when you can no longer move atoms onscreen.";
      showNextButton();
      break;

    case 9:
      message = "Finally, you need to learn how to score COMBOS.   These can net you big points if you pull them off right!";
      showNextButton();
      break;

    case 10:
      message = "You score a COMBO when you complete 2 or more MOLECULES in a row.";
      showNextButton();
      break;

    case 11:
      message = "Complete the red molecule above now.";
      tutorialWait = true;
      clearBoard();
      combo = 0;
      // Twelve spawns, three per call: three-atom groups for colors 0, 1 and 2, each completed by
      // one loose atom. tryMove checks steps 11 to 13 against them.
      int ai3[] = new int[36];
      ai3[3] = 1;
      ai3[7] = 1;
      ai3[9] = 2;
      ai3[10] = 3;
      ai3[12] = 3;
      ai3[13] = 1;
      ai3[14] = 2;
      ai3[15] = 6;
      ai3[16] = 1;
      ai3[17] = 2;
      ai3[18] = 7;
      ai3[19] = 1;
      ai3[20] = 2;
      ai3[21] = 7;
      ai3[22] = 2;
      ai3[23] = 2;
      ai3[24] = 3;
      ai3[25] = 2;
      ai3[26] = 1;
      ai3[27] = 4;
      ai3[28] = 3;
      ai3[29] = 1;
      ai3[30] = 5;
      ai3[31] = 3;
      ai3[32] = 1;
      ai3[33] = 5;
      ai3[34] = 4;
      ai3[35] = 1;
      queueSpawns(ai3);
      spawnAtoms(false);
      spawnAtoms(false);
      spawnAtoms(false);
      spawnAtoms(false);
      break;

    case 12:
      message = "Now, with your next move, complete the blue molecule.";
      break;

    case 13:
      message = "Excellent!  You got a combo!  If you complete the yellow molecule with your next move, you'll get a SUPER COMBO!";
      break;

    case 14:
      message = "See how high you can get your combos to go!  A MEGA COMBO and above will charge your ATOMIC BOMB!";
      showNextButton();
      break;

    case 15:
      message = "When it's charged, you can click on the ATOMIC BOMB at the bottom of the screen to destroy atoms!";
      showNextButton();
      break;

    case 16:
      message = "Try clicking on the ATOMIC BOMB below to destroy some ATOMS now!";
      combo = 0;
      int ai4[] = new int[36];
      ai4[1] = 2;
      ai4[2] = 1;
      ai4[3] = 1;
      ai4[4] = 4;
      ai4[5] = 2;
      ai4[6] = 2;
      ai4[7] = 2;
      ai4[8] = 3;
      ai4[9] = 2;
      ai4[10] = 3;
      ai4[11] = 2;
      ai4[12] = 5;
      ai4[13] = 2;
      ai4[14] = 2;
      ai4[15] = 3;
      ai4[17] = 2;
      ai4[18] = 5;
      ai4[19] = 1;
      ai4[20] = 3;
      ai4[21] = 7;
      ai4[22] = 2;
      ai4[23] = 3;
      ai4[24] = 4;
      ai4[25] = 1;
      ai4[26] = 1;
      ai4[27] = 4;
      ai4[28] = 1;
      ai4[29] = 1;
      ai4[30] = 4;
      ai4[32] = 4;
      ai4[33] = 5;
      ai4[34] = 4;
      ai4[35] = 2;
      queueSpawns(ai4);
      spawnAtoms(false);
      spawnAtoms(false);
      spawnAtoms(false);
      spawnAtoms(false);
      // Charge 1 destroys 5 atoms, and runBomb advances the tutorial when it finishes.
      bombCharge = 1;
      tutorialWait = false;
      break;

    case 17:
      message = "Now you know the basics of ATOMICA!  Remember, as you play, the ATOMIC BAR at the top of the screen fills up.";
      showNextButton();
      break;

    case 18:
      message = "When it's full, you'll move to the next level, where there are more colors to deal with, but more points to score!";
      showNextButton();
      break;

    case 19:
      message = "You can start the game on one of three difficulty levels by clicking on the SKILL buttons to the left.";
      showNextButton();
      break;

    case 20:
      message = "Or, you can try the special TIME TRIAL mode when you think you're ready for a real-time challenge!";
      showNextButton();
      break;

    case 21:
      message = "If you're colorblind, or just have a hard time telling the atoms apart, press the C key to toggle helpful icons on and off.";
      showNextButton();
      break;

    case 22:
      message = "You should be ready to go!  You can access this tutorial again by clicking the question mark.  Good luck!";
      showStartButton();
      applet.gameState = AtomzApplet.GAME_STATE_OVER;
      break;
    }
    redrawBoard();
  }

  public void handleKey(int key, boolean shift, boolean ctrl)
  {
    // Space pauses only in time trial; the C key toggles the color-helper icons in any mode.
    if(key == KeyEvent.VK_SPACE && timeTrial)
    {
      setPaused(!paused);
      invalidate();
    }
    if(key == 'c' || key == KeyEvent.VK_C)
    {
      showIcons = !showIcons;
      invalidate();
    }
  }

  /**
   * Bomb charge 1 to 5 picks 5, 10, 15, 20 or 30 random atoms to destroy in runBomb.
   */
  public void useBomb()
  {
    if(bombCharge == 0)
    {
      return;
    } else
    {
      applet.bombUsed = true;
      applet.playSound(24);
      applet.sidePanel.setSequence(10);
      combo = 0;
      bonusTick = 0;
      bonusCount = (new int[] {
        5, 10, 15, 20, 30
      })[bombCharge - 1];
      mode = 6;
      bombCharge = 0;
      setHandCursor(false);
      invalidate();
      return;
    }
  }

  public void runBomb()
  {
    boolean flag = updateCells();
    // One atom goes every 6 ticks while bonusCount lasts. The mode ends only on a sixth tick with
    // the count used up and no fading atom left.
    if(--bonusTick <= 0)
    {
      bonusTick = 6;
      if(bonusCount > 0)
      {
        applet.playSound(23);
        bonusCount--;
        // Picks the i-th settled atom in row-major order, counting the same way as
        // countSettledAtoms. If none is left, the random index is 0 and nothing matches.
        int i = (int)(Math.random() * countSettledAtoms());
        int k = 0;
        for(int i1 = 0; i1 < 8; i1++)
        {
          for(int j2 = 0; j2 < 9; j2++)
          {
            Atom atom1 = cells[i1][j2];
            if(atom1 == null || atom1.pending || atom1.fade != 0)
            {
              continue;
            }
            if(k == i)
            {
              if(atom1.held)
              {
                atom1.held = false;
                selected = null;
                resetSelection();
              }
              // The blast keeps only the position, while the atom itself shrinks in place with
              // mode 0.
              Atom atom2 = new Atom();
              atom2.column = atom1.column;
              atom2.row = atom1.row;
              blasts.addElement(atom2);
              atom1.fade = 2;
              atom1.mode = 0;
              atom1.originX = atom1.x + 16;
              atom1.originY = atom1.y + 16;
              atom1.radius = 0.0D;
              atom1.angle = 0.0D;
              atom1.frame = 0;
              atom1.pending = false;
              atom1.dirty = false;
              redrawCell(atom1.column, atom1.row);
            }
            k++;
          }

        }

        flag = false;
      }
    } else
    {
      flag = false;
    }
    if(frame % 2 == 0)
    {
      shakeX = (int)((Math.random() - 0.5D) * 3D);
      shakeY = (int)((Math.random() - 0.5D) * 3D);
    }
    invalidate();
    if(flag)
    {
      // If the bomb emptied the board, pending atoms are revealed, and if there are none a visible
      // batch is spawned.
      if(countSettledAtoms() == 0)
      {
        revealHidden();
      }
      if(countSettledAtoms() == 0)
      {
        spawnAtoms(false);
      }
      shakeX = 0;
      shakeY = 0;
      mode = 0;
      onMove(mouseX, mouseY);
      if(tutorial)
      {
        advanceTutorial();
      }
    }
  }

  public void setBounds(int x, int y, int w, int h)
  {
    super.setBounds(x, y, w, h);
    // Buffers match the widget size, and redrawBoard fills them.
    boardBuffer = new PixelBuffer();
    boardBuffer.setSize(w, h);
    boardBuffer.setAlphaFlags(false, false);
    backBuffer = new PixelBuffer();
    backBuffer.setSize(w, h);
    backBuffer.setAlphaFlags(false, false);
    if(button != null)
    {
      // The button is moved to the bottom-right spot whichever button it is.
      button.setBounds(left + 244, top + 277, 57, 17);
    }
    redrawBoard();
  }

  public void clearPress(int x, int y)
  {
    super.clearPress(x, y);
    Atom atom1 = cellAt(x, y);
    // A release away from the held atom is a move. Within 10 ticks of the press it is deferred by
    // 10 minus the ticks since the hover last changed, and tick replays it only if that value is
    // positive and the hover is still on the same cell. Example: press at 100, hover change at 103
    // and release at 105 wait 8 ticks.
    if(selected != null && selected.held && atom1 != selected)
    {
      if(frame - lastMoveFrame >= 10)
      {
        tryMove();
        return;
      }
      pendingMove = 10 - (frame - pathTurn);
      pendingCol = hoverCol;
      pendingRow = hoverRow;
    }
  }

  public void runMatchMode()
  {
    boolean flag = false;
    // With no block, pending atoms are revealed first and mode stays 4, so the next tick checks
    // them for blocks. With nothing to reveal, fewer than 2 empty cells end the game; otherwise
    // the combo resets and a new pending batch is shown.
    if(!checkMolecules())
    {
      if(!revealHidden())
      {
        if(countEmptyCells() < 2)
        {
          endGame();
        } else
        {
          combo = 0;
          spawnRate = 6;
          spawnAtoms(true);
          mode = 0;
          onMove(mouseX, mouseY);
          flag = true;
        }
      }
    } else
    {
      // A block was found, so mode 2 lets the removals play.
      mode = 2;
      flag = true;
    }
    // A board with no settled atom gets a visible batch at once.
    if(countSettledAtoms() == 0)
    {
      spawnAtoms(false);
    }
    // Tutorial steps advance after a match or a no-match spawn, not on a reveal tick.
    if(flag)
    {
      if(tutorial)
      {
        advanceTutorial();
      }
      // The hint game ends after its first move. tutorialHint is cleared first, so these batches
      // are random rather than queued.
      if(tutorialHint)
      {
        applet.tutorialSeen = true;
        tutorialHint = false;
        message = null;
        combo = 0;
        redrawBoard();
        spawnAtoms(true);
        spawnAtoms(false);
      }
    }
    invalidate();
  }

  /**
   * Counts settled atoms: placed, non-pending and not fading.
   */
  public int countSettledAtoms()
  {
    int i = 0;
    for(int j = 0; j < 8; j++)
    {
      for(int l = 0; l < 9; l++)
      {
        if(cells[j][l] != null && !cells[j][l].pending && cells[j][l].fade == 0)
        {
          i++;
        }
      }

    }

    return i;
  }

  /**
   * Pending atoms fill their cells, so they do not count as empty.
   */
  public int countEmptyCells()
  {
    int i = 0;
    for(int j = 0; j < 8; j++)
    {
      for(int l = 0; l < 9; l++)
      {
        if(cells[j][l] == null)
        {
          i++;
        }
      }

    }

    return i;
  }

  // Advances the appear/vanish animations; returns true when none is running.
  public boolean updateCells()
  {
    boolean flag;
    flag = true;
    for(int i = 0; i < 8; i++)
    {
      for(int j = 0; j < 9; j++)
      {
        Atom atom1 = cells[i][j];
        if(atom1 == null || ((atom1.fade) == 0))
        {
          continue;
        }
        // Per animation: -1 counts an appearing atom down by 2 to 0, 0 shrinks it, 1 pulls it
        // straight to the centre with growing speed, 2, 11 and higher values spiral it in at
        // different rates, and 10 shrinks it every fourth tick. fade grows by 2 per step, so from
        // 2 it reaches 32 after 15 steps.
        switch(atom1.mode)
        {
        case -1: 
          atom1.fade -= 2;
          if(atom1.fade <= 0)
          {
            atom1.fade = 0;
            if(!atom1.pending)
            {
              atom1.dirty = true;
              redrawCell(atom1.column, atom1.row);
            }
          }
          break;

        case 0: 
          atom1.fade += 2;
          break;

        case 1: 
          atom1.speed += atom1.distance / 200D;
          atom1.radius -= atom1.speed;
          atom1.fade += 2;
          break;

        case 2: 
          atom1.speed += atom1.distance / 400D;
          atom1.angle += 0.2D;
          atom1.radius -= atom1.speed;
          if(frame % 2 == 0)
          {
            atom1.fade += 2;
          }
          break;

        case 10:
          if(frame % 4 == 0)
          {
            atom1.fade += 2;
          }
          break;

        case 11:
          atom1.speed += atom1.distance / 300D;
          atom1.angle += 0.2D;
          atom1.radius -= atom1.speed;
          if(frame % 4 == 0)
          {
            atom1.fade += 2;
          }
          break;

        default:
          atom1.speed += atom1.distance / 800D;
          atom1.angle += 0.2D;
          atom1.radius -= atom1.speed;
          if(frame % 2 == 0)
          {
            atom1.fade += 2;
          }
          break;
        }
        // Vanishing atoms are placed by their polar offset around the origin, and at fade 32 the
        // cell is emptied. With mode 0 the radius and angle stay fixed, so the atom shrinks about
        // where it stood.
        if(atom1.mode != -1)
        {
          atom1.x = atom1.originX + (int)(atom1.radius * Math.cos(atom1.angle)) - 16;
          atom1.y = atom1.originY + (int)(atom1.radius * Math.sin(atom1.angle)) - 16;
          if(atom1.fade >= 32)
          {
            cells[i][j] = null;
          }
        }
        flag = false;
      }

    }

    return flag;
  }
}
