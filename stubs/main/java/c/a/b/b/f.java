// Stand-in for the consent SDK's entry point (obfuscated f): a(Context) gives the consent
// information, b(...) loads a consent form; answers come on the main looper. Only a test sets
// failure, the error that the update request and the form load then answer with.
package c.a.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class f {
    public interface b_2 {
        void a(c.a.b.b.b_2 form);
    }

    public interface a_2 {
        void b(e error);
    }

    public static e failure;

    public static c_2 a(Context context) {
        return new c_2(context);
    }

    public static void b(Context context, f.b_2 onLoaded, f.a_2 onFailure) {
        e error = failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error == null) onLoaded.a(new c.a.b.b.b_2());
            else onFailure.b(error);
        });
    }
}
