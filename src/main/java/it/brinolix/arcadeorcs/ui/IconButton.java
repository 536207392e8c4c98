/*
 * An ImageButton, built from normal and pressed images or from a skin style, that its constructors
 * size and centre on the given (x, y); press() lets code trigger its listeners without a real
 * touch.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class IconButton extends ImageButton {

    private float x, y, right, top;

    public IconButton(TextureRegion texture, TextureRegion pressedTexture, float x, float y, float width, float height) {
        super(new TextureRegionDrawable(texture), new TextureRegionDrawable(pressedTexture));

        this.x = x;
        this.y = y;
        right = x+width;
        top = y+height;

        super.setSize(width, height);
        // Subtracting half the size centres the button on (x, y): x=100 with width 40 puts the
        // left edge at 80.
        super.setPosition(x-width/2, y-height/2);
    }

    public IconButton(Skin skin, String styleName, float x, float y, float width, float height) {
        super(skin, styleName);

        this.x = x;
        this.y = y;
        right = x+width;
        top = y+height;

        super.setSize(width, height);
        super.setPosition(x-width/2, y-height/2);
    }

    /**
     * This constructor leaves size and position at ImageButton's defaults.
     */
    public IconButton(Drawable drawable) {
        super(drawable);
    }

    public void press() {

        // Only a touchUp event is fired, with no touchDown before it, so listeners that react only
        // to touchDown see nothing.
        InputEvent e = new InputEvent();
        e.setType(InputEvent.Type.touchUp);
        fire(e);

    }

}
