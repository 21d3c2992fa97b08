// Stand-in for the third-party toast library the SDK uses: shows a plain Android Toast.
package third.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class U2Toast {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Context context;

    /** The application context the toasts are shown with. */
    public static void init(Context applicationContext) {
        context = applicationContext;
    }

    public void showShort(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public void showLong(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private void show(String text, int duration) {
        MAIN.post(() -> Toast.makeText(context, text, duration).show());
    }
}
