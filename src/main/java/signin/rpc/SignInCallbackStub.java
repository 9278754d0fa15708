/*
 * Binder endpoint for sign-in callbacks that arrive from another process. onTransact checks the
 * interface descriptor for ordinary codes and unparcels each known code's arguments. Only code 8
 * does more: it posts a w0_2 task built from the received zak to the handler of
 * SignInCallbackImpl. Handled codes write a no-exception reply, and unknown codes return false.
 * Code 8 casts this object to SignInCallbackImpl, so instances must be that subclass.
 */
package signin.rpc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.play_billing.w0_2;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import client.SignInCallbackImpl;
import parcel.ParcelReader;

public abstract class SignInCallbackStub extends Binder implements SignInCallbacks, IInterface {

    @Override
    public final IBinder asBinder() {

        return this;
    }

    @Override
    public final boolean onTransact( int actionId, Parcel data, Parcel reply, int flags ) throws RemoteException {

        // Codes above 0xFFFFFF (IBinder.LAST_CALL_TRANSACTION), such as interface or dump
        // requests, go to Binder's own handling first. If Binder declines them, the switch below
        // returns false.
        if( actionId > 16777215 ) {

            if( super.onTransact( actionId, data, reply, flags ) ) {

                return true;
            }

        } else {

            String descr = this.getInterfaceDescriptor();
            // enforceInterface throws SecurityException when the caller wrote a different
            // descriptor.
            data.enforceInterface( descr );
        }

        // Only transaction 8 is acted upon; the others just consume their arguments
        switch( actionId ) {
            // Each case reads its arguments in wire order and then calls finishReading.
            case 3:

                ConnectionResult conResult = (ConnectionResult) ParcelReader.createParcelable( data, ConnectionResult.CREATOR );
                zaa response = (zaa) ParcelReader.createParcelable( data, zaa.CREATOR );
                ParcelReader.finishReading( data );
                break;
            // Code 4 falls through to 6, so both carry one Status.
            case 4:

            case 6:

                Status outStatus = (Status) ParcelReader.createParcelable( data, Status.CREATOR );
                ParcelReader.finishReading( data );
                break;
            case 7:

                outStatus = (Status) ParcelReader.createParcelable( data, Status.CREATOR );
                GoogleSignInAccount signInAcc = (GoogleSignInAccount) ParcelReader.createParcelable( data, GoogleSignInAccount.CREATOR );
                ParcelReader.finishReading( data );
                break;
            case 8:

                zak resolveResponse = (zak) ParcelReader.createParcelable( data, zak.CREATOR );
                ParcelReader.finishReading( data );

                // This is an unchecked downcast, so only a SignInCallbackImpl can handle code 8.
                final SignInCallbackImpl callbackImpl = (SignInCallbackImpl) this;
                final w0_2 task = new w0_2( callbackImpl, resolveResponse, 6, false );
                // Handling moves from the binder thread onto the handler's thread.
                callbackImpl.handler.post( task );
                break;
            case 9:

                zag resultAcc = (zag) ParcelReader.createParcelable( data, zag.CREATOR );
                ParcelReader.finishReading( data );
                break;
            default:

                return false;
        }

        // This is written for every handled code, so the caller's readException sees success.
        reply.writeNoException();
        return true;
    }
}
