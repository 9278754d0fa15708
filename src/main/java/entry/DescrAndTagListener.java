package entry;

/**
 * Host of ProviderFragment (DescrAndTagProviderActivity): takes the chosen description, tag and
 * tag colour (-1 none), either to start tracking with them or only to use them.
 */
public interface DescrAndTagListener {

    void onStartSelected(String descr, String tag, int tagColor);

    void onEndSelected(String descr, String tag, int tagColor);
}
