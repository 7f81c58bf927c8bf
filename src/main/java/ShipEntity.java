/**
 * The player's ship. Game moves it itself, so it only keeps the game it belongs to.
 */
public class ShipEntity extends Entity {
    private Game game;

    /**
     * Entity's constructor fetches the sprite for ref from the shared store and sets the pixel
     * place, and then the game is kept.
     */
    public ShipEntity(Game game, String ref, int x, int y) {
        super(ref, x, y);
        this.game = game;
    }

    public void collidedWith(Entity other) {
        // Walls, spikes, chasers and exits are tested by Game itself, so nothing here.
    }
}
