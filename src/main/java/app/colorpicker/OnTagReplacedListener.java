package app.colorpicker;

/**
 * Implemented by the activity that hosts a {@link DeleteTagDialogFragment}. Declares no members.
 */
public interface OnTagReplacedListener {
}
