/*
 * Empty subclass of TaskBase that adds nothing to its parent.
 */
package app.colorpicker;

import app.tasks.TaskBase;

public class ChartBaseFragment extends TaskBase {
}
