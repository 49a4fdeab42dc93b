package com.velbedor.pvz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.velbedor.pvz.level.Board;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: launches the app under Robolectric, replays a script of input and writes screenshots
 * and play.log to target/play (or -Dplay.out). Left out of the normal test run:
 *   mvn -q test -Pplay -Dplay.script=FILE
 * Script lines ('#' starts a comment):
 *   start [Class] [key=value ...]  the launcher activity, or the named one (short names are in
 *                                  com.velbedor.pvz) with string extras (key:int=N an int,
 *                                  key:bytes=TEXT a byte[], key:file=PATH the file's bytes)
 *   report LEADERBOARD SCORE       the game reports a score (com.wiyun.game.hs.a)
 *   unlock PLAYER ACHIEVEMENT      the game reports an achievement unlocked (to the stand-in)
 *   tap X Y | drag X1 Y1 X2 Y2     touch at window pixels (a drag sends MOVEs with history)
 *   key CODE | back                a KeyEvent code (4 = BACK) pressed and released
 *   click ID | type ID TEXT | expect ID TEXT   on the view with that id name
 *   row N                          scrolls a list screen to row N and taps it
 *   hold N                         a long press on row N of the list (its context menu)
 *   menu ITEM                      picks the context-menu item with that id on the top activity
 *   wait MS                        let MS ms of real time pass, running the main looper frame by frame
 *   screenshot NAME.png            what the screen shows (the decor view drawn into a bitmap)
 *   dialog ok|cancel               a button of the dialog shown
 *   pick TEXT                      the item titled TEXT of the menu shown (a context menu)
 *   challenge-result USER SCORE    USER's game reports SCORE for the challenge it plays (the stand-in)
 *   location LAT LON               the device's last known place (GPS), as the SDK reads it
 *   restart                        the app's process starts afresh: screens closed, the SDK's memory
 *                                  cleared (nobody signed in), the device's files kept; then 'start'
 * A landscape activity gets an 800x480 landscape screen. Activities the app starts are followed;
 * finished ones are closed. The log names the activity shown and, in the game, the screen id, a
 * new Toast's text, and each Intent sent outside the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
  private static final long FRAME_MS = 50;
  private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private final Map<Activity, Integer> requestCodes = new HashMap<>();
  private android.widget.Toast lastToast;
  private stub.OnlineService service;
  private File out;
  private PrintWriter log;

  @Test
  public void play() throws Exception {
    String script = System.getProperty("play.script");
    List<String> lines = script == null
        ? Arrays.asList("start", "wait 1500", "screenshot start.png")
        : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8);
    out = new File(System.getProperty("play.out", "target/play"));
    out.mkdirs();
    // the SDK's online service: the stand-in on a free loopback port
    service = stub.OnlineService.start();
    installMarket();
    System.setProperty("wiyun.server", service.url());
    try (PrintWriter logFile = new PrintWriter(new FileWriter(new File(out, "play.log")))) {
      log = logFile;
      int n = 0;
      for (String raw : lines) {
        n++;
        String line = raw.trim();
        if (line.isEmpty() || line.startsWith("#")) continue;
        say("> " + line);
        try {
          run(line.split("\\s+"));
          shadowOf(Looper.getMainLooper()).idle();
          follow();
        } catch (Exception | AssertionError e) {
          say("! line " + n + ": " + e);
          throw e;
        }
        say("  " + showing());
      }
      while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
    } finally {
      service.stop();
    }
  }

  private void run(String[] w) throws Exception {
    switch (w[0]) {
      case "start": {
        Intent intent;
        int extras = 1;
        if (w.length > 1 && !w[1].contains("=")) {
          String name = w[1].contains(".") ? w[1] : "com.velbedor.pvz." + w[1];
          intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
          extras = 2;
        } else {
          intent = RuntimeEnvironment.getApplication().getPackageManager()
              .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        for (int i = extras; i < w.length; i++) {
          String[] kv = w[i].split("=", 2);
          // name:int=5 and name:bytes=TEXT give an int and a byte[] extra
          if (kv[0].endsWith(":int")) intent.putExtra(kv[0].substring(0, kv[0].length() - 4), Integer.parseInt(kv[1]));
          else if (kv[0].endsWith(":bytes")) intent.putExtra(kv[0].substring(0, kv[0].length() - 6), kv[1].getBytes(StandardCharsets.UTF_8));
          else if (kv[0].endsWith(":file")) intent.putExtra(kv[0].substring(0, kv[0].length() - 5), Files.readAllBytes(new File(kv[1]).toPath()));
          else intent.putExtra(kv[0], kv[1]);
        }
        launch(intent);
        break;
      }
      case "tap": {
        float x = Float.parseFloat(w[1]), y = Float.parseFloat(w[2]);
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        touch(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        break;
      }
      case "drag": {
        float x1 = Float.parseFloat(w[1]), y1 = Float.parseFloat(w[2]);
        float x2 = Float.parseFloat(w[3]), y2 = Float.parseFloat(w[4]);
        long t = SystemClock.uptimeMillis();
        int steps = 8;
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 0; i < steps; i++) {
          float a = (float) i / steps, b = (float) (i + 1) / steps;
          MotionEvent move = MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
              x1 + (x2 - x1) * a, y1 + (y2 - y1) * a, 0);
          move.addBatch(t + 10 * i + 5, x1 + (x2 - x1) * b, y1 + (y2 - y1) * b, 1, 1, 0);
          touch(move);
        }
        touch(MotionEvent.obtain(t, t + 10 * steps, MotionEvent.ACTION_UP, x2, y2, 0));
        break;
      }
      case "key":
        key(Integer.parseInt(w[1]));
        break;
      case "back":
        key(KeyEvent.KEYCODE_BACK);
        break;
      case "click":
        view(w[1]).performClick();
        break;
      case "type":
        ((TextView) view(w[1])).setText(rest(w, 2));
        break;
      case "expect": {
        String want = rest(w, 2);
        String got = ((TextView) view(w[1])).getText().toString();
        if (!got.equals(want)) throw new AssertionError("expected '" + want + "' but was '" + got + "'");
        break;
      }
      case "wait": {
        long now = System.currentTimeMillis(), end = now + Long.parseLong(w[1]);
        while (now < end) {
          Thread.sleep(Math.min(FRAME_MS, end - now));
          long last = now;
          now = System.currentTimeMillis();
          // the looper's clock follows the real one; then the display's refresh, which
          // Robolectric does not draw by itself
          shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
          if (!stack.isEmpty() && !top().isFinishing()) draw();
        }
        break;
      }
      case "dialog": // the shown dialog's OK or Cancel button
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(w[1].equals("ok")
            ? android.content.DialogInterface.BUTTON_POSITIVE : android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        break;
      case "pick": {
        // pick TEXT: the item titled TEXT of the menu shown (a context menu is a list dialog)
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) titles.add(String.valueOf(((MenuItem) items.getItemAtPosition(i)).getTitle()));
        int i = titles.indexOf(rest(w, 1));
        if (i < 0) throw new AssertionError("no item '" + rest(w, 1) + "' in " + titles);
        items.performItemClick(null, i, i);
        break;
      }
      case "report": // the game reports a score, as its level end does
        com.wiyun.game.hs.a(w[1], Integer.parseInt(w[2]));
        break;
      case "unlock": // the game reports that the named player unlocked an achievement
        service.unlock(w[1], w[2]);
        break;
      case "row": {
        ListView list = ((android.app.ListActivity) top()).getListView();
        int n = Integer.parseInt(w[1]);
        list.setSelection(n);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
        break;
      }
      case "hold": {
        // hold POS: a long press on row POS of the list, which opens its context menu
        ListView list = (ListView) top().findViewById(android.R.id.list);
        int pos = Integer.parseInt(w[1]);
        list.getChildAt(pos - list.getFirstVisiblePosition()).performLongClick();
        break;
      }
      case "menu":
        top().onContextItemSelected(new org.robolectric.fakes.RoboMenuItem(Integer.parseInt(w[1])));
        break;
      case "restart": { // the app's process starts afresh: its screens close, the SDK holds nothing in memory, the device's files stay
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        requestCodes.clear();
        for (String name : new String[] {"context", "userId", "currentUser", "loggingIn"}) {
          java.lang.reflect.Field f = com.wiyun.game.AppContext.class.getDeclaredField(name);
          f.setAccessible(true);
          f.set(null, name.equals("loggingIn") ? (Object) false : null);
        }
        com.wiyun.game.AppContext.cancelPendingActions();
        com.wiyun.game.ApiClient.sessionKey = null;
        com.wiyun.game.AchievementCache.achievements = null;
        break;
      }
      case "challenge-result": // the named player's game reports its score for the challenge it plays
        service.finishChallenge(w[1], Integer.parseInt(w[2]));
        break;
      case "screenshot": {
        File f = new File(out, w[1]);
        try (FileOutputStream png = new FileOutputStream(f)) {
          draw().compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        say("  wrote " + f);
        break;
      }
      case "location": {
        // the device's place, as the Android location service gives it to the SDK
        android.location.Location l = new android.location.Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(w[1]));
        l.setLongitude(Double.parseDouble(w[2]));
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
            .setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        break;
      }
      default:
        throw new IllegalArgumentException("unknown command: " + w[0]);
    }
  }

  private void launch(Intent intent) throws Exception {
    if (!stack.isEmpty()) stack.peek().pause().stop();
    ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
        .getActivityInfo(intent.getComponent(), 0);
    if (info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
      RuntimeEnvironment.setQualifiers("w800dp-h480dp-land");
    }
    @SuppressWarnings("unchecked")
    Class<? extends Activity> cls =
        (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    ActivityController<? extends Activity> below = stack.peek();
    stack.push(Robolectric.buildActivity(cls, intent).setup());
    // one that finished as it started this one is destroyed once this one shows, as on a device
    if (below != null && below.get().isFinishing()) {
      say("  finished " + below.get().getClass().getSimpleName());
      stack.remove(below);
      below.destroy();
    }
  }

  /** Draws the top activity's window into a new bitmap. */
  private Bitmap draw() {
    View decor = top().getWindow().getDecorView();
    Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
    decor.draw(new Canvas(bitmap));
    return bitmap;
  }

  /**
   * The device's app store (the stand-in's packages name it). Robolectric's package manager reads
   * every package name as installed (getPackageGids), so the store is installed for real.
   */
  public static void installMarket() {
    android.content.pm.PackageInfo market = new android.content.pm.PackageInfo();
    market.packageName = "com.android.vending";
    market.applicationInfo = new android.content.pm.ApplicationInfo();
    market.applicationInfo.packageName = market.packageName;
    market.applicationInfo.nonLocalizedLabel = "Market";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .setApplicationIcon(market.packageName, new android.graphics.drawable.ColorDrawable(0xFF01875F));
  }

  /** Opens an activity the top one started; closes the top one when it has finished. */
  private void follow() throws Exception {
    if (stack.isEmpty()) return;
    ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
    // what the SDK starts from the game's context, under the top activity
    if (next == null && com.wiyun.game.AppContext.getContext() instanceof Activity) {
      next = shadowOf((Activity) com.wiyun.game.AppContext.getContext()).getNextStartedActivityForResult();
    }
    if (next != null && next.intent.getComponent() != null) {
      launch(next.intent);
      requestCodes.put(top(), next.requestCode);
    } else if (next != null) {
      say("  sent " + next.intent.toUri(0));
    } else if (top().isFinishing()) {
      Activity done = top();
      say("  finished " + done.getClass().getSimpleName());
      stack.pop().pause().stop().destroy();
      Integer code = requestCodes.remove(done);
      if (!stack.isEmpty() && code != null && code >= 0) {
        // started for a result: it goes back to the one below
        shadowOf(top()).callOnActivityResult(code, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
      }
      if (!stack.isEmpty()) stack.peek().restart().start().resume();
    }
  }

  private String showing() {
    if (stack.isEmpty()) return "no activity";
    Activity a = top();
    String toast = "";
    if (ShadowToast.getLatestToast() != lastToast && (lastToast = ShadowToast.getLatestToast()) != null) {
      toast = ", toast '" + ShadowToast.getTextOfLatestToast() + "'";
    }
    return "showing " + a.getClass().getSimpleName() + (a instanceof PVZActivity ? ", screen " + Board.getState() : "") + toast;
  }

  private void touch(MotionEvent event) {
    top().dispatchTouchEvent(event);
    event.recycle();
  }

  private void key(int code) {
    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
    top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
  }

  private static String rest(String[] w, int from) {
    return String.join(" ", Arrays.copyOfRange(w, from, w.length));
  }

  private Activity top() {
    if (stack.isEmpty()) throw new IllegalStateException("no activity: use 'start' first");
    return stack.peek().get();
  }

  private View view(String idName) {
    Activity a = top();
    int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
    View v = id == 0 ? null : a.findViewById(id);
    if (v == null) throw new IllegalArgumentException("no view with id '" + idName + "'");
    return v;
  }

  private void say(String s) {
    System.out.println("[play] " + s);
    log.println(s);
    log.flush();
  }
}
