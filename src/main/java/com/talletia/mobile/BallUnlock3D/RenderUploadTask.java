package com.talletia.mobile.BallUnlock3D;

import com.a.a.World;

/**
 * Passes mainGroup's meshes and the halo and particle meshes to the world. This is queued by
 * init after all three exist.
 */
class RenderUploadTask implements Runnable {
	final BallUnlockController controller;
	final World world;

	RenderUploadTask(BallUnlockController controller, World world) {
		this.controller = controller;
		this.world = world;
	}

	@Override
	public void run() {

		world.addObjects(controller.mainGroup.getMeshes());
		world.addObject(controller.haloSphere.getQuad());
		world.addObject(controller.particleSphere.getQuad());
	}
}
