/*
 * An interface with no members; PaddedRecyclerView casts through it before starting a flicker.
 */
package com.rk.meldaro.widget;

public interface FlickerHost {
}
