/*
 * Moves the player each tick from keyboard input. Gravity and jumping set the vertical motion,
 * WASD sets horizontal motion along the yaw, and each axis is tested against nearby solid cubes
 * before the position is committed. Horizontal motion is rebuilt from zero every tick, so nothing
 * carries over.
 */
package unnamed;

import java.util.ArrayList;

import org.lwjgl.input.Keyboard;

public final class Player extends Entity {
   public Player(Level world) {
      super(world, (byte)0);
      super.spawnRandomly();
      Camera.followTarget();
   }

   @Override
   public final void spawnRandomly() {
      super.spawnRandomly();
      Camera.followTarget();
   }

   @Override
   public final void update() {
      // A grounded player starts each tick at -0.1, and that downward test keeps onGround true
      // while it stands on a block.
      if(this.onGround) {
         this.motionY = 0.0F;
      }

      this.motionY -= 0.1F;
      if(this.motionY < -1.0F) {
         this.motionY = -1.0F;
      }

      this.motionZ = 0.0F;
      this.motionX = 0.0F;
      boolean forward = Keyboard.isKeyDown(Keyboard.KEY_W);
      boolean back = Keyboard.isKeyDown(Keyboard.KEY_S);
      boolean right = Keyboard.isKeyDown(Keyboard.KEY_D);
      boolean left = Keyboard.isKeyDown(Keyboard.KEY_A);
      boolean jump = Keyboard.isKeyDown(Keyboard.KEY_SPACE);
      float speed = 0.35F;
      if(jump && this.onGround) {
         this.motionY += 0.7F;
      }

      // slower when moving diagonally
      if((forward || back) && (right || left)) {
         // Two thirds of 0.35.
         speed = 0.23333333F;
      }

      if(back) {
         this.motionX += -MathHelper.sin(this.yaw) * speed;
         this.motionZ += MathHelper.cos(this.yaw) * speed;
      }

      if(forward) {
         this.motionX += MathHelper.sin(this.yaw) * speed;
         this.motionZ += -MathHelper.cos(this.yaw) * speed;
      }

      if(left) {
         this.motionX += MathHelper.sin(this.yaw - 90.0F) * speed;
         this.motionZ += -MathHelper.cos(this.yaw - 90.0F) * speed;
      }

      if(right) {
         this.motionX += MathHelper.sin(this.yaw + 90.0F) * speed;
         this.motionZ += -MathHelper.cos(this.yaw + 90.0F) * speed;
      }

      float dx = this.motionX;
      float dy = this.motionY;
      float dz = this.motionZ;
      this.onGround = false;

      // getCubes reuses one list, so nothing inside this loop may call it again; growing the box
      // by 2 reaches past the largest move in one tick, since falling is capped at 1.
      for(AABB cube : (ArrayList<AABB>)this.world.getCubes(this.boundingBox, 2)) {
         // The test box is lifted by 0.01 so the floor under the player does not block horizontal
         // moves; x is resolved first, and z is then tested with the accepted x.
         this.boundingBox.moveTo(this.posX + dx, this.posY + 0.01F, this.posZ);
         if(cube.intersects(this.boundingBox)) {
            dx = 0.0F;
         }

         this.boundingBox.moveTo(this.posX + dx, this.posY + 0.01F, this.posZ + dz);
         if(cube.intersects(this.boundingBox)) {
            dz = 0.0F;
         }

         AABB box = this.boundingBox;
         // The vertical test shrinks the box by 0.2 on each horizontal side, so brushing against a
         // wall is not counted as landing.
         AABB feet = new AABB(box.minX + 0.2F, box.minY, box.minZ + 0.2F, box.maxX - 0.2F, box.maxY, box.maxZ - 0.2F);
         feet.moveTo(this.posX + dx, this.posY + dy, this.posZ + dz);
         if(cube.intersects(feet)) {
            if(dy < 0.0F) {
               this.onGround = true;
               // Falling into a cube snaps posY to its top; dy is zeroed on any vertical hit, so a
               // jump into a ceiling simply stops.
               this.posY = cube.maxY;
            }

            dy = 0.0F;
         }
      }

      this.setPosition(this.posX + dx, this.posY + dy, this.posZ + dz);
   }
}
