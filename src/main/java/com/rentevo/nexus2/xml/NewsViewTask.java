/*
 * Reads the activity and the news kept by NexusXmlChecker and fills FrameNews. The news button
 * shows the text, with the time on a second line when there is one; the go button opens the link
 * and is hidden when there is none; cancel hides the frame.
 */
package com.rentevo.nexus2.xml;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.rentevo.skelneo.skt.R;

/**
 * Shows and hides, in the main layout's FrameNews, the news that NexusXmlChecker kept. Both
 * calls may come from any thread; the views are changed on the UI thread.
 */
public class NewsViewTask {

	public static void showNewsView() {
		final Activity act = NexusXmlChecker.activity;
		final String[] kept = NexusXmlChecker.news;
		// Nothing is shown when no check has finished with news, or when the checker has been
		// released.
		if (act == null || kept == null)
			return;
		act.runOnUiThread(new Runnable() {
			public void run() {
				final View frame = act.findViewById(R.id.FrameNews);
				// A layout without FrameNews is left unchanged.
				if (frame == null)
					return;
				Button news = (Button) act.findViewById(R.id.button_news);
				// kept holds text, link and time in that order; text "Sale" with time "1-7" shows
				// "Sale\n1-7", and an empty time shows the text alone.
				news.setText(kept[2].length() > 0 ? kept[0] + "\n" + kept[2] : kept[0]);

				Button go = (Button) act.findViewById(R.id.button_go);
				// Captured now, so a click opens the link that was kept when the view was shown,
				// even if the news changes later.
				final String link = kept[1];
				go.setVisibility(link != null && link.length() > 0 ? View.VISIBLE : View.GONE);
				go.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
					}
				});

				act.findViewById(R.id.button_cancle).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						frame.setVisibility(View.GONE);
					}
				});
				// The frame is made visible only after every button and listener is set.
				frame.setVisibility(View.VISIBLE);
			}
		});
	}

	public static void hideNewsView() {
		final Activity act = NexusXmlChecker.activity;
		if (act == null)
			return;
		act.runOnUiThread(new Runnable() {
			public void run() {
				View frame = act.findViewById(R.id.FrameNews);
				if (frame != null)
					frame.setVisibility(View.GONE);
			}
		});
	}
}
