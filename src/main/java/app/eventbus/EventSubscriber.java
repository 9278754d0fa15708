package app.eventbus;

/**
 * Marks a class that registers with EventBus and has @EventHandlerMethod methods.
 */
public interface EventSubscriber {
}
