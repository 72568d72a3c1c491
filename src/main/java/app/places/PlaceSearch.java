package app.places;

import app.geo.GeoDistance;

/**
 * Utility class to perform various search functions for Place Entry objects.  
 */
public class PlaceSearch {
	
	/**
	 * The general search entrypoint.  Currently this just returns the search for the
	 * remark key/country search.
	 * @param coord -- the coordinate to be used as the focal point to find nearest object, etc
	 * @param remarkKey -- the code that represents a single country.
	 * @param maxCount -- max number of results you want.
	 * @return The list of nearest objects, filtered by your search parameters, having size >= 0
	 */
	public static PlaceDistanceList
		search(PlacesDatabase db, Coordinate coord, 
				String remarkKey, int maxCount) {

		return searchByRemarkKey(db, coord, remarkKey, maxCount);
	}
	
	/**
	 * Do a search for the objects with the given remarkKey parameter, ranked by
	 * population and distance from the given coordinates.
	 * The returned list will contain only the best MAX items.
	 * @param geoCoord
	 * @param remarkKey the country code, non-null.
	 * @param MAX max number of results.
	 * @return a list of Place objects sorted by rank.
	 */
	public static PlaceDistanceList 
		searchByRemarkKey(PlacesDatabase db, Coordinate geoCoord, 
						String remarkKey, int MAX)
	{
		int maxPlaces = db.getPlaceCount();
		PlaceDistanceList result = new PlaceDistanceList();			

		// Starts at 1 because getPlace takes 1-based indexes; the loop stops before maxPlaces, so
		// the last count value is never requested.
		for (int j = 1; j < maxPlaces; j++) {
			Place place = db.getPlace(j);
			// The remark key must be non-null here, or this throws.
			if (place.getRemarkKey().equalsIgnoreCase(remarkKey)) {
				addIfNearby(result, geoCoord, place, MAX);
			}
		}
		return result;
	}
	
	/**
	 * Calculate the distance from the given coordinate and add the place if it should be sorted
	 * @param result
	 * @param geoCoord
	 * @param place
	 * @param MAX
	 */
	public static void addIfNearby(PlaceDistanceList result, Coordinate geoCoord, Place place, int MAX) {
		if (place.hasCoordinates()) {
			// Some objects are "off the map" so we shouldn't add them.
			double distKm = GeoDistance.distanceKm(
					(float) geoCoord.longitude, (float) geoCoord.latitude, 
					place.getLongitude(), place.getLatitude()
					);
			double sortKey;
			// Sort key is based on a combination of population and distance,
			// so we don't necessarily show the closest object first!  The
			// populations are larger numbers so use them as main sort factor, 
			// and use distance as 
			// an inverse modifier (closer item has higher score)  
			sortKey = (place.getPopulation() + 500000.0/(500 + distKm));
			PlaceDistance item = new PlaceDistance(place, distKm, 0.0, sortKey);
			int countNow = result.size();
			// The first candidate is always added, even when MAX is zero.
			if (countNow == 0) {
				result.add(item);
			} else {
				// Here, if it is big enough, add and sort it.
				if (result.get(countNow-1).getSortKey() < sortKey) {
					result.insertSorted(item, MAX);
				} else if (countNow < MAX) {
					// Lowest score so far, but the list still has room.
					result.add(item);
				}
			}
		}			
	}
	
}
