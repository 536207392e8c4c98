/*
 * Generates one bitmap font from fonts/<name>.ttf at a pixel size and colour, with an outline only
 * when a border colour is given. The generator is disposed right after use because the produced
 * font doesn't need it. Label styles made later all share that font.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class FontStyle {

    private BitmapFont font;

    private int size;
    private int borderWidth;

    private Label.LabelStyle labelStyle;

    public FontStyle(String name, int size, Color color, Color borderColor,
                     int borderWidth) {
        FreeTypeFontGenerator gen = new FreeTypeFontGenerator(
                Gdx.files.internal("fonts/" + name + ".ttf"));
        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
        this.size = size;
        param.size = size;
        param.color = color;
        this.borderWidth = borderWidth;
        if (borderColor != null) {
            param.borderColor = borderColor;
            param.borderWidth = this.borderWidth;
        }
        font = gen.generateFont(param);
        gen.dispose();
    }

    public Label.LabelStyle createLabelStyle() {
        // Each call makes a new style and overwrites the stored one, but every style points at the
        // same font.
        labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        return labelStyle;
    }

    public int getHalfSize() {
        // Integer division, so a size of 25 gives 12.
        return size / 2;
    }
}
