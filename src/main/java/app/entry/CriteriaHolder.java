/*
 * Lets an implementer expose and replace the SearchCriteria it carries.
 */
package app.entry;

public interface CriteriaHolder {
  SearchCriteria getCriteria();
  void setCriteria(SearchCriteria search);
}
