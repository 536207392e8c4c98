/*
 * Acts as the libGDX application root. create() stores the singleton, opens the private
 * preferences, derives screen scale factors against a 1280×720 layout and builds the shared font
 * styles. It then shows the splash screen and starts the billing connection. Screens reach shared
 * state through getInstance() or the reference passed to their constructors, so instance, prefs
 * and scaleX/scaleY are unset until create() has run. The show methods build each screen on first
 * request and keep it, and dispose() releases the screen, atlases, sounds and billing in that
 * order.
 */
package it.brinolix.arcadeorcs;

import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;

import it.brinolix.arcadeorcs.billing.BillingManager;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.FontStyle;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.screen.GameScreen;
import it.brinolix.arcadeorcs.screen.GameScreen2;
import it.brinolix.arcadeorcs.screen.GameScreen3;
import it.brinolix.arcadeorcs.screen.HelpScreen;
import it.brinolix.arcadeorcs.screen.HomeScreen;
import it.brinolix.arcadeorcs.screen.SawShopScreen;
import it.brinolix.arcadeorcs.screen.SettingsScreen;
import it.brinolix.arcadeorcs.screen.SplashScreen;
import it.brinolix.arcadeorcs.screen.WallShopScreen;

import org.json.JSONObject;

public class MainGame extends Game{
	
	/**
	 * Static so getPreferences() can return it from any instance; it stays null until create()
	 * assigns it.
	 */
	private static SharedPreferences prefs;
	
	/**
	 * Assigned in create(), not in the constructor, so getInstance() returns null until libGDX
	 * calls create().
	 */
	private static MainGame instance;
	
	public JSONObject config;
	
	public int levelLength;
	
	public FontStyle creamFont;
	public FontStyle greenFont;
	public FontStyle ivoryFont;
	public FontStyle violetFont;
	public FontStyle orangeFont;
	public FontStyle blueFont;
	public FontStyle yellowFont;
	public FontStyle amberFont;
	public FontStyle quarterFont;
	
	public int gameMode;
	
	public boolean skipResult;
	
	private HomeScreen homeScreen;
	
	private SawShopScreen sawShopScreen;
	
	private WallShopScreen wallShopScreen;
	
	private GameScreen3 hubScreen;
	
	private GameScreen2 runScreen;
	
	private GameScreen calibrationScreen;
	
	private HelpScreen storeScreen;
	
	private SettingsScreen settingsScreen;
	
	public MainActivity activity;
	
	private int screenIndex = -1;
	public BillingManager billing;
	public boolean premium;
	
	/**
	 * Ratio of the real screen size to the 1280×720 design size, set in create(); static so
	 * entities such as Bomb can read them without holding a game reference.
	 */
	public static float scaleX;
	public static float scaleY;
	
	public MainGame (MainActivity activity){
		this.activity = activity;
	}
	
	public static MainGame getInstance(){
		return instance;
	}
	
	public SharedPreferences getPreferences(){
		return prefs;
	}
	
	/**
	 * Resolves an Android string resource through the activity, so it needs a live activity.
	 */
	public String getString(int resId){
		return activity.getResources().getString(resId);
	}
	
	@Override
	public void create () {
		instance = this;
		prefs = activity.getSharedPreferences("fruisaw", activity.MODE_PRIVATE);
		
		SoundManager.getInstance();
		
		// Example: a 1920×1080 display gives 1.5 on both axes, while a 2400×1080 display gives
		// scaleX 1.875 and scaleY 1.5, so the two factors can differ.
		scaleX = Gdx.graphics.getWidth()/1280f;
		scaleY = Gdx.graphics.getHeight()/720f;
		
		//fonts
		int screenHeight = Gdx.graphics.getHeight();
		// Font sizes are fractions of the screen height so text keeps its proportion; at 720 px
		// high, 0.05 gives 36 px and 0.07 gives 50 px after the int cast. Channels are written as
		// 0–255 values divided by 255 because Color takes floats from 0 to 1.
		Color cream = new Color(242f/255f, 212f/255f, 151f/255f, 1);
		Color creamBorder = new Color(59f/255f, 46f/255f, 0f, 1);
		creamFont = new FontStyle("DimboRegular", (int)(screenHeight*0.05f), cream, creamBorder, 2);
		
		Color green = new Color(158f/255f, 197f/255f, 0, 1);
		Color greenBorder = new Color(59f/255f, 46f/255f, 0f, 1);
		greenFont = new FontStyle("DimboRegular", (int)(screenHeight*0.06f), green, greenBorder, 2);
		
		Color ivory = new Color(242f/255f, 212f/255f, 151f/255f, 1);
		Color ivoryBorder = new Color(59f/255f, 46f/255f, 0f, 1);
		ivoryFont = new FontStyle("DimboRegular", (int)(screenHeight*0.06f), ivory, ivoryBorder, 2);
		
		Color violet = new Color(179f/255f, 101f/255f, 220f/255f, 1);
		Color violetBorder = new Color(59f/255f, 46f/255f, 0f, 1);
		violetFont = new FontStyle("DimboRegular", (int)(screenHeight*0.06f), violet, violetBorder, 2);
		
		Color orange = new Color(248f/255f, 130f/255f, 0, 1);
		Color orangeBorder = new Color(59f/255f, 46f/255f, 0f, 1);
		orangeFont = new FontStyle("DimboRegular", (int)(screenHeight*0.065f), orange, orangeBorder, 2);
		
		Color blue = new Color(105f/255f, 95f/255f, 234f/255f, 1);
		Color blueBorder = Color.WHITE;
		blueFont = new FontStyle("DimboRegular", (int)(screenHeight*0.07f), blue, blueBorder, 5);
		
		Color amber = new Color(244f/255f, 173f/255f, 18f/255f, 1);
		Color amberBorder = Color.BLACK;
		amberFont = new FontStyle("DimboRegular", (int)(screenHeight*0.07f), amber, amberBorder, 2);
		
		Color yellow = new Color(1, 228f/255f, 0, 1);
		Color yellowBorder = Color.BLACK;
		yellowFont = new FontStyle("DimboRegular", (int)(screenHeight*0.07f), yellow, yellowBorder, 2);
		
		Color quarter = Color.WHITE;
		Color quarterBorder = Color.BLACK;
		quarterFont = new FontStyle("DimboRegular", (int)(screenHeight*0.05f), quarter, quarterBorder, 2);
				
		levelLength = 4000;
		
		// The splash screen is shown before billing is created, so billing is still null at this
		// point; dispose() checks for that.
		this.setScreen(new SplashScreen());
		
		billing = new BillingManager(activity);
		// The listener is called back asynchronously, so premium keeps its default of false until
		// setup reports.
		billing.billingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				if (billingResult.getResponseCode() == BillingResponseCode.OK){
					premium = true;
				}else{
					premium = false;
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				premium = false;
			}
			
		});
	}
	
	/**
	 * Builds home, hub and run screens up front; the matching show methods reuse these instances,
	 * and calling this again replaces them with new objects.
	 */
	public void initScreens(){
		homeScreen = new HomeScreen(this);
		hubScreen = new GameScreen3(this);
		runScreen = new GameScreen2(this);
	}
	
	@Override
	public void dispose(){
		// Lets Game hide the active screen before the shared atlases and sounds that it may draw
		// with are released.
		super.dispose();
		Assets.getInstance().disposeAtlases();
		SoundManager.getInstance().dispose();
		if (billing != null){
			billing.destroy();
		}
	}
	
    /**
     * Each show method follows the same pattern: create the screen once on first use, keep it in
     * its field, and pass that same instance to setScreen on every later call, so a screen's state
     * survives leaving and coming back.
     */
    public void showCalibration(){
    	if (calibrationScreen == null){
    		calibrationScreen = new GameScreen(this);
    	}
    	this.setScreen(calibrationScreen);
    }
	
	public void showStore(){
		if (storeScreen == null){
			storeScreen = new HelpScreen(this);
		}
		this.setScreen(storeScreen);
	}
	
	public void showRun(){
		if (runScreen == null){
			runScreen = new GameScreen2(this);
		}
		this.setScreen(runScreen);
	}
	
	public void showHome(){
		if (homeScreen == null){
			homeScreen = new HomeScreen(this);
		}
		this.setScreen(homeScreen);
	}
	
	public void showHub(){
		if (hubScreen == null){
			hubScreen = new GameScreen3(this);
		}
		this.setScreen(hubScreen);
	}
	
	public void showSawShop(){

		if (sawShopScreen == null){
			sawShopScreen = new SawShopScreen(this);
		}
		this.setScreen(sawShopScreen);
	}

	
	public void showWallShop(){
		if (wallShopScreen == null){
			wallShopScreen = new WallShopScreen(this);
		}
		this.setScreen(wallShopScreen);
	}
	
    public void showSettings(){
    	if (settingsScreen == null){
    		settingsScreen = new SettingsScreen(this);
    	}
    	this.setScreen(settingsScreen);
    }
	
}
