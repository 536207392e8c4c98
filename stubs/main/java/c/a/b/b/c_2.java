// Stand-in for the consent SDK's consent information (obfuscated c_2): the update request succeeds;
// the status, kept in the app's preferences as the SDK keeps it, is 2 (required) until a form has
// been shown, then 3. A test may set f.failure to make the request fail.
package c.a.b.b;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {
    public interface SuccessListener {
        void a();
    }

    public interface FailureListener {
        void a(e error);
    }

    private final SharedPreferences store;

    c_2(Context context) {
        store = context.getSharedPreferences("consent", Context.MODE_PRIVATE);
    }

    public void a(Activity activity, d params, SuccessListener onSuccess, FailureListener onError) {
        e failure = f.failure;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (failure == null) onSuccess.a();
            else onError.a(failure);
        });
    }

    public int b() {
        return store.getInt("status", 2);
    }
}
