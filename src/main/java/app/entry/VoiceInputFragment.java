/*
 * Base class for screens with two text inputs that can be filled by speech. Voice buttons are
 * wired only when some activity can handle a speech recognition intent. A click starts recognition
 * with a request code naming the input, and onActivityResult puts the first match into that input
 * and runs its filter. Subclasses supply the two inputs and call bindVoiceInput once those inputs
 * exist.
 */
package app.entry;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.backup2.AnimationUtils2;

import com.rk.meldaro.R;
import com.rk.meldaro.widget.XAutoCompleteTextView;

import java.util.List;

public abstract class VoiceInputFragment extends Fragment implements View.OnClickListener {

	public View firstVoiceButton;
	public View secondVoiceButton;

    /* (non-Javadoc)
	 * @see androidx.fragment.app.Fragment#onViewCreated(android.view.View, android.os.Bundle)
	 */
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

		// Check to see if a recognition activity is present
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> activities = pm.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
        // With no recognizer installed, both button fields stay null, so bindVoiceInput and
        // onClick skip them.
        if (0 != activities.size()) {
			firstVoiceButton = view.findViewById(R.id._title_vo);
			if (null != firstVoiceButton) {
				firstVoiceButton.setOnClickListener(this);
			}
			secondVoiceButton = view.findViewById(R.id._tag_vo);
			if (null != secondVoiceButton) {
				secondVoiceButton.setOnClickListener(this);
			}
        }
	}

	public abstract XAutoCompleteTextView getPrimaryInput();

	public abstract XAutoCompleteTextView getSecondaryInput();

	/**
	 * The inputs come from the subclass, so this must run after its views are created, and after
	 * onViewCreated has set the buttons.
	 */
	public final void bindVoiceInput() {

		// Bind the voice input.
		if (null != firstVoiceButton) {
			getPrimaryInput().setVoiceInputView(firstVoiceButton);
		}
		if (null != secondVoiceButton) {
			getSecondaryInput().setVoiceInputView(secondVoiceButton);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		TextView v;
		int requestCode;
		// request codes: 1235 for the primary input, 1234 for the secondary one
		if (view == firstVoiceButton) {
			requestCode = 1235;
			v = getPrimaryInput();
		} else if (view == secondVoiceButton) {
			requestCode = 1234;
			v = getSecondaryInput();
		} else {
			return;
		}
        // The request code travels with the recognition request so that onActivityResult can route
        // the text to the right input.
        AnimationUtils2.startVoiceInput(requestCode, this);
        v.requestFocus();
	}

	@Override
	public final void onActivityResult(
			final int requestCode, final int resultCode, final Intent data) {

		// Only successful results are used. The first match is taken as the most likely text.
		if (Activity.RESULT_OK == resultCode) {
            final List<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);

    		XAutoCompleteTextView v = null;
    		if (1235 == requestCode) {
    			v = getPrimaryInput();
    		} else if (1234 == requestCode) {
    			v = getSecondaryInput();
    		}
            // Unknown request codes or an empty match list fall through to the default handling.
            if (null != v &&
            		0 < matches.size()) {
                final String newInput = matches.get(0);
    			v.setText(newInput);
    			if (v.isFocused()) {
    				v.setSelection(newInput.length());
    			}
    			// Runs the input's filter on the recognized text, as if it had been typed.
    			v.scheduleFilter(newInput, true);
    			return;
            }
        }

		super.onActivityResult(requestCode, resultCode, data);
	}

}
