/*
 * Vector helpers for distances and for mapping screen pixels into camera world coordinates.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class VectorUtils {

    public static float distance(Vector2 vector2, Vector2 other){
        return (new Vector2(vector2.x,vector2.y).sub(other)).len();
    }

    /**
     * Unprojects the screen point x pixels right of screen center, at half height, and keeps only
     * the world x. On a 1080-wide screen, x=100 becomes screen x 640.
     */
    public static float screenToWorldX(OrthographicCamera camera, float x) {
        Vector2 translate = new Vector2(Gdx.graphics.getWidth() / 2, Gdx.graphics.getHeight() / 2);
        translate.sub(new Vector2(-x, 0));
        Vector3 pos = new Vector3(translate, 0);
        camera.unproject(pos);
        return (new Vector2(pos.x,pos.y)).x;
    }

}
