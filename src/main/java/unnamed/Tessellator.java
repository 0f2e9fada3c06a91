package unnamed;

import java.util.Arrays;

import org.lwjgl.opengl.GL11;

/**
 * Collects the vertices of one batch between begin() and draw(), then issues them as GL calls, which
 * a display list being compiled records.
 */
public final class Tessellator {
	/**
	 * There is one shared instance, so batches must not overlap: begin() drops any unfinished
	 * batch.
	 */
	public static final Tessellator instance = new Tessellator();

	/**
	 * Set by addVertexWithUV; only a textured batch passes texture coordinates.
	 */
	public boolean textured;
	/**
	 * Without a setColor call the batch keeps the current GL colour, alpha included.
	 */
	private boolean colored;
	private int mode;
	private int vertexCount;
	private float red;
	private float green;
	private float blue;
	// x, y, z, u, v, red, green, blue for each vertex
	private float[] vertices = new float[8 * 1024];

	/**
	 * The mode is the GL primitive; the second value is not needed here.
	 */
	public void begin(int mode, int unused) {
		this.mode = mode;
		this.vertexCount = 0;
		this.textured = false;
		this.colored = false;
	}

	public void setColor(float red, float green, float blue) {
		this.colored = true;
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public void setColor(int rgb) {
		// Takes 0xRRGGBB, so 0xFF8000 gives 1.0, about 0.502 and 0.0. Bits above the lowest 24 are
		// ignored.
		this.setColor((rgb >> 16 & 255) / 255.0F, (rgb >> 8 & 255) / 255.0F, (rgb & 255) / 255.0F);
	}

	public void vertex(float x, float y, float z) {
		this.add(x, y, z, 0.0F, 0.0F);
	}

	public void addVertexWithUV(float x, float y, float z, float u, float v) {
		this.textured = true;
		this.add(x, y, z, u, v);
	}

	private void add(float x, float y, float z, float u, float v) {
		// The array doubles when it is full, from 1024 vertices to 2048 and so on.
		if(this.vertexCount * 8 == this.vertices.length) {
			this.vertices = Arrays.copyOf(this.vertices, this.vertices.length * 2);
		}

		// Every vertex stores the colour fields as they stand. They persist across batches and
		// start at 0.
		float[] values = { x, y, z, u, v, this.red, this.green, this.blue };
		System.arraycopy(values, 0, this.vertices, this.vertexCount++ * 8, 8);
	}

	/**
	 * draw() does not reset vertexCount, so calling it again repeats the batch. An empty batch
	 * issues only glBegin and glEnd.
	 */
	public void draw() {
		GL11.glBegin(this.mode);

		for(int i = 0; i < this.vertexCount * 8; i += 8) {
			// Colour and texture apply to the whole batch. One setColor or UV vertex turns them on
			// for every vertex, so earlier vertices use whatever colour they stored and a UV of 0,
			// 0.
			if(this.colored) {
				GL11.glColor3f(this.vertices[i + 5], this.vertices[i + 6], this.vertices[i + 7]);
			}

			if(this.textured) {
				GL11.glTexCoord2f(this.vertices[i + 3], this.vertices[i + 4]);
			}

			GL11.glVertex3f(this.vertices[i], this.vertices[i + 1], this.vertices[i + 2]);
		}

		GL11.glEnd();
	}
}
