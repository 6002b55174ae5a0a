import java.awt.Point;

/**
 * One grid cell as a piece: x 0-9, y 0-5, colour from the cell's high four bits.
 */
class Domino {
  int x, y;
  /** Direction of the top half of the domino. O=to the right, 1=down 2=left 3=up */
  int orientation; 
  int colour;
  Domino(int x, int y, int orientation, int colour) {
    this.x = x;
    this.y = y;
    this.orientation = orientation;
    this.colour = colour;
  }
  int getX() {
    return x;
  }
  int getY() {
    return y;
  }
  int getOrientation() {
    return orientation;
  }
  int getColour() {
    return colour;
  }
  Point getPoint() {
    return new Point(x,y);
  }
}
