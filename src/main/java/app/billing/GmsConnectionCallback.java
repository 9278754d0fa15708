/*
 * Forwards connection outcomes to the stored client's i.d: a failure passes its ConnectionResult
 * along, and an unavailable service passes ConnectionResult.m and returns true.
 */
package app.billing;

import com.google.android.gms.common.ConnectionResult;

public final class GmsConnectionCallback extends EntryState {
    public final com.google.android.gms.common.internal.a_2 client;

    public GmsConnectionCallback(com.google.android.gms.common.internal.a_2 client, int i) {
        // The client goes to the superclass and is also kept here, because both callbacks below
        // reach client.i through this field.
        super(client, i, null);
        this.client = client;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        com.google.android.gms.common.internal.a_2 client = this.client;
        client.getClass();
        client.i.d(connectionResult);
        System.currentTimeMillis();
    }

    @Override
    public final boolean onUnavailable() {
        this.client.i.d(ConnectionResult.m);
        return true;
    }
}
