/*
 * Orders chunks farthest-first from the camera in the XZ plane; squared distances that differ by
 * less than 1 truncate to 0 and compare equal.
 */
package unnamed;

import java.util.Comparator;

public final class ChunkDistanceComparator implements Comparator {
   public final int compare(Object first, Object second) {
      Chunk firstChunk = (Chunk)first;
      return (int)(((Chunk)second).distanceSqTo(Camera.getPositionX(), Camera.getPositionZ()) - firstChunk.distanceSqTo(Camera.getPositionX(), Camera.getPositionZ()));
   }
}
