/*
 * Connects MeFragment's view fields and click handlers to the views of an inflated layout. bind
 * looks up each view by resource id in source, casts it to the field's type and stores nine views
 * on target. It also attaches debounced click listeners that call nine handler methods on target;
 * setting and iv_head serve as both a field and a click target. unbind clears the same nine fields
 * so the fragment no longer refers to the old view tree. bind has to run before any of these
 * fields or handlers are used.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.ChartView;
import com.weltero.dict.widgets.RoundedImageView;

public class MeFragment$$ViewBinder<T extends MeFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, which fails with an exception carrying the quoted
   * description when the id is absent from source. A layout missing any of these ids therefore
   * breaks at bind time rather than later through a null field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_recent_num, "field 'mLearnNumberText'");
    target.mLearnNumberText = finder.castView(view, R.id.tv_recent_num, "field 'mLearnNumberText'");
    view = finder.findRequiredView(source, R.id.tv_new_version, "field 'mNewVersionText'");
    target.mNewVersionText = finder.castView(view, R.id.tv_new_version, "field 'mNewVersionText'");
    // mNewIcon and mTopView are declared as plain View, so the found view is stored directly
    // without castView.
    view = finder.findRequiredView(source, R.id.iv_new_version, "field 'mNewIcon'");
    target.mNewIcon = view;
    view = finder.findRequiredView(source, R.id.tv_cache_size, "field 'mCacheText'");
    target.mCacheText = finder.castView(view, R.id.tv_cache_size, "field 'mCacheText'");
    view = finder.findRequiredView(source, R.id.cv_me_learn_num, "field 'mChartView'");
    target.mChartView = finder.castView(view, R.id.cv_me_learn_num, "field 'mChartView'");
    // The found view is cast into the setting field and then, through the local variable, given
    // its listener; the description names both uses so a failure message covers each.
    view = finder.findRequiredView(source, R.id.setting, "field 'setting' and method 'setting'");
    target.setting = finder.castView(view, R.id.setting, "field 'setting'");
    // DebouncingOnClickListener drops taps that arrive before the previous tap's handling has been
    // released, so a quick double tap normally runs setting() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.setting();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mUserNameView'");
    target.mUserNameView = finder.castView(view, R.id.tv_name, "field 'mUserNameView'");
    view = finder.findRequiredView(source, R.id.iv_head, "field 'mHeadView' and method 'selectHeaderView'");
    target.mHeadView = finder.castView(view, R.id.iv_head, "field 'mHeadView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.selectHeaderView();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_top_layout, "field 'mTopView'");
    target.mTopView = view;
    // From here on the views are bound only for clicks; no field keeps them, so unbind has nothing
    // of theirs to clear.
    view = finder.findRequiredView(source, R.id.ll_change_test, "method 'changeTest'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.changeTest();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_clear_storage, "method 'clearStorage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.clearStorage();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_version_update, "method 'checkVersion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.checkVersion();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_about_us, "method 'about'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.about();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_feedback, "method 'feedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.feedback();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_share_friend, "method 'shareFriend'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.shareFriend();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_share, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.share();
      }
    });
  }

  /**
   * Only the nine fields are cleared; the listeners attached in bind are left on their views.
   */
  @Override
  public void unbind(T target) {
    target.mLearnNumberText = null;
    target.mNewVersionText = null;
    target.mNewIcon = null;
    target.mCacheText = null;
    target.mChartView = null;
    target.setting = null;
    target.mUserNameView = null;
    target.mHeadView = null;
    target.mTopView = null;
  }
}
