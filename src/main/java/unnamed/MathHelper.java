package unnamed;

/**
 * Sine and cosine of angles given in degrees, as the glRotatef calls take them.
 */
public final class MathHelper {
	public static float sin(float degrees) {
		// Math.sin takes radians, so the degrees go through Math.toRadians first.
		return (float)Math.sin(Math.toRadians(degrees));
	}

	public static float cos(float degrees) {
		return (float)Math.cos(Math.toRadians(degrees));
	}
}
