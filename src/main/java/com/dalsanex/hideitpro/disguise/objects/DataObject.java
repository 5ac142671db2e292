/*
 * Holds one exchange-rate record read from a JSON object, with the rate, ask and bid strings
 * parsed to floats. A missing key or a non-numeric value throws out of the constructor.
 */
package com.dalsanex.hideitpro.disguise.objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DataObject {

	public String pairId;
	public float rate, ask, bid;
	public String time, date;

	public DataObject(JSONObject obj) throws JSONException {
		pairId = obj.getString("id");
		rate = Float.parseFloat(obj.getString("Rate"));
		time = obj.getString("Time");
		date = obj.getString("Date");
		ask = Float.parseFloat(obj.getString("Ask"));
		bid = Float.parseFloat(obj.getString("Bid"));
	}

}
