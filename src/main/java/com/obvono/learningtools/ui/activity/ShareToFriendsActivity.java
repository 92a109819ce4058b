/*
 * Shows a header that names the app and, when the share button is tapped, records an analytics
 * event and then hands off to ShareUtils.share. The screen closes itself when no session is held.
 */
package com.obvono.learningtools.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvono.learningtools.mcat.R;

import unnamed.AnalyticsKeys;
import unnamed.SessionHolder;
import unnamed.ShareUtils;

public class ShareToFriendsActivity extends VTActivity {
	@BindView(R.id.share_to_friends_header)
	public TextView shareToFriendsMessage;

	public String appName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setScreen(AnalyticsKeys.Screen.ShareToFriends);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_to_friends);
		ButterKnife.bind(this);

		if (SessionHolder.getSession() == null) {
			finish();
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}
		appName = getString(R.string.app_name);
		// The header string resource is a format with one argument, filled with the app name read
		// on the line above.
		shareToFriendsMessage.setText(getString(R.string.header_share_to_friends, appName));
	}

	@OnClick(R.id.share_now_button)
	public void onShareClicked() {
		// The event carries only the screen and the Share category, and it is tracked before the
		// share call runs.
		analytics.track(new AnalyticsKeys.Builder()
			.screen(AnalyticsKeys.Screen.ShareToFriends)
			.category(AnalyticsKeys.Category.Share)
			.build());
		ShareUtils.share(this);
	}
}
