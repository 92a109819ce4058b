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

/**
 * Shows a share prompt that includes the app name and starts the share flow when the button is
 * tapped.
 */
public class ShareToFriendsActivity extends VTActivity {
	@BindView
	public TextView shareToFriendsMessage;

	public String appName;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		trackScreen(AnalyticsKeys.Screen.ShareToFriends);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_share_to_friends);
		ButterKnife.bind(this);

		// finish() does not return early, so the header text is still set when no session exists.
		if (SessionHolder.getSession() == null) {
			finish();
		}
		if (getSupportActionBar() != null) {
			getSupportActionBar().u(true);
			getSupportActionBar().z(true);
		}
		appName = getString(R.string.app_name);
		shareToFriendsMessage.setText(getString(R.string.header_share_to_friends, appName));
	}

	@OnClick
	public void onShareClicked() {
		// The share event is tracked before the share flow starts, so it is recorded even if the
		// user cancels.
		tracker.track(new AnalyticsKeys.Builder()
			.screen(AnalyticsKeys.Screen.ShareToFriends)
			.category(AnalyticsKeys.Category.Share)
			.build());
		ShareUtils.share(this);
	}
}
