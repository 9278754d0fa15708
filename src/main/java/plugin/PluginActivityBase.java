package plugin;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the Locale/Tasker plug-in edit screens. Subclasses write their result in finish() unless
 * isCancelled is set; the "cancel" menu item sets it, so the host keeps its previous settings.
 */
public abstract class PluginActivityBase extends AppCompatActivity {

    public boolean isCancelled;

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        menu.add(Menu.NONE, android.R.id.closeButton, Menu.NONE, android.R.string.cancel);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (android.R.id.closeButton == item.getItemId()) {
            isCancelled = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
