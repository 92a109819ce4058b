/*
 * Fills RatedAdapter.ViewHolder with every view of a practice-test row: the subject and level
 * texts, the rating zone and its five bars, the time text and the medal image. Each lookup must
 * succeed, and the texts and image are also checked for type; otherwise the constructor fails
 * before the holder builds its bar and color arrays. unbind nulls all the same fields so the
 * holder keeps no view alive, and it may run only once.
 */
package com.obvono.learningtools.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.mcat.R;

import butterknife.internal.Utils;

public class RatedAdapter$ViewHolder_ViewBinding implements Unbinder {
  public RatedAdapter.ViewHolder target;

  public RatedAdapter$ViewHolder_ViewBinding(RatedAdapter.ViewHolder target, View source) {
    this.target = target;

    target.subject = Utils.findRequiredViewAsType(source, R.id.subject_name, "field 'subject'", TextView.class);
    target.level = Utils.findRequiredViewAsType(source, R.id.level_text, "field 'level'", TextView.class);
    // The rating zone and the five bars are taken as plain Views, since only their visibility and
    // background are changed.
    target.ratingZone = Utils.findRequiredView(source, R.id.rating_zone, "field 'ratingZone'");
    target.ratingOne = Utils.findRequiredView(source, R.id.rating_one, "field 'ratingOne'");
    target.ratingTwo = Utils.findRequiredView(source, R.id.rating_two, "field 'ratingTwo'");
    target.ratingThree = Utils.findRequiredView(source, R.id.rating_three, "field 'ratingThree'");
    target.ratingFour = Utils.findRequiredView(source, R.id.rating_four, "field 'ratingFour'");
    target.ratingFive = Utils.findRequiredView(source, R.id.rating_five, "field 'ratingFive'");
    target.testTime = Utils.findRequiredViewAsType(source, R.id.test_time, "field 'testTime'", TextView.class);
    target.testPerfMedal = Utils.findRequiredViewAsType(source, R.id.test_perf_medal, "field 'testPerfMedal'", ImageView.class);
  }

  @Override
  public void unbind() {
    RatedAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subject = null;
    target.level = null;
    target.ratingZone = null;
    target.ratingOne = null;
    target.ratingTwo = null;
    target.ratingThree = null;
    target.ratingFour = null;
    target.ratingFive = null;
    target.testTime = null;
    target.testPerfMedal = null;
  }
}
