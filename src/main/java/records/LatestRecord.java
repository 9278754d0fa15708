package records;

/**
 * Event posted on a LoaderActivity's bus with the end date (ms) of the newest time record.
 */
public final class LatestRecord {
    public long value;
}
