// Stand-in for the missing 3D engine: the scene (objects, camera, picking); drawing is left out.
package com.a.a;

import com.lannonia.engine.Camera;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class World {

	public Camera camera = new Camera();
	public RenderQueue renderQueue = new RenderQueue();
	public ObjectSpec lights = new ObjectSpec(8);

	// also added to from the GL thread
	private final List<Object3D> objects = new CopyOnWriteArrayList<>();

	public Camera getCamera() {
		return camera;
	}

	public void setAmbientLight(int r, int g, int b) {
	}

	public void addObject(Object3D obj) {
		obj.world = this;
		objects.add(obj);
	}

	public void addObjects(Object3D[] objs) {
		for (Object3D obj : objs)
			obj.world = this;
		objects.addAll(Arrays.asList(objs));
	}

	public void removeObject(Object3D obj) {
		if (objects.remove(obj))
			obj.world = null;
	}

	public Object3D getObjectByName(String name) {
		for (Object3D obj : objects)
			if (obj.getName().equals(name))
				return obj;
		return null;
	}

	// {Float distance, Object3D hit}: the nearest visible, pickable object within max,
	// or {1E12F, null}
	public Object[] calcMinDistanceAndObject3D(Vector3 origin, Vector3 dir, float max) {
		float best = 1E12F;
		Object3D hit = null;
		for (Object3D obj : objects) {
			if (!obj.visible || !obj.pickable)
				continue;
			float d = obj.castRay(origin, dir, max, true);
			if (d <= max && d < best) {
				best = d;
				hit = obj;
			}
		}
		return new Object[] {best, hit};
	}

	public void renderScene(Settings2 buffer) {
	}

	public void draw(Settings2 buffer) {
	}
}
