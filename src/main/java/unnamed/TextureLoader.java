/*
 * Reads a classpath image, reorders its ARGB pixels into RGBA bytes and uploads them as a
 * nearest-filtered GL texture, caching the texture id by path so repeat calls skip the read and
 * upload; a current GL context is needed.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;

/**
 * Uploads a classpath image as an RGBA GL texture once and hands back the same id after that.
 */
public final class TextureLoader {
	/**
	 * Keys are path strings and values are boxed texture ids; nothing here removes an entry.
	 */
	private HashMap textures = new HashMap();

	public int loadTexture(String path) {
		Integer loaded = (Integer)this.textures.get(path);
		if(loaded != null) {
			return loaded.intValue();
		}

		BufferedImage image;
		try {
			image = ImageIO.read(this.getClass().getResource(path));
		} catch (IOException e) {
			throw new RuntimeException("Cannot read " + path, e);
		}

		int width = image.getWidth();
		int height = image.getHeight();
		// Pixels come back row by row with scan width equal to width, so the buffer holds exactly
		// width * height * 4 bytes.
		int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
		ByteBuffer buffer = BufferUtils.createByteBuffer(width * height * 4);
		for(int i = 0; i < pixels.length; ++i) {
			// ARGB to the R, G, B, A byte order of GL_RGBA
			buffer.put((byte)(pixels[i] >> 16)).put((byte)(pixels[i] >> 8)).put((byte)pixels[i]).put((byte)(pixels[i] >> 24));
		}

		// Flip sets the limit to the bytes written and the position to zero, so glTexImage2D reads
		// from the start.
		buffer.flip();
		int id = GL11.glGenTextures();
		GL11.glBindTexture(GL11.GL_TEXTURE_2D, id);
		// The default minifying filter uses mipmaps, which are never built here, so GL_NEAREST is
		// needed for the texture to sample at all.
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_RGBA, width, height, 0, GL11.GL_RGBA, GL11.GL_UNSIGNED_BYTE, buffer);
		this.textures.put(path, Integer.valueOf(id));
		return id;
	}
}
