/*
 * Renders the 3D unlock ball in a translucent GL surface over the lock screen and turns touches
 * into spin, icon highlighting, app launch and unlock. onTouchEvent routes down, move and up
 * events to handlers that measure the drag against a slop, schedule or cancel handler messages 101
 * and 102, and start a spin while at rest or a swipe otherwise. onAnimationProgress moves the view
 * between the rest and icon states. Most fields are package-visible, and this view is passed to
 * its renderer, loader, handler and runnable objects.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.a.a.Color;
import com.a.a.Logger;
import com.a.a.Object3D;
import com.a.a.Settings2;
import com.a.a.Vector3;
import com.a.a.World;
import com.a.a.Light;
import com.lannonia.engine.Camera;
import com.lannonia.engine.ScreenProjector;
import com.talletia.mobile.BallUnlock3D.util.AssetLoader;
import com.talletia.mobile.BallUnlock3D.util.LogUtil;

import java.lang.reflect.Field;

/**
 * GL view that turns touch gestures into ball spin, icon selection and unlock. A new instance
 * copies every field of a non-null, loaded sInstance instead of loading resources again.
 */
public class MySurfaceView extends GLSurfaceView
{
  BallSphereGroup backModel;
  BallUnlockController controller;
  BallSphereGroup ballModel;
  private BallSphereGroup sphereModel;
  BallSphereGroup iconGroup;
  BallSprite labelModel;
  BallSprite haloModel;
  BallSprite particleModel;
  Object3D iconParent;
  Object3D hitTarget;
  World world = null;
  Camera cameraNode = null;
  private Vector3 defaultPosition = new Vector3(0.0F, 0.0F, -13.0F);
  Vector3 lockedPosition = new Vector3(0.0F, -0.3F, -8.0F);
  public Vector3 startPosition = new Vector3(defaultPosition);
  public Vector3 savedPosition = new Vector3(defaultPosition);
  
  private static int longPressDelay = 500;
  
  public final long frameDelay = 10;
  public final long fadeDuration = 300;
  private final float defaultZ = -13f;
  public final float scale = 0.5f;
  private final float epsilon = 0.001f;
   
  public float rotationX;
  public float rotationY;
  
  float deltaX = -0.06f;
  float deltaY = 0;
  float movedZ = -1;
  float movedY = -1;
  public boolean flinging = false;
  private float lastTouchX = -1, lastTouchY = -1;
  /**
   * Negative, so a drag right or down gives a negative delta: a 50 px move right gives -0.2.
   */
  private float dragScale = -250f;
  float totalDx = 0.00f;
  float totalDy = 0.00f;
  /**
   * False after a touch down and after any move still inside the slop, so small jitter still
   * counts as a tap.
   */
  private boolean hasMoved = true;
  /**
   * Replaced in initialize by the system scaled touch slop times slopFactor, so 16 px becomes 32.
   */
  float touchSlop=10.0f;
  private final float maxVelocity = 0.3f;

  boolean transitioning = false;
  public boolean playingHalo = false;
  /**
   * While true, onTouchMove spins the ball; while false, it starts an icon swipe. It also picks
   * the branch of onAnimationProgress.
   */
  boolean atRest = true;

  boolean longPressed = false;
  boolean settling = false;
  public boolean spinning = true;
  public boolean returning = false;
  public boolean verticalSwipe = true;
  public boolean verticalDrag = false;
  LockScreen lockScreen;

  private SceneRenderer renderer = null;
  private ScaleGestureDetector scaleDetector;
  Object renderLock = new Object[0];
  Object dataLock = new Object[0];
  Settings2 frameBuffer;
  private final float angularStep = 0.62831855F;
  Vector3 velocity;
  boolean loading = true;
  private final float degToRad = 0.017453292F;
  private final float nearY=-0.3f,nearZ=-8.0f;
  private final float friction = 0.02f;
  private final float maxSpeedLimit = 25.0f;
  private final float fastSwipeSpeed = 20.0f;

  private final float ballHeight = 0.55f;

  private final float slopFactor = 2.0f; 
  /**
   * Half the screen width in pixels, from integer division: a 1081 px wide display gives 540.
   */
  private float halfWidth = 0.0f;

  private final int maxFrames = 10;
  
  static MySurfaceView sInstance = null;
  
  int tickCount = 0;
  Handler handler = null;
  ResetTouchRunnable spinBackRunnable=null;

  public MySurfaceView(Context context,LockScreen screen)
  {
      super(context);
      // Reusing a loaded instance copies every declared field, loading included, so no reload
      // happens; resetScene then returns the models to their rest state.
      if(sInstance != null && !sInstance.loading)
      {
    	  copyFieldsFrom(sInstance);
    	  resetScene();
      }else 
      {
    	  new AssetLoader(getResources());
          loadResources(context);
	  }
     
      // Must follow the copy, which also brought over the old lockScreen, renderer, detector and
      // handler; this line and initialize replace them.
      lockScreen=screen;
      setZOrderOnTop(true);
      // RGBA with 8 bits each, 16-bit depth and no stencil, combined with the translucent format;
      // the chooser has to be set before initialize calls setRenderer.
      setEGLConfigChooser(8, 8, 8, 8, 16, 0);
      getHolder().setFormat(PixelFormat.TRANSLUCENT);
      initialize(context);
   }
  
  private void initialize(Context context){
	    Logger.setLogLevel(0);
		renderer = new SceneRenderer(this);
		setRenderer(renderer);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this, this));
		spinBackRunnable = new ResetTouchRunnable(this);
		handler = new SurfaceMessageHandler(this);
		DisplayMetrics metrics = new DisplayMetrics();
		lockScreen.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		halfWidth = metrics.widthPixels / 2;
		touchSlop=ViewConfiguration.get(context).getScaledTouchSlop()*slopFactor;	
  }
  
  @Override
  public void onPause(){
	  super.onPause();
  }
  
  @Override
  public void onResume() {
	    super.onResume();
	    // Cancels message 101 and the spin-back runnable left pending from before the pause.
	    if (handler != null)
	    {
	        handler.removeMessages(101);
	        handler.removeCallbacks(spinBackRunnable);
	    }
	    if (controller != null){
	    	controller.updateToastText();
	    }
	  }
  
  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
	    super.onWindowFocusChanged(hasWindowFocus);
	    if (controller != null){
	    	controller.refreshVoiceState();
	    }
  }
  
  private void onTouchDown(MotionEvent event) {
	    lastTouchX = event.getX();
	    lastTouchY = event.getY();
	    totalDx = 0.0F;
	    totalDy = 0.0F;
	    hasMoved = false;
	    longPressed = false;
	    
	    if (handler != null)
	      handler.sendMessageDelayed(handler.obtainMessage(101), longPressDelay);
	    
	    hitTarget = pickObject(lastTouchX, lastTouchY);
	    if ((hitTarget != null) && (!this.atRest)){
	      // Outside rest, touching an icon highlights its slot at once and clears settling, so the
	      // next swipe resets rotation.
	      this.controller.highlightSlot(this.iconGroup.indexOfMesh(this.hitTarget));
	      settling = false;
	    }
	  }

  private void onTouchMove(MotionEvent event){
        float deltaX = event.getX() - lastTouchX;
	    float deltaY = event.getY() - lastTouchY;
	    lastTouchX = event.getX();
	    lastTouchY = event.getY();
	    totalDx += deltaX;
	    totalDy += deltaY;
	    // Example: a move from x 100 to 160 gives a local delta of 60 and a stored deltaX of 60 /
	    // -250 = -0.24.
	    this.deltaX = (deltaX / this.dragScale);
	    this.deltaY = (deltaY / this.dragScale);
	    hasMoved = true;
	    if ((Math.abs(totalDx) >= touchSlop) || (Math.abs(totalDy) >= touchSlop)){
	      if (handler != null){
	        handler.removeMessages(101);
	        handler.removeMessages(102);
	        // Each move past the slop replaces message 101 with message 102 due in 50 ms, so 102
	        // fires only once 50 ms pass without such a move.
	        handler.sendEmptyMessageDelayed(102, 50L);
	      }
	      clampVelocity();
	      if (!atRest){
	        beginSwipe(this.deltaY, this.deltaX);
	        return;        
	      }
	      // A drag longer than half the screen forces full speed against the drag's sign: with
	      // halfWidth 540, a total of -600 px sets deltaX to 0.3.
	      if (Math.abs(totalDx) > halfWidth){
	        if (totalDx < 0.0F)
	          deltaX = 0.3F;
	        else{
	          deltaX = -0.3F;
	        }
	        this.deltaX = deltaX;
	      }
	      if (Math.abs(totalDy) > halfWidth){
	        if (totalDy < 0.0F)
	          deltaY = 0.3F;
	        else{
	          deltaY = -0.3F;
	        }
	        this.deltaY = deltaY;
	      }
	      startSpin(this.deltaY, this.deltaX);
	      return;
	      }
	    hasMoved = false;
	  }

  private void onTouchUp(MotionEvent event){
	  if (handler != null)
	      handler.removeMessages(101);
	  // A release ends a tap on an icon only outside rest and outside a transition; the highlight
	  // from the touch down is removed first.
	  if ((hitTarget != null) && (!atRest) && (!transitioning)){
	      this.controller.unhighlightSlot(this.iconGroup.indexOfMesh(this.hitTarget));
	      // The app opens only for a tap that never passed the slop and was not a long press.
	      if ((!hasMoved) && (!longPressed))
	    	  launchSelectedApp();
	    }
	  
  }

  /**
   * Takes the vertical delta first and the horizontal one second. A tie counts as
   * vertical.
   */
  private void beginSwipe(float vertical, float horizontal){
	    // A swipe during the return clears that state and the rotation before starting fresh.
	    if (returning){
	      settling = false;
	      returning = false;
	      rotationX = 0.0F;
	      rotationY = 0.0F;
	    }
	    // Only the first qualifying move of a swipe sets it up; settling is cleared again by an
	    // icon touch down or by resetModels.
	    if (settling){
	      return;
	    }
	    settling = true;
	    rotationX = 0.0F;
	    rotationY = 0.0F;
	    // True when the horizontal magnitude is at least the vertical one: vertical 0.1 with
	    // horizontal -0.2 gives true, and vertical 0.2 with horizontal 0.1 gives false.
	    verticalSwipe = (!(Math.abs(vertical) > Math.abs(horizontal)));
  }
  
  private void loadResources(Context context){
	  ResourceLoadThread loadThread=new ResourceLoadThread(this, context);
	  loadThread.start();
  }
  

  // Takes over the whole state of an earlier instance
  private void copyFieldsFrom(Object source){
	    try{
	      // getDeclaredFields covers only fields declared in the source's own class, including
	      // static ones, and none inherited from GLSurfaceView.
	      Field[] fields = source.getClass().getDeclaredFields();
	      int i = 0;
	      while (i < fields.length){
	        Field field = fields[i];
	        field.setAccessible(true);
	        field.set(this, field.get(source));
	        i += 1;
	      }
	    }catch (Exception e){
	      throw new RuntimeException(e);
	    }
	  }

  void initModels(Context context){
	  	controller=new BallUnlockController(context);
	    ballModel = controller.getScaleGroup();
	    sphereModel = controller.getSphereGroup();
	    labelModel = controller.getToastSphere();
	    backModel = controller.getOutBallGroup();
	    // bindModels later binds iconGroup to this empty parent, so initModels has to run first.
	    iconParent = Object3D.createEmpty();
  }
  
  final void resetScene(){
      resetModels();
      hideInvisibleObjects();
  }
  
  private void startSpin(float vertical, float horizontal){
	    // Only the first move past the slop in a fling sets the velocity; startUnlockAnimation
	    // clears flinging.
	    if (flinging)
	      return;
	    if (velocity == null){
		      velocity = new Vector3();
		      velocity.z = 0.0f;    
	    }
	    rotationX = 0.0F;
	    rotationY = 0.0F;
	    flinging = true;
	    spinning = true;
	    verticalDrag = !(Math.abs(vertical) > Math.abs(horizontal));
	    float sign;
	    // A zero delta counts as negative. Example: vertical 0.2 and horizontal -0.24 give
	    // velocity.x 0.628 and velocity.y -0.628.
	    if (vertical > 0.0F){
	    	sign = 1.0F;
	    }else{
	     	sign = -1.0F;
	    }
	    velocity.x = (sign * angularStep);
	    if (horizontal > 0.0F){
	    	sign = 1.0F;
	    }else{
	    	sign = -1.0F;
	    }
	    velocity.y = (sign * angularStep);
  }
  
  private void clampVelocity(){
	    // Caps each stored delta at ±0.3 and keeps its sign, so -0.4 becomes -0.3.
	    if (Math.abs(deltaX) > maxVelocity){
	      deltaX = deltaX > 0.0F ? maxVelocity : -maxVelocity;
	    }
	    if (Math.abs(deltaY) > maxVelocity){
	      deltaY = deltaY > 0.0F ? maxVelocity : -maxVelocity;
	    }
	  }

  
  /**
   * Progress above 1.0 while at rest starts the unlock. Progress below 1.0 while not at rest
   * completes it. Both apply only while no transition runs, and the calling thread then
   * sleeps 100 ms.
   */
  public void onAnimationProgress(float scaleFactor){
	    if (!transitioning){
	      if (handler != null){
	        handler.removeMessages(101);
	        handler.removeCallbacks(spinBackRunnable);
	      }
	      if ((atRest) && (scaleFactor > 1.0F))
	    	  startUnlockAnimation();
	      // startUnlockAnimation leaves atRest unchanged, so at most one of these two branches
	      // runs per call.
	      if ((!atRest) && (scaleFactor < 1.0F)){
	        transitioning = true;
	        movedZ = 0.0F;
	        movedY = 0.0F;
	        labelModel.setVisible(true);
        	ballModel.setVisible(true);
	        lockScreen.setBackground(com.talletia.mobile.BallUnlock3D.R.drawable.touyin);
	        controller.playUnlockSound();
	      }
	      try{
		      Thread.sleep(100L);
		      return;
	      }catch (Exception e){
	    	  return;
	      }
	    }
  }
  private void startUnlockAnimation(){
	    flinging = false;
	    movedZ = 0.0F;
	    movedY = 0.0F;
	    sphereModel.setVisible(false);
	    iconGroup.setVisible(true);
	    iconParent.setScaleTo(0.1F);
	    labelModel.clearRotation();
	    lockScreen.setBackground(0);
	    updateLockedPosition();
	    settling = true;
	    returning = true;
	    verticalSwipe = true;
	    // From here on, onTouchEvent ignores touches until transitioning is cleared, as
	    // resetModels does.
	    transitioning = true;
	    controller.playUnlockSound();
	  }
  public void bindApp(String componentName){
	    // Holding renderLock serializes the binding with any other code locked on the same object;
	    // hitTarget is the object picked at the last touch down.
	    synchronized (renderLock){
	      controller.bindApp(componentName, hitTarget, frameBuffer);
	      return;
	    }
  }
  
  public void releaseResources(){
      // lockScreen is set only in the constructor, so code paths that call lockScreen methods must
      // not run after this.
      lockScreen=null;
      System.gc();
  }
  

  @Override
  public boolean onTouchEvent(MotionEvent event){
	    // touches are only handled once loading has finished
	    if (loading){
		      // While loading, and during a transition, events are consumed but ignored.
		      return true;  
	    }
	    scaleDetector.onTouchEvent(event);
	    if (transitioning){
		      return true;  
		    }
	    // getAction is not masked, so multi-touch pointer actions reach the default branch and
	    // cancel message 101.
	    switch (event.getAction()){
	    case MotionEvent.ACTION_DOWN:
	        onTouchDown(event);
	        break;
	      case MotionEvent.ACTION_MOVE:
	        onTouchMove(event);
	        break;
	      case MotionEvent.ACTION_UP:
	        onTouchUp(event);
	        break;
	      default:
	        if (handler != null)
	          handler.removeMessages(101);
	        break;
	      }
	    try{
		      Thread.sleep(15L);
	    }catch (Exception e){
		      e.printStackTrace();
	    }
	    return true;  
	  }

  final void resetModels(){
      // Restores the rest state: the flags are cleared, the ball, sphere and label are moved back
      // and raised on y, the ball gets dark gray with sort index -1, and the sphere gets light
      // gray with sort index 10.
      atRest = true;
      settling = false;
      transitioning = false;
      deltaX=-0.02f;
      deltaY=0.00f;
      ballModel.resetTranslation();
      ballModel.clearRotation();
      ballModel.translate(0, 0.5f, 0);
      ballModel.setColor(new Color(50, 50, 50));
      ballModel.setSortIndex(-1);
      ballModel.setVisible(true);
      sphereModel.resetTranslation();
      sphereModel.translate(0, 0.5f, 0);
      sphereModel.setSortIndex(10);
      sphereModel.setColor(new Color(200, 200, 200));   
      sphereModel.setVisible(true);
      labelModel.clearRotation();
      labelModel.resetTranslation();
      labelModel.setSortIndex(10);
      labelModel.translate(0, 0.55f, 0);
      labelModel.setVisible(true);
      if (handler != null)
        handler.removeCallbacks(spinBackRunnable);
  }

  final void hideInvisibleObjects(){
	  // Any exception is logged and dropped, so a model still null before bindModels skips the
	  // remaining steps without failing the reset.
	  try{
	      particleModel.resetTranslation();
	      particleModel.setVisible(false);
	      particleModel.translate(0, 0.55f, 0);
	      haloModel.resetTranslation();
	      haloModel.translate(0, 0.55f, 0);
	      haloModel.setVisible(false);
	      iconGroup.clearRotation();
	      iconGroup.setVisible(false);
	      controller.resetTextures();
	      controller.refreshVoiceState();
	  }catch(Exception e){
		  LogUtil.error("initInVisibleObject" +e.getMessage());
    }
  }

  final void bindModels(){
	    // controller.init needs the world from createWorld, and bindMesh needs iconParent from
	    // initModels.
	    controller.init(world, this);
	    iconGroup = controller.getMainGroup();
	    particleModel = controller.getParticleSphere();
	    haloModel = controller.getHaloSphere();
	    iconGroup.bindMesh(iconParent);
  }

  final void createWorld(){
      world = new World();
	  queueEvent(new PositionUpdateRunnable(this));
      cameraNode = world.getCamera();
      if(LockScreen.isLandscape)	
         cameraNode.setPosition(0.0F,0.0F,-22.1f);
      else
	     cameraNode.setPosition(0.0F,0.0F,defaultZ);  
      cameraNode.lookAt(Vector3.ORIGIN);
      cameraNode.setFOV(0.5f);
      world.setAmbientLight(100, 100, 100);
      Light light = new Light(world);
	  light.setPosition(defaultPosition);
	  light.setIntensity(200.0F, 200.0F, 200.0F);
  }
  
  private void updateLockedPosition(){
	   if(LockScreen.isLandscape){ 
		   lockedPosition.z = -13.6f;
		   lockedPosition.y = -0.51000005f;
	   }else {
		   lockedPosition.z = nearZ;
		   lockedPosition.y = nearY;
	   }
  }
  
  private void launchSelectedApp(){
	    if (hitTarget != null){
	      // The mesh's user data must be a MeshTag whose label holds a flattened component name.
	      MeshTag tag = (MeshTag)hitTarget.getUserData();
	      if (controller.onTap(tag)){
	        try{
	          ComponentName component = ComponentName.unflattenFromString(tag.getLabel());
	          // unflattenFromString gives null for a string without a slash, and then nothing is
	          // launched.
	          if (component != null){
	            Intent intent = new Intent("android.intent.action.MAIN");
	            intent.setComponent(component);
	            // The lock screen finishes right after starting the app.
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            lockScreen.startActivity(intent);
	            lockScreen.finish();
	          }
		 }catch (Exception e){
		      // Any failure while starting the app shows R.string.app_add.
		      Toast toast = Toast.makeText(lockScreen.getApplicationContext(), R.string.app_add, Toast.LENGTH_SHORT);
		      toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		      toast.show();
		      e.printStackTrace();
	   	}
	    }
	  }
  }
  
  void bindAppAsync(String componentName){
	  LoadThread loadThread=new LoadThread(this, componentName);
	  loadThread.start();
  }
  public Object3D pickObject(float x, float y){
	    Object3D picked;
	    try{
	      // Casts a ray from the camera through the touch point, reaching 10000 units; index 1 of
	      // the result is taken as the hit, and any exception gives null.
	      Vector3 direction = ScreenProjector.rayDirection(cameraNode, frameBuffer, (int)x, (int)y).normalize();
	      picked = (Object3D)world.calcMinDistanceAndObject3D(cameraNode.getPosition(), direction, 10000.0F)[1];
	    }catch (Exception e){
	      LogUtil.error("checkCollsion:" + e.getMessage());
	      picked = null;
	    }
	    return picked;
  }

  public void restorePosition(){
	    // During a transition, the calling thread waits 400 ms before the models are moved.
	    if (transitioning){
	      try{
		        Thread.sleep(400L);
		  }catch (Exception e){		  }  
	    }
	    if (!atRest){
	    if(LockScreen.isLandscape){
	      ballModel.translate(0.0F, lockedPosition.y, lockedPosition.z);	
		  iconGroup.translate(0.0F,-0.3F,-8.0F);
		  labelModel.translate(0.0F,-0.3F,-8.0F);
	    }else{
	      // Portrait offsets undo lockedPosition's portrait values, nearY -0.3 and nearZ -8; in
	      // landscape the ball moves by lockedPosition as it stands before the refresh below.
	      ballModel.translate(0,0.3f,8);
	      iconGroup.translate(0,0.3f,8);
		  labelModel.translate(0,0.3f,8);
	    }
		updateLockedPosition(); 
      }
  }

}
