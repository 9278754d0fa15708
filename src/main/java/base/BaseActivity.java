package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's secondary screens (backup, settings, quick glance, widget setup, statistics
 * and tag editors): an AppCompatActivity with the app theme's action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
