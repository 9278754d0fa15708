/*
 * Client-side wrapper around a remote binder that passes the binder, a type string and a version
 * to its base class e.
 */
package signin.rpc;

import android.os.IBinder;

import com.google.android.gms.internal.play_billing.e;

public final class SignInClientProxy extends e {

    public SignInClientProxy( IBinder iBinder, String type, int version ) {

        super( iBinder, type, version );
    }
}
