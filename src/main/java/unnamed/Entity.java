/*
 * Holds an entity's position, its motion and a 0.8-wide collision box that setPosition moves along
 * with the position. spawnRandomly drops it into a random column at the level's top height, and
 * update does nothing unless a subclass overrides it.
 */
package unnamed;

public class Entity {
   public AABB boundingBox;
   public float posX;
   public float posY;
   public float posZ;
   public float motionX;
   public float motionY;
   public float motionZ;
   public float yaw;
   public float height;
   public Level world;
   public boolean onGround;

   private Entity(Level world) {
      this.onGround = false;
      this.world = world;
      this.height = 1.0F;
      this.boundingBox = new AABB(this.posX, this.posY, this.posZ, this.posX + 0.8F, this.posY + this.height, this.posZ + 0.8F);
   }

   /**
    * The byte is never read; the box is rebuilt here so the 1.8 height replaces the 1.0-tall box
    * the private constructor made.
    */
   public Entity(Level world, byte unused) {
      this(world);
      this.height = 1.8F;
      this.boundingBox = new AABB(this.posX, this.posY, this.posZ, this.posX + 0.8F, this.posY + this.height, this.posZ + 0.8F);
   }

   public final void setPosition(float x, float y, float z) {
      this.posX = x;
      this.posY = y;
      this.posZ = z;
      this.boundingBox.moveTo(x, y, z);
   }

   public void spawnRandomly() {
      this.setPosition((float)this.world.random.nextInt(this.world.width), (float)this.world.height, (float)this.world.random.nextInt(this.world.depth));
   }

   public void update() {
   }
}
