/*
 * Runs the game on its own thread inside an AWT canvas, waits for the sky colour to appear,
 * resizes the canvas, then quits and checks that a level file was written.
 */
package ca.solnelin.blockblaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;

import org.junit.Test;

public class BlockBlasterTest {
	@Test
	public void drawsIntoGivenCanvasFollowsItsSizeAndSavesOnQuit() throws Exception {
		File saved = new File("level.dat");
		// Removing any earlier file means the final exists check can only pass on a save made by
		// this run.
		saved.delete();
		Frame frame = new Frame();
		Canvas canvas = new Canvas();
		canvas.setPreferredSize(new Dimension(320, 240));
		frame.add(canvas);
		frame.pack();
		frame.setVisible(true);
		BlockBlaster game = new BlockBlaster(canvas, 320, 240);
		Thread thread = new Thread(game);
		thread.start();

		// Once the level is generated, the sky's clear colour fills the canvas above the horizon.
		Color sky = new Color(128, 191, 255);
		Robot robot = new Robot();
		Point corner = canvas.getLocationOnScreen();
		// Polls up to 600 times at 100 ms, about a minute, reading the screen pixel two in from
		// the canvas's top-left corner.
		for(int wait = 0; wait < 600 && !sky.equals(robot.getPixelColor(corner.x + 2, corner.y + 2)); ++wait) {
			Thread.sleep(100);
		}
		assertEquals(sky, robot.getPixelColor(corner.x + 2, corner.y + 2));

		canvas.setPreferredSize(new Dimension(480, 240));
		frame.pack();
		// Resizing goes through pack; the game thread gets up to ten seconds to report the new
		// width.
		for(int wait = 0; wait < 100 && game.getScaledWidth() != 480; ++wait) {
			Thread.sleep(100);
		}
		assertEquals(480, game.getScaledWidth());

		game.saveAndQuit();
		// Waits at most ten seconds, after which the thread must have ended.
		thread.join(10000);
		assertFalse(thread.isAlive());
		assertTrue(saved.exists());
	}
}
