/*
 * Immutable pair of a work spec id and a prerequisite id, where only prerequisiteId goes through
 * Ensure.parameterNotNull.
 */
package app.billing2;

import lang.Ensure;

public final class WorkDependency {
    public final String workSpecId;
    public final String prerequisiteId;

    public WorkDependency(String workSpecId, String prerequisiteId) {
        Ensure.parameterNotNull(prerequisiteId, "prerequisiteId");
        this.workSpecId = workSpecId;
        this.prerequisiteId = prerequisiteId;
    }
}
