/*
 * Joins the play_billing base class e to ServiceInterface and adds no methods; all behavior comes
 * from the superclass.
 */
package app.billing;

import android.os.IBinder;

public final class ServiceProxy extends com.google.android.gms.internal.play_billing.e implements ServiceInterface {
    public ServiceProxy(IBinder iBinder, String descriptor, int i) {
        super(iBinder, descriptor, i);
    }
}
