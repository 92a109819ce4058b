/*
 * Shows the tutors found for a subject and zip code in a list, and opens a zoomed image overlay
 * when a row tap lands on the tutor's picture. onCreateView binds the views, injects dependencies,
 * reads the arguments, subscribes to events, shows a progress dialog and starts the search. The
 * loader's LoadedEvent or FailedEvent then arrives on
 * the main thread, and either fills the list through a TutorAdapter or shows an error. The list's
 * touch listener records where each press started, and the item click handler tests that point
 * against the image's rectangle in the list.
 */
package com.obvono.learningtools.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.data.ExpandImageInfo;
import com.obvono.learningtools.mcat.R;
import com.obvono.learningtools.ui.activity.ImageOverlayActivity;
import com.obvono.learningtools.ui.adapter.TutorAdapter;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AnalyticsKeys;
import unnamed.BaseFragment;
import unnamed.DeviceInfo;
import unnamed.ErrorLogger;
import org.greenrobot.eventbus.EventBus;
import unnamed.ComponentHolder;
import unnamed.ImageLoader;
import javax.inject.Inject;
import unnamed.NavigationListener;
import unnamed.ProgressHelper;
import unnamed.ScreenHost;
import unnamed.SessionHolder;
import unnamed.StringUtils;
import unnamed.Tutor;
import unnamed.TutorClickListener;
import unnamed.TutorLoader;
import unnamed.Titled;
import unnamed.TitleListener;

public class TutorListFragment extends BaseFragment implements Titled, TutorClickListener {

	@BindView(R.id.tutor_list) public ListView listView;
	@BindView(android.R.id.empty) public TextView emptyView;

	@Inject public TutorLoader tutorLoader;
	@Inject public EventBus eventBus;
	@Inject public ProgressHelper progressHelper;
	@Inject public ImageLoader imageLoader;

	public Unbinder unbinder;

	public String zipCode;
	public Long subjectId;
	public String subjectName;

	/**
	 * Position of the last ACTION_DOWN in the list's own coordinates; it is -1 until the first
	 * press.
	 */
	public float touchX = -1;
	public float touchY = -1;
	public Rect hitRect = new Rect();
	public int[] screenLocation = new int[2];
	/**
	 * Restored from saved state under "lastSelected"; -1 means the list does not scroll after the
	 * tutors load.
	 */
	public int selectedPosition = -1;
	public View selectedNameView;
	public View selectedImageView;
	public float imageHeight;
	public float imageWidth;
	public TutorAdapter adapter;

	/**
	 * Stores the selected tutor in LearningToolsApplication.selectedTutor
	 * and navigates to the tutor details.
	 * @param view view of the selected item
	 * @param tutor tutor selected
	 */
	@Override
	public void onTutorClick(View view, Tutor tutor) {
		// Returns early when there is no tutor or the host cannot navigate, so the selected views
		// keep their earlier values.
		if (tutor == null || !(getActivity() instanceof NavigationListener)) {
			return;
		}
		if (view != null) {
			// The row's image and name views are exposed through getSelectedImageView and
			// getSelectedNameView; a null row clears both.
			selectedImageView = view.findViewById(R.id.tutor_image);
			selectedNameView = view.findViewById(R.id.tutor_name);
		} else {
			selectedImageView = null;
			selectedNameView = null;
		}
		// The tutor is handed on through the static selectedTutor field, because the navigation
		// call passes null as its argument.
		LearningToolsApplication.selectedTutor = tutor;
		((NavigationListener) getActivity()).navigate(NavigationListener.Destination.TutorDetails, null);
	}

	/**
	 * Tells the activity to update the screen to TutorList.
	 * @param view view clicked (ignored)
	 */
	@Override
	public void onRequestClick(View view) {
		if (getActivity() instanceof ScreenHost) {
			((ScreenHost) getActivity()).setScreen(AnalyticsKeys.Screen.TutorList);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_tutor_list, container, false);
		// Binding happens before the session check, so unbinder is set even when no view is
		// returned.
		unbinder = ButterKnife.bind(this, view);
		// With no session the method returns null and none of the setup below runs, so the
		// injected fields stay null.
		if (SessionHolder.getSession() == null) {
			return null;
		}
		((ComponentHolder) getActivity()).getComponent().inject(this);
		imageWidth = getResources().getDimension(R.dimen.tutor_image_width_row);
		imageHeight =  getResources().getDimension(R.dimen.tutor_image_height_row);
		if (savedInstanceState != null) {
			ErrorLogger.d("Created with savedInstanceState");
			selectedPosition = savedInstanceState.getInt("lastSelected");
		} else {
			ErrorLogger.d("Created WITHOUT savedInstanceState");
		}
		listView.setEmptyView(emptyView);
		// The listener returns false, so the list still handles the press and fires the item click
		// after the coordinates are recorded.
		listView.setOnTouchListener((View v, MotionEvent event) -> {
			return handleTouch(v, event);
		});
		listView.setOnItemClickListener((AdapterView<?> parent, View itemView, int position, long id) -> {
			handleItemClick(parent, itemView, position, id);
		});
		if (getArguments() != null) {
			zipCode = getArguments().getString("zipCode");
			// Bundle.getLong returns 0 when the key is missing, so subjectId is then 0 rather than
			// null.
			subjectId = getArguments().getLong("subjectId");
			subjectName = getArguments().getString("subjectName");
		}
		// Registered here and unregistered in onDestroyView, so events reach this fragment only
		// while its view exists.
		eventBus.register(this);
		showProgressDialog(R.string.progress_searching);
		// The result arrives later as a LoadedEvent or FailedEvent handled by onEvent.
		tutorLoader.searchTutors(subjectId, zipCode);
		return view;
	}

	@Override
	public void onDestroyView() {
		if (eventBus != null) {
			eventBus.unregister(this);
		}
		unbinder.unbind();
		super.onDestroyView();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TutorLoader.LoadedEvent event) {
		onTutorsLoaded(event.tutors);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(TutorLoader.FailedEvent event) {
		onSearchFailed(event.message);
	}

	private boolean handleTouch(View v, MotionEvent event) {
		// Only the start of a press is recorded; later moves and lifts do not change the stored
		// point.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			touchX = event.getX();
			touchY = event.getY();
		}
		return false;
	}

	private void handleItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		// adapter is created in showTutors, so item clicks rely on the tutors having loaded first.
		Tutor tutor = adapter.getItem(position);
		ImageView tutorImage = itemView.findViewById(R.id.tutor_image);
		boolean imageExists = tutorImage != null;
		boolean doImageSelect = false;
		if (imageExists) {
			// The rectangle is rebuilt from the image's on-screen position less the list's, so it
			// is in the list's own coordinates, as the touch point is. Example: an image at screen
			// (20, 300) that is 100 px square, in a list at screen (0, 200), gives a rect from 20
			// to 120 across and 100 to 200 down; a touch at (50, 150) is inside.
			tutorImage.getHitRect(hitRect);
			tutorImage.getLocationOnScreen(screenLocation);
			int[] listLocation = new int[2];
			parent.getLocationOnScreen(listLocation);
			hitRect.left = screenLocation[0] - listLocation[0];
			hitRect.top = screenLocation[1] - listLocation[1];
			hitRect.right = hitRect.left + tutorImage.getWidth();
			hitRect.bottom = hitRect.top + tutorImage.getHeight();
			if (hitRect.contains((int) touchX, (int) touchY)) {
				doImageSelect = true;
			}
		}
		// A tap outside the image does nothing here; the item click never calls onTutorClick.
		if (doImageSelect) {
			openImageOverlay(tutorImage, tutor.getImageUrl());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("lastSelected", selectedPosition);
	}

	public View getSelectedNameView() {
		return selectedNameView;
	}

	public View getSelectedImageView() {
		return selectedImageView;
	}

	private void showSearchError(String msg) {
		hideProgressDialog();
		DeviceInfo.showAlert(getActivity(), getString(R.string.title_activity_tutor_list, subjectName), msg, true);
	}

	private void scrollToSelected() {
		if (listView != null) {
			listView.smoothScrollToPosition(selectedPosition);
		}
	}

	public final void updateEmptyView() {
		if (emptyView != null) {
			if (StringUtils.isEmpty(zipCode)) {
				emptyView.setText(getString(R.string.message_all_zip_codes));
			} else {
				emptyView.setText(getString(R.string.message_no_tutors, zipCode));
			}
		}
	}

	private void showTutors(List<Tutor> tutors) {
		hideProgressDialog();
		// An empty result leaves the adapter unchanged, so the list's empty view shows the text
		// from updateEmptyView, and toolbar slot 1 shows the zero-count plural.
		if (tutors.size() == 0) {
			updateEmptyView();
			if (getActivity() instanceof TitleListener) {
				((TitleListener) getActivity()).onTitleUpdated(1,
					getResources().getQuantityString(R.plurals.tutor_count, 0, 0));
			}
		} else {
			if (getActivity() != null) {
				// show list on UI
				adapter = new TutorAdapter(getContext(), imageLoader, R.layout.row_tutor, tutors, subjectId, this);
				if (listView != null) {
					listView.setAdapter(adapter);
					if (selectedPosition != -1) {
						// The restored scroll waits 250 ms on the list's message queue instead of
						// running in the same pass as setAdapter.
						listView.postDelayed(() -> scrollToSelected(), 250);
					}
				}
			}
			if (getActivity() instanceof TitleListener) {
				((TitleListener) getActivity()).onTitleUpdated(1,
					getResources().getQuantityString(R.plurals.tutor_count, tutors.size(), tutors.size()));
			}
		}
	}

	public final void onTutorsLoaded(List<Tutor> tutors) {
		if (getActivity() != null) {
			// Events already arrive on the main thread, and runOnUiThread runs the action at once
			// when it is called from that thread.
			getActivity().runOnUiThread(() -> {
				showTutors(tutors);
			});
		}
	}

	public final void onSearchFailed(String error) {
		ErrorLogger.e(error);
		if (getActivity() != null) {
			// A failed search with no session closes the host activity instead of showing the
			// error dialog.
			if (SessionHolder.getSession() == null) {
				getActivity().finish();
			} else {
				getActivity().runOnUiThread(() -> {
					showSearchError(error);
				});
			}
		}
	}

	public final void openImageOverlay(View view, String imageUrl) {
		analytics.logEvent(new AnalyticsKeys.Builder().screen(AnalyticsKeys.Screen.TutorList)
			.action(AnalyticsKeys.Action.Selected)
			.category(AnalyticsKeys.Category.Zoom)
			.build());
		Intent intent = new Intent(getContext(), ImageOverlayActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		ExpandImageInfo imageInfo = new ExpandImageInfo();
		int[] screenLocation = new int[2];
		// The view passed in is the tapped row's image, so the overlay starts from its screen
		// position and takes its width and height from the row image dimensions in resources.
		view.getLocationOnScreen(screenLocation);
		imageInfo.x = screenLocation[0];
		imageInfo.y = screenLocation[1];
		imageInfo.width = (int) imageWidth;
		imageInfo.height = (int) imageHeight;
		// getDimensionPixelSize rounds and returns at least 1 px, while getDimensionPixelOffset
		// below truncates, so the two expanded sizes are converted differently.
		imageInfo.expandedHeight = getContext().getResources().getDimensionPixelSize(R.dimen.tutor_image_height_expanded);
		imageInfo.expandedWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.tutor_image_width_expanded);
		imageInfo.imageUrl = imageUrl;
		intent.putExtra("imageInfo", imageInfo);
		getActivity().startActivity(intent);
		// Passing 0 and 0 right after startActivity, together with FLAG_ACTIVITY_NO_ANIMATION,
		// removes the window transition.
		getActivity().overridePendingTransition(0, 0);
	}

}
