/*
 * Client side of a Binder interface. Each method writes the interface token held in d into a new
 * Parcel and passes it to the inherited a with transaction code 1 or 2. It then reads the returned
 * Parcel. Code 1 yields an IObjectWrapper built from a strong binder, and code 2 yields an int.
 * Each reply parcel is recycled before the method returns.
 */
package app.billing;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import dynamic.IObjectWrapper;
import dynamic.ObjectWrapperStub;
import dynamic.RemoteObjectWrapper;

public final class ObjectWrapperProxy extends com.google.android.gms.internal.play_billing.e implements EntryListener {
    public ObjectWrapperProxy(IBinder iBinder, String descriptor, int i) {
        super(iBinder, descriptor, i);
    }

    @Override // app.billing.EntryListener
    public final IObjectWrapper getWrapper() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.d);
        Parcel reply = a(obtain, 1);
        IBinder readStrongBinder = reply.readStrongBinder();
        // reading the field initializes the stub class
        int i = ObjectWrapperStub.stubId;
        IObjectWrapper wrapper = null;
        if (readStrongBinder != null) {
            // A binder from the same process returns its local object, which is used directly;
            // otherwise a RemoteObjectWrapper proxy is built around the binder. A null binder
            // gives a null result.
            IInterface iInterfaceQueryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iInterfaceQueryLocalInterface instanceof IObjectWrapper) {
                wrapper = (IObjectWrapper) iInterfaceQueryLocalInterface;
            } else {
                wrapper = new RemoteObjectWrapper(readStrongBinder, "com.google.android.gms.dynamic.IObjectWrapper", 2);
            }
        }
        reply.recycle();
        return wrapper;
    }

    @Override // app.billing.EntryListener
    public final int getValue() throws RemoteException {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(this.d);
        Parcel reply = a(obtain, 2);
        // The reply carries a single int, which is read before the parcel is recycled.
        int value = reply.readInt();
        reply.recycle();
        return value;
    }
}
