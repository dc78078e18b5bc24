/*
 * Represents one renderable 3D object: its mesh and per-polygon texture ids, and its placement as
 * a rotation matrix (which also carries the scale), an offset, an origin translation, a rotation
 * pivot and up to Config.maxParents parent objects. getWorldMatrix builds the object-to-world
 * matrix: move the pivot to the origin, rotate, move back plus offset and origin, then walk the
 * parents. intersectRay, intersectBoundingBox and castRay take rays into object space with the
 * inverse of that matrix, so vertices are never transformed for a ray test. cullAndRender turns
 * the world matrix into camera space, tests the bounding box against the frustum and queues the
 * polygon list. That list is created by setStaticMode (via build or rebuild), so those must run
 * before rendering. cullAndRender also stores the camera matrix that getWorldMatrix later uses for
 * billboards.
 */
package com.a.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Instances are Serializable, but every transient field (scratch buffers, per-thread matrices,
 * polygon list, light data) is lost on deserialization; each of them is either recreated lazily
 * when found null or rebuilt by setStaticMode.
 */
public class Object3D implements Serializable {

	// used instead of the world's lights when lighting is disabled
	private static final ObjectSpec emptySpec = new ObjectSpec(0);

	/**
	 * initialize copies the current value into objectId and then increments it, so the first
	 * object created gets id 0 and the default name "object0".
	 */
	static int objectCount = 0;
	static int staticCounter = 0;

	/**
	 * Object-space center from mesh.calcCenter, set by updateCenter; transformCenter moves it to
	 * world space for light distances, and cullAndRender uses it for the depth sort value.
	 */
	float centerX;
	float centerY;
	float centerZ;

	// a bounding box for fast ray <-> object intersection tests
	boolean hasBounds;
	boolean dirty;
	boolean initialized;

	/**
	 * Object-space point the rotation turns about; the world matrix translates by minus this
	 * point, rotates, then translates back. updateCenter sets it to the mesh center unless
	 * needsUpdate is true.
	 */
	float rotationPivotX, rotationPivotY, rotationPivotZ;

	/**
	 * May be null; build reads texCoordsNeeded from it and cullAndRender adds sortLayer * 1000 to
	 * the texture sort value when it is set.
	 */
	transient RenderContext renderContext;

	boolean smoothShading;
	boolean cullBackFaces;

	// the rotation is taken from the camera instead of the rotation matrix
	private boolean billboarding;
	/**
	 * With collision enabled, intersectRay tests only the polygons of the sectors it returns; with
	 * rendering enabled, cullAndRender queues only polygons of visible sectors.
	 */
	private Occluder occluder;
	/**
	 * Turned on by freezeCache; once true, getWorldMatrix and getInverseMatrix return cached
	 * matrices until the next freezeCache. No shown code sets it back to false.
	 */
	private boolean cacheEnabled;

	Animation animation;

	/**
	 * colorR, colorG and colorB are written by setColor only when all three components lie in
	 * 0..255, so they always stay in that range.
	 */
	private int colorR;
	private int colorG;
	private int colorB;

	/**
	 * Product of all factors passed to scale(); the same factors are also multiplied into
	 * rotation, so both must be kept in step.
	 */
	private float scaleFactor;

	/**
	 * True only after setSortIndex got a non-negative index; cullAndRender then sorts by depth
	 * instead of by texture id.
	 */
	boolean hasSortIndex;
	boolean depthTest;
	boolean visible;
	boolean lightingEnabled;
	boolean pickable;
	boolean flagTwo;
	/**
	 * Set by castRay: false at the start, true only when additional checks were requested and a
	 * polygon was hit.
	 */
	boolean intersected;
	boolean normalsCalculated;

	TexCoords texCoords;
	Mesh mesh;
	World world;

	/**
	 * One texture id per polygon, indexed by polygon id. updateTextureSets may collapse it to
	 * length 1 when every polygon shares one id, so readers must handle a single entry
	 * (cullAndRender does).
	 */
	int[] textureIndex;

	/**
	 * Each inner array is indexed by polygon id like textureIndex and is collapsed to length 1
	 * together with it.
	 */
	int[][] textureSets; // these hold additional texture ids for secondary (multi-) texturing

	int[][] extraIndices;

	/**
	 * Fixed size Config.maxParents; only the first parentCount entries are used. Parents are
	 * applied in this order by transformThroughParents and scaleThroughParents.
	 */
	Object3D[] parents;

	int sortIndex;

	int priority = 0;
	float baseScale = 0.0F;
	int objectId = 0;
	/**
	 * Default is "object" plus objectId; setName refuses a name already used in the assigned
	 * world.
	 */
	String name = "";
	int auxCount = 0;
	boolean modified = false;
	int parentCount = 0;

	/**
	 * Null until setStaticMode runs; once it exists, later setStaticMode calls return at once, so
	 * its presence locks the static and clip settings.
	 */
	transient ArrayList<Polygon> polygons = null;

	boolean staticMode = false;
	/**
	 * Set by markDirty in static mode; updateLighting then asks the render queue to refresh this
	 * object and marks the parent dirty as well.
	 */
	boolean dirtyFlag = false;
	/**
	 * Computed once in setStaticMode from static mode, render mode, polygon count and clip, with
	 * forceFlag overriding it to true.
	 */
	boolean sortable = true;
	boolean forceFlag = false;
	int cachedTextureIndex = -1;
	boolean clipToFrustum = true;
	/**
	 * Eight rows of seven floats written by updateLighting: intensity, x, negated y, negated z of
	 * the transformed light position, then red, green, blue scaled to 0..1. -9999 in column 0
	 * marks an unused row.
	 */
	transient float[][] lightData = null;
	boolean updated = false;
	transient Material material = null;
	boolean useCustomMaterial = false;

	/**
	 * Single render parent, separate from the parents array: cullAndRender takes polygons from its
	 * list by index, and updateLighting refreshes it when its dirtyFlag is set.
	 */
	Object3D parent = null;

	/**
	 * Copy of the world matrix that cullAndRender takes before the camera transform is applied.
	 */
	Matrix4 renderState = new Matrix4();
	/**
	 * While null, no pick events are sent and recordPickedPolygon stores nothing.
	 */
	ArrayList<Listener> listeners = null;
	boolean disablePickEvents = false;

	/**
	 * Distinct polygon ids hit by rays since the last resetPickedPolygons; capacity
	 * Config.maxPickIndices, the first pickedPolygonCount entries are valid.
	 */
	private int[] pickedPolygonIds = null;
	private int pickedPolygonCount = 0;
	private int lastPickedPolygonId = -1;

	/**
	 * Holds the rotation and, through scale(), the scale as well; getRotation and setRotation
	 * share this instance with the caller.
	 */
	private Matrix4 rotation = new Matrix4();
	/**
	 * Only its translation row (mat[3][0..2]) is read when matrices are built.
	 */
	private Matrix4 offset = new Matrix4();
	private Matrix4 originMatrix = new Matrix4();
	/**
	 * Replaced by the camera's back matrix on every cullAndRender; billboards take their rotation
	 * from its inverse.
	 */
	private Matrix4 cameraMatrix = new Matrix4();
	/**
	 * Scratch target that cullAndRender builds the world and camera-space matrix in.
	 */
	private Matrix4 combinedMatrix = new Matrix4();
	/**
	 * Scratch target for getInverseMatrix in the two ray tests.
	 */
	private Matrix4 baseMatrix = new Matrix4();
	/**
	 * Scratch target for transformCenter.
	 */
	private Matrix4 pointMatrix = new Matrix4();
	private Matrix4 billboardMatrix = null;
	private boolean reservedFlag = false;
	/**
	 * Valid world and inverse matrices while cacheEnabled is true; null means they must be
	 * recomputed.
	 */
	private Matrix4 cachedMatrix = null;
	private Matrix4 cachedInverse = null;
	/**
	 * Instances moved out of the cache by freezeCache, kept so the next computation can refill
	 * them instead of allocating.
	 */
	private Matrix4 pendingMatrix = null;
	private Matrix4 pendingInverse = null;
	private boolean radiusSet = false;
	/**
	 * When radiusSet is true and radius isn't -1, intersectRay narrows its search distance to
	 * radius + 2 + minDist (if that is smaller and applyMaxDist is set).
	 */
	private float radius = -1.0F;
	private transient Selector selector = null;
	private int auxValue = 0;
	private Object userData = null;

	boolean extraFlag = false;
	boolean buildCalled = false;
	boolean compiled = false;
	boolean active = true;
	boolean singleTextureSet = false;

	/**
	 * When true, getTempMatrix hands out one of three matrices kept per thread; when false it
	 * allocates a new matrix on every call.
	 */
	private boolean threadSafe = true;
	private transient Map<Thread, Matrix4[]> threadMatrices = new ConcurrentHashMap<>(3);
	private Color color = new Color();
	private transient HashSet sectorIds = null;
	/**
	 * Upper bound on rows written into lightData; lightData has eight rows, so this must not
	 * exceed 8.
	 */
	private int maxLights = 8;
	private Vector3 lightPos = new Vector3();
	private Vector3 worldCenter = new Vector3();
	/**
	 * Reused list of (distance, light index) pairs; its entries are rows of scratchDistance,
	 * shared by reference.
	 */
	private ArrayList<float[]> sortedLights = new ArrayList<>();
	/**
	 * One row per light in the current spec; grown by updateLighting when the spec has more lights
	 * than rows.
	 */
	private float[][] scratchDistance = new float[8][2];

	Matrix4 extraMatrix = null;
	/**
	 * While true, updateCenter leaves the rotation pivot alone; applyTransform sets it back to
	 * false.
	 */
	boolean needsUpdate = false;
	transient RenderData renderData = null;

	/**
	 * Ray-test scratch buffers, all created together by ensureScratch; one set per instance,
	 * reused by every ray call on it.
	 */
	private transient float[] dirBuffer;
	private transient float[] originBuffer;
	private transient float[] rayDir;
	private transient float[] rayOrigin;
	private transient float[] pVec;
	private transient float[] tVec;
	private transient float[] qVec;
	private transient float[] edge1;
	private transient float[] edge2;
	private transient Vector3 tempVector1, tempVector2, tempVector3;
	private transient Transform tempTransform;
	private transient float[] tempFloat;

	/**
	 * Creates an object with room for the given number of polygons.
	 */
	public Object3D(int pPolyCount) {

		// A count of 0 gives a one-entry mesh and leaves texCoords and textureIndex null; any
		// positive count allocates all three.
		this.initialize(pPolyCount);
	}

    /**
     * A special constructor that allows to create simple objects from a number of vertices.
     *
     * @param vertices - a float array of vertices (x, y, z). The length must be a multiple of 9 if indices is null!
     * @param texCoords - may be null
     * @param indices - may be null. If not null, the vertices array is used as a look-up table
     * and each 3 indices describe one triangle.
     */
    public Object3D(float[] vertices, float[] texCoords, int[] indices, int texId) {

        // Only logs; the method goes on with the given arrays.
        if (indices == null && vertices.length % 9 != 0)
            Logger.log("Without indices, coordinates' lenght have to be a multiple of 9!", 0);

        // Without indices every vertex is used once, in order: 9 floats give indices {0, 1, 2},
        // one triangle.
        if (indices == null) {
            indices = new int[vertices.length / 3];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = i;
            }
        }

        // Polygon capacity is (indices.length + 3) / 2; for example 6 indices (two triangles) give
        // 4, so the mesh gets 3 * 4 + 8 = 20 point slots.
        initialize((indices.length + 3) / 2);

        // vertexCount is cleared first and set only after every vertex is copied, one vertex per
        // three floats.
        mesh.vertexCount = 0;
        for (int i = 0; i < vertices.length; i += 3) {
            int pos = i / 3;
            mesh.xCoords[pos] = vertices[i];
            mesh.yCoords[pos] = vertices[i + 1];
            mesh.zCoords[pos] = vertices[i + 2];

        }
        mesh.vertexCount = vertices.length / 3;

        // A texture id of -1 is stored as texture 0.
        int texture = texId;
        if (texId == -1)
            texture = 0;

        int idx = 0;
        int polyId = 0;
        // Each three indices form one polygon. Every corner gets a new point slot idx, so points
        // aren't shared between triangles: coordIndices maps a point to its vertex, polygonPoints
        // maps a polygon corner to its point. Texture coordinates are read per vertex, two floats
        // at indices[pos] * 2, and stored per point.
        for (int i = 0; i < indices.length; i += 3) {
            int pos;
            for (int j = 0; j < 3; j++) {
                pos = i + j;
                if(texCoords != null){
                    float u = texCoords[indices[pos] * 2];
                    float v = texCoords[indices[pos] * 2 + 1];

                    this.texCoords.uCoords[idx] = u;
                    this.texCoords.vCoords[idx] = v;
                }
                mesh.coordIndices[idx] = indices[pos];
                mesh.polygonPoints[polyId][j] = idx;
                mesh.pointCount++;
                idx++;
            }
            textureIndex[polyId] = texture;
            polyId++;
            mesh.polygonCount++;
        }

        mesh.finishCreation();
    }


    /**
     * Checking rayDir alone is enough because every buffer is created in the same block; they are
     * transient, so this also rebuilds them after deserialization.
     */
    private void ensureScratch() {
        if (rayDir == null) {
            rayDir = new float[3];
            rayOrigin = new float[3];
            pVec = new float[3];
            tVec = new float[3];
            qVec = new float[3];
            edge1 = new float[3];
            edge2 = new float[3];
            dirBuffer = new float[3];
            originBuffer = new float[3];
            tempVector1 = new Vector3();
            tempVector2 = new Vector3();
            tempVector3 = new Vector3();
            tempTransform = new Transform();
            tempFloat = new float[1];
        }
    }

    private void ensureFaceList() {
        if (polygons == null) {
            polygons = new ArrayList<>();
        }
    }

    /**
     * Intersects the ray with the polygons of this object and returns the distance of the closest hit.
     * If there was no hit, then the returned value is 1E12F.
     */
    private final float intersectRay(float[] pOrigin, float[] pDir, float minDist,
                               float maxDist, boolean applyMaxDist) {
        // Returns the parameter along pDir of the nearest front-facing hit, or 1E12F for no hit,
        // and records the hit polygon for pick listeners.
        ensureScratch();

        float checkDist = Config.rayDistance;
        // For example radius 5, minDist 0 and Config.rayDistance 100 narrow the search distance to
        // 7.
        if (radiusSet && radius != -1.0F && applyMaxDist && radius + 2.0F + minDist < checkDist) {
            checkDist = radius + 2.0F + minDist;
        }

        // The ray is moved into object space with the inverse world matrix, so mesh vertices can
        // be used as stored. Matrices use row vectors: row 3 holds the translation.
        Matrix4 matrix = this.getInverseMatrix(baseMatrix);

        float mm00 = matrix.mat[0][0];
        float mm10 = matrix.mat[1][0];
        float mm11 = matrix.mat[1][1];
        float mm21 = matrix.mat[2][1];
        float mm20 = matrix.mat[2][0];
        float mm01 = matrix.mat[0][1];
        float mm22 = matrix.mat[2][2];
        float mm12 = matrix.mat[1][2];
        float mm02 = matrix.mat[0][2];
        float mm30 = matrix.mat[3][0];
        float mm31 = matrix.mat[3][1];
        float mm32 = matrix.mat[3][2];

        // -- Transform the ray with the inverse of the objects matrix.
        rayDir[0] = pDir[0] * mm00 + pDir[1] * mm10 + pDir[2] * mm20;
        rayDir[1] = pDir[0] * mm01 + pDir[1] * mm11 + pDir[2] * mm21;
        rayDir[2] = pDir[0] * mm02 + pDir[1] * mm12 + pDir[2] * mm22;
        float orgX = mm00 * pOrigin[0] + mm10 * pOrigin[1] + pOrigin[2] * mm20 + mm30;
        float orgY = pOrigin[0] * mm01 + pOrigin[1] * mm11 + pOrigin[2] * mm21 + mm31;
        float orgZ = pOrigin[0] * mm02 + pOrigin[1] * mm12 + pOrigin[2] * mm22 + mm32;
        rayOrigin[0] = orgX;
        rayOrigin[1] = orgY;
        rayOrigin[2] = orgZ;

        // -- Intersect occluders
        Object[] res = null;
        int secCount;

        // findSectors returns the sector count in slot 0 and the Sector array in slot 1; with zero
        // sectors the ray can't hit anything here.
        if (this.occluder != null && this.occluder.isCollisionEnabled()) {
            res = this.occluder.findSectors(rayOrigin[0], rayOrigin[1], rayOrigin[2], (maxDist + minDist) * this.occluder.getRangeFactor());
            secCount = (Integer) res[0];

            if (secCount == 0) {
                // -- Skip this object as we don't see it anyway!
                return 1E12F;
            }
        } else {
            secCount = 0;
        }

        int hitCount = 0;
        int skipCount = 0;
        int testCount = 0;
        boolean earlyExit = false;
        float bestDist = 1E12F;
        int bestPoly = -1;

        // -- Intersect only with the needed sectors
        int polyCount = mesh.polygonCount;
        Sector[] sectors = null;
        int[] map = null;
        boolean hasSectors;

        if (this.occluder != null && this.occluder.isCollisionEnabled()) {
            // -- We have sectors. So we iterate them.
            sectors = (Sector[]) res[1];
            hasSectors = true;
        } else {
            // -- No sectors. We iterate all polygons then.
            hasSectors = false;
        }

        int[] coords = mesh.coordIndices;
        float[] verts1X = mesh.xCoords;
        float[] verts1Y = mesh.yCoords;
        float[] verts1Z = mesh.zCoords;
        int sectorIndex = 0;

        // Without sectors the loop body runs once over all polygons; with sectors it runs once per
        // sector until sectorIndex reaches secCount.
        while (true) {
            if (hasSectors) {
                map = sectors[sectorIndex].getPolygonIds();
                polyCount = sectors[sectorIndex].getPolygonCount();
                sectorIndex++;
            }

            int[][] polys = this.mesh.polygonPoints;

            // Squared search distance, compared per axis against the polygon's first vertex below.
            float localMaxDist = checkDist * checkDist;

            for (int i = 0; i < polyCount; i++) {
                int pos;
                if (hasSectors) {
                    pos = map[i];
                } else {
                    pos = i;
                }

                int[] poly = polys[pos];
                int v = coords[poly[0]];
                float vX = verts1X[v];
                float vY = verts1Y[v];
                float vZ = verts1Z[v];

                float dx = vX - orgX;
                float dy = vY - orgY;
                float dz = vZ - orgZ;

                // Only applies when maxDist isn't 1E12F, and only the first vertex is checked:
                // with a search distance of 10 the limit is 100, so a first vertex 12 units away
                // on x (144) skips the polygon.
                if (maxDist != 1E12F && (!(dx * dx <= localMaxDist) || !(dy * dy <= localMaxDist) || !(dz * dz <= localMaxDist))) {
                    skipCount++;
                } else {
                    // Vertex 0 is the base; edge1 runs to point 1 and edge2 to point 2, so the
                    // winding decides which side counts as the front.
                    int v2 = coords[poly[2]];
                    int v3 = coords[poly[1]];

                    // -- Triangle edge vectors
                    edge1[0] = verts1X[v3] - vX;
                    edge1[1] = verts1Y[v3] - vY;
                    edge1[2] = verts1Z[v3] - vZ;
                    edge2[0] = verts1X[v2] - vX;
                    edge2[1] = verts1Y[v2] - vY;
                    edge2[2] = verts1Z[v2] - vZ;

                    // The following steps are the Möller–Trumbore ray/triangle test: determinant,
                    // barycentric u and v, then the distance along the ray.
                    Geometry.cross(pVec, rayDir, edge2);
                    float lDet = Geometry.dot(edge1, pVec);

                    // -- A determinant below the threshold means that the ray doesn't hit the front of the triangle
                    if (lDet >= 1e-9F) {
                        float invDet = 1.0F / lDet;
                        tVec[0] = orgX - vX;
                        tVec[1] = orgY - vY;
                        tVec[2] = orgZ - vZ;
                        // u must lie in [0, 1], and below v must be non-negative with u + v at
                        // most 1, or the hit point lies outside the triangle.
                        float dCu = Geometry.dot(tVec, pVec) * invDet;

                        if (dCu >= 0.0 && dCu <= 1.0F) {
                            Geometry.cross(qVec, tVec, edge1);
                            float dCv = Geometry.dot(rayDir, qVec) * invDet;

                            if (dCv >= 0.0 && dCu + dCv <= 1.0) {
                                // -- Ray intersects with triangle, so calculate the distance
                                float dist = Geometry.dot(edge2, qVec) * invDet;

                                // Every branch ends by writing bestDist and bestPoly; the last
                                // branch writes back the old best, so a farther hit or one behind
                                // the origin changes nothing. With minDist 0, as castRay passes,
                                // dist can't be both below 0 and at least 0, so early exit never
                                // happens.
                                if (dist < minDist && dist >= 0.0F) {
                                    // -- Closer than minDist, so we can stop here
                                    earlyExit = true;
                                } else if (dist < bestDist && dist >= 0.0F) {
                                    earlyExit = false;
                                } else {
                                    pos = bestPoly;
                                    earlyExit = false;
                                    dist = bestDist;
                                }
                                hitCount++;
                                bestDist = dist;
                                bestPoly = pos;
                            }
                        }
                    }
                }

                testCount++;
                // Leaves only the current polygon loop; with sectors, the outer loop still goes on
                // to the next sector.
                if (earlyExit) {
                    break;
                }
            }

            // The pick is recorded once per call, for the final best polygon only.
            if (!hasSectors || sectorIndex >= secCount) {
                if (bestPoly != -1) {
                    recordPickedPolygon(bestPoly);
                }
                break;
            }
        }

        return bestDist;
    }

	/**
	 * Returns an empty Object3D instance.
	 */
	public static Object3D createEmpty() {
		// With a polygon count of 0, initialize skips its flag block, so the object keeps Java
		// defaults there: visible and smoothShading stay false.
		return new Object3D(0);
	}

    /**
     * Transforms the center of the object into world space.
     *
     * @param result - a Vector3 instance where the results are put into (may be null)
     */
    private void transformCenter(Vector3 result) {
        // pointMatrix is overwritten with the world matrix on every call.
        transformPoint(centerX, centerY, centerZ, result, null, pointMatrix);
    }

	private final Matrix4 applyPivotTransform(Matrix4 matrix) {
		// transformThroughParents multiplies into the matrix it is given and returns that same
		// instance, so a copy of the original matrix must be taken first.
		Matrix4 transform = matrix.cloneMatrix();

		Matrix4 translationMatrix = transformThroughParents(matrix);
		float scale = scaleThroughParents(getScale());

		// The inverse of the full parent-chain matrix, with its translation cleared, undoes the
		// rotation the parents added.
		Matrix4 rotationMatrix = translationMatrix.cloneMatrix();
		rotationMatrix = rotationMatrix.invert();

		rotationMatrix.mat[3][0] = 0;
		rotationMatrix.mat[3][1] = 0;
		rotationMatrix.mat[3][2] = 0;
		rotationMatrix.mat[3][3] = 1;

		// Moving by minus the chained position, then applying the inverse rotation, then the
		// object's own rotation (translation cleared), then moving back keeps the position found
		// through the parents but swaps their rotation for the object's own, which is what
		// billboards need.
		Matrix4 negPivotTransform = new Matrix4();
		negPivotTransform.mat[3][0] = -translationMatrix.mat[3][0];
		negPivotTransform.mat[3][1] = -translationMatrix.mat[3][1];
		negPivotTransform.mat[3][2] = -translationMatrix.mat[3][2];
		translationMatrix.matMul(negPivotTransform);
		translationMatrix.matMul(rotationMatrix);

		transform.mat[3][0] = 0;
		transform.mat[3][1] = 0;
		transform.mat[3][2] = 0;
		transform.mat[3][3] = 1;

		translationMatrix.matMul(transform);

		// -- move back to position
		negPivotTransform.mat[3][0] = -negPivotTransform.mat[3][0];
		negPivotTransform.mat[3][1] = -negPivotTransform.mat[3][1];
		negPivotTransform.mat[3][2] = -negPivotTransform.mat[3][2];
		translationMatrix.matMul(negPivotTransform);

		// For example, own scale 2 and one parent with scale 3 give scale 6, so the matrix is
		// divided by 6.
		translationMatrix.scalarMul(1 / scale);

		return translationMatrix;
	}

	private void initialize(int pPolyCount) {
        // -1 and 0 both give a one-entry mesh and allocate neither texCoords nor textureIndex; for
        // example 10 polygons give 3 * 10 + 8 = 38 point slots.
        if (pPolyCount != -1 && pPolyCount != 0) {
            int size = 3 * pPolyCount + 8;
            mesh = new Mesh(size);
            texCoords = new TexCoords(size, mesh);

            textureIndex = new int[pPolyCount];
        } else {
            mesh = new Mesh(1);
        }

		parents = new Object3D[Config.maxParents];
		parentCount = 0;

		initialized = false;

		rotation.setIdentity();
		offset.setIdentity();
		originMatrix.setIdentity();
		rotationPivotX = 0;
		rotationPivotY = 0;
		rotationPivotZ = 0;
		centerX = 0;
		centerY = 0;
		centerZ = 0;

		objectId = objectCount;
		objectCount++;
		name = "object" + objectId;

		mesh.polygonCount = 0;

		pickable = false;
		flagTwo = false;
		billboarding = false;
		dirty = false;
		lightingEnabled = true;
		cacheEnabled = false;
		intersected = false;
		animation = null;
		occluder = null;
        // -1 also takes this branch; only a count of exactly 0 leaves these fields at their
        // defaults.
        if (pPolyCount != 0) {
            depthTest = false;
            sortIndex = 0;
            hasSortIndex = false;
            normalsCalculated = false;
            visible = true;
            smoothShading = true;
            cullBackFaces = false;
            colorR = 0;
            colorG = 0;
            colorB = 0;
            color = new Color();
            hasBounds = false;
        }
		scaleFactor = 1.0F;
	}

	/**
	 * Multiplies in the scale of every parent, recursively. For example, 2 with one parent of
	 * scale 3, whose own parent has 0.5, gives 3.
	 */
	private final float scaleThroughParents(float scale) {
		// Each parent's scale is multiplied in, then that parent's own parents through recursion,
		// so the walk follows the whole chain.
		for (int i = 0; i < parentCount; i++) {
			Object3D parentObject = parents[i];
			scale *= parentObject.getScale();
			if (parentObject.parentCount != 0)
				scale = parentObject.scaleThroughParents(scale);

		}
		return scale;
	}

	/**
	 * For each parent, rotates about that parent's pivot (rotationPivotX/Y/Z plus originMatrix)
	 * and then moves by its offset, recursing into that parent's own parents.
	 */
	private final Matrix4 transformThroughParents(Matrix4 matrix) {
		// Uses temp slot 1; getWorldMatrix uses slots 0 and 2, so its matrices aren't overwritten
		// during the parent walk.
		Matrix4 helper = getTempMatrix(1);

		for (int i = 0; i < parentCount; i++) {
			Object3D parentObject = parents[i];

			// Reset on every pass because a recursive call below reuses and resets the same
			// per-thread helper; only the translation row is written afterwards, so the helper
			// stays a pure translation.
			helper.setIdentity();
			float pX = parentObject.originMatrix.mat[3][0];
			float pY = parentObject.originMatrix.mat[3][1];
			float pZ = parentObject.originMatrix.mat[3][2];

			// The parent's pivot and origin translation together form the point it rotates about.
			helper.mat[3][0] = -parentObject.rotationPivotX - pX;
			helper.mat[3][1] = -parentObject.rotationPivotY - pY;
			helper.mat[3][2] = -parentObject.rotationPivotZ - pZ;
			matrix.matMul(helper);
			matrix.matMul(parentObject.rotation);

			helper.mat[3][0] = pX + (parentObject.rotationPivotX + parentObject.offset.mat[3][0]);
			helper.mat[3][1] = pY + (parentObject.rotationPivotY + parentObject.offset.mat[3][1]);
			helper.mat[3][2] = parentObject.rotationPivotZ + parentObject.offset.mat[3][2] + pZ;
			matrix.matMul(helper);

			// The recursion returns the same matrix instance, so the result keeps being built in
			// the caller's matrix.
			if (parentObject.parentCount != 0)
				matrix = parentObject.transformThroughParents(matrix);

		}

		return matrix;

	}

	private void recordPickedPolygon(int polygonId) {
		// Without listeners ids aren't stored at all, so events only carry ids hit while listeners
		// existed.
		if (listeners == null || disablePickEvents) {
			return;
		}

		if (pickedPolygonIds == null) {
			pickedPolygonIds = new int[Config.maxPickIndices];
			pickedPolygonCount = 0;
		}

		// Once the array is full further ids are dropped. Duplicates are rejected by a quick check
		// against the last id and then a scan, for example hits on 4, 7, 4 store [4, 7].
		if (pickedPolygonCount < pickedPolygonIds.length && polygonId != lastPickedPolygonId) {
			for (int idx = 0; idx < pickedPolygonCount; idx++) {
				if (pickedPolygonIds[idx] == polygonId)
					return;
			}

			pickedPolygonIds[pickedPolygonCount] = polygonId;
			lastPickedPolygonId = polygonId;
			pickedPolygonCount++;
		}

	}

	/**
	 * pIndex must be 0, 1 or 2. The returned matrix is reset to identity and stays valid only
	 * until the same thread asks for the same index again.
	 */
	private Matrix4 getTempMatrix(int pIndex) {
		Matrix4 matrix;

		if (!this.threadSafe) {
			matrix = new Matrix4();
		} else {

			// The map is transient, so it is null after deserialization and recreated here.
			if (threadMatrices == null) {
				threadMatrices = new ConcurrentHashMap<>(3);
			}

			// -- one set of helper matrices per thread
			Matrix4[] matrices = threadMatrices.get(Thread.currentThread());

			if (matrices == null) {
				matrices = new Matrix4[3];

				matrices[0] = new Matrix4();
				matrices[1] = new Matrix4();
				matrices[2] = new Matrix4();

				threadMatrices.put(Thread.currentThread(), matrices);
			}

			// Entries are keyed by Thread object; once more than 50 threads have entries the whole
			// map is cleared. The current thread still receives its array, but gets a new set on
			// its next call.
			if (threadMatrices.size() > 50) {
				threadMatrices.clear();
			}

			matrices[pIndex].setIdentity();
			matrix = matrices[pIndex];

		}

		return matrix;

	}

	void updateTextureSets() {
		// updated is cleared here and set to true by finishUpdate after this returns.
		updated = false;
		compiled = true;

		if (!staticMode) {
			texCoords.finish();
			mesh.prepare(world, this);
		}

		// Nothing to collapse when there is no polygon list, the option is off, or there is only
		// one id already.
		if (polygons == null || !Config.optimizeTextureSets || textureIndex.length == 1)
			return;

		singleTextureSet = true;
		// -- -111 marks an entry that hasn't been set yet
		int[] lastIds = new int[(textureSets == null ? 0 : textureSets.length) + 1];
		for (int i = 0; i < lastIds.length; i++)
			lastIds[i] = -111;

		// Only polygons in the list are checked. For example ids 3, 3, 3 collapse textureIndex to
		// {3}, while 3 then 5 stops at the second polygon.
		for (Polygon pol : polygons) {
			int pIdx = pol.polygonId;
			int curId = textureIndex[pIdx];

			if (curId != lastIds[0] && lastIds[0] != -111) {
				// -- Multiple texture sets in use!
				singleTextureSet = false;
				break;
			}
			lastIds[0] = curId;

			if (textureSets != null) {
				for (int i = 0; i < textureSets.length; i++) {
					if (lastIds[i + 1] != textureSets[i][pIdx] && lastIds[i + 1] != -111) {
						// -- Multiple additional t.sets in use!
						singleTextureSet = false;
						// This break only leaves the per-set loop; the outer loop continues, but
						// nothing in it sets singleTextureSet back to true.
						break;
					}

					lastIds[i + 1] = textureSets[i][pIdx];
				}
			}
		}

		if (!singleTextureSet) {
			Logger.logMessage("Object '" + this.getName() + "' uses multiple texture sets!");
			return;
		} else {
			Logger.logMessage("Object '" + this.getName() + "' uses one texture set!");

			// -- Update to one new texture set
			textureIndex = new int[1];
			textureIndex[0] = lastIds[0];

			if (textureSets != null) {
				textureSets = new int[textureSets.length][1];

				for (int i = 0; i < textureSets.length; i++) {
					textureSets[i][0] = lastIds[i + 1];
				}
			}
		}

	}

	void resetPickedPolygons() {
		// The array is kept for reuse; only the count and the last-id check are reset.
		pickedPolygonCount = 0;
		lastPickedPolygonId = -1;

	}

	/**
	 * Slab test against the axis-aligned box of the eight corner vertices at mesh.boundsStart,
	 * done in object space; returns the entry parameter along the ray, or 1E12F.
	 */
	final float intersectBoundingBox(float rayOriginX,
						float rayOriginY, float rayOriginZ,
						float rayDirectionX, float rayDirectionY, float rayDirectionZ,
						boolean normalized) {

		if (!this.hasBounds) {
			return 1E12F;
		}

		Matrix4 matrix = this.getInverseMatrix(baseMatrix);

		float mm00 = matrix.mat[0][0];
		float mm10 = matrix.mat[1][0];
		float mm11 = matrix.mat[1][1];
		float mm21 = matrix.mat[2][1];
		float mm20 = matrix.mat[2][0];
		float mm01 = matrix.mat[0][1];
		float mm22 = matrix.mat[2][2];
		float mm12 = matrix.mat[1][2];
		float mm02 = matrix.mat[0][2];
		float mm30 = matrix.mat[3][0];
		float mm31 = matrix.mat[3][1];
		float mm32 = matrix.mat[3][2];

		float dirX = rayDirectionX * mm00 + rayDirectionY * mm10 + rayDirectionZ * mm20;
		float dirY = rayDirectionZ * mm21 + (rayDirectionX * mm01 + rayDirectionY * mm11);
		float dirZ = rayDirectionX * mm02 + rayDirectionY * mm12 + rayDirectionZ * mm22;
		final float orgX = mm00 * rayOriginX + mm10 * rayOriginY + rayOriginZ * mm20 + mm30;
		final float orgY = rayOriginX * mm01 + rayOriginY * mm11 + rayOriginZ * mm21 + mm31;
		final float orgZ = rayOriginX * mm02 + rayOriginY * mm12 + rayOriginZ * mm22 + mm32;

		// Normalizing makes the returned value a length along the object-space direction rather
		// than a multiple of the given direction vector.
		if (!normalized) {
			float len = (float) Math.sqrt(dirX * dirX + dirY * dirY + dirZ * dirZ);

			dirX /= len;
			dirY /= len;
			dirZ /= len;
		}

		final int boundsStart = mesh.boundsStart;

		final float[] pts1X = mesh.xCoords;
		final float[] pts1Y = mesh.yCoords;
		final float[] pts1Z = mesh.zCoords;

		float minPX, minPY, minPZ, maxPX, maxPY, maxPZ;

		minPX = pts1X[boundsStart];
		minPY = pts1Y[boundsStart];
		minPZ = pts1Z[boundsStart];
		maxPX = minPX;
		maxPY = minPY;
		maxPZ = minPZ;

		// -- the 8 corners of the bounding box
		for (int i = 1; i < 8; i++) {
			final float tX = pts1X[i + boundsStart];
			final float tZ = pts1Z[i + boundsStart];
			final float tY = pts1Y[i + boundsStart];

			// min and max start at the same corner, so a value can't be below one and above the
			// other, and else-if is enough.
			if (tX < minPX)
				minPX = tX;
			else if (tX > maxPX)
				maxPX = tX;
			if (tY < minPY)
				minPY = tY;
			else if (tY > maxPY)
				maxPY = tY;
			if (tZ < minPZ)
				minPZ = tZ;
			else if (tZ > maxPZ)
				maxPZ = tZ;
		}

		float tX1, tX2, tY1, tY2, tZ1, tZ2;

		// A direction component of about zero makes that axis not limit the interval, unless the
		// origin lies outside the box on that axis: then the ray misses.
		if (Math.abs(dirX) > 1e-9F) {

			tX1 = (minPX - orgX) / dirX;
			tX2 = (maxPX - orgX) / dirX;
			if (tX1 > tX2) {
				float tmp = tX1;
				tX1 = tX2;
				tX2 = tmp;
			}
		} else {
			if (orgX < minPX || orgX > maxPX)
				return 1E12F;
			tX1 = -1E11F;
			tX2 = 1E11F;
		}
		if (Math.abs(dirY) > 1e-9F) {

			tY1 = (minPY - orgY) / dirY;
			tY2 = (maxPY - orgY) / dirY;
			if (tY1 > tY2) {
				float tmp = tY1;
				tY1 = tY2;
				tY2 = tmp;
			}
		} else {
			if (orgY < minPY || orgY > maxPY)
				return 1E12F;
			tY1 = -1E11F;
			tY2 = 1E11F;
		}
		if (Math.abs(dirZ) > 1e-9F) {

			tZ1 = (minPZ - orgZ) / dirZ;
			tZ2 = (maxPZ - orgZ) / dirZ;
			if (tZ1 > tZ2) {
				float tmp = tZ1;
				tZ1 = tZ2;
				tZ2 = tmp;
			}
		} else {
			if (orgZ < minPZ || orgZ > maxPZ)
				return 1E12F;
			tZ1 = -1E11F;
			tZ2 = 1E11F;
		}

		// The interval becomes the latest entry and the earliest exit over all three axes.
		if (tX1 < tY1) {
			tX1 = tY1;
		}
		if (tX1 < tZ1) {
			tX1 = tZ1;
		}
		if (tX2 > tY2) {
			tX2 = tY2;
		}
		if (tX2 > tZ2) {
			tX2 = tZ2;
		}

		// A hit needs a non-empty interval whose exit lies ahead of the origin. Origin x = -5,
		// direction +x and box x in [-1, 1] give tX1 = 4 and tX2 = 6, so 4 is returned; an origin
		// inside the box returns a negative entry.
		if (tX1 <= tX2 && tX2 > 0) {
			return tX1;
		} else {
			return 1E12F;
		}
	}

	/**
	 * Calculates the distance between the ray's origin and the closest polygon hit by the ray.
	 */
	float castRay(Vector3 rayPos, Vector3 rayDir, float maxDist,
				  boolean useAdditionalChecks) {
		// Config.rayDistance is a static value shared by all objects; it is set to maxDist only
		// for the intersectRay call and restored right after it.
		intersected = false;
		resetPickedPolygons();
		float backup = Config.rayDistance;
		Config.rayDistance = maxDist;

		ensureScratch();

        originBuffer[0] = rayPos.x;
        originBuffer[1] = rayPos.y;
        originBuffer[2] = rayPos.z;

        dirBuffer[0] = rayDir.x;
        dirBuffer[1] = rayDir.y;
        dirBuffer[2] = rayDir.z;

		// minDist 0 turns off early exit, so every candidate is tested and the nearest
		// front-facing hit is found.
		float dist = intersectRay(originBuffer, dirBuffer, 0.0F, maxDist, false);

		Config.rayDistance = backup;

		// An affine transform keeps ray parameters, so dist times rayDir plus rayPos is the
		// world-space hit point; with a unit rayDir dist is also the world distance.
		if (useAdditionalChecks && dist != 1E12F) {
			if (listeners != null) {
                // -- the point where the ray hits the object
                Vector3 nearestPoint = Vector3.create(rayDir.x, rayDir.y, rayDir.z);
                nearestPoint.scalarMul(dist);
                nearestPoint.add(rayPos.x, rayPos.y, rayPos.z);
				Object3D[] sourceObjects = {this};
				// The object reports itself as the only source, with sector and polygon index 0.
				this.propagate(0, 0, sourceObjects, nearestPoint);
			}
			intersected = true;
		}

		return dist;
	}

	/**
	 * Checks if the ray hits the bounding box of this object and returns the distance or 1E12F.
	 */
	public float rayIntersectsBoundingBox(Vector3 rayOrigin, Vector3 rayDirection, boolean normalized) {
		return intersectBoundingBox(rayOrigin.x, rayOrigin.y, rayOrigin.z, rayDirection.x, rayDirection.y, rayDirection.z, normalized);
	}

	/**
	 * Rotates the object around the x axis.
	 */
	public void rotateX(float radian) {
		rotation.rotateX(radian);
	}

	/**
	 * Translates this object relative to it's actual position.
	 *
	 * x,y,z are the translation coordinates.
	 */
	public void translate(float x, float y, float z) {
		offset.translate(x, y, z);
	}

	/**
	 * Sets a new three dimensional bounding box for this object.
	 */
	public void setBoundingBox(float minX, float maxX, float minY,
							   float maxY, float minZ, float maxZ) {
		// A previous box is dropped by cutting vertexCount back to its first corner, so the new
		// corners reuse those slots.
		if (this.mesh.boundsStart != 0) {
			this.mesh.vertexCount = this.mesh.boundsStart;
			this.mesh.boundsStart = 0;
			this.mesh.boundsEnd = 0;
		}

		// Corners are added through texCoords, so an object built with 0 polygons has no texCoords
		// and never gets a box here.
		if (this.texCoords != null) {
			this.mesh.boundsStart = texCoords.addVertex(minX, minY, minZ);
			texCoords.addVertex(minX, minY, maxZ);
			texCoords.addVertex(maxX, minY, minZ);
			texCoords.addVertex(maxX, minY, maxZ);
			texCoords.addVertex(maxX, maxY, minZ);
			texCoords.addVertex(maxX, maxY, maxZ);
			texCoords.addVertex(minX, maxY, minZ);
			this.mesh.boundsEnd = texCoords.addVertex(minX, maxY, maxZ);
			hasBounds = true;
		}
	}

	/**
	 * Transforms the given point into world space and writes the result into result and/or
	 * pResult (both may be null).
	 */
	final void transformPoint(float pX, float pY, float pZ, Vector3 result, float[] pResult, Matrix4 transformMatrix) {

		// transformMatrix is overwritten with the world matrix; points are treated as row vectors,
		// with row 3 as the translation.
		final Matrix4 matrix = this.getWorldMatrix(transformMatrix);

		final float mm00 = matrix.mat[0][0];
		final float mm10 = matrix.mat[1][0];
		final float mm11 = matrix.mat[1][1];
		final float mm21 = matrix.mat[2][1];
		final float mm20 = matrix.mat[2][0];
		final float mm01 = matrix.mat[0][1];
		final float mm22 = matrix.mat[2][2];
		final float mm12 = matrix.mat[1][2];
		final float mm02 = matrix.mat[0][2];
		final float mm30 = matrix.mat[3][0];
		final float mm31 = matrix.mat[3][1];
		final float mm32 = matrix.mat[3][2];
		final float rX = mm00 * pX + mm10 * pY + pZ * mm20 + mm30;
		final float rY = pX * mm01 + mm11 * pY + pZ * mm21 + mm31;
		final float rZ = mm32 + (pX * mm02 + pY * mm12 + pZ * mm22);

		if (result != null) {
			result.x = rX;
			result.y = rY;
			result.z = rZ;
		}

		if (pResult != null) {
			pResult[0] = rX;
			pResult[1] = rY;
			pResult[2] = rZ;
		}
	}

	public void setRenderFlags(final int pFlags) {
		if (pFlags == 0) {
			pickable = false;
			flagTwo = false;
		} else {
			// Bit 1 sets pickable and bit 2 sets flagTwo. For example, 3 sets both.
			pickable = (pFlags & 1) == 1;

			flagTwo = (pFlags & 2) == 2;
		}
	}

	void propagate(int sourceIndex, int polyIndex, Object3D[] sourceObjects, Vector3 intersectPoint) {
		// Events raised here carry no child source.
		notifyListeners(null, sourceIndex, polyIndex, sourceObjects, intersectPoint);
	}

	public void setAnimation(Animation ani) {
		// null detaches the animation without any check.
		if (ani == null) {
			animation = null;
		} else {

			if (this.buildCalled && !this.staticMode)
				Logger
						.log(
								"You are adding an Animation to an Object3D that has already been build in static mode. Consider to use { calcNormals(); calcBoundingBox(); } instead of build() and call build() only after the animation has been set.",
								1);


			// An empty animation is rejected and any current one stays attached.
			if (ani.keyFrameCount == 0) {
				Logger.log("This Animation is empty!", 0);
				return;
            }

			// The first key frame must have exactly as many vertices as the mesh; on a mismatch
			// the current animation is kept.
			if (ani.keyFrames[0].vertexCount == this.mesh.vertexCount) {
				this.animation = ani;
				animation.attach(this);
			} else
				Logger.log("The sizes of the Animation's Meshes ("
						+ ani.keyFrames[0].vertexCount
						+ ") and the object's Mesh ("
                        + mesh.vertexCount + ") don't match!", 0);

		}
    }

	public void setRotation(Matrix4 pMatrix) {
		// Stores the given instance itself, so later rotate and scale calls change the caller's
		// matrix; scaleFactor isn't updated to match it.
		rotation = pMatrix;
	}

	public void attachTo(Object3D newParent) {
		// addParent also logs a null parent; the check here just gives its own message.
		if (newParent != null)
			addParent(newParent);
		else
			Logger.log("Tried to assign a non-existent Object3D as parent!", 0);
	}

	void notifyListeners(Object3D childSource, int sIndex, int pIndex, Object3D[] source, Vector3 point) {
		if (listeners == null || disablePickEvents) {
			return;
		}

		// A new event is made for each notification, with pick ids taken from this object.
		PickEvent event = new PickEvent(this, childSource, sIndex, pIndex, source, point);

		// The size is read once, so listeners added during a callback aren't called in this round.
		int size = listeners.size();

		for (int i = 0; i < size; i++) {
			Listener l = listeners.get(i);

			// Ids are attached only once, for the first listener that needs them; pickedPolygonIds
			// may still be null if nothing was recorded.
			if (l.needsPolygonIds() && event.getPolygonIds() == null) {
				// -- Lazy init
				event.setPolygonIds(pickedPolygonIds, pickedPolygonCount);
			}

			l.pickPerformed(event);
		}

	}

	public void setOccluder(Occluder occluder) {
		this.occluder = occluder;
	}

	public void setColor(Color color) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();
        // The Color is stored before the range check, so for example red 300 replaces color but
        // leaves colorR, colorG and colorB unchanged.
        this.color = color;

        if (r < 0 || r > 255 || g < 0 || g > 255 || b < 0 || b > 255) {
            Logger.log("Color values need to be in the range of [0..255]!", 0);
			return; // color values out of bounds
        }

		colorR = r;
		colorG = g;
		colorB = b;

	}

	public void setOffset(Vector3 vector) {
		this.offset.translateBy(vector);

	}

	public void setOrigin(Vector3 vector) {
		// Only the translation row is written; the rest of originMatrix keeps the identity from
		// initialize.
		originMatrix.mat[3][0] = vector.x;
		originMatrix.mat[3][1] = vector.y;
		originMatrix.mat[3][2] = vector.z;
	}

	public void rotateAxis(Vector3 axis, float angle) {
			this.rotation.rotateAxis(axis, angle);
	}

	// turns the object by angle about the z axis (row 2) of m
	public void setShadow(Matrix4 m, float angle) {
		rotation.rotateAxis(new Vector3(m.mat[2][0], m.mat[2][1], m.mat[2][2]), angle);
	}

	final void addPolygon(Polygon polygon) {
		// Needs the list created by setStaticMode; before that polygons is null.
		polygons.add(polygon);
	}

	public void setUserData(Object data) {
		userData = data;
	}

	public void setName(String pName) {
		// Uniqueness is checked only against the assigned world; without a world any name is
		// taken.
		if (world != null && world.getObjectByName(pName) != null) {
            Logger.log("Object with name '"+pName+"' already exists!", 0);
			return; // already exists!
        }
		name = pName;

    }

	public void setVisible(boolean mode) {

		visible = mode;
	}

	public void setStaticMode(boolean mode, boolean clip) {
		// Once the polygon list exists, further calls do nothing, so only the first call made here
		// or via build or rebuild counts.
		if (polygons != null)
			return;

		staticMode = mode;

		// (mode || renderMode >= 2 || polygons >= 1000) && clip, or forceFlag. For example a
		// non-static object with 1200 polygons and clip true is sortable; with clip false it is
		// only if forceFlag is set.
		sortable = (mode || Settings2.renderMode >= 2 || mesh.polygonCount >= 1000)
				&& clip || forceFlag;

		clipToFrustum = clip;
		cachedTextureIndex = -1;
		// Creating the list is what makes later calls return early.
		ensureFaceList();
	}

    /**
     * Transforms the object into camera space, culls it against the view frustum and
     * adds its polygons to the render queue.
     *
     * @return true if the object has been completely clipped away
     */
    final boolean cullAndRender(Settings2 aSettings) {
        // Counts, per frustum plane, how many tested points lie outside it.
        int cRight = 0, cLeft = 0, cBottom = 0, cTop = 0, cFront = 0, cBack = 0;

        final float frustumX = world.camera.frustumScaleX;
        final float frustumY = world.camera.frustumScaleY;
        final float nearClip = Config.nearPlane;
        float m20, m21, m22, m00, m01, m02, m10, m11, m12, m30, m31, m32;

        Matrix4 transform = this.combinedMatrix;
        float[][] m = transform.mat;
        // cameraMatrix is replaced by the camera's matrix on every call. getWorldMatrix uses it for
        // billboards, so a billboard's world matrix follows the camera from the last
        // cullAndRender.
        cameraMatrix = world.camera.backMatrix;

        float[] toVecZ = mesh.zCoords;
        float[] toVecX = mesh.xCoords;
        float[] toVecY = mesh.yCoords;

        // With caching, getWorldMatrix fills combinedMatrix directly; billboards always take the
        // long path because their rotation follows the camera.
        if (cacheEnabled && !this.billboarding) {
            this.getWorldMatrix(transform);
        } else {
            Matrix4 mat = billboardMatrix;

            // order of transformation is pivot-rotation-pivot-position
            transform.setIdentity();

            m[3][0] = - rotationPivotX;
            m[3][1] = - rotationPivotY;
            m[3][2] = - rotationPivotZ;

            if (!this.billboarding) {
                // -- rotation
                transform.matMul(rotation);
            } else {
                if (mat == null) {
                    mat = new Matrix4();
                    billboardMatrix = mat;
                }
                // -- rotation taken from the camera
                cameraMatrix.invertInto(mat);
                // scale() stores the scale in the rotation matrix as well as in scaleFactor. The
                // camera-derived rotation replaces that matrix here, so the scale has to be
                // applied again.
                mat.scalarMul(scaleFactor);
                transform.matMul(mat);
            }

            // Moves back from the pivot and adds offset and origin in one translation.
            transform.translate(rotationPivotX + offset.mat[3][0]
                    + originMatrix.mat[3][0], rotationPivotY
                    + offset.mat[3][1] + originMatrix.mat[3][1],
                    rotationPivotZ + offset.mat[3][2]
                            + originMatrix.mat[3][2]);

            if (this.parentCount != 0) {
                if (this.billboarding)
                    transform = applyPivotTransform(transform);
                else
                    transform = transformThroughParents(transform);
            }
        }

        // Taken before the camera transform, so renderState holds the object-to-world matrix.
        this.renderState.setTo(transform);

        // -- into camera space
        transform.translate(-world.camera.positionX, -world.camera.positionY,
                -world.camera.positionZ);
        transform.matMul(cameraMatrix);

        m00 = m[0][0];
        m01 = m[0][1];
        m02 = m[0][2];
        m10 = m[1][0];
        m11 = m[1][1];
        m12 = m[1][2];
        m21 = m[2][1];
        m22 = m[2][2];
        m20 = m[2][0];
        m30 = m[3][0];
        m31 = m[3][1];
        m32 = m[3][2];

        int sectorCount = 0;
        boolean useOccluder = this.occluder != null && this.occluder.isRenderEnabled();

        if (useOccluder) {
            // -- Use occluder
            sectorCount = this.occluder.countVisibleSectors(transform, frustumX,
                    frustumY);

            // No visible sector means the object is treated as clipped without testing its box.
            if (sectorCount == 0) {
                // -- Nothing to do
                return true;
            }

        }

        boolean clipped;

        // The object is clipped only if every tested point lies outside the same plane; the loop
        // stops at the first point inside the frustum, after which no count can reach the total.
        if (hasBounds) {
            int pointsStart = this.mesh.boundsStart;
            int pointsEnd = this.mesh.boundsEnd;

            // -- if the mesh has no more vertices than its bounding box, the vertices themselves are tested
            if (pointsStart <= (pointsEnd + 1) - pointsStart) {
                pointsEnd = pointsStart - 1;
                pointsStart = 0;
            }

            for (int i = pointsStart; i <= pointsEnd; i++) {

                final float toZ = toVecZ[i];
                final float toX = toVecX[i];
                final float toY = toVecY[i];

                final float rX = toX * m00
                        + toY * m10 + toZ * m20 + m30;
                final float rY = toX * m01
                        + toY * m11 + toZ * m21 + m31;
                final float rZ = toZ * m22 + (toX * m02
                        + toY * m12) + m32;

                boolean outside = false;

                if (rZ < nearClip) {
                    cFront++;
                    outside = true;
                } else if (rZ > Config.farPlane) {
                    cBack++;
                    outside = true;
                }

                // The side planes widen with depth: at depth 10 with frustumX 0.5 a point is
                // inside horizontally when rX is within ±5.
                float w = rZ * frustumX;

                if (rX < -w) {
                    cLeft++;
                    outside = true;
                } else if (rX > w) {
                    cRight++;
                    outside = true;
                }

                float h = rZ * frustumY;

                if (rY < -h) {
                    cBottom++;
                    outside = true;
                } else if (rY > h) {
                    cTop++;
                    outside = true;
                }

                if (!outside) {
                    // -- Point is inside the frustum, so we can break
                    break;
                }

            }

            int tLoop = pointsEnd + 1 - pointsStart;

            clipped = cTop == tLoop || cRight == tLoop || cBottom == tLoop || cLeft == tLoop
                    || cFront == tLoop || cBack == tLoop;
        } else {
            clipped = false;
        }

        if (!clipped) {

            // Visible sector ids are gathered into a set so that each polygon's sector can be
            // looked up quickly.
            if (useOccluder) {
                // -- Update the Set
                if (sectorIds == null)
                    sectorIds = new HashSet<>(1);

                sectorIds.clear();

                Sector[] sectors = this.occluder.getVisibleSectors();
                for (int i = 0; i < sectorCount; i++) {
                    Integer sectorId = IdFactory.getInteger(sectors[i].getId());
                    sectorIds.add(sectorId);
                }
            }

            // The loop bound is this object's own list size, so a parent whose polygons are used
            // must have at least as many entries.
            int qSize = polygons.size();
            for (int i = 0; i < qSize; i++) {

                Polygon poly;
                if (this.parent != null) {
                    // -- Use chunk from parent
                    poly = this.parent.polygons.get(i);
                } else {
                    poly = polygons.get(i);
                }

                boolean add = true;

                // Polygons with sector id -1 are always queued.
                if (useOccluder && poly.getSectorId() != -1) {
                    // -- Check if the sector is visible
                    add = sectorIds.contains(IdFactory.getInteger(poly.getSectorId()));
                }

                if (add) {

                    // Texture sorting: the id plus 10000 plus sortLayer * 1000, for example
                    // texture 5 on layer 2 gives 12005.
                    if (!this.hasSortIndex && Config.sortByTexture) {
                        // -- We use the texture id as sort value
                        int texId;
                        if (textureIndex.length <= 1)
                            texId = textureIndex[0];
                        else
                            texId = this.textureIndex[poly.polygonId];

                        texId += 10000;

                        float sortVal = texId;

                        if (renderContext != null) {
                            sortVal += (this.renderContext.sortLayer * 1000);
                        }

                        world.renderQueue.add(this, poly.getChunk(), sortVal, i, poly.getChunkSize() - 1);
                    } else {
                        // The sort value is the camera-space depth of the center.
                        float sortVal = centerX * m02
                                + centerY * m12 + centerZ * m22 + m32;
                        world.renderQueue.add(this, poly.getChunk(), sortVal, i, poly.getChunkSize() - 1);
                    }

                }
            }
            clipped = false;
        }

        return clipped;
    }

	/**
	 * Returns the given matrix (or a new one for null) filled with the object-to-world matrix.
	 */
	public Matrix4 getWorldMatrix(Matrix4 transform) {
		if (transform == null)
			transform = new Matrix4();

		if (cacheEnabled && cachedMatrix != null) {
			transform.setTo(cachedMatrix);

		} else {
			transform.setIdentity();

			// Slots 0 and 2 are used here because transformThroughParents uses slot 1 during the
			// parent walk.
			Matrix4 moveBack = getTempMatrix(0);

			transform.mat[3][0] = -rotationPivotX;
			transform.mat[3][1] = -rotationPivotY;
			transform.mat[3][2] = -rotationPivotZ;

			// The object is moved so that its rotation pivot lies at the origin, rotated, then
			// moved back plus offset and originMatrix.
			moveBack.mat[3][0] = rotationPivotX + offset.mat[3][0] + originMatrix.mat[3][0];
			moveBack.mat[3][1] = rotationPivotY + offset.mat[3][1] + originMatrix.mat[3][1];
			moveBack.mat[3][2] = rotationPivotZ + offset.mat[3][2] + originMatrix.mat[3][2];

            // -- rotation
            if (!this.billboarding)
                transform.matMul(rotation);
            else {
                // The camera matrix comes from the last cullAndRender, so the billboard rotation
                // lags by one frame.
                Matrix4 matrix = getTempMatrix(2);
                // -- rotation taken from the camera
                cameraMatrix.invertInto(matrix);
                matrix.scalarMul(scaleFactor);
                transform.matMul(matrix);
            }

            transform.matMul(moveBack);

            Matrix4 result;
            if (this.parentCount != 0) {
                if (this.billboarding)
                    result = applyPivotTransform(transform);
                else
                    result = transformThroughParents(transform);
            } else {
                result = transform;
            }

            // The result is cached only when caching is on; a pending instance left by freezeCache
            // is refilled before any new one is allocated.
            if (cacheEnabled) {
                if (pendingMatrix != null) {
                    // -- Reuse the old cache instance
                    cachedMatrix = pendingMatrix;
                    pendingMatrix = null;
                    cachedMatrix.setTo(result);
                } else {
                    cachedMatrix = result.cloneMatrix();
                }

            }

            // applyPivotTransform returns a different instance, so the result is copied back to
            // keep the contract that the caller's matrix holds it.
            if (transform != result) {
                transform.setTo(result);
            }

        }

        return transform;
    }

    public Object getUserData() {
        return userData;
    }

    public void rotateZ(float radian) {
		rotation.rotateZ(radian);

	}

	public void rotateY(float radian) {
		rotation.rotateY(radian);
	}

	public void clearRotation() {
		rotation.setIdentity();
	}

	public void setSortIndex(int index) {
		sortIndex = index;

		hasSortIndex = index >= 0;
	}

	public void addParent(Object3D newParent) {
        if (newParent == this) {
			Logger.log("An object can't be its own parent!", 1);
		}
        else if (newParent != null) {
            if (parentCount >= Config.maxParents) {
                Logger.log("Can't assign more than "
                        + Config.maxParents + " objects as parent objects in the current Configuration!", 0);
                return;

            }

            parents[parentCount] = newParent;

            parentCount++;
        } else {
			Logger.log("Tried to assign a nonexistent object as parent!", 0);
		}
	}

	public void setRotationPivot(Vector3 pVect) {
		rotationPivotX = pVect.x;
		rotationPivotY = pVect.y;
		rotationPivotZ = pVect.z;
	}

	public void setTexture(final String texture) {
		final int textureId = TextureManager.getInstance().getTextureId(texture);

		if (textureId != -1) {
			final int len = textureIndex.length;
			for (int i = 0; i < len; i++) {
				textureIndex[i] = textureId;

			}

		} else
			Logger.log("Tried to set an undefined texture as default! " + texture, 0);

	}

    public void build(boolean clip) {
        try {

            buildCalled = true;

            if (!mesh.compressed) {
                updateCenter();
                applyBounds();
                finalizeMesh();
            } else {
                updateCenter();
                if (mesh.boundsStart != 0) {
                    hasBounds = true;
                } else {

                    applyBounds();
                }
            }

            if (this.renderContext != null && this.renderContext.texCoordsNeeded && !mesh.texCoordsApplied) {
                mesh.applyTexCoords(this.texCoords);
            }

            // Animated objects, and meshes with a controller, are always put into static mode,
            // regardless of clip.
            if (animation == null && getMesh().controller == null) {
                if (clip) {
                    rebuild();
                } else {
                    setStaticMode(true, clip);
                }
            } else {
                setStaticMode(true, clip);
            }

            return;

        } catch (Exception e) {

                    e.printStackTrace();
                    Logger.log("Couldn't build() object (" + name +
                            ")! Check if the object is assigned to a world and if the TextureManager has all required textures loaded.", 0);
                }

    }

    public Matrix4 getInverseMatrix(Matrix4 transform) {
        if (transform == null)
            transform = new Matrix4();

        // The world matrix is computed first even when the cached inverse is used; this also
        // refreshes cachedMatrix.
        Matrix4 trans = this.getWorldMatrix(transform);
        if (cacheEnabled && cachedInverse != null) {
            transform.setTo(cachedInverse);

        } else {

            Matrix4 inv = trans.invertInto(transform);

            // Same caching rules as getWorldMatrix: refill the pending instance if there is one,
            // otherwise clone.
            if (cacheEnabled) {
                if (pendingInverse != null) {
                    // -- Reuse the old cache instance
                    cachedInverse = pendingInverse;
                    pendingInverse = null;
                    cachedInverse.setTo(inv);
                } else {
                    cachedInverse = inv.cloneMatrix();
                }

            }

            if (transform != inv) {
                transform.setTo(inv);
            }
        }

		return transform;
    }

    public void rebuild() {

        // Has no effect once the polygon list exists, because setStaticMode then returns at once.
        setStaticMode(false, true);
    }

    public void scale(float pScale) {
        // Factors multiply: scale(2) then scale(3) leave scaleFactor at 6, and the rotation matrix
        // is scaled the same way.
        if (pScale > 0) {
			scaleFactor *= pScale;
			this.rotation.scalarMul(pScale);
        } else
			Logger.log("Scale has to be greater than zero!", 0);
    }

    public void setPriority(int newPrio) {
        this.priority = newPrio;
    }

    public void setSmooth(boolean smooth) {
        smoothShading = smooth;
    }

    public void setScaleTo(float newScale) {

        if (scaleFactor == 0 || newScale <= 0)
            Logger.log("Invalid scale!", 0);
        else {


            // The factor is taken relative to the current scale: scaleFactor 4 and newScale 2 call
            // scale(0.5). The clamp means scaleFactor 10000 and newScale 0.5 give 0.0001, so the
            // result is 1 rather than 0.5.
            float scale = newScale / scaleFactor;

            if (scale < 0.0001F) {
                scale = 0.0001F;
            }

            scale(scale);

        }
    }

	public void setCullBackFaces(boolean state) {
		this.cullBackFaces = state;
	}


    boolean hasPolygons() {
        return polygons != null
                && polygons.size() > 0;
    }

	public void markDirty() {
		// dirtyFlag is read by updateLighting; freezeCache drops the cached matrices so the next
		// call recomputes them.
		if (staticMode)
			dirtyFlag = true;

		if (cacheEnabled)
			freezeCache();
	}

	public void finishUpdate() {
		if (polygons != null && polygons.size() > 0) {
			this.updateTextureSets();
		}

		updated = true;
	}

	public boolean isVisible() {

		return visible;
	}

    /**
     * Updates the bounding box of the object to reflect the min and max points
     * of the vertices.
     */
    public void applyBounds() {
        // The six values are passed on in setBoundingBox's parameter order.
        float[] minMax = mesh.calcBoundingBox();

        setBoundingBox(minMax[0], minMax[1], minMax[2],
                minMax[3], minMax[4], minMax[5]);
    }

    public void buildAll() {
        build(true);
    }

	public int getObjectId() {

		// Returns the stored id minus 2; the first object created reports -2.
		return objectId - 2;
	}


	public String getName() {

		return name;


	}

	public boolean hasTexCoords() {
		// texCoords exists only for objects created with a positive polygon count.
		return this.texCoords.extraCoords != null;
	}


	public Color getColor() {
		return this.color;
    }


    public void resetColor() {
        colorR = colorG = colorB = 0;
        color = Color.BLACK;
    }

    public void freezeCache() {
        // Caching is switched on and the current cache is invalidated; if pending instances are
        // already held, those are kept and the newer ones dropped.
        this.cacheEnabled = true;

        if (this.pendingMatrix == null) {
            this.pendingMatrix = cachedMatrix;
        }

		if (this.pendingInverse == null) {
			this.pendingInverse = cachedInverse;
		}

		// -- Set to null, but don't free as it gets reused
        cachedMatrix = null;
        cachedInverse = null;
    }

    public float getScale() {

        return scaleFactor;
    }

	/**
	 * Returns the rotation of the Object3D
	 *
	 * @return The rotation matrix.
	 */
	public Matrix4 getRotation() {
		return this.rotation;

	}

	/**
	 * setScaleTo runs first so that scaleFactor returns to 1 through a scale() call.
	 */
	public void resetScale() {
		// setScaleTo sets scaleFactor to 1. The rotation is reset afterwards, which also removes
		// the scale stored in it.
		setScaleTo(1.0F);
		this.rotation.setIdentity();
	}

	public void resetTranslation() {
		offset.setIdentity();
	}

	public void applyTransform() {
        // -- Changes vertex coords
        mesh.transformVertices(this.rotation,
                rotationPivotX,
                rotationPivotY,
                rotationPivotZ, scaleFactor);
        if(animation!=null){
            animation.transformKeyFrames(this.rotation,
                    rotationPivotX,
                    rotationPivotY,
                    rotationPivotZ, scaleFactor);
        }

		this.needsUpdate = false;
		// The box is rebuilt from the transformed vertices and replaces the previous corners.
		applyBounds();
	}

	public Mesh getMesh() {
		return mesh;
	}


	public Selector getSelector() {

		// Created on first use and then reused.
		if (this.selector == null)
			selector = new Selector(this);

		return selector;

	}

	public void updateCenter() {
		Vector3 vec = this.mesh.calcCenter();

		// The rotation pivot is set to the center only while needsUpdate is false. centerX/Y/Z
		// always follow it.
		if (!this.needsUpdate) {
			rotationPivotX = vec.x;
			rotationPivotY = vec.y;
			rotationPivotZ = vec.z;
		}

		centerX = vec.x;
		centerY = vec.y;
		centerZ = vec.z;

	}

	public Occluder getOccluder() {
		return occluder;
	}

	public void finalizeMesh() {
		// build tests mesh.compressed to decide whether the center, box and compression still have
		// to be done.
		mesh.compress();
	}

	/**
	 * Fills lightData with up to 8 entries of the lights affecting this object.
	 */
	final void updateLighting() {
		// With lighting off, the empty spec is used and the light loop is skipped, so every row
		// stays marked unused.
		ObjectSpec spec = (!lightingEnabled) ? emptySpec : world.lights;
		final int count = spec.count;
		RenderQueue queue = world.renderQueue;


		if (lightData == null) {
			lightData = new float[8][7];
		}

		// All rows are marked unused first, so rows beyond the lights found this call don't keep
		// old data.
		for (int i = 0; i < 8; i++) {
			lightData[i][0] = -9999.0F; // marks an unused entry
		}

		if (lightingEnabled && count > 0) {

			ArrayList<float[]> sorted = sortedLights;

			sorted.clear();

			// Ensure the scratch distance buffer is large enough for this spec.
			if (this.scratchDistance.length < count) {
				this.scratchDistance = new float[count][2];
			}

			Vector3 worldPos = null;

			for (int i = 0; i < count; i++) {
				if (spec.enabled[i]) {
					// The world-space center is computed once, and only if some light is enabled.
					if (worldPos == null) {
						transformCenter(worldCenter);
						worldPos = worldCenter;
					}

					// -- Calculate distance to light
					float distance = spec.distances[i];

					// -1 means no precomputed distance, so it is measured from the world-space
					// center.
					if (distance == -1.0F) {
						lightPos.set(spec.xPositions[i], spec.yPositions[i], spec.zPositions[i]);
						distance = worldPos.distance(lightPos);
					}

					// A negative range means unlimited, unless Config.lightDiscardDistance is
					// non-negative and not above the distance. For example range -1, discard 500
					// and distance 600 skip the light.
					if (distance <= spec.ranges[i]
                            || spec.ranges[i] < 0.0F && (Config.lightDiscardDistance < 0.0F || Config.lightDiscardDistance > distance)) {

                        boolean handled = false;

                        // Lights are sorted by distance only when there are more than eight;
                        // otherwise they keep spec order. For example distances 30, 10, 20 insert
                        // as 10, 20, 30.
                        if (count > 8) {
                            for (int j = 0; j < sorted.size(); j++) {
                                if (distance < sorted.get(j)[0]) {
                                    // -- Insert at right position
                                    scratchDistance[i][0] = distance;
                                    scratchDistance[i][1] = i;
                                    sorted.add(j, scratchDistance[i]);
                                    handled = true;
                                    break;
                                }
                            }
                        }

                        if (!handled) {
                            // -- Add at end
                            scratchDistance[i][0] = distance;
                            scratchDistance[i][1] = i;
                            sorted.add(scratchDistance[i]);
                        }

                    }
                }
            }

            // No more than maxLights lights are written.
            int toIterate = maxLights;

            // At most maxLights rows are written, fewer when fewer lights are in range.
            if (toIterate > sorted.size()) {
                toIterate = sorted.size();
            }

            for (int i = 0; i < toIterate; i++) {
                int lightIndex = (int) sorted.get(i)[1];

                float intensity = spec.getIntensity(lightIndex);

                // -1 is left as is; with the override on, any other negative intensity such as
                // -0.5 becomes Config.negativeLightValue.
                if (intensity != -1.0F && intensity < 0.0F && Config.overrideNegativeLights) {
                    intensity = Config.negativeLightValue;
                }

                float[] data = lightData[i];
                data[0] = intensity;
                data[1] = spec.xTransformed[lightIndex];
                data[2] = -spec.yTransformed[lightIndex];
                data[3] = -spec.zTransformed[lightIndex];
                data[4] = spec.red[lightIndex] / 255.0F;
                data[5] = spec.green[lightIndex] / 255.0F;
                data[6] = spec.blue[lightIndex] / 255.0F;
            }
		}

		// dirtyFlag isn't cleared here, so the refresh repeats on each call until something else
		// resets it.
		if (staticMode && dirtyFlag) {
			queue.refresh(this);

            if (parent != null) {
                parent.dirtyFlag = true;
            }
        }

        // The parent is refreshed when it is dirty, including right after this object marked it
        // above.
        if (staticMode && parent != null && parent.dirtyFlag) {
            queue.refresh(parent);
        }
    }
}
