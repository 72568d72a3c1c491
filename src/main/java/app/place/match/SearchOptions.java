/*
 * Holds the flags that PlaceMatcher reads to choose which field matchers to build.
 * PlaceDatabase.listFiltered reads the extra flag to decide whether to apply the database's
 * misspelling replacement. A new instance starts from the defaults, and each setter changes one
 * flag.
 */
package app.place.match;

/**
 * Search options choosing which place fields are searched when performing a search.
 */
public class SearchOptions {

  private boolean searchName, searchCountry, searchIso, searchState, searchExtra, searchOtherName;

  public SearchOptions() {
    applyDefaults();
  }

  /**
   * By default only the place name and the alternate name are searched. Country, ISO code, state
   * and misspelling replacement stay off until set.
   */
  private void applyDefaults() {
    setSearchName(true);
    setSearchExtra(false);
    setSearchCountry(false);
    setSearchIso(false);
    setSearchOtherName(true);
    setSearchState(false);
  }

  public boolean isSearchExtra() {
    return searchExtra;
  }

  public boolean isSearchCountry() {
    return searchCountry;
  }

  public boolean isSearchIso() {
    return searchIso;
  }

  public boolean isSearchName() {
    return searchName;
  }

  public boolean isSearchOtherName() {
    return searchOtherName;
  }

  public boolean isSearchState() {
    return searchState;
  }

  public void setSearchExtra(boolean searchExtra) {
    this.searchExtra = searchExtra;
  }

  public void setSearchCountry(boolean searchCountry) {
    this.searchCountry = searchCountry;
  }

  public void setSearchIso(boolean searchIso) {
    this.searchIso = searchIso;
  }

  public void setSearchName(boolean searchName) {
    this.searchName = searchName;
  }

  public void setSearchOtherName(boolean searchOtherName) {
    this.searchOtherName = searchOtherName;
  }

  public void setSearchState(boolean searchState) {
    this.searchState = searchState;
  }
}
