/*
 * Measures elapsed time across pauses. accumulatedMillis holds the time banked by pause(), and
 * startMillis marks the start of the current segment.
 */
package it.brinolix.arcadeorcs.helpers;

import com.badlogic.gdx.utils.TimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Stopwatch {

    private long startMillis,elapsedMillis,accumulatedMillis;
    private DateFormat dateFormat;

    public Stopwatch(String dateFormatPattern) {
        if (dateFormatPattern != null)
            dateFormat = new SimpleDateFormat(dateFormatPattern);
    }


    /**
     * Adds the banked time to the time since startMillis. The Date round trip returns the same
     * millisecond count.
     */
    public long getElapsedMillis(){
        elapsedMillis = accumulatedMillis + TimeUtils.timeSinceMillis(startMillis);
        return (new Date(elapsedMillis)).getTime();
    }

    public void setStartMillis(long startMillis) {this.startMillis = startMillis;}

    public void restart(long startMillis) {
        this.startMillis = startMillis;
        this.accumulatedMillis = 0;
    }

    /**
     * Banks the running segment and restarts it at now. Started at 1000 and paused at 4000,
     * accumulated becomes 3000.
     */
    public void pause(){
        accumulatedMillis += TimeUtils.timeSinceMillis(startMillis);
        startMillis = TimeUtils.millis();
        elapsedMillis = 0;
    }



}
