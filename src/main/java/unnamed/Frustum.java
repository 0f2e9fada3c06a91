package unnamed;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * The six clipping planes of the current projection and modelview matrices, each (a, b, c, d) with
 * a point inside when a * x + b * y + c * z + d > 0.
 */
public final class Frustum {
	/**
	 * There is one shared instance, and each get() overwrites its planes, so a held reference
	 * changes with the next call.
	 */
	private static Frustum frustum = new Frustum();
	private static FloatBuffer projection = BufferUtils.createFloatBuffer(16);
	private static FloatBuffer modelview = BufferUtils.createFloatBuffer(16);
	public float[][] planes = new float[6][4];

	public static Frustum get() {
		// clear() resets the position so that glGetFloat fills all 16 values from the start on
		// every call.
		projection.clear();
		modelview.clear();
		GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projection);
		GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, modelview);
		// clip = projection * modelview; the matrices are column-major, element (row, column) at
		// column * 4 + row.
		float[] clip = new float[16];
		for(int column = 0; column < 4; ++column) {
			for(int row = 0; row < 4; ++row) {
				for(int k = 0; k < 4; ++k) {
					clip[column * 4 + row] += projection.get(k * 4 + row) * modelview.get(column * 4 + k);
				}
			}
		}

		// Planes come in pairs, the fourth row plus and minus the x, y and z rows: left, right,
		// bottom, top, near, far.
		for(int p = 0; p < 6; ++p) {
			for(int k = 0; k < 4; ++k) {
				// For example, p = 0 gives row 3 + row 0 (left) and p = 5 gives row 3 - row 2
				// (far). The planes are not normalised, so the sign test holds but the plane
				// values are not distances.
				frustum.planes[p][k] = clip[k * 4 + 3] + (p % 2 == 0 ? 1.0F : -1.0F) * clip[k * 4 + p / 2];
			}
		}

		return frustum;
	}
}
