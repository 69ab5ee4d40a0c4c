/*
 * Tests drive one shared sketch on a real display, starting it once with looping off and then
 * advancing it a frame at a time through step(), which calls redraw() and polls frameCount. Tests
 * read and set the private fields of drops and colours by reflection. Because the sketch instance
 * and its rain list are shared, each test sets rainDrops, rainChance or myAngle itself before
 * stepping.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.opengl.PGraphics3D;

// Runs the sketch on a display (xvfb-run) and steps it one frame at a time.
public class sketch_aug27cTest {
    
    static sketch_aug27c sketch = new sketch_aug27c();
    /**
     * Taken once before any test clears the list, so rainGrowsHeavier can check what the first
     * frames produced.
     */
    static int dropsAtStart;
    
    @BeforeClass
    public static void start () throws Exception {
        // Not looping, the sketch runs setup() and one draw(), then waits for redraw().
        sketch.noLoop();
        PApplet.runSketch(new String[] { "sketch_aug27c" }, sketch);
        waitForFrame(2);
        dropsAtStart = sketch.rainDrops.size();
    }
    
    static void waitForFrame (int frame) throws Exception {
        // Polls every 5 ms with a 30 second deadline; the assertion fails and names the frame once
        // time runs out, so a stalled display ends the run instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        while (sketch.frameCount < frame) {
            assertTrue("no frame " + frame, System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
    
    static void step () throws Exception {
        // The target is one past the current count, so the wait returns only after the frame that
        // redraw() asks for has raised frameCount.
        int frame = sketch.frameCount + 1;
        sketch.redraw();
        waitForFrame(frame);
    }
    
    static Field field (Object o, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, and setAccessible
        // opens private ones for get and set.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
    
    static sketch_aug27c.rainDrop grownDrop () throws Exception {
        sketch_aug27c.rainDrop drop = sketch.new rainDrop();
        // Setting myRadius to myMaxRadius marks the drop as fully grown for removeOldRainDrops.
        field(drop, "myRadius").set(drop, field(drop, "myMaxRadius").get(drop));
        return drop;
    }
    
    @Test
    public void startsIn3DAndAnimates () throws Exception {
        assertEquals(800, sketch.width);
        assertEquals(600, sketch.height);
        assertTrue(sketch.g instanceof PGraphics3D);
        step();
        assertEquals(0xFF000000, sketch.g.backgroundColor);
    }
    
    @Test
    public void dropGrowsFallsBackDarkensAndGoes () throws Exception {
        sketch.rainDrops.clear();
        // A chance of zero keeps the frame from adding drops, so this drop is the only one in the
        // list.
        sketch.rainChance = 0;
        sketch_aug27c.rainDrop drop = sketch.new rainDrop();
        sketch.rainDrops.add(drop);
        sketch_aug27c.vertex at = (sketch_aug27c.vertex) field(drop, "myPosition").get(drop);
        sketch_aug27c.colour c = (sketch_aug27c.colour) field(drop, "myColour").get(drop);
        float max = field(drop, "myMaxRadius").getFloat(drop);
        assertTrue(at.x >= 0 && at.x <= 800 && at.y >= 0 && at.y <= 600);
        assertTrue(at.z >= 0 && at.z <= 300 && max >= 75 && max <= 150);
        float z = at.z;
        int r = c.r;
        step();
        assertEquals(2, field(drop, "myRadius").getFloat(drop), 0);
        assertEquals(z - 10, at.z, 0.001);
        // Red drops by the colour's darkening speed but not below zero; r = 1 with speed 3 gives
        // 0.
        assertEquals(Math.max(0, r - field(c, "myDarkenSpeed").getInt(c)), c.r);
        // One below the maximum, so after the next frame's growth the drop is gone.
        field(drop, "myRadius").setFloat(drop, max - 1);
        step();
        assertFalse(sketch.rainDrops.contains(drop));
    }
    
    @Test
    public void rainGrowsHeavier () throws Exception {
        assertEquals(1, dropsAtStart);
        sketch.rainDrops.clear();
        sketch.rainChance = 0;
        step();
        assertEquals(0, sketch.rainDrops.size());
        sketch.rainChance = 100;
        step();
        assertEquals(1, sketch.rainDrops.size());
        // Each frame raises rainChance by 0.01, so 100 becomes 100.01.
        assertEquals(100.01f, sketch.rainChance, 0.0001f);
    }
    
    @Test
    public void sceneTurnsAboutTheCentre () throws Exception {
        sketch.myAngle = 1;
        step();
        // Each frame adds 0.0006 to the angle, so 1 becomes 1.0006.
        assertEquals(1.0006f, sketch.myAngle, 0.00001f);
        // The centre stays in place while a corner moves.
        assertEquals(400, sketch.screenX(400, 300, 0), 0.5);
        assertEquals(300, sketch.screenY(400, 300, 0), 0.5);
        // With a delta of 10, the corner's screen x must lie more than 10 pixels from 0.
        assertNotEquals(0, sketch.screenX(0, 0, 0), 10);
    }
    
    @Test
    public void grownDropsInARowAreAllRemoved () throws Exception {
        sketch.rainDrops.clear();
        sketch_aug27c.rainDrop young = sketch.new rainDrop();
        sketch.rainDrops.add(grownDrop());
        sketch.rainDrops.add(grownDrop());
        // The young drop sits between a pair of adjacent grown drops and one trailing grown drop,
        // so removal must drop both neighbours without skipping either.
        sketch.rainDrops.add(young);
        sketch.rainDrops.add(grownDrop());
        sketch.removeOldRainDrops();
        assertEquals(1, sketch.rainDrops.size());
        assertSame(young, sketch.rainDrops.get(0));
    }
    
    @Test
    public void darkeningStopsAtZero () {
        sketch_aug27c.colour c = sketch.new colour(2, 100, 0);
        c.darken();
        // g starts at 100, so the amount it lost gives the darkening speed; red 2 with speed 3
        // ends at 0, and blue stays 0.
        int speed = 100 - c.g;
        assertTrue(speed >= 1 && speed <= 4);
        assertEquals(Math.max(0, 2 - speed), c.r);
        assertEquals(0, c.b);
    }
    
    @Test
    public void angleWrapsToZero () throws Exception {
        // Just under two pi, one frame's step crosses it and the angle resets to exactly 0; a
        // negative angle also resets to 0.
        sketch.myAngle = PApplet.TWO_PI - 0.0001f;
        step();
        assertEquals(0, sketch.myAngle, 0);
        sketch.myAngle = -1;
        step();
        assertEquals(0, sketch.myAngle, 0);
    }
}
