/*
 * A Table that shows progress as a ring drawn into a Pixmap on the CPU and uploaded to one
 * texture, which every later call reuses. setProgress turns a fraction into a fan of triangles
 * around the centre, cuts out the middle to leave a ring ringThickness pixels wide, and shows the
 * result as a semi-transparent Image.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class PieProgress extends Table {

    private Table sliceTable;
    private TextureRegionDrawable cachedDrawable;
    private float alpha = .5f;
    private final boolean clockwise;
    private final int ringThickness;

    public PieProgress(boolean clockwise, int ringThickness) {
        this.clockwise = clockwise;
        this.ringThickness = ringThickness;
        sliceTable = new Table();
        sliceTable.setPosition(0, 0);
        this.addActor(sliceTable);
    }

    private float toAngle(float percentage) {
        // The sector covers the share not yet reached: 0.25 gives 270 clockwise and -270
        // otherwise, and the sign sets the direction.
        return !clockwise ? (percentage * 360 - 360) : 360 - (percentage * 360);
    }

    private int segmentCount(float angle) {
        // Larger angles get more triangles, growing faster than linearly: 270 degrees gives 203
        // triangles, and 0 degrees still gives 1.
        return Math.max(1, (int) (42 * (float) Math.cbrt(Math.abs(angle)) * (Math.abs(angle) / 360)));
    }

    private Drawable drawSlice(float percentage) {
        // For values outside 0 to 1 this returns null, and setProgress then shows an Image with no
        // drawable.
        if (percentage > 1f || percentage < 0f) return null;

        float r = Math.min(this.getWidth() / 2, this.getHeight() / 2);
        float angle = toAngle(percentage);
        int segments = segmentCount(angle);

        Pixmap pix = new Pixmap((int) this.getWidth(), (int) this.getHeight(), Pixmap.Format.RGBA8888);
        float step = (angle / 360 * MathUtils.PI * 2) / segments;

        try {
            float cos = MathUtils.cos(step);
            float sin = MathUtils.sin(step);
            float newX;
            float newY;
            // The start vector (0, -r) points to the top because Pixmap's y axis runs downward;
            // each pass rotates it by step using the rotation matrix and fills the triangle
            // between the centre and the old and new points.
            float x = r * MathUtils.cos(MathUtils.PI / 2);
            float y = r * MathUtils.sin(-MathUtils.PI / 2);

            pix.setColor(this.getColor());
            for (int i = 0; i < segments; i++) {
                newX = cos * x - sin * y;
                newY = sin * x + cos * y;
                pix.fillTriangle((int) this.getWidth() / 2, (int) this.getHeight() / 2,
                        (int) (this.getWidth() / 2 + x), (int) (this.getHeight() / 2 + y),
                        (int) (this.getWidth() / 2 + newX), (int) (this.getHeight() / 2 + newY));
                x = newX;
                y = newY;
            }

            // With blending off, the transparent circle overwrites the sector instead of mixing
            // with it, and this hollows out the centre.
            pix.setBlending(Pixmap.Blending.None);
            pix.setColor(0, 0, 0, 0);
            pix.fillCircle((int) (this.getWidth() / 2), (int) (this.getHeight() / 2),
                    (int) Math.min(this.getWidth() / 2, this.getHeight() / 2) - ringThickness);

            if (cachedDrawable == null) {
                cachedDrawable = new TextureRegionDrawable(new TextureRegion(new Texture(pix)));
            } else {
                // Later calls redraw into the first texture, which keeps the size the widget had
                // on that first call.
                cachedDrawable.getRegion().getTexture().draw(pix, 0, 0);
            }

            return cachedDrawable;
        } finally {
            pix.dispose();
        }
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setProgress(float progress) {
        sliceTable.clear();
        Image slice = new Image(drawSlice(progress));
        // The sector colour comes from the table's colour, but alpha is applied through the Image,
        // so setAlpha only affects later setProgress calls.
        slice.setColor(1f, 1f, 1f, alpha);
        sliceTable.addActor(slice);
    }
}
