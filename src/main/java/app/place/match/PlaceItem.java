package app.place.match;

/**
 * <p>
 * Used as a container for data extracted from the Place.
 * </p>
 */
public class PlaceItem implements Comparable<PlaceItem> {

  // Search data
  private String stateName, countryName, isoCode, otherName;

  // Primary data
  private int placeId;
  private String placeName;

  public PlaceItem(int placeId, String placeName) {
    this.placeId = placeId;
    this.placeName = placeName;
  }

  public void setStateName(String stateName) {
    this.stateName = stateName;
  }

  /**
   * Orders by place name only, case sensitive; a null name throws.
   */
  @Override
  public int compareTo(PlaceItem other) {
    return getPlaceName().compareTo(other.getPlaceName());
  }

  public String getCountryName() {
    return countryName;
  }

  /**
   * Get key for associated remark.
   * 
   * @return code String
   */
  public String getIsoCode() {
    return isoCode;
  }

  public int getPlaceId() {
    return placeId;
  }

  /**
   * Get place name.
   * 
   * @see #getOtherName()
   * @return name String
   */
  public String getPlaceName() {
    return placeName;
  }

  /**
   * Get alternate name if available.
   * 
   * @see #getPlaceName()
   * @return otherName
   */
  public String getOtherName() {
    return otherName;
  }

  public String getStateName() {
    return stateName;
  }

  public boolean hasCountryName() {
    return countryName != null;
  }

  public boolean hasIsoCode() {
    return isoCode != null;
  }

  public boolean hasOtherName() {
    return otherName != null;
  }

  public boolean hasStateName() {
    return stateName != null;
  }

  @Override
  public String toString() {
    return String.format("PlaceItem id='%d', name='%s', otherName='%s', state='%s', country='%s', ISO='%s'", getPlaceId(), getPlaceName(), getOtherName(), getStateName(), getCountryName(), getIsoCode());
  }

  public void setCountryName(String countryName) {
    this.countryName = countryName;
  }

  public void setIsoCode(String code) {
    this.isoCode = code;
  }

  public void setOtherName(String otherName) {
    this.otherName = otherName;
  }

}
