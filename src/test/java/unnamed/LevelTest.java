/*
 * Builds one level for the whole class and runs generation, save and load, falling, respawn,
 * chunk-rebuild queueing and pick-ray tests on it. Tests edit its blocks in place, so each one
 * sets up the blocks it depends on. The tests that create a WorldRenderer remove it from
 * level.listeners when done, and those that give Camera a target clear it again.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;

import ca.solnelin.blockblaster.BlockBlaster;

/**
 * Runs on a created Display with the game's font, as BlockBlaster.run makes them, and one level
 * generated through the loading screen.
 */
public class LevelTest {
	/**
	 * Shared and changed by several tests, so no test may rely on the generated terrain staying
	 * untouched.
	 */
	private static Level level;

	@BeforeClass
	public static void generateLevel() throws Exception {
		Display.setDisplayMode(new DisplayMode(320, 240));
		Display.create();
		Keyboard.create();
		BlockBlaster game = new BlockBlaster(null, 320, 240);
		game.font = new FontRenderer(new TextureLoader(), "/font.png");
		Camera.reset();
		level = new Level(new LoadingScreen(game));
	}

	@AfterClass
	public static void destroyDisplay() {
		// Torn down in the reverse order of creation.
		Keyboard.destroy();
		Display.destroy();
	}

	@Test
	public void generatesGroundOfStoneAndGrassUnderOpenSky() {
		assertEquals(256, level.width);
		assertEquals(256, level.depth);
		assertEquals(64, level.height);
		int stone = 0;
		int grass = 0;
		for(int z = 0; z < level.depth; ++z) {
			for(int x = 0; x < level.width; ++x) {
				// Every column must have a non-air bottom layer and an air top layer.
				assertTrue(level.getBlock(x, 0, z) != 0);
				assertEquals(0, level.getBlock(x, level.height - 1, z));
				for(int y = 0; y < level.height; ++y) {
					stone += level.getBlock(x, y, z) == Block.STONE.blockId ? 1 : 0;
					grass += level.getBlock(x, y, z) == Block.GRASS.blockId ? 1 : 0;
				}
			}
		}
		assertTrue(stone > 0 && grass > 0);
	}

	@Test
	public void savedLevelLoadsBack() throws Exception {
		File file = File.createTempFile("level", ".dat");
		assertTrue(level.save(file));
		Level loaded = Level.load(file);
		assertEquals(level.width, loaded.width);
		assertEquals(level.depth, loaded.depth);
		assertEquals(level.height, loaded.height);
		// Block arrays must match exactly, and isAirAt along one column must agree as well, so
		// what load derives from the blocks is checked too.
		assertArrayEquals(level.blocks, loaded.blocks);
		for(int y = 0; y < level.height; ++y) {
			assertEquals(level.isAirAt(7, y, 9), loaded.isAirAt(7, y, 9));
		}
		file.delete();
	}

	@Test
	public void missingOrBrokenFileLoadsAsNull() throws Exception {
		File file = File.createTempFile("level", ".dat");
		file.delete();
		// A missing file, a file that is not gzip data and a truncated one all give null rather
		// than an exception.
		assertNull(Level.load(file));
		FileOutputStream plain = new FileOutputStream(file);
		plain.write("not a level".getBytes());
		plain.close();
		assertNull(Level.load(file));
		// A header that promises more blocks than follow
		GZIPOutputStream truncated = new GZIPOutputStream(new FileOutputStream(file));
		truncated.write(new byte[] { 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 64, 1, 2, 3 });
		truncated.close();
		assertNull(Level.load(file));
		file.delete();
	}

	@Test
	public void fallingPlayerStopsOnTopOfColumn() {
		// Ground of cells 0 to 29 under the player; cell 29 spans 28 to 29.
		for(int x = 98; x < 104; ++x) {
			for(int z = 98; z < 104; ++z) {
				for(int y = 0; y < level.height; ++y) {
					// A 6 by 6 patch of stone up to y 29 with air above, so the player at 100, 100
					// lands well inside it.
					level.setBlock(x, y, z, y < 30 ? Block.STONE.blockId : 0);
				}
			}
		}
		Player player = new Player(level);
		player.setPosition(100.0F, level.height, 100.0F);
		// After 200 updates the fall must be over, with posY exactly 29, compared with zero
		// tolerance.
		for(int tick = 0; tick < 200; ++tick) {
			player.update();
		}

		assertTrue(player.onGround);
		assertEquals(29.0F, player.posY, 0.0F);
	}

	@Test
	public void respawnPutsPlayerAboveAColumnInsideLevel() {
		Player player = new Player(level);
		Camera.setTarget(player);
		for(int i = 0; i < 100; ++i) {
			// Spawning is random, so it repeats 100 times; each spawn must be at the top layer, on
			// whole x and z inside the level, with the camera's x following the player.
			player.spawnRandomly();
			assertEquals(level.height, player.posY, 0.0F);
			assertTrue(player.posX >= 0 && player.posX < level.width && player.posX == (int)player.posX);
			assertTrue(player.posZ >= 0 && player.posZ < level.depth && player.posZ == (int)player.posZ);
			assertEquals(player.posX, Camera.getPositionX(), 0.0F);
		}
		Camera.setTarget(null);
	}

	@Test
	public void brokenBlockRebuildsChunkOfItsColumnAfterSort() {
		WorldRenderer renderer = new WorldRenderer(level);
		// An aspect of 4 / 3 matches the 320 by 240 display; the frustum is read from the matrices
		// this sets.
		Camera.applyView(4.0F / 3.0F);
		Frustum frustum = Frustum.get();
		for(int i = 0; i < 8; ++i) {
			renderer.renderVisible(frustum);
		}
		// Eight render passes must leave no chunk waiting for a rebuild.
		assertTrue(renderer.chunkStack.isEmpty());
		Collections.sort(renderer.chunks, new ChunkDistanceComparator());

		// Scans down from the top layer to the highest non-air block of column 40, 70.
		int top = level.height - 1;
		while(level.getBlock(40, top, 70) == 0) {
			--top;
		}
		// The counter is static, so only its change is checked: breaking one block must cost
		// exactly one rebuild.
		long updates = Chunk.updateCount;
		assertTrue(level.setBlock(40, top, 70, 0));
		assertEquals(Collections.singletonList(chunkAt(renderer, 40, 70)), renderer.chunkStack);
		renderer.renderVisible(frustum);
		assertTrue(renderer.chunkStack.isEmpty());
		assertEquals(updates + 1, Chunk.updateCount);
		// Unregistered so later setBlock calls in other tests do not queue into this renderer.
		level.listeners.remove(renderer);
	}

	@Test
	public void blockChangedInEdgeRowQueuesOnlyItsChunk() {
		WorldRenderer renderer = new WorldRenderer(level);
		// Each column lies on an edge row or column of the level, x or z 0 or 255.
		int[][] columns = { { 40, 0 }, { 40, 255 }, { 0, 40 }, { 255, 40 } };
		for(int i = 0; i < columns.length; ++i) {
			// Emptied first so only the chunks this one change queues are compared.
			renderer.chunkStack.clear();
			// The top layer is always air, so placing a block there is a change.
			assertTrue(level.setBlock(columns[i][0], level.height - 1, columns[i][1], Block.GRASS.blockId));
			assertEquals(Collections.singletonList(chunkAt(renderer, columns[i][0], columns[i][1])), renderer.chunkStack);
			level.setBlock(columns[i][0], level.height - 1, columns[i][1], 0);
		}
		level.listeners.remove(renderer);
	}

	@Test
	public void pickRayHitsNearestBlockInFront() {
		// Clears a 16 by 10 by 16 box around the eye so only the three placed blocks can be hit.
		for(int x = 120; x < 136; ++x) {
			for(int y = 20; y < 30; ++y) {
				for(int z = 120; z < 136; ++z) {
					level.setBlock(x, y, z, 0);
				}
			}
		}
		// Eye at 127.5, 22.8, 128 looking along -z: one block ahead at 3, one at 5, one behind.
		level.setBlock(128, 23, 125, Block.STONE.blockId);
		level.setBlock(128, 23, 123, Block.STONE.blockId);
		level.setBlock(128, 23, 131, Block.STONE.blockId);
		Player player = new Player(level);
		player.setPosition(127.5F, 21.0F, 128.0F);
		Camera.reset();
		Camera.setTarget(player);
		AABB hit = Camera.getPickRay().intersectNearest(level.getCubes(player.boundingBox, 5));
		// The expected cell 128, 23, 125 is the block three ahead, not the one five ahead or the
		// one behind.
		BoxRenderer cell = new BoxRenderer(hit, 0);
		assertEquals(128, cell.originX);
		assertEquals(23, cell.originY);
		assertEquals(125, cell.originZ);
		Camera.setTarget(null);
	}

	private static Chunk chunkAt(WorldRenderer renderer, int x, int z) {
		for(int i = 0; i < renderer.chunks.size(); ++i) {
			Chunk chunk = (Chunk)renderer.chunks.get(i);
			// Masking with ~31 rounds down to a multiple of 32: x 40 gives 32, z 70 gives 64, 255
			// gives 224.
			if(chunk.posX == (x & ~31) && chunk.posZ == (z & ~31)) {
				return chunk;
			}
		}
		// With no chunk at that origin the caller's equality check fails on null.
		return null;
	}
}
