import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * The window, the level grid, input flags and the frame loop. The loop starts from the constructor
 * and runs while gameRunning stays true.
 */
public class Game extends Canvas {
    //Constants
    final double G = 9.8;
    //Tile system
    private int level = 0;
    /**
     * Indexed [x][y]. There are 40 columns and 32 rows of 25-pixel tiles, which fill the 1000x800
     * area.
     */
    private int[][] tiles = new int[40][32];
    private ArrayList<Walls> walls = new ArrayList();
    private ArrayList<Exit> exit = new ArrayList();
    private ArrayList<Spike> spikes = new ArrayList();
    private ArrayList<Chaser> chasers = new ArrayList();
    // The stratergy that allows us to use accelerate page flipping
    private BufferStrategy strategy;
    /**
     * This starts true, so nothing moves until the first key is typed.
     */
    private boolean waitingForKeyPress = true;
    // the flags
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean upPressed = false;
    private boolean isPaused = false;
    //the loop
    private boolean gameRunning = true;

    // the list of entities in the game
    private ArrayList<Entity> entities = new ArrayList();

    // the list of  entities that need to be removed from the game this loop
    private ArrayList<Entity> removeEntities = new ArrayList();

    //Attributes
    private Entity ship;
    /**
     * Velocity is shipSpeed*G*(ticks/1000). For example, 10 ticks gives 20*9.8*0.01 = 1.96 pixels
     * per second.
     */
    private double shipSpeed = 20;
    private String message ="";

    private boolean logicRequiredThisLoop = false;
    private int timeFalling =0;
    private int timeStrafing = 0;
    public boolean onWall =false;
    public boolean hittingWall = false;

    public final int GAMEWIDTH = 1000;
    public final int GAMEHEIGHT = 800;
    /**
     * Dividing a tick counter by -1.3 reverses it and damps it. For example, 13 becomes -10 after
     * the int cast truncates toward zero.
     */
    private static final double BOUNCINESS = 1.3;


    private Background background = new Background();

    public Game() {
        // create a frame to contain our game
        JFrame container = new JFrame("Drone Dash");
        JPanel panel = (JPanel) container.getContentPane();
        panel.setPreferredSize(new Dimension(GAMEWIDTH, GAMEHEIGHT));
        panel.setLayout(null);
        setBounds(0, 0, GAMEWIDTH, GAMEHEIGHT);
        panel.add(this);
        // All painting comes from the loop through the buffer strategy, so AWT repaint requests
        // are ignored.
        setIgnoreRepaint(true);
        container.pack();
        container.setResizable(false);
        container.setVisible(true);

        container.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        addKeyListener(new KeyInputHandler());
        // request the focus so key events come to our frame
        requestFocus();
        // create the buffering strategy which will allow AWT
        // to manage our accelerated graphics
        createBufferStrategy(2);
        strategy = getBufferStrategy();

        initEntities();
        // This call does not return while gameRunning is true, so new Game() blocks here.
        gameLoop();


    }

    /**
     * Initialise the starting state of the entities (ship, walls, spikes,
     * chasers and exits) from the current level file. The ship will be
     * added to the overall list of entities in the game.
     */
    private void initEntities() {
        //Set state
        ship = new ShipEntity(this, "sprites/ship.png", 50, 725);

        // The ship must be first. The loop treats entities.get(0) as the player and moves only
        // index 1 onward itself.
        entities.add(ship);
        String[] fileContents=null;
        try {
            // If an exception is thrown while loading the level, the program exits.
            fileContents = getFileContents("level"+ level+".txt");
        }catch (Exception e){
            System.exit(0);
        }

        // Each level file needs at least 32 lines of at least 40 characters. The letters w, d, s
        // and a become spike codes 99 to 96. Other characters take their numeric value, so a digit
        // maps to itself.
        for(int x =0; x<40; x++){
            for(int y =0; y<32; y++){
                if(fileContents[y].charAt(x)=='w') {
                    tiles[x][y] = 99;
                }else if(fileContents[y].charAt(x)=='d') {
                    tiles[x][y] = 98;
                }else if(fileContents[y].charAt(x)=='s'){
                    tiles[x][y] = 97;
                }else if(fileContents[y].charAt(x)=='a'){
                    tiles[x][y] = 96;
                }else {tiles[x][y] = Character.getNumericValue(fileContents[y].charAt(x));}
            }
        }

        // Code 1 makes a wall, 4 a chaser, 9 an exit and 99 to 96 spikes facing up, right, down
        // and left. Other codes make nothing. Pixel position is the tile index times 25.
        for(int y =0; y<32; y++){
            for(int x =0; x<40; x++){
                if(tiles[x][y] ==1){
                    Walls wall = new Walls(x*25,y*25);
                    walls.add(wall);
                }
                if(tiles[x][y] ==99){
                    Spike spike = new Spike(this,x*25,y*25,"Up");
                    spikes.add(spike);
                }
                if(tiles[x][y] ==98){
                    Spike spike = new Spike(this,x*25,y*25,"Right");
                    spikes.add(spike);
                }
                if(tiles[x][y] ==97){
                    Spike spike = new Spike(this,x*25,y*25,"Down");
                    spikes.add(spike);
                }
                if(tiles[x][y] ==96){
                    Spike spike = new Spike(this,x*25,y*25,"Left");
                    spikes.add(spike);
                }
                if(tiles[x][y] ==4){
                    Chaser chaser = new Chaser(x*25, y*25);
                    chasers.add(chaser);
                }
                if(tiles[x][y] ==9){
                    Exit newExit = new Exit(x*25, y*25);
                    exit.add(newExit);
                }
            }
        }

    }

    /**
     * Notification from a game entity that the logic of the game
     * should be run at the next opportunity (normally as a result of some
     * game event)
     */
    public void updateLogic() {
        // This only sets a flag. doLogic runs for every entity after the collision pass of the
        // current frame.
        logicRequiredThisLoop = true;
    }


    /**
     * Remove an entity from the game. The entity removed will
     * no longer move or be drawn.
     *
     * @param entity The entity that should be removed
     */
    public void removeEntity(Entity entity) {
        // Removal is deferred until after the collision pass, so the entity list is not changed
        // while it is being iterated.
        removeEntities.add(entity);
    }

    /**
     * Notification that the player has died.
     */
    public void notifyDeath() {
        message = "You died! Try again?";
        // While waiting, the loop calls reset every frame, so the board stays empty until the game
        // restarts.
        waitingForKeyPress = true;
    }

    /**
     * Notification that the player has won
     */
    public void notifyWin() {
        message = "You win! Try again?";
        // The touched exit goes at once, so the vertical pass of the same frame can't count it again.
        exit.clear();
        waitingForKeyPress = true;
    }

    /**
     * The main game loop.
     */
    public void gameLoop() {

        long lastLoopTime = System.currentTimeMillis();
        boolean level3StartPending = true;

        while (gameRunning) {

            //Setup
            long delta = System.currentTimeMillis() - lastLoopTime;
            lastLoopTime = System.currentTimeMillis();
            Graphics2D g = (Graphics2D) strategy.getDrawGraphics();
            g.setColor(Color.black);
            g.fillRect(0, 0, GAMEWIDTH, GAMEHEIGHT);
            background.draw(g);

            double deltaSeconds = delta / 1000.0;
            // These are the distances for this frame. They are tested against the next position
            // before the ship is moved.
            double dx = ship.dx*deltaSeconds;
            double dy = ship.dy*deltaSeconds;

            // Physics runs only while playing and not paused. Pausing freezes everything without
            // resetting it.
            if (!waitingForKeyPress &&!isPaused) {
                // A typed key only ends the waiting. The board is built here, on the loop's thread,
                // so no list changes under a frame.
                if (entities.isEmpty()) startGame();
                //Set Collisions
                Entity player = entities.get(0);
                hittingWall = false;
                onWall = false;
                 // The horizontal move is resolved first. The vertical test then uses the updated
                 // x, which lets the ship slide along a wall instead of sticking to it.
                 if(dx!=0) {
                    Rectangle futureH = new Rectangle((int)(player.x+dx),(int)player.y,25,25);
                     // A rise in level means an exit was touched. Reaching 8 counts as a win and
                     // wraps back to level 0, so the levels are 0 to 7.
                     int pLevel =level;
                    for(Exit e: exit){
                        Rectangle exi = e.hitBox();
                        if(futureH.intersects(exi)){
                            level+=1;
                            if(level ==8) {
                                notifyWin();
                                level = 0;
                            }
                            break;
                        }
                    }
                     // Spikes are tested only on the horizontal move, and a hit ends the game
                     // through the waiting state.
                     for(Spike spike: spikes){
                         Rectangle s = spike.hitBox();
                         if(futureH.intersects(s)) {
                             notifyDeath();
                         }
                     }
                     // startGame rebuilds every list, so the wall test below runs against the new
                     // level.
                     if(level > pLevel){
                         startGame();
                     }
                     for (Walls wall: walls) {
                         Rectangle w = wall.hitBox();
                         if (futureH.intersects(w)) {
                             if (dx > 0) {
                                 // This snaps the ship flush against the wall face. 25 is the ship
                                 // size.
                                 player.x = w.x - 25;

                             } else {
                                 player.x = (w.x) + w.width;
                             }
                             player.dx = 0;
                             hittingWall = true;
                             dx = 0;
                             break;
                         }
                     }
                }
                // When blocked, x has already been snapped, so adding dx would push the ship into
                // the wall.
                if(!hittingWall)
                    player.x+= dx;
                if(dy!=0) {
                    Rectangle futureV = new Rectangle((int)(player.x),(int)(player.y+dy),25,25);

                    int pLevel =level;
                    for(Exit e: exit){
                        Rectangle exi = e.hitBox();
                        if(futureV.intersects(exi)){
                            level+=1;
                            if(level ==8) {
                                notifyWin();
                                level = 0;
                            }
                            break;
                        }
                    }
                    if(level > pLevel){
                        startGame();
                    }
                    // A downward hit lands the ship and clears the fall counter. An upward hit
                    // against a ceiling reverses the counter.
                    for (int wall = 0; wall<walls.size(); wall++) {
                        Rectangle w = walls.get(wall).hitBox();
                        if (futureV.intersects(w)) {
                            if (dy > 0) {
                                player.y = w.y -25;
                                onWall = true;
                                dy= 0;
                                timeFalling=0;
                            } else {
                                player.y = (w.y) + w.height;
                                // For example, rising at -13 ticks turns into falling at 10 ticks.
                                timeFalling = (int)(timeFalling/-BOUNCINESS);
                            }
                            dy= 0;
                            break;
                        }

                    }
                }
               player.y+= dy;

                // Clamp to the world area. Touching the floor counts as standing on a wall.
                if (player.x < 0) {
                    player.x = 0;
                    player.dx = 0;
                } else if (player.x > GAMEWIDTH - 25) {
                    player.x = GAMEWIDTH - 25;
                    player.dx = 0;
                }


                if (player.y < 0) {
                    player.y = 0;
                    player.dy = 0;
                } else if (player.y > GAMEHEIGHT - 25) {
                    player.y = GAMEHEIGHT - 25;
                    player.dy = 0;
                    timeFalling =0;
                    onWall = true;
                }

                // The hit test uses the chaser's position from before this frame's signal or
                // drift. A chaser follows only while within 800 pixels on both axes.
                for (int i = 0; i < chasers.size(); i++) {
                    double cX = chasers.get(i).getX();
                    double cY = chasers.get(i).getY();
                    Rectangle c = new Rectangle((int)cX,(int)cY,25,25);
                    Rectangle p = new Rectangle((int)player.x,(int)player.y, 25,25);

                    double xDist = cX-player.getX();
                    double yDist = cY-player.getY();
                    if(Math.abs(xDist)<800&&Math.abs(yDist)<800)
                         chasers.get(i).signal(player.getX(),player.getY());
                     else chasers.get(i).drift();
                    if(p.intersects(c))
                        notifyDeath();
                }

                // Index 1 skips the player, whose position was already set by the collision code
                // above.
                for (int i = 1; i < entities.size(); i++) {
                    entities.get(i).move(delta);
                }
            } else {
                // waitingForKeyPress is true
                if (waitingForKeyPress) {
                    reset();
                    // On level 3 the ship starts at (100,200). level3StartPending makes this happen
                    // only the first time level 3 is reached.
                    if(level ==3 && level3StartPending) {
                        ship.x = 100;
                        ship.y = 200;
                        level3StartPending =false;
                    }
                }
            }
            // Draw the Level
            for (int i = 0; i < entities.size(); i++) {
                Entity entity = entities.get(i);
                entity.draw(g);
            }
            for (int i = 0; i < walls.size(); i++) {
                Walls wall = walls.get(i);
                wall.draw(g);
            }
            for (int i = 0; i < exit.size(); i++) {
                Exit e = exit.get(i);
                e.draw(g);
            }
            for (int i = 0; i < spikes.size(); i++) {
                Spike s = spikes.get(i);
                s.draw(g);
            }
            for (int i = 0; i < chasers.size(); i++) {
                Chaser c = chasers.get(i);
                c.draw(g);
            }
            // Each pair is tested once, and both sides are told about the collision.
            for (int i = 0; i < entities.size(); i++) {
                for (int j = i + 1; j < entities.size(); j++) {
                    Entity me = entities.get(i);
                    Entity him = entities.get(j);

                    if (me.collidesWith(him)) {
                        me.collidedWith(him);
                        him.collidedWith(me);
                    }
                }
            }
            // This runs after the collision pass so the loops above see a stable list.
            entities.removeAll(removeEntities);
            removeEntities.clear();
            if (logicRequiredThisLoop) {
                for (int i = 0; i < entities.size(); i++) {
                    Entity entity = entities.get(i);
                    entity.doLogic();
                }
                logicRequiredThisLoop = false;
            }

            // if we're waiting for an "any key" press then draw the
            // current message

            if (waitingForKeyPress) {
                g.setColor(Color.white);
                // The text is centred horizontally as (1000 - text width) / 2.
                g.drawString(message, (GAMEWIDTH - g.getFontMetrics().stringWidth(message)) / 2, 350);
                g.drawString("Press any key", (GAMEWIDTH -
                        g.getFontMetrics().stringWidth("Press any key")) / 2, 400);
            }

            // finally, we've completed drawing so clear up the graphics
            // and flip the buffer over
            g.dispose();
            // The back buffer is shown only after all drawing for the frame is finished.
            strategy.show();
            // A paused frame ends here, so the strafe and fall counters keep their values too.
            if (isPaused) continue;

            //Set Strafing
            if(leftPressed&&!rightPressed) {
                timeStrafing--;
            }
            else if (rightPressed&&!leftPressed) {
                timeStrafing++;
            }
            // Check Collisions with borders
            if (ship.x + dx < 0) {
                ship.x = 0;
                timeStrafing = (int) (timeStrafing / -BOUNCINESS);
            }
            else if (ship.x + dx > 975) {
                ship.x = 975;
                timeStrafing = (int) (timeStrafing / -BOUNCINESS);
            }
            // Check Collisions with borders
            if (ship.y <= 0) {
                // Setting y to 1 rather than 0 keeps the next frame from matching y <= 0 again.
                ship.y = 1;
                timeFalling = (int) (timeFalling / -BOUNCINESS);
            }
            else if (ship.y + dy > 750) {
                ship.y = 749;
                timeFalling = (int) (timeFalling / -BOUNCINESS);
            }
            if(hittingWall) {
                timeStrafing = (int) (timeStrafing / -BOUNCINESS);
            }
            if(hittingWall&&onWall) {
                timeFalling = (int) (timeFalling / -BOUNCINESS);
            }
            // For example, timeStrafing 50 gives 20*9.8*0.05 = 9.8 pixels per second to the right.
            ship.setHorizontalMovement(shipSpeed *G*(timeStrafing/1000.0));


            // resolve the vertical movement of the ship: it falls faster
            // while up is released and slows its fall while up is held
            if (!upPressed&&ship.y<750) {
                timeFalling++;
                ship.setVerticalMovement(shipSpeed *G*(timeFalling/1000.0));
            }
            else if( upPressed&& ship.y >0){
                // The two negations cancel, so this is the same formula as falling. Holding up
                // lowers timeFalling each frame, and the velocity turns upward once the counter
                // drops below zero.
                ship.setVerticalMovement(-(shipSpeed *G*(-timeFalling/1000.0)));
                timeFalling--;
            }

            // This repeats the level 3 start position while playing, still limited to once by
            // level3StartPending.
            if(level ==3 && level3StartPending) {
                ship.x = 100;
                ship.y = 200;
                level3StartPending =false;
            }

        }
    }


    /**
     * This also clears entities, which removes the ship until initEntities adds it again.
     */
    private void reset() {
        // blank out any keyboard settings we might currently have
        entities.clear();
        walls.clear();
        exit.clear();
        spikes.clear();
        chasers.clear();
        ship.dx = 0;
        ship.dy = 0;
        upPressed = false;
        rightPressed =false;
        leftPressed =false;
        timeFalling =0;
        timeStrafing =0;

    }

    /**
     * reset must run before initEntities, or the walls, spikes, chasers and exits would be added
     * twice.
     */
    private void startGame() {
        // make sure I have a clean board
        reset();

        // create a block of entities
        initEntities();

        // blank out any keyboard settings or yhou might currently have
        leftPressed = false;
        rightPressed = false;
        isPaused = false;
    }

    /**
     * A class to handle keyboard input from the user. The class
     * handles both dynamic input during game play, i.e. left/right,
     * up and pause, and more static type input (i.e. press any key to
     * continue)
     */
    private class KeyInputHandler extends KeyAdapter {
        /**
         * This starts at 1, so the first typed key starts the game. It is then set to 0, so later
         * restarts need two typed keys.
         */
        private int pressCount = 1; // the number of key presses since
        // waiting for 'any' key press


        public void keyPressed(KeyEvent e) {
            // if we're waiting for an "any key" typed then we don't
            // want to do anything with just a "press"
            if (waitingForKeyPress) {
                // Presses are ignored while waiting, so the key that restarts the game does not
                // also move the ship.
                return;
            }

            if ((e.getKeyCode() == KeyEvent.VK_LEFT)|| (e.getKeyCode() == KeyEvent.VK_A)) {
                leftPressed = true;
            }

            if ((e.getKeyCode() == KeyEvent.VK_RIGHT)|| (e.getKeyCode() == KeyEvent.VK_D)) {
                rightPressed = true;
            }

            if ((e.getKeyCode() == KeyEvent.VK_UP)|| (e.getKeyCode() == KeyEvent.VK_W)) {
                upPressed = true;
            }


            if (e.getKeyCode() == KeyEvent.VK_P) {
                isPaused = isPaused ? false : true;
            }
        }

        /**
         * Notification from AWT that a key has been released.
         *
         * @param e The details of the key that was released
         */
        public void keyReleased(KeyEvent e) {
            // if waiting for key press we're not game so return
            if (waitingForKeyPress) {
                return;
            }

            // If the left cursor key has been released then stop moving
            if ((e.getKeyCode() == KeyEvent.VK_LEFT)|| (e.getKeyCode() == KeyEvent.VK_A)) {
                leftPressed = false;
            }
            // If the right cursor key has been released then stop moving
            if ((e.getKeyCode() == KeyEvent.VK_RIGHT)|| (e.getKeyCode() == KeyEvent.VK_D)) {
                rightPressed = false;
            }

            if ((e.getKeyCode() == KeyEvent.VK_UP)|| (e.getKeyCode() == KeyEvent.VK_W)) {
                upPressed = false;
            }
        }


        public void keyTyped(KeyEvent e) {
            // if we're waiting for a "any key" typed then when an
            // it's hit we want to startthe game
            if (waitingForKeyPress) {
                if (pressCount == 1) {
                    // the expected key press has come, so start the game
                    waitingForKeyPress = false;
                    pressCount = 0;
                } else {
                    pressCount++;
                }
            }

            // if escape is pressed then end the game
            if (e.getKeyChar() == 27) {
                System.exit(0);
            }
        }
    }

    /**
     * The entry point into the game. Creates a new Game, which opens
     * the window and runs the game loop.
     * <p>
     * @param argv The arguments that are passed into our game
     */
    public static void main(String argv[]) {

        new Game();

    }

    /**
     * The file is looked up under /subFolder/ next to this class first, then at the class loader
     * root. Any failure, such as a resource that is not found, prints a message and returns null.
     */
    public static String[] getFileContents(String fileName) {

        String[] contents = null;
        int length = 0;
        try {
            // Look up the file as a resource, first in the sub folder
            String folderName = "/subFolder/";
            InputStream input = Game.class.getResourceAsStream(folderName + fileName);
            if(input == null){
                ClassLoader classLoader = Game.class.getClassLoader();
                input = classLoader.getResourceAsStream(fileName);
            }
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(input));
            // mark as much as possible
            in.mark(Short.MAX_VALUE);

            // count the array contents

            while (in.readLine() != null) {
                length++;
            }
            // reset the buffer to read the lines again
            in.reset();

            //create the array
            contents = new String[length];
            for (int i = 0; i < contents.length; i++) {
                contents[i] = in.readLine();
            }
            in.close();
        } catch (Exception e) {
            System.out.println("File Input Error");
        }
        return contents;
    }

    public static void writeArrayToFile(String fileName, String[] a) {
        // supply the file name to the file writer; it is closed automatically
        try (FileWriter writer = new FileWriter(fileName)) {
            // write contents for the array
            for (String line : a) {
                // Every line, including the last, ends with a newline.
                writer.write(line + "\n");
            }
        } catch (IOException e) {
            System.out.println("File Write Error");
            e.printStackTrace();
        }
    }
}
