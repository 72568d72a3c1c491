package app.binary;

import java.util.ArrayList;
import java.util.List;

public class RecordArray2 {
    private JulianDate[] records = null;

    public RecordArray2(BaseReader reader, Record pos) {
        int count = reader.readIntAndAdvance(pos);
        List<JulianDate> list = new ArrayList<JulianDate>();
        for (int i = 0; i < count; i++) {
            list.add(new JulianDate(reader, pos));
        }
        records = list.toArray(new JulianDate[list.size()]);
    }
}
