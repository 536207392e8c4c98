/*
 * Projects a world point at z = 0 through the camera to screen coordinates, with libGDX's
 * bottom-left origin and y pointing up.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class CameraUtils {
    public static Vector2 toScreen(OrthographicCamera camera, Vector2 world) {
        Vector3 vector = new Vector3(world, 0);
        camera.project(vector);
        return new Vector2(vector.x, vector.y);

    }
}
