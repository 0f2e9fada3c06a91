package unnamed;

/**
 * A chunk's box for frustum culling: its centre and half its height.
 */
public final class ChunkBounds {
	public final float centerX;
	public final float centerY;
	public final float centerZ;
	/**
	 * The box spans from centerY - halfHeight to centerY + halfHeight.
	 */
	public final float halfHeight;

	public ChunkBounds(float centerX, float centerY, float centerZ, float halfHeight) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.centerZ = centerZ;
		this.halfHeight = halfHeight;
	}
}
