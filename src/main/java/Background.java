/*
 * Loads one fixed background image through the sprite store and draws it at the canvas origin.
 */
import java.awt.Graphics;

public class Background {
    private Sprite sprite;
    private Game game;

    public Background(){
        sprite = SpriteStore.get().getSprite("sprites/industryBackground.png");
    }

    public void setGame(Game g){
        game =g;
    }

    public void draw(Graphics g){
        sprite.draw(g,0,0);
    }
}
