package unnamed;

/**
 * A two-dimensional noise function.
 */
public abstract class NoiseGenerator {
	/**
	 * Subclasses decide the scale and range of the returned value.
	 */
	public abstract double noise(double x, double y);
}
