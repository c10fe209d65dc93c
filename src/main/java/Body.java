/* The Body class represents the simplest body for a game object, bounded by a
 * rectangle and has some additional data (type and Object).
 */
public class Body {
  // Coordinates and size of a body
  Rect bounds ; 
  // Type of body (various numeric values are possible)
  int type    ;
  // Object associated with the Body rectangle
  Object payload;
  // Arbitrary int value
  int index = -1;

  // Instance initialization
  public Body () {
      // A body with no arguments is a zero-sized rectangle at the origin.
      setBounds (0, 0, 0, 0);
  }


  public Body(int x, int y, int width, int height) {
      setBounds(x, y, width, height);
  }
  
  // Definition of coordinates
  private void setBounds(int x, int y, int width, int height) {
      bounds = new Rect();
      bounds.x = x;
      bounds.y = y;
      bounds.width = width;
      bounds.height = height ;
  }
}
