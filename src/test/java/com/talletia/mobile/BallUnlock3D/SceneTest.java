/*
 * Exercises the lock screen's 3D scene end to end. The start helper launches a LockScreen and
 * waits for its loading thread and queued GL work. Each test then renders frames itself through
 * SceneRenderer.onDrawFrame, so scene state moves only when frames or touches are fed. Touches are
 * built as MotionEvents aimed at pixels found by projecting a mesh centre through the camera.
 * Timed behaviour such as long presses and delayed finishes advances by idling the main looper's
 * clock. LockScreenTest reuses the start helper.
 */
package com.talletia.mobile.BallUnlock3D;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.a.a.Matrix4;
import com.a.a.Object3D;
import com.a.a.TextureManager;
import com.a.a.Vector3;
import com.lannonia.engine.Camera;
import com.lannonia.engine.Texture;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The 3D scene as the lock screen runs it; the test plays the GL thread's part (one
 * onSurfaceChanged, then onDrawFrame per frame) on a 480x800 surface.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * Screen y grows downward from the centre row 400, so the ball is 37 px below it.
     */
    private static final int BALL_X = 240, BALL_Y = 437; // the ball sits 0.5 below the centre
    private MySurfaceView view;
    private SceneRenderer renderer;

    /** Starts the lock screen and waits for its loading thread and the GL thread's queue. */
    static MySurfaceView start() throws InterruptedException {
        // The app's crash handler ends the process; a stray thread must not end the test JVM.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // sInstance is static and outlives a test, so it is cleared before each start.
        MySurfaceView.sInstance = null;
        MySurfaceView view = surfaceOf(Robolectric.buildActivity(LockScreen.class).setup().get());
        // Polls every 20 ms, up to 1000 times (20 s), for the loading flag to clear.
        for (int i = 0; i < 1000 && view.loading; i++)
            Thread.sleep(20);
        // The queue runs in order, so once this countdown runs, everything queued before it has
        // run.
        CountDownLatch queued = new CountDownLatch(1);
        view.queueEvent(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        return view;
    }

    private static MySurfaceView surfaceOf(LockScreen screen) {
        // The surface view is the first child of linearLayout1.
        return (MySurfaceView) ((LinearLayout) screen.findViewById(R.id.linearLayout1)).getChildAt(0);
    }

    @Before
    public void setUp() throws InterruptedException {
        view = start();
        // The renderer is driven by hand: onSurfaceChanged once, before any frame.
        renderer = new SceneRenderer(view);
        renderer.onSurfaceChanged(null, 480, 800);
    }

    @Test
    public void loadingBuildsTheSceneAndFramesTurnTheIdleBall() {
        TextureManager textures = TextureManager.getInstance();
        for (String name : new String[] {"Scaletxture2", "OutBallTexture3", "ApBalltxture7", "ApVoicetxture3", "Unlocktxture16", "ToastTextTexture1"})
            assertTrue(name, textures.containsTexture(name));
        assertEquals(14, view.iconGroup.getMeshes().length);
        assertEquals(-13f, view.cameraNode.getPosition().z, 0f);
        // The fixed ball pixel must pick a mesh belonging to the ball model.
        assertTrue(view.ballModel.containsMesh(view.pickObject(BALL_X, BALL_Y)));

        // Five idle frames at 0.02 each turn the ball's x axis by 0.1 rad.
        Vector3 before = axisOf(view.ballModel.getMeshes()[0]);
        frames(5);
        assertEquals(0.1f, angle(before, axisOf(view.ballModel.getMeshes()[0])), 0.005f);
    }

    @Test
    public void aLockScreenStartedWhileTheFirstStillLoadsLoadsItsOwnScene() throws InterruptedException {
        MySurfaceView.sInstance = null;
        MySurfaceView second;
        synchronized (TextureManager.getInstance()) { // holds the loading threads at their first texture
            LockScreen loading = Robolectric.buildActivity(LockScreen.class).setup().get();
            new SceneRenderer(surfaceOf(loading)).onSurfaceChanged(null, 480, 800); // its surface is up
            // the next screen-off starts another lock screen
            second = surfaceOf(Robolectric.buildActivity(LockScreen.class).setup().get());
        }
        // After the monitor is released, the second screen must finish loading its own scene
        // within the 20 s poll.
        for (int i = 0; i < 1000 && second.loading; i++)
            Thread.sleep(20);
        assertFalse(second.loading);
    }

    @Test
    public void pinchOutBringsTheSphereForwardAndPinchInBringsTheBallBack() {
        // Once the transition ends, the sphere's slot 7 is shown, the ball is hidden and the icon
        // parent is at scale 1.05.
        forward();
        assertFalse(view.atRest);
        assertTrue(view.iconGroup.getMeshes()[7].isVisible());
        assertFalse(view.ballModel.getMeshes()[0].isVisible());
        assertEquals(1.05f, view.iconParent.getScale(), 0.001f);

        // Pinching the fingers back together, from 400 to 200 px apart, returns to rest within 60
        // frames.
        pinch(400, 200);
        frames(60);
        assertTrue(view.atRest);
        assertTrue(view.ballModel.getMeshes()[0].isVisible());
        assertFalse(view.iconGroup.getMeshes()[7].isVisible());
    }

    @Test
    public void tapOnAnAppBallStartsItsActivityAndFinishesTheLockScreen() {
        forward();
        tap(view.iconGroup.getMeshes()[8]); // the camera slot
        Intent started = shadowOf(view.lockScreen).getNextStartedActivity();
        assertEquals(new ComponentName("com.android.camera", "com.android.camera.Camera"), started.getComponent());
        assertTrue(view.lockScreen.isFinishing());
    }

    @Test
    public void tapOnTheRingerBallStepsTheRingerModeAndItsTexture() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService("audio");
        // Starting from normal makes the taps step through vibrate, silent and back to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        forward();
        Object3D ringer = view.iconGroup.getMeshes()[12];
        String[] textures = {"ApVoicetxture1", "ApVoicetxture2", "ApVoicetxture3"};
        int[] modes = {AudioManager.RINGER_MODE_VIBRATE, AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_NORMAL};
        // Each tap sets the next mode and the matching ApVoicetxture texture on the ringer mesh.
        for (int i = 0; i < 3; i++) {
            tap(ringer);
            assertEquals(modes[i], audio.getRingerMode());
            assertEquals(TextureManager.getInstance().getTextureId(textures[i]), ringer.getSelector().getTextureId(0));
        }
        // The ringer ball neither launches anything nor finishes the screen.
        assertNull(shadowOf(view.lockScreen).getNextStartedActivity());
        assertFalse(view.lockScreen.isFinishing());
    }

    @Test
    public void longPressOnTheBallPlaysTheHaloFramesAndFinishesTheLockScreen() {
        // Holding for 500 ms counts as a long press on the ball and shows the halo.
        touch(MotionEvent.ACTION_DOWN, BALL_X, BALL_Y);
        idle(500);
        assertTrue(view.haloModel.getQuad().isVisible());
        Object3D halo = view.haloModel.getQuad();
        // Seventeen frames show Unlocktxture00 to Unlocktxture16 in order.
        for (int i = 0; i < 17; i++) {
            frames(1);
            assertEquals(TextureManager.getInstance().getTextureId(String.format("Unlocktxture%02d", i)), halo.getSelector().getTextureId(0));
        }
        // The frame after the last one does not finish the screen at once; the finish follows
        // within 100 ms of main-looper time.
        frames(1);
        assertFalse(view.lockScreen.isFinishing());
        idle(100);
        assertTrue(view.lockScreen.isFinishing());
    }

    @Test
    public void longPressOnAnAppBallBindsTheChosenAppAndTheRingerBallRefuses() throws InterruptedException {
        forward();
        ShadowActivity screen = shadowOf(view.lockScreen);
        // The ringer ball refuses to be bound: a toast appears and no picker is started.
        longPress(view.iconGroup.getMeshes()[12]);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_system), ShadowToast.getTextOfLatestToast());
        assertNull(screen.getNextStartedActivityForResult());

        // A launcher activity is registered with the package manager so that the picker lists it.
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);
        Object3D empty = view.iconGroup.getMeshes()[13]; // slot 7, empty at first
        Texture idle = TextureManager.getInstance().getTexture("ApBalltxture7");
        longPress(empty);
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals(AppItemList.class.getName(), request.intent.getComponent().getClassName());
        // The picker is started for a result with request code 10.
        assertEquals(10, request.requestCode);

        AppItemList list = Robolectric.buildActivity(AppItemList.class, request.intent).setup().get();
        int position = 0;
        // Scans for the registered package's row, then clicks it; the list finishes and its result
        // is handed back to the lock screen.
        while (!list.appItems.get(position).packageName.equals("org.example.notes"))
            position++;
        ((ListView) list.findViewById(R.id.mylist)).performItemClick(null, position, position);
        assertTrue(list.isFinishing());
        screen.receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.talletia.mobile.BallUnlock3D", 0);
        // The binding is saved off the main thread, so this polls up to 10 s for the preference
        // keyed by the slot's texture name.
        for (int i = 0; i < 500 && prefs.getString("ApBalltxture7", null) == null; i++)
            Thread.sleep(20);
        assertEquals(notes.flattenToString(), prefs.getString("ApBalltxture7", null));
        assertEquals(notes.flattenToString(), ((MeshTag) empty.getUserData()).getLabel());
        // Binding the slot replaces its idle texture.
        assertNotSame(idle, TextureManager.getInstance().getTexture("ApBalltxture7"));

        // A fresh start reads the binding back from preferences into slot 13's tag.
        MySurfaceView restarted = start();
        assertEquals(notes.flattenToString(), ((MeshTag) restarted.iconGroup.getMeshes()[13].getUserData()).getLabel());

        // A long press and a halo end whose messages come after LockScreen.onDestroy do nothing.
        int[] p = pixelOf(empty);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        view.releaseResources();
        view.handler.sendEmptyMessage(103);
        idle(500);
    }

    @Test
    public void aDragSpinsTheBallAtRestAndTurnsTheSphereWhenForward() {
        Object3D ball = view.ballModel.getMeshes()[0];
        Vector3 before = axisOf(ball);
        // A 100 px horizontal drag at y 600 turns the ball by more than 0.2 in one frame.
        drag(600);
        frames(1);
        assertTrue(angle(before, axisOf(ball)) > 0.2f); // an idle frame turns it by 0.02

        forward();
        // A copy, so that any change made to the tag's position in place cannot move the baseline.
        Vector3 slot = new Vector3(((MeshTag) view.iconGroup.getMeshes()[7].getUserData()).getPosition());
        drag(700);
        frames(1);
        assertTrue(angle(slot, ((MeshTag) view.iconGroup.getMeshes()[7].getUserData()).getPosition()) > 0.1f);
    }

    private void forward() {
        // Spreading the fingers from 200 to 400 px apart starts the transition; up to 100 frames
        // are drawn until it ends.
        pinch(200, 400);
        assertTrue(view.transitioning);
        for (int i = 0; i < 100 && view.transitioning; i++)
            frames(1);
    }

    private void frames(int count) {
        for (int i = 0; i < count; i++)
            renderer.onDrawFrame(null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void touch(int action, float x, float y) {
        // A single-pointer event with down and event times of 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void tap(Object3D mesh) {
        int[] p = pixelOf(mesh);
        // Checks the pick first, so a tap that misses fails here and not at a later assert.
        assertSame(mesh, view.pickObject(p[0], p[1]));
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private void longPress(Object3D mesh) {
        int[] p = pixelOf(mesh);
        touch(MotionEvent.ACTION_DOWN, p[0], p[1]);
        idle(500);
        touch(MotionEvent.ACTION_UP, p[0], p[1]);
    }

    private void drag(float y) {
        // Moves 100 px to the right along one row.
        touch(MotionEvent.ACTION_DOWN, 100, y);
        touch(MotionEvent.ACTION_MOVE, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);
    }

    /** Two fingers on the ball, the second moving from `from` to `to` pixels below the first. */
    private void pinch(float from, float to) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // Puts pointer index 1 into the index bits of the action.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        pointers(MotionEvent.ACTION_DOWN, props, 1, 0);
        pointers(MotionEvent.ACTION_POINTER_DOWN | second, props, 2, from);
        // For example, from 200 to 400 the second finger moves to 240, 280, 320, 360 and 400.
        for (int step = 1; step <= 5; step++)
            pointers(MotionEvent.ACTION_MOVE, props, 2, from + (to - from) * step / 5);
        pointers(MotionEvent.ACTION_POINTER_UP | second, props, 2, to);
        pointers(MotionEvent.ACTION_UP, props, 1, 0);
    }

    private void pointers(int action, MotionEvent.PointerProperties[] props, int count, float spread) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = BALL_X;
            // Pointer 0 sits on the ball and pointer 1 sits spread px below it.
            coords[i].y = BALL_Y + i * spread;
        }
        // After the coordinates come metaState, buttonState, x and y precision of 1, deviceId,
        // edgeFlags, source and flags.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Where the centre of the mesh shows on the 480x800 surface. */
    private int[] pixelOf(Object3D mesh) {
        Vector3 p = mesh.getMesh().calcCenter();
        p.transform(mesh.getWorldMatrix(null));
        Camera camera = view.cameraNode;
        // Moves the centre relative to the camera, then the back matrix turns it into camera
        // space.
        p.add(-camera.positionX, -camera.positionY, -camera.positionZ);
        p.transform(camera.getBackMatrix());
        float scale = 240 / camera.frustumScaleX;
        // Perspective divide by z, scaled so that frustumScaleX maps onto the 240 px half-width
        // and centred at (240, 400).
        return new int[] {Math.round(240 + p.x / p.z * scale), Math.round(400 + p.y / p.z * scale)};
    }

    private static Vector3 axisOf(Object3D mesh) {
        Matrix4 m = mesh.getWorldMatrix(null);
        // Clearing row 3, where row-vector matrices keep the translation, leaves only rotation and
        // scale to act on the axis.
        m.mat[3][0] = m.mat[3][1] = m.mat[3][2] = 0;
        Vector3 axis = new Vector3(1, 0, 0);
        axis.transform(m);
        return axis;
    }

    private static float angle(Vector3 a, Vector3 b) {
        Vector3 u = a.normalize(), v = b.normalize();
        // The clamp keeps a dot product rounded just above 1 from making acos return NaN.
        return (float) Math.acos(Math.min(1, u.x * v.x + u.y * v.y + u.z * v.z));
    }
}
