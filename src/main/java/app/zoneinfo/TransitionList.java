package app.zoneinfo;

import java.util.ArrayList;
import java.util.Collections;

public class TransitionList {
	/**
	 * Number of entries at the last sort; entries added since then are not yet ordered.
	 */
	private int sortedCount = 0;
	private ArrayList<ZoneTransition> transitions = new ArrayList<>(4);

	/**
	 * The new entry is returned for the caller to fill in, and it joins the list unsorted.
	 */
	public ZoneTransition addEntry() {
		ZoneTransition answer = new ZoneTransition();
		transitions.add(answer);
		return answer;
	}

	public ZoneTransition getEntry(int index) {
		return transitions.get(index);
	}

	public int count() {
		return transitions.size();
	}

	// Sort the transition list by date/time if entries were added since the last sort
	public boolean sortIfGrown() {
		int nGrown = transitions.size();
		// Growth is the only trigger for a sort, so changing a date after a sort does not reorder
		// the list.
		if (nGrown > sortedCount) {
			// ZoneTransition orders by date/time, so ties keep insertion order because the sort is
			// stable.
			Collections.sort(transitions);
			sortedCount = nGrown;
			return true;
		}
		return false;
	}

	/**
	 * Dump as a list of times.
	 *
	 * @return One line per transition
	 */
	@Override
	public String toString() {
		int count = count();
		StringBuffer out = new StringBuffer("ExttimeEList with " + count + " entries:\n");
		ZoneTransition prev = null;
		for (int i=0; i<count; i++) {
			ZoneTransition t = getEntry(i);
			out.append(i);
			out.append(": ");
			out.append(t);
			if (prev != null) {
				out.append("   ");
				out.append(t.describeDifferenceFrom(prev));
			}
			out.append('\n');
			// A difference is printed only after an entry flagged as the repeated second; any
			// other entry resets the comparison.
			if (t.isRepeatedSecond())
				prev = t;
			else
				prev = null;
		}
		return out.toString();
	}
}
