/*
 * Caches sprites by classpath resource path in one shared instance, loading each image through
 * ImageIO the first time it is asked for.
 */
import java.io.IOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * The one store of sprites. Each classpath resource path is loaded once and the same Sprite is
 * handed out for it after that.
 */
public class SpriteStore {
    private static SpriteStore single = new SpriteStore();
    private HashMap<String, Sprite> sprites = new HashMap();

    public static SpriteStore get() {
        return single;
    }

    /**
     * Synchronized, so two threads asking for the same new path cannot both load it; a read
     * failure is rethrown unchecked, naming the path.
     */
    public synchronized Sprite getSprite(String ref) {
        if (!sprites.containsKey(ref)) {
            try {
                sprites.put(ref, new Sprite(ImageIO.read(SpriteStore.class.getClassLoader().getResource(ref))));
            } catch (IOException e) {
                throw new RuntimeException("Can't load " + ref, e);
            }
        }
        return sprites.get(ref);
    }
}
