package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class, which android-all 15
 * lacks, so WallpaperManager (QuickStartAppWidgetConfigureActivity's preview) fails to load without it.
 */
public final class WallpaperDescription {
}
