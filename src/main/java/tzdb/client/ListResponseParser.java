/*
 * Turns a JSON list reply into a DatabaseIndex. The error object is checked first, and a non-zero
 * code is thrown as ServiceException. Each entry of the data array then adds its name and version.
 * Any JSON error is wrapped in ServiceException.
 */
package tzdb.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListResponseParser extends ResponseParser {

    @Override
    protected DatabaseIndex parse(String response) throws ServiceException {

        DatabaseIndex index = new DatabaseIndex();

        try {
            JSONObject obj = new JSONObject(response);

            // First, create base object for returning results
            JSONObject error = obj.getJSONObject("error");
            int code = error.getInt("code");
            String message = error.getString("message");
            // Because non-zero codes are thrown, any index that is returned has code 0.
            if (code != 0) {
                throw new ServiceException(code, message);
            } else {
                index.setCode(code);
                index.setMessage(message);
            }

            // Second, set properties on returned object
            JSONArray databases = obj.getJSONArray("data");
            // An empty data array gives an index with no names. If a name appears twice, the later
            // entry overwrites the earlier one.
            for (int i = 0; i < databases.length(); i++) {
                JSONObject d = databases.getJSONObject(i);
                String name = d.getString("name");
                int ver = d.getInt("version");
                index.putVersion(name, ver);
            }

            return index;
        } catch (JSONException e) {
            throw new ServiceException(e);
        }
    }
}
