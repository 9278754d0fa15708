/*
 * Fragment for entering a new time record through a description field and a tag field, both
 * offering suggestions. The save button trims the description, falls back to a localized untitled
 * name, inserts the record through TimeRecordRepository and stores the new id as the current one.
 * The add button passes the typed text and tag color to AddTimeRecordActivity instead. The fields
 * are assigned in onViewCreated, so the click and tag callbacks need the view to exist, and the
 * host must be a MainActivity because saveRecord casts it.
 */
package app.entry;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.backup2.SelectableText;
import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.rk.meldaro.AddTimeRecordActivity;
import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.widget.TagFieldHost;
import com.rk.meldaro.widget.XAutoCompleteTextView;

public class AddRecordFragment extends VoiceInputFragment
	implements TagFieldHost

{
	public Button				saveButton;
    public ImageButton         addButton;
    
    public XAutoCompleteTextView descriptionInput;
    public XAutoCompleteTextView tagInput;
    
    
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Needed for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }
    
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.add_entry, container, false);
	}
	
	
	@Override
	public final void onPrepareOptionsMenu(Menu menu)
	{
		// Any of these items may be absent from the current menu, so each is null-checked.
		MenuItem item           = menu.findItem(R.id.clear);
		MenuItem statisticsItem = menu.findItem(R.id.statistics);
		MenuItem shareItem      = menu.findItem(R.id.share);
        if (null != item) {
            item.setVisible(false);
        }
        if (null != statisticsItem) {
            statisticsItem.setVisible(true);
        }
        if (null != shareItem) {
            shareItem.setVisible(true);
        }
	}

    @Override
	public final void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		saveButton              = (Button) view.findViewById(R.id.button_save_entry);
        saveButton.setOnClickListener(this);
        addButton               = (ImageButton)view.findViewById(R.id.add_to_list);
        addButton.setOnClickListener(this);
		
        
        // One suggestion source is shared by both inputs; the description passes
        // CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, the flag that makes a CursorAdapter listen
        // for content changes.
        final com.google.gson.internal.e suggestionProvider = 
                                                new com.google.gson.internal.e(14, this);
        descriptionInput        = (XAutoCompleteTextView) view.findViewById(R.id.field_description);
        descriptionInput.setupWithLoader(
                                suggestionProvider, 
                                0, 
                                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                                this);
        descriptionInput.setClearTextView(view.findViewById(R.id.field_description_clear));
        
        
        tagInput               = (XAutoCompleteTextView) view.findViewById(R.id.field_tag);
        tagInput.initialize(
                                suggestionProvider,
                                1);
        tagInput.setClearTextView(view.findViewById(R.id.field_tag_clear));
        // Runs after both inputs are assigned, since getPrimaryInput and getSecondaryInput return
        // these fields and would yield null earlier.
        bindVoiceInput();
	}
	
	@Override
	public final XAutoCompleteTextView getPrimaryInput()
	{
		return descriptionInput;
	}
	
	@Override
    public final void onTagSelected(SelectableText text)
    {
        // Selections with empty text are ignored, leaving the tag field as it was.
        if (!TextUtils.isEmpty(text.text)) {
            tagInput.setCompletionText(text);
        }
    }

	@Override
	public final XAutoCompleteTextView getSecondaryInput()
	{
		return tagInput;
	}
	
	/**
	 * Steps run in order: reset MainActivity flags and reveal layout, stop the recent list's
	 * loader, request notification permission, normalize the description, hide the keyboard,
	 * insert. The permission request does not wait for an answer, so the insert happens either
	 * way.
	 */
	public final void saveRecord()
	{
		FragmentActivity activity = 
        	                        getActivity();
		
		((MainActivity) activity).wasUpgradeShown = false;
		((MainActivity) activity).wasStatusShown = true;
		((MainActivity) activity).revealLayout.reset();
		// This tag string must match the one the recent/notes fragment was added under, spelling
		// included.
		Fragment fragment 
			= ((MainActivity)activity).getSupportFragmentManager().
                findFragmentByTag(
                		"MAIN_ACITIVITY-RECENT_OR_NOTES");
		if (fragment instanceof RecentRecordsFragment) {
			/*
			 * release loader resources of the recent/notes list
			 */
			try {
				// Any exception here, including loader 0 not existing, is only logged and the save
				// continues.
				if (fragment.isAdded() && !fragment.isDetached() && fragment.getActivity() != null) {
					fragment.getLoaderManager().getLoader(0).stopLoading();
				}
			} catch (Exception e) {
				Log.w("b", "Error has occurred during resource releasing");
			}
		}
		
		// POST_NOTIFICATIONS is a runtime permission only from API 33; the request code is
		// MainActivity's permissionRequestCode.
		if (Build.VERSION.SDK_INT >= 33) {
	        if (ContextCompat.checkSelfPermission(
	        											activity, 
	        											Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
	        	/*
	        	 * Request permission to send notification via foreground service
	        	 */
	        	ActivityCompat.requestPermissions(activity, 
						new String[] {Manifest.permission.POST_NOTIFICATIONS},
						((MainActivity)activity).permissionRequestCode);
	        }
		}
		
		// Blank input counts as none: "   " trims to "", isNameOk stays false and the untitled
		// name is used.
		boolean isNameOk  = false;
		String  descr     = descriptionInput.getText().toString();
        if (!TextUtils.isEmpty(descr))
        {
            descr             = descr.trim();
            isNameOk          = descr.length() != 0;
        }
        if (!isNameOk) {
            /* 
             * use the default description if the user didn't enter any
             */
            Resources res       = getResources();   
            descr               = TimeRecordUtils.getUntitledName(res);
        }
        
        // The keyboard is hidden through the focused input's window token, defaulting to the
        // description field.
        View focusedView = tagInput.isFocused() ? tagInput : descriptionInput;
        InputMethodManager inputManager = (InputMethodManager) activity.
    			getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		
		// The tag is inserted exactly as typed, untrimmed and possibly empty.
		String tag	= tagInput.getText().toString();
		ContentResolver contentResolver 					= activity.getContentResolver();
		long created 										= 
											TimeRecordRepository.insertRecord(contentResolver, 
                                                          descr, 
                                                          tag);
		android.support.v4.media.session.AppPreferences.saveCurrentId(activity, created);
		getActivity();
	}
	
    @Override
    public final void onClick(View view)
    {
    	// Clicks after detaching are dropped, so getActivity below is not null.
    	if (!isAdded()) {
    		return;
    	}
        // The superclass sees every click before this fragment checks its own buttons.
        super.onClick(view);
        if (view == saveButton) {
	        saveRecord();
        } else if (view == addButton) {
            // Raw description goes under "_descr_", tag text under "_tag_" and its selectedIndex
            // under "_tag_color_".
            Intent intent = new Intent();
            intent.setClass(getActivity(), AddTimeRecordActivity.class);
            intent.putExtra("_descr_", 
                                            descriptionInput.getText().toString());
            SelectableText text = tagInput.getColoredText();
            intent.putExtra("_tag_",
                                            text.text.toString());
            intent.putExtra("_tag_color_",
                                            text.selectedIndex);
            // Started from the activity, so the request code 1 result reaches the activity's
            // onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 1);
        } 
    }

}
