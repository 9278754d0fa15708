/*
 * Shares one service binding among the ServiceConnection listeners held in connections, guarded by
 * the manager's lock. bind asks the manager's connector to bind the intent built from key. On
 * success it posts message 1 for key to the manager's handler after the manager's timeout. The
 * connect and disconnect callbacks remove that message, store or clear the binder, and pass the
 * event on to every listener. state goes from 2 to 3 on bind, to 1 when connected, and back to 2
 * on a failed bind or a disconnect.
 */
package app.billing;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.Executor;

import binding.ServiceBinder;

public final class ServiceBindingConnection implements ServiceConnection {
    public boolean bound;
    public IBinder binder;
    public ComponentName componentName;
    public final HashMap connections;
    public final BindingKey key;
    public final ServiceManager manager;
    public int state;

    public ServiceBindingConnection(ServiceManager serviceManager, BindingKey bindingKey) {
        this.manager = serviceManager;
        this.key = bindingKey;
        this.connections = new HashMap();
        // Starts at 2, the same value restored after a failed bind or a disconnect.
        this.state = 2;
    }

    public final void bind(String name, Executor executor) {
        this.state = 3;
        // The current policy is saved so the finally block can restore it even if the bind call
        // throws.
        StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31, unsafe intent launches are permitted only for the duration of this bind
            // call.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(vmPolicy).permitUnsafeIntentLaunch().build());
        }
        try {
            ServiceManager serviceManager = this.manager;
            ServiceBinder connector = serviceManager.connector;
            Context context = serviceManager.context;
            this.bound = connector.bind(context, name, this.key.toIntent(context), this, executor);
            if (this.bound) {
                Message message = this.manager.handler.obtainMessage(1, this.key);
                // Message 1 for this key is delivered after manager.timeout unless
                // onServiceConnected or onServiceDisconnected removes it first.
                this.manager.handler.sendMessageDelayed(message, this.manager.timeout);
            } else {
                this.state = 2;
                try {
                    ServiceManager serviceManager2 = this.manager;
                    // Unbinding after a failed bind may throw IllegalArgumentException; it is
                    // ignored, and state stays at 2.
                    serviceManager2.connector.unbind(serviceManager2.context, this);
                } catch (IllegalArgumentException unused) {
                }
            }
        } finally {
            StrictMode.setVmPolicy(vmPolicy);
        }
    }

    @Override // android.content.ServiceConnection
    public final void onBindingDied(ComponentName componentName) {
        // A dead binding is handled exactly like a disconnect.
        onServiceDisconnected(componentName);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Object obj = this.manager.lock;
        synchronized (obj) {
            this.manager.handler.removeMessages(1, this.key);
            this.binder = iBinder;
            this.componentName = componentName;
            // Every listener hears about the connection before state becomes 1, and all of this
            // happens while the lock is held.
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.connections.values()) {
                connection.onServiceConnected(componentName, iBinder);
            }
            this.state = 1;
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        Object obj = this.manager.lock;
        synchronized (obj) {
            this.manager.handler.removeMessages(1, this.key);
            this.binder = null;
            // The component name is still recorded on disconnect, while binder is cleared to null.
            this.componentName = componentName;
            for (ServiceConnection connection : (Collection<ServiceConnection>) this.connections.values()) {
                connection.onServiceDisconnected(componentName);
            }
            this.state = 2;
        }
    }
}
