/*
 * Static 25 by 25 hazard tile whose sprite path is built from the direction string, so "Up" gives
 * sprites/spikeUp.png; the hit box is fixed at construction.
 */
import java.awt.Graphics;
import java.awt.Rectangle;

public class Spike {
    int x;
    int y;
    int width;
    int height;
    private Sprite sprite;
    private Rectangle hitBox;

    public Spike(Game game, int x, int y, String sprite) {
        this.x= x;
        this.y=y;
        this.width = 25;
        this. height = 25;
        // Create and initialize the sprite
        this.sprite = SpriteStore.get().getSprite("sprites/spike"+sprite+".png");
        // Built once from the constructor values, so later changes to x or y move the drawing but
        // not this rectangle.
        hitBox = new Rectangle(x,y,width,height);
    }

    public Rectangle hitBox(){
        return hitBox;
    }

    public int getX(){
        return x;
    }

    public int getY(){
        return y;
    }

    public void draw(Graphics g){
        sprite.draw(g,x,y);
    }
}
