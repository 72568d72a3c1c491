package app.places;

/**
 * Basic class to hold a geo coordinate (longitude=x, latitude=y).
 * Provides string utilities to format the coordinate values.
 */
public class Coordinate {

	double longitude;
	double latitude;
	
	public Coordinate(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	/**
	 * Format an angle in a string as degrees, minutes, and direction 
	 * @param angle -- angle in degrees
	 * @param posLabel -- label for positive (or zero) values, "North" or "West" 
	 * @param negLabel -- label for negative values, "South" or "East" 
	 * @return
	 */
	private static String formatDegrees(double angle, String posLabel, String negLabel) {
		// Zero counts as the positive label.
		String hemisphere = posLabel;
		if (angle < 0) {
			angle = -angle;
			hemisphere = negLabel;
		}
		int degs = (int) Math.floor(angle);
		// Minutes are truncated, not rounded: 64.999 degrees gives "64*59'".
		int minutes = (int) Math.floor((angle - degs) * 60.0);
		return String.format("%d*%02d' %s", degs, minutes, hemisphere);
	}
	
	/**
	 * Format a coordinate pair in string form: the first value with North/South labels,
	 * then the second value with West/East labels.   (0,0) coords are labelled "0*00' North 0*00' West".
	 * @param longitude -- first value in degrees.
	 * @param latitude -- second value in degrees.
	 * @return
	 */
	public static String formatCoordinates(double longitude, double latitude) {
		// The parameter names are swapped relative to the labels: the first value gets North/South
		// and the second West/East.
		return formatLatitude(longitude) + " " +
				formatLongitude(latitude);
	}
	
	/**
	 * Format the value in deg/min format West/East, to the nearest minute.
	 * @param longitude 
	 * @return a string version, e.g. "126*36' West"
	 */
	public static String formatLongitude(double longitude) {
		// Positive longitudes are labelled West here, so callers must pass values using that sign
		// convention.
		return formatDegrees(longitude, "West", "East");
	}
	
	/**
	 * Format the value in deg/min format North/South, to the nearest minute.
	 * @param latitude
	 * @return a string version, e.g. "64*32' North"
	 */
	public static String formatLatitude(double latitude) {
		return formatDegrees(latitude, "North", "South");
	}
	
}
