/*
 * Animates expanding rain-drop rings in a slowly tumbling 3D scene using Processing. Each frame,
 * draw clears the screen and advances one shared rotation. Every drop then draws itself, grows its
 * circle by one, sinks ten units in z and darkens its colour. Drops whose radius has reached their
 * random maximum are removed after drawing. A new drop is then spawned with a probability that
 * rises every frame.
 */
import java.util.ArrayList;

import processing.core.PApplet;

public class sketch_aug27c extends PApplet {

    ArrayList<rainDrop> rainDrops = new ArrayList<rainDrop>();
    float myAngle = 0;
    /**
     * At 0.0006 radians per frame, one full turn takes about 10472 frames before myAngle wraps
     * back to zero.
     */
    final float ANGLE_CHANGE = 0.0006f;
    /**
     * Percent chance per frame of spawning a drop; it gains 0.01 each frame with no cap, so after
     * 1000 frames a drop spawns about 10% of the time.
     */
    float rainChance = 0;
    
    public void settings () {
        size(800, 600, P3D);
    }
    
    public void setup () {
        noFill();
        rainDrops.add(new rainDrop());
    }
    
    public void draw () {
        background(0);
        rotateScreen();
        
        for (int i = 0; i < rainDrops.size(); i++) {
            rainDrops.get(i).draw();
        }
        removeOldRainDrops();
        
        // Possibly add more rain drops
        if (random(0, 100) < rainChance) {
            rainDrops.add(new rainDrop());
        }
        rainChance += 0.01f;
    }
    
    public void rotateScreen () {
        // Move point to centre of screen
        // Rotate screen from centre
        // Append angle
        myAngle += ANGLE_CHANGE;
        
        // Reset angle to 0 every 2pi
        if (myAngle >= TWO_PI || myAngle < 0.0f) {
            myAngle = 0.0f;
        }
        
        // Translating to the centre first and back afterwards makes the three rotations pivot
        // around the window centre instead of the top-left corner.
        translate(width/2, height/2);
        
        rotateX(myAngle);
        rotateY(myAngle);
        rotateZ(myAngle);
        translate(width/-2, height/-2);
    }
    
    public void removeOldRainDrops () {
        int i = 0;
        while (i < rainDrops.size()) {
            rainDrop temp = rainDrops.get(i);
            if (temp.isFullyGrown()) {
                // After each removal the scan restarts from the first drop, so the loop ends only
                // when no remaining drop is fully grown.
                i = 0;
                rainDrops.remove(temp);
            }
            else {
                i++;
            }
        }
    }
    
    // Provide a point for the center of the rain drop
    // Generate a radius for the rain drop to reach to
    // draw stroke with colour
    // Draw an ellipse at point of radius
    // Increase radius by 1
    // Repeat until radius reaches maximum
    class rainDrop {
        
        private vertex myPosition;
        private float myRadius;
        private colour myColour;
        private float myMaxRadius; 
        
        public rainDrop () {
            myPosition = new vertex();
            myRadius = 1;
            myColour = new colour();
            // The radius starts at 1 and grows by one per draw, so a drop lives about 75 to 150
            // frames.
            myMaxRadius = random(75, 150);
        }
        
        public void draw () {
            stroke(myColour.r, myColour.g, myColour.b);
            translate(myPosition.x, myPosition.y, myPosition.z);
            ellipse(0, 0, myRadius, myRadius);
            // Undoing the offset restores the shared rotated frame, so the next drop is positioned
            // from the same origin.
            translate(-myPosition.x, -myPosition.y, -myPosition.z);
            
            myRadius++;
            myPosition.z -= 10;
            myColour.darken();
        }
        
        public boolean isFullyGrown () {
            return (myRadius >= myMaxRadius);
        }
    }
    
    class colour {
        
        private int myDarkenSpeed;
        public int r, g, b;
        
        public colour (int red, int green, int blue) {
            // Truncating random(1, 5) gives a step of 1 to 4 that is taken off every channel on
            // each darken call.
            myDarkenSpeed = (int)random(1, 5);
            r = red;
            g = green;
            b = blue;
        }
        
        public colour () {
            myDarkenSpeed = (int)random(1, 5);
            r = (int)random(0, 255);
            g = (int)random(0, 255);
            b = (int)random(0, 255);
        }
        
        public void darken () {
            r -= myDarkenSpeed;
            g -= myDarkenSpeed;
            b -= myDarkenSpeed;
            // Clamping keeps each channel at zero or above, so a drop fades to black instead of
            // going negative.
            if (r < 0) {
                r = 0;
            }
            if (g < 0) {
                g = 0;
            }
            if (b < 0) {
                b = 0;
            }
        }
    }
    
    class vertex {
        
        public float x, y, z;
        
        public vertex (float xx, float yy, float zz) {
            x = xx;
            y = yy;
            z = zz;
        }
        
        public vertex () {
            x = random(0, width);
            y = random(0, height);
            z = random(0, 300);
        }
    }
    static public void main(String[] passedArgs) {
        PApplet.main(new String[] { "--bgcolor=#F0F0F0", "sketch_aug27c" });
    }
}
