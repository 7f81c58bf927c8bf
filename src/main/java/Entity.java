/*
 * Holds a moving sprite's place and speed as doubles and advances them by elapsed milliseconds.
 * Drawing and hit tests use the place truncated to whole pixels. The sprite is fetched once, at
 * construction, from the shared store, and each subclass decides what happens when it is hit.
 */
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * Anything that Game keeps in its entity list. Position is in pixels and movement in pixels per
 * second. Like the tiles, an entity is 25x25.
 */
public abstract class Entity {
    double x;
    double y;
    double dx;
    double dy;
    private Sprite sprite;

    public Entity(String ref, int x, int y) {
        this.sprite = SpriteStore.get().getSprite(ref);
        this.x = x;
        this.y = y;
    }

    /**
     * delta is in milliseconds, so 1000 moves the entity by one second of its movement.
     */
    public void move(long delta) {
        // The product is a double, so short frames still add fractions: with delta 20 and dx 150
        // this adds 3000 / 1000 = 3 pixels.
        x += (delta * dx) / 1000;
        y += (delta * dy) / 1000;
    }

    public void setHorizontalMovement(double dx) {
        this.dx = dx;
    }

    public void setVerticalMovement(double dy) {
        this.dy = dy;
    }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    public void draw(Graphics g) {
        sprite.draw(g, (int) x, (int) y);
    }

    public boolean collidesWith(Entity other) {
        // Both boxes start at the truncated place, so 49.9 and 74.9 are tested as 49 and 74, and
        // boxes that only touch at an edge do not intersect.
        return new Rectangle((int) x, (int) y, 25, 25).intersects(new Rectangle((int) other.x, (int) other.y, 25, 25));
    }

    public abstract void collidedWith(Entity other);

    /**
     * Runs for every entity in a frame after Game.updateLogic was called.
     */
    public void doLogic() {
    }
}
