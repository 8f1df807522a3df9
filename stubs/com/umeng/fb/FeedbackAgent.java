package com.umeng.fb;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the feedback SDK: instead of its conversation screen, the feedback is written in
 * the phone's mail app.
 */
public class FeedbackAgent {
	private Context context;

	public FeedbackAgent(Context context) {
		this.context = context;
	}

	public void startFeedbackActivity() {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
