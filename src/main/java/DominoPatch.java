import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.Random;

/**
 * Board of 10 by 6 cells stored row by row, pos = y*10 + x. A domino is one byte in its top-left
 * cell, and its other cell holds 0. The byte uses bit 0 FG_HERE, bit 1 FG_VERT, bit 2 FG_BACK and
 * bits 4-7 colour, so colour 3 pointing down is 0x33.
 */
class DominoPatch {
  byte[] grid;
  Random rng;

  /** Flag to show that there is a domino on the square
   */
  static final byte FG_HERE = 1;
  /** Flag to show that the domino lies vertically
   */
  static final byte FG_VERT = 1 << 1;
  /** Flag to show that the domino points backwards (left or up)
   */
  static final byte FG_BACK = 1 << 2;
  /** What to switch if domino flashes to the right */
  static byte POS_RIGHT = 0;
  /** What to switch if domino flashes to the left */
  static byte POS_LEFT = FG_BACK;
  /** What to switch if domino flashes down */
  static byte POS_DOWN = FG_VERT;
  /** What to switch if domino flashes up */
  static byte POS_UP = FG_VERT | FG_BACK;

  void init() {
    grid = new byte[10*6];
    rng = new Random();
  }

  public DominoPatch() {
    init();
    reset(0);
  }
  /**
   * Handles selection of a pivot
   * 
   * Returns 0 if the action went ahead
   * Returns -1 if a non-existant pivot was selected
   *
   * If the pivot action was successful then 0 is returned
   * otherwise the pivot doesn't exist (e.g coordinates off the board)
   * and -1 is returned.
   */
  public int pivotAt(Point2D point) {
    if (point.getX() < 0) return -1;
    if (point.getY() < 0) return -1;
    if (point.getX() > 8) return -1;
    if (point.getY() > 4) return -1;
    // Bounds are checked before rounding, so 8.4 is refused rather than rounded to 8. With x at
    // most 8 and y at most 4, pos+10 stays inside the 60 cells.
    int x = (int) Math.round(point.getX());
    int y = (int) Math.round(point.getY());
    int pos = y * 10 + x; // find the position in the grid
    byte cell = grid[pos]; // what we want to switch
    if ((cell & FG_HERE) == 0) return -1; // not even a piece there!
    byte right = grid[pos+1];
    byte down = grid[pos + 10];
    // Turns the 2x2 block at pos a quarter turn clockwise: the top row goes to the right column
    // and the left column goes to the top row. XOR with the direction flags keeps colour and
    // FG_HERE; right becomes down, down left, left up and up right.
    switch (cell & (FG_VERT | FG_BACK)) {
    case 0:
    case FG_BACK:
      if ((down & (FG_VERT | FG_HERE)) != FG_HERE) return -1;
      grid[pos + 1] = (byte)(cell ^ FG_VERT); // flip the pivot
      grid[pos + 10] = 0;
      grid[pos] = (byte)(down ^ FG_VERT); // adjust the domino
      return 0;
    case FG_VERT:
    case FG_VERT | FG_BACK:
      if ((right & (FG_VERT | FG_HERE)) != (FG_VERT | FG_HERE)) return -1;
      grid[pos + 1] = 0;
      grid[pos + 10] = (byte)((FG_VERT | FG_BACK) ^ right); // flip the pivot
      grid[pos] = (byte)((FG_VERT | FG_BACK) ^ cell);
      return 0;
    default:
      break;
    }
    return -1;
  }

  static byte[] layout0 = { 17,0, 17,0, 17,0, 17,0, 17,0, 21,0, 21,0, 21,0, 21,0, 21,0,
			  17,0, 17,0, 17,0, 17,0, 17,0, 21,0, 21,0, 21,0, 21,0, 21,0,
			  17,0, 17,0, 17,0, 17,0, 17,0, 21,0, 21,0, 21,0, 21,0, 21,0};
  static byte[] layout1 = { 51,39, 35,39, 35,39, 35,39, 35,39, 0,0,  0,0,  0,0,  0,0,  0,0,
                      			35,39, 35,39, 35,39, 35,39, 35,39, 0,0,  0,0,  0,0,  0,0,  0,0,
                            35,39, 35,39, 35,39, 35,39, 35,55, 0,0,  0,0,  0,0,  0,0,  0,0};
  static byte[] layout2 = { 1,0,  49,0, 49,0, 49,0, 49,0, 1,0,  53,0, 53,0, 53,0, 53,0,
			    49,0, 49,0, 49,0, 49,0, 49,0, 53,0, 53,0, 53,0, 53,0, 53,0,
			    49,0, 49,0, 49,0, 49,0, 1,0,  53,0, 53,0, 53,0, 53,0, 1,0};
  static byte[] layout3 = { 1,0,  49,0, 33,0, 49,0, 1,0,  1,0,  49,0, 33,0, 49,0, 1,0, 
    		   						1,0,  49,0, 33,0, 49,0, 1,0,  1,0,  49,0, 33,0, 49,0, 1,0, 
   		 						1,0,  49,0, 33,0, 49,0, 1,0,  1,0,  49,0, 33,0, 49,0, 1,0, 
   		};
  static byte[] layout4 = { 3, 3,  3, 3,  3, 3,  3, 3,  3, 3,  0,0,  0,0,  0,0,  0,0,  0,0, 
			     19,19, 19,19, 19,35, 35,35, 35,35, 0,0,  0,0,  0,0,  0,0,  0,0, 
			     51,51, 51,51, 51,51, 51,51, 51,51, 0,0,  0,0,  0,0,  0,0,  0,0}; 
  static byte[] layout5 = { 1,0, 49,0, 33,0, 17,0, 1,0, 
    						17,0, 1,0, 49,0, 33,0,17,0,
    						33,0, 17,0, 1,0, 49,0, 33,0,
    						49,0, 33,0, 17,0, 1,0, 49,0,
    						1,0, 49,0, 33,0, 17,0, 1,0,
							17,0, 1,0, 49,0, 33,0, 17,0};
  static byte[] layout6 = { 53, 0, 53, 0, 53, 0, 53, 0, 53, 0, 
			     51, 5,  0, 5,   0, 5,   0, 5,  0,  55, 
			     0,  3, 21,  0,  21, 0,  21, 0,  7,  0, 
			     51, 0, 17,  0, 17,  0, 17,  0,  0, 55, 
			     0,  1,  0,  1,  0,  1,  0,  1,  0,  0, 
			     49, 0, 49,  0, 49,   0, 49,  0,    49,0};
  static byte[] lastGrid;

  /**
   * lastGrid is static, so every instance scores against the last layout any instance was reset
   * to. A negative game matches no case.
   */
  public int reset(int game) {
    switch (game % 7) {
      case 0: lastGrid = layout0; break;
      case 1: lastGrid = layout1; break;
      case 2: lastGrid = layout2; break;
      case 3: lastGrid = layout3; break;
      case 4: lastGrid = layout4; break;
      case 5: lastGrid = layout5; break;
      case 6: lastGrid = layout6; break;
    }
    // Copies rather than aliases, so moves never alter the target layout.
    System.arraycopy(lastGrid, 0, grid, 0, 10*6);
    return 0;
  }

  /**
   * Counts only cells filled in both grids: 10 for an exact byte, 5 for the same colour, 3 for the
   * same direction, 1 for the same axis. Thirty dominoes all in place give 300/3 = 100.
   */
  public int countGood() {
    int score = 0;
    for (int k = 0; k < 10*6; k++) {
      if ((lastGrid[k] == 0)||(grid[k] == 0)) continue; // dominos are covered
      if (lastGrid[k] == grid[k]) score += 10;
      else if ((lastGrid[k] & 0xf0) == (grid[k] & 0xf0)) score += 5;
      else if ((lastGrid[k] & (FG_VERT | FG_BACK)) == 
	  (grid[k] & (FG_VERT | FG_BACK))) score += 3;
      else if ((lastGrid[k] & FG_VERT) == (grid[k] & FG_VERT)) score += 1;
    }
    return score/3;// scale to 100
  }


  public Domino getDomino(int pos) {
    if (pos < 0) return null;
    if (pos >= 10*6) return null;
    byte cell = grid[pos];
    if (cell == 0) return null;
    int y = pos / 10; pos -= 10*y;
    int x = pos;
    int ori = (cell & (FG_VERT | FG_BACK)) >> 1;
    return new Domino(x,y,ori,(cell>>4) & 0xf);
  }

  /**
   * Same test as pivotAt, without moving anything; the two must stay in step.
   */
  public Point getPivot(int pos) {
    if (pos < 0) return null;
    if (pos >= 10*6) return null;
    int y = pos / 10;
    int x = pos - 10*y;
    if (x == 9) return null; // right hand edge: never a pivot
    if (y == 5) return null; // bottom edge: never a pivot
    byte cell = grid[pos]; // what we want to check
    if ((cell & FG_HERE) == 0) return null;
    byte right = grid[pos + 1];
    byte down  = grid[pos + 10];
    switch (cell & (FG_VERT | FG_BACK)) {
    case 0:
    case FG_BACK:
      if ((down & (FG_VERT | FG_HERE)) != FG_HERE) return null;
      break;
    case FG_VERT:
    case FG_VERT | FG_BACK:
      if ((right & (FG_VERT | FG_HERE)) != (FG_VERT | FG_HERE)) return null;
      break;
    default:
      return null;
    }
    return new Point(x,y);
  }

  /**
   * Uses only pivots, and four quarter turns restore a block, so every scramble can be undone by
   * play.
   */
  int scramble() {
    for (int k = 0; k < 3000; k++) {
      int x = rng.nextInt(9);
      int y = rng.nextInt(5);
      pivotAt(new Point(x,y));
    }
    return 0;
  }

  int dumpGrid() {
    int pos = 0;
    for (int y = 0; y < 6; y++) {
      for (int x = 0; x < 10; x++, pos++) {
	System.out.print(grid[pos]);
	System.out.print(",");
      }
      System.out.print("\n");
    }
    return 0;
  }

  public static void main(String[] args) {
    DominoPatch dp = new DominoPatch();
    dp.scramble();
    dp.dumpGrid();
  }
}
