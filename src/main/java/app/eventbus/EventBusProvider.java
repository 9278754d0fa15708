package app.eventbus;

/**
 * Marks an activity (a LoaderActivity) whose fragments subscribe to its own eventBus.
 */
public interface EventBusProvider {
}
