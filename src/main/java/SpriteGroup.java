import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/* A group of related sprites, each of the same kind, all treated in a similar
 * fashion (typically with respect to collisions).
 * sort() orders the sprites by the growing area of their bounding rectangle.
 */
class SpriteGroup {
    // Group identification
    int groupId ;
    // Draw order (lower values are drawn first)
    int layer   ;
    // Array of the sprites in a group
    Sprite2 [] sprites ; 
    
    // Realization
    SpriteGroup (int groupId, int layer) {
        // Remember the group identifier and the layer
        this.groupId = groupId;
        // sprites starts empty and is never null after construction.
        this.layer = layer;
        // Set up a new array of sprites
        sprites = new SpriteGroup.Sprite2 [0];
    } 


    /**
     * The array grows by exactly one on each add, copying every element, and insertion order is
     * kept.
     */
    void addSprite (Sprite2 s) {
        // new bigger array
        Sprite2 [] sprites2 = new Sprite2 [sprites.length + 1];
        // copy elements
        for (int i = 0; i < sprites.length; ++i)
            sprites2 [i] = sprites [i];
        // add new element
        sprites2 [sprites.length] = s;
        // replace array
        sprites = sprites2;
    }
    
    /**
     * An index at or above the length leaves the group unchanged. The remaining sprites keep their
     * order.
     */
    void removeSprite(int idx) {
        // Remove an element from the group with the given index
        if (sprites != null && idx < sprites.length) {
            // new smaller array
            Sprite2 [] ar = new Sprite2 [sprites.length - 1];
            // copy elements
            int t = 0;
            for (int i = 0; i < sprites.length; ++i) {
                if (i != idx){
                    ar [t] = sprites [i];
                    ++t;
                }
            }
            // replace array
            sprites = ar;
        }
    }
    
    /* Retrieve a vector of sprites from a group, intersecting with
     * a given rectangle and having a given kind.
     */
    Vector findSprites(Rect r, int kind) {
        // Find all the intersections
        Vector vec = new Vector();
        for (int i = 0; i < sprites.length; i++) {
            if ((sprites [i].kind == kind) &&
                    (r.intersects(sprites [i].collisionBox))) {
                vec.addElement(sprites [i]);
            }
        }
        return vec;
    }

    /* Retrieve the index of any sprite from a group, intersecting with
     * a given rectangle and having a given kind, -1 for none found.
     */
    int indexOfSprite(Rect r, int kind) {
        // Find the first intersection
        int index = -1;
        // Returns the first match in array order, which after sort() is the smallest by area.
        for (int i = 0; i < sprites.length; i++) {
            if ((sprites [i].kind == kind) &&
                    (r.intersects(sprites [i].collisionBox))) {
                index = i;
                break;
            }
        }
        return index;
    }

    // sort array by area
    public void sort () {
        bubbleSort(sprites);
    }
    
    private static void bubbleSort (Sprite2 [] a) {
        Sprite2 t;        
        for(int i = a.length-1; i > 0; i--)
            for(int j = 0; j < i; j++)
                if (a [j].bounds.area() > a [j+1].bounds.area()) {
                    t = a [j+1] ;
                    a [j+1] = a [j];
                    a [j] = t ;
                }
    }    

    /* A sprite is a complex object, which contains information about
     * its image (coordinates, sizes, image index if animated),
     * its position on the screen, where it should be
     * displayed, information about whether it is visible or not.
     */
    class Sprite2 {
        // Visible or not?
        boolean visible;
        // Animated?
        boolean animated;
        // Tiled?
        boolean tiled;
        // Sprite image identifier
        int imageId;
        // Sprite kind
        int kind;
        // Current image index
        int frame;
        // Animation image count
        int frameCount;
        // index of last animated frame 
        int lastFrame = -1;
        
        int spacing   ;
        int cellWidth ;
        int cellHeight;
        int stepsFlown ;
        
        // Position coordinates of a sprite
        Rect bounds;
        /* Collision rectangle is smaller than a bounds since some characters
         * are of irregular shape.
         */
        Rect collisionBox;
        // Image of the sprite and characteristics
        FrameBank.Frame imageData;
        // sprite tag object
        Object tag;
        
        // Instance initialisation
        Sprite2(int imageId, int kind, int x, int y) {
            // Create a sprite from an image
            // Position coordinates of a sprite
            bounds = new Rect();
            // Remember the image identifier
            this.imageId = imageId;
            // Remember the image kind
            this.kind = kind;
            // Define image bounding coordinates
            bounds.x = x;
            bounds.y = y;
            // Initialize the sprite
            initFromImage();
        }
        
        void initFromImage() {
            // Set the default values
            visible = true;
            // Initialize the sprite image
            this.imageData = GameMidlet.frameBank.getFrame(imageId);
            // Without a frame, collisionBox stays unset. Such a sprite must not be moved,
            // translated or tested for collisions.
            if (imageData == null) {
                return;
            }
            // Set the sprite bounding rectangle
            bounds.width = imageData.image.getWidth() * imageData.frameDelay;
            bounds.height = imageData.image.getHeight() * imageData.frameFlags;
            bounds.width /= imageData.anchorX;
            bounds.height /= imageData.anchorY;
            // Define the sprite collision rectangle
            collisionBox = new Rect(bounds);
            // Depending on the image, we should strech/shrink the coordinates
            collisionBox.x += imageData.frameX;
            collisionBox.y += imageData.frameY;
            // frameX and frameY inset the left and top edges, and frameWidth and frameHeight inset
            // the right and bottom. A width of 16 with frameX 2 and frameWidth 3 gives a collision
            // width of 11.
            collisionBox.width -= imageData.frameX + imageData.frameWidth;
            collisionBox.height -= imageData.frameY + imageData.frameHeight;
            // set d default image index
            frame = 0;
            // Count frames for this animated sprite
            frameCount = imageData.anchorX * imageData.anchorY;
            // check if sprite is animated
            animated = (frameCount > 1);
            // check if sprite is tiled
            tiled    = (imageData.frameDelay > 1 || imageData.frameFlags > 1);
        }
        
        /* Move a sprite to a new position, whose coordinates are
         * defined as parameters. It is supposed that the initial
         * position of the sprite is at the top left corner of
         * the screen.
         */
        void moveTo (int targetX, int targetY) {
            // Overwrite the sprite coordinates
            bounds.x = targetX ;
            bounds.y = targetY ;
            // Change also the collision rectangle coordinates
            collisionBox.x = targetX + imageData.frameX;
            collisionBox.y = targetY + imageData.frameY;
        }
        
        // Translate a sprite by a vector
        void translate (int translateX, int translateY) {
            bounds.x += translateX;
            collisionBox.x += translateX;
            bounds.y += translateY;
            collisionBox.y += translateY;
        }
        
        
        /* Place a sprite to the screen by drawing it to the back buffer.
         * If it is not visible (property visible is false) then the sprite
         * will be omitted.
         * If it is animated then its current frame is drawn; if it is tiled
         * then the image is repeated, otherwise the sprite is simply
         * displayed at a given position without any transformation.
         */
        void draw (Graphics bufferGraphics) {
            if (!visible) {
                return;
            }
            if (animated) {
                // Limit drawing to the sprite bounds
                bufferGraphics.setClip( bounds.x , 
                		                  bounds.y, 
                		                  bounds.width, 
                		                  bounds.height);
                // Number of frames in one row of the image
                int count = imageData.image.getWidth() / bounds.width;
                // Render the requested frame
                bufferGraphics.drawImage(imageData.image, 
                		                 bounds.x - (frame % count) * bounds.width, 
                		                 bounds.y - (frame / count) * bounds.height, 
              		                    (Graphics.LEFT | Graphics.TOP));
                // Reset the clip back to default
                bufferGraphics.setClip(0, 0, 128, 128);

            } else {
                if (tiled) {
                    // Draws frameDelay columns by frameFlags rows of the whole image, with no
                    // clipping.
                    int tilesX = imageData.frameDelay;
                    int tilesY = imageData.frameFlags;
                    for (int tx = 0; tx < tilesX; ++tx) {
                        for (int ty = 0; ty < tilesY; ++ty) {
                            bufferGraphics.drawImage(imageData.image, 
                            		                 bounds.x + tx * imageData.image.getWidth(), 
                            		                 bounds.y + ty * imageData.image.getHeight(), 
                            		                 (Graphics.LEFT | Graphics.TOP));
                        }
                    }
                } else { 
                    bufferGraphics.drawImage(imageData.image, 
                    		                 bounds.x, 
                    		                 bounds.y, 
                    		                 (Graphics.LEFT | Graphics.TOP));
                }
            }
        }


    }

}
