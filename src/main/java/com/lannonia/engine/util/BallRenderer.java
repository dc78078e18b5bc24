package com.lannonia.engine.util;

import com.lannonia.engine.Camera;
import com.a.a.Matrix4;
import com.a.a.Object3D;
import com.lannonia.engine.ScreenProjector;
import com.a.a.Selector;
import com.a.a.Settings2;
import com.lannonia.engine.Texture;
import com.lannonia.engine.TextureInfo;
import com.a.a.TextureManager;
import com.a.a.Vector3;
import com.a.a.World;

import java.io.Serializable;

/**
 * Keeps a textured quad in the host World pinned to the screen rectangle leftX..rightX,
 * topY..bottomY at a fixed depth. Each draw reprojects its corners from the current camera.
 */
public class BallRenderer implements Serializable {

	private static int instanceCount = 0;
	
	private Vector3 cornerTopLeft, cornerBottomLeft,
		cornerBottomRight, cornerTopRight;
	
	private Vector3 cameraPosition;
	private boolean shadowEnabled;
	
	private Vector3 overlayPosition;
	private float fadeAmount;

	private World host;

	private Object3D quad;

	private CornerBatch cornerBatch;
	
	private int topY, bottomY, leftX, rightX;
	
	private int overlayX, overlayY;
	
	private int textureWidth, textureHeight;
	
	private int screenWidth, screenHeight;

	private float depth;
	
	private boolean disposed, mirrored;

	private Matrix4 transform;
	
	/**
	 * Synchronized and guarded by disposed, so a second call, including the one from finalize,
	 * does nothing. Afterwards host, quad and cornerBatch are null.
	 */
	public synchronized void dispose() {
		if(!disposed) {
			disposed = true;
			host.removeObject(quad);
			quad.setUserData(null);
			
			host = null;
			quad = null;
			
			cornerBatch = null;
		}
	}
	
	public void draw(Settings2 mainSettings) {

		if(disposed || !quad.isVisible())
			return;

		// Limit the texture coordinates to the used part of the texture
		if(mirrored) {
			Selector selector = quad.getSelector();
			int texId = selector.getTextureId(0);
		
			Texture texture = TextureManager.getInstance().getTexture(texId);
		
			// These ratios give the used share of the texture on each axis. For example, a
			// screenWidth of 480 on a 512-wide texture gives 0.9375.
			float uScaleX = (float) (screenWidth) / (float) (texture.getWidth());
			float uScaleY = (float) (screenHeight) / (float) (texture.getHeight());
			float vScaleX = (float) (textureWidth) / (float) (texture.getWidth());
			float vScaleY = (float) (textureHeight) / (float) (texture.getHeight());
			
			TextureInfo textureInfo = new TextureInfo(texId, uScaleX, uScaleY, uScaleX, vScaleY, vScaleX, uScaleY);
			selector.setTextureInfo(0, textureInfo);
			
			textureInfo = new TextureInfo(texId, uScaleX, vScaleY, vScaleX, vScaleY, vScaleX, uScaleY);       
			selector.setTextureInfo(1, textureInfo);
		}
		
		Camera camera = host.getCamera();
		
		// An overlayX of -999999999 means there is no overlay point. In that case overlayPoint stays
		// null and is never read below.
		boolean overlayEnabled = overlayX != -999999999;
		
		Vector3 mainTopLeft = ScreenProjector.reproject(camera, mainSettings,
			leftX, topY, depth, cornerTopLeft);
		
		Vector3 mainBottomLeft = ScreenProjector.reproject(camera, mainSettings,
			leftX, bottomY, depth, cornerBottomLeft);
		
		Vector3 mainBottomRight = ScreenProjector.reproject(camera, mainSettings,
			rightX, bottomY, depth, cornerBottomRight);
		
		Vector3 mainTopRight = ScreenProjector.reproject(camera, mainSettings,
			rightX, topY, depth, cornerTopRight);
		
		Vector3 overlayPoint = overlayEnabled ? ScreenProjector.reproject(camera, mainSettings,
			overlayX, overlayY, depth, overlayPosition) : null;
		
		Matrix4 backMatrix = host.getCamera().getBackMatrix();
		// The camera position is moved into back-matrix space and added to every corner before the
		// combined transform. The overlay point gets the same treatment, so all points stay
		// consistent.
		Vector3 cameraOffset = host.getCamera().getPosition(cameraPosition);
		cameraOffset.transform(backMatrix);

		mainTopLeft.add(cameraOffset);
		mainBottomLeft.add(cameraOffset);
		mainBottomRight.add(cameraOffset);
		mainTopRight.add(cameraOffset);
		
		// The offset must be added before multiplying by mat. Swapping these steps would move the
		// quad by a transformed offset.
		Matrix4 mat = backMatrix.multiply(transform);

		mainTopLeft.transform(mat);
		mainBottomLeft.transform(mat);
		mainBottomRight.transform(mat);
		mainTopRight.transform(mat);
		
		if(overlayEnabled) {
			overlayPoint.add(cameraOffset);
			overlayPoint.transform(mat);
		}
		
		// The argument order here matches CornerBatch's slots 0 to 3.
		this.cornerBatch.setCorners(mainTopLeft, mainBottomLeft,
			mainTopRight, mainBottomRight);
		
		// This runs after setCorners so the mesh picks up this frame's corners, not the previous
		// ones.
		quad.getMesh().applyController();
		
		if(shadowEnabled) {
			quad.getRotation().setIdentity();

			// shadowOrigin aliases cornerTopLeft, so from here on cornerTopLeft holds the shadow
			// origin rather than a corner. For example, corner x values of 0, 0, 10 and 10 average
			// to 5.
			Vector3 shadowOrigin = this.cornerTopLeft;
			
			// Without overlay point the shadow sits at the average of the four corners
			if(!overlayEnabled) {
				this.cornerTopLeft.set(mainTopLeft);
				shadowOrigin.add(mainBottomLeft);
				shadowOrigin.add(mainTopRight);
				shadowOrigin.add(mainBottomRight);

				shadowOrigin.scalarMul(0.25f);
			} 
			else {		
				shadowOrigin.set(overlayPoint);
			}
			
			quad.setOrigin(shadowOrigin);

			quad.setShadow(mat.cloneMatrix(), fadeAmount);
		}
		
		// This is called last, after the mesh, origin and shadow have all been updated.
		quad.markDirty();
	}

	@Override
	protected void finalize() {
		dispose();
	}
	
	
}
