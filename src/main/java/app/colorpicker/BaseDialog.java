package app.colorpicker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.H_2;
import androidx.fragment.app.n_2;

/**
 * Subclasses share the d0 call in A and an H_2 dialog built with getTheme().
 */
public abstract class BaseDialog extends n_2 {

    @Override
    public void A(Bundle savedInstanceState) {
        super.A(savedInstanceState);
        d0(0, 2131952357);
    }

    @Override
    public Dialog b0() {
        return new H_2(getActivity(), getTheme());
    }

}
