/*
 * Represents one renderable column of the level, reserving a GL display list when built and
 * keeping its X and Z position so it can be sorted by distance from the camera; queueUpdate puts
 * it on the world renderer's chunk stack at most once.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

public final class Chunk {
   public int posX;
   public int posZ;
   public int displayList = GL11.glGenLists(1);
   private WorldRenderer worldRenderer;
   ChunkBounds bounds;
   Level level;
   public static long updateCount = 0L;

   Chunk(int posX, int posZ, WorldRenderer worldRenderer, Level level) {
      this.posX = posX;
      this.posZ = posZ;
      this.worldRenderer = worldRenderer;
      this.level = level;
      this.bounds = new ChunkBounds(posX + 16, level.height / 2, posZ + 16, level.height / 2);
   }

   public final void queueUpdate() {
      if(!this.worldRenderer.chunkStack.contains(this)) {
         this.worldRenderer.chunkStack.push(this);
      }

   }

   public final float distanceSqTo(float x, float z) {
      float dx = x - (float)this.posX;
      float dz = z - (float)this.posZ;
      return dx * dx + dz * dz;
   }
}
