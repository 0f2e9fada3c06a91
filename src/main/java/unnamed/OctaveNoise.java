/*
 * Sums several Perlin layers, sampling layer i at coordinates divided by 2^i and multiplying its
 * value by 2^i; three octaves use scales 1, 2 and 4, so the broader layers weigh more.
 */
package unnamed;

import java.util.Random;

public final class OctaveNoise extends NoiseGenerator {
   private PerlinNoise[] octaves;

   public OctaveNoise(int count, Random random) {
      this.octaves = new PerlinNoise[count];

      for(int i = 0; i < count; ++i) {
         this.octaves[i] = new PerlinNoise(random);
      }

   }

   public final double noise(double x, double y) {
      double total = 0.0D;
      double scale = 1.0D;

      for(PerlinNoise octave : this.octaves) {
         total += octave.noise(x / scale, y / scale) * scale;
         scale *= 2.0D;
      }

      return total;
   }
}
