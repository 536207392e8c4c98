// Device stand-in (tests only): starts MainActivity under Robolectric, feeds the game view a
// surface and frames on the test thread (no GPU: nothing is drawn), and plays the player's part:
// taps on actors of the current screen through the view's MotionEvents, the BACK key, and the
// main looper. It replaces none of the game's own classes.
package it.brinolix.arcadeorcs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.SnapshotArray;

import it.brinolix.arcadeorcs.MainActivity;
import it.brinolix.arcadeorcs.MainGame;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host {
    /**
     * Every GL10 call but glGetString does nothing and returns null, so nothing is drawn;
     * glGetString answers fixed texts, with an empty extension list.
     */
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(Host.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("glGetString")) {
                    int name = (Integer) args[0];
                    return name == GL10.GL_VERSION ? "OpenGL ES 2.0 stand-in"
                            : name == GL10.GL_EXTENSIONS ? "" : "stand-in";
                }
                return null;
            });

    public final MainActivity activity;
    public final AndroidGraphics graphics;

    private Host(MainActivity activity) {
        this.activity = activity;
        graphics = (AndroidGraphics) activity.getGraphics();
        graphics.onSurfaceCreated(GL, null);
        // The surface is always 1280x720 here, whereas on a device it follows the display.
        graphics.onSurfaceChanged(GL, 1280, 720);
    }

    /** The preferences "fruisaw" that the game reads; set them before start() for a later launch. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("fruisaw", Context.MODE_PRIVATE);
    }

    /** Starts MainActivity and runs frames until the splash screen has handed over. */
    public static Host start() {
        // Every sound reports a 500 ms duration and prepares with no delay, whatever its source.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        Host host = new Host(Robolectric.buildActivity(MainActivity.class).setup().get());
        host.idle();
        host.frames(5);
        return host;
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frame() {
        graphics.onDrawFrame(GL);
        idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) frame();
    }

    /** Runs frames in real time (libGDX clocks are real time) until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, float seconds) {
        // Frames run in real time until the deadline, with a 16 ms sleep after each and the
        // condition checked before each one. With seconds 0.5 that is roughly 30 frames before
        // false is returned.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            frame();
            sleep(16);
        }
        return true;
    }

    /** Runs frames for the given real time. */
    public void run(float seconds) {
        waitFor(() -> false, seconds);
    }

    public MainGame game() {
        return MainGame.getInstance();
    }

    public Screen screen() {
        return game().getScreen();
    }

    public Stage stage() {
        Object stage = field(screen(), "stage");
        return stage instanceof Stage ? (Stage) stage : null;
    }

    /** A field of an object, looked up through its class hierarchy; null when there is none. */
    public static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    /**
     * The actor of the current screen's stage known by this name: its own name, a field of the
     * screen holding it, or the text it shows. Null when none is found.
     */
    public Actor actor(String name) {
        Stage stage = stage();
        if (stage == null) return null;
        Actor byName = stage.getRoot().findActor(name);
        if (byName != null) return byName;
        Object field = field(screen(), name);
        if (field instanceof Actor) return (Actor) field;
        return byText(stage.getRoot(), name);
    }

    private static Actor byText(Group group, String text) {
        SnapshotArray<Actor> children = group.getChildren();
        for (Actor child : children) {
            if (!child.isVisible()) continue;
            if (text.equals(text(child))) return child;
            if (child instanceof Group) {
                Actor found = byText((Group) child, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String text(Actor actor) {
        if (actor instanceof Label) return ((Label) actor).getText().toString();
        if (actor instanceof TextButton) return ((TextButton) actor).getText().toString();
        return null;
    }

    /** Taps the named actor at its centre; fails when the current screen has no such actor. */
    public void tap(String name) {
        Actor actor = actor(name);
        if (actor == null) throw new AssertionError("no actor " + name + " on " + screenName());
        tap(actor);
    }

    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(
                new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        actor.getStage().stageToScreenCoordinates(point);
        tapAt(point.x, point.y);
    }

    /** Taps a point of the screen, in pixels from its top left corner. */
    public void tapAt(float x, float y) {
        View view = graphics.getView();
        long time = SystemClock.uptimeMillis();
        // The down and up share one point and are 50 ms apart in event time, with one frame
        // between them. The two frames after the up let the game handle it before the caller
        // looks.
        MotionEvent down = MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        frame();
        MotionEvent up = MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(up);
        frame();
        frame();
    }

    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
        frame();
    }

    public String screenName() {
        return screen() == null ? "none" : screen().getClass().getSimpleName();
    }

    /** The current screen and the names and texts of its visible actors, one a line. */
    public String describe() {
        StringBuilder out = new StringBuilder("screen: " + screenName() + "\n");
        Stage stage = stage();
        if (stage == null) return out.toString();
        Map<Actor, String> fields = new IdentityHashMap<>();
        for (Class<?> c = screen().getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Object value = field(screen(), f.getName());
                if (value instanceof Actor) fields.putIfAbsent((Actor) value, f.getName());
            }
        }
        describe(stage.getRoot(), "  ", fields, out);
        return out.toString();
    }

    private static void describe(Group group, String indent, Map<Actor, String> fields, StringBuilder out) {
        for (Actor child : group.getChildren()) {
            if (!child.isVisible()) continue;
            String text = text(child);
            String name = child.getName() != null ? child.getName() : fields.get(child);
            if (name != null || text != null) {
                out.append(indent).append(child.getClass().getSimpleName());
                if (name != null) out.append(" ").append(name);
                if (text != null) out.append(" \"").append(text.replace("\n", "\\n")).append('"');
                out.append('\n');
            }
            if (child instanceof Group) describe((Group) child, indent + "  ", fields, out);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
