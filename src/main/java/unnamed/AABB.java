/*
 * Axis-aligned box with public, mutable float corners. It supports inclusive overlap tests, moving
 * the box to a new minimum corner while keeping its size, and growing it into a new box.
 */
package unnamed;

public final class AABB {
	public float minX;
	public float minY;
	public float minZ;
	public float maxX;
	public float maxY;
	public float maxZ;

	public AABB(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		this.minX = minX;
		this.minY = minY;
		this.minZ = minZ;
		this.maxX = maxX;
		this.maxY = maxY;
		this.maxZ = maxZ;
	}

	public final boolean intersects(AABB other) {
		// Every comparison is inclusive, so two boxes that only share a face count as
		// intersecting.
		if(this.maxX >= other.minX && other.maxX >= this.minX && this.maxY >= other.minY && other.maxY >= this.minY && this.maxZ >= other.minZ && other.maxZ >= this.minZ) {
			return true;
		}else {
			return false;
		}
	}

	public final void moveTo(float x, float y, float z) {
		// Each max is rebuilt from the old extent before its min is overwritten; min 2 and max 5
		// moved to 10 become 10 to 13.
		this.maxX = x + (this.maxX - this.minX);
		this.maxY = y + (this.maxY - this.minY);
		this.maxZ = z + (this.maxZ - this.minZ);
		this.minX = x;
		this.minY = y;
		this.minZ = z;
	}

	public final AABB expand(float amount) {
		return new AABB(this.minX - amount, this.minY - amount, this.minZ - amount, this.maxX + amount, this.maxY + amount, this.maxZ + amount);
	}
}
