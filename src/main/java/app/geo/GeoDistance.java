package app.geo;

/**
 * Utility class to compute the (approx) distance between geo coordinates
 * using the spherical law of cosines.
 */
public class GeoDistance {

	public static final double EARTH_RADIUS = 6371;		// in km
	
	// Spherical law of cosines:  d = r acos( sin(φ1)sin(φ2) + cos(φ1)cos(φ2)cos(λ1 − λ2) )
	// Where: 
	//		φ1, φ2 are the latitudes 
	//      λ1, λ2 are the longitudes
	//      r is the radius of the Earth
	
	/**
	 * Calculate the distance between two geo coordinates, using the spherical law of cosines
	 * @param long1 -- longitude for point 1
	 * @param lat1 -- latitude for point 1
	 * @param long2 -- longitude for point 2
	 * @param lat2 -- latitude for point 2
	 * @return the distance between the two points, in kilometers,
	 *         using a simple (spherical) calculation of the earth's radius.
	 */
	public static double distanceKm(float long1, float lat1, float long2, float lat2) {
		
		// Coordinates are given in degrees: convert to radians
		double PI_RAD = Math.PI / 180.0;
		// Inputs are floats and each radian value is narrowed back to float, so results carry
		// single precision error; short distances lose the most.
		float lat1_r = (float) (lat1 * PI_RAD);
		float lat2_r = (float) (lat2 * PI_RAD);
		float long1_r = (float) (long1 * PI_RAD);
		float long2_r = (float) (long2 * PI_RAD);
		float deltaLong = long1_r - long2_r;

		// For identical points this sum is 1 and the distance 0; for antipodes it is -1 and the
		// distance is about 20015 km.
		double deltaAngle = 
				Math.sin(lat1_r) * Math.sin(lat2_r) +
				Math.cos(lat1_r) * Math.cos(lat2_r) * Math.cos(deltaLong);

		// acos requires its argument in [-1, 1]; rounding can push identical points just past 1
		// (or antipodes past -1), so the sum is kept within that range.
		return EARTH_RADIUS * Math.acos(Math.max(-1.0, Math.min(1.0, deltaAngle)));
	}
}
