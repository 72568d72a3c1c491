package app.places;

import java.util.ArrayList;

/**
 * This is an array list of place objects, with an attached distance 
 * for each place, since the unifying characteristic of this list
 * is (often) how far away each place is from some particular location.
 * The entries here are assumed to be self-identifying with the Place object.
 * 
 */
public class PlaceDistanceList extends Object  {

	private ArrayList<PlaceDistance> items;

	public PlaceDistanceList() {
		items = new ArrayList<PlaceDistance>();
	}
	
	/** 
	 * Add a new object to the end of the list.
	 * @param item -- the place with its distance and sort key
	 */
	public void add(PlaceDistance item)	{
		items.add(item);
	}
	
	/**
	 * Add the given object with its distance/score to the
	 * list at the proper sort location.  If this would push us past
	 * endCount (zero-based), then the entry falls off the end
	 * of the list (not added).  The list is expected to be initially sorted.
	 * @param item
	 * @param endCount
	 */
	public void insertSorted(PlaceDistance item, int endCount) {
		// Assumes items are ordered by descending sort key.
		int count = items.size();
		
		// Determine where the new entry should be inserted
		int where = count;
		double sortKey = item.getSortKey();
		// Scans from the tail while entries score lower than the new key; where ends at the first
		// such entry from the top of that run, or stays at the tail when there is none.
		for (int i = count-1; i >= 0; i--) {
			// Ties stop the scan, so an equal key is placed after existing entries with that key.
			if (!(items.get(i).getSortKey() < sortKey)) {
				break;
			} else {
				where = i;
			}
		}
		
		// If the slot is at or past endCount, the item is dropped.
		if (where >= 0 && where < endCount) {
			this.items.add(where, item);
			// If the add made the list longer than we want it to be,
			// remove the last item.
			if (items.size() > endCount) {
				// Trims back to endCount after the insert pushed the list one over.
				items.remove(endCount);
			}
		}
	}
	
	public PlaceDistance get(int num) {
		return this.items.get(num);
	}
	
	/**
	 * @return the number of entries in the list
	 */
	public int size() {
		return this.items.size();
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		int num = items.size();
		s.append("PlaceDistanceList with ");	// FIXME: use string format()
		s.append(num);					// to clean up string build code.
		s.append(" entries\n");
		for (int i=0; i<num; i++) {
			s.append("#");
			s.append(i+1);
			s.append(" ");
			s.append(this.items.get(i));
			s.append("\n");
		}
		return s.toString();
	}
}
