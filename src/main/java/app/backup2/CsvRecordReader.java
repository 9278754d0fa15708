/*
 * Reads CSV records where one record may span several lines. readRecord takes a line from a
 * one-line lookahead or from the reader, joins the following lines that start with "[" onto it,
 * and parses the result. An unclosed quoted value is kept as pending text in the shared CsvParser,
 * and readRecord keeps reading lines and appending their tokens until nothing is pending.
 */
package app.backup2;

import app.csv.CsvParser;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads records from the given source reader smarter and eliminates
 * ambiguity in determining if the line is complete or requires to fetch the next line.
 */
public final class CsvRecordReader implements Closeable {
	public final BufferedReader reader;
	public boolean hasMore = true;
	/**
	 * Holds the line read just past the "[" continuations; the next pass or call uses it before
	 * reading from the reader.
	 */
	public String pendingLine;
	/**
	 * Holds the quote, escape and separator settings, plus the inField flag and the pending text
	 * that carry over between lines.
	 */
	public final CsvParser state;
	public boolean inQuotes;
	
	public CsvRecordReader(final BufferedReader reader) {
		this.reader = new BufferedReader(reader);
		this.state = new CsvParser();
	}
	
	@Override
	public void close() throws IOException {
		this.reader.close();
	}
	
	public String[] readRecord() throws IOException {
		final CsvParser state = this.state;
		String[] buf = null;
		// With a comma separator and a double-quote quote character, the lines `a,"b` and `c",d`
		// give ["a"] and then ["b\nc","d"], which are merged into one three-value record.
		do {
			if (!this.inQuotes) {
				this.inQuotes = true;
			}
			
			String line = null;
			String startLine;
			
			if ((startLine = this.pendingLine) != null) {
				this.pendingLine = null;
			} else {
				startLine = this.reader.readLine();
			}
			
			if (startLine != null) {
				// add all lines that start with `[`
				StringBuilder sb = null;
				while ((line = this.reader.readLine()) != null && line.startsWith("[")) {
					if (sb == null) {
						sb = new StringBuilder(startLine);
					}
					
					sb.append(' ').append(line);
				}
				
				if (sb != null) {
					startLine = sb.toString();
				}
				
				this.pendingLine = line;
			} else {
				this.hasMore = false;
			}
			
			// Once the reader is exhausted, whatever was gathered so far is returned, or null if
			// nothing was gathered.
			if (!this.hasMore) {
				return buf;
			}
			
			final String[] buffer;
			if (startLine == null) {
				// no new content but while the reader still alive,
				// try returning content stored into the state
				if ((line = state.pending) != null) {
					state.pending = null;
					buffer = new String[]{line};
				} else {
					buffer = null;
				}
			} else {
				buffer = this.parseLine(startLine);
			}
			
			if (buffer.length > 0) {
				if (buf == null) {
					buf = buffer;
				} else {
					final String[] ret = new String[buf.length + buffer.length];
					System.arraycopy(buf, 0, ret, 0, buf.length);
					System.arraycopy(buffer, 0, ret, buf.length, buffer.length);
					buf = ret;
				}
			}
		} while (state.pending != null);
		
		return buf;
	}
	
	/**
	 * Splits the line into values; an unterminated quoted value is kept
	 * in the state's pending text and continued with the next line.
	 */
	private String[] parseLine(final String line) {
		final CsvParser state = this.state;
		final ArrayList<String> tokens = new ArrayList<String>();
		StringBuilder sb = new StringBuilder(128);
		boolean quoted = false;
		
		final String pending = state.pending;
		if (pending != null) {
			sb.append(pending);
			state.pending = null;
			quoted = true;
		}
		
		for (int i = 0; i < line.length(); i++) {
			final char ch = line.charAt(i);
			final char escape = state.escapeChar;
			final char quote = state.quoteChar;
			
			// The escape character itself is never copied; inside a quoted value or field it makes
			// a following quote or escape character literal.
			if (ch == escape) {
				if (quoted || state.inField) {
					final int next = i + 1;
					if (line.length() > next && (line.charAt(next) == quote || line.charAt(next) == escape)) {
						sb.append(line.charAt(next));
						i = next;
					}
				}
			} else {
				final boolean strictQuotes = state.strictQuotes;
				final char separator = state.separator;
				
				if (ch == quote) {
					final int next = i + 1;
					if ((quoted || state.inField) && line.length() > next && line.charAt(next) == quote) {
						// doubled quote stands for a quote character
						sb.append(line.charAt(next));
						i = next;
					} else {
						// A quote in mid-field, past index 2 and not next to a separator, is kept
						// as text. If the buffered text is only whitespace and
						// ignoreLeadingWhiteSpace is set, that text is cleared instead. Either
						// way, quoting still toggles.
						if (!strictQuotes && i > 2 && line.charAt(i - 1) != separator
								&& line.length() > next && line.charAt(next) != separator) {
							boolean blank = state.ignoreLeadingWhiteSpace && sb.length() > 0;
							if (blank) {
								for (int j = 0; j < sb.length(); j++) {
									if (!Character.isWhitespace(sb.charAt(j))) {
										blank = false;
										break;
									}
								}
							}
							
							if (blank) {
								sb.setLength(0);
							} else {
								sb.append(ch);
							}
						}
						
						quoted = !quoted;
					}
					
					state.inField = !state.inField;
				} else if (ch == separator && !quoted) {
					tokens.add(sb.toString());
					sb.setLength(0);
					state.inField = false;
				} else if (!strictQuotes || quoted) {
					sb.append(ch);
					state.inField = true;
				}
			}
		}
		
		// If a quote is still open at the end of the line, the buffered text plus a newline moves
		// into pending, and no token is added for it.
		if (quoted) {
			state.pending = sb.append("\n").toString();
			sb = null;
		}
		
		if (sb != null) {
			tokens.add(sb.toString());
		}
		
		return tokens.toArray(new String[tokens.size()]);
	}
}
