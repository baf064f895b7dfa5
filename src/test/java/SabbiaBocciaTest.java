/*
 * Tests a running SabbiaBoccia sketch through its pixels: each test opens the sketch, stops its
 * loop, then calls draw() directly and compares 500 by 500 colour snapshots. Falling sand may only
 * swap sand and space colours, must keep the grain count and must move grains down; arrow keys
 * must flip or rotate the whole picture, and other keys must leave it unchanged.
 */
import static org.junit.Assert.*;

import java.util.function.IntBinaryOperator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import processing.core.PApplet;

// Opens a real window: run under a display (xvfb-run -a).
public class SabbiaBocciaTest {
    SabbiaBoccia s = new SabbiaBoccia();

    @Before
    public void start() throws InterruptedException {
      PApplet.runSketch(new String[] { "SabbiaBoccia" }, s);
      while (s.frameCount < 2) Thread.sleep(50);
      s.noLoop();
      Thread.sleep(500); // the test alone calls draw() from here on
    }

    @After
    public void close() {
      s.dispose();
      s.frame.dispose();
    }

    int[][] picture() {
      // Indexed [x][y], like get(x, y); the sketch is taken to be 500 by 500.
      int[][] p = new int[500][500];
      for (int x = 0; x < 500; x++)
        for (int y = 0; y < 500; y++)
          p[x][y] = s.get(x, y);
      return p;
    }

    // new (x, y) = old (oldX(x, y), oldY(x, y)) after one draw() with the key held
    void assertKeyMoves(int code, IntBinaryOperator oldX, IntBinaryOperator oldY) {
      s.keyPressed = false;
      for (int i = 0; i < 3; i++) s.draw(); // fallen sand breaks the picture's symmetry
      int[][] before = picture();
      s.keyPressed = true;
      s.keyCode = code;
      s.draw();
      int[][] after = picture();
      for (int x = 0; x < 500; x++)
        for (int y = 0; y < 500; y++)
          assertEquals(before[oldX.applyAsInt(x, y)][oldY.applyAsInt(x, y)], after[x][y]);
    }

    @Test
    public void startDrawsBallInRings() {
      assertEquals(s.fondo, s.get(0, 0));
      assertEquals(s.spazio, s.get(250, 50));
      assertEquals(s.filtro, s.get(85, 250));
      assertEquals(s.sabbia, s.get(120, 250));
      assertEquals(s.filtro, s.get(250, 250));
    }

    @Test
    public void sandFallsOntoBlackOnly() {
      int[][] before = picture();
      for (int i = 0; i < 5; i++) s.draw();
      int[][] after = picture();
      long changed = 0, grainsBefore = 0, grainsAfter = 0, yBefore = 0, yAfter = 0;
      for (int x = 0; x < 500; x++)
        for (int y = 0; y < 500; y++) {
          int a = before[x][y], b = after[x][y];
          if (a != b) {
            changed++;
            assertTrue(a == s.sabbia && b == s.spazio || a == s.spazio && b == s.sabbia);
          }
          if (a == s.sabbia) { grainsBefore++; yBefore += y; }
          if (b == s.sabbia) { grainsAfter++; yAfter += y; }
        }
      assertTrue(changed > 0);
      assertEquals(grainsBefore, grainsAfter);
      // With equal grain counts, a larger sum of y means grains moved down on average, as y grows
      // downward.
      assertTrue(yAfter > yBefore);
    }

    @Test
    public void otherKeyPauses() {
      assertKeyMoves(' ', (x, y) -> x, (x, y) -> y);
    }

    @Test
    public void upAndDownFlip() {
      assertKeyMoves(PApplet.UP, (x, y) -> x, (x, y) -> 499 - y);
      // The second check starts from the flipped picture after three more falls.
      assertKeyMoves(PApplet.DOWN, (x, y) -> x, (x, y) -> 499 - y);
    }

    @Test
    public void rightRotates() {
      assertKeyMoves(PApplet.RIGHT, (x, y) -> y, (x, y) -> 499 - x);
    }

    @Test
    public void leftRotates() {
      assertKeyMoves(PApplet.LEFT, (x, y) -> 499 - y, (x, y) -> x);
    }
}
