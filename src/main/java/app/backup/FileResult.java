/*
 * Holds a result code and an optional file; FileSaveTask returns one from its export branch.
 */
package app.backup;

import java.io.File;

public final class FileResult {
  public final File file;
  public final int resultCode;

  public FileResult(int resultCode, File file) {
    this.file = file;
    this.resultCode = resultCode;
  }
}
