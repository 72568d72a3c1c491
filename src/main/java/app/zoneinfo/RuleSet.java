/*
 * Reads a named rule set from a record: a leading string that is not kept, a count, the name, then
 * that many Rule entries.
 */
package app.zoneinfo;

import app.binary.BaseReader;
import app.binary.Record;

public class RuleSet {
	private Rule[] rules;
	private String name;
	private int ruleCount;

	// Construct from binary reader
	public RuleSet(BaseReader reader, Record rin) {
		String tag = reader.readString(rin);
		ruleCount = reader.readInt(rin);
		name = reader.readString(rin);
		rules = new Rule[ruleCount];
		// Each Rule reads its fields from the same record in turn, so array order follows file
		// order.
		for (int i=0; i<ruleCount; i++) {
			rules[i] = new Rule(reader, rin);
		}
			
	}
	
	public Rule getRule(int index) { return rules[index]; }
	public String getName() { return name; }
	public int getRuleCount() { return ruleCount; }

}
