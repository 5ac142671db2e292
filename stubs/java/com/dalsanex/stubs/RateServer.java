/*
 * Stand-in for Yahoo's YQL currency-rate service that YahooFinance asks
 * (GET http://query.yahooapis.com/v1/public/yql?q=select * from yahoo.finance.xchange where pair in
 * ("USDINR",...)&format=json...): it reads the asked pairs out of the query and answers each from its
 * own rate table (units of a currency per US dollar), in YQL's JSON: {"query":{"results":{"rate":
 * {...}}}}, "rate" an array when several pairs are asked, every value a string. See StubServer for how
 * the app reaches it.
 */
package com.dalsanex.stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class RateServer extends StubServer {

	/** Units of each currency the app offers for one US dollar. */
	private static final Map<String, Double> PER_USD = new HashMap<String, Double>();
	static {
		PER_USD.put("USD", 1.0);
		PER_USD.put("INR", 83.0);
		PER_USD.put("EUR", 0.92);
		PER_USD.put("GBP", 0.8);
		PER_USD.put("AUD", 1.5);
	}

	public RateServer() {
		super("/v1/public/yql");
	}

	private static final Pattern PAIRS = Pattern.compile("pair\\s+in\\s*\\(([^)]*)\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PAIR = Pattern.compile("\"([A-Z]{3})([A-Z]{3})\"");

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String q = "";
		String raw = ex.getRequestURI().getRawQuery();
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			if (part.startsWith("q=")) q = URLDecoder.decode(part.substring(2), "UTF-8");
		}
		Matcher in = PAIRS.matcher(q);
		if (!in.find()) {
			answer(ex, 400, "text/plain", "");
			return;
		}
		List<String> rates = new ArrayList<String>();
		Matcher m = PAIR.matcher(in.group(1));
		while (m.find()) rates.add(rateJson(m.group(1), m.group(2)));
		String rate = rates.size() == 1 ? rates.get(0) : rates.toString();
		answer(ex, 200, "application/json", "{\"query\":{\"results\":{\"rate\":" + rate + "}}}");
	}

	private static String rateJson(String from, String to) {
		double r = PER_USD.get(to) / PER_USD.get(from);
		return "{\"id\":\"" + from + to + "\",\"Rate\":\"" + fmt(r)
				+ "\",\"Date\":\"" + new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date())
				+ "\",\"Time\":\"" + new SimpleDateFormat("h:mma", Locale.US).format(new Date()).toLowerCase(Locale.US)
				+ "\",\"Ask\":\"" + fmt(r * 1.0005) + "\",\"Bid\":\"" + fmt(r * 0.9995) + "\"}";
	}

	private static String fmt(double d) {
		return String.format(Locale.US, "%.4f", d);
	}
}
