package plugin;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the Locale/Tasker plug-in edit screens. Subclasses write their result in finish() unless
 * isCancelled is set: Back cancels, so the host keeps its previous settings; Up finishes and saves.
 */
public abstract class PluginActivityBase extends AppCompatActivity {

    public boolean isCancelled;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        isCancelled = true;
        super.onBackPressed();
    }
}
