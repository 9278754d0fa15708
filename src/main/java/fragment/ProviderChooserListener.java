package fragment;

/**
 * Host of ProviderFragment (WidgetDescrAndTagProviderActivity): takes the chosen
 * description and tag for the widget widgetId, either to show them or to start tracking.
 */
public interface ProviderChooserListener {

    void onTagSelected(String description, String tag, int widgetId);

    void onResumeRequested(String description, String tag, int widgetId);
}
