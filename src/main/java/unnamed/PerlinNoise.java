/*
 * Produces 2D gradient noise with the classic 3D lattice method, with z pinned to zero. The
 * permutation table is built once per instance from the Random it is given, so Randoms in the same
 * state give identical noise.
 */
package unnamed;

import java.util.Random;

public final class PerlinNoise extends NoiseGenerator {
   private int[] permutation = new int[512];

   public PerlinNoise(Random random) {
      for(int i = 0; i < 256; ++i) {
         this.permutation[i] = i;
      }

      // A Fisher-Yates shuffle of 0 to 255 that also copies each entry into the upper half, so
      // lookups such as p[a + 1] can reach index 511 without wrapping.
      for(int i = 0; i < 256; ++i) {
         int swapIndex = random.nextInt(256 - i) + i;
         int value = this.permutation[i];
         this.permutation[i] = this.permutation[swapIndex];
         this.permutation[swapIndex] = value;
         this.permutation[i + 256] = this.permutation[i];
      }

   }

   private static double fade(double t) {
      // Evaluates 6t^5 - 15t^4 + 10t^3, which is 0 at t = 0 and 1 at t = 1, with flat slopes at
      // both ends.
      return t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D);
   }

   private static double lerp(double t, double from, double to) {
      return from + t * (to - from);
   }

   private static double grad(int hash, double x, double y, double z) {
      int h = hash & 15;
      double u = h < 8?x:y;
      double v = h < 4?y:(h != 12 && h != 14?z:x);
      return ((h & 1) == 0?u:-u) + ((h & 2) == 0?v:-v);
   }

   // 3D noise sampled on the z = 0 plane
   public final double noise(double x, double y) {
      int cellX = (int)Math.floor(x) & 255;
      int cellY = (int)Math.floor(y) & 255;
      int cellZ = (int)Math.floor(0.0D) & 255;
      double relX = x - Math.floor(x);
      double relY = y - Math.floor(y);
      double relZ = 0.0D - Math.floor(0.0D);
      double fadeX = fade(relX);
      double fadeY = fade(relY);
      // relZ and fadeZ are both 0, so the outer lerp returns its first argument and the z - 1 half
      // of the lattice adds nothing.
      double fadeZ = fade(relZ);
      int[] p = this.permutation;
      int a = p[cellX] + cellY;
      int aa = p[a] + cellZ;
      int ab = p[a + 1] + cellZ;
      int b = p[cellX + 1] + cellY;
      int ba = p[b] + cellZ;
      int bb = p[b + 1] + cellZ;
      return lerp(fadeZ, lerp(fadeY, lerp(fadeX, grad(p[aa], relX, relY, relZ), grad(p[ba], relX - 1.0D, relY, relZ)), lerp(fadeX, grad(p[ab], relX, relY - 1.0D, relZ), grad(p[bb], relX - 1.0D, relY - 1.0D, relZ))), lerp(fadeY, lerp(fadeX, grad(p[aa + 1], relX, relY, relZ - 1.0D), grad(p[ba + 1], relX - 1.0D, relY, relZ - 1.0D)), lerp(fadeX, grad(p[ab + 1], relX, relY - 1.0D, relZ - 1.0D), grad(p[bb + 1], relX - 1.0D, relY - 1.0D, relZ - 1.0D))));
   }
}
