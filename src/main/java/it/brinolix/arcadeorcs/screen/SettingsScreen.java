/*
 * Shows the settings panel: music and sound toggles saved to shared preferences, buttons that open
 * store, social, website and privacy pages or share the app, a credits dialog and a consent-form
 * button. Each call to show disposes and rebuilds the stage, sprite batch, panel and credits
 * dialog. The panel starts above the screen and slides down to the middle, and render draws the
 * chosen wallpaper behind the stage on every frame. Each link button hands its work to a new
 * thread, which posts a runnable back to the libGDX application thread, and that runnable starts
 * the Android intent. The close button and the Back key both return to the home screen.
 */
package it.brinolix.arcadeorcs.screen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.arcadeorcs.MainActivity;
import it.brinolix.arcadeorcs.MainGame;
import it.brinolix.arcadeorcs.helpers.AppUtils;
import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.SoundManager;
import it.brinolix.arcadeorcs.ui.AlignedLabel;
import it.brinolix.arcadeorcs.ui.CenteredWindow;
import it.brinolix.arcadeorcs.ui.IconButton;
import it.brinolix.arcadeorcs.ui.ResizableImage;
import it.brinolix.arcadeorcs.ui.SizedTextButton;
import it.brinolix.arcadeorcs.ui.SizedWidgetGroup;
import it.brinolix.arcadeorcs.ui.TouchButton;

public class SettingsScreen extends BaseScreen {

//Variables and instances--------------------------------------------------------------------------
    private final OrthographicCamera camera;
    /**
     * Created again on every show, after the previous one is disposed, and set as the input
     * processor, so it gets all touches while this screen is shown.
     */
    private Stage stage;
    /**
     * Wallpaper region taken from the atlas chosen by the wallselected preference; render draws it
     * before the stage.
     */
    private TextureRegion background;
    private SpriteBatch batch;
    /**
     * Credits window, built in show right after the panel. The credits button's listener reads
     * this field only when it is touched, so the field is already set by then.
     */
    private CenteredWindow dialog;
    /**
     * Rebuilt by buildMenu on every show, positioned above the stage and then slid into view.
     */
    private SizedWidgetGroup panel;

    //reference to the audio and other preferences instances
    private final SharedPreferences prefs;
    //reference to the assets loader
    private final Assets assets;
    /**
     * Used by showGdprDialog to post work to the Android UI thread.
     */
    private final MainActivity activity;

//Methods -----------------------------------------------------------------------------------------
    public SettingsScreen(Game game) {
        super(game);
        //initialize the orthographic camera for 2D drawings
        camera = new OrthographicCamera((float)Gdx.graphics.getHeight() * 1.6f, (float)Gdx.graphics.getHeight());
        // The camera keeps its default position at the origin, so its view spans from minus half
        // to plus half of each side. Render relies on this when it draws the background from
        // -viewportWidth/2. Example: a 1000-pixel-high screen gives a 1600 x 1000 view from (-800,
        // -500) to (800, 500).
        camera.update();
        //gets a reference to the Android activity and preferences through the MainGame Object
        activity = MainGame.getInstance().activity;
        prefs = MainGame.getInstance().getPreferences();
        //gets a reference to the assets
        assets = Assets.getInstance();
    }

    /**
     * Builds the panel and every control from the current stage size, so the stage must already
     * exist; show calls this right after creating it. Children are placed by offsets around zero,
     * negative to the left and below, so the panel's centre lines sit at x = 0 and y = 0.
     */
    private void buildMenu() {
      //calculates the total dimensions
        float panelWidth, panelHeight;
        // All panel sizes derive from the stage height, and the width keeps the same 1.6 ratio as
        // the stage. Example: stage height 1000 gives a 900 x 1440 panel, buttonSize 108 and
        // buttonWidth 270.
        panelHeight = stage.getHeight() * 0.9f;
        panelWidth = panelHeight * 1.6f;
        float buttonSize = panelHeight * 0.12f;
        float buttonWidth = buttonSize * 2.5f;
        //create the panel and set title text, background & buttons
        panel = new SizedWidgetGroup(stage.getWidth() / 2, stage.getHeight() + panelHeight,
                panelWidth,panelHeight);
        panel.addBackground(Assets.getInstance().getPanelAtlas().findRegion("paper"));
        //add title image
        float borderSize = panelHeight * 0.15f;
        // The image is 0.45 panel widths wide and starts at minus half that width, so it is
        // centred on x = 0. In the 1440-wide example it spans -324 to 324, with its bottom at 450
        // - 135 = 315.
        final ResizableImage imageLabel = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labeltitle"),
                -panelWidth*0.45f/2, panelHeight/2 - borderSize, panelWidth*0.45f, panelHeight * 0.2f);
        final AlignedLabel labelTitle = new AlignedLabel("SETTINGS", MainGame.getInstance().ivoryFont.createLabelStyle(),
                0, 0, Align.center);
        // Uses the label's own width and height, so the centre of the text lands at x = 0 and on
        // the panel's top edge, y = panelHeight/2 (450 in the example).
        labelTitle.setPosition(-labelTitle.getWidth() / 2, panelHeight/2 - labelTitle.getHeight() / 2);
        labelTitle.setName("labelTitle");
        //creates the check-boxes
        float xPos, yPos;
        // Gap between neighbouring icons in the bottom row: 135 for the example buttonSize of 108.
        float spacing = buttonSize * 1.25f;
        xPos = panelWidth * 0.4f;
        // Example: xPos = 576 and yPos = 450 - 194.4 = 255.6. This puts the music toggle at x 306
        // and the sound toggle at x 441, side by side near the top right.
        yPos = panelHeight/2 - buttonSize * 1.8f;
        //music check-box button
        final IconButton checkBoxMusic = new IconButton(Assets.getInstance().getSkin(), "music",
                xPos - buttonWidth, yPos, buttonSize, buttonSize);
        checkBoxMusic.setName("checkBoxMusic");
        // The saved state is restored before the listener is attached, so it plays no click and
        // writes nothing back. A missing key counts as enabled.
        checkBoxMusic.setChecked(prefs.getBoolean("musicenabled", true));
        checkBoxMusic.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // The new checked state drives both the sound manager and the saved preference, so
                // the two stay in step. Commit writes the preference synchronously before the
                // handler returns.
                boolean btnChecked = ((Button) actor).isChecked();
                if(btnChecked) {
                    SoundManager.getInstance().setMusicEnabled(true);
                }
                else {
                    SoundManager.getInstance().setMusicEnabled(false);
                }
                prefs.edit().putBoolean("musicenabled", btnChecked).commit();
            }
        });
        //sound check-box button
        final IconButton checkBoxSound = new IconButton(Assets.getInstance().getSkin(), "sound",
                xPos - (buttonSize * 1.25f), yPos, buttonSize, buttonSize);
        checkBoxSound.setName("checkBoxSound");
        // Same restore-then-listen order as the music toggle, stored under soundenabled.
        checkBoxSound.setChecked(prefs.getBoolean("soundenabled", true));
        checkBoxSound.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                boolean btnChecked = ((Button) actor).isChecked();
                if (btnChecked) {
                    SoundManager.getInstance().setSoundEnabled(true);
                } else {
                    SoundManager.getInstance().setSoundEnabled(false);
                }
                prefs.edit().putBoolean("soundenabled", btnChecked).commit();
            }
        });
        //more games button
        float moregSize = panelHeight * 0.25f;
        // Example: moregSize 250 gives a 375 x 250 image with its bottom edge at y -125.
        final ResizableImage moreGamesButton = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("moregame"),
                0, -moregSize/2, moregSize * 1.5f, moregSize);
        moreGamesButton.addListener(new ClickListener() {
            private void openStore() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio"));
                        MainGame.getInstance().activity.startActivity(intent);
                    }
                });
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Thread openStoreThread = new Thread(()-> openStore());
                openStoreThread.start();
                return true;
            }
        });
        final AlignedLabel labelMoreGames = new AlignedLabel("More Games", MainGame.getInstance().
                creamFont.createLabelStyle(), 0, 0, Align.center);
        // Centres the label horizontally over the more-games image and raises it by 2.5 of its own
        // heights.
        labelMoreGames.setPosition(moreGamesButton.getX() + moreGamesButton.getWidth() / 2 - labelMoreGames.getWidth()/2,
                labelMoreGames.getHeight() * 2.5f);
        labelMoreGames.setName("labelMore");
        //creates other buttons
        yPos = -panelHeight / 2 + buttonSize * 1.5f;
        // The bottom-row icons step leftward from iconX by spacing. Example: yPos = -450 + 162 =
        // -288, with the facebook, share and website icons at x 513, 378 and 243.
        float iconX = panelWidth * 0.45f - spacing;
        //facebook button
        final IconButton buttonFace = new IconButton(Assets.getInstance().getSkin().getRegion("buttonfacebook"),
                Assets.getInstance().getSkin().getRegion("button1P"), iconX, yPos, buttonSize, buttonSize);
        buttonFace.setName("buttonFace");
        buttonFace.addListener(new InputListener() {
            private void openLink(IconButton button) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.facebook.com/example-studio"));
                        MainGame.getInstance().activity.startActivity(intent);
                        // Runs inside the same posted runnable, after startActivity has returned.
                        button.press();
                    }
                });
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // buttonFace is final, so the lambda can capture it and pass it to openLink.
                Thread openLinkThread = new Thread(() -> openLink(buttonFace));
                openLinkThread.start();
                return true;
            }
        });
        //share button
        final IconButton buttonShare = new IconButton(Assets.getInstance().getSkin().getRegion("button1share"),
                Assets.getInstance().getSkin().getRegion("button1P"), iconX - spacing, yPos, buttonSize, buttonSize);
        buttonShare.setName("buttonShare");
        buttonShare.addListener(new InputListener() {
            private void shareApp(IconButton button) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the activity, a title and the store page link to
                        // AppUtils.shareText.
                        AppUtils.shareText(MainGame.getInstance().activity, "Arcade Orcs",
                                "https://play.google.com/store/apps/details?id=com.example.arcadeorcs");
                        button.press();
                    }
                });
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Thread shareAppThread = new Thread(() -> shareApp(buttonShare));
                shareAppThread.start();
                return true;
            }
        });
        //website button
        final IconButton buttonLogo = new IconButton(Assets.getInstance().getSkin().getRegion("buttonlogo"),
                Assets.getInstance().getSkin().getRegion("button1P"), iconX - spacing * 2f, yPos, buttonSize, buttonSize);
        buttonLogo.setName("buttonLogo");
        buttonLogo.addListener(new InputListener() {
            private void openSite(IconButton button) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.studio.example"));
                        MainGame.getInstance().activity.startActivity(intent);
                        button.press();
                    }
                });
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Thread openSiteThread = new Thread(() -> openSite(buttonLogo));
                openSiteThread.start();
                return true;
            }
        });
        //privacy policy
        float ppSize = 6.3f * buttonSize * 0.5f;
        final ResizableImage privacyButton = new ResizableImage(Assets.getInstance().getPanelAtlas().findRegion("labelPrivacy"),
                -ppSize/2, -panelHeight / 2 + buttonSize * 1.1f, ppSize, buttonSize * 0.6f);
        privacyButton.setName("buttonPrivacy");
        privacyButton.addListener(new InputListener() {
            private void openPrivacy() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://www.studio.example/index.php/privacy.html"));
                        MainGame.getInstance().activity.startActivity(intent);
                    }
                });
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Thread openPrivacyThread = new Thread(()->openPrivacy());
                openPrivacyThread.start();
                return true;
            }
        });
        //create a back window
        ResizableImage backWindow = new ResizableImage(Assets.getInstance().getSkin().getRegion("backwindow"),
                -panelWidth*0.35f, -panelHeight*0.25f, panelWidth*0.25f, panelHeight*0.5f);
        //rate us button
        SizedTextButton buttonRate = new SizedTextButton("RATE US", Assets.getInstance().getSkin(),
                "buttonRedHorizontal", backWindow.getX(), backWindow.getY(), buttonWidth, buttonSize);
        // The rate, credits and GDPR buttons are centred across the back window and stacked by
        // their own height: rate 2.25 heights above the window's bottom, credits 0.75 heights
        // above it, and GDPR one height below it. The x and y given to the constructor are
        // replaced here. Example: a window at x -504 and 360 wide gives the buttons x = -459.
        buttonRate.setPosition(backWindow.getX() + backWindow.getWidth() / 2 - buttonRate.getWidth() / 2,
                backWindow.getY() + buttonRate.getHeight() * 2.25f);
        buttonRate.setName("buttonRate");
        buttonRate.addListener(new ClickListener() {
            private void openStore() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.arcadeorcs"));
                        MainGame.getInstance().activity.startActivity(intent);
                    }
                });
            }

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                Thread openStoreThread = new Thread(()-> openStore());
                openStoreThread.start();
                return true;
            }
        });
        //credits button
        SizedTextButton buttonCredits = new SizedTextButton("CREDITS", Assets.getInstance().getSkin(),
                "default", backWindow.getX(), backWindow.getY(), buttonWidth, buttonSize);
        buttonCredits.setPosition(backWindow.getX() + backWindow.getWidth() / 2 - buttonCredits.getWidth() / 2,
                backWindow.getY() + buttonCredits.getHeight() * 0.75f);
        buttonCredits.setName("buttonCredits");
        buttonCredits.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // Opens the dialog built in show. The modal flag stops touches from reaching the
                // panel behind it until the close button clears the flag.
                dialog.setModal(true);
                dialog.setVisible(true);
                return true;
            }
        });
        //gdpr button
        SizedTextButton buttonGDPR = new SizedTextButton("EU-GDPR", Assets.getInstance().getSkin(),
                "default", backWindow.getX(), backWindow.getY(), buttonWidth, buttonSize);
        buttonGDPR.setPosition(backWindow.getX() + backWindow.getWidth() / 2 - buttonGDPR.getWidth() / 2,
                backWindow.getY() - buttonGDPR.getHeight());
        buttonGDPR.setName("buttonGDPR");
        buttonGDPR.addListener(new ClickListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // The consent form is started on the Android UI thread; see showGdprDialog.
                showGdprDialog();
                return true;
            }
        });
        // Shown only while the euarea preference is true. A missing key counts as true, so the
        // button is visible by default.
        buttonGDPR.setVisible(prefs.getBoolean("euarea", true));
        //ok button
        final TouchButton buttonOk = new TouchButton(Assets.getInstance().getSkin(), "buttonClose",
                0, -panelHeight / 2 + buttonSize / 2, buttonSize, buttonSize);
        buttonOk.setName("buttonOk");
        buttonOk.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // Starts sliding the panel back up until its centre reaches the stage's top edge,
                // then switches to the home screen without waiting for the slide to finish.
                AppUtils.slideDownToY(panel, stage.getHeight());
                MainGame.getInstance().showHome();
                return true;
            }
        });
        //adds all elements to the panel
        panel.addActor(imageLabel);
        panel.addActor(labelTitle);
        panel.addActor(checkBoxMusic);
        panel.addActor(checkBoxSound);
        panel.addActor(labelMoreGames);
        panel.addActor(moreGamesButton);
        panel.addActor(backWindow);
        panel.addActor(buttonShare);
        panel.addActor(buttonFace);
        panel.addActor(buttonLogo);
        panel.addActor(privacyButton);
        panel.addActor(buttonRate);
        panel.addActor(buttonCredits);
        panel.addActor(buttonGDPR);
        panel.addActor(buttonOk);
    }

//Procedure building the credits dialog window-----------------------------------------------------
    private void buildCreditsDialog() {
        //creates dialog window
        float dialogHeight = stage.getHeight() * 3f/4f;
        // Example: a 1000-high stage gives a 1125 x 750 dialog with 75-pixel buttons. Children
        // here use coordinates from 0 up to the dialog's width and height, not offsets around
        // zero.
        float dialogWidth = dialogHeight * 1.5f;
        float buttonSize = dialogHeight/10;
        dialog = new CenteredWindow("", Assets.getInstance().getSkin(), "dialog",
                stage.getWidth()/2, stage.getHeight()/2, dialogWidth, dialogHeight);
        dialog.setName("windowsInf");
        //creates the title and the ok button
        AlignedLabel dialogTitle = new AlignedLabel("CREDITS", MainGame.getInstance().ivoryFont.createLabelStyle(),
                0, 0, Align.center);
        // Centres the title horizontally and lays it along the dialog's top edge, using the
        // label's measured size.
        dialogTitle.setPosition(dialogWidth /2-dialogTitle.getWidth()/2, dialogHeight-dialogTitle.getHeight());
        dialogTitle.setAlignment(Align.center);
        dialogTitle.setName("title");
        final TouchButton buttonOk = new TouchButton(Assets.getInstance().getSkin(), "buttonClose",
                dialogWidth/2, buttonSize, buttonSize, buttonSize);
        buttonOk.setName("buttonOk");
        buttonOk.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                // Clearing the modal flag before hiding lets the settings panel receive touches
                // again.
                dialog.setModal(false);
                dialog.setVisible(false);
                return true;
            }
        });
        //creates label for credits information
        String creditsInfo;
        // Each entry ends with a newline, so the label shows one entry per line.
        creditsInfo = "Music-Sound:\n";
        creditsInfo += "www.freesound.org\n";
        creditsInfo += "Grafics:\n";
        creditsInfo += "https://www.vecteezy.com\n";
        creditsInfo += "https://craftpix.net\n";
        AlignedLabel labelCredits = new AlignedLabel(creditsInfo,
                MainGame.getInstance().amberFont.createLabelStyle(), 0, 0, Align.center);
        // The label box is centred in the dialog by its measured size first, and then its text is
        // left-aligned inside that box.
        labelCredits.setPosition(dialogWidth /2-labelCredits.getWidth()/2, dialogHeight/2 - labelCredits.getHeight()/2);
        labelCredits.setAlignment(Align.left);
        //adds all to the windows
        dialog.addActor(dialogTitle);
        dialog.addActor(labelCredits);
        dialog.addActor(buttonOk);
    }

    /**
     * Opens the consent form from the Android UI thread. Any exception thrown while posting is
     * caught and ignored, so the settings screen carries on unchanged.
     */
    private void showGdprDialog() {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This already runs on the UI thread, where runOnUiThread runs its
                        // runnable at once instead of queueing it.
                        MainGame.getInstance().activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MainGame.getInstance().activity.showConsentFormNow();
                            }
                        });
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Nothing is released here. The stage and batch stay alive until the next show disposes and
     * replaces them.
     */
    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        // Clears to fully transparent black before the background is drawn over the whole view.
        Gdx.gl.glClearColor( 0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        batch.begin();
        // Fills the camera view, from its lower-left corner to its upper-right corner, with the
        // wallpaper.
        batch.draw(background, -camera.viewportWidth / 2, -camera.viewportHeight / 2,
                camera.viewportWidth, camera.viewportHeight);
        batch.end();
        // Acting before drawing advances actions such as the panel's slide, so each frame draws
        // the current positions.
        stage.act(delta);
        stage.draw();
        // isKeyJustPressed is true only on the first frame of a press, so a held Back key triggers
        // showHome once.
        if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
            MainGame.getInstance().showHome();
        }
    }

    @Override
    public void show() {
        // Hides the ad banner while this screen is shown.
        MainGame.getInstance().activity.setBannerVisible(false);
        // Both are null on the first show. On later shows, the old stage and batch are disposed
        // before new ones replace them.
        if (stage != null) stage.dispose();
        if (batch != null) batch.dispose();
        stage = new Stage(new StretchViewport((float)Gdx.graphics.getHeight() * 1.6f,
                (float)Gdx.graphics.getHeight()));
        batch = new SpriteBatch();
        // The batch draws with this screen's camera, while the stage uses its own stretch viewport
        // of the same 1.6 ratio.
        batch.setProjectionMatrix(camera.combined);
        Gdx.input.setInputProcessor(stage);
        // A missing wallselected preference selects atlas 1.
        background = Assets.getInstance().getWallAtlas(prefs.getInt("wallselected", 1)).findRegion("background");
        buildMenu();
        stage.addActor(panel);
        //plays the entry sound
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.IN.name(), 5.0f);
        //slides the panel down into view
        AppUtils.slideDownTo(panel, stage.getHeight()/2);
        // Built after buildMenu, because the credits button's listener opens this dialog.
        buildCreditsDialog();
        // Stays hidden until the credits button is pressed.
        dialog.setVisible(false);
        // The true argument makes contains compare by reference. The dialog is added after the
        // panel, so it is drawn above it.
        if(stage.getActors().contains(dialog, true)==false) {
            stage.addActor(dialog);
        }
    }
}
