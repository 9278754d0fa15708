/*
 * Supplies an integer that StringResWrapper resolves to text with getString.
 */
package app.backup2;

public interface StringResProvider {
	int getStringRes();
}
