package unnamed;

import android.content.Context;

/** Stand-in for the IDE's log-cat broadcaster; there is no IDE here to send the log to. */
public final class LogCatBroadcaster {
	public static void start(Context context) {
	}
}
