/*
 * Stores the block grid as one byte per cell, indexed x + width * (z + depth * y), together with a
 * per-column height map derived from it. Blocks come from the generator or from a gzip file, and
 * the map has to be rebuilt after either one, which the constructor and load both do. setBlock
 * keeps the map current and notifies listeners after each change, and getCubes turns solid cells
 * into collision boxes for movement code.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class Level {
   public transient ArrayList listeners = new ArrayList();
   public ArrayList entities = new ArrayList();
   public short width;
   public short depth;
   public short height;
   public byte[] blocks;
   private short[] heightMap;
   public Random random = new Random();
   private transient ArrayList cachedCubes = new ArrayList(16);

   private Level() {
   }

   public Level(LoadingScreen loadingScreen) {
      this.width = 256;
      this.height = 64;
      this.depth = 256;
      // 256 * 64 * 256 cells, and the height map holds one entry for each of the 256 * 256
      // columns.
      this.blocks = new byte[4194304];
      this.heightMap = new short[65536];
      (new LevelGenerator(this)).generate(loadingScreen);
      this.buildHeightMap();
   }

   public final void tickEntities() {
      // size() is read again on each pass, so entities added during an update are ticked in the
      // same loop.
      for(int i = 0; i < this.entities.size(); i++) {
         ((Entity)this.entities.get(i)).update();
      }

   }

   private void buildHeightMap() {
      for(short z = 0; z < this.depth; z++) {
         for(short x = 0; x < this.width; x++) {
            this.updateHeightColumn(x, z);
         }
      }

   }

   /**
    * Scans down from the top layer and stores one less than the highest non-zero block; a column
    * with no blocks leaves its entry as it was.
    */
   private void updateHeightColumn(int x, int z) {
      for(short y = (short)(this.height - 1); y >= 0; y--) {
         if(this.blocks[x + this.width * (z + this.depth * y)] != 0) {
            this.heightMap[x + this.width * z] = (short)(y - 1);
            return;
         }
      }

   }

   public final boolean isAirAt(int x, int y, int z) {
      // Coordinates outside the grid count as air. With the top block at y = 40 the entry is 39,
      // so y = 40 and above return true.
      return x < this.width && y < this.height && z < this.depth && x >= 0 && y >= 0 && z >= 0?this.heightMap[x + this.width * z] < y:true;
   }

   public final int getBlock(int x, int y, int z) {
      // Cells outside the grid read as 0; bytes widen with their sign, so ids above 127 come back
      // negative.
      return x < this.width && y < this.height && z < this.depth && x >= 0 && y >= 0 && z >= 0?this.blocks[x + this.width * (z + this.depth * y)]:0;
   }

   public final boolean setBlock(int x, int y, int z, int blockId) {
      boolean changed = false;
      // Writing only when the value differs means an unchanged block touches neither the height
      // map nor any listener.
      if(x < this.width && y < this.height && z < this.depth && x >= 0 && y >= 0 && z >= 0 && this.blocks[x + this.width * (z + this.depth * y)] != (byte)blockId) {
         this.blocks[x + this.width * (z + this.depth * y)] = (byte)blockId;
         this.updateHeightColumn(x, z);
         changed = true;
      }

      if(changed) {
         for(LevelListener listener : (ArrayList<LevelListener>)this.listeners) {
            listener.onTileChanged(x, z);
         }

         return true;
      } else {
         return false;
      }
   }

   public final ArrayList getCubes(AABB bounds, int grow) {
      if(grow != 0) {
         bounds = bounds.expand(grow);
      }

      // The same list is cleared and returned on every call, so a caller must finish with it
      // before calling again.
      this.cachedCubes.clear();

      // Cells run from the truncated min up to but not including max, so minX 3.2 and maxX 4.1
      // visit x = 3 and 4.
      for(int x = (int)bounds.minX; x < bounds.maxX; ++x) {
         for(int y = (int)bounds.minY; y < bounds.maxY; ++y) {
            for(int z = (int)bounds.minZ; z < bounds.maxZ; ++z) {
               if(this.getBlock(x, y, z) != 0) {
                  AABB cube = Block.getBounds(x, y, z);
                  this.cachedCubes.add(cube);
               }
            }
         }
      }

      return this.cachedCubes;
   }

   public final boolean save(File file) {
      DataOutputStream stream = null;

      boolean result;
      try {
         stream = new DataOutputStream(new GZIPOutputStream(new FileOutputStream(file)));
         // The header order width, depth, height must match the order load reads back.
         stream.writeInt(this.width);
         stream.writeInt(this.depth);
         stream.writeInt(this.height);
         stream.write(this.blocks);
         // Closing here writes the gzip trailer, so a failure to finish the file returns false.
         stream.close();
         return true;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         result = false;
      } catch (IOException e) {
         e.printStackTrace();
         result = false;
      } finally {
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return result;
   }

   /**
    * A file shorter than its header's dimensions makes readFully throw, so null is returned; the
    * private constructor still runs the field initializers, so the loaded level gets empty
    * listener and entity lists.
    */
   public static Level load(File file) {
      DataInputStream stream = null;

      Level result;
      try {
         stream = new DataInputStream(new GZIPInputStream(new FileInputStream(file)));
         Level level = new Level();
         level.width = (short)stream.readInt();
         level.depth = (short)stream.readInt();
         level.height = (short)stream.readInt();
         level.blocks = new byte[level.width * level.height * level.depth];
         level.heightMap = new short[level.width * level.depth];
         stream.readFully(level.blocks);
         level.buildHeightMap();
         return level;
      } catch (FileNotFoundException e) {
         e.printStackTrace();
         result = null;
      } catch (IOException e) {
         e.printStackTrace();
         result = null;
      } finally {
         try {
            if(stream != null) {
               stream.close();
            }
         } catch (IOException e) {
            e.printStackTrace();
         }

      }

      return result;
   }
}
