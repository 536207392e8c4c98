// Stand-in for the consent SDK's consent form (obfuscated b_2): shown, it is dismissed on the
// main looper without error, and consent counts as obtained.
package c.a.b.b;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class b_2 {
    public interface a_2 {
        void a(e error);
    }

    public void a(Activity activity, a_2 onDismissed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            activity.getSharedPreferences("consent", Activity.MODE_PRIVATE).edit().putInt("status", 3).commit();
            onDismissed.a(null);
        });
    }
}
