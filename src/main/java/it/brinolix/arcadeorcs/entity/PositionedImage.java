/*
 * Builds a scene2d Image from a texture region, setting its width and height first and then
 * placing it at tx, ty.
 */
package it.brinolix.arcadeorcs.entity;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class PositionedImage extends Image {
    public PositionedImage(TextureRegion textureRegion, float tx, float ty, float width, float height) {
        super(textureRegion);
        super.setSize(width, height);
        super.setPosition(tx, ty);
    }
}
