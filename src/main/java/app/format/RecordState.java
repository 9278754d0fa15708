/*
 * Mutable holder for a PickResultListener, a date, a URI, an integer position and an activity,
 * plus one shared per-thread yyyy-MM-dd HH:mm:ss.SSSZ formatter.
 */
package app.format;

import android.app.Activity;
import android.net.Uri;

import java.util.Date;

import picker.PickResultListener;

public final class RecordState {
    public static final ThreadLocalFactory timestampFormat = new ThreadLocalFactory(0);
    public PickResultListener listener;
    public Date date;
    public Uri uri;
    public int position;
    public Activity activity;
}
