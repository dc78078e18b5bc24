package com.talletia.mobile.BallUnlock3D;

import com.a.a.bg;

/**
 * Passes mainGroup's meshes and the halo and particle meshes to the renderer. This is queued by
 * init after all three exist.
 */
class RenderUploadTask implements Runnable {
	final BallUnlockController controller;
	final bg renderer;

	RenderUploadTask(BallUnlockController controller, bg renderer) {
		this.controller = controller;
		this.renderer = renderer;
	}

	@Override
	public void run() {

		renderer.a(controller.mainGroup.getMeshes());
		renderer.b(controller.haloSphere.getMesh2());
		renderer.b(controller.particleSphere.getMesh2());
	}
}
