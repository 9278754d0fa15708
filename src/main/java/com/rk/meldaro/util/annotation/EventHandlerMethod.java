package com.rk.meldaro.util.annotation;

/**
 * Marks an event handler method.
 */
public @interface EventHandlerMethod {
}
