/*
 * Checks ray picking and transform math in the 3D engine. The camera sits at z = -13 looking at
 * the origin. Each pick casts a normalized ray through a pixel of a 480x800 buffer into
 * World.calcMinDistanceAndObject3D, whose array holds the hit distance at index 0 and the object
 * at index 1. Octahedrons with a 0.5 radius are built from a small text model of vertex and face
 * lines and added to this test's world, so meshes from earlier steps stay in play.
 */
package com.a.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.lannonia.engine.Camera;
import com.lannonia.engine.ScreenProjector;

import java.io.ByteArrayInputStream;

import org.junit.Before;
import org.junit.Test;

/** Picking as MySurfaceView does it: a ray from the camera through a pixel of a 480x800 surface. */
public class PickingTest {
    private final World world = new World();
    private final Settings2 buffer = new Settings2(null, 480, 800);

    @Before
    public void setUp() {
        Camera camera = world.getCamera();
        camera.setPosition(0, 0, -13);
        camera.lookAt(Vector3.ORIGIN);
        camera.setFOV(0.5f);
    }

    @Test
    public void aRayPicksTheNearestVisiblePickableMeshItPasses() {
        Object3D ball = octahedron();
        assertSame(ball, pick(240, 400)[1]);
        assertNull(pick(300, 400)[1]); // 60 px beside it
        Object3D front = octahedron();
        // Moving it 2 toward the camera makes it the nearer hit along the same central ray.
        front.translate(0, 0, -2);
        assertSame(front, pick(240, 400)[1]);
        front.setVisible(false);
        assertSame(ball, pick(240, 400)[1]);
        // Render flags 0 take the ball out of picking even though it stays visible.
        ball.setRenderFlags(0);
        assertNull(pick(240, 400)[1]);
    }

    @Test
    public void transformsAreRowVectorMatricesThroughScaledParents() {
        Object3D ball = octahedron();
        ball.rotateZ((float) (Math.PI / 2));
        ball.translate(0, 0, 3);
        Vector3 p = new Vector3(1, 0, 0);
        p.transform(ball.getWorldMatrix(null)); // v' = v·M: the x axis turns into y, then row 3 moves it
        assertVector(0, 1, 3, p);
        // The inverse matrix undoes both the rotation and the translation, back to (1,0,0) within
        // 1e-5.
        p.transform(ball.getInverseMatrix(null));
        assertVector(1, 0, 0, p);

        // With its own rotation and translation reset, only the offset remains, so the parent's
        // transform alone decides where the ball lands.
        ball.clearRotation();
        ball.resetTranslation();
        ball.setOffset(new Vector3(1, 0, 0));
        Object3D parent = Object3D.createEmpty();
        // Scale 2 doubles both the offset and the radius: the centre ends at (0,0,-2) and the
        // front vertex at z = -3, which is 10 from the camera.
        parent.setScaleTo(2);
        parent.rotateY((float) (Math.PI / 2)); // (1,0,0) turns into (0,0,-1)
        ball.attachTo(parent);
        Object[] hit = pick(240, 400);
        assertSame(ball, hit[1]);
        assertEquals(10f, (Float) hit[0], 0.001f); // the ball now sits at z = -2 with radius 1
    }

    private Object3D octahedron() {
        String model = "v 0.5 0 0\nv -0.5 0 0\nv 0 0.5 0\nv 0 -0.5 0\nv 0 0 0.5\nv 0 0 -0.5\n"
                + "f 0 2 4\nf 0 5 2\nf 0 4 3\nf 0 3 5\nf 1 4 2\nf 1 2 5\nf 1 3 4\nf 1 5 3\n";
        Object3D obj = ModelLoader.load(new ByteArrayInputStream(model.getBytes()));
        // The mesh is built before it is added, and flag 1 is what makes it pickable here.
        obj.buildAll();
        obj.setRenderFlags(1);
        world.addObject(obj);
        return obj;
    }

    private Object[] pick(int x, int y) {
        Camera camera = world.getCamera();
        // The ray is normalized so that the returned distance is in world units; 10000 is the
        // farthest hit accepted.
        Vector3 dir = ScreenProjector.rayDirection(camera, buffer, x, y).normalize();
        return world.calcMinDistanceAndObject3D(camera.getPosition(), dir, 10000f);
    }

    private static void assertVector(float x, float y, float z, Vector3 v) {
        assertEquals(x, v.x, 1e-5f);
        assertEquals(y, v.y, 1e-5f);
        assertEquals(z, v.z, 1e-5f);
    }
}
