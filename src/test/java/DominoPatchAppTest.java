/*
 * Drives the game window end to end. Main opens a frame, open picks the game component out of it
 * and waits for its first offscreen paint, and click sends synthetic mouse clicks on the event
 * thread, so each click is handled before the board is read. The tests check the grid against the
 * stored layouts, the click-to-board mapping after a resize, and image loading through proxy
 * applet stubs.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Opens the game window through main and clicks it at window coordinates; needs a display. */
class DominoPatchAppTest {
  DominoPatchApp app;

  @AfterEach
  void close() {
    // Frame.getFrames also returns frames disposed by earlier tests, which is why open keeps only
    // displayable ones.
    for (Frame f : Frame.getFrames()) f.dispose();
  }

  /**
   * Polls every 50 ms and fails after 200 tries, about ten seconds.
   */
  static void waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int k = 0; !condition.getAsBoolean(); k++) {
      assertTrue(k < 200, "timed out");
      Thread.sleep(50);
    }
  }

  void open() throws Exception {
    DominoPatchApp.main(new String[0]);
    // Casts the frame's first component to the game. If several frames were displayable, the last
    // one would win.
    for (Frame f : Frame.getFrames()) if (f.isDisplayable()) app = (DominoPatchApp) f.getComponent(0);
    waitFor(() -> app.offscreen != null); // the first paint of the ready board
  }

  void click(int x, int y) throws Exception {
    // invokeAndWait returns only after the event has been dispatched, so the grid read on the next
    // line already shows the click.
    EventQueue.invokeAndWait(() -> app.dispatchEvent(new MouseEvent(app, MouseEvent.MOUSE_CLICKED,
        System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
  }

  @Test
  void windowStartLoadsEveryImageAndShowsTheFirstLayout() throws Exception {
    open();
    assertTrue(app.tracker.checkAll());
    assertFalse(app.tracker.isErrorAny());
    assertArrayEquals(DominoPatch.layout0, app.dp.grid);
    assertEquals(100, app.dp.countGood());
  }

  @Test
  void aClickOnARingTurnsItsBlockAndOtherClicksChangeNothing() throws Exception {
    open();
    click(70, 54); // between two rings
    click(89, 54); // on a spot whose cell is the right half of a domino
    assertArrayEquals(DominoPatch.layout0, app.dp.grid);
    click(52, 54); // the ring of pivot (0,0): two horizontal dominoes stand up
    // After the turn, cells 0 and 1 each start a vertical domino. Cell 10 is the lower half of the
    // first one, so it holds no start byte.
    assertArrayEquals(new byte[] {23, 19, 0}, new byte[] {app.dp.grid[0], app.dp.grid[1], app.dp.grid[10]});
    click(52, 54); // and lie down again, turned half round
    assertArrayEquals(DominoPatch.layout0, app.dp.grid);
  }

  @Test
  void startedAgainTheGameKeepsItsBoardAndTurnsOnceAClick() throws Exception {
    open();
    click(52, 54);
    app.stop(); // as a host does when its page is left and visited again
    app.start();
    // start runs the loading thread again. Joining it makes sure the board is checked only after
    // that work has finished.
    app.check_load.join();
    assertArrayEquals(new byte[] {23, 19, 0}, new byte[] {app.dp.grid[0], app.dp.grid[1], app.dp.grid[10]});
    click(52, 54);
    assertArrayEquals(DominoPatch.layout0, app.dp.grid);
  }

  @Test
  void scrambleMixesTheBoardAndKeepsThirtyDominoes() throws Exception {
    open();
    click(70, 260);
    assertFalse(Arrays.equals(DominoPatch.layout0, app.dp.grid));
    assertEquals(30, DominoPatchTest.dominoes(app.dp.grid));
  }

  @Test
  void restartReloadsAnUnsolvedLayoutAndMovesOnFromASolvedOne() throws Exception {
    open();
    click(52, 54);
    // The first restart comes after a turn, so the board is unsolved and layout0 comes back. After
    // that, each restart on the solved board advances one layout, wrapping from layout6 to
    // layout0.
    click(320, 260);
    assertArrayEquals(DominoPatch.layout0, app.dp.grid);
    byte[][] next = {DominoPatch.layout1, DominoPatch.layout2, DominoPatch.layout3,
        DominoPatch.layout4, DominoPatch.layout5, DominoPatch.layout6, DominoPatch.layout0};
    for (byte[] layout : next) {
      click(320, 260);
      assertArrayEquals(layout, app.dp.grid);
    }
  }

  @Test
  void inAnEightHundredBySixHundredWindowTheDoubledPositionTurnsTheSameBlock() throws Exception {
    open();
    app.getParent().setSize(800, 600);
    // Layout after setSize happens asynchronously, so the test waits for the scale to reach 0.5.
    // At that scale, (104, 108) maps back to (52, 54), the ring of pivot (0,0).
    waitFor(() -> app.win_to_png.getScaleX() == 0.5 && app.win_to_png.getScaleY() == 0.5);
    click(104, 108);
    assertEquals(19, app.dp.grid[1]);
  }

  @Test
  void asAnAppletTheImagesComeFromTheDocumentBase() throws Exception {
    // The base is the parent of the images folder on the classpath, so images/ resolved against it
    // finds the real files.
    URL base = new URL(getClass().getResource("/images/"), "..");
    List<URL> asked = new ArrayList<>();
    AppletContext context = (AppletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletContext.class}, (proxy, method, args) -> {
          // Records every requested URL and loads the image with the default toolkit.
          asked.add((URL) args[0]); // getImage, the only call
          return Toolkit.getDefaultToolkit().getImage((URL) args[0]);
        });
    AppletStub stub = (AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {AppletStub.class},
        (proxy, method, args) -> method.getName().equals("getDocumentBase") ? base : context);
    DominoPatchApp applet = new DominoPatchApp();
    applet.setStub(stub);
    applet.init();
    applet.tracker.waitForAll();
    // One request per image, eight in all, each under base plus images/.
    assertEquals(8, asked.size());
    for (URL url : asked) assertTrue(url.toString().startsWith(base + "images/"), url.toString());
    assertFalse(applet.tracker.isErrorAny());
  }
}
