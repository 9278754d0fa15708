/*
 * Static helpers around Context: registerReceiver chooses between a permission-guarded
 * registration and a flag-based one, and startForegroundServiceCompat passes straight to
 * Context.startForegroundService.
 */
package app.compat3;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import work.BundleValidator;

public abstract class ReceiverCompat {

    // A not-exported receiver without a permission is guarded by the app's own dynamic permission.
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags) {
        if ((flags & Context.RECEIVER_NOT_EXPORTED) != 0 && permission == null) {
            // For package "a.b" this gives "a.b.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION"; unless
            // the check returns PERMISSION_GRANTED, a RuntimeException is thrown before anything
            // is registered.
            String exportPermission = context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
            if (BundleValidator.checkPermission(context, exportPermission) != PackageManager.PERMISSION_GRANTED) {
                throw new RuntimeException("Permission " + exportPermission + " is required by your application to receive broadcasts, please add it to your manifest");
            }
            // This overload takes no flags argument, so the permission is the only restriction
            // passed on.
            return context.registerReceiver(receiver, filter, exportPermission, scheduler);
        }
        // Every bit except RECEIVER_VISIBLE_TO_INSTANT_APPS is masked off, so an exported flag, or
        // a not-exported flag given with a permission, is not forwarded.
        return context.registerReceiver(receiver, filter, permission, scheduler, flags & Context.RECEIVER_VISIBLE_TO_INSTANT_APPS);
    }

    public static ComponentName startForegroundServiceCompat(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
