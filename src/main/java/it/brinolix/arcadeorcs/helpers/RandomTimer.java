/*
 * Fires at random intervals between minSeconds and maxSeconds after start(). Once fired, it
 * reports true until setActive(false) is called. Each firing schedules the next deadline.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.TimeUtils;

public class RandomTimer {

    private int minSeconds;
    private int maxSeconds;
    private long startTime;
    private long nextTime;
    private boolean active;

    public RandomTimer(int min, int max) {
        minSeconds = min;
        maxSeconds = max;
    }

    /**
     * Deadlines are measured from startTime, and MathUtils.random includes both bounds. With min
     * 2, max 5 and a draw of 3, the first trigger comes after 3000 ms. The next deadline is that
     * elapsed time plus 2000 to 5000 ms.
     */
    public boolean isTriggered(){
        if (TimeUtils.timeSinceMillis(startTime) > nextTime){
            active = true;
            nextTime = TimeUtils.timeSinceMillis(startTime) + MathUtils.random(minSeconds, maxSeconds)*1000;
        }
        return active;
    }

    public void setActive(boolean active) {this.active = active;    }

    public void start(long startTime) {
        this.startTime = startTime;
        nextTime = MathUtils.random(minSeconds,maxSeconds)*1000;
        active = false;
    }
}
