package app.eventbus;

/**
 * Marks an activity whose fragments subscribe to EventBus.instance.
 */
public interface EventBusProvider {
}
