/*
 * Level.setBlock passes each changed block's x and z to onTileChanged.
 */
package unnamed;

public abstract class LevelListener {
   public abstract void onTileChanged(int x, int z);

   public abstract void onLevelChanged();
}
