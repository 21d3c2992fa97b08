// Stand-in for the third-party device helper: only the debug-machine check the SDK calls.
package third.device;

import android.os.Build;

public class DeviceHelper {
    /** A debug machine runs an eng or userdebug build. */
    public static boolean isDebugMachine() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
