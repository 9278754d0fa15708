package com.rk.meldaro.util.annotation;

/**
 * Marks an animation setter method.
 */
public @interface AnimationSetterMethod {
}
