/*
 * A libGDX screen for a shop where saws are unlocked with star points and one is chosen as the
 * current saw. show() rebuilds everything on each visit: the owned saw ids come from the "sawopen"
 * preference, the images come from the panel atlas and the prices from data/sawPrice.json, and
 * these are laid out as a 2×8 grid of buttons. A click on a button either selects an owned saw or
 * shows the price and buy button for a locked one. Buying lowers the "starpoints" preference and
 * records the saw. render() waits two frames, then draws the wallpaper and stage until back or
 * close returns to the hub.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.arcadeorcs.MainActivity;
import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.R;
import it.brinolix.arcadeorcs.helpers.AppUtils;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.FontStyle;
import it.brinolix.arcadeorcs.helpers.GameState;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.helpers.SoundManager.SoundEffect;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.FixedImage;
import it.brinolix.arcadeorcs.ui.IconButton;
import it.brinolix.arcadeorcs.ui.MessageDialog;
import it.brinolix.arcadeorcs.ui.PagedScrollPane;
import it.brinolix.arcadeorcs.ui.ResizableImage;
import it.brinolix.arcadeorcs.ui.SizedTextButton;
import it.brinolix.arcadeorcs.ui.TouchButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SawShopScreen extends BaseScreen {

	/**
	 * Set to Loading in show() and switched to Active by render() after two frames, so nothing but
	 * a clear is drawn until then.
	 */
	private GameState state;
	private SpriteBatch batch;
	private Stage stage;
	
	/**
	 * texture in the atlas or loaded from libGDX
	 */
	private TextureRegion background;
	/**
	 * Both grids are [1][16] after loadSawRegions(); saw id n lives at [0][n-1].
	 */
	private TextureRegion closedSawRegions[][];
	private TextureRegion sawRegions[][];
	private int loadingFrames=0;

	/**
	 * game mode chosen on Home
	 */
	private int gameMode,starPoints;
	
	/**
	 * Stage size divided by the 1280×720 layout size; a 1920×1080 stage gives 1.5, so the 20-unit
	 * cell padding becomes 30.
	 */
	private float scaleX,scaleY;
	/**
	 * actors
	 */
	private ResizableImage menuPanel;
	private ResizableImage tablePanel;
	private PagedScrollPane scrollPane;
	private AlignedLabel nameLabel;
	private AlignedLabel descLabel;
	private Table sawTable;
	private FixedImage starIcon;
	private AlignedLabel starPointsLabel;
	private SizedTextButton buyButton;
	private MessageDialog messageBox;
	private Image preview;
	/**
	 * local screen reference
	 */
	private MainActivity activity;
	private SharedPreferences prefs;
	private OrthographicCamera camera;
	
	/**
	 * saw data
	 */
	private float cellSize;
	/**
	 * Ids of unlocked saws, 1-based; filled in show() before the buttons are built, because
	 * createSawButton() checks it.
	 */
	private ArrayList<Integer> ownedSaws;
	/**
	 * Index k holds the price of saw k+1; a price of 0 or less hides the buy button.
	 */
	private ArrayList<Integer> prices;
	/**
	 * The id from the last clicked button; the buy listener records this id.
	 */
	private int selectedSaw;
	private Assets assets;
	private FontStyle fonts;
	
	
	/**
	 * Reads the "saw" int of each object in the array; on a JSONException it returns the ids read
	 * up to that point, so a bad entry drops itself and everything after it.
	 */
	private static ArrayList<Integer> parseOwnedSaws(JSONArray saws) {
		   ArrayList<Integer> ownedSaws=new ArrayList<Integer>();

			try {
				for (int i = 0 ; i < saws.length() ; i++){
					Integer id = saws.getJSONObject(i).getInt("saw");
					ownedSaws.add(id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ownedSaws;
	   }
		
		/**
		 * Cuts each atlas strip into 16 equal columns and one row, e.g. a 1600-pixel-wide strip
		 * gives 100-pixel cells; "saws" holds the unlocked images and "sawsClosed" the locked
		 * ones.
		 */
		private void loadSawRegions()
	    {
	    	TextureRegion closed = assets.getPanelAtlas().findRegion("sawsClosed");
			TextureRegion opened = assets.getPanelAtlas().findRegion("saws");
	    	sawRegions=opened.split(opened.getRegionWidth() / 16, opened.getRegionHeight() / 1);
			closedSawRegions=closed.split(closed.getRegionWidth() / 16, closed.getRegionHeight() / 1);
	    }
		
		/**
		 * Entry i must carry the key "price" followed by i+1, so the first object holds "price1"
		 * and the second "price2"; a missing key or bad entry stops the loop and leaves only the
		 * prices read before it.
		 */
		private void loadPrices(){
			try {
				JSONArray prices=new JSONArray(Gdx.files.internal("data/sawPrice.json").readString());
				for (int i = 0 ; i < prices.length() ; i++){
					JSONObject object = prices.getJSONObject(i);
					
					this.prices.add(object.getInt("price"+(i+1)));
					}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
	
	public SawShopScreen(Game game) {
		super(game);
		// Width is 1.6 times the screen height, e.g. 1152×720; the camera stays centred on the
		// origin, which is why render() draws the background from minus half the viewport.
		camera = new OrthographicCamera(Gdx.graphics.getHeight() * 1.6f,Gdx.graphics.getHeight());
		camera.update();
		this.camera=camera;
		activity = MainGame.getInstance().activity;
		prefs = MainGame.getInstance().getPreferences();
		assets = Assets.getInstance();
		fonts=MainGame.getInstance().greenFont;




        // Ignores every key; show() replaces this processor with the stage.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean  keyUp (int keycode) {
                if (keycode == Input.Keys.BACK) {
                    return false;
                }
                return false;
            }
        });
	}
	
	/**
	 * index is 1-based and must be within 1..16 to match the atlas columns. Owned saws use the
	 * open image and locked ones the closed image. The button name holds the index as text, which
	 * the click listener parses back into selectedSaw.
	 */
	public IconButton createSawButton(int index){
		
		IconButton button;
		if(ownedSaws.contains(index)){
			BaseDrawable drawable = new TextureRegionDrawable(sawRegions[0][index-1]);
			drawable.setMinSize(cellSize,cellSize);
			button=new IconButton(drawable);
			button.setPosition(0, 0);
			button.setSize(cellSize,cellSize);
			button.setName(Integer.toString(index));
			button.addListener(sawClickListener);
		}else{
			BaseDrawable drawable = new TextureRegionDrawable(closedSawRegions[0][index-1]);
			drawable.setMinSize(cellSize,cellSize);
			button=new IconButton(drawable);
			button.setPosition(0, 0);
			button.setSize(cellSize,cellSize);
			button.setName(Integer.toString(index));
		}

		button.addListener(sawClickListener);
		return button;
	}

	/**
	 * Shared by every grid button, which tells them apart only by actor name.
	 */
	public ClickListener sawClickListener = new ClickListener() {
		@Override
		public void clicked(InputEvent event, float x, float y) {
		SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
			String clickedName = event.getListenerActor().getName();
			selectedSaw = Integer.parseInt(clickedName);
			preview.setDrawable(new TextureRegionDrawable(sawRegions[0][selectedSaw-1]));
			// The saw label holds the name before the first newline and the description after it;
			// a label without a newline makes indexOf return -1 and substring throws.
			String sawName = AppUtils.getSawLabel(selectedSaw).substring(0,AppUtils.getSawLabel(selectedSaw).indexOf("\n"));
			nameLabel.setText(sawName);

			if(ownedSaws.contains(selectedSaw)){
				
				// Clicking an owned saw also makes it the selected saw, stored at once with
				// commit().
				prefs.edit().putInt("sawselected", selectedSaw).commit();
					preview.setDrawable(new TextureRegionDrawable(sawRegions[0][selectedSaw-1]));
					// The description starts at the newline itself, so the text begins on a new
					// line.
					String sawDesc=AppUtils.getSawLabel(selectedSaw).substring(AppUtils.getSawLabel(selectedSaw).indexOf("\n"),AppUtils.getSawLabel(selectedSaw).length());
					descLabel.setText(sawDesc);
					buyButton.setVisible(false);
					starPointsLabel.setVisible(false);
					starIcon.setVisible(false);
				}
				else{
					// Locked saws show the text from getSawLockLabel instead of the normal
					// description.
					String sawDesc=AppUtils.getSawLockLabel(selectedSaw).substring(AppUtils.getSawLockLabel(selectedSaw).indexOf("\n"),AppUtils.getSawLockLabel(selectedSaw).length());
					descLabel.setText(sawDesc);
					
					// The price label text set here is what the buy listener later parses as the
					// cost.
					if(prices.get(selectedSaw-1)>0){
						buyButton.setVisible(true);
						starPointsLabel.setText(String.valueOf(prices.get(selectedSaw-1)));
						starPointsLabel.setVisible(true);
						starIcon.setVisible(true);
					}else{
						buyButton.setVisible(false);
						starPointsLabel.setVisible(false);
						starIcon.setVisible(false);
					}
					
					preview.setDrawable(new TextureRegionDrawable(sawRegions[0][selectedSaw-1]));
				}
					

		}
	};

	@Override
	public void dispose() {
		if (batch != null) {
			batch.dispose();
		}
		if (stage != null) {
			stage.dispose();
		}
	}

	@Override
	public void hide() {

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {
		// Alpha 0 here only affects the cleared colour buffer; each frame is fully cleared before
		// drawing.
		Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (state == GameState.Loading) {
			batch.begin();
			batch.end();
			loadingFrames++;
			// With loadingFrames reset to 0 in show(), frames 1 and 2 stay blank and drawing
			// starts on the third call.
			if (loadingFrames == 2){
				state = GameState.Active;
			}
		} else if (state == GameState.Active) {
				batch.begin();
				batch.draw(background, -camera.viewportWidth/2f,-camera.viewportHeight/2f, camera.viewportWidth, camera.viewportHeight);
				batch.end();

				stage.act(delta);
				stage.draw();
			// This only works because show() calls setCatchKey for BACK, so Android passes the key
			// to the game instead of leaving the activity.
			if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
				SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
				MainGame.getInstance().showHub();
			}
		}
	}

	@Override
	public void resize(int width, int height) {

	}

	@Override
	public void resume() {

	}

	@Override
	public void show() {
		state = GameState.Loading;
		loadingFrames = 0;
		activity.setBannerVisible(true);
		starPoints=prefs.getInt("starpoints",0);
		gameMode= MainGame.getInstance().gameMode;


		// releases the previous show's stage and batch
		dispose();
		stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
		batch = new SpriteBatch();
		// The batch draws only the background in camera units; the stage uses its own
		// StretchViewport in pixels.
		batch.setProjectionMatrix(camera.combined);
		

		//scaling with stage
		scaleX = stage.getWidth() / 1280f;
		scaleY = stage.getHeight() / 720f;

		Gdx.input.setInputProcessor(stage);

		// load background
		background = Assets.getInstance().getWallAtlas(prefs.getInt("wallselected", 1)).findRegion("background");
		menuPanel = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("panelmenu"),
				0,
				-stage.getHeight()*0.165f*0.1f, 
				stage.getWidth(), stage.getHeight() * 0.165f);
		   // Rotated 180° about its centre, so the menu strip is drawn upside down along the
		   // bottom edge.
		   menuPanel.setOrigin(menuPanel.width/2,menuPanel.height/2);
		   menuPanel.rotateBy(180);
		   stage.addActor(menuPanel);

		   // 1.05 times the stage width and centred, so it overhangs each side by 2.5% of the
		   // width.
		   tablePanel = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("table"),
					stage.getWidth()/2 - stage.getWidth() * 1.05f / 2f, stage.getHeight()/2 - stage.getHeight() * 0.6f / 2f, 
					stage.getWidth()*1.05f, stage.getHeight() * 0.62f);
		
		   Gdx.input.setCatchKey(Keys.BACK, true);

		// Sizes the grid cells and the preview, e.g. 1280/11 ≈ 116.4; it must be set before
		// loadSawRegions and createSawButton.
		cellSize=stage.getWidth()/11;
		loadSawRegions();

		preview = new Image();
		// Defaults to saw 1 when nothing has been selected yet.
		preview.setDrawable(new TextureRegionDrawable(sawRegions[0][prefs.getInt("sawselected",1)-1]));
		preview.setSize(cellSize, cellSize);
		preview.setPosition(stage.getWidth()*3/4-cellSize/2, stage.getHeight()-cellSize);

		
		// The placeholder "2000" only sets the label's starting width, which places the star icon;
		// a click replaces the text.
		starPointsLabel= new AlignedLabel("2000", MainGame.getInstance().blueFont.createLabelStyle(),0, 0, Align.center);
		starPointsLabel.setPosition( preview.getX() + preview.getWidth() * 1.2f, stage.getHeight() - starPointsLabel.getHeight()*1.5f);
		starPointsLabel.setVisible(false);
		starPointsLabel.setName("labelStarPoints");
		
		starIcon = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"),
				preview.getX() + preview.getWidth() * 1.2f+starPointsLabel.getWidth(),
				stage.getHeight() - starPointsLabel.getHeight(),
				starPointsLabel.getHeight()/2, starPointsLabel.getHeight()/2);
		starIcon.setName("star");
		starIcon.setVisible(false);

		
		buyButton= new SizedTextButton("BUY", 
				Assets.getInstance().getSkin(),"default",
				0,0,
				cellSize*0.8f, cellSize*0.5f);
		buyButton.setPosition( preview.getX() + preview.getWidth() * 1.2f, 
				stage.getHeight() - buyButton.getHeight()-starPointsLabel.getHeight()*1.5f);
		buyButton.setName("buttonBuy");
		buyButton.setVisible(false);
		buyButton.addListener(new ClickListener() {
		    @Override
		    public boolean touchDown(InputEvent event, float x, float y,
                        int pointer, int button) {
		         SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);

		        // The price is read back from the label, so this relies on the click listener
		        // having set it for selectedSaw.
		        int price=Integer.parseInt(starPointsLabel.getText().toString());
		        // The purchase needs at least the price in points; fewer go to the message dialog.
		        if(starPoints>=price){
		        	starPoints-=Integer.parseInt(starPointsLabel.getText().toString());
			        // The new balance is stored before the saw is marked owned and the screen
			        // is shown again.
			        prefs.edit().putInt("starpoints",starPoints ).commit();
			        ownedSaws.add(selectedSaw);
			        AppUtils.addOpenedSaw(selectedSaw);
			        prefs.edit().putInt("sawselected",selectedSaw).commit();
			        MainGame.getInstance().showSawShop();
		        }else{
		        	messageBox.setLabelText(MainGame.getInstance().getString(R.string.insufficient_point));
		        	messageBox.setVisible(true);
		        }
		      
		        return true;
		    }
		});

		    // Name and description of the stored selection, split at the first newline in the same
		    // way as in the click listener.
		    String nameString=AppUtils.getSawLabel(prefs.getInt("sawselected",1)).substring(0,AppUtils.getSawLabel(prefs.getInt("sawselected",1)).indexOf("\n"));
		    String descString=AppUtils.getSawLabel(prefs.getInt("sawselected",1)).substring(AppUtils.getSawLabel(prefs.getInt("sawselected",1)).indexOf("\n"),AppUtils.getSawLabel(prefs.getInt("sawselected",1)).length());
		    try {
		    	// A missing "sawopen" preference gives an empty array, so every saw starts locked.
		    	ownedSaws= parseOwnedSaws(new JSONArray(prefs.getString("sawopen","[]")));
		    	for(int i=1;i<16;i++){
				}
		    	
			} catch (JSONException e) {
			e.printStackTrace();
		}
		    
		    sawTable= new Table();

		   	   
			   stage.addActor(tablePanel);
			   stage.addActor(sawTable);
			   stage.addActor(starPointsLabel);
			   stage.addActor(starIcon);
			   stage.addActor(preview);
			   
			   sawTable.center();
			   sawTable.setBounds(0,stage.getHeight()/2-stage.getHeight()*0.6f/2,stage.getWidth(), stage.getHeight()*0.6f);
				  
				  
			    // Sized at 10% of stage height and placed just above the bottom edge of the table
			    // panel.
			    Actor buttonBack = new TouchButton(Assets.getInstance().getSkin(), "buttonClose", stage.getWidth()/2, stage.getHeight()/2 - tablePanel.getHeight()/2 + stage.getHeight()*0.1f/2, stage.getHeight()*0.1f, stage.getHeight()*0.1f);
			    buttonBack.setName("buttonOk");
			    buttonBack.addListener(new InputListener()  {
			    	@Override
			    	public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			    		SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
			    		MainGame.getInstance().showHub();
			    		return true;
			    	}	    	
			    });
			    stage.addActor(buttonBack);

		
			     scrollPane=new PagedScrollPane();
			     scrollPane.setFlingTime(1.5f);
				
			     Table table = new Table();
			     table.setWidth(stage.getWidth()*0.9f);
			     table.setHeight(stage.getHeight()*0.6f);
			     
			     // Padding order is top, left, bottom, right, scaled from the 1280×720 layout.
			     table.defaults().pad(20*scaleY, 20*scaleX, 10*scaleY, 20*scaleX);

				 int saw=1;
			     // Two rows of eight give ids 1 to 16, one per atlas column; saw counts across
			     // both loops.
			     for(int i=0; i<2 ; i++){
					 table.row();
			    	 for(int j=0 ; j<8 ; j++){
			    		 table.add(createSawButton(saw)).width(cellSize).height(cellSize);
			    		 saw++;
			    	 }
			     }
				    scrollPane.addPage(table);
				    scrollPane.layout();  
				   sawTable.add(scrollPane).expand().fill();

		    

		    // title panel
		    Actor label = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"), 
	        		stage.getWidth() / 2 - stage.getWidth() * 0.4f / 2, 
	        		stage.getHeight() / 2 + sawTable.getHeight() / 2 - cellSize / 2, 
	        		stage.getWidth() * 0.4f, 
	        		cellSize);
	      
	        
	        //testo   
	        nameLabel= new AlignedLabel(nameString, fonts.createLabelStyle(),0, 0, Align.center);
	        nameLabel.setPosition(stage.getWidth()/2-nameLabel.getWidth()/2, label.getY()+label.getHeight()*0.6f);
	    	nameLabel.setName("labelSawName");
	    	
	    	descLabel=new AlignedLabel(descString, fonts.createLabelStyle(),0, 0, Align.center);
	    	descLabel.setPosition(stage.getWidth()/2-descLabel.getWidth()/2, label.getY());
	    	descLabel.setName("labelWallDesc");

	    	stage.addActor(label);
	    	stage.addActor(nameLabel);
	    	stage.addActor(descLabel);
	    	stage.addActor(buyButton);
	    	
	    	// Width is a third of the stage and height two thirds of that; on a 1280-wide stage
	    	// that is about 427×284, with y set to the stage height minus about 142.
	    	messageBox=new MessageDialog(0, 
					stage.getHeight()-stage.getWidth()/3*2/3/2, 
					stage.getWidth()/3,
					stage.getWidth()/3*2/3, 
					MainGame.getInstance().greenFont);
		 stage.addActor(messageBox.getActor());
         messageBox.setModal(true);
         messageBox.setVisible(false);

         // Loaded last because it is only read when a button is clicked, after show() has
         // returned.
         prices=new ArrayList<Integer>();
         loadPrices();
         
        SoundManager.getInstance().playSound(SoundEffect.IN.name(), 5f);
	}



}
