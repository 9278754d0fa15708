/*
 * Callback that receives lists of work specs whose constraints became met or were lost.
 */
package work.constraints;

import java.util.List;

public interface ConstraintsCallback {
    void onConstraintsMet(List workSpecs);

    void onConstraintsLost(List workSpecs);
}
