/*
 * Declares a constant index of 0 and calls Logger.tagWithPrefix once, when the class loads.
 */
package work.constraints;

import util.Logger;

public abstract class WorkConstraintsTag {

   public static final int defaultIndex = 0;

    static {
        Logger.tagWithPrefix("WorkConstraintsTracker");
    }

}
