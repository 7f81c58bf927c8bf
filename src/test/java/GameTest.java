/*
 * Drives the running game end to end: tests read and write Game's private fields by name through
 * reflection, post key events on the event thread and check real screen pixels with a Robot. The
 * helpers build on each other: start finds the window, startLevelZero types the first key,
 * nextLevel flies the ship into an exit, and placeShip pauses, moves the ship and resumes. board
 * and file turn the live tiles and a level file into the same sorted lines, so a whole level
 * compares in one equals call. The last three tests call Game's static file helpers and Chaser
 * directly, with no window.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each game test starts the game through Game.main on a thread of its own, under a real display,
 * and gives the Game canvas its keys as AWT events. The loop has no pause, so every check waits
 * for the state it expects, up to a time-out.
 */
public class GameTest {
    /**
     * put looks for this colour at the ship's centre pixel to know that a frame drew the ship.
     */
    private static final Color SHIP = new Color(0xf0f0f0);
    private Thread loop;
    private JFrame frame;
    private Game game;

    @AfterEach
    void stop() throws Exception {
        // game stays null when start never found the window, so there is nothing to stop.
        if (game == null) return;
        set(game, "gameRunning", false);
        // The loop's thread is joined for up to ten seconds before the window is disposed.
        loop.join(10000);
        frame.dispose();
    }

    @Test
    void startOpensTheTitledWindowWithPressAnyKey() throws Exception {
        // start waits for the Press any key text.
        start();
        // The size is the canvas's own, not the frame's.
        assertEquals("Drone Dash", frame.getTitle());
        assertEquals(1000, game.getWidth());
        assertEquals(800, game.getHeight());
        assertTrue((Boolean) get(game, "waitingForKeyPress"));
        assertTrue(shows(new Color(0x3a4450), 5, 5, 1, 1), "the background");
    }

    @Test
    void firstTypedKeyStartsLevelZeroFromItsFile() throws Exception {
        start();
        // The loop's thread builds the board, so no list changes under a frame it is running.
        List<Thread> builders = new ArrayList<>();
        set(game, "entities", new ArrayList<Entity>() {
            public boolean add(Entity e) {
                builders.add(Thread.currentThread());
                return super.add(e);
            }
        });
        type();
        waitFor(() -> board().equals(file(0)), "level 0 as level0.txt has it");
        // Equality with a one-item list also proves that entities got exactly one add during the
        // build.
        assertEquals(List.of(loop), builders);
        // 50,725 is tile column 2, row 29 at 25 pixels a tile.
        assertEquals(50.0, ship().x);
        assertEquals(725, ship().getY());
    }

    @Test
    void heldKeysStrafeWithMomentumThrustAndFallAndTheEdgeBounces() throws Exception {
        startLevelZero();
        press(KeyEvent.VK_D);
        // Passing 60 from the start at 50 shows that D moves the ship right.
        waitFor(() -> ship().x > 60, "a strafe to the right");
        release(KeyEvent.VK_D);
        double x = ship().x;
        // With no key held, x must still rise by more than 5 pixels.
        waitFor(() -> ship().x > x + 5, "the ship going on after the key is let go");
        press(KeyEvent.VK_LEFT);
        // The bounce shows only as the ship moving right again while it is still within 25 pixels
        // of the left side.
        waitFor(() -> ship().dx > 0 && ship().x < 25, "the left edge bouncing the ship back");
        release(KeyEvent.VK_LEFT);
        press(KeyEvent.VK_W);
        waitFor(() -> ship().y < 700, "a thrust up");
        release(KeyEvent.VK_W);
        // A positive dy means the ship has turned to falling.
        waitFor(() -> ship().dy > 0, "a fall once up is let go");
    }

    @Test
    void wallsLandTheShipBounceItFromBelowAndStopItFromTheSide() throws Exception {
        startLevelZero();
        // The ledge of level 0 is tile row 24, columns 1 to 4: pixels 25 to 125 across, 600 down.
        placeShip(50, 500);
        // 575 is 600 less the ship's 25 pixel height, so the ship rests exactly on top of the
        // ledge.
        waitFor(() -> ship().y == 575, "the ship landed on the ledge");
        placeShip(50, 725);
        press(KeyEvent.VK_UP);
        // 625 is the ledge's bottom edge, 600 + 25, where the rising ship's top is stopped.
        waitFor(() -> ship().y == 625, "the ship stopped under the ledge");
        waitFor(() -> ship().dy > 0, "the ship bounced down");
        release(KeyEvent.VK_UP);
        // The wall at tile column 12 stands on the floor, its face at pixel 300.
        placeShip(200, 725);
        press(KeyEvent.VK_RIGHT);
        // 275 = 300 - 25 puts the ship's right side on the wall's face.
        waitFor(() -> ship().x == 275, "the ship snapped flush to the wall");
    }

    @Test
    void aSpikeKillsAndTwoTypedKeysRestartTheSameLevel() throws Exception {
        startLevelZero();
        // The spikes are on level 1, which is reached through level 0's exit.
        nextLevel();
        // Level 1 has upward spikes at tile columns 12 and 13 on the floor.
        placeShip(250, 725);
        press(KeyEvent.VK_RIGHT);
        waitFor(() -> "You died! Try again?".equals(get(game, "message")), "the death message");
        release(KeyEvent.VK_RIGHT);
        // Death empties the wall and entity lists before any key is typed.
        waitFor(() -> ((List) get(game, "walls")).isEmpty() && ((List) get(game, "entities")).isEmpty(),
                "a cleared board");
        type();
        // Lets the first typed key be handled on the event thread before the check that the game
        // still waits.
        EventQueue.invokeAndWait(() -> { });
        assertTrue((Boolean) get(game, "waitingForKeyPress"), "one key after the first game is not enough");
        // The second key rebuilds level 1, not level 0, as both the tiles and the level field
        // show.
        type();
        waitFor(() -> board().equals(file(1)), "level 1 built again");
        assertEquals(1, get(game, "level"));
    }

    @Test
    void aChaserSteersWhileNearDriftsWhileFarAndKills() throws Exception {
        startLevelZero();
        nextLevel();
        Chaser chaser = ((List<Chaser>) get(game, "chasers")).get(0);
        // It starts at 100,100 and the ship at 50,725.
        waitFor(() -> chaser.x < 99 && chaser.y > 101, "the chaser steering toward the ship");
        placeShip(950, 725);
        // strafeY is read once, so the later value can be compared with it.
        double strafe = (Double) get(chaser, "strafeY");
        waitFor(() -> (Double) get(chaser, "strafeY") < strafe, "the chaser slowing beyond 800 pixels");
        // 20 pixels below the chaser, the two 25 pixel boxes overlap.
        placeShip(chaser.getX(), chaser.getY() + 20);
        waitFor(() -> "You died! Try again?".equals(get(game, "message")), "the death message");
    }

    @Test
    void exitsLeadThroughEveryLevelToTheWinAndBackToLevelZero() throws Exception {
        startLevelZero();
        // Levels 1 to 7 are each left through their first exit, with level 3's start place checked
        // on the way.
        for (int level = 1; level < 8; level++) {
            nextLevel();
            // 100,200 is tile column 4, row 8.
            if (level == 3)
                waitFor(() -> ship().x == 100 && ship().getY() == 200, "the ship starting at 100,200");
        }
        // Leaving level 7 wins; nextLevel skips its tile check there, since no level 8 file
        // exists.
        nextLevel();
        waitFor(() -> "You win! Try again?".equals(get(game, "message")) && ((List) get(game, "walls")).isEmpty(),
                "the win message over a cleared board");
        // The win sets level back to 0 before any key is typed.
        assertEquals(0, get(game, "level"));
        // Two typed keys are needed after a finished game, as in the spike test.
        type();
        type();
        waitFor(() -> board().equals(file(0)) && !(Boolean) get(game, "waitingForKeyPress"), "level 0 again");
    }

    @Test
    void pauseStopsEverythingAndPlayGoesOnFromThere() throws Exception {
        startLevelZero();
        nextLevel();
        Chaser chaser = ((List<Chaser>) get(game, "chasers")).get(0);
        Entity ship = ship();
        waitFor(() -> chaser.y > 101, "the chaser moving");
        togglePause(true);
        // Each ship place that is shown proves that more frames were drawn while paused.
        put(400, 300);
        // Taken after the first shown frame, so the two later puts prove that more frames ran and
        // changed none of these.
        double x = chaser.x, y = chaser.y, fall = ship.dy;
        put(500, 300);
        put(600, 300);
        assertEquals(x, chaser.x);
        assertEquals(y, chaser.y);
        // The ship's vertical speed holds too, so no fall is added while paused.
        assertEquals(fall, ship.dy);
        togglePause(false);
        waitFor(() -> chaser.y != y && ship.y > 300, "the chaser and the ship moving again");
        // The same ship object shows that resuming kept the board rather than building it again.
        assertSame(ship, ship());
        assertEquals(1, get(game, "level"));
    }

    @Test
    void getFileContentsReadsTheSubFolderThenTheRootAndGivesNullForAMissingFile() {
        String[] level = Game.getFileContents("level0.txt");
        // Level files have 32 rows, and the last one is wall across all 40 columns.
        assertEquals(32, level.length);
        assertEquals("1111111111111111111111111111111111111111", level[31]);
        // The bare name and the subFolder path give equal lines.
        assertArrayEquals(Game.getFileContents("level1.txt"), Game.getFileContents("subFolder/level1.txt"));
        // A missing file prints its error and gives null; printed catches both output streams.
        assertEquals("File Input Error", printed(() -> assertNull(Game.getFileContents("level8.txt"))));
    }

    @Test
    void writeArrayToFileEndsEachLineAndReportsAFailure(@TempDir File dir) throws Exception {
        File file = new File(dir, "lines.txt");
        Game.writeArrayToFile(file.getPath(), new String[] {"0101", "wasd"});
        // Every line ends in a newline, the last one included.
        assertEquals("0101\nwasd\n", Files.readString(file.toPath()));
        // Writing to a folder path fails, and the failure is printed, not thrown.
        assertTrue(printed(() -> Game.writeArrayToFile(dir.getPath(), new String[] {"x"}))
                .startsWith("File Write Error"));
    }

    @Test
    void chaserSignalAndDriftStopAtTheLimits() {
        Chaser bottom = new Chaser(500, 775);
        // A target below keeps y at 775, the lowest place where a 25 pixel chaser fits in 800.
        bottom.signal(500, 800);
        assertEquals(775.0, bottom.y);
        Chaser right = new Chaser(975, 500);
        right.signal(1000, 500);
        // x moves before the bounds test, so it passes 975 by one step; the stop then holds it.
        assertEquals(975.00001, right.x, 1e-9);
        right.drift();
        assertEquals(975.00001, right.x, 1e-9);

        // Ten thousand signals toward a far point on the same row build up speed before it drifts.
        Chaser chaser = new Chaser(470, 400);
        for (int i = 0; i < 10000; i++) chaser.signal(2000, 400);
        double x = chaser.x;
        chaser.drift();
        // step is the first drift step; the second, chaser.x - x - step, must be smaller.
        double step = chaser.x - x;
        chaser.drift();
        assertTrue(chaser.x - x - step < step, "drift slows");
        for (int i = 0; i < 2000; i++) chaser.drift();
        // After 2000 more drifts it has coasted up to the right limit of 975 but never past it.
        assertTrue(chaser.x <= 975 && chaser.x > 974.8, "drift stops before 975: " + chaser.x);
        // Signalling along one row leaves y untouched.
        assertEquals(400.0, chaser.y);
    }

    private void start() throws Exception {
        // A daemon thread does not keep the JVM running if the loop never ends.
        loop = new Thread(() -> Game.main(new String[0]));
        loop.setDaemon(true);
        loop.start();
        // Takes the first displayable JFrame with content, treats its first component as the
        // canvas, and waits for white pixels in the band of the Press any key text.
        waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isDisplayable() && f instanceof JFrame
                        && ((JFrame) f).getContentPane().getComponentCount() > 0) {
                    frame = (JFrame) f;
                    game = (Game) frame.getContentPane().getComponent(0);
                    return shows(Color.white, 440, 385, 120, 17);
                }
            return false;
        }, "the window with the Press any key text");
    }

    private void startLevelZero() throws Exception {
        start();
        type();
        waitFor(() -> board().equals(file(0)), "level 0");
    }

    /** Puts the ship beside the first exit, flies it in and waits for the next level's tiles. */
    private void nextLevel() throws Exception {
        // The level is read first so the wait can see it change.
        int level = (Integer) get(game, "level");
        Exit exit = ((List<Exit>) get(game, "exit")).get(0);
        // One tile left of the exit, so flying right enters it at once.
        placeShip(exit.x - 25, exit.y);
        press(KeyEvent.VK_RIGHT);
        waitFor(() -> (Integer) get(game, "level") != level, "the next level");
        release(KeyEvent.VK_RIGHT);
        // Level 7 leads to the win, which has no file to compare.
        if (level < 7)
            waitFor(() -> board().equals(file(level + 1)), "level " + (level + 1) + " as its file has it");
    }

    /** Pauses, sets the ship's place as a player who flew there would have it, and plays on. */
    private void placeShip(int x, int y) throws Exception {
        togglePause(true);
        put(x, y);
        togglePause(false);
    }

    /**
     * P only flips the pause, so the caller names the state it expects; asking for the state
     * already set flips it the wrong way and times out.
     */
    private void togglePause(boolean paused) throws Exception {
        press(KeyEvent.VK_P);
        release(KeyEvent.VK_P);
        waitFor(() -> (Boolean) get(game, "isPaused") == paused, "the pause " + (paused ? "on" : "off"));
    }

    /** While paused, moves the ship and waits until a frame shows it there. */
    private void put(int x, int y) throws Exception {
        // Fetched once, so every try writes to the same ship object.
        Entity ship = ship();
        waitFor(() -> {
            // Written only when the place differs, so the place is set again if a frame moves it
            // between tries.
            if (ship.x != x || ship.y != y) {
                ship.x = x;
                ship.y = y;
            }
            // x + 12, y + 12 is the centre pixel of the 25 by 25 ship.
            return shows(SHIP, x + 12, y + 12, 1, 1);
        }, "the ship shown at " + x + "," + y);
    }

    /** The tiles built now, one line per tile, as a level file would code them. */
    private List<String> board() {
        List<String> tiles = new ArrayList<>();
        // Each list is copied before it is walked; a change from the loop's thread during the copy
        // throws, and waitFor tries again. Pixels become tiles by dividing by 25, so 600 becomes
        // row 24.
        for (Walls w : new ArrayList<Walls>((List) get(game, "walls"))) tiles.add("1 " + w.x / 25 + " " + w.y / 25);
        for (Spike s : new ArrayList<Spike>((List) get(game, "spikes"))) {
            // A spike's direction shows only in which shared sprite it holds: Up is w, Right d,
            // Down s and Left a. Comparing by identity works because SpriteStore hands out one
            // Sprite for each path.
            String code = "wdsa";
            String[] names = {"Up", "Right", "Down", "Left"};
            for (int i = 0; i < 4; i++)
                if (get(s, "sprite") == SpriteStore.get().getSprite("sprites/spike" + names[i] + ".png"))
                    tiles.add(code.charAt(i) + " " + s.x / 25 + " " + s.y / 25);
        }
        // Chasers move, so their place is rounded to the nearest tile: 100.4 / 25 rounds to 4.
        for (Chaser c : new ArrayList<Chaser>((List) get(game, "chasers")))
            tiles.add("4 " + Math.round(c.x / 25) + " " + Math.round(c.y / 25));
        for (Exit e : new ArrayList<Exit>((List) get(game, "exit"))) tiles.add("9 " + e.x / 25 + " " + e.y / 25);
        // Sorting makes the comparison ignore the order in which the lists were filled.
        tiles.sort(null);
        return tiles;
    }

    private static List<String> file(int level) {
        String[] lines = Game.getFileContents("level" + level + ".txt");
        List<String> tiles = new ArrayList<>();
        // Walks the 40 by 32 grid and keeps each cell coded as a tile, as a line such as "1 12
        // 29"; every other character is skipped.
        for (int y = 0; y < 32; y++)
            for (int x = 0; x < 40; x++)
                if ("1wdsa49".indexOf(lines[y].charAt(x)) >= 0) tiles.add(lines[y].charAt(x) + " " + x + " " + y);
        tiles.sort(null);
        return tiles;
    }

    private Entity ship() {
        return (Entity) get(game, "ship");
    }

    /** Whether the screen shows the colour anywhere in the area, given in the canvas's pixels. */
    private boolean shows(Color color, int x, int y, int width, int height) {
        Point p = game.getLocationOnScreen();
        BufferedImage image;
        try {
            image = new Robot().createScreenCapture(new Rectangle(p.x + x, p.y + y, width, height));
        } catch (AWTException e) {
            throw new RuntimeException(e);
        }
        // An exact RGB match on any one pixel in the area is enough.
        for (int i = 0; i < width; i++)
            for (int j = 0; j < height; j++)
                if (image.getRGB(i, j) == color.getRGB()) return true;
        return false;
    }

    private void type() {
        // A KEY_TYPED event carries a character and no key code.
        post(KeyEvent.KEY_TYPED, KeyEvent.VK_UNDEFINED, 'x');
    }

    private void press(int key) {
        post(KeyEvent.KEY_PRESSED, key, KeyEvent.CHAR_UNDEFINED);
    }

    private void release(int key) {
        post(KeyEvent.KEY_RELEASED, key, KeyEvent.CHAR_UNDEFINED);
    }

    /** Gives the canvas a key event on the event thread, as a window with focus would. */
    private void post(int id, int key, char c) {
        // invokeLater returns at once; events posted in turn still reach the canvas in that order,
        // since the event thread runs them one at a time.
        EventQueue.invokeLater(() -> game.dispatchEvent(new KeyEvent(game, id, System.currentTimeMillis(), 0, key, c)));
    }

    private static String printed(Runnable r) {
        // While r runs, System.out and System.err go to one buffer; both are put back even if r
        // throws, and the text comes back trimmed.
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes));
        // setErr gets the new System.out, so error output joins the same buffer.
        System.setErr(System.out);
        try {
            r.run();
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return bytes.toString().trim();
    }

    private static void waitFor(BooleanSupplier state, String what) throws InterruptedException {
        // Polls every millisecond for up to 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            try {
                if (state.getAsBoolean()) return;
            } catch (RuntimeException e) {
                // The lists change under the loop's thread; look again.
            }
            // The time-out is checked after the try, so a state that keeps throwing also times
            // out.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(1);
        }
    }

    private static Object get(Object o, String name) {
        try {
            // getDeclaredField looks only at the object's own class, so a field declared in a
            // superclass is not found.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void set(Object o, String name, Object value) throws Exception {
        // Unlike get, reflection failures stay checked and pass up to the test.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
