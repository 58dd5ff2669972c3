/*
 * Looks up stations by name in the given language and flattens the JSON reply into a list of
 * Station objects. A plain entry becomes one station. A group entry with a substations array
 * yields one station per substation and none for the group itself.
 */
package com.bratetra.train.remote;

import android.content.Context;

import com.bratetra.train.entry.Station;
import com.bratetra.train.util.Lists;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetStations extends BaseJsonRequest<List<Station>> {

	public GetStations(Context context, String name, String lang) {
		super(context, "rail/station.json?");
		addParameter("name", name);
		addParameter("lang", lang);
	}

	@Override
	public List<Station> parseJson(JSONObject json) throws JSONException {
		List<Station> result = Lists.newArrayList();
		JSONArray jsonStationsArray = json.optJSONObject("response").optJSONArray("stations");
		for (int i = 0; i < jsonStationsArray.length(); i++) {
			JSONObject jsonStation = jsonStationsArray.optJSONObject(i);
			// is a group station?
			JSONArray substations = jsonStation.optJSONArray("substations");
			if (substations != null) {
				for (int j = 0; j < substations.length(); j++) {
					JSONObject jsonSubstation = substations.optJSONObject(j);
					Station subStation = new Station();
					// Each substation keeps its own code and name but takes railroad and internal
					// from its parent group entry.
					subStation.code = jsonSubstation.optLong("code", -1);
					subStation.name = jsonSubstation.optString("name", "");
					subStation.railroad = jsonStation.optString("railroad", "");
					subStation.internal = jsonStation.optInt("internal", 1) == 1;
					result.add(subStation);
				}
			} else {
				Station station = new Station();
				station.code = jsonStation.optLong("code", -1);
				station.name = jsonStation.optString("name", "");
				station.railroad = jsonStation.optString("railroad", "");
				// internal defaults to true when absent, and only an explicit value other than 1
				// makes it false; a missing code becomes -1.
				station.internal = jsonStation.optInt("internal", 1) == 1;
				result.add(station);
			}
		}
		return result;
	}
}
