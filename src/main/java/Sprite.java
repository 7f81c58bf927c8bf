/*
 * Wraps one image and paints it unscaled at a pixel place, passing no image observer to
 * Graphics.drawImage.
 */
import java.awt.Graphics;
import java.awt.Image;

/**
 * One loaded image. draw paints it with its top-left corner at the given pixel position.
 */
public class Sprite {
    private Image image;

    public Sprite(Image image) {
        this.image = image;
    }

    public void draw(Graphics g, int x, int y) {
        g.drawImage(image, x, y, null);
    }
}
