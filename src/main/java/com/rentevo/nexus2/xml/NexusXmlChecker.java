package com.rentevo.nexus2.xml;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Fetches the news documents in the background and keeps the news for NewsViewTask.
 *
 * Documents (UTF-8 XML):
 *   ad URL:      <news><text>news text</text><link>http://...</link></news>   (link optional)
 *   ad time URL: <time>the period shown under the news text</time>            (may be empty)
 * When either fetch or parse fails, nothing is kept and the news view shows nothing.
 */
public class NexusXmlChecker extends AsyncTask<String, Void, String[]> {

	// What the last finished check kept: text, link and time; null when nothing is kept.
	static volatile String[] news = null;
	/**
	 * Static: each new checker replaces the activity the news is shown in, and releaseAll clears
	 * it for every checker.
	 */
	static volatile Activity activity = null;

	public NexusXmlChecker(Activity _activity) {
		activity = _activity;
	}

	@Override
	protected String[] doInBackground(String... urls) {
		try {
			Document ad = fetch(urls[0]);
			// Both documents are fetched before either is read; any failure, including a missing
			// second URL, ends in null.
			Document adTime = fetch(urls[1]);
			String text = tagText(ad, "text");
			// News without text counts as nothing kept.
			if (text == null || text.length() == 0)
				return null;
			// The whole root element's text is taken, so the root's tag name does not matter.
			String time = adTime.getDocumentElement().getTextContent().trim();
			// The link is null when the tag is absent; NewsViewTask then hides Go.
			return new String[] { text, tagText(ad, "link"), time };
		} catch (Exception e) {
			System.out.println("[NexusXmlChecker] check failed : " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String[] result) {
		System.out.println("[NexusXmlChecker] news kept : " + (result != null));
		// A failed check clears news that an earlier check kept.
		news = result;
	}

	private static Document fetch(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// For each document, 10 s to connect and 10 s allowed on each read.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try {
			InputStream in = con.getInputStream();
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			con.disconnect();
		}
	}

	private static String tagText(Document doc, String tag) {
		NodeList list = doc.getElementsByTagName(tag);
		if (list.getLength() == 0)
			return null;
		// Only the first matching tag counts, trimmed.
		return list.item(0).getTextContent().trim();
	}

	public void releaseAll() {
		// After cancel, onPostExecute does not run, so a late result cannot bring the news back.
		cancel(true);
		news = null;
		activity = null;
	}
}
