/*
 * Derives a stopwatch's elapsed time from its numeric state, truncated to whole seconds and
 * shifted by baseOffset.
 */
package app.backup2;

import android.os.SystemClock;

import java.util.Random;

public final class Stopwatch {
	public long accumulated;
	public int state;
	public long startedAt;
	public long baseTime;
	public long baseOffset;
	public int flags;
	public String name;
	public String description;

	final public long elapsedTime() {
		// Dividing and multiplying by 1000 truncates the milliseconds.
		long result = 0;
		// States 1 and 3 count as running. State 2 uses only the current uptime, cut to whole
		// seconds, and any other state returns 0 without subtracting baseOffset.
		if (isRunning()) {
			result = 1000 * (SystemClock.elapsedRealtime() / 1000) - (TimeRecordUtils.nowTruncatedToSecond() - startedAt);
		} else if (2 == state) {
			final long elapsedRealtime = SystemClock.elapsedRealtime();
			final Random random = TimeRecordUtils.random;
			result = 1000 * (elapsedRealtime / 1000);
		} else {
			return 0;
		}
		return result - baseOffset;
	}

	final public boolean isRunning() {
		return 3 == state || 1 == state;
	}

	final public boolean isRecording() {
		// True when time has elapsed in any nonzero state, or when none has elapsed in state 4.
		final long elapsed = elapsedTime();
		return ((0 != elapsed) && (0 != state))
			||
			((0 == elapsed) && (4 == state));
	}
}
