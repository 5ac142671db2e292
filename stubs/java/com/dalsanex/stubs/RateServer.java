/*
 * Stand-in for Yahoo's YQL currency-rate service that YahooFinance asks
 * (GET http://query.yahooapis.com/v1/public/yql?q=select * from yahoo.finance.xchange where pair in
 * ("USDINR",...)&format=json...): it reads the asked pairs out of the query and answers each from its
 * own rate table (units of a currency per US dollar), in YQL's JSON: {"query":{"count":n,"results":
 * {"rate": {...}}}}, "rate" an array when several pairs are asked, every value a string. A pair with a
 * currency the table lacks gets "N/A", as Yahoo gave. See StubServer for how the app reaches it.
 */
package com.dalsanex.stubs;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;

public class RateServer extends StubServer {

	/** Units of each currency for one US dollar. */
	public static final Map<String, Double> PER_USD = new LinkedHashMap<String, Double>();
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
	private static final Pattern PAIR = Pattern.compile("\"([A-Za-z]{3})([A-Za-z]{3})\"");


	/** The rate of from->to from the table, or null when the table lacks one of them. */
	public static Double rate(String from, String to) {
		Double f = PER_USD.get(from.toUpperCase(Locale.US)), t = PER_USD.get(to.toUpperCase(Locale.US));
		return f == null || t == null ? null : t / f;
	}

	@Override
	protected void serve(HttpExchange ex) throws IOException {
		String q = null;
		String raw = ex.getRequestURI().getRawQuery();
		for (String part : raw == null ? new String[0] : raw.split("&")) {
			if (part.startsWith("q=")) q = URLDecoder.decode(part.substring(2), "UTF-8");
		}
		Matcher in = q == null ? null : PAIRS.matcher(q);
		if (in == null || !in.find()) {
			answer(ex, 400, "application/json", "{\"error\":{\"description\":\"Query syntax error(s)\"}}");
			return;
		}
		List<String> rates = new ArrayList<String>();
		Matcher m = PAIR.matcher(in.group(1));
		while (m.find()) rates.add(rateJson(m.group(1), m.group(2)));
		StringBuilder sb = new StringBuilder("{\"query\":{\"count\":").append(rates.size()).append(",\"results\":");
		if (rates.isEmpty()) sb.append("null");
		else if (rates.size() == 1) sb.append("{\"rate\":").append(rates.get(0)).append('}');
		else sb.append("{\"rate\":").append(rates).append('}');
		answer(ex, 200, "application/json", sb.append("}}").toString());
	}

	private static String rateJson(String from, String to) {
		String id = (from + to).toUpperCase(Locale.US);
		Double r = rate(from, to);
		String rate = r == null ? "N/A" : fmt(r), ask = r == null ? "N/A" : fmt(r * 1.0005), bid = r == null ? "N/A" : fmt(r * 0.9995);
		return "{\"id\":\"" + id + "\",\"Name\":\"" + id.substring(0, 3) + "/" + id.substring(3) + "\",\"Rate\":\"" + rate
				+ "\",\"Date\":\"" + new SimpleDateFormat("M/d/yyyy", Locale.US).format(new Date())
				+ "\",\"Time\":\"" + new SimpleDateFormat("h:mma", Locale.US).format(new Date()).toLowerCase(Locale.US) + "\",\"Ask\":\"" + ask + "\",\"Bid\":\"" + bid + "\"}";
	}

	private static String fmt(double d) {
		return String.format(Locale.US, "%.4f", d);
	}
}
