/*
 * Holds an array of 3D meshes built from model assets and applies group-wide settings such as
 * color, visibility, priority, sort index, render flags, shading and parent to each mesh in turn.
 * The full constructor loads textures through the superclass and then the models, one texture per
 * model. The context-only constructor leaves every array null until loadMeshes runs, so one of
 * those two paths must come before any method that walks meshes. In the loadMeshes layout, meshes
 * 0 to 6 are backdrops and meshes from 7 on are balls that carry a MeshTag; applyTransforms seeds
 * their positions and applyRotation moves them on from there.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.Context;

import com.a.a.Color;
import com.a.a.Matrix4;
import com.a.a.Object3D;
import com.a.a.Vector3;
import com.a.a.ModelLoader;
import com.talletia.mobile.BallUnlock3D.util.AssetLoader;

import java.io.IOException;
import java.io.InputStream;

public class BallSphereGroup extends AbstractTextureLoader {
	private String[] modelFiles;
	private String[] textureNames;
	private int[] resIds;
	private float scale = 1.0F;

	/**
	 * Parallel to modelFiles: meshes[i] is built from modelFiles[i]. It stays null until
	 * loadModels or loadMeshes runs.
	 */
	protected Object3D[] meshes;

	public BallSphereGroup(Context context, String[] textureNames,
			int[] resIds, String[] modelFiles, float scale) {
		super(context);

		this.modelFiles = modelFiles;
		this.textureNames = textureNames;
		this.scale = scale;
		this.resIds = resIds;

		// Textures load before the models. loadModels reads textureNames[i] for every model, so
		// textureNames needs at least as many entries as modelFiles.
		loadResources(this.textureNames, resIds);
		loadModels();
	}

	/**
	 * Leaves modelFiles, textureNames and meshes null, so loadMeshes has to run before any other
	 * method here is used.
	 */
	public BallSphereGroup(Context context) {
		super(context);
	}

	/**
	 * For each model file this opens the asset, parses it, applies textureNames[i], turns off
	 * back-face culling, turns on smooth shading, lets setupTransform adjust it, builds it and
	 * attaches it to this group. The stream is closed only after the mesh is built. A failed close
	 * is printed and the loop carries on.
	 */
	public void loadModels() {
		this.meshes = new Object3D[this.modelFiles.length];

		for (int i = 0; i < this.modelFiles.length; ++i) {
			InputStream stream = AssetLoader
					.open(this.modelFiles[i]);
			this.meshes[i] = ModelLoader.load(stream);
			this.meshes[i].setTexture(this.textureNames[i]);
			this.meshes[i].setCullBackFaces(false);
			this.meshes[i].setSmooth(true);
			setupTransform(this.meshes[i]);
			this.meshes[i].buildAll();
			this.meshes[i].attachTo(this);
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public Object3D[] getMeshes() {
		return this.meshes;
	}

	@Override
	public void setRenderFlags(int flags) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].setRenderFlags(flags);
		}
	}

	public void setTexture(int index, String texture) {
		if ((index < 0) || (index > this.meshes.length))
			return;

		this.meshes[index].setTexture(texture);
	}

	// Meshes from index 7 on are the app balls; mesh (i - 7) is the backdrop
	// of ball i. Both follow the rotated position and are scaled by depth.
	public void applyRotation(Matrix4 rotation, boolean verticalSwipe) {
		int i = 7;

		while (i < this.modelFiles.length) {
			int j = i - 7;
			// getPosition returns the tag's own vector, so whatever is done to position here
			// stays with the tag for the next call.
			Vector3 position = ((MeshTag) this.meshes[i].getUserData())
					.getPosition();
			position.transform(rotation);
			this.meshes[i].resetTranslation();
			this.meshes[i].setOffset(position);
			this.meshes[j].resetTranslation();
			this.meshes[j].setOffset(position);
			// Both meshes were first placed at the same offset. This moves the backdrop 0.1
			// further along z so the two don't sit at the same depth.
			this.meshes[j].translate(0.0F, 0.0F, 0.1F);
			float x = position.x;
			float y = position.y;
			float z = position.z;
			float factor;
			// verticalSwipe picks the plane the distance is measured in: x-z when true, y-z when
			// false.
			if (verticalSwipe)
				factor = (float) Math.sqrt(x * x + z * z);
			else
				factor = (float) Math.sqrt(y * y + z * z);

			// Example with verticalSwipe true: at position (0, 0, 2) the factor is sqrt(0 + 4) =
			// 2, z > 0, so factor = -0.15 * (2 / 2) = -0.15 and both meshes scale to 0.85. At (0,
			// 0, -2) the factor is +0.15 and the scale is 1.15. Since |z| never exceeds the planar
			// distance, the scale stays between 0.85 and 1.15.
			if (z > 0.0F)
				factor = -0.15F * (Math.abs(z) / factor);
			else
				factor = 0.15F * (Math.abs(z) / factor);

			this.meshes[i].setScaleTo(factor + 1.0F);
			this.meshes[j].setScaleTo(factor + 1.0F);
			++i;
		}
	}

	@Override
	public void setColor(Color color) {
		for (int i = 0; i < meshes.length; i++) {
			meshes[i].resetColor();
			meshes[i].setColor(color);
		}
	}

	// Gives every mesh its own new instance of the given object's class.
	@Override
	public void setUserData(Object userData) {
		// The class needs an accessible no-argument constructor. The first failed instantiation is
		// printed and ends the loop. A null userData, or meshes not yet built, does nothing.
		try {
			if ((userData != null) && (this.meshes != null)) {
				for (int i = 0; i < this.meshes.length; i++) {
					this.meshes[i].setUserData(userData.getClass()
							.newInstance());
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setVisible(boolean visible) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].setVisible(visible);
		}
	}

	public void setShading(boolean smooth) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].setSmooth(smooth);
		}
	}

	/**
	 * Mesh i from 7 on takes positions[i - 7], the same point as its backdrop, and that point is
	 * also written into its tag with set so applyRotation starts from it. positions needs at least
	 * 7 entries and at least modelFiles.length - 7.
	 */
	public void applyTransforms(Vector3[] positions) {
		for (int i = 0; i < this.modelFiles.length; ++i) {
			this.meshes[i].resetTranslation();
			if (i < 7) {
				this.meshes[i].setOffset(positions[i]);
				continue;
			}
			this.meshes[i].setOffset(positions[(i - 7)]);

			((MeshTag) this.meshes[i].getUserData())
					.getPosition()
					.set(positions[(i - 7)]);
		}
	}

	/**
	 * Replaces modelFiles and textureNames and rebuilds every mesh. Meshes from index 7 on take
	 * textureNames[index - 7], so textureNames needs modelPaths.length - 7 entries.
	 */
	public void loadMeshes(String[] modelPaths, String[] textureNames,
			float scaleFactor, float scalePivot) {
		this.modelFiles = modelPaths;
		this.textureNames = textureNames;

		this.meshes = new Object3D[this.modelFiles.length];
		// Every mesh is parsed the same way. Only meshes from 7 on get a texture and render flag 1
		// here, and the caller textures the first seven.
		for (int index = 0; index < modelPaths.length; index++) {
			InputStream stream = AssetLoader
					.open(this.modelFiles[index]);

			if (index < 7) {
				this.meshes[index] = ModelLoader.load(stream);
			} else {
				this.meshes[index] = ModelLoader.load(stream);
				this.meshes[index]
						.setTexture(textureNames[(index - 7)]);
				this.meshes[index].setRenderFlags(1);
			}
			// Each mesh gets its own MeshTag pointing back to this group. applyRotation and
			// applyTransforms cast user data to MeshTag, so this has to be in place before they
			// run.
			this.meshes[index].setUserData(new MeshTag(this));
			this.meshes[index].setCullBackFaces(false);
			setupTransform(this.meshes[index]);
			this.meshes[index].buildAll();
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setSortIndex(int sortIndex) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].setSortIndex(sortIndex);
		}
	}

	public void resetTexture(int index, String texture) {
		if ((index < 0) || (index > this.meshes.length))
			return;
		this.meshes[index].setTexture(texture);
	}

	@Override
	public void setPriority(int priority) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].setPriority(priority);
		}
	}

	/**
	 * Matches by identity, not equals. A null mesh, or one not found, gives -1.
	 */
	public int indexOfMesh(Object3D mesh) {
		if (mesh != null) {
			for (int i = 0; i < this.meshes.length; i++) {
				if (mesh == this.meshes[i]) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	public Object3D getMeshAt(int index) {
		if ((index < 0) || (index >= this.meshes.length))
			return null;
		return this.meshes[index];
	}

	/**
	 * Only stores the value and leaves the meshes as they are; scaleMeshes is what rescales them.
	 */
	@Override
	public void setScaleTo(float scale) {
		this.scale = scale;
	}

	public void scaleMeshes(float scale) {
		for (int i = 0; i < this.meshes.length; ++i) {
			this.meshes[i].setScaleTo(scale);
		}
	}

	/**
	 * Identity comparison, as in indexOfMesh.
	 */
	public boolean containsMesh(Object3D mesh) {
		boolean result = false;
		for (int i = 0; i < this.meshes.length; i++) {
			if (mesh == this.meshes[i]) {
				result = true;
				break;
			}
		}
		return result;
	}

	public int findMeshIndex(Object3D mesh) {
		for (int i = 0; i < this.meshes.length; i++) {
			if (mesh == this.meshes[i]) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Adds the given mesh as a parent of each mesh in this group.
	 */
	public void bindMesh(Object3D mesh) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].addParent(mesh);
		}

	}

	@Override
	public void resetColor() {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].resetColor();
		}
	}
}
