// Stand-in for DMAudioStreamer (dm.audiostreamer): its debug log, handed on to android.util.Log.
package dm.audiostreamer;

import android.util.Log;

public final class Logger {

    public static void d(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        Log.d("AudioStreamer", message.toString());
    }
}
