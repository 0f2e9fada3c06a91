/*
 * Defines the cube block types, keeps them in a static table indexed by id, and writes each
 * visible face of a block into the shared Tessellator. A caller that has already begun a triangle
 * batch calls renderFaces for a position. It tests the six neighbours through the Level and, for
 * each empty one, picks a shade and emits two textured triangles through renderFace. getBounds
 * gives the matching unit box, whose maximum corner is the block's own integer coordinates.
 */
package unnamed;

public final class Block {
	/**
	 * Lookup from block id to type; constructing a Block stores it here, and ids with no type stay
	 * null.
	 */
	public static Block[] blocks = new Block[256];

	/**
	 * The no-argument constructor registers id 1 with texture 0, so STONE sits in slot 1 and slot 0
	 * stays null, which the renderer skips.
	 */
	public static final Block STONE = new Block();
	public static final Block GRASS = new Block(2, 1);

	public final int blockId;
	/**
	 * Tile number in a 16-by-16 texture atlas: the low four bits pick the column and the remaining
	 * bits pick the row.
	 */
	private int textureIndex;

	private Block(int id, int texture) {
		this.blockId = id;
		this.textureIndex = texture;
		// Registration happens in the constructor, so a later Block with the same id replaces the
		// earlier entry.
		blocks[id] = this;
	}

	public Block() {
		// Every call re-registers id 1, so the newest no-argument Block takes slot 1 in the table,
		// though the STONE field keeps its own instance.
		this(1, 0);
	}

	private static boolean isEmptyAt(Level level, int x, int y, int z) {
		// Id 0 is the only value treated as empty, so a face is drawn only where the neighbouring
		// id is 0.
		if(level.getBlock(x, y, z) == 0) {
			return true;
		}else {
			return false;
		}
	}

	public final void renderFaces(Level level, int x, int y, int z) {
		// Shading depends on face direction: top and bottom use 1.0, x sides 0.85 and z sides 0.7,
		// each halved when the level's isAirAt check is false.
		Tessellator tessellator = Tessellator.instance;
		if(isEmptyAt(level, x, y + 1, z)) {
			// The top face checks isAirAt at the block's own cell, while the other five faces
			// check the neighbouring cell.
			if(level.isAirAt(x, y, z)) {
				tessellator.setColor(1.0F, 1.0F, 1.0F);
			}else {
				tessellator.setColor(0.5F, 0.5F, 0.5F);
			}

			this.renderFace(0, x, y, z);
		}

		if(isEmptyAt(level, x, y - 1, z)) {
			if(level.isAirAt(x, y - 1, z)) {
				tessellator.setColor(1.0F, 1.0F, 1.0F);
			}else {
				tessellator.setColor(0.5F, 0.5F, 0.5F);
			}

			this.renderFace(1, x, y, z);
		}

		if(isEmptyAt(level, x + 1, y, z)) {
			if(level.isAirAt(x + 1, y, z)) {
				tessellator.setColor(0.85F, 0.85F, 0.85F);
			}else {
				tessellator.setColor(0.425F, 0.425F, 0.425F);
			}

			this.renderFace(2, x, y, z);
		}

		if(isEmptyAt(level, x - 1, y, z)) {
			if(level.isAirAt(x - 1, y, z)) {
				tessellator.setColor(0.85F, 0.85F, 0.85F);
			}else {
				tessellator.setColor(0.425F, 0.425F, 0.425F);
			}

			this.renderFace(3, x, y, z);
		}

		if(isEmptyAt(level, x, y, z + 1)) {
			if(level.isAirAt(x, y, z + 1)) {
				tessellator.setColor(0.7F, 0.7F, 0.7F);
			}else {
				tessellator.setColor(0.35F, 0.35F, 0.35F);
			}

			this.renderFace(4, x, y, z);
		}

		if(isEmptyAt(level, x, y, z - 1)) {
			if(level.isAirAt(x, y, z - 1)) {
				tessellator.setColor(0.7F, 0.7F, 0.7F);
			}else {
				tessellator.setColor(0.35F, 0.35F, 0.35F);
			}

			this.renderFace(5, x, y, z);
		}
	}

	public static AABB getBounds(int x, int y, int z) {
		// The box spans one unit below each coordinate, matching renderFace; block (5, 2, 7)
		// covers 4..5, 1..2 and 6..7.
		return new AABB(x - 1, y - 1, z - 1, x, y, z);
	}

	/**
	 * Faces are 0 top, 1 bottom, 2 +x, 3 -x, 4 +z, 5 -z; each is two triangles of three vertices,
	 * matching begin(GL11.GL_TRIANGLES, ...).
	 */
	private void renderFace(int face, int x, int y, int z) {
		Tessellator tessellator = Tessellator.instance;
		// The texture rectangle is found in 1/16 steps; for grass, index 1 gives u from 0.0625 to
		// 0.125 and v from 0 to 0.0625.
		float textureMinX = (float)(this.textureIndex & 15) / 16.0F;
		float textureMinY = (float)(this.textureIndex >> 4) / 16.0F;
		float textureMaxX = (float)((this.textureIndex & 15) + 1) / 16.0F;
		float textureMaxY = (float)((this.textureIndex >> 4) + 1) / 16.0F;
		switch(face) {
		case 0:
			// The top face lies in the plane y, and its two triangles share the corners (x, y, z)
			// and (x-1, y, z-1); the bottom face repeats this in the plane y-1.
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)(z - 1), textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)z, textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)z, textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)z, textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)(z - 1), textureMinX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)(z - 1), textureMinX, textureMinY);
			return;
		case 1:
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)(z - 1), textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)(z - 1), textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)z, textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)z, textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)z, textureMinX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)(z - 1), textureMinX, textureMinY);
			return;
		case 2:
			// On the side faces, v runs from its minimum at the upper edge y to its maximum at
			// y-1.
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)(z - 1), textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)(z - 1), textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)z, textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)z, textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)z, textureMinX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)(z - 1), textureMaxX, textureMaxY);
			return;
		case 3:
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)(z - 1), textureMinX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)z, textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)z, textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)z, textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)(z - 1), textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)(z - 1), textureMinX, textureMaxY);
			return;
		case 4:
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)z, textureMinX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)z, textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)z, textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)z, textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)z, textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)z, textureMinX, textureMaxY);
			return;
		case 5:
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)(z - 1), textureMaxX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)y, (float)(z - 1), textureMaxX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)(z - 1), textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)y, (float)(z - 1), textureMinX, textureMinY);
			tessellator.addVertexWithUV((float)x, (float)(y - 1), (float)(z - 1), textureMinX, textureMaxY);
			tessellator.addVertexWithUV((float)(x - 1), (float)(y - 1), (float)(z - 1), textureMaxX, textureMaxY);
		// Face 5 falls into the empty default, which does nothing; a face number outside 0 to 5
		// emits no vertices.
		default:
		}
	}
}
