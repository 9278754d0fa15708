package app.csv;

/**
 * Settings and carried-over state of CsvRecordReader's line parser. The defaults read what
 * com.opencsv.CSVWriter writes by default: ',' separated, '"' quoted, a quote inside a value
 * doubled. No escape character ('\0', as opencsv's CSVParser.NULL_CHARACTER), so a backslash in
 * a value is kept as it is.
 */
public final class CsvParser {
    public final char separator = ',';
    public final char quoteChar = '"';
    public final char escapeChar = '\0';
    public final boolean strictQuotes = false;
    public final boolean ignoreLeadingWhiteSpace = true;

    /**
     * True while the current value has text (or an open quote) on the line being parsed.
     */
    public boolean inField;

    /**
     * Text of a quoted value left open at the end of a line, continued with the next line.
     */
    public String pending;
}
