/*
 * Launches PVZActivity under Robolectric on an 800x480 landscape screen and checks where each
 * input leads, by reading Board's static state id after the game has run. frames() moves the main
 * looper on 50 ms for each frame, so every message due in that span runs. tap() and key() send a
 * down and an up to the activity, and drawn() collects every string the window draws. Each test
 * starts from a fresh launch made in launch(). Most of the tests first reach the main menu through
 * toMenu().
 */
package com.velbedor.pvz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.velbedor.pvz.level.Board;
import com.velbedor.pvz.level.ZombieSprite;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The game from its launcher activity: splash, main menu, About, Help, exit and the keys. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStartTest {
  private PVZActivity activity;

  @Before
  public void launch() {
    // setup() takes the activity through create, start and resume, and that lets the first game
    // frame run before the test body starts.
    activity = Robolectric.buildActivity(PVZActivity.class).setup().get();
  }

  @Test
  public void splashThenMainMenuWithFiveLabelledButtons() {
    assertEquals(0, Board.getState());
    frames(18); // the first frame ran at launch; the splash counts twenty
    assertEquals(0, Board.getState());
    // The launch frame plus 18 frames is 19, and the splash still shows. Two more frames make 21,
    // and by then the main menu is up.
    frames(2);
    assertEquals(1, Board.getState());
    // The menu buttons lie at x 560, about 95 px apart: y 80, 175, 270, 365 and 460. The labels
    // are drawn in that order, top to bottom.
    assertEquals(Arrays.asList(text(R.string.stdmode), text(R.string.svdmode), text(R.string.about),
        text(R.string.help), text(R.string.exitgame)), drawn());
  }

  @Test
  public void theSplashDrawsItsWhiteGroundOnceItsLogoIsReleased() {
    // This only proves that painting the splash after its logo is released does not fail and still
    // fills the centre of the screen white.
    Board.getScreen().release();
    Bitmap shot = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
    Board.paint(new Canvas(shot));
    assertEquals(Color.WHITE, shot.getPixel(400, 240));
  }

  @Test
  public void aboutEndsWithTheVersionNameAndGoesBack() {
    toMenu();
    tap(560, 270);
    frames(2);
    assertEquals(4, Board.getState());
    drawn(); // the lines show from the second draw on
    List<String> texts = drawn();
    String[] about = activity.getResources().getStringArray(R.array.about_lines);
    // One text is drawn before the About lines, so the last of n lines sits at index n. The
    // version name is added to the end of that line.
    assertEquals(about[about.length - 1] + "1.0", texts.get(about.length));
    // The bottom-right corner at (780, 465) is the back button here, as it is in Help.
    tap(780, 465);
    frames(1);
    assertEquals(1, Board.getState());
  }

  @Test
  public void helpOpensPlantHelpThenZombieHelpAndGoesBack() {
    toMenu();
    tap(560, 365);
    frames(1);
    assertEquals(3, Board.getState());
    tap(780, 465);
    frames(1);
    assertEquals(1, Board.getState());
    tap(560, 365);
    frames(1);
    // The bottom-left corner of the operation help opens plant help.
    tap(20, 465);
    frames(1);
    assertEquals(23, Board.getState());
    // The limit of 10 pages stops the loop if it never leaves plant help; the assertion after it
    // then fails instead of hanging.
    for (int page = 0; page < 10 && Board.getState() == 23; page++) {
      tap(400, 240); // a tap turns the page; after the last one, zombie help
      frames(1);
    }
    assertEquals(24, Board.getState());
    List<String> zombieHelp = drawn();
    assertTrue(zombieHelp.contains(text(R.string.nextpage)));
    assertTrue("a zombie's third stat is its attack",
        String.join("\n", zombieHelp).contains(text(R.string.help_attack) + ": " + ZombieSprite.attackDamages[0]));
    key(KeyEvent.KEYCODE_SOFT_LEFT); // back to the operation help
    frames(1);
    assertEquals(3, Board.getState());
    tap(20, 465);
    frames(1);
    key(KeyEvent.KEYCODE_SOFT_RIGHT); // and to the menu
    frames(1);
    assertEquals(1, Board.getState());
  }

  @Test
  public void exitFinishesTheActivity() {
    toMenu();
    tap(560, 460);
    frames(1);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void backAndSoftKeysGoWhereEachScreenSays() {
    toMenu();
    key(KeyEvent.KEYCODE_BACK); // the main menu takes every key and stays
    frames(1);
    assertEquals(1, Board.getState());
    assertFalse(activity.isFinishing());
    tap(560, 270);
    frames(1);
    key(KeyEvent.KEYCODE_SOFT_LEFT); // About has no 101
    frames(1);
    assertEquals(4, Board.getState());
    key(KeyEvent.KEYCODE_SOFT_RIGHT);
    frames(1);
    assertEquals(1, Board.getState());
    tap(560, 365);
    frames(1);
    key(KeyEvent.KEYCODE_BACK);
    frames(1);
    assertEquals(1, Board.getState());
  }

  @Test
  public void backOnTheSplashLeavesTheGame() {
    // No frames have run yet, so the splash is still showing when BACK arrives.
    key(KeyEvent.KEYCODE_BACK);
    assertTrue(activity.isFinishing());
  }

  private void toMenu() {
    // 21 frames of 50 ms each are 1050 ms, and that is past the splash.
    frames(21);
    assertEquals(1, Board.getState());
  }

  private String text(int id) {
    return activity.getString(id);
  }

  private void frames(int n) {
    // The game's frames are assumed to be posted about every 50 ms. idleFor moves the looper clock
    // on by that much and runs whatever falls due.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50L * n));
  }

  /** The texts the screen draws, through the activity's view. */
  private List<String> drawn() {
    List<String> texts = new ArrayList<>();
    // Only the four-argument drawText(String, …) is intercepted. Text drawn through any other
    // overload is left out of the list.
    Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        texts.add(text);
      }
    };
    // Drawing the decor view draws the whole window, including the game's view.
    activity.getWindow().getDecorView().draw(canvas);
    return texts;
  }

  private void tap(int x, int y) {
    long t = SystemClock.uptimeMillis();
    // The down and the up have the same time, so this is a press of zero length at one point.
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
  }

  private void key(int code) {
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
  }
}
