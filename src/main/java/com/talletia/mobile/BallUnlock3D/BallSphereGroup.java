package com.talletia.mobile.BallUnlock3D;

import android.content.Context;
import android.util.FloatMath;

import com.a.a.ai;
import com.a.a.al;
import com.a.a.an;
import com.a.a.av;
import com.a.a.ax;
import com.talletia.mobile.BallUnlock3D.util.AssetLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Holds meshes loaded from serialized model files. In the layout built by loadMeshes, indices 0 to
 * 6 are slot backdrops and index i from 7 on is the ball paired with backdrop i - 7.
 */
public class BallSphereGroup extends AbstractTextureLoader {
	private String[] modelFiles;
	private String[] meshNames;
	private int[] resIds;
	private float scale = 1.0F;

	protected an[] meshes;

	public BallSphereGroup(Context context, String[] textureNames,
			int[] resIds, String[] modelFiles, float scale) {
		super(context);

		this.modelFiles = modelFiles;
		this.meshNames = textureNames;
		this.scale = scale;
		this.resIds = resIds;

		// Textures load before the models. loadModels reads meshNames[i] for every model, so
		// textureNames needs at least as many entries as modelFiles.
		loadResourcesToScale(this.meshNames, resIds);
		loadModels();
	}

	/**
	 * Leaves meshes null, so loadMeshes must run before any method that walks the meshes.
	 */
	public BallSphereGroup(Context context) {
		super(context);
	}

	/**
	 * Builds one mesh per model file. Each stream is closed after its mesh is built, and a failing
	 * close is only logged.
	 */
	public void loadModels() {
		this.meshes = new an[this.modelFiles.length];

		for (int i = 0; i < this.modelFiles.length; ++i) {
			InputStream stream = AssetLoader
					.open(this.modelFiles[i]);
			this.meshes[i] = ai.b(stream);
			this.meshes[i].b(this.meshNames[i]);
			this.meshes[i].c(false);
			this.meshes[i].d(true);
			prepareMesh(this.meshes[i]);
			this.meshes[i].f();
			setUserData(this.meshes[i]);
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public an[] getMeshes() {
		return this.meshes;
	}

	@Override
	public void setRenderFlags(int flags) {
		int i = 0;

		while (true) {
			if (i >= this.meshes.length)
				return;

			this.meshes[i].a(flags);
			++i;
		}
	}

	public void setTexture(int index, String texture) {
		if ((index < 0) || (index > this.meshes.length))
			return;

		this.meshes[index].b(texture);
	}

	// Meshes from index 7 on are the app balls; mesh (i - 7) is the backdrop
	// of ball i. Both follow the rotated position and are scaled by depth.
	public void applyRotation(al rotation, boolean flag) {
		int i = 7;

		while (i < this.modelFiles.length) {
			int j = i - 7;
			// getMatrix returns the tag's own matrix object, so whatever is done to position here
			// stays with the tag for the next call.
			ax position = ((MeshTag) this.meshes[i].b())
					.getMatrix();
			position.a(rotation);
			this.meshes[i].s();
			this.meshes[i].a(position);
			this.meshes[j].s();
			this.meshes[j].a(position);
			// The backdrop sits 0.1 along z from its ball so the two do not share the same depth.
			this.meshes[j].a(0.0F, 0.0F, 0.1F);
			float x = position.b;
			float y = position.c;
			float z = position.d;
			float factor;
			// flag picks the plane the distance is measured in: x-z when true, y-z when false.
			if (flag)
				factor = FloatMath.sqrt(x * x + z * z);
			else
				factor = FloatMath.sqrt(y * y + z * z);

			// |z| / factor lies in 0..1, so the scale stays between 0.85 and 1.15. Example:
			// position (0, 0, 2) gives factor 2, ratio 1 and scale 0.85; at z = -2 the scale is
			// 1.15; at z = 0 it is 1.0.
			if (z > 0.0F)
				factor = -0.15F * (Math.abs(z) / factor);
			else
				factor = 0.15F * (Math.abs(z) / factor);

			this.meshes[i].d(factor + 1.0F);
			this.meshes[j].d(factor + 1.0F);
			++i;
		}
	}

	@Override
	public void setColor(av color) {
		int i = 0;
		while (true) {
			if (i >= meshes.length)
				return;

			meshes[i].n();
			meshes[i].a(color);
			++i;
		}
	}

	// Gives every mesh its own new instance of the given object's class.
	@Override
	public void setUserData(Object userData) {
		try {
			// A null object or a group with no meshes does nothing. A failed instantiation is
			// logged and ends the loop, so only the meshes before it get a new instance.
			if ((userData != null) && (this.meshes != null)) {
				int i = 0;
				while (true) {
					if (i >= this.meshes.length)
						return;
					this.meshes[i].a(userData.getClass()
							.newInstance());
					++i;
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
		int i = 0;
		while (true) {
			if (i >= this.meshes.length)
				return;

			this.meshes[i].a(visible);
			++i;
		}
	}

	/**
	 * positions needs at least 7 entries. Ball i and backdrop i - 7 get the same position, and the
	 * ball also records it in its MeshTag, which applyRotation later reads. Indices from 7 on need
	 * MeshTags, as loadMeshes attaches.
	 */
	public void applyTransforms(ax[] positions) {
		for (int i = 0;; ++i) {
			if (i >= this.modelFiles.length)
				return;

			this.meshes[i].s();
			if (i < 7) {
				this.meshes[i].a(positions[i]);
				continue;
			}
			this.meshes[i].a(positions[(i - 7)]);

			((MeshTag) this.meshes[i].b())
					.getMatrix()
					.a(positions[(i - 7)]);
		}
	}

	/**
	 * Replaces modelFiles and meshNames and rebuilds every mesh. Meshes from index 7 on take
	 * textureNames[index - 7], so textureNames needs modelPaths.length - 7 entries.
	 */
	public void loadMeshes(String[] modelPaths, String[] textureNames,
			float scaleFactor, float scalePivot) {
		this.modelFiles = modelPaths;
		this.meshNames = textureNames;

		this.meshes = new an[this.modelFiles.length];
		for (int index = 0; index < modelPaths.length; index++) {
			InputStream imageStream = AssetLoader
					.open(this.modelFiles[index]);

			if (index < 7) {
				this.meshes[index] = ai.b(imageStream);
			} else {
				this.meshes[index] = ai.b(imageStream);
				this.meshes[index]
						.b(textureNames[(index - 7)]);
				this.meshes[index].a(1);
			}
			// Every mesh gets its own MeshTag, which applyRotation, applyTransforms and the
			// controller cast to.
			this.meshes[index].a(new MeshTag(this));
			this.meshes[index].c(false);
			prepareMesh(this.meshes[index]);
			this.meshes[index].f();
			try {
				imageStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setSortIndex(int sortIndex) {
		int i = 0;
		while (true) {
			if (i >= this.meshes.length)
				return;

			this.meshes[i].b(sortIndex);
			++i;
		}
	}

	public void resetTexture(int index, String texture) {
		if ((index < 0) || (index > this.meshes.length))
			return;
		this.meshes[index].b(texture);
	}

	@Override
	public void setPriority(int priority) {
		int i = 0;
		while (true) {
			if (i >= this.meshes.length)
				return;

			this.meshes[i].c(priority);
			++i;
		}
	}

	/**
	 * Compares by identity. It returns -1 for null or for a mesh not in this group.
	 */
	public int indexOfMesh(an mesh) {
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

	/**
	 * Returns null for an out-of-range index instead of throwing.
	 */
	public an initialize(int index) {
		if ((index < 0) || (index >= this.meshes.length))
			return null;
		return this.meshes[index];
	}

	@Override
	public void setScaleTo(float scale) {
		// Only stores the value; no mesh is touched here.
		this.scale = scale;
	}

	public void scaleThroughParents(float scale) {
		for (int i = 0;; ++i) {
			if (i >= this.meshes.length)
				return;
			this.meshes[i].d(scale);
		}
	}

	public boolean containsMesh(an mesh) {
		boolean result = false;
		for (int i = 0; i < this.meshes.length; i++) {
			if (mesh == this.meshes[i]) {
				result = true;
				break;
			}
		}
		return result;
	}

	public int findMeshIndex(an mesh) {
		for (int i = 0; i < this.meshes.length; i++) {
			if (mesh == this.meshes[i]) {
				return i;
			}
		}

		return -1;
	}

	public void bindMesh(an mesh) {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].b(mesh);
		}

	}

	@Override
	public void resetColor() {
		for (int i = 0; i < this.meshes.length; i++) {
			this.meshes[i].n();
		}
	}
}
