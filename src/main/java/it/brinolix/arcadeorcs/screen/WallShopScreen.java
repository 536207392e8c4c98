/*
 * Runs a shop where the player browses 16 wall styles, makes an unlocked one the current wall, or
 * buys a locked one with star points. The constructor loads prices from a JSON file once. Each
 * show() rebuilds the stage, batch and every actor, and reads the balance and unlocked ids from
 * preferences. render() waits two frames in the Loading state, then draws the background and the
 * stage. Clicking a wall sets selectedWall and updates the preview, labels and buy controls. The
 * buy button then charges for that wall, records it as open and asks the game to show the shop
 * again.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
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

/**
 * Wall ids run from 1 to 16, and the region arrays and wallPrices are indexed by id minus 1.
 */
public class WallShopScreen extends BaseScreen {

    private MainActivity mainActivity;
    private SharedPreferences preferences;
    private OrthographicCamera camera;

    private int savedMode;
    /**
     * Read from the "starpoints" preference on each show() and written back after each purchase.
     */
    private int starPoints;

    private Assets assets;
    private FontStyle fontHolder;

    private TextureRegion background;
    private ResizableImage panelMenu;

    private Stage stage;
    private SpriteBatch batch;
    /**
     * Set to GameState.Loading by show(); render() switches it to Active once loadFrames reaches
     * two.
     */
    private Enum<?> state;
    private int loadFrames;
    /**
     * Ratio of the stage size to a 1280x720 layout, used to scale the grid padding; for example, a
     * 1920x1080 stage gives 1.5 on both axes.
     */
    private float scaleX, scaleY;
    private ResizableImage tableBackground;
    private Table table;

    private PagedScrollPane wallScroll;
    /**
     * Filled by loadWallRegions with one row of 16 cells, so [0][id - 1] is a wall's open picture;
     * closedWallRegions holds the locked pictures the same way.
     */
    private TextureRegion[][] wallRegions;
    private TextureRegion[][] closedWallRegions;
    /**
     * Ids of unlocked walls, parsed from the "wallopen" preference on each show(); a purchase
     * appends to it.
     */
    private ArrayList<Integer> openWalls;
    /**
     * Prices in file order, so index id - 1 belongs to wall id; a price of zero or less hides the
     * buy controls for a locked wall.
     */
    private ArrayList<Integer> wallPrices;
    /**
     * Id of the last wall clicked. It can be a locked wall, which is then the one the buy button
     * purchases.
     */
    private int selectedWall;
    private Image selectedImage;
    private float wallSize;
    private  AlignedLabel wallNameLabel;
    private  AlignedLabel wallDescLabel;

    private AlignedLabel starPointsLabel;
    private FixedImage starIcon;

    private SizedTextButton buyButton;
    private MessageDialog messagePopup;

    /**
     * Every wall button uses this listener, and each button's actor name holds its wall id as
     * decimal text, which is how the walls are told apart.
     */
    public ClickListener wallClickListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
            String wallName = event.getListenerActor().getName();

            float scrollOffset = wallScroll.getScrollX();

            // parseInt needs a numeric name, which createWallButton provides through
            // Integer.toString.
            selectedWall = Integer.parseInt(wallName);

            selectedImage.setDrawable(new TextureRegionDrawable(wallRegions[0][selectedWall - 1]));

            // A wall label is a name, a newline and a description; the text before the first
            // newline becomes the title. For a label with no newline, indexOf returns -1 and
            // substring throws.
            wallName = AppUtils.getWallLabel(selectedWall).substring(0, AppUtils.getWallLabel(selectedWall).indexOf("\n"));

            wallNameLabel.setText(wallName);

            wallNameLabel.setText(wallName);

            // An unlocked wall becomes the saved selection at once, and commit writes it
            // synchronously. The background still comes from the wall that was selected when
            // show() ran.
            if (openWalls.contains(selectedWall)) {
                preferences.edit().putInt("wallselected", selectedWall).commit();
                selectedImage.setDrawable(new TextureRegionDrawable(wallRegions[0][selectedWall - 1]));

                // Substring starts at the newline index, so the description keeps its leading
                // newline.
                String wallDesc = AppUtils.getWallLabel(selectedWall).substring(AppUtils.getWallLabel(selectedWall).indexOf("\n"));

                wallDescLabel.setText(wallDesc);

                buyButton.setVisible(false);
                starPointsLabel.setVisible(false);
                starIcon.setVisible(false);

            } else {

                // Locked walls use the lock label from its first newline to the end, the same
                // slice the one-argument substring takes.
                String wallDesc = AppUtils.getWallLockLabel(selectedWall).substring(AppUtils.getWallLockLabel(selectedWall).indexOf("\n"), AppUtils.getWallLockLabel(selectedWall).length());

                wallDescLabel.setText(wallDesc);

                // The price is written into starPointsLabel, and the buy button later parses it
                // back from there as the cost.
                if(wallPrices.get(selectedWall-1)>0){
                    buyButton.setVisible(true);
                    starPointsLabel.setText(String.valueOf(wallPrices.get(selectedWall - 1)));
                    starPointsLabel.setVisible(true);
                    starIcon.setVisible(true);
                }
                else {
                    buyButton.setVisible(false);
                    starPointsLabel.setVisible(false);
                    starIcon.setVisible(false);

                }

                selectedImage.setDrawable(new TextureRegionDrawable(wallRegions[0][selectedWall - 1]));

            }
        }


    };

    public WallShopScreen(Game game) {
        super(game);
        // The camera is 1.6 times the screen height wide, whatever the real width; a
        // 720-pixel-high screen gives a 1152x720 camera centred on the origin.
        camera = new OrthographicCamera(Gdx.graphics.getHeight() * 1.6f, Gdx.graphics.getHeight());
        camera.update();
        this.camera = camera;
        mainActivity = MainGame.getInstance().activity;
        preferences = MainGame.getInstance().getPreferences();
        assets = Assets.getInstance();
        fontHolder = MainGame.getInstance().creamFont;
        // Ignores key releases until show() installs the stage as the input processor.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                return false;
            }
        });

        // Prices are read once per screen instance, so repeated show() calls reuse the same list.
        wallPrices=new ArrayList<>();

        loadWallPrices();

    }

    /**
     * Expects objects with an integer "wall" field, so [{"wall":1},{"wall":3}] gives [1, 3]. When
     * an entry is malformed, the error is printed and the ids read before it are returned.
     */
    private static ArrayList<Integer> parseWallIds(JSONArray wallOpenArray) {
        ArrayList<Integer> walls = new ArrayList<>();

        try {
            for (int i = 0; i < wallOpenArray.length(); i++) {
                JSONObject wallObject = wallOpenArray.getJSONObject(i);
                int wallId = wallObject.getInt("wall");
                walls.add(wallId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return walls;
    }

    /**
     * Each atlas region is a strip of 16 equal cells in one row, so split returns a 1x16 array; a
     * 1600-pixel strip gives 100-pixel cells.
     */
    private void loadWallRegions() {
        TextureRegion wallsClosedRegion = Assets.getInstance().getPanelAtlas().findRegion("wallsClosed");
        TextureRegion wallsOpenRegion = Assets.getInstance().getPanelAtlas().findRegion("walls");
        wallRegions = wallsOpenRegion.split(wallsOpenRegion.getRegionWidth() / 16, wallsOpenRegion.getRegionHeight() / 1);
        closedWallRegions = wallsClosedRegion.split(wallsClosedRegion.getRegionWidth() / 16, wallsClosedRegion.getRegionHeight() / 1);
    }

    private void loadWallPrices() {
        try {
            // Entry i of the array holds the key "price" followed by i+1, so entry 0 is read as
            // "price1". On a JSON error the loop stops and the prices read so far are kept.
            JSONArray wallPricesArray = new JSONArray(Gdx.files.internal("data/wallPrice.json").readString());

            for (int i = 0; i < wallPricesArray.length(); i++) {
                JSONObject wallObject = wallPricesArray.getJSONObject(i);
                wallPrices.add(wallObject.getInt("price"+(i+1)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dispose() {
        // The null checks let show() call this before any stage or batch exists.
        if (batch != null) batch.dispose();
        if (stage != null) stage.dispose();
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    /**
     * Needs openWalls, wallRegions and wallSize, which show() sets before it builds the grid.
     * Unlocked ids get the open picture and locked ids the closed one, and both kinds get the
     * click listener so locked walls can be previewed and bought.
     */
    public IconButton createWallButton(int wallNumber) {
        IconButton wallButton;
        if (openWalls.contains(wallNumber)) {
            BaseDrawable drawable = new TextureRegionDrawable(wallRegions[0][wallNumber - 1]);
            drawable.setMinSize(wallSize, wallSize);
            wallButton = new IconButton(drawable);
            wallButton.setPosition(0, 0);
            wallButton.setSize(wallSize, wallSize);
            wallButton.setName(Integer.toString(wallNumber));
            wallButton.addListener(wallClickListener);
        } else {
            BaseDrawable drawable = new TextureRegionDrawable(closedWallRegions[0][wallNumber - 1]);
            drawable.setMinSize(wallSize, wallSize);
            wallButton = new IconButton(drawable);
            wallButton.setPosition(0, 0);
            wallButton.setSize(wallSize, wallSize);
            wallButton.setName(Integer.toString(wallNumber));
        }
        wallButton.addListener(wallClickListener);

        return wallButton;
    }

    @Override
    public void render(float dt) {
        // Clears to transparent black each frame before anything is drawn.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        if (state == GameState.Loading) {
            // the background is only drawn once the first two frames have passed
            batch.begin();
            batch.end();
            loadFrames++;
            if (loadFrames == 2) {
                state = GameState.Active;
            }
        } else if (state == GameState.Active) {
            batch.begin();
            // The camera is centred on the origin, so starting at minus half the viewport fills
            // the whole view with the background.
            batch.draw(background, -camera.viewportWidth / 2.0f, -camera.viewportHeight / 2.0f, camera.viewportWidth, camera.viewportHeight);
            batch.end();

            stage.act(dt);
            stage.draw();

            // show() catches BACK, so the system does not handle the key and this check takes the
            // player to the hub instead.
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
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
        // Each show starts over in Loading with loadFrames at zero, so render waits two frames
        // again.
        state = GameState.Loading;
        MainGame.getInstance().activity.setBannerVisible(true);

        loadFrames = 0;

        // Reloaded on each show, so the shop shown again after a purchase displays the reduced
        // balance.
        starPoints = preferences.getInt("starpoints", 0);

        savedMode = MainGame.getInstance().gameMode;

        // releases the previous show's stage and batch
        dispose();
        // The stage uses screen pixels, so the actor sizes below are fractions of the real screen,
        // while the batch draws through the fixed-ratio camera.
        stage = new Stage(new StretchViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);

        scaleX = stage.getWidth() / 1280f;
        scaleY = stage.getHeight() / 720f;

        background = Assets.getInstance().getWallAtlas(preferences.getInt("wallselected", 1)).findRegion("background");

        // The menu strip is 16.5% of the stage height and sits a tenth of its own height below the
        // bottom edge; it is then turned 180 degrees about its centre.
        panelMenu = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("panelmenu"), 0, -(stage.getHeight()*0.165f*0.1f), stage.getWidth(), stage.getHeight()*0.165f);
        panelMenu.setOrigin(panelMenu.width/2,panelMenu.height/2);
        panelMenu.rotateBy(180);

        stage.addActor(panelMenu);

        // The panel is 105% of the stage width and centred; its bottom is at 20% of the height and
        // it is 62% tall, so a 720-high stage gives y 144 and height 446.4.
        tableBackground = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("table"), stage.getWidth() / 2.0f - stage.getWidth() * 1.05f / 2.0f, stage.getHeight() / 2.0f - stage.getHeight() * 0.6f / 2.0f, stage.getWidth() * 1.05f, stage.getHeight() * 0.62f);

        Gdx.input.setInputProcessor(stage);
        Gdx.input.setCatchKey(Input.Keys.BACK, true);


        // One eleventh of the stage width, so a 1280-wide stage gives about 116.4 pixels per wall.
        // The preview, buy button and title plate are sized from it too.
        wallSize = stage.getWidth() / 11f;

        loadWallRegions();

        selectedImage = new Image();

        // The preview starts on the saved selection, which defaults to wall 1.
        selectedImage.setDrawable(new TextureRegionDrawable(wallRegions[0][preferences.getInt("wallselected", 1) - 1]));

        // The frame is centred at three quarters of the stage width, behind the preview, and
        // slightly larger than the wall picture.
        ResizableImage selectedFrame=new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("ico1"),stage.getWidth() * 3.0f / 4.0f - wallSize * 1.1f / 2.0f, stage.getHeight()-wallSize*1.15f, wallSize*1.1f, wallSize*1.3f);

        selectedImage.setSize(wallSize, wallSize);

        selectedImage.setPosition(stage.getWidth() * 3.0f / 4.0f - wallSize / 2.0f, stage.getHeight() - wallSize);

        starPointsLabel = new AlignedLabel("2000", MainGame.getInstance().greenFont.createLabelStyle(), 0, 0, Align.center);

        // The price label's height positions the star icon and the buy button below.
        starPointsLabel.setPosition(selectedImage.getX()+selectedImage.getWidth()*1.2f,stage.getHeight()-starPointsLabel.getHeight()*1.5f);

        starPointsLabel.setVisible(false);

        starPointsLabel.setName("labelStarPoints");

        // The star is a square half the label's height, placed to the right of the price text.
        starIcon = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), selectedImage.getX()+selectedImage.getWidth()*1.2f+starPointsLabel.getWidth(), stage.getHeight()-starPointsLabel.getHeight(), starPointsLabel.getHeight() / 2, starPointsLabel.getHeight() / 2);

        starIcon.setName("star");

        starIcon.setVisible(false);

        buyButton = new SizedTextButton("BUY", Assets.getInstance().getSkin(), "default",0, 0, wallSize*0.8f, wallSize*0.5f);

        buyButton.setPosition(selectedImage.getX()+selectedImage.getWidth()*1.2f,stage.getHeight()-buyButton.getHeight()-starPointsLabel.getHeight()*1.5f);

        buyButton.setName("buttonBuy");

        buyButton.setVisible(false);

        // Acts on touch down rather than on a full click. The cost is parsed from starPointsLabel,
        // so it is the price shown for the last locked wall clicked.
        buyButton.addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.5f);

                // The purchase goes through when the stored points reach the price; fewer points
                // show the insufficient-points message.
                if(starPoints>=Integer.parseInt(starPointsLabel.getText().toString())){
                    starPoints=starPoints-Integer.parseInt(starPointsLabel.getText().toString());
                    preferences.edit().putInt("starpoints", starPoints).commit();
                    // This updates the in-memory list and saves the bought wall as the current
                    // selection before the shop is shown again.
                    openWalls.add(selectedWall);
                    AppUtils.addOpenedWall(selectedWall);
                    preferences.edit().putInt("wallselected", selectedWall).commit();
                    MainGame.getInstance().showWallShop();
                }
                else {
                    // With too few points, only the modal message appears and nothing is deducted.
                    messagePopup.setLabelText(MainGame.getInstance().getString(R.string.insufficient_point));
                    messagePopup.setVisible(true);
                }

                return true;
            }
        });

        // Title and description for the saved selection, split at the first newline as in the
        // click listener.
        String wallName = AppUtils.getWallLabel(preferences.getInt("wallselected", 1)).substring(0, AppUtils.getWallLabel(preferences.getInt("wallselected", 1)).indexOf("\n"));
        String wallDesc = AppUtils.getWallLabel(preferences.getInt("wallselected", 1)).substring(AppUtils.getWallLabel(preferences.getInt("wallselected", 1)).indexOf("\n"));

        try {
            // The preference holds a JSON array string, and its default "[]" yields an empty list,
            // so every wall starts locked.
            JSONArray wallOpenArray = new JSONArray(preferences.getString("wallopen", "[]"));
            openWalls = parseWallIds(wallOpenArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int i=1;

        while(i<16){
            i++;
        }

        table = new Table();

        // The order of addActor sets the drawing order: the table panel goes behind the grid, and
        // the frame behind the preview.
        stage.addActor(tableBackground);
        stage.addActor(table);
        stage.addActor(selectedFrame);
        stage.addActor(selectedImage);
        stage.addActor(starPointsLabel);
        stage.addActor(starIcon);

        stage.addActor(selectedImage);

        table.center();

        // The grid spans the full width over the same band as its panel: 60% of the stage height,
        // starting at 20%.
        table.setBounds(0, stage.getHeight() / 2.0f - stage.getHeight() * 0.6f / 2.0f, stage.getWidth(), stage.getHeight() * 0.6f);

        // The close button returns to the hub, the same as BACK.
        Actor buttonOk = new TouchButton(Assets.getInstance().getSkin(), "buttonClose", stage.getWidth() / 2.0f, stage.getHeight() / 2.0f - tableBackground.getHeight() / 2.0f + stage.getHeight() * 0.1f / 2.0f, stage.getHeight() * 0.1f, stage.getHeight() * 0.1f);

        buttonOk.setName("buttonOk");

        buttonOk.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.5f);
                MainGame.getInstance().showHub();
                return true;
            }
        });

        // Added after the grid so the close button draws on top of it.
        stage.addActor(buttonOk);

        wallScroll = new PagedScrollPane();

        wallScroll.setFlingTime(1.5f);

        Table contentWalls = new Table();
        contentWalls.setWidth(stage.getWidth() * 0.9f);
        contentWalls.setHeight(stage.getHeight() * 0.6f);
        // Padding is 20 layout units at the top and sides and 10 at the bottom, scaled from the
        // 1280x720 layout.
        contentWalls.defaults().pad(20 * scaleY, 20 * scaleX, 10 * scaleY, 20 * scaleX);

        // Reset to the first wall id for the grid loops below.
        i=1;

        // 2 table rows of 8 buttons, ids 1 to 16, matching the 16 columns split from the atlas.
        for (int row = 0; row < 2; row++) {
            contentWalls.row();
            for (int col = 0; col < 8; col++) {
                contentWalls.add(createWallButton(i)).width(wallSize).height(wallSize);
                i++;
            }
        }

        wallScroll.addPage(contentWalls);
        wallScroll.layout();

        table.add(wallScroll).expand().fill();

        // The title plate is 40% of the stage width and centred; a half-wall-size overlap places
        // it on the top edge of the grid band.
        ResizableImage labelTitle = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"), stage.getWidth() / 2.0f - stage.getWidth() * 0.4f / 2.0f, stage.getHeight() / 2.0f + table.getHeight() / 2.0f- wallSize / 2.0f, stage.getWidth() * 0.4f, wallSize);

         wallNameLabel = new AlignedLabel(wallName, fontHolder.createLabelStyle(), 0, 0, Align.center);

         // The name sits at 60% of the plate's height, and the description is placed at the
         // plate's bottom.
         wallNameLabel.setPosition(stage.getWidth() / 2.0f - wallNameLabel.getWidth() / 2.0f, labelTitle.getY() + labelTitle.getHeight() * 0.6f);

         wallNameLabel.setName("labelSaw");

         wallDescLabel = new AlignedLabel(wallDesc, fontHolder.createLabelStyle(), 0, 0, Align.center);

         wallDescLabel.setPosition(stage.getWidth() / 2.0f - wallDescLabel.getWidth() / 2.0f, labelTitle.getY());

        wallDescLabel.setName("labelWallNameDesc");

        stage.addActor(labelTitle);
        stage.addActor(wallNameLabel);
        stage.addActor(wallDescLabel);
        stage.addActor(buyButton);

        // The dialog is a third of the stage width and 3:2 in shape, at the left edge, with its
        // bottom half its own height below the stage top; a 1280x720 stage gives 426.7x284.4 at y
        // 577.8.
        messagePopup = new MessageDialog(0, stage.getHeight()-stage.getWidth() / 3.0f * 2.0f / 3.0f / 2.0f, stage.getWidth() / 3.0f, stage.getWidth() / 3.0f * 2.0f / 3.0f, MainGame.getInstance().creamFont);

        stage.addActor(messagePopup.getActor());

        messagePopup.setModal(true);

        // Hidden until a purchase fails for lack of points.
        messagePopup.setVisible(false);

        SoundManager.getInstance().playSound(SoundManager.SoundEffect.IN.name(), 5.0f);
    }

}
