/*
 * Draws immediate-mode geometry through the one shared Tessellator. Each helper wraps its vertices
 * in a single begin and draw pair, so no batch stays open between calls. drawRect fills a flat
 * strip in the z = 0 plane, which the loading screen uses for its progress bar. drawBoundingBox
 * emits every face of an axis-aligned box as triangles. Instances only record a truncated corner
 * and a face number given at construction.
 */
package unnamed;

import org.lwjgl.opengl.GL11;

/**
 * Holds a box's max corner truncated to ints plus a face value; the static helpers draw through
 * the shared Tessellator.
 */
public final class BoxRenderer {
   public final int originX;
   public final int originY;
   public final int originZ;
   public final int face;

   /**
    * Casting to int truncates toward zero, so a maxX of 3.7 stores 3 and a maxX of -0.5 stores 0.
    */
   public BoxRenderer(AABB box, int face) {
      this.originX = (int)box.maxX;
      this.originY = (int)box.maxY;
      this.originZ = (int)box.maxZ;
      this.face = face;
   }

   /**
    * The strip is always 2 units tall and width units wide, so a width of 0, as a zero progress
    * passes, gives a quad with no area.
    */
   public static void drawRect(int x, int y, int width, int color) {
      Tessellator tessellator = Tessellator.instance;
      // Four vertices follow, which a triangle fan draws as a single quad.
      tessellator.begin(GL11.GL_TRIANGLE_FAN, 1);
      tessellator.setColor(color);
      tessellator.vertex((float)x, (float)y, 0.0F);
      tessellator.vertex((float)(x + width), (float)y, 0.0F);
      tessellator.vertex((float)(x + width), (float)(y + 2), 0.0F);
      tessellator.vertex((float)x, (float)(y + 2), 0.0F);
      tessellator.draw();
   }

   /**
    * Emits 36 vertices, six per face as two triangles, because GL_TRIANGLES shares no corners
    * between triangles; faces come in the order top, bottom, maxX side, minX side, maxZ side, minZ
    * side.
    */
   public static void drawBoundingBox(AABB box) {
      Tessellator tessellator = Tessellator.instance;
      tessellator.begin(GL11.GL_TRIANGLES, 3);
      tessellator.vertex(box.minX, box.maxY, box.minZ);
      tessellator.vertex(box.minX, box.maxY, box.maxZ);
      tessellator.vertex(box.maxX, box.maxY, box.maxZ);
      tessellator.vertex(box.maxX, box.maxY, box.maxZ);
      tessellator.vertex(box.maxX, box.maxY, box.minZ);
      tessellator.vertex(box.minX, box.maxY, box.minZ);
      tessellator.vertex(box.minX, box.minY, box.minZ);
      tessellator.vertex(box.maxX, box.minY, box.minZ);
      tessellator.vertex(box.maxX, box.minY, box.maxZ);
      tessellator.vertex(box.maxX, box.minY, box.maxZ);
      tessellator.vertex(box.minX, box.minY, box.maxZ);
      tessellator.vertex(box.minX, box.minY, box.minZ);
      tessellator.vertex(box.maxX, box.minY, box.minZ);
      tessellator.vertex(box.maxX, box.maxY, box.minZ);
      tessellator.vertex(box.maxX, box.maxY, box.maxZ);
      tessellator.vertex(box.maxX, box.maxY, box.maxZ);
      tessellator.vertex(box.maxX, box.minY, box.maxZ);
      tessellator.vertex(box.maxX, box.minY, box.minZ);
      tessellator.vertex(box.minX, box.minY, box.minZ);
      tessellator.vertex(box.minX, box.minY, box.maxZ);
      tessellator.vertex(box.minX, box.maxY, box.maxZ);
      tessellator.vertex(box.minX, box.maxY, box.maxZ);
      tessellator.vertex(box.minX, box.maxY, box.minZ);
      tessellator.vertex(box.minX, box.minY, box.minZ);
      tessellator.vertex(box.minX, box.minY, box.maxZ);
      tessellator.vertex(box.maxX, box.minY, box.maxZ);
      tessellator.vertex(box.maxX, box.maxY, box.maxZ);
      tessellator.vertex(box.maxX, box.maxY, box.maxZ);
      tessellator.vertex(box.minX, box.maxY, box.maxZ);
      tessellator.vertex(box.minX, box.minY, box.maxZ);
      tessellator.vertex(box.minX, box.minY, box.minZ);
      tessellator.vertex(box.minX, box.maxY, box.minZ);
      tessellator.vertex(box.maxX, box.maxY, box.minZ);
      tessellator.vertex(box.maxX, box.maxY, box.minZ);
      tessellator.vertex(box.maxX, box.minY, box.minZ);
      tessellator.vertex(box.minX, box.minY, box.minZ);
      tessellator.draw();
   }
}
