/*
 * Serializable holder of search and filter values; categoryId starts at -1 and the other fields
 * start at Java defaults.
 */
package app.entry;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public final class SearchCriteria implements Serializable {

  public String keyword;
  public String tag;
  public Date startDate;
  public Date endDate;
  public int categoryId = -1;
  public int startHour;
  public int endHour;
  public BigDecimal hourlyRate;
}
