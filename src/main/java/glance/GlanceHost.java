package glance;

/**
 * Marks the activity that hosts the quick glance pages. The pages take their view caches from it.
 */
public interface GlanceHost {
}
