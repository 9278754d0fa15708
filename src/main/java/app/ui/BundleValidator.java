package app.ui;

import android.view.View;
import android.widget.Button;

import com.rk.meldaro.R;

/**
 * Sets up the two buttons of the app's dialog layouts, confirm_button and cancel_button: each gets
 * its text and listener, or is hidden when its text is null.
 */
public final class BundleValidator {

    public static void setupButtons(final View root, final String positiveText, final View.OnClickListener positiveListener,
                                    final String negativeText, final View.OnClickListener negativeListener) {
        setupButton((Button) root.findViewById(R.id.confirm_button), positiveText, positiveListener);
        setupButton((Button) root.findViewById(R.id.cancel_button), negativeText, negativeListener);
    }

    private static void setupButton(final Button button, final String text, final View.OnClickListener listener) {
        if (null == text) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(text);
            button.setOnClickListener(listener);
        }
    }
}
