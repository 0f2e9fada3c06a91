/*
 * Holds one static camera that either flies freely under keyboard control or eases after a
 * followed Entity, and turns its state into OpenGL matrices. reset must run first, since position
 * and rotation stay null until then. Each frame, update reads the mouse and keys and moves the
 * camera, applyView loads the perspective and view matrices, and getPickRay turns the same angles
 * into a ray. setupOrtho switches to a pixel-space projection for overlays.
 */
package unnamed;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.opengl.GL11;
import org.lwjgl.util.glu.GLU;
import org.lwjgl.util.vector.Vector3f;

public final class Camera {
	private static float moveSpeed = 0.5F;
	private static float maxPitch = 90.0F;
	private static float mouseSensitivity = 0.05F;
	private static Vector3f position;
	private static Vector3f rotation;
	private static float fov = 70.0F;
	private static Entity target = null;

	public static void reset() {
		position = new Vector3f(0.0F, 0.0F, 0.0F);
		rotation = new Vector3f(0.0F, 0.0F, 0.0F);
	}

	public static Ray getPickRay() {
		// Rotation x is pitch and y is yaw, the same angles applyView passes to glRotatef; the
		// ray's origin is the camera's own position vector, not a copy, so later moves shift it.
		float polarAngle = rotation.x + 90.0F;
		float azimuth = rotation.y - 90.0F;
		float directionX = MathHelper.sin(polarAngle) * MathHelper.cos(azimuth);
		float directionZ = MathHelper.sin(polarAngle) * MathHelper.sin(azimuth);
		float directionY = MathHelper.sin(rotation.x);
		return new Ray(position, (new Vector3f(directionX, -directionY, directionZ)).normalise(null));
	}

	public static void applyView(float aspectRatio) {
		// Yaw is wrapped by one turn once it passes plus or minus 360, so 400 becomes 40, while
		// exactly 360 is left unchanged.
		if(rotation.y / 360.0F > 1.0F) {
			rotation.y -= 360.0F;
		}else if(rotation.y / 360.0F < -1.0F) {
			rotation.y += 360.0F;
		}

		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GLU.gluPerspective(fov, aspectRatio, 0.05F, 1000.0F);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
		GL11.glRotatef(rotation.x, 1.0F, 0.0F, 0.0F);
		GL11.glRotatef(rotation.y, 0.0F, 1.0F, 0.0F);
		GL11.glRotatef(rotation.z, 0.0F, 0.0F, 1.0F);
		// The rotations come before the translation, and the negated position moves the world so
		// that the camera sits at the origin.
		GL11.glTranslatef(-position.x, -position.y, -position.z);
	}
 
	public static void update(float delta) {
		if(Mouse.isGrabbed()) {
			float mouseDX = Mouse.getDX();
			// The y delta is negated, so pushing the mouse forward lowers rotation.x; pitch is
			// then held within plus or minus 90.
			float mouseDY = -Mouse.getDY();
			rotation.y += mouseDX * mouseSensitivity;
			rotation.x += mouseDY * mouseSensitivity;
			rotation.x = Math.max(-maxPitch, Math.min(maxPitch, rotation.x));
			if(target != null) {
				target.yaw = rotation.y;
			}
		}

		if(Mouse.isInsideWindow()) {
			if(Mouse.isButtonDown(0)) {
				Mouse.setGrabbed(true);
			}
		}

		if(Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)) {
			Mouse.setGrabbed(false);
		}

		float step;
		if(target == null) {
			boolean forward = Keyboard.isKeyDown(Keyboard.KEY_W);
			boolean back = Keyboard.isKeyDown(Keyboard.KEY_S);
			boolean right = Keyboard.isKeyDown(Keyboard.KEY_D);
			boolean left = Keyboard.isKeyDown(Keyboard.KEY_A);
			boolean fast = Keyboard.isKeyDown(Keyboard.KEY_Q);
			boolean slow = Keyboard.isKeyDown(Keyboard.KEY_E);
			boolean up = Keyboard.isKeyDown(Keyboard.KEY_SPACE);
			boolean down = Keyboard.isKeyDown(Keyboard.KEY_LSHIFT);
			// Q wins over E when both are held; with moveSpeed 0.5, the step is 2.5, 0.25 or 0.5
			// per unit of delta.
			if(fast) {
				step = moveSpeed * 5.0F;
			}else if(slow) {
				step = moveSpeed / 2.0F;
			}else {
				step = moveSpeed;
			}

			float distance = step * delta;
			if(up) {
				position.y += distance;
			}

			if(down) {
				position.y -= distance;
			}

			if(back) {
				position.x -= MathHelper.sin(rotation.y) * distance;
				position.z += MathHelper.cos(rotation.y) * distance;
			}

			if(forward) {
				// At yaw 0, moving forward goes toward negative z.
				position.x += MathHelper.sin(rotation.y) * distance;
				position.z -= MathHelper.cos(rotation.y) * distance;
			}

			if(left) {
				position.x += MathHelper.sin(rotation.y - 90.0F) * distance;
				position.z -= MathHelper.cos(rotation.y - 90.0F) * distance;
			}

			if(right) {
				position.x += MathHelper.sin(rotation.y + 90.0F) * distance;
				position.z -= MathHelper.cos(rotation.y + 90.0F) * distance;
			}

		}else {
			// ease the camera towards the followed entity
			step = delta;
			float offsetX = position.x;
			float offsetY = position.y;
			float offsetZ = position.z;
			// Each axis closes a delta/4 share of the gap to an offset point on the target
			// (delta/3 vertically when the target is on the ground). With delta 1, target x 10 and
			// camera x 6, x moves by (10 - 6 + 0.4) * 0.25 = 1.1, to 7.1.
			offsetX = (target.posX - offsetX + 0.4F) * (step / 4.0F);
			if(target.onGround) {
				offsetY = (target.posY - offsetY + target.height) * (step / 3.0F);
			}else {
				offsetY = (target.posY - offsetY + target.height) * (step / 4.0F);
			}

			offsetZ = (target.posZ - offsetZ + 0.4F) * (step / 4.0F);
			position.x += offsetX;
			position.y += offsetY;
			position.z += offsetZ;
		}

	}

	public static void setTarget(Entity target) {
		Camera.target = target;
		// Setting a target snaps the camera to it at once; passing null returns update to free
		// flight.
		followTarget();
	}

	public static void followTarget() {
		if(target != null) {
			position.x = target.posX;
			position.y = target.posY + target.height;
			position.z = target.posZ;
		}
	}

	public static float getPositionX() {
		return position.x;
	}

	public static float getPositionZ() {
		return position.z;
	}

	public static void setupOrtho(int width, int height) {
		// Clearing depth keeps the overlay drawing from being hidden by the scene.
		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glMatrixMode(GL11.GL_PROJECTION);
		GL11.glLoadIdentity();
		GL11.glOrtho(0.0D, width, height, 0.0D, 0.0D, 1.0D);
		GL11.glMatrixMode(GL11.GL_MODELVIEW);
		GL11.glLoadIdentity();
	}
}
