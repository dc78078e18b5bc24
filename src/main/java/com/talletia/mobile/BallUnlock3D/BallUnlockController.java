/*
 * Builds and drives the lock-screen scene. The constructor reads the saved app choices from shared
 * preferences, loads their icons, creates the toast sprite and three mesh groups, and collects
 * their meshes in allMeshes. init later builds the halo and particle sprites and the main group of
 * fourteen state meshes, then queues a RenderUploadTask on the view to add them to the world. In
 * the main group, meshes 0 to 6 are slot backdrops and 7 to 13 are app balls labelled with each
 * slot's component name. The tap, highlight, sound and ringer methods react to those meshes, and
 * init must run before any method that touches mainGroup, the halo, the particles or voiceMesh.
 */
package com.talletia.mobile.BallUnlock3D;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.Gravity;
import android.widget.Toast;

import com.a.a.Color;
import com.a.a.Logger;
import com.a.a.Object3D;
import com.a.a.Settings2;
import com.a.a.Vector3;
import com.a.a.World;
import com.talletia.mobile.BallUnlock3D.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class BallUnlockController
{
  /**
   * One icon per app slot, kept parallel to appBallTextures and activityNames.
   */
  private Drawable[] appIcons;
  private Context context;
  private String[] activityNames;
  int[] sphereResIds = { R.drawable.psphere };
  private String[] particleTextures = new String[] { "UlockParTexture" };
  int[] particleResIds = { R.drawable.particle };
  int[] matColorResIds = { R.drawable.matcolor1, R.drawable.matcolor3 };
  private String[] sphereTextures = new String[] { "OutBallTexture3" };
  private String[] ballFiles = new String[] { "ball.ser" };
  private String[] outBallTextures = new String[] { "OutBallTexture1", "OutBallTexture2" };
  private String[] matColorFiles = new String[] { "matColor1.ser", "matColor3.ser" };
  private String[] faceFiles = new String[] { "faceoutherA.ser", "fanceA.ser" };
  private String[] scaleTextures = new String[] { "Scaletxture1", "Scaletxture2" };
  private Object3D voiceMesh;
  private String[] voiceTextures = new String[] { "ApVoicetxture1", "ApVoicetxture2", "ApVoicetxture3" };
  private int[] voiceResIds = { R.drawable.vibrator, R.drawable.silent, R.drawable.voice };
  /**
   * Fourteen models for mainGroup. The first seven become the backdrops at indices 0 to 6 and the
   * last seven the balls at 7 to 13. Index 12, voice1.ser, is taken as voiceMesh.
   */
  private String[] stateFiles = new String[] { "calendar2.ser", "camera2.ser", "email2.ser", "message2.ser", "phone2.ser", "voice2.ser", "null2.ser", "calendar1.ser", "camera1.ser", "email1.ser", "message1.ser", "phone1.ser", "voice1.ser", "null1.ser" };
  private String[] appBallTextures = new String[] { "ApBalltxture1", "ApBalltxture2", "ApBalltxture3", "ApBalltxture4", "ApBalltxture5", "ApBalltxture6", "ApBalltxture7" };
  private String[] bjTextures = new String[] { "Apbjxture1", "Apbjtxture2" };
  private ArrayList<Object3D> allMeshes;
  private int[] scaleResIds = { R.drawable.faceouthera, R.drawable.fancea };
  BallSprite haloSphere;
  BallSphereGroup scaleGroup;
  BallSprite particleSphere;
  BallSphereGroup sphereGroup;
  private PackageManager packageManager;
  private int[] haloResIds = { R.drawable.halo_00, R.drawable.halo_01, R.drawable.halo_02, R.drawable.halo_03, R.drawable.halo_04, R.drawable.halo_05, R.drawable.halo_06, R.drawable.halo_07, R.drawable.halo_08, R.drawable.halo_09, R.drawable.halo_10, R.drawable.halo_11, R.drawable.halo_12, R.drawable.halo_13, R.drawable.halo_14, R.drawable.halo_15, R.drawable.halo_16 };
  private int[] bjResIds = { R.drawable.space, R.drawable.unlockbj };
  BallSphereGroup mainGroup;
  private String[] haloTextures = new String[] { "Unlocktxture00", "Unlocktxture01", "Unlocktxture02", "Unlocktxture03", "Unlocktxture04", "Unlocktxture05", "Unlocktxture06", "Unlocktxture07", "Unlocktxture08", "Unlocktxture09", "Unlocktxture10", "Unlocktxture11", "Unlocktxture12", "Unlocktxture13", "Unlocktxture14", "Unlocktxture15", "Unlocktxture16" };
  private String[] toastTextures = new String[] { "ToastTextTexture1", "ToastTextTexture2" };
  int[] toastResIds = { R.drawable.toastext, R.drawable.toastext_zh };
  BallSprite toastSphere;
  private Vibrator vibrator;
  private AudioManager audioManager;
  private SoundPlayer soundHelper;
  private int ringerMode;
  /**
   * Seven points, one per slot. applyTransforms places backdrop i and ball i + 7 both at
   * slotPositions[i].
   */
  private Vector3[] slotPositions;
  BallSphereGroup outBallGroup;
  /**
   * Read from the preference key isFristLoad, which loadAppIcons sets to false after its first
   * run.
   */
  private boolean firstLoad = true;
  
  public BallUnlockController(Context context)
  {
    Logger.setLogLevel(0);
    this.slotPositions = new Vector3[] { new Vector3(-0.19572556, 0.7659554, 1.8552066), new Vector3(1.088579, 1.8634518, -0.69937164), new Vector3(-1.804913, 0.988972, -0.27200353), new Vector3(2.3277063, 0.5753805, 0.6595539), new Vector3(0.13210261, -0.38655555, -2.190042), new Vector3(1.5644317, -1.3046632, -0.58664614), new Vector3(-0.85655475, -1.5087128, 0.5757466) };
    // Each entry is a flattened "package/class" component name for one slot. "is.audio" marks the
    // ringer slot and null an empty slot. The seven entries match appBallTextures.
    this.activityNames = new String[]{"com.android.calendar/com.android.calendar.AllInOneActivity", "com.android.camera/com.android.camera.Camera", "com.android.email/com.android.email.activity.Welcome", "com.android.mms/com.android.mms.MainUISelection", "com.android.contacts/com.android.contacts.activities.DialtactsActivity", "is.audio", null};
    this.context = context;
    SharedPreferences preferences = context.getSharedPreferences("com.talletia.mobile.BallUnlock3D", Context.MODE_PRIVATE);
    firstLoad = preferences.getBoolean("isFristLoad", true);
    packageManager = context.getPackageManager();
    // Has to run after packageManager is set, because it looks up activity icons through it.
    loadAppIcons(preferences, this.context);
    allMeshes = new ArrayList<Object3D>();
    toastSphere = new BallSprite(context, toastResIds, toastTextures, 2.0F, 1.0F, 1.0F, 256, 256);
    // Each group loads its textures and models in its constructor. The texture and model arrays
    // passed here have equal lengths, two, two and one, as loadModels needs.
    scaleGroup = new BallSphereGroup(context, scaleTextures, scaleResIds, faceFiles, 0.5F);
    outBallGroup = new BallSphereGroup(context, outBallTextures, matColorResIds, matColorFiles, 0.43F);
    sphereGroup = new BallSphereGroup(context, sphereTextures, sphereResIds, ballFiles, 0.4F);
    // Runs after the groups exist, since it configures them, and before their meshes are collected
    // below.
    setupMeshes();
    addMeshes(allMeshes, outBallGroup.getMeshes());
    addMeshes(allMeshes, sphereGroup.getMeshes());
    addMeshes(allMeshes, scaleGroup.getMeshes());
    addMesh(allMeshes, toastSphere.getQuad());
    initSoundHelper(context);
    initVibrator();
  }
  
  private void initSoundHelper(Context context)
  {
    if (null == this.soundHelper)
    {
    	this.soundHelper = new SoundPlayer(context);
    }
  }
  
  /**
   * On first start, slot j saves activityNames[j] under the key appBallTextures[j]. On later
   * starts that key is read back into activityNames[j], or null if it is absent. The icon is the
   * voice drawable for "is.audio", the activity's own icon for a component name, and the idle
   * drawable for null or for a component the package manager can't find. isFristLoad is then saved
   * as false, so the defaults are written only once.
   */
  private void loadAppIcons(SharedPreferences sp, Context context) {
	SharedPreferences.Editor editor = context.getSharedPreferences(
			"com.talletia.mobile.BallUnlock3D", Context.MODE_PRIVATE).edit();

	int i = this.appBallTextures.length;
	if (null == this.appIcons) {
		this.appIcons = new Drawable[i];
	}

	String activityName = null;

	// On first start the default apps are saved, later the saved ones are read.
	for (int j = 0; j < i; ++j) {
		if (this.firstLoad) {
			activityName = this.activityNames[j];
			editor.putString(this.appBallTextures[j], activityName);
		} else {
			activityName = sp.getString(this.appBallTextures[j], null);
			this.activityNames[j] = activityName;
		}
		if ("is.audio".equals(activityName)) {
			this.appIcons[j] = context.getResources().getDrawable(
					R.drawable.voice);
		} else if (null != activityName) {
			try {
				ComponentName cn = ComponentName.unflattenFromString(activityName);
				this.appIcons[j] = packageManager.getActivityIcon(cn);
			} catch (PackageManager.NameNotFoundException e) {
				this.appIcons[j] = context.getResources().getDrawable(
						R.drawable.idle);
				e.printStackTrace();
			}
		} else {
			this.appIcons[j] = context.getResources().getDrawable(
					R.drawable.idle);
		}
	}
	editor.putBoolean("isFristLoad", false);
	// commit writes the preferences synchronously, so the next constructor call sees them.
	editor.commit();
}
  
  private void addMesh(ArrayList<Object3D> list, Object3D mesh)
  {
    list.add(mesh);
  }
  
  private void addMeshes(ArrayList<Object3D> list, Object3D[] meshes)
  {
    for (int i = 0; i < meshes.length; i++) {
      list.add(meshes[i]);
    }
  }
  
  private void initVibrator()
  {
    if (null == this.vibrator) {
      this.vibrator = ((Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE));
    }
  }
  
  /**
   * updateToastText picks the toast texture by locale before the sprite is scaled.
   */
  private void setupMeshes()
  {
    updateToastText();
    toastSphere.setScaleTo(0.9F);
    outBallGroup.setPriority(1);
    outBallGroup.setSortIndex(20);
    outBallGroup.setColor(new Color(100, 100, 100));
    outBallGroup.setShading(false);
    scaleGroup.setRenderFlags(1);
    sphereGroup.scaleMeshes(1.2F);
  }
  
  /**
   * The order matters. Backdrop, icon and voice textures are registered first so the texture names
   * exist when loadMeshes assigns appBallTextures to balls 7 to 13. applyTransforms needs the
   * MeshTags that loadMeshes creates. The haloSphere and particleSphere used here must already
   * exist, which init ensures.
   */
  private void loadTextures()
  {
    haloSphere.setSortIndex(10);
    particleSphere.setSortIndex(10);
    mainGroup.loadResourcesSized(bjTextures, bjResIds, 128, 128);
    mainGroup.loadDrawables(appBallTextures, activityNames, appIcons, 128, 128);
    mainGroup.loadResourcesSized(voiceTextures, voiceResIds, 128, 128);
    mainGroup.loadMeshes(stateFiles, appBallTextures, 0.56F, 0.22F);
    mainGroup.setSortIndex(10);
    mainGroup.applyTransforms(slotPositions);
    // Ball 12 belongs to slot 5, whose default entry is "is.audio", so it shows the ringer state.
    voiceMesh = mainGroup.getMeshAt(12);
    Object3D[] meshes = mainGroup.getMeshes();
    for (int i = 0; i < meshes.length; i++) {
      // Backdrops get the normal texture, bjTextures[0], and balls get their slot's component name
      // as a label for onTap, canSelect and bindApp.
      if (i < 7) {
        meshes[i].setTexture(bjTextures[0]);
      } else {
        ((MeshTag)meshes[i].getUserData()).setLabel(activityNames[(i - 7)]);
      }
    }
  }
  
  /**
   * Creates the AudioManager on first use. toggleRingerMode relies on this call to set
   * audioManager before it touches it.
   */
  private int getRingerMode()
  {
    if (null == this.audioManager) {
      this.audioManager = ((AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE));
    }
    return this.audioManager.getRingerMode();
  }
  
  private void toggleRingerMode()
  {
    this.ringerMode = getRingerMode();
    // A tap steps normal to vibrate to silent to normal and shows the texture for the new mode.
    if (AudioManager.RINGER_MODE_NORMAL == this.ringerMode) {
      this.audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
      this.voiceMesh.setTexture(this.voiceTextures[0]);
    } else if (AudioManager.RINGER_MODE_VIBRATE == this.ringerMode) {
      this.audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
      this.voiceMesh.setTexture(this.voiceTextures[1]);
    } else {
      this.audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
      this.voiceMesh.setTexture(this.voiceTextures[2]);
    }
  }
  
  /**
   * Frees the texture memory of all six texture holders; onResume calls devirtualizePending on the
   * same six. Both need init to have run first.
   */
  public void onPause()
  {
    this.particleSphere.freeTextureMemory();
    this.toastSphere.freeTextureMemory();
    this.mainGroup.freeTextureMemory();
    this.scaleGroup.freeTextureMemory();
    this.outBallGroup.freeTextureMemory();
    this.sphereGroup.freeTextureMemory();
  }
  
  public void highlightSlot(int slot)
  {
    // Takes a ball index from 7 to 13 and changes its backdrop slot - 7. Other values are ignored.
    if ((slot >= 7) && (slot < 14)) {
      this.mainGroup.setTexture(slot - 7, this.bjTextures[1]);
    }
  }
  
  /**
   * mainGroup is created empty here and filled by loadTextures, after both sprites exist because
   * loadTextures sets their sort indices. Adding the meshes to the world is then queued on the
   * view instead of done here.
   */
  public void init(World world, MySurfaceView view)
  {

    this.mainGroup = new BallSphereGroup(this.context);
    this.haloSphere = new BallSprite(this.context, this.haloResIds, this.haloTextures, 3.3F, 1.0F, 1.0F, 256, 256);
    this.particleSphere = new BallSprite(this.context, this.particleResIds, this.particleTextures, 3.3F, 1.0F, 1.0F, 256, 256);
    loadTextures();
	view.queueEvent(new RenderUploadTask(this, world));
  }
  
  /**
   * Example: a mesh found at index 9 is slot 2. Its texture appBallTextures[2] is replaced with
   * the new component's icon, its label changes, and the name is saved under that key so
   * loadAppIcons reads it on the next start. Indices below 7, including -1 for a mesh that isn't
   * found, are rejected.
   */
  public void bindApp(String componentName, Object3D mesh, Settings2 settings)
  {
    if ((null == mesh) || (null == componentName))
    {
    	return;
    }
    int i = this.mainGroup.findMeshIndex(mesh);
    LogUtil.debug("i = " + i);
    if ((i < 7) || (i > this.stateFiles.length))
    {
    	return;
    }
    Drawable drawable = null;
    try
    {
      drawable = this.packageManager.getActivityIcon(ComponentName.unflattenFromString(componentName));
    }
    catch (PackageManager.NameNotFoundException e)
    {
    	e.printStackTrace();
    }
    ((MeshTag)mesh.getUserData()).setLabel(componentName);
    this.mainGroup.removeBitmapTexture(this.appBallTextures[(i - 7)]);
    this.mainGroup.loadDrawable(this.appBallTextures[(i - 7)], componentName, settings, drawable, 128, 128);
    SharedPreferences.Editor editor = this.context.getSharedPreferences("com.talletia.mobile.BallUnlock3D", Context.MODE_PRIVATE).edit();
    editor.putString(this.appBallTextures[(i - 7)], componentName);
    editor.commit();
    this.mainGroup.freeTextureMemory();
  }
  
  /**
   * Meshes labelled "is.audio" or "is.unlock" show a short toast at the bottom and return false;
   * any other label, null included, returns true.
   */
  public boolean canSelect(Object3D mesh)
  {
    boolean result = true;
    String label = ((MeshTag)mesh.getUserData()).getLabel();
    if (("is.audio".equals(label)) || ("is.unlock".equals(label)))
    {
      Toast toast = Toast.makeText(this.context.getApplicationContext(), R.string.app_system, Toast.LENGTH_SHORT);
      toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
      toast.show();
      result = false;
    }
    return result;
  }
  
  /**
   * Returns true only for a non-null tag whose label is neither system label. An "is.audio" tap
   * first steps the ringer mode.
   */
  public boolean onTap(MeshTag tag)
  {
    if (null == tag) {
      return false;
    }
    boolean result = true;
    String label = tag.getLabel();
    if ("is.audio".equals(label))
      {
          toggleRingerMode();
          result = false;
      }
    else if ("is.unlock".equals(label))
    {
    	result = false;
    }
    return result;
  }
  
  public void onResume()
  {
    this.particleSphere.devirtualizePending();
    this.toastSphere.devirtualizePending();
    this.mainGroup.devirtualizePending();
    this.scaleGroup.devirtualizePending();
    this.outBallGroup.devirtualizePending();
    this.sphereGroup.devirtualizePending();
  }
  
  public void unhighlightSlot(int slot)
  {
    if ((slot >= 7) && (slot < 14)) {
      this.mainGroup.resetTexture(slot - 7, this.bjTextures[0]);
    }
  }
  
  public void playUnlockSound()
  {
    this.soundHelper.playSound(1, 0);
  }
  
  public void playTickSound()
  {
    this.soundHelper.playSound(3, 0);
  }
  
  public void vibrateFeedback()
  {
    // Vibrator pattern: 0 ms delay, 500 ms on, 400 ms off, 30 ms on. A repeat index of -1 plays it
    // once.
    long[] pattern = { 0L, 500L, 400L, 30L };
    if (null != this.vibrator) {
      this.vibrator.vibrate(pattern, -1);
    }
  }
  
  public void playAlertSound()
  {
    this.soundHelper.playSound(2, 0);
  }
  
  /**
   * Copies the list in insertion order: outBallGroup, sphereGroup and scaleGroup meshes, then the
   * toast quad. mainGroup and the halo and particle quads are not in it; they reach the world
   * through RenderUploadTask.
   */
  public Object3D[] getAllMeshes()
  {

    Iterator<Object3D> it = allMeshes.iterator();
    Object3D[] result = new Object3D[allMeshes.size()];

    int i = 0;
    while (it.hasNext())
    {
      result[(i++)] = it.next();
    }
    return result;
  }
  
  public BallSphereGroup getScaleGroup()
  {
    return this.scaleGroup;
  }
  
  public BallSphereGroup getSphereGroup()
  {
    return this.sphereGroup;
  }
  
  public BallSphereGroup getMainGroup()
  {
	  return this.mainGroup;
  }
  
  public BallSprite getHaloSphere()
  {
    return this.haloSphere;
  }
  
  public BallSprite getToastSphere()
  {
    return this.toastSphere;
  }
  
  public BallSphereGroup getOutBallGroup()
  {
    return this.outBallGroup;
  }
  
  public BallSprite getParticleSphere()
  {
    return this.particleSphere;
  }
  
  /**
   * Shows the current ringer mode without changing it. Any exception, such as a null voiceMesh
   * before init, is logged and not rethrown.
   */
  public void refreshVoiceState()
  {
    try
    {
      this.ringerMode = getRingerMode();
      if (AudioManager.RINGER_MODE_NORMAL == this.ringerMode) {
        this.voiceMesh.setTexture(this.voiceTextures[2]);
      } else if (AudioManager.RINGER_MODE_VIBRATE == this.ringerMode) {
        this.voiceMesh.setTexture(this.voiceTextures[0]);
      } else {
        this.voiceMesh.setTexture(this.voiceTextures[1]);
      }
    }
    catch (Exception e)
    {
      LogUtil.error("setVoiceState():" + e.getMessage());
    }
  }
  
  /**
   * With fourteen meshes, meshes.length - 7 = 7, so backdrops 0 to 6 go back to the normal
   * texture, clearing every highlight at once.
   */
  public void resetTextures()
  {
    try
    {
      Object3D[] meshes = this.mainGroup.getMeshes();
      int i = meshes.length - 7;
      for (int j = 0; j < i; j++) {
    	  meshes[j].setTexture(this.bjTextures[0]);
      }
    }
    catch (Exception e)
    {
      LogUtil.error("setTextureNormal():" + e.getMessage());
    }
  }
  
  /**
   * A default language of "zh" picks toastTextures[1], loaded from toastext_zh; every other
   * language picks toastTextures[0].
   */
  public void updateToastText()
  {
    if (Locale.getDefault().getLanguage().equals("zh")) {
      this.toastSphere.setTexture(this.toastTextures[1]);
    } else {
      this.toastSphere.setTexture(this.toastTextures[0]);
    }
  }
}
