/*
 * Builds a scene2d Window of the given size, placed so that (x, y) is its center instead of its
 * lower-left corner.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

/** A window whose position is given by its center point. */
public class CenteredWindow extends Window {



    public CenteredWindow(String title, Skin skin, String styleName,
                          float x, float y, float width, float height) {
        super(title, skin, styleName);
        super.setSize(width,height);
        // setPosition takes the lower-left corner, so half the size is subtracted: x=400 with
        // width=200 gives a left edge of 300.
        super.setPosition(x - width/2, y - height/2);
    }

    /**
     * Centers the window the same way, but takes its look from the given WindowStyle rather than
     * from a skin style name.
     */
    public CenteredWindow(String title, WindowStyle style,
                          float x, float y, float width, float height) {
        super(title, style);
        super.setSize(width,height);
        super.setPosition(x - width/2, y - height/2);

    }
}
