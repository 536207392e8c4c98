/*
 * Cuts one atlas region into a grid of equal frames and plays them once as an animation centred on
 * a fixed position. Each draw advances the time, picks the key frame and fades the sprite after
 * three seconds.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AnimatedSprite {
    protected TextureRegion currentRegion;
    protected float height;
    protected float width;
    protected float posX;
    protected float posY;
    protected Object[] frames;
    protected Animation animation;
    protected float stateTime;
    public float alpha;
    public boolean active;

    public AnimatedSprite(OrthographicCamera camera, TextureAtlas.AtlasRegion atlasRegion, int rows, int cols,
                          float width, float height, float x, float y) {
        posX = x;
        posY = y;
        this.width = VectorUtils.screenToWorldX(camera, width);
        this.height = VectorUtils.screenToWorldX(camera, height);

        alpha = 1;
        active = true;

        // Cell size is the region size divided by the grid, and frames are stored row by row. With
        // 2 rows and 3 columns, cells[1][0] becomes frame index 3.
        TextureRegion[][] cells = atlasRegion.split(atlasRegion.getRegionWidth() / cols,
                atlasRegion.getRegionHeight() / rows);
        int index = 0;
        frames = new TextureRegion[cols * rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                frames[index++] = cells[i][j];
            }
        }
        // Each frame lasts 0.02 s. Since getKeyFrame is called without looping, the last frame
        // stays once stateTime passes frames × 0.02.
        animation = new Animation(0.02F, frames);
    }

    public void draw(SpriteBatch batch, float dt) {
        stateTime += dt;
        currentRegion = (TextureRegion) animation.getKeyFrame(stateTime, false);
        Sprite sprite = new Sprite(currentRegion);

        // The fade is per draw call, not per second: from alpha 1 it reaches 0 after 250 draws.
        if (stateTime > 3) {
            alpha -= 0.004f;
        }

        sprite.setAlpha(alpha);
        // Offsetting by half the size puts posX, posY at the sprite's centre.
        sprite.setPosition(posX - width / 2, posY - height / 2);
        sprite.setSize(width, height);
        sprite.draw(batch);
    }
}
