/*
 * Builds a top bar: a group centred on its position that holds an optional exit button, a level
 * caption and number, an experience bar, a star count with its icon, and shop and settings
 * buttons. The layout is computed once from the stage size, with child x coordinates starting at
 * -stageWidth/2 on the left edge. The values shown come from saved preferences read at
 * construction.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.SoundManager;

public class TopBar extends SizedWidgetGroup {

    private Stage stage;

    private float stageWidth, buttonSize;

    private ResizableImage starXpIcon;

    public TouchButton exitButton;

    public TouchButton shopButton;
    public TouchButton settingsButton;

    public AlignedLabel levelLabel;
    public AlignedLabel starsLabel;
    public FixedImage starIcon;

    public TopBar(Stage targetStage, float x, float y, float width, float height, int maxLife, boolean showExit) {
        super(x, y, width, height);

        stage = targetStage;
        stageWidth = stage.getWidth();
        // Every button is a square one tenth of the stage's height.
        buttonSize = 0.1f * stage.getHeight();

        this.exitButton = new TouchButton(Assets.getInstance().getSkin(),"buttonExit",
                0, 0, buttonSize, buttonSize);
        // This sets the lower-left corner directly and replaces the centring the constructor did,
        // so the button starts at the bar's left edge.
        this.exitButton.setPosition(-stage.getWidth()/2,-exitButton.getHeight()/2);
        this.exitButton.setName("buttonBack");

        AlignedLabel levelTextLabel = new AlignedLabel("Level ",
                MainGame.getInstance().creamFont.createLabelStyle(), 0,0, Align.center);
        // When showExit is false, the exit button is still created but not added, and the caption,
        // level number, bar and star-XP icon start at the left edge instead of after it.
        levelTextLabel.setPosition(-stage.getWidth()/2+(showExit ? exitButton.getWidth() : 0),
                -levelTextLabel.getHeight()/2);
        levelTextLabel.setName("labelLevelTxt");

        // The level number comes from the saved openlevel preference, or 1 if it is absent, and
        // sits straight after the caption.
        levelLabel = new AlignedLabel(
                String.valueOf(MainGame.getInstance().getPreferences().getInt("openlevel", 1)),
                MainGame.getInstance().violetFont.createLabelStyle(),0, 0, Align.left);
        levelLabel.setPosition(-stage.getWidth()/2+levelTextLabel.getWidth()+(showExit ? exitButton.getWidth():0),
                -levelLabel.getHeight()/2);
        levelLabel.setName("labelLevel");

        // progress bar
        TextureAtlas.AtlasRegion lifeIconTexture = Assets.getInstance().getPanelAtlas().findRegion("lifeBase");
        TextureAtlas.AtlasRegion fillTexture = Assets.getInstance().getPanelAtlas().findRegion("lifeXp");
        TextureAtlas.AtlasRegion emptyTexture = Assets.getInstance().getPanelAtlas().findRegion("lifeBack");
        // The bar is one fifth of the stage wide and 0.15 button sizes tall, low in the button
        // row: with buttonSize 100 its y is -50+7.5 = -42.5 and its height is 15.
        LifeBar progress = new LifeBar(lifeIconTexture, fillTexture, emptyTexture, maxLife,
                -stageWidth/2+(showExit ? exitButton.getWidth() : 0),
                -buttonSize/2+(0.15f*buttonSize)/2, stageWidth / 5, 0.15f*buttonSize);
        progress.setName("lifePanel");
        // The fill shows the saved xppoints against maxLife, capped at full.
        progress.setValue(MainGame.getInstance().getPreferences().getInt("xppoints",0));

        TextureAtlas.AtlasRegion starXpRegion = Assets.getInstance().getPanelAtlas().findRegion("starXp");
        starXpIcon = new ResizableImage(starXpRegion, 0,0,
                levelLabel.getHeight(), levelLabel.getHeight());
        // The icon sits at the bar's right end, one fifth of the stage right of the bar's start,
        // and starts hidden.
        starXpIcon.setPosition(-stage.getWidth()/2+(showExit ? exitButton.getWidth() : 0)+stage.getWidth() / 5,
                -buttonSize/2-(levelLabel.getHeight()/4));
        starXpIcon.setName("starXp");
        starXpIcon.setVisible(false);

        starsLabel = new AlignedLabel(
                String.valueOf(MainGame.getInstance().getPreferences().getInt("starpoints", 0)),
                MainGame.getInstance().greenFont.createLabelStyle(),0, 0, Align.right);
        starsLabel.setPosition(stageWidth/4-1.5f*starsLabel.getWidth(),
                -starsLabel.getHeight()/2);
        starsLabel.setName("labelStars");

        TextureAtlas.AtlasRegion starTexture = Assets.getInstance().getPanelAtlas().findRegion("star");
        // The star icon goes just right of the count and 0.7 label heights up, as a square half
        // the label's height.
        starIcon = new FixedImage(starTexture, starsLabel.getX()+starsLabel.getWidth(),
                starsLabel.getY()+starsLabel.getHeight()*0.7f,
                starsLabel.getHeight()*0.5f, 0.5f*starsLabel.getHeight());
        starIcon.setName("star");

        // The background is added before every other child, so it is drawn beneath them.
        addBackground(Assets.getInstance().getPanelAtlas().findRegion("panelmenu"));

        settingsButton = new TouchButton(Assets.getInstance().getSkin(),"buttonSettings",
                0, 0, buttonSize, buttonSize);
        settingsButton.setPosition(stageWidth/2-settingsButton.getWidth(),-settingsButton.getHeight()/2);
        settingsButton.setName("buttonSettings");
        settingsButton.addListener(
                new ClickListener() {
                    @Override
                    public boolean touchDown (InputEvent e, float x, float y, int pointer, int button){
                        // release fires a touchUp on this button's listeners before the settings
                        // screen is requested.
                        settingsButton.release();
                        MainGame.getInstance().showSettings();
                        return true;
                    }
                });

        shopButton = new TouchButton(Assets.getInstance().getSkin(),"buttonShop",
                0, 0, buttonSize, buttonSize);
        shopButton.setPosition(-stageWidth/4+shopButton.getWidth(),-shopButton.getHeight()/2);
        shopButton.setName("buttonShop");
        shopButton.addListener(
                new ClickListener() {
                    @Override
                    public boolean touchDown (InputEvent e, float x, float y, int pointer, int button){
                        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                        shopButton.release();
                        MainGame.getInstance().showStore();
                        return true;
                    }
                });

        // actors
        if (showExit) addActor(exitButton);
        addActor(levelLabel);
        addActor(starsLabel);
        addActor(starIcon);
        addActor(shopButton);
        addActor(progress);
        addActor(starXpIcon);
        addActor(levelTextLabel);
        addActor(settingsButton);
    }

    public void updateStarIcon() {
        // Recomputes the icon's place from starsLabel's current bounds, for use after the label's
        // position or size changes.
        starIcon.setPosition(starsLabel.getX()+starsLabel.getWidth(),
                starsLabel.getY()+starsLabel.getHeight()*0.7f);
    }
}
