/*
 * An Image that copies its latest size into the public width and height fields, which the
 * five-argument constructor and each setSize call set; the one-argument constructor leaves the
 * size to Image.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class ResizableImage extends Image {

    public float width, height;

    public ResizableImage(TextureRegion region) {
        super(region);
    }

    public ResizableImage(TextureRegion region, float x, float y, float width, float height) {
        super(region);
        super.setSize(width, height);
        super.setPosition(x, y);
        this.width = width;
        this.height = height;
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x,y);
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        super.setSize(width,height);
    }
}
