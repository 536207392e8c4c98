// Renderer stand-in (tests only): replaces android-all's EGLContext, whose static EGL10 needs real
// natives. getEGL() answers with a proxy that reports one config and success, so that libGDX's
// AndroidGraphics can be built without a GPU.
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;

/**
 * Unlike the real EGL, every object-returning call on this proxy gives null, and every config
 * attribute query returns false.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGLContext.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("eglChooseConfig")) {
                    int[] numConfig = (int[]) args[args.length - 1];
                    if (numConfig != null) numConfig[0] = 1;
                    return true;
                }
                if (method.getName().equals("eglGetConfigAttrib")) return false;
                Class<?> type = method.getReturnType();
                if (type == boolean.class) return true;
                if (type == int.class) return 0x3000;
                return null;
            });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
