/*
 * Runs a block-building game: it opens an LWJGL display, either standalone or inside an AWT
 * canvas, loads level.dat or creates a new level, and then loops until the window is closed. Each
 * loop pass runs any fixed 33 ms ticks that are due, each reading key presses and ticking
 * entities. It then turns mouse clicks into block removal or placement at the targeted cell, and
 * renders the world, a pulsing highlight, text and a crosshair. The target is stored in the static
 * targetCell during rendering, so clicks act on the previous frame's pick. A close request saves
 * the level and ends the loop; any throwable shows a crash dialog.
 */
package ca.solnelin.blockblaster;

import java.awt.Canvas;
import java.io.File;
import java.nio.FloatBuffer;
import java.util.Collections;

import javax.swing.JOptionPane;

import org.lwjgl.BufferUtils;
import org.lwjgl.LWJGLException;
import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.PixelFormat;

import unnamed.AABB;
import unnamed.BoxRenderer;
import unnamed.Block;
import unnamed.Camera;
import unnamed.Chunk;
import unnamed.ChunkDistanceComparator;
import unnamed.FontRenderer;
import unnamed.Frustum;
import unnamed.GlErrorException;
import unnamed.Level;
import unnamed.LevelListener;
import unnamed.LoadingScreen;
import unnamed.Player;
import unnamed.Ray;
import unnamed.TextureLoader;
import unnamed.Tessellator;
import unnamed.Timer;
import unnamed.WorldRenderer;

public class BlockBlaster implements Runnable {
	private Canvas canvas;

	private int width;
	private int height;
	private boolean running = true;

	private Timer timer = new Timer();
	private float[] clearColor = { 0.5f, 0.75f, 1f, 0f };
	private Level world;
	private WorldRenderer worldRenderer;
	private TextureLoader textureLoader = new TextureLoader();

	private long tickCount = 0;
	private int frameCount = 0;
	private int fps = 0;
	private long tileUpdates = 0;
	private long lastFpsTime = System.currentTimeMillis();
	private long lastFrameNanos = 0;
	private long frameDeltaNanos = 0;

	public FontRenderer font;

	/**
	 * The overlay is laid out in a space 240 units tall, with a width that keeps the window's
	 * aspect ratio.
	 */
	private int virtualHeight = 240;
	/**
	 * 0 removes the targeted block and 1 places selectedBlock next to it; a right click toggles
	 * between them.
	 */
	private int buildMode = 0;
	private Player player;
	private int glError = 0;

	private LoadingScreen loadingScreen = new LoadingScreen(this);
	/**
	 * Cell under the crosshair plus the face code that was hit, or null when no nearby cube is
	 * hit.
	 */
	private static BoxRenderer targetCell = null;
	/**
	 * Index into Block.blocks used for placement and preview; keys 1 and 2 set it.
	 */
	private int selectedBlock = 1;

	/**
	 * Eight x,y pairs, a 1x8 vertical bar then an 8x1 horizontal bar; flipped so glVertexPointer
	 * reads from position 0.
	 */
	private FloatBuffer crosshairVertices = (FloatBuffer) BufferUtils.createFloatBuffer(16).put(
			new float[] { -0.5f, 4f, 0.5f, 4f, -0.5f, -4f, 0.5f, -4f, -4f,
					0.5f, 4f, 0.5f, -4f, -0.5f, 4f, -0.5f }).flip();

	private float frameDelta = 0f;

	public boolean paused = false;

	public BlockBlaster(Canvas canvas, int width, int height) {
		this.canvas = canvas;

		this.width = width;
		this.height = height;

	}

	/**
	 * Every listener is removed from the old level one at a time and notified, leaving its list
	 * empty before the new level, player and renderer replace it.
	 */
	private void resetLevel() {
		Camera.setTarget(null);

		if (world != null) {
			while (!world.listeners.isEmpty())
				((LevelListener) world.listeners.remove(0))
						.onLevelChanged();
		}

		world = new Level(loadingScreen);
		player = new Player(world);
		world.entities.add(player);
		Camera.setTarget(player);

		worldRenderer = new WorldRenderer(world);
	}

	public static void main(String[] args) {
		(new Thread(new BlockBlaster(null, 640, 480))).start();
	}

	private void setClearColor() {
		GL11.glClearColor(clearColor[0], clearColor[1], clearColor[2],
				clearColor[3]);
	}

	public void run() {
		try {
			if (canvas != null)
				Display.setParent(canvas);

			Display.setDisplayMode(new DisplayMode(width, height));
			Display.setResizable(true);

			Display.setTitle("a0.0.2");

			// A failed creation is retried once after a one-second pause; a second failure goes to
			// the outer catch.
			try {
				Display.create(new PixelFormat().withDepthBits(24));
			} catch (LWJGLException ex) {

				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}

				ex.printStackTrace();

				Display.create(new PixelFormat().withDepthBits(24));
			}

			font = new FontRenderer(textureLoader, "/font.png");

			setClearColor();

			Camera.reset();

			Mouse.create();
			Keyboard.create();

			GL11.glEnable(GL11.GL_ALPHA_TEST);
			GL11.glAlphaFunc(GL11.GL_GREATER, 0f);

			// The same setup as resetLevel, but on the loaded level; a null result falls back to a
			// fresh level.
			if (new File("level.dat").exists()) {
				world = Level.load(new File("level.dat"));
				if (world != null) {
					player = new Player(world);
					world.entities.add(player);
					Camera.setTarget(player);
					worldRenderer = new WorldRenderer(world);
				} else {
					System.out.println("Failed to load existing file");
					resetLevel();
				}
			} else
				resetLevel();

			if ((glError = GL11.glGetError()) != GL11.GL_NO_ERROR)
				throw new GlErrorException(glError);

			while (running) {

				// While paused, each pass sleeps two seconds and then still runs a full frame; an
				// interrupt skips straight to the next running check.
				if (paused) {
					try {
						Thread.sleep(2000);
					} catch (InterruptedException ie) {
						continue;
					}
				}

				// Fixed 33 ms ticks, catching up on any that were missed
				while (true) {
					if (timer.pendingTicks > 0)
						timer.pendingTicks--;

					timer.currentTime = System.currentTimeMillis();
					// After more than 33 ms, the due count becomes elapsed/33 and the remainder is
					// dropped. For 100 ms: pass one sets 3 and ticks, passes two and three
					// decrement to 2 and 1 and tick, pass four reaches 0 and breaks, so three
					// ticks run.
					if (timer.lastTickTime < timer.currentTime - 33) {
						timer.pendingTicks = (timer.currentTime - timer.lastTickTime) / 33;
						timer.lastTickTime = timer.currentTime;
					}

					// Over 200 ticks (about 6.6 seconds) is skipped, not replayed; a negative
					// count means the clock went back.
					if (timer.pendingTicks > 200) {
						System.out.println("Time moving too fast! Did the system time change or is the game overloaded?");
						System.out.println("Moving time forward " + timer.pendingTicks + " ticks");
						timer.pendingTicks = 0;
					} else if (timer.pendingTicks < 0) {
						System.out.println("Time moved backwards! Did the system time change?");
						System.out.println("Moving time backwards " + (-timer.pendingTicks) + " ticks");
						timer.pendingTicks = 0;
					}

					if (timer.pendingTicks <= 0)
						break;

					tickCount++;
					/**
					 * Input events
					 */
					while (Keyboard.next() && Keyboard.getEventKeyState()) {
						if (Keyboard.getEventKey() == Keyboard.KEY_R)
							player.spawnRandomly();
						else if (Keyboard.getEventKey() == Keyboard.KEY_N)
							resetLevel();
						else if (Keyboard.getEventKey() == Keyboard.KEY_1)
							selectedBlock = 1;
						else if (Keyboard.getEventKey() == Keyboard.KEY_2)
							selectedBlock = 2;
					}

					world.tickEntities();
				}
				
				// Mouse events are handled once per frame, not per tick.
				while (Mouse.next()) {
					if (Mouse.getEventButton() == 0
							&& Mouse.getEventButtonState()) {
						if (world != null && targetCell != null) {
							if (buildMode == 0) {
								world.setBlock(targetCell.originX,
										targetCell.originY, targetCell.originZ,
										0);
							} else {
								int bx = targetCell.originX;
								int by = targetCell.originY;
								int bz = targetCell.originZ;
								// Step out of the picked face
								switch (targetCell.face) {
								case 1:
									by++;
									break;
								case 2:
									by--;
									break;
								case 4:
									bx++;
									break;
								case 8:
									bx--;
									break;
								case 15:
									bz++;
									break;
								case 16:
									bz--;
									break;
								}
								
								// Placement only fills a cell whose id is 0.
								if (world.getBlock(bx, by, bz) == 0)
									world.setBlock(bx, by, bz, selectedBlock);
							}
						}
					}
					else if (Mouse.getEventButton() == 1 && Mouse.getEventButtonState()) {
						buildMode = (buildMode + 1) % 2;
					}
				}

				processDisplayEvents();

				Display.sync(60);
				
				// Frame time in units of a 60 Hz frame: 16,666,666 ns gives 1.0, and a 33 ms frame
				// gives about 2.
				frameDeltaNanos = System.nanoTime() - lastFrameNanos;
				lastFrameNanos = System.nanoTime();
				frameDelta = frameDeltaNanos / 16666666f;
				
				GL11.glViewport(0, 0, width, height);
				GL11.glEnable(GL11.GL_CULL_FACE);
				GL11.glEnable(GL11.GL_DEPTH_TEST);
				GL11.glDepthFunc(GL11.GL_LEQUAL);
				GL11.glClear(GL11.GL_COLOR_BUFFER_BIT
						| GL11.GL_DEPTH_BUFFER_BIT);

				Camera.update(frameDelta);
				Camera.applyView((float) width / height);

				if ((glError = GL11.glGetError()) != GL11.GL_NO_ERROR)
					throw new GlErrorException(glError);

				int tex = textureLoader.loadTexture("/tiles.png");

				GL11.glEnable(GL11.GL_TEXTURE_2D);
				GL11.glBindTexture(GL11.GL_TEXTURE_2D, tex);

				Frustum frustum = Frustum.get();

				// Chunks are reordered by ChunkDistanceComparator every frame before renderVisible
				// draws them.
				if (worldRenderer.chunks.size() > 0)
					Collections.sort(worldRenderer.chunks, new ChunkDistanceComparator());

				GL11.glEnable(GL11.GL_BLEND);
				worldRenderer.renderVisible(frustum);

				GL11.glDisable(GL11.GL_TEXTURE_2D);

				if ((glError = GL11.glGetError()) != GL11.GL_NO_ERROR)
					throw new GlErrorException(glError);

				Ray pickRay = Camera.getPickRay();
				// Only cubes that getCubes returns around the player's bounding box, with an
				// argument of 5, can be picked.
				AABB hitBox = pickRay.intersectNearest(player.world.getCubes(
						player.boundingBox, 5));

				if (hitBox != null) {
					// Slab test: find the axis through which the ray enters the box
					float tMin = (hitBox.minX - pickRay.origin.x) / pickRay.direction.x;
					float tMax = (hitBox.maxX - pickRay.origin.x) / pickRay.direction.x;
					if (tMin > tMax) {
						float tmp = tMin;
						tMin = tMax;
						tMax = tmp;
					}

					float tyMin = (hitBox.minY - pickRay.origin.y) / pickRay.direction.y;
					float tyMax = (hitBox.maxY - pickRay.origin.y) / pickRay.direction.y;
					if (tyMin > tyMax) {
						float tmp = tyMin;
						tyMin = tyMax;
						tyMax = tmp;
					}

					int axis;
					// Each axis interval must overlap the running one. tMin ends as the largest
					// entry parameter, so the axis whose entry equals it is where the ray enters:
					// 31 for z, 3 for y, 12 for x, and 0 for a miss.
					if (!(tMin > tyMax) && !(tyMin > tMax)) {
						if (tyMin > tMin)
							tMin = tyMin;
						if (tyMax < tMax)
							tMax = tyMax;

						float tzMin = (hitBox.minZ - pickRay.origin.z) / pickRay.direction.z;
						float tzMax = (hitBox.maxZ - pickRay.origin.z) / pickRay.direction.z;
						if (tzMin > tzMax) {
							float tmp = tzMin;
							tzMin = tzMax;
							tzMax = tmp;
						}

						if (!(tMin > tzMax) && !(tzMin > tMax)) {
							if (tzMin > tMin)
								tMin = tzMin;
							if (tzMax < tMax)
								tMax = tzMax;

							// Both parameters must be non-negative, so a box behind the ray, or
							// one whose entry lies behind it, gives axis 0.
							if (!(tMax < 0f) && !(tMin < 0f))
								axis = tMin == tzMin ? 31 : tMin == tyMin ? 3 : 12;
							else
								axis = 0;
						} else
							axis = 0;
					} else
						axis = 0;

					// Pick the side of that axis facing the player
					int face = axis;
					// The side is chosen from the player's position, not the ray. On y, an eye
					// level below maxY picks the bottom face 2, otherwise the top face 1; axis 0
					// keeps face 0.
					switch (axis) {
					case 3:
						face = player.posY + player.height < hitBox.maxY ? 2 : 1;
						break;
					case 12:
						face = player.posX < hitBox.maxX ? 8 : 4;
						break;
					case 31:
						face = player.posZ < hitBox.maxZ ? 16 : 15;
						break;
					}

					targetCell = new BoxRenderer(hitBox, face);
				} else
					targetCell = null;

				if (targetCell != null) {
					GL11.glDisable(GL11.GL_ALPHA_TEST);

					GL11.glEnable(GL11.GL_BLEND);
					// pulse rises 1/60 per 60 Hz frame and wraps from above 0.8 to -0.8. Its
					// absolute value fades 0.8 to 0 and back over about 96 frames.
					worldRenderer.pulse += frameDelta / 60f;
					if (worldRenderer.pulse > 0.8f)
						worldRenderer.pulse = -0.8f;

					GL11.glColor4f(1, 1, 1, Math.abs(worldRenderer.pulse));

					// In remove mode the hit cell's bounds are drawn with additive blending, and
					// the usual blend function is restored after.
					if (buildMode == 0) {
						GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
						BoxRenderer.drawBoundingBox(Block.getBounds(targetCell.originX,
								targetCell.originY, targetCell.originZ));
						GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
						GL11.glDisable(GL11.GL_BLEND);
					} else {
						GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

						// A null entry in Block.blocks draws no preview at all.
						Block block = Block.blocks[selectedBlock];
						if (block != null) {
							// The preview block fades in as the outline fades out.
							GL11.glColor4f(1, 1, 1, 1f - Math.abs(worldRenderer.pulse));

							int bx = targetCell.originX;
							int by = targetCell.originY;
							int bz = targetCell.originZ;
							// Uses the same face offsets as mouse placement, so the preview shows
							// the cell a click would fill.
							switch (targetCell.face) {
							case 1:
								by++;
								break;
							case 2:
								by--;
								break;
							case 4:
								bx++;
								break;
							case 8:
								bx--;
								break;
							case 15:
								bz++;
								break;
							case 16:
								bz--;
								break;
							}

							// Preview of the block that would be placed
							GL11.glEnable(GL11.GL_TEXTURE_2D);
							Tessellator tessellator = Tessellator.instance;
							tessellator.begin(GL11.GL_TRIANGLES, 3);
							tessellator.textured = true;
							block.renderFaces(worldRenderer.world, bx, by, bz);
							tessellator.draw();
							GL11.glDisable(GL11.GL_TEXTURE_2D);

							GL11.glColor4f(1, 1, 1, Math.abs(worldRenderer.pulse));
							BoxRenderer.drawBoundingBox(Block.getBounds(bx, by, bz));
							GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
							GL11.glDisable(GL11.GL_BLEND);
						}
					}

					GL11.glEnable(GL11.GL_ALPHA_TEST);
				}
					
				// The overlay uses scaled units, e.g. a 640x480 window gives 320x240.
				Camera.setupOrtho(getScaledWidth(), getScaledHeight());

				font.drawString("a0.0.2", 1, 1);

				font.drawString(fps + " fps, " + tileUpdates + " tile updates",
						1, 11);

				int cx = getScaledWidth() / 2;
				int cy = getScaledHeight() / 2;

				GL11.glPushMatrix();
				GL11.glTranslatef(cx, cy, 0);
				GL11.glColor3f(1, 1, 1);

				GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
				// Stride 0 reads the pairs as tightly packed.
				GL11.glVertexPointer(2, 0, crosshairVertices);
				GL11.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 8);
				GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);

				GL11.glPopMatrix();

				if ((glError = GL11.glGetError()) != GL11.GL_NO_ERROR)
					throw new GlErrorException(glError);

				GL11.glDisable(GL11.GL_TEXTURE_2D);
				GL11.glDisable(GL11.GL_CULL_FACE);
				GL11.glDisable(GL11.GL_DEPTH_TEST);
				frameCount++;

				// Once per second the frame count and Chunk.updateCount are published for the
				// overlay and reset to zero.
				if (lastFpsTime < System.currentTimeMillis() - 1000) {
					tileUpdates = Chunk.updateCount;
					Chunk.updateCount = 0;
					fps = frameCount;
					lastFpsTime = System.currentTimeMillis();
					frameCount = 0;
				}

				Display.update();

				if ((glError = GL11.glGetError()) != GL11.GL_NO_ERROR)
					throw new GlErrorException(glError);

			}
		} catch (Throwable t) {
			t.printStackTrace();
			destroyDisplay();
			JOptionPane.showMessageDialog(null, "BlockBlaster has crashed!");
		}

		destroyDisplay();
	}

	public final void processDisplayEvents() {
		if (Display.isCloseRequested()) {
			saveAndQuit();
		}

		// The new size feeds glViewport, the projection aspect ratio and the scaled overlay size
		// on the next frame.
		if (Display.wasResized()) {
			setClearColor();
			width = Display.getWidth();
			height = Display.getHeight();
		}
	}

	private static void destroyDisplay() {
		Display.destroy();
		Mouse.destroy();
		Keyboard.destroy();
	}

	/**
	 * The loop stops even when saving fails; only a successful save prints a message.
	 */
	public final void saveAndQuit() {
		boolean success = world.save(new File("level.dat"));

		if (success)
			System.out.println("Saved the current level before exit");

		running = false;
	}

	/**
	 * The width grows with the aspect ratio, e.g. 800x600 gives 800*240/600 = 320.
	 */
	public final int getScaledWidth() {
		return width * virtualHeight / height;
	}

	public final int getScaledHeight() {
		// Integer arithmetic returns exactly virtualHeight for any non-zero height.
		return height * virtualHeight / height;
	}

}
