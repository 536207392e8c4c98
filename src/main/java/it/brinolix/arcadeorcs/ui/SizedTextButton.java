/*
 * A TextButton built from a skin style, sized in the constructor and centred on the given (x, y)
 * by subtracting half its width and half its height.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class SizedTextButton extends TextButton {

    public SizedTextButton(String text, Skin skin, String style, float x, float y, float width, float heigth) {
        super(text, skin, style);

        super.setSize(width, heigth);
        super.setPosition(x-width/2, y-heigth/2);

    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }
}
