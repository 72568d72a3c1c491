package app.zoneinfo;

import app.binary.BaseReader;
import app.binary.Record;

public class LinkResolver {
	private Record target;
	
	// Read a LINK record and see what it points to
	public LinkResolver(BaseReader reader, Record rin) {
		target = null;
		// The name and link strings are read only to move past them to the target record.
		String name = reader.readString(rin);
		String link = reader.readString(rin);
		target = reader.readRecord(rin);
	}
	
	public Record getTarget() { return target; }

}
