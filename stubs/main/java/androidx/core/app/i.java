// Stand-in for androidx.core's NotificationCompat (obfuscated i): its builder d makes a platform
// Notification through Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.content.Context;

public final class i {
    public static class d {
        private final Notification.Builder builder;

        public d(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        public d n(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public d i(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public d h(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public d m(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public d e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
