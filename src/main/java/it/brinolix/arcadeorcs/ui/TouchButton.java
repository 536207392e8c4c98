/*
 * A skin-styled Button centred on the given point. It has its own hit test for raw touch
 * coordinates and methods that fire synthetic press or release events to its listeners.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;

public class TouchButton extends Button {

    private float width, height;
    private float x, y, right, top;

    /**
     * This is shared by every TouchButton, so one accepted hit blocks hits on all of them for 100
     * ms.
     */
    private static long lastTouchTime = 0;

    public TouchButton(Skin skin, String styleName, float x, float y, float w, float h) {

        this.setSkin(skin);
        this.setStyle(skin.get(styleName, Button.ButtonStyle.class));

        width = w;
        height = h;
        this.x = x;
        this.y = y;
        right = x+width;
        top = y+height;

        super.setSize(width, height);
        super.setPosition(x-w/2, y-h/2);

    }

    public boolean isHit(Vector3 touch) {
        float convX = touch.x, convY = touch.y;
        // The box uses the constructor's centre and size, not the current position, so later
        // setPosition calls do not move it; edge points are excluded.
        if (convX > x - width / 2 && convX < right - width / 2
                && convY > y - height / 2 && convY < top - height / 2) {

            // A hit within 100 ms of the last accepted one returns false and leaves the stored
            // time unchanged.
            if ((TimeUtils.millis() - lastTouchTime)>(100)) {

                lastTouchTime = TimeUtils.millis();

                return true;

            } else return false;

        } else return false;
    }

    /**
     * Fire only press events for registered listeners on button
     */
    public void pressDown() {

        // The event carries no stage coordinates or pointer, so listeners see the default values.
        InputEvent e = new InputEvent();
        e.setType(InputEvent.Type.touchDown);
        fire(e);

    }

    /**
     * Fire only release events for registered listeners on button
     */
    public void release() {

        InputEvent e = new InputEvent();
        e.setType(InputEvent.Type.touchUp);
        fire(e);

    }

}
