/*
 * A horizontal bar actor built from sprites whose coordinates are fixed at construction. The
 * actor's own position and size are never read, so the bar is placed only through the constructor
 * arguments. setValue turns a value into a fill width, and draw applies that width each frame.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws a background, a fill whose width follows setValue, and optional end caps. The caps are
 * present only when capTexture is non-null.
 */
public class LifeBar extends Actor {
    private Sprite leftSprite;
    private Sprite rightSprite;
    private float totalWidth;
    public int value;
    public int maxValue;

    private Sprite background;
    private Sprite  fill;

    private float x;
    private float y;
    private float pixelsPerUnit;
    private float barWidth;
    private float barHeight;
    private float fillWidth;

    public LifeBar(TextureRegion capTexture, TextureRegion fillTexture, TextureRegion backgroundTexture,
                   int max_value, float x, float y, float totalWidth, float heigth) {

        if (capTexture != null) {
            leftSprite = new Sprite(capTexture);
            // Each cap is a square 1.2 times the bar height, shifted left by half the height and
            // down by a tenth of it, so it is vertically centred on the bar end: with height 10
            // the left cap spans x-5 to x+7 and y-1 to y+11.
            leftSprite.setPosition(x - heigth / 2, y - 0.2f * heigth / 2);
            leftSprite.setSize(1.2f * heigth, 1.2f * heigth);

            rightSprite = new Sprite(capTexture);
            rightSprite.setPosition(x + totalWidth - heigth / 2, y - 0.2f * heigth / 2);
            rightSprite.setSize(1.2f * heigth, 1.2f * heigth);

            this.totalWidth = totalWidth;
        }

        // value starts at the maximum, but the visible fill has zero width until setValue is
        // called.
        maxValue = max_value;
        value = max_value;

        background = new Sprite(backgroundTexture);
        background.setPosition(x, y);
        background.setSize(totalWidth, heigth);

        fill = new Sprite(fillTexture);
        fill.setPosition(x, y);
        fill.setSize(0.01f, heigth);

        this.x = x;
        this.y = y;
        // This is the width per unit of value: totalWidth 200 and max_value 50 give 4. max_value
        // must be non-zero, because float division by 0 gives infinity.
        pixelsPerUnit = totalWidth / max_value;
        barWidth = totalWidth;
        barHeight = heigth;

        fillWidth = 0;

    }

    public void setValue(int value) {

        // With 4 per unit, a value of 30 gives 120, and anything at or above maxValue is capped to
        // the full bar width.
        fillWidth = value * pixelsPerUnit;

        if (value >= maxValue) fillWidth = maxValue * pixelsPerUnit;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        background.draw(batch);

        // The fill width is reapplied from fillWidth on every frame, which is how setValue takes
        // effect; the caps are drawn last, so they sit on top of the fill.
        fill.setSize(fillWidth, barHeight);
        fill.draw(batch);

        if (leftSprite != null & rightSprite != null) {
            leftSprite.draw(batch);
            rightSprite.draw(batch);
        }

    }

}
