/*
 * Casts a ray against a set of boxes with the slab method. It returns the nearest box hit in front
 * of the origin, or null when none qualifies or the collection is empty.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

import org.lwjgl.util.vector.Vector3f;

public final class Ray {
	public Vector3f origin;
	public Vector3f direction;
	
	public Ray(Vector3f origin, Vector3f direction) {
		this.origin = origin;
		this.direction = direction;
	}

	public final AABB intersectNearest(Collection bounds) {
		AABB nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		Iterator iterator = bounds.iterator();

		while(iterator.hasNext()) {
			AABB candidate;
			Ray ray = this;
			AABB boxTestValue = candidate = (AABB)iterator.next();
			// For each axis, the ray parameters where it crosses the box's two planes are put in
			// order; the box is missed when one axis interval ends before another begins.
			float tMin = (boxTestValue.minX - ray.origin.x) / ray.direction.x;
			float tMax = (boxTestValue.maxX - ray.origin.x) / ray.direction.x;
			float slabMax;
			if(tMin > tMax) {
				slabMax = tMin;
				tMin = tMax;
				tMax = slabMax;
			}

			float slabMin = (boxTestValue.minY - ray.origin.y) / ray.direction.y;
			slabMax = (boxTestValue.maxY - ray.origin.y) / ray.direction.y;
			float distance;
			if(slabMin > slabMax) {
				distance = slabMin;
				slabMin = slabMax;
				slabMax = distance;
			}

			if(tMin > slabMax || slabMin > tMax) {
				distance = Float.POSITIVE_INFINITY;
			}else {
				if(slabMin > tMin) {
					tMin = slabMin;
				}

				if(slabMax < tMax) {
					tMax = slabMax;
				}

				slabMin = (boxTestValue.minZ - ray.origin.z) / ray.direction.z;
				distance = (boxTestValue.maxZ - ray.origin.z) / ray.direction.z;
				if(slabMin > distance) {
					slabMax = slabMin;
					slabMin = distance;
					distance = slabMax;
				}

				if(tMin > distance || slabMin > tMax) {
					distance = Float.POSITIVE_INFINITY;
				}else {
					if(slabMin > tMin) {
						tMin = slabMin;
					}

					if(distance < tMax) {
						tMax = distance;
					}

					// A box is dropped if its entry or its exit is negative, which also drops
					// boxes containing the origin; surviving boxes are ranked by their exit value
					// tMax.
					if(tMax < 0.0F || tMin < 0.0F) {
						distance = Float.POSITIVE_INFINITY;
					}else {
						distance = tMax;
					}
				}
			}

			float hitDistance = distance;
			if(distance < nearestDistance) {
				nearest = candidate;
				nearestDistance = hitDistance;
			}
		}

		return nearest;
	}
}
