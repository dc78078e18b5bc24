package com.talletia.mobile.BallUnlock3D;

import com.a.a.World;

/**
 * Passes mainGroup's meshes and the halo and particle meshes to the renderer. This is queued by
 * init after all three exist.
 */
class RenderUploadTask implements Runnable {
	final BallUnlockController controller;
	final World renderer;

	RenderUploadTask(BallUnlockController controller, World renderer) {
		this.controller = controller;
		this.renderer = renderer;
	}

	@Override
	public void run() {

		renderer.addObjects(controller.mainGroup.getMeshes());
		renderer.addObject(controller.haloSphere.getMesh2());
		renderer.addObject(controller.particleSphere.getMesh2());
	}
}
