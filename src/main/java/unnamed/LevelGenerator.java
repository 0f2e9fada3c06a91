/*
 * Fills a level's block array in place. It builds four 2D noise maps, derives a surface height for
 * each column, fills stone and grass below it, then carves 128 random-walk caves. generate must
 * store the screen before generateNoise runs, because generateNoise reports its progress through
 * that field. Blocks go straight into the array, so no listener is told and the height map is left
 * to the caller.
 */
package unnamed;

public final class LevelGenerator {
   private Level level;
   private LoadingScreen loadingScreen;

   public LevelGenerator(Level level) {
      this.level = level;
   }

   public final void generate(LoadingScreen screen) {
      this.loadingScreen = screen;
      screen.statusText = "Generating Level...";
      screen.subtitleText = "Raising...";
      byte[] heightNoise = this.generateNoise(8, 0);
      byte[] limitNoise = this.generateNoise(6, 50);
      screen.subtitleText = "Cracking...";
      screen.setProgress(0);
      byte[] signNoise = this.generateNoise(8, 0);
      byte[] depthNoise = this.generateNoise(6, 50);
      screen.setProgress(0);
      screen.subtitleText = "Tiling...";

      for(int y = 0; y < this.level.height; ++y) {
         for(int z = 0; z < this.level.depth; ++z) {
            for(int x = 0; x < this.level.width; ++x) {
               int blockId = 0;
               screen.setProgress((int)((float)(x + this.level.width * (z + this.level.depth * y)) / (float)(this.level.height * this.level.width * this.level.depth) * 100.0F));
               int surface;
               // The offset is height noise / 4 capped at limit noise / 10, truncated toward zero;
               // height 40 and limit 50 give min(10, 5) = 5, sign noise of 32 or more keeps it
               // positive, and half of height 64 lifts it to 37.
               if((surface = heightNoise[x + this.level.width * z] / 4) > limitNoise[x + this.level.width * z] / 10) {
                  surface = limitNoise[x + this.level.width * z] / 10;
               }

               if(signNoise[x + this.level.width * z] < 32) {
                  surface = -surface;
               }

               // A surface past the top wraps down by the full height, and one still below zero
               // falls back to height noise / 8 above mid-level, with a minimum of 1.
               if((surface += this.level.height / 2) > this.level.height - 1) {
                  surface -= this.level.height;
               }

               if(surface < 0) {
                  surface = Math.max(1, heightNoise[x + this.level.width * z] / 8 + this.level.height / 2);
               }

               // Continuing the example with depth noise 3: y below 33 is stone, 33 to 36 is grass
               // and 37 upward stays air.
               if(y < surface - Math.abs(depthNoise[x + this.level.width * z]) - 1) {
                  blockId = Block.STONE.blockId;
               } else if(y < Math.max(1, surface)) {
                  blockId = Block.GRASS.blockId;
               }

               this.level.blocks[x + this.level.width * (z + this.level.depth * y)] = (byte)blockId;
            }
         }
      }

      screen.setProgress(100);
      screen.subtitleText = "Carving...";

      for(int cave = 0; cave < 128; ++cave) {
         this.loadingScreen.setProgress((int)((float)cave / 128.0F * 100.0F));
         int length = this.level.random.nextInt(150) + 150;
         int caveX = this.level.random.nextInt(this.level.width);
         int caveY = this.level.random.nextInt(this.level.height);
         int caveZ = this.level.random.nextInt(this.level.depth);
         int dirX = this.level.random.nextInt(3) - 1;
         int dirY = this.level.random.nextInt(3) - 1;
         int dirZ = this.level.random.nextInt(3) - 1;

         while(length > 0) {
            --length;
            int size = this.level.random.nextInt(8) + 4;

            // Each axis starts at 1 and stops short of its far edge, so the outer layers are never
            // carved.
            for(int y = Math.max(1, caveY - size); y < Math.min(caveY + size, this.level.height - 1); ++y) {
               for(int z = Math.max(1, caveZ - size); z < Math.min(caveZ + size, this.level.depth - 2); ++z) {
                  for(int x = Math.max(1, caveX - size); x < Math.min(caveX + size, this.level.width - 2); ++x) {
                     // The three checks measure distance in the XY, YZ and ZX planes against size
                     // / 2, which integer division makes 2 to 5 for sizes 4 to 11.
                     if(isWithinDistance(x, y, caveX, caveY, size) && isWithinDistance(y, z, caveY, caveZ, size) && isWithinDistance(z, x, caveZ, caveX, size)) {
                        this.level.blocks[x + this.level.width * (z + this.level.depth * y)] = 0;
                     }
                  }
               }
            }

            dirX += this.level.random.nextInt(3) - 1;
            caveX += dirX;
            dirY += this.level.random.nextInt(3) - 1;
            caveY += dirY;
            dirZ += this.level.random.nextInt(3) - 1;
            caveZ += dirZ;
         }
      }

      screen.setProgress(100);
   }

   private byte[] generateNoise(int octaves, int progressOffset) {
      OctaveNoise noise = new OctaveNoise(octaves, this.level.random);
      byte[] values = new byte[this.level.width * this.level.depth];

      for(int z = 0; z < this.level.depth; ++z) {
         for(int x = 0; x < this.level.width; ++x) {
            // The int cast keeps the integer part and the byte cast then wraps it, so a sum of 200
            // is stored as -56.
            values[x + this.level.width * z] = (byte)(int)noise.noise((double)x, (double)z);
            // Each map advances 50 points from its offset, so offsets 0 and 50 fill the bar in two
            // halves.
            this.loadingScreen.setProgress(progressOffset + (int)((float)(x + this.level.width * z) / (float)(this.level.depth * this.level.width) * 50.0F));
         }
      }

      return values;
   }

   private static boolean isWithinDistance(int a, int b, int centerA, int centerB, int size) {
      return Math.sqrt(Math.pow((double)(a - centerA), 2.0D) + Math.pow((double)(b - centerB), 2.0D)) < (double)(size / 2);
   }
}
