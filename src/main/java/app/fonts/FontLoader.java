package app.fonts;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Process;

import com.android.billingclient.api.p_2;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cache.KeyedCache;
import graphics.TypefaceSupport;

public abstract class FontLoader {

    // Lock for accessing pendingRequests.
    public static final Object lock = new Object();

    /**
     * Typefaces are keyed by cacheKey, holding at most 16.
     */
    public static final KeyedCache typefaceCache = new KeyedCache(16);

    /**
     * Callbacks waiting for the result of a request, grouped by request key.
     */
    public static final l.j_2 pendingRequests = new l.j_2();

    /**
     * Single-thread executor for font work.
     */
    public static final ThreadPoolExecutor executor;

    // Attempts to get the font from the cache.
    // If it's not there, fetch it using the request.
    // Also saves the font into the cache for later reuse.
    // Note that this is blocking. Should not be used on the main thread.
    public static FontResult loadFont(String cacheKey, Context context, FontQuery request, int style) {
        Typeface typeface = (Typeface) typefaceCache.get(cacheKey);
        if (typeface != null) {
            return new FontResult(typeface);
        }
        p_2 result;
        try {
            result = FontFetcher.fetchFonts(context, request);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing provider package maps to result code -1.
            return new FontResult(-1);
        }

        int resultCode;
        // Mapping: status 0 with no entries gives 1, and the first entry with a nonzero code wins,
        // with negative codes collapsed to -3. Status 1 gives -2, and any other status gives -3.
        final EntryState[] entries = (EntryState[]) result.j;
        switch (result.i) {
            case 0:
                resultCode = entries != null && entries.length != 0 ? 0 : 1;
                if (entries != null) {
                    for (EntryState entry : entries) {
                        if (entry.resultCode != 0) {
                            resultCode = entry.resultCode < 0 ? -3 : entry.resultCode;
                            break;
                        }
                    }
                }
                break;
            case 1:
                resultCode = -2;
                break;
            default:
                resultCode = -3;
        }

        if (resultCode != 0) {
            return new FontResult(resultCode);
        }

        // Only a created typeface is cached, so any failure is fetched again on the next call with
        // the same key.
        typeface = TypefaceSupport.impl.createFromEntries(context, entries, style);
        if (typeface != null) {
            typefaceCache.put(cacheKey, typeface);
            return new FontResult(typeface);
        }
        return new FontResult(-3);
    }


	static {
		FontThreadFactory factory = new FontThreadFactory();
		factory.threadName = "fonts-androidx";
		factory.priority = Process.THREAD_PRIORITY_BACKGROUND;
		// No core threads plus core timeout: the one worker starts on demand and exits after 10 s
		// idle. The unbounded deque queues tasks, which then run one at a time in submission
		// order.
		ThreadPoolExecutor _executor = new ThreadPoolExecutor(0 /* starting pool size */,
			1 /* max pool size */,
			10000 /* keep alive time */,
			TimeUnit.MILLISECONDS,
			new LinkedBlockingDeque<Runnable>(),
			factory);
		_executor.allowCoreThreadTimeOut(true);
		executor = _executor;
	}

}
