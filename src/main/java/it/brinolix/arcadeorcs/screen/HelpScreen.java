/*
 * Shows a shop screen with three purchase offers on a panel that slides in over a wall background,
 * and turns completed purchases into saved rewards. show() builds the stage and layout, slides the
 * panel in, adds a close button, then calls billing.setup with a PurchaseHandler. When setup
 * finishes, querySkuDetails fetches prices into the labels and caches the SkuDetails the buy
 * buttons need before they can launch a purchase. Loaded purchases are consumed with their tokens
 * tracked in a map, and only a successful consumption of a tracked token grants XP, stars, ad
 * removal and unlocks. panelGroup is built before setup is called, so the price callbacks always
 * find their labels.
 */
package it.brinolix.arcadeorcs.screen;

import static android.content.ContentValues.TAG;

import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.arcadeorcs.MainActivity;
import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.R;
import it.brinolix.arcadeorcs.billing.BillingManager;
import it.brinolix.arcadeorcs.billing.BillingManager.PurchaseListener;
import it.brinolix.arcadeorcs.helpers.AppUtils;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.helpers.SoundManager.SoundEffect;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.FixedImage;
import it.brinolix.arcadeorcs.ui.ResizableImage;
import it.brinolix.arcadeorcs.ui.SizedWidgetGroup;
import it.brinolix.arcadeorcs.ui.TouchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpScreen extends BaseScreen {
    /**
     * Centred on the origin, so the background drawn from minus half the viewport fills the whole
     * screen; the batch takes its combined matrix in show().
     */
    private OrthographicCamera camera;
    /**
     * Recreated on every show(), which disposes the previous one first.
     */
    private SpriteBatch batch;
    private TextureRegion backgroundRegion;

    /**
     * Rebuilt on every show(); the billing callbacks look up its price labels by name, so it must
     * exist before any price result arrives.
     */
    private SizedWidgetGroup panelGroup;
    /**
     * Each stays null until the product query returns that SKU; while null, the matching buy
     * button only plays a sound.
     */
    private SkuDetails sku2500Details;
    private SkuDetails sku5000Details;
    private SkuDetails sku25000Details;

    /**
     * One instance for the life of the screen, so its token map persists across repeated show()
     * calls.
     */
    private PurchaseHandler purchaseListener;
    private MainActivity activity;
    /**
     * Holds the xppoints, starpoints, showads and wallselected values this screen reads and
     * writes.
     */
    private SharedPreferences preferences;
    private Assets assets;
    /**
     * Recreated in show() with a world the same size as the camera, 1.6 times the screen height
     * wide.
     */
    private Stage stage;
    private TouchButton closeButton;

    public HelpScreen(Game game) {
        super(game);
        // World width is 1.6 times the screen height; for a 1080 pixel tall screen the camera
        // covers 1728 by 1080.
        camera = new OrthographicCamera(Gdx.graphics.getHeight() * 1.6f, Gdx.graphics.getHeight());
        camera.update();
        this.camera = camera;
        // Singletons are fetched once here and reused by the rewards, layout and billing code.
        activity = MainGame.getInstance().activity;
        preferences = MainGame.getInstance().getPreferences();
        assets = Assets.getInstance();
        purchaseListener = new PurchaseHandler();

    }

    /**
     * Runs only when the product query succeeded but returned a null or empty list, so all three
     * price labels show the same message instead of prices.
     */
    private void updatePriceLabels() {
        final BillingManager billing = MainGame.getInstance().billing;
        final int responseCode = billing.getResponseCode();
        final String errorMessage;
        // The message comes from the BillingManager's own stored response code rather than from
        // the query result: OK gives the no-SKUs string, BILLING_UNAVAILABLE its own string, and
        // any other code a generic one.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                errorMessage = MainGame.getInstance().getString(R.string.error_no_skus);
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                errorMessage = MainGame.getInstance().getString(R.string.error_billing_unavailable);
                break;
            default:
                errorMessage = MainGame.getInstance().getString(R.string.error_billing_default);
        }
        ((AlignedLabel) panelGroup.getActorByName("labelPriceCristal1")).setText(errorMessage);
        ((AlignedLabel) panelGroup.getActorByName("labelPriceCristal2")).setText(errorMessage);
        ((AlignedLabel) panelGroup.getActorByName("labelPriceCristal3")).setText(errorMessage);
    }

    /**
     * Requests details for the three in-app products; the callback writes each price into its
     * column label and caches the details for that column's buy button.
     */
    private void querySkuDetails() {
        // These ids are matched case-insensitively in the callback below, but exactly in
        // PurchaseHandler's switch.
        List<String> skuList = new ArrayList<>();
        skuList.add("sku2500");
        skuList.add("sku5000");
        skuList.add("sku25000");

        final BillingManager billing = MainGame.getInstance().billing;
        billing.querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                final int responseCode = billingResult.getResponseCode();
                // A failed query is only logged; labels keep their "0.00" placeholder and the
                // buttons stay inactive.
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    Log.w(TAG, "Unsuccessful query for type: " + BillingClient.SkuType.INAPP
                            + ". Error code: " + responseCode);
                } else if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    String price;
                    for (SkuDetails details : skuDetailsList) {
                        price = null;
                        if (details.getSku().equalsIgnoreCase("sku2500")) {
                            price = details.getPrice();
                            sku2500Details = details;
                            ((AlignedLabel) panelGroup.getActorByName("labelPriceCristal1")).setText(price);
                        } else if (details.getSku().equalsIgnoreCase("sku5000")) {
                            price = details.getPrice();
                            sku5000Details = details;
                            ((AlignedLabel) panelGroup.getActorByName("labelPriceCristal2")).setText(price);
                        } else if (details.getSku().equalsIgnoreCase("sku25000")) {
                            price = details.getPrice();
                            sku25000Details = details;
                            ((AlignedLabel) panelGroup.getActorByName("labelPriceCristal3")).setText(price);
                        }
                    }
                } else {
                    // Success with no products falls through to the message chosen by
                    // updatePriceLabels.
                    updatePriceLabels();
                }
            }
        });
    }

    /**
     * Reads the current totals, defaulting to 0, and adds 1000 XP and 2500 stars; for example 300
     * stars becomes 2800. Each put is committed on its own, so each value is written before the
     * next step. Totals are plain int sums, so a value past Integer.MAX_VALUE would wrap negative.
     * Ads are turned off and saw 2 is unlocked.
     */
    private void grantSku2500Reward() {
        int xp = preferences.getInt("xppoints", 0);
        int coins = preferences.getInt("starpoints", 0);
        preferences.edit().putInt("xppoints", xp + 1000).commit();
        preferences.edit().putInt("starpoints", coins + 2500).commit();
        preferences.edit().putBoolean("showads", false).commit();
        AppUtils.addOpenedSaw(2);
    }

    /**
     * Same steps as the 2500 reward, but adds 25000 stars and unlocks saws 11 and 12 and wall 12.
     */
    private void grantSku25000Reward() {
        int xp = preferences.getInt("xppoints", 0);
        int coins = preferences.getInt("starpoints", 0);
        preferences.edit().putInt("xppoints", xp + 1000).commit();
        preferences.edit().putInt("starpoints", coins + 25000).commit();
        preferences.edit().putBoolean("showads", false).commit();
        AppUtils.addOpenedSaw(11);
        AppUtils.addOpenedSaw(12);
        AppUtils.addOpenedWall(12);
    }

    /**
     * Same steps as the 2500 reward, but adds 5000 stars and unlocks saws 4 and 8.
     */
    private void grantSku5000Reward() {
        int xp = preferences.getInt("xppoints", 0);
        int coins = preferences.getInt("starpoints", 0);
        preferences.edit().putInt("xppoints", xp + 1000).commit();
        preferences.edit().putInt("starpoints", coins + 5000).commit();
        preferences.edit().putBoolean("showads", false).commit();
        AppUtils.addOpenedSaw(4);
        AppUtils.addOpenedSaw(8);
    }

    /**
     * Child positions are centred on 0,0, so the panel spans -width/2 to width/2 and -height/2 to
     * height/2. For a 1728 by 1080 stage: width 1382.4, height 756, buttonHeight 113.4,
     * buttonWidth 283.5.
     */
    private void buildLayout() {
        float width = stage.getWidth() * 0.8f;
        float height = stage.getHeight() * 0.7f;
        float buttonHeight = height * .15f;
        float buttonWidth = buttonHeight * 2.5f;

        TextureRegion panelRegion = Assets.getInstance().getPanelAtlas().findRegion("panelvertical");

        // Three columns, each a third of the width: left starts at -w/2, centre at -w/6, right at
        // w/2 - w/3 = w/6, so they abut with no gap.
        Image panelLeft = new Image(panelRegion);
        panelLeft.setSize(width / 3.0f, height);
        panelLeft.setPosition(-width / 2.0f, -height / 2.0f);
        panelLeft.setName("panelLeft");

        Image panelRight = new Image(panelRegion);
        panelRight.setSize(width / 3.0f, height);
        panelRight.setPosition(width / 2.0f - width / 3.0f, -height / 2.0f);
        panelRight.setName("panelRight");

        Image panelCenter = new Image(panelRegion);
        panelCenter.setSize(width / 3.0f, height);
        panelCenter.setPosition(-width / 3.0f / 2.0f, -height / 2.0f);
        panelCenter.setName("panelCenter");


        // -width/2/1.5 is -w/3, the left column's centre (-w/2 + w/6). Each item subtracts half
        // its own width to centre on that line.
        AlignedLabel labelCristal1 = new AlignedLabel("2500", MainGame.getInstance().greenFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal1.setPosition(-width / 2.0f / 1.5f - labelCristal1.getWidth() / 2.0f, height / 2.0f - height * 0.25f);
        // Sits just right of the number label, raised by 80% of the label's height, and sized as a
        // square half the label's height.
        FixedImage starleft = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), (labelCristal1.getX() + labelCristal1.getWidth()), labelCristal1.getY() + labelCristal1.getHeight() * 0.8f, labelCristal1.getHeight() * 0.5f, labelCristal1.getHeight() * 0.5f);
        starleft.setName("starCristal1");

        AlignedLabel labelXpCristal1 = new AlignedLabel("1000 XP", MainGame.getInstance().violetFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelXpCristal1.setPosition(-width / 2.0f / 1.5f - labelXpCristal1.getWidth() / 2.0f, labelCristal1.getY() - labelCristal1.getHeight());
        labelXpCristal1.setName("labelXpCristal1");
        AlignedLabel labelCristal1points = new AlignedLabel("Blades(Unlock)\nBhuggen", MainGame.getInstance().creamFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal1points.setPosition(-width / 2.0f / 1.5f - labelCristal1points.getWidth() / 2.0f, labelXpCristal1.getY() - labelCristal1.getHeight() * 2.0f);
        labelCristal1points.setName("labelCristal1");

        TouchButton buttonCristal1 = new TouchButton(Assets.getInstance().getSkin(), "buttonBuy", 0, 0, buttonWidth, buttonHeight);
        // The button's bottom sits half a button height above the panel's bottom edge; the price
        // label is placed directly on top of it.
        buttonCristal1.setPosition(-width / 2.0f / 1.5f - buttonWidth / 2.0f, -height / 2.0f + buttonCristal1.getHeight() / 2.0f);
        buttonCristal1.setName("buttonCristal1");

        AlignedLabel labelCristal1price = new AlignedLabel("0.00", MainGame.getInstance().greenFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal1price.setPosition(-width / 2.0f / 1.5f - labelCristal1price.getWidth() / 2.0f, buttonCristal1.getY() + buttonCristal1.getHeight());
        labelCristal1price.setName("labelPriceCristal1");
        // Acts on touchDown, not on a full click. A purchase starts only once details for this SKU
        // are cached, release() resets the button's pressed look, and returning true claims the
        // touch.
        buttonCristal1.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
                if (sku2500Details != null)
                    MainGame.getInstance().billing.launchPurchaseFlow(sku2500Details);
                buttonCristal1.release();
                return true;
            }


        });

        AlignedLabel labelCristal2 = new AlignedLabel("5000", MainGame.getInstance().greenFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        // The middle column is centred on x = 0; its perks label is centred vertically on the
        // panel.
        labelCristal2.setPosition(-labelCristal2.getWidth() / 2.0f, height / 2.0f - height * 0.25f);
        FixedImage starmiddle = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), (labelCristal2.getX() + labelCristal2.getWidth()), labelCristal2.getY() + labelCristal2.getHeight() * 0.8f, labelCristal2.getHeight() * 0.5f, labelCristal2.getHeight() * 0.5f);
        starmiddle.setName("starCristal2");
        AlignedLabel labelXpCristal2 = new AlignedLabel("1000 XP", MainGame.getInstance().violetFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelXpCristal2.setPosition(-labelXpCristal2.getWidth() / 2.0f, labelCristal2.getY() - labelCristal2.getHeight());
        labelXpCristal2.setName("labelXpCristal2");
        AlignedLabel labelCristal2points = new AlignedLabel("Blades(Unlock)\nGuzgam,Dhehn\nBattlefield(Unlock)\nBarkenBurgh Hold", MainGame.getInstance().creamFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal2points.setPosition(-labelCristal2points.getWidth() / 2.0f, -labelCristal2points.getHeight() / 2.0f);
        labelCristal2points.setName("labelCristal2");

        TouchButton buttonCristal2 = new TouchButton(Assets.getInstance().getSkin(), "buttonBuy", 0, 0, buttonWidth, buttonHeight);
        buttonCristal2.setPosition(-buttonCristal2.getWidth() / 2.0f, -height / 2.0f + buttonCristal2.getHeight() / 2.0f);
        buttonCristal2.setName("buttonCristal2");
        buttonCristal2.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
                if (sku5000Details != null)
                    MainGame.getInstance().billing.launchPurchaseFlow(sku5000Details);
                buttonCristal2.release();
                return true;
            }


        });
        AlignedLabel labelCristal2price = new AlignedLabel("0.00", MainGame.getInstance().greenFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal2price.setPosition(-labelCristal2price.getWidth() / 2.0f, buttonCristal2.getY() + buttonCristal2.getHeight());
        labelCristal2price.setName("labelPriceCristal2");

        AlignedLabel labelCristal3 = new AlignedLabel("25000", MainGame.getInstance().greenFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        // The right column is centred on +w/3, mirroring the left.
        labelCristal3.setPosition(width / 2.0f / 1.5f - labelCristal3.getWidth() / 2.0f, height / 2.0f - height * 0.25f);
        FixedImage starright = new FixedImage(Assets.getInstance().getPanelAtlas().findRegion("star"), (labelCristal3.getX() + labelCristal3.getWidth()), labelCristal3.getY() + labelCristal3.getHeight() * 0.8f, labelCristal3.getHeight() * 0.5f, labelCristal3.getHeight() * 0.5f);
        starright.setName("starCristal3");
        AlignedLabel labelXpCristal3 = new AlignedLabel("1000 XP", MainGame.getInstance().violetFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelXpCristal3.setPosition(width / 2.0f / 1.5f - labelXpCristal3.getWidth() / 2.0f, labelCristal3.getY() - labelCristal3.getHeight());
        labelXpCristal3.setName("labelXpCristal3");
        AlignedLabel labelCristal3points = new AlignedLabel("Blades(Unlock)\nDhadenn,Galda\nBattlefield(Unlock)\nCadleigh Castle", MainGame.getInstance().creamFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal3points.setPosition(width / 2.0f / 1.5f - labelCristal3points.getWidth() / 2.0f, -labelCristal3points.getHeight() / 2.0f);
        labelCristal3points.setName("labelCristal3");

        TouchButton buttonCristal3 = new TouchButton(Assets.getInstance().getSkin(), "buttonBuy", 0, 0, buttonWidth, buttonHeight);
        buttonCristal3.setPosition(width / 2.0f / 1.5f - buttonWidth / 2.0f, -height / 2.0f + buttonCristal3.getHeight() / 2.0f);
        buttonCristal3.setName("buttonCristal3");
        buttonCristal3.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
                if (sku25000Details != null)
                    MainGame.getInstance().billing.launchPurchaseFlow(sku25000Details);
                buttonCristal3.release();
                return true;
            }


        });
        AlignedLabel labelCristal3price = new AlignedLabel("0.00", MainGame.getInstance().greenFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        labelCristal3price.setPosition(width / 2.0f / 1.5f - labelCristal3price.getWidth() / 2.0f, buttonCristal3.getY() + buttonCristal3.getHeight());
        labelCristal3price.setName("labelPriceCristal3");

        // Badges sit at ±w/6, the borders between columns, and shift left by 0.15 column widths,
        // half their 0.3 size, so they straddle each border at mid-height.
        ResizableImage noads1 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("noADS"), -width / 2.0f / 3.0f - (panelRight.getWidth() * 0.15f), 0, panelRight.getWidth() * 0.3f, panelRight.getWidth() * 0.3f);
        ResizableImage noads2 = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("noADS"), width / 2.0f / 3.0f - (panelRight.getWidth() * 0.15f), 0, panelRight.getWidth() * 0.3f, panelRight.getWidth() * 0.3f);

        // Square icons 0.3 column widths wide, starting 0.2 column widths below the panel top, so
        // they extend 0.1 column widths above it.
        ResizableImage iconleft = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("iconbuy1"), -width / 2.0f / 1.5f - panelRight.getWidth() * 0.3f / 2.0f, height / 2.0f - panelRight.getWidth() * 0.2f, (panelRight.getWidth() * 0.3f), (panelRight.getWidth() * 0.3f));
        ResizableImage iconright = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("iconbuy3"), width / 2.0f / 1.5f - panelRight.getWidth() * 0.3f / 2.0f, height / 2.0f - panelRight.getWidth() * 0.2f, (panelRight.getWidth() * 0.3f), (panelRight.getWidth() * 0.3f));

        ResizableImage iconMiddle = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("iconbuy2"), 0, 0, (panelRight.getWidth() * 0.3f), (panelRight.getWidth() * 0.3f));
        iconMiddle.setPosition(-iconMiddle.getWidth() / 2.0f, height / 2.0f - panelRight.getWidth() * 0.2f);

        // Banner twice the button width and 1.2 button heights tall, centred vertically on a line
        // half a button height above the panel top.
        ResizableImage labelTitle = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"), 0, 0, buttonWidth * 2.0f, buttonHeight * 1.2f);
        labelTitle.setPosition(-labelTitle.getWidth() / 2.0f, height / 2.0f + buttonHeight / 2 - labelTitle.getHeight() / 2);

        AlignedLabel textlabelTitle = new AlignedLabel("SHOP", MainGame.getInstance().ivoryFont.createLabelStyle(), 0.0f, 0.0f, Align.center);
        textlabelTitle.setPosition(-textlabelTitle.getWidth() / 2.0f, buttonHeight / 2 + height / 2.0f * 0.98f);
        textlabelTitle.setName("labelTitle");

        // Starts off screen at x = -width, at the stage's vertical centre; AppUtils.slideLeftTo in
        // show() moves it into view.
        panelGroup = new SizedWidgetGroup(-width, (stage.getHeight() / 2.0f), width, height);
        panelGroup.addBackground(new TextureRegion(Assets.getInstance().getSkin().getRegion("panelT")));

        // Actors draw in the order added, so later ones cover earlier ones. The title and the
        // noADS badges come last so they sit on top of the columns.
        panelGroup.addActor(panelLeft);
        panelGroup.addActor(panelRight);
        panelGroup.addActor(iconleft);
        panelGroup.addActor(iconright);

        panelGroup.addActor(labelCristal3points);
        panelGroup.addActor(labelCristal3price);
        panelGroup.addActor(starleft);
        panelGroup.addActor(labelCristal1);
        panelGroup.addActor(labelXpCristal1);
        panelGroup.addActor(labelCristal1points);
        panelGroup.addActor(labelCristal1price);
        panelGroup.addActor(panelCenter);

        panelGroup.addActor(iconMiddle);

        panelGroup.addActor(buttonCristal1);
        panelGroup.addActor(buttonCristal3);

        panelGroup.addActor(starright);
        panelGroup.addActor(labelCristal3);
        panelGroup.addActor(labelXpCristal3);

        panelGroup.addActor(buttonCristal2);
        panelGroup.addActor(starmiddle);
        panelGroup.addActor(labelCristal2);
        panelGroup.addActor(labelXpCristal2);
        panelGroup.addActor(labelCristal2points);
        panelGroup.addActor(labelCristal2price);


        panelGroup.addActor(labelTitle);
        panelGroup.addActor(textlabelTitle);

        panelGroup.addActor(noads1);
        panelGroup.addActor(noads2);
    }

    /**
     * Nothing is released here; the stage and batch are disposed only when show() runs again.
     */
    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        // Each frame clears to transparent black, stretches the background over the full camera
        // viewport, then updates and draws the stage on top.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        batch.draw(backgroundRegion, -camera.viewportWidth / 2.0f, -camera.viewportHeight / 2.0f, camera.viewportWidth, camera.viewportHeight);

        batch.end();
        stage.act(delta);
        stage.draw();

        // The hardware back key is checked after drawing and leaves for the home screen, like the
        // close button.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
            MainGame.getInstance().showHome();
        }
    }

    @Override
    public void show() {
        // Hides the activity's banner while the shop is open.
        MainGame.getInstance().activity.setBannerVisible(false);
        // show() can run many times, so the previous stage and batch are disposed before being
        // replaced.
        if (stage != null) stage.dispose();
        if (batch != null) batch.dispose();
        stage = new Stage(new StretchViewport(Gdx.graphics.getHeight() * 1.6f, Gdx.graphics.getHeight()));
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        // Touches go to this stage, so only its actors react.
        Gdx.input.setInputProcessor(stage);

        // The background comes from the saved wall index, default 1.
        backgroundRegion = Assets.getInstance().getWallAtlas(preferences.getInt("wallselected", 1)).findRegion("background");
        // Needs the new stage for its size, and must come before the group is added and before
        // billing setup, whose callbacks write into its labels.
        buildLayout();
        stage.addActor(panelGroup);
        SoundManager.getInstance().playSound(SoundEffect.IN.name(), 5.0f);
        // Slides the panel from its off-screen start to the stage's horizontal centre.
        AppUtils.slideLeftTo(panelGroup, stage.getWidth() / 2.0f);
        // A square 9% of the stage height, placed half its size from the left edge and half its
        // size below the top.
        closeButton = new TouchButton(Assets.getInstance().getSkin(), "buttonClose", (stage.getHeight() * 0.09f / 2.0f), stage.getHeight() - (stage.getHeight() * 0.09f / 2.0f), stage.getHeight() * 0.09f, stage.getHeight() * 0.09f);
        closeButton.setName("buttonPaused");
        closeButton.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.5f);
                MainGame.getInstance().showHome();
                return false;
            }


        });
        stage.addActor(closeButton);
// Check if Premium
        if (!MainGame.getInstance().premium)
            MainGame.getInstance().billing.billingClient.startConnection(new BillingClientStateListener() {

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    MainGame.getInstance().premium = (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    MainGame.getInstance().premium = false;
                }
            });

        // Setup reports back to PurchaseHandler: onSetupFinished triggers the price query and
        // onPurchasesLoaded starts consumption.
        MainGame.getInstance().billing.setup(purchaseListener);
    }

    /**
     * Receives BillingManager callbacks and links each consumed purchase token back to its SKU so
     * the right reward is granted.
     */
    private class PurchaseHandler implements PurchaseListener {
        /**
         * Maps purchase token to SKU. An entry is added before consume() is called and removed
         * when its result arrives, so a token grants at most once per entry, and a result for an
         * unrecorded token grants nothing.
         */
        private final Map<String, String> consumingSkus = new HashMap<>();

        @Override
        public void onPurchasesLoaded(List<Purchase> purchasesList) {
            for (Purchase p : purchasesList) {

                // Matches product ids exactly; purchases of any other id are neither consumed nor
                // recorded.
                switch (p.getSku()) {

                    case "sku2500":
                        Log.d(TAG, "We have 2500. Consuming it.");
                        // The token is recorded before consume() so the entry already exists when
                        // onConsumed reports back.
                        consumingSkus.put(p.getPurchaseToken(), "sku2500");
                        MainGame.getInstance().billing.consume(p.getPurchaseToken());
                        break;
                    case "sku5000":
                        Log.d(TAG, "We have 5000. Consuming it.");
                        consumingSkus.put(p.getPurchaseToken(), "sku5000");
                        MainGame.getInstance().billing.consume(p.getPurchaseToken());
                        break;
                    case "sku25000":
                        Log.d(TAG, "We have 25000. Consuming it.");
                        consumingSkus.put(p.getPurchaseToken(), "sku25000");
                        MainGame.getInstance().billing.consume(p.getPurchaseToken());
                        break;

                }


            }
        }

        @Override
        public void onConsumed(String purchaseToken, int result) {
            Log.d(TAG, "Consumption finished. Result: " + result);

            Log.d(TAG, (result == BillingClient.BillingResponseCode.OK) ? "Consumption successful. Provisioning." : "Consumption not successful.");

            // The entry is removed whatever the result, so a failed consumption drops the token
            // until a later onPurchasesLoaded records that purchase again.
            String sku = consumingSkus.remove(purchaseToken);
            // A reward is granted only when consumption succeeded and the token was recorded by
            // onPurchasesLoaded.
            if (result == BillingClient.BillingResponseCode.OK && sku != null) {
                switch (sku) {
                    case "sku2500":
                        grantSku2500Reward();
                        break;
                    case "sku5000":
                        grantSku5000Reward();
                        break;
                    case "sku25000":
                        grantSku25000Reward();
                        break;
                }
            }


            Log.d(TAG, "End consumption flow.");
        }

        @Override
        public void onSetupFinished() {
            // Prices are fetched only after billing setup reports success through this callback.
            querySkuDetails();
        }

    }

}
