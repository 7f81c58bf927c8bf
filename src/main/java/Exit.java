/*
 * Paints an exit tile with its own image at the whole-pixel place kept by Walls.
 */
import java.awt.Graphics;

/**
 * An exit is one 25x25 tile with the same hit box as a wall, drawn with its own image. Touching it
 * loads the next level.
 */
public class Exit extends Walls {
    private Sprite sprite = SpriteStore.get().getSprite("sprites/exit.png");

    public Exit(int x, int y) {
        super(x, y);
    }

    public void draw(Graphics g){
        sprite.draw(g,x,y);
    }
}
