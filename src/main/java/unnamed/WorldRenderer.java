/*
 * Splits the level into columns of 32 by 32 blocks spanning the full height, keeps one OpenGL
 * display list per column, and draws only columns inside the view frustum. Construction registers
 * with the level's listeners and queues every column for a first build. renderVisible rebuilds a
 * few queued columns per call before drawing. onTileChanged marks the columns around a changed
 * tile, and onLevelChanged deletes every list and drops all columns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Stack;

import org.lwjgl.opengl.GL11;

public final class WorldRenderer extends LevelListener {
	/**
	 * This is the base-2 log of the 32-block column size, which is 5, so >> 5 turns a block
	 * coordinate into a column index.
	 */
	private static int chunkShift = (int)(Math.log(32D) / Math.log(2D));
	
	public Level world;
	public Stack chunkStack;
	/**
	 * The chunks in drawing order, which the game sorts each frame; chunkGrid keeps them by column for
	 * onTileChanged.
	 */
	public ArrayList chunks;
	private Chunk[] chunkGrid;
	public float pulse;

	public WorldRenderer(Level level) {
		this.pulse = 0.0F;
		this.chunks = new ArrayList();
		this.chunkGrid = new Chunk[0];
		this.chunkStack = new Stack();
		GL11.glGenLists(1);
		this.world = level;
		level.listeners.add(this);
		this.initChunks();

	}

	private void initChunks() {
		// A 256 by 256 level gives 8 by 8 = 64 columns; when a width or depth is not a multiple of
		// 32, the remainder gets no column.
		this.chunkGrid = new Chunk[(this.world.width >> chunkShift) * (this.world.depth >> chunkShift)];

		for(int i = 0; i < this.world.depth >> chunkShift; ++i) {
			for(int x = 0; x < this.world.width >> chunkShift; ++x) {
				Chunk chunk = new Chunk(x << chunkShift, i << chunkShift, this, this.world);
				this.chunkGrid[x + i * (this.world.width >> chunkShift)] = chunk;
				this.chunks.add(chunk);
				this.chunkStack.add(chunk);
			}
		}

	}

	@Override
	public final void onLevelChanged() {
		for(Chunk chunk : this.chunkGrid) {
			GL11.glDeleteLists(chunk.displayList, 1);
		}

		this.chunkGrid = new Chunk[0];
		this.chunks.clear();
		this.chunkStack.clear();
	}

	public final void renderVisible(Frustum frustum) {
		// rebuild at most eight queued chunks per call
		int maxChunks = 8;

		while(!chunkStack.empty()) {
			if(maxChunks-- <= 0) {
				break;
			}
			
			Chunk chunk = (Chunk) this.chunkStack.pop();
			// Columns come off the stack last in, first out, so the one queued most recently is
			// rebuilt first.
			int rendered = 0;
			// GL_COMPILE records the geometry into the list without drawing it now.
			GL11.glNewList(chunk.displayList, GL11.GL_COMPILE);
			Tessellator.instance.begin(GL11.GL_TRIANGLES, 4);

			for(int y = 0; y < chunk.level.height; ++y) {
				for(int z = chunk.posZ; z < chunk.posZ + 32; ++z) {
					for(int x = chunk.posX; x < chunk.posX + 32; ++x) {
						Block block;
						// Blocks are stored with x varying fastest, then z, then y; in a 256 by
						// 256 level, (x 3, y 2, z 1) is 3 + 256 * (1 + 256 * 2) = 131331.
						if((block = Block.blocks[chunk.level.blocks[x + chunk.level.width * (z + chunk.level.depth * y)]]) != null) {
							block.renderFaces(chunk.level, x, y, z);
							++rendered; 
						}
					}
				}
			}

			Tessellator.instance.draw();
			GL11.glEndList();
			if(rendered > 0) {
				// updateCount counts only the rebuilds that found at least one block.
				++Chunk.updateCount;
			}
		}
		
		for(int i = 0; i < chunks.size(); ++i) {
			Chunk chunk = (Chunk) chunks.get(i);
			float centerX = chunk.bounds.centerX;
			float centerY = chunk.bounds.centerY;
			float centerZ = chunk.bounds.centerZ;
			float halfHeight = chunk.bounds.halfHeight;
			// a chunk is culled when all eight corners of its box lie behind one frustum plane
			boolean visible = true;
			for(int p = 0; p < 6; ++p) {
				float[] plane = frustum.planes[p];
				// A corner is in front of a plane when a*x + b*y + c*z + d is positive, and 16 is
				// half the column width. A box that lies outside the view, but not wholly behind
				// any single plane, is still drawn.
				if(!(plane[0] * (centerX - 16.0F) + plane[1] * (centerY - halfHeight) + plane[2] * (centerZ - 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX + 16.0F) + plane[1] * (centerY - halfHeight) + plane[2] * (centerZ - 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX - 16.0F) + plane[1] * (centerY + halfHeight) + plane[2] * (centerZ - 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX + 16.0F) + plane[1] * (centerY + halfHeight) + plane[2] * (centerZ - 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX - 16.0F) + plane[1] * (centerY - halfHeight) + plane[2] * (centerZ + 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX + 16.0F) + plane[1] * (centerY - halfHeight) + plane[2] * (centerZ + 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX - 16.0F) + plane[1] * (centerY + halfHeight) + plane[2] * (centerZ + 16.0F) + plane[3] > 0.0F)
						&& !(plane[0] * (centerX + 16.0F) + plane[1] * (centerY + halfHeight) + plane[2] * (centerZ + 16.0F) + plane[3] > 0.0F)) {
					visible = false;
					break;
				}
			}
			if(visible) {
				GL11.glCallList(chunk.displayList);
			}
		}

	}

	@Override
	public final void onTileChanged(int x, int z) {
		// Neighbours on both sides are queued because a change at a chunk edge alters the faces of
		// the adjacent chunk too; a neighbour outside the level has no chunk.
		if(x + 1 < this.world.width) this.chunkGrid[(x + 1 >> chunkShift) + (this.world.width >> chunkShift) * (z >> chunkShift)].queueUpdate();
		if(x > 0) this.chunkGrid[(x - 1 >> chunkShift) + (this.world.width >> chunkShift) * (z >> chunkShift)].queueUpdate();
		if(z + 1 < this.world.depth) this.chunkGrid[(x >> chunkShift) + (this.world.width >> chunkShift) * (z + 1 >> chunkShift)].queueUpdate();
		if(z > 0) this.chunkGrid[(x >> chunkShift) + (this.world.width >> chunkShift) * (z - 1 >> chunkShift)].queueUpdate();
	}
}
