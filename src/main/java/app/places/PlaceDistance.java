package app.places;

/**
 * Each instance of this class holds:
 * 		A place object from the places database, and
 * 		The distance of place from some geocoordinates.
 * This helper class simplifies the sorting and other distance calculations.
 */
public class PlaceDistance  {
	
	private Place place;
	private double distance;
	private double sortKey;
	
	/**
	 * The third argument is not stored.
	 */
	public PlaceDistance(Place place, double distance, double ignored, double sortKey) {
		this.place = place;
		this.distance = distance;
		this.sortKey = sortKey;
	}
	
	public Place getPlace() {
		return this.place;
	}

	public double getSortKey() {
		return this.sortKey;
	}
	
	@Override
	public String toString() {
		String coord = Coordinate.formatCoordinates(
							place.getLongitude(), 
							place.getLatitude());
		// Name is left-aligned to 20 characters and the coordinate right-aligned to 24.
		return String.format("%-20s %24s dist=%.1f",
				place.getName(), coord, distance);
	}
}
