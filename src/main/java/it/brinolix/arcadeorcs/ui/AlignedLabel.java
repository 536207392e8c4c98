/*
 * A Label that takes its position and text alignment in one constructor call; getText and setText
 * only pass through to Label.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class AlignedLabel extends Label {

    private String text = "";
    private float x,y;

    public AlignedLabel(CharSequence text, LabelStyle style, float x, float y, int align) {
        super(text, style);
        // The position is the label's lower-left corner, while align places the text inside the
        // label's own bounds.
        super.setPosition(x, y);
        super.setAlignment(align);
        this.x = x;
        this.y = y;
    }

    @Override
    public com.badlogic.gdx.utils.StringBuilder getText() {
        return super.getText();
    }

    public void setText(String text) {
        super.setText(text);
    }

}
