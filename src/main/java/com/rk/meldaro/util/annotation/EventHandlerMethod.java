package com.rk.meldaro.util.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks an event handler method.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EventHandlerMethod {
}
