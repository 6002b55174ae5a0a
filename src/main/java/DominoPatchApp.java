import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;

/**
 * Draws the board at 400 by 300 and scales it to the window. Images load on a separate thread
 * before the board is built.
 */
public class DominoPatchApp extends Applet implements Runnable {
  DominoPatch dp;
  Image[][] tile;
  /** Direct image of the gameboard */
  Image bg;
  /** Image of the highlight placed around the pivot */
  Image pivot;
  /** Image of the scramble button */
  Image scramble;
  /** Image of the restart button */
  Image restart;
  /** Offscreen image to hold the tile layer */
  Image offscreen;
  /** Track image loading */
  MediaTracker tracker;

  /** Transforms dominoes to bitmap coordinates */
  AffineTransform dom_to_png;
  /** Transforms pivots to bitmap coordinates */
  AffineTransform piv_to_png;
  /** Transforms bitmap to pivot coordinates */
  AffineTransform png_to_piv;
  /** Transforms window to bitmap coordinates
      (only relevent if bitmap stretched) */
  AffineTransform win_to_png;
  /** Thread to keep an eye on progress */
  Thread check_load;

  /** Flag to tell if everything has loaded */
  int ready_to_go;

  /** Which of the games are we on */
  int game_select;

  /** Slightly simplifies the load process
   *  at a minor memory cost */
  Image fetchImage(String url) {
    if (tracker == null) {
      tracker = new MediaTracker(this);
    }
    try {
      // fails when not running as an applet, falling back to the class loader
      getAppletContext();
      Image tmp = getImage(getDocumentBase(), url);
      tracker.addImage(tmp,0);
      return tmp;
    } catch (Exception e) {
      Image tmp = Toolkit.getDefaultToolkit().getImage(getClass().getClassLoader().getResource(url));
      tracker.addImage(tmp,0);
      return tmp;
    }
  }

  class DomMouseAdapter extends MouseAdapter {
    public void mouseClicked(MouseEvent me) {
      // Null until the first paint sets it.
      AffineTransform win_to_png = DominoPatchApp.this.win_to_png;
      if (win_to_png == null) return;
      Point p = new Point();
      Point2D.Double p2 = new Point2D.Double();
      win_to_png.transform(me.getPoint(), p);
      // Coordinates here are bitmap units. The x limits must stay in line with the button images
      // drawn at (10,238) and (252,238).
      if (p.getY() > 240) // scramble or restart button
      {
        if (p.getX() < 140) { dp.scramble(); repaint(); }
	if (p.getX() > 260) {
	  // Restart on a solved board moves to the next layout; otherwise it reloads the same one.
	  if (dp.countGood() == 100) game_select++;
	  dp.reset(game_select); repaint();
	  
	}
	return;
      }
      png_to_piv.transform(p, p2);
      int x = (int) Math.round(p2.getX());
      int y = (int) Math.round(p2.getY());
      // Squared distance to the nearest pivot centre, in cells. A limit of 0.1 is a radius of
      // about 0.32 cells, near 12 px.
      double r2 = (p2.getX() - x)*(p2.getX() - x) +
	(p2.getY() - y)*(p2.getY() - y);
      if (r2 >= 0.1) return; // too far away from the centre of a pivot
      if (dp.pivotAt(new Point(x,y)) == 0)
	repaint();
    }
  }

  public void init() {
    ready_to_go = 0;
    tile = new Image[4][4];
    tile[0][0] = fetchImage("images/tile0.png");
    tile[1][0] = fetchImage("images/tile1.png");
    tile[2][0] = fetchImage("images/tile2.png");
    tile[3][0] = fetchImage("images/tile3.png");
    bg = fetchImage("images/background.png");
    pivot = fetchImage("images/pivot.png");
    scramble = fetchImage("images/scramble.png");
    restart = fetchImage("images/restart.png");
  }

  public void start() {
    if (check_load != null) return; // started again: the board and its listener are already there
    check_load = new Thread(this);
    check_load.start();
  }

  public void stop() {
    return;
  }

  public void run() {
    try {
      // All images share ID 0, so this waits for every one of them.
      tracker.waitForID(0); // wait for all images to load
    } catch (InterruptedException ie) {
      return; // if unable to load images
    }
    // tf is never reset, so each rotate and translate adds one more quarter turn. tile[i][k] is
    // the base tile turned k times clockwise, matching Domino orientation k. For k = 1 a source
    // point (x,y) lands at (34-y, x), which fills 34 by 71.
    for (int i = 0; i < 4; i++) {
      tile[i][1] = new BufferedImage(34, 71, BufferedImage.TYPE_4BYTE_ABGR);
      Graphics2D gr = (Graphics2D)tile[i][1].getGraphics();
      AffineTransform tf = new AffineTransform();
      tf.rotate(Math.PI/2.0);
      tf.translate(0,-34);
      gr.setTransform(tf);
      gr.drawImage(tile[i][0], 0, 0, this);
      tile[i][2] = new BufferedImage(71, 34, BufferedImage.TYPE_4BYTE_ABGR);
      tf.rotate(Math.PI/2.0);
      tf.translate(-37,-34);
      gr = (Graphics2D) tile[i][2].getGraphics();
      gr.setTransform(tf);
      gr.drawImage(tile[i][0],0,0,this);
      tile[i][3] = new BufferedImage(34, 71, BufferedImage.TYPE_4BYTE_ABGR);
      tf.rotate(Math.PI/2.0);
      tf.translate(-37,-71);
      gr = (Graphics2D) tile[i][3].getGraphics();
      gr.setTransform(tf);
      gr.drawImage(tile[i][0], 0, 0, this);
    }
    dp = new DominoPatch();
    // Cell (x,y) draws at (15+37x, 17+37y). Pivot (x,y) is centred at (52+37x, 54+37y), the corner
    // its four cells share. png_to_piv inverts that, and the highlight is drawn 14 px up and left
    // of the centre.
    dom_to_png = new AffineTransform();
    dom_to_png.translate(15,17);
    dom_to_png.scale(37,37);
    piv_to_png = new AffineTransform();
    piv_to_png.translate(38,40);
    piv_to_png.scale(37,37);
    try {
      png_to_piv = new AffineTransform();
      png_to_piv.translate(52,54);
      png_to_piv.scale(37,37);
      png_to_piv = png_to_piv.createInverse();
    } catch (NoninvertibleTransformException nie) {
      System.exit(-1);
    }
    addMouseListener(new DomMouseAdapter());
    // Set only after dp, tiles and transforms exist, because paint draws the board only once this
    // is 1.
    ready_to_go = 1; // let the world know that everything is ready to go
    repaint(); // and tell it to draw it on the screen
  }

  /**
   * Paints without clearing the background first, to avoid flicker.
   */
  public void update(Graphics g) {
    paint(g);
  }

  public void paint(Graphics g) {
    Dimension d = getSize();
    g.setFont(new Font("SansSerif", Font.PLAIN, 20));
    /* Because we want to draw at 400 x 300, but the window might be
       bigger, we need two transforms (one from the screen coordinates
       to 400 x 300 and the other backwards */
    // Code to handle the acutal drawing should deal with 400 x 300
    Graphics2D g2d = (Graphics2D) g;
    AffineTransform orig_tf = g2d.getTransform();
    AffineTransform win_to_scr = new AffineTransform(orig_tf);
    // With an 800 by 600 window everything doubles, and win_to_png halves a click at (400,300) to
    // (200,150).
    win_to_scr.scale(d.width/400.0, d.height/300.0);
    AffineTransform tmp_tf = new AffineTransform();
    tmp_tf.scale(400.0/d.width, 300.0/d.height);
    win_to_png = tmp_tf; // image window pointer to buffer coordinates
    if (ready_to_go == 0) {
      g2d.setTransform(win_to_scr);
      g.setColor(Color.white);
      g.fillRect(0,0,d.width,d.height);
      g.setColor(Color.black);
      g.drawChars("Loading...".toCharArray(),0,10,160,140);
      g2d.setTransform(orig_tf);
      return;
    }
    if (offscreen == null) {
      offscreen = createImage(400,300);
    }
    Graphics og = offscreen.getGraphics();
    og.setClip(0,0,400,300);
    /* Draw the background bitmap */
    og.drawImage(bg, 0 , 0, this);
    Point tmp_pt = new Point();
    /* First the dominoes */
    for (int pos = 0; pos < 60; pos++) {
      Domino dom = dp.getDomino(pos);
      if (dom == null) continue; // not a domino
      dom_to_png.transform(dom.getPoint(), tmp_pt);
      // Only four colour tiles exist, so colours repeat every four.
      int colour = dom.getColour()%4;
      og.drawImage(tile[colour][dom.getOrientation()%4], (int) tmp_pt.getX(), (int) tmp_pt.getY(), this);
    }
    /* Put all the pivot highlights on */
    for (int pos = 0; pos < 60; pos++) {
      Point ppt = dp.getPivot(pos);
      if (ppt == null) continue; // not a pivot
      piv_to_png.transform(ppt, tmp_pt);
      og.drawImage(pivot, (int) tmp_pt.getX(), (int) tmp_pt.getY(), this);
    }
    /* Scramble button */
    og.drawImage(scramble, 10, 238, this);
    /* Restart button */
    og.drawImage(restart, 252, 238, this);
    og.dispose();
    /* Now copy this image onto the real screen (scaling up along the way */
    g2d.setTransform(win_to_scr);
    g2d.drawImage(offscreen, 0, 0, this);
    g.setColor(Color.black);
    // Drawn on the window graphics under the same scaling, so it lands between the buttons.
    String sc = "SCORE:" + dp.countGood();
    g.drawChars(sc.toCharArray(),0,sc.length(),145,270);
    g2d.setTransform(orig_tf);
  }


  /** Test driver - instantiates a window and puts it on the screen */
  public static void main(String[] args) {
    WindowAdapter w = new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    };

    Frame f = new Frame("Domino Patch");
    f.addWindowListener(w);
    // Outside a browser fetchImage falls back to the class loader, so images/ must be on the class
    // path.
    DominoPatchApp app = new DominoPatchApp();
    app.init();
    f.add("Center", app);
    f.pack();
    f.setSize(new Dimension(400,300));
    f.show();
    app.start();
  }

}
