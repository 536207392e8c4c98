/*
 * Wraps a Window that shows one centred text label and a close button, which hides the window when
 * touched. Callers add getActor() to a stage and then drive it through setLabelText, setVisible
 * and setModal, each of which forwards to the window or the label.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import it.brinolix.arcadeorcs.helpers.Assets;
import it.brinolix.arcadeorcs.helpers.FontStyle;
import it.brinolix.arcadeorcs.helpers.SoundManager;

public class MessageDialog {

    private Window window;
    private float x, y;
    private float width, height;

    private AlignedLabel label;

    public MessageDialog(float x, float y, float width, float height, FontStyle labelFont) {

        TextureRegionDrawable dialogTexture = new TextureRegionDrawable(
                Assets.getInstance().getPanelAtlas().findRegion("message"));
        // The title uses libGDX's default BitmapFont in white, and the panel atlas's message
        // region is the background; the title string is empty.
        Window.WindowStyle dialogStyle = new Window.WindowStyle(new BitmapFont(), Color.WHITE, dialogTexture);
        window = new  CenteredWindow("", dialogStyle, x, y, width, height);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        label = new AlignedLabel("", labelFont.createLabelStyle(),
                0,0, Align.center);

        // Positions here are relative to the window, so the label's lower-left corner goes to the
        // window's middle.
        label.setPosition(width/2, height/2);
        label.setName("labelFont");
        window.addActor(label);

        // TouchButton centres itself on the given point, so the button sits horizontally centred
        // and 10% of the window's height up from its bottom, as a square whose side is 20% of that
        // height.
        TouchButton okButton = new TouchButton(Assets.getInstance().getSkin(), "buttonClose",
                window.getWidth()/2, window.getHeight()*0.1f,
                window.getHeight()*0.2f, window.getHeight()*0.2f );
        okButton.setName("buttonOk");
        okButton.addListener(new InputListener(){
            @Override
            public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.5f);
                window.setVisible(false);
                return true;
            }
        });
        window.addActor(okButton);

    }

    public Actor getActor() {
        return window;
    }

    public void setModal(boolean isModal) {
        window.setModal(isModal);
    }

    public void setLabelText(String txt) {
        label.setText(txt);
    }

    public void setVisible(boolean visible) {
        window.setVisible(visible);
    }

}
