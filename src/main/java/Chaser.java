/*
 * Enemy that steers toward a target point by adding small amounts to its per-call strafe velocity,
 * or coasts with decaying velocity in drift. Both paths zero the velocity when the next step would
 * leave the 0–975 by 0–775 area.
 */
import java.awt.Graphics;

public class Chaser {
    double x;
    double y;
    int width;
    int height;
    private Sprite sprite;
    private double strafeX ;
    private double strafeY ;
    /**
     * Velocity added per signal call on each axis; at 0.00001 it takes 100,000 calls to reach one
     * pixel per call.
     */
    private double speed = 0.00001;
    /**
     * drift divides each velocity by this, so 1.01 shrinks it by about 1% per call.
     */
    private double drag = 1.01;
    public Chaser(int x, int y) {
        this.x= x;
        this.y=y;
        this.width = 25;
        this. height = 25;
        // Create and initialize the sprite
        sprite = SpriteStore.get().getSprite("sprites/badShip.png");
    }
    public Chaser(int x, int y, int width, int height){
        this.x= x;
        this.y=y;
        this.width = width;
        this. height = height;
        // Create and initialize the sprite
        sprite = SpriteStore.get().getSprite("sprites/badShip.png");
    }

    public void drift(){
        y+=strafeY;
        x+=strafeX;
        strafeY/=drag;
        strafeX/=drag;
        if(y+strafeY>775||y+strafeY<0||x+strafeX>975||x+strafeX<0) {
            strafeY = 0;
            strafeX = 0;
        }
    }


    /**
     * Velocity stays unchanged on an axis where the target matches. x is applied before the bounds
     * check and y only after it, so an out-of-bounds step zeroes both but still keeps that call's
     * x move.
     */
    public void signal(double x, double y){
        if(x-this.x<0)
            strafeX-=speed;
        else if(x-this.x>0)
            strafeX+=speed;
        this.x+=strafeX;
        if(y-this.y<0)
            strafeY-=speed;
        else if(y-this.y>0)
            strafeY+=speed;
        if(this.y+strafeY>775||this.y+strafeY<0||this.x+strafeX>975||this.x+strafeX<0) {
            strafeY = 0;
            strafeX = 0;
        }
        this.y+=strafeY;
    }

    public int getX(){
        return (int)x;
    }

    public int getY(){
        return (int)y;
    }

    public void reset(){
        strafeX =0;
        strafeY=0;
    }

    public void draw(Graphics g){
        sprite.draw(g,(int)x,(int)y);
    }
}
