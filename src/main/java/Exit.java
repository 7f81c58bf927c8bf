import java.awt.Graphics;
import java.awt.Rectangle;

public class Exit {
    int x;
    int y;
    int width;
    int height;
    private Rectangle hitBox;
    private Sprite sprite;

    /**
     * Each exit is one 25x25 tile at the given pixel position. Touching it loads the next level.
     */
    public Exit(int x, int y) {
        this.x= x;
        this.y=y;
        this.width = 25;
        this. height = 25;
        // Create and initialize the sprite
        sprite = SpriteStore.get().getSprite("sprites/exit.png");
        // The hit box is built once, so later changes to x or y do not move it.
        hitBox = new Rectangle(x,y,width,height);
    }

    public Rectangle hitBox(){
        return hitBox;
    }

    public void draw(Graphics g){
        sprite.draw(g,x,y);
    }
}
