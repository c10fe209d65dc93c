/* A rectangle given by its top left corner and its size.
 */
public class Rect {
    // Coordinates of the top left corner
    int x      ;
    int y      ;
    // Size
    int width  ;
    int height ;

    public Rect () {
    }

    public Rect (Rect r) {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
    }

    // Two rectangles intersect when they share at least one pixel
    boolean intersects (Rect r) {
        return x < r.x + r.width && r.x < x + width &&
               y < r.y + r.height && r.y < y + height;
    }

    int area () {
        return width * height;
    }

    int right () {
        return x + width;
    }
}
