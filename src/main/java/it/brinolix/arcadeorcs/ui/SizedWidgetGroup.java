/*
 * A WidgetGroup whose reported width and height are the values passed to the constructor, whatever
 * setSize does later. It can also add a background image centred on the group's position.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class SizedWidgetGroup extends WidgetGroup {
    private float x, y;
    private float width, height;
    private float cachedOriginX, cachedOriginY;

    public SizedWidgetGroup(float x, float y, float width, float height) {
        super();
        super.setSize(width, height);
        super.setPosition(x, y);
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public Actor getActorByName(String name) {
        return this.findActor(name);
    }

    public void addBackground(TextureRegion backgroundTexture) {
        Image background = new Image(backgroundTexture);
        background.setSize(width, height);
        // super.getOriginX is called directly, which skips this class's shifted origin; with the
        // default origin of 0, the background spans -width/2 to width/2 around the group's
        // position.
        background.setPosition(super.getOriginX()-width/2, super.getOriginY()-height/2);
        this.addActor(background);
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public float getOriginX() {
        float base = super.getOriginX();
        // The reported origin is shifted by half the size, so width 400 with a base origin of 0
        // gives -200.
        cachedOriginX = base - width/2;
        return cachedOriginX;
    }

    @Override
    public float getOriginY() {
        float base = super.getOriginY();
        cachedOriginY = base - height/2;
        return cachedOriginY;
    }

    @Override
    public float getWidth() {
        return width;
    }

}
