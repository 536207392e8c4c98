/*
 * An Image that its constructor sizes and places, with (x, y) as the lower-left corner rather than
 * the centre that the button classes use; the overrides only delegate.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class FixedImage extends Image {

    public FixedImage(TextureRegion region, float x, float y, float width, float height) {
        super(region);
        super.setSize(width, height);
        super.setPosition(x, y);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x,y);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width,height);
    }

}
