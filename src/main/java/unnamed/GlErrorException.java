package unnamed;

import org.lwjgl.util.glu.GLU;

/**
 * Thrown with the value of glGetError when a frame left an OpenGL error.
 */
public final class GlErrorException extends RuntimeException {
	public GlErrorException(int error) {
		// The message carries both the numeric code and GLU's readable name for it.
		super("OpenGL error " + error + ": " + GLU.gluErrorString(error));
	}
}
