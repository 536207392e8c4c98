/*
 * A Label that starts hidden; each flash call shows new text and hides the label again after delay
 * seconds, which is 2 unless setDelay is called.
 */
package it.brinolix.arcadeorcs.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Timer;

public class TimedLabel extends Label {

    private String text = "";
    private float x,y;
    private int delay;
    private Timer.Task hideTask;

    public TimedLabel(CharSequence text, LabelStyle style, float x, float y, int align) {
        super(text, style);
        super.setPosition(x, y);
        super.setAlignment(align);
        this.x = x;
        this.y = y;
        delay = 2;
        setVisible(false);
    }

    /**
     * The new delay affects only flashes started after this call.
     */
    public void setDelay(int d) {
        delay = d;
    }

    public void flash(String text) {
        super.setVisible(true);
        super.setText(text);
        // An earlier flash's pending task is cancelled, so it cannot hide this flash before its
        // own delay ends.
        if (hideTask != null) hideTask.cancel();
        // This overload repeats indefinitely with a 0-second interval, so the task cancels itself
        // after it has hidden the label once.
        hideTask = Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                TimedLabel.super.setVisible(false);
                cancel();
            }
        }, delay, 0);
    }

    public void setText(String text) {
        super.setText(text);
    }
}
