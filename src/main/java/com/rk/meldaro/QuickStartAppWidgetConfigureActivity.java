/*
 * Lets the user set up a quick-start home-screen widget (title, description, tag, icon and
 * background color) and shows a live preview of it. onCreate wires the views, then takes icon and
 * color from the saved instance state or, on a first launch, fills every input from the "widget"
 * shared preferences. Picker dialogs and tag completion report back through the listener
 * callbacks, which all end in updatePreview, the method that sets backColor and redraws the
 * preview. saveWidget inserts the configuration through the widget content provider, broadcasts an
 * update for this widget id, stores the values as defaults for the next configuration and finishes
 * with RESULT_OK.
 */
package com.rk.meldaro;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rk.meldaro.fragment.DescriptionAndTagInputFragment;
import com.rk.meldaro.receiver.QuickStartAppWidgetProvider;
import com.rk.meldaro.widget.OnCompletionListener;

import base.BaseActivity;

import app.meldaro.db.QuickStartWidgetContract;

import app.colorpicker.ColorSelectedListener;
import app.colorpicker.ColorPickerFragment;

import app.entry.IconSelectionListener;
import app.entry.IconPickerDialog;

import androidx.core.graphics.ColorUtils;

import app.backup2.TimeRecordUtils;
import app.backup2.SelectableText;
import app.backup2.Size;
import app.backup2.IconMap;

import data.CriteriaQueries;

public class QuickStartAppWidgetConfigureActivity extends BaseActivity implements View.OnClickListener, IconSelectionListener, ColorSelectedListener, TextWatcher, OnCompletionListener {

    /**
     * Taken from the launching intent. If extras exist but lack the id it becomes
     * INVALID_APPWIDGET_ID; if there are no extras at all it keeps the field default 0.
     */
    public int widgetId;
    public EditText titleEdit;
    public View clearButton;
    public ImageView iconView;
    public ImageView previewView;
    /**
     * One Paint reused for every preview bitmap drawn in updatePreview.
     */
    public Paint paint;
    /**
     * Resource name of the chosen icon, kept across recreation under "w-icon" and handed to the
     * icon picker so the current icon starts selected.
     */
    public String iconName;
    /**
     * Background color as ARGB. After onCreate only updatePreview writes it, and saveWidget stores
     * it as "back" and as the "color" preference.
     */
    public int backColor;
    public TextView previewTitle;

    @Override
	public final void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView( R.layout.layout_quick_widget_config);

        // Failing to read the wallpaper is only logged, so the screen still opens with the
        // layout's own background.
        try {
        	WallpaperManager manager = WallpaperManager.getInstance(this);
        	Drawable wallpaperDrawable = manager.getDrawable();
        	if( null != wallpaperDrawable) {
        		((ImageView)findViewById(R.id.main_background)).setImageDrawable(wallpaperDrawable);
        	}
		} catch ( Exception e) {
			Log.e("WidgetConfActivity", "Error while trying to get current wallpaper: "+e.getMessage());
		}

        Bundle extras = getIntent().getExtras();
        if ( null != extras) {
            widgetId = extras.getInt( AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        iconView = findViewById( R.id.widget_edit_icon);
        previewView = findViewById( R.id.widget_edit_preview);
        previewTitle = findViewById( R.id.widget_title);
        paint = new Paint();
        
        View changeBackgroundButton = findViewById( R.id.widget_background_button);
        changeBackgroundButton.setOnClickListener( this);

        titleEdit = findViewById( R.id.widget_title_edit);
        titleEdit.addTextChangedListener( this);

        clearButton = findViewById( R.id.widget_title_clear);
        clearButton.setOnClickListener( this);

        findViewById( R.id.widget_icon_button).setOnClickListener( this);
        findViewById( R.id.widget_back_button).setOnClickListener( this);
        findViewById( R.id.widget_scheme_orange).setOnClickListener( this);
        findViewById( R.id.widget_scheme_dark).setOnClickListener( this);
        findViewById( R.id.widget_save).setOnClickListener( this);

        // On recreation only icon and color are read from the bundle; the text inputs are not
        // refilled here.
        if( null != savedInstanceState) {
        	iconName = savedInstanceState.getString( "w-icon");
        	backColor = savedInstanceState.getInt( "w-back");
        }else {
            // These preferences are written at the end of saveWidget, so each new widget starts
            // from the last saved configuration. Icon and color fall back to IconMap.DEFAULT_ICON
            // and the same dark color the dark scheme button uses.
            SharedPreferences prefs = getApplicationContext().getSharedPreferences( "widget", 0);
            String description = prefs.getString( "description", null);
            String tag = prefs.getString( "tag", null);
            String title = prefs.getString( "title", null);
            String icon = prefs.getString( "icon", IconMap.DEFAULT_ICON);
            int back = prefs.getInt( "color", 0xFF222838);

            // Setting the text fires onTextChanged, which copies it to the preview title and shows
            // or hides the clear button; a null title leaves the field empty.
            titleEdit.setText( title);

            DescriptionAndTagInputFragment descriptionAndTagFragment = (DescriptionAndTagInputFragment)getSupportFragmentManager().findFragmentById( R.id.fragment_descript_and_tag);
            if( ! TextUtils.isEmpty( description)){
                descriptionAndTagFragment.descriptionInput.setText( description);
                descriptionAndTagFragment.descriptionInput.setSelection( description.length());
            }
            // A tag with a known color (anything but -1 from getTagColor) is restored as a
            // completion carrying that color; otherwise it goes in as plain text.
            if( ! TextUtils.isEmpty( tag)){
                ContentResolver cr = getContentResolver();
                int color = CriteriaQueries.getTagColor( cr, tag);
                if( -1 != color){
                    SelectableText sel = new SelectableText();
                    sel.selectedIndex = color;
                    sel.text = tag;
                    descriptionAndTagFragment.tagInput.setCompletionText( sel);
                }else {
                    descriptionAndTagFragment.tagInput.setText( tag);
                }
                // Put the cursor after the restored tag.
                descriptionAndTagFragment.tagInput.setSelection( tag.length());
            }
        	iconName = icon;
        	backColor = back;
        }

        // Registered on both paths, so picking a tag completion always recolors the preview
        // through onDescriptionSelected.
        DescriptionAndTagInputFragment descriptionAndTagFragment = (DescriptionAndTagInputFragment)getSupportFragmentManager().findFragmentById( R.id.fragment_descript_and_tag);
        descriptionAndTagFragment.tagInput.setOnCompletionListener( this);

        iconName = iconName;

        // A null lookup leaves the icon view showing its layout image.
        Size icon = IconMap.getIcon( iconName);
        if( null != icon ){
            iconView.setImageResource( icon.width);
        }
        
        // Draws the starting preview without the lightness cap, so a saved or restored color
        // appears exactly as stored.
        updatePreview( backColor, false);
	}

    @Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

    @Override
    public final void onTextChanged( final CharSequence cs, final int start, final int before, final int count)
    {
        previewTitle.setText( cs.toString());
        // The clear button is visible only while the title has text.
        clearButton.setVisibility( TextUtils.isEmpty( cs)? View.GONE : View.VISIBLE);
    }

    /**
     * Back saves instead of cancelling, and super is not called, so the activity closes through
     * the finish() in saveWidget.
     */
    @Override
    public final void onBackPressed(){
        saveWidget();
    }
    
    @Override
    public final boolean onCreateOptionsMenu( final Menu menu)
    {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate( R.menu.menu_save, menu);

        return super.onCreateOptionsMenu( menu);
    }

    @Override
    public final boolean onOptionsItemSelected( final MenuItem item)
    {
        final int id = item.getItemId();
        if( id == R.id.menu_save)
        {
            saveWidget();
            return true;
        }
        return super.onOptionsItemSelected( item);
    }

    @Override
    public final void onSaveInstanceState( final Bundle outState)
    {
        super.onSaveInstanceState( outState);
        // Only icon and color go into the bundle; the text inputs are not saved here.
        outState.putString( "w-icon", iconName);
        outState.putInt( "w-back", backColor);
    }

    @Override
    public void onClick(View view) {
        switch( view.getId()){
            case R.id.widget_save:
                saveWidget();
                break;
            case R.id.widget_icon_button:
            case R.id.widget_background_button:
                // Both the icon button and the background button open the icon picker,
                // preselecting the current icon via "arg-icon-res-name".
                final IconPickerDialog iconDialog = new IconPickerDialog();
                final Bundle iconBundle = new Bundle( 1);
                iconBundle.putString( "arg-icon-res-name", iconName);
                iconDialog.setArguments( iconBundle);
                iconDialog.show( getSupportFragmentManager(), "icon-selection");
                break;
            case R.id.widget_back_button:
                // The picker starts from the current backColor; its choice arrives in
                // onColorSelected.
                ColorPickerFragment.newInstance( "             ", R.string.choose_background_from_palette, backColor).show( getSupportFragmentManager(), "back-selection");
                break;
            case R.id.widget_scheme_orange:
                // Takes the palette's next color and caps its HSL lightness at 0.47 before showing
                // it.
                updatePreview( TimeRecordUtils.colorPalette.nextColor(), true);
                break;
            case R.id.widget_scheme_dark:
                // Resets to the default background color also used in onCreate, without the cap.
                updatePreview( 0xFF222838, false);
                break;
            case R.id.widget_title_clear:
                // Clearing fires onTextChanged, which empties the preview title and hides this
                // button.
                titleEdit.setText( null);
                break;
        }
    }

    /**
     * Order matters: read the inputs, insert the row, broadcast the update, store the defaults,
     * then set the result and finish.
     */
    public final void saveWidget(){
        final Context context = getApplicationContext();
        android.support.v4.media.session.AppPreferences.config( context)
                .edit().putBoolean( "pref-icons-need-highlight", false).commit();

        final DescriptionAndTagInputFragment descriptionAndTagFragment = (DescriptionAndTagInputFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_descript_and_tag);
        String description = descriptionAndTagFragment.descriptionInput.getText().toString().trim();
        String tag = descriptionAndTagFragment.tagInput.getText().toString().trim();
        String title = titleEdit.getText().toString().trim();
        // An empty title falls back to the description; e.g. title "  " trims to "" and
        // description "Running" makes the title "Running".
        if( TextUtils.isEmpty( title)){
            title = description;
        }
        String icon = iconName;
        int back = backColor;

        final ContentValues values = new ContentValues( 3);
        values.put( "widget_id", widgetId);
        values.put( "description", description);
        values.put( "tag", tag);
        values.put( "title", title);
        values.put( "icon", icon);
        values.put( "back", back);
        // Fixed alpha 200, the same value updatePreview uses to draw the preview bitmap.
        values.put( "alpha", 200);

        // The row is inserted before the update broadcast below is sent.
        getContentResolver().insert( QuickStartWidgetContract.CONTENT_URI, values);

        // Ask the provider to update this widget
        Intent intent = new Intent( context, QuickStartAppWidgetProvider.class);
        intent.setAction( AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // Only this widget's id is listed, so the update is requested for this one widget.
        int[] ids = new int[]{widgetId};
        intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast( intent);

        // The stored title is the one after the description fallback; onCreate reads these keys on
        // the next first launch.
        getApplicationContext().getSharedPreferences( "widget", 0)
                .edit()
                .putString( "description", description)
                .putString( "tag", tag)
                .putString( "title", title)
                .putString( "icon", icon)
                .putInt( "color", back)
                .commit();
        // An app widget configuration activity has to return RESULT_OK with EXTRA_APPWIDGET_ID, or
        // the host drops the new widget.
        Intent backIntent = new Intent();
        backIntent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        setResult( RESULT_OK, backIntent);
        finish();
    }

    @Override
    public final void onDescriptionSelected( final SelectableText sel) {
        // Recolors only for a completion with text and a color index other than -1; selectedIndex
        // is used directly as the color value.
        if( ! TextUtils.isEmpty( sel.text) && -1 != sel.selectedIndex){
        	updatePreview( sel.selectedIndex, false);
        }
    }
    
    @Override
    public final void onColorSelected( final int color, final int inputType, final int windowTop){
    	// Colors from the picker are applied as chosen, without the lightness cap.
    	updatePreview( color, false);
    }
	
	/**
	 * The only writer of backColor after onCreate. With capMaxLightness the color is first clamped
	 * by capLightness, then drawn as a bitmap with alpha 200.
	 */
	public final void updatePreview( final int color, final boolean capMaxLightness) {
		int returnColor;
		if ( capMaxLightness) {
			returnColor = capLightness( color);
		}else {
			returnColor = color;
		}
		backColor = returnColor;

		previewView.setImageBitmap( TimeRecordUtils.createColorBitmap( returnColor, 200, paint));
	}

	/**
	 * Converts to HSL, clamps lightness to at most 0.47 and converts back, so hue and saturation
	 * stay and the result is opaque. E.g. white has lightness 1.0, which becomes 0.47, and
	 * round(0.47 * 255) gives gray (120, 120, 120); a color with lightness 0.3 comes back
	 * unchanged.
	 */
	public static int capLightness( final int color) {

		int r = Color.red( color);
		int g = Color.green( color);
		int b = Color.blue( color);

		float [] hsl = new float [ 3];

		ColorUtils.RGBToHSL( r, g, b, hsl);

		hsl[ 2] = Math.min( hsl[ 2], 0.47f);
		
		return ColorUtils.HSLToColor( hsl);
	}
}
