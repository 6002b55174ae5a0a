import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class DominoPatchTest {
  /** Dominoes on the board, or -1 when one leaves it or a cell is bare or covered twice. */
  static int dominoes(byte[] grid) {
    int[] cover = new int[10*6];
    int count = 0;
    for (int pos = 0; pos < 10*6; pos++) {
      if (grid[pos] == 0) continue;
      boolean vert = (grid[pos] & DominoPatch.FG_VERT) != 0;
      if (vert ? pos >= 50 : pos % 10 == 9) return -1;
      cover[pos]++;
      cover[pos + (vert ? 10 : 1)]++;
      count++;
    }
    for (int c : cover) if (c != 1) return -1;
    return count;
  }

  @Test
  void scoreCountsTenForTheByteFiveForColourThreeForDirectionOneForAxis() {
    DominoPatch dp = new DominoPatch();
    assertEquals(100, dp.countGood());
    // The layout holds colour 1 pointing right (17) in cells 0, 2 and 4: three cells score one weight.
    int[][] cases = {{17, 10}, {21, 5}, {33, 3}, {37, 1}, {35, 0}};
    for (int[] c : cases) {
      Arrays.fill(dp.grid, (byte) 0);
      dp.grid[0] = dp.grid[2] = dp.grid[4] = (byte) c[0];
      dp.grid[1] = 17; // no domino starts there in the layout, so it is not counted
      assertEquals(c[1], dp.countGood(), "cell byte " + c[0]);
    }
  }

  @Test
  void mainPrintsSixRowsOfTenHoldingThirtyDominoes() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed));
    try {
      DominoPatch.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String[] rows = printed.toString().split("\n");
    assertEquals(6, rows.length);
    byte[] grid = new byte[10*6];
    for (int y = 0; y < 6; y++) {
      String[] cells = rows[y].split(",");
      assertEquals(10, cells.length);
      for (int x = 0; x < 10; x++) grid[y*10 + x] = Byte.parseByte(cells[x]);
    }
    assertEquals(30, dominoes(grid));
  }

  @Test
  void pivotAtRefusesPointsOffTheBoardEmptyCellsAndMixedPairs() {
    DominoPatch dp = new DominoPatch();
    // Each of these rounds to a pivot of the first layout, so only the bounds refuse it.
    double[][] off = {{-0.4, 0}, {0, -0.4}, {8.4, 0}, {0, 4.4}};
    for (double[] p : off) assertEquals(-1, dp.pivotAt(new Point2D.Double(p[0], p[1])));
    assertEquals(-1, dp.pivotAt(new Point(1, 0))); // right half of a domino
    assertArrayEquals(DominoPatch.layout0, dp.grid);
    dp.reset(6);
    assertEquals(-1, dp.pivotAt(new Point(0, 1))); // vertical beside horizontal
    assertEquals(-1, dp.pivotAt(new Point(1, 1))); // horizontal above vertical
    assertArrayEquals(DominoPatch.layout6, dp.grid);
  }

  @Test
  void getPivotAgreesWithPivotAtOnEveryCellOfAScrambledBoard() {
    DominoPatch dp = new DominoPatch();
    dp.scramble();
    byte[] board = dp.grid.clone();
    for (int pos = 0; pos < 10*6; pos++) {
      Point at = new Point(pos % 10, pos / 10);
      Point pivot = dp.getPivot(pos);
      assertEquals(pivot == null ? -1 : 0, dp.pivotAt(at), "cell " + pos);
      if (pivot != null) assertEquals(at, pivot);
      System.arraycopy(board, 0, dp.grid, 0, 10*6);
    }
  }

  @Test
  void aTurnIsAClockwiseQuarterAndFourRestoreTheBlock() {
    DominoPatch dp = new DominoPatch();
    Arrays.fill(dp.grid, (byte) 0);
    dp.grid[0] = 0x11; // colour 1 pointing right
    dp.grid[10] = 0x25; // colour 2 pointing left, below it
    byte[] start = dp.grid.clone();
    Point pivot = new Point(0, 0);
    assertEquals(0, dp.pivotAt(pivot));
    // The bottom row stands in the left column pointing up, the top row in the right pointing down.
    assertArrayEquals(new byte[] {0x27, 0x13, 0, 0}, new byte[] {dp.grid[0], dp.grid[1], dp.grid[10], dp.grid[11]});
    assertEquals(0, dp.pivotAt(pivot));
    assertArrayEquals(new byte[] {0x21, 0, 0x15, 0}, new byte[] {dp.grid[0], dp.grid[1], dp.grid[10], dp.grid[11]});
    dp.pivotAt(pivot);
    dp.pivotAt(pivot);
    assertArrayEquals(start, dp.grid);
  }

  @Test
  void resetCopiesEachLayoutSoTurnsNeverAlterIt() {
    byte[] layout = DominoPatch.layout0.clone();
    DominoPatch dp = new DominoPatch();
    dp.scramble();
    assertArrayEquals(layout, DominoPatch.layout0);
    for (int game = 0; game < 7; game++) {
      dp.reset(game);
      assertEquals(30, dominoes(dp.grid), "layout " + game);
      assertEquals(100, dp.countGood());
    }
  }
}
