/*
 * Binds views from the inflated layout into MainFragment's package-visible fields and attaches
 * click handlers that call the fragment's methods. The bind method looks up each id in the source,
 * casts it to the field's type, and wraps each handler in a DebouncingOnClickListener so that
 * rapid repeat taps are filtered. The unbind method clears only the fields, so the fragment stops
 * holding the views.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.LearnCircleProgressBar;

public class MainFragment$$ViewBinder<T extends com.weltero.dict.fragment.MainFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout that lacks one of these ids makes binding fail, and the
   * quoted description names the field or method involved. The single local view is reused, so
   * each field assignment and listener attachment must stay next to its own lookup.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_subject_title, "field 'mSubjectTitleView'");
    target.mSubjectTitleView = finder.castView(view, R.id.tv_subject_title, "field 'mSubjectTitleView'");
    // The progress circle is both stored as a field and made clickable, and a tap reloads the
    // level list through requestLevel.
    view = finder.findRequiredView(source, R.id.pg_circle, "field 'mProgressBar' and method 'requestLevel'");
    target.mProgressBar = finder.castView(view, R.id.pg_circle, "field 'mProgressBar'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.requestLevel();
      }
    });
    // The level text, the level icon and the percent text all send a tap to the same levelDetail
    // handler.
    view = finder.findRequiredView(source, R.id.tv_level, "field 'mLevelView' and method 'levelDetail'");
    target.mLevelView = finder.castView(view, R.id.tv_level, "field 'mLevelView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.levelDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_level_icon, "field 'mLevelIconView' and method 'levelDetail'");
    target.mLevelIconView = finder.castView(view, R.id.iv_level_icon, "field 'mLevelIconView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.levelDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'mPercentView' and method 'levelDetail'");
    target.mPercentView = finder.castView(view, R.id.tv_percent, "field 'mPercentView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.levelDetail();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learned_num, "field 'mLearnedView'");
    target.mLearnedView = finder.castView(view, R.id.tv_learned_num, "field 'mLearnedView'");
    view = finder.findRequiredView(source, R.id.tv_learning_num, "field 'mLearningView'");
    target.mLearningView = finder.castView(view, R.id.tv_learning_num, "field 'mLearningView'");
    view = finder.findRequiredView(source, R.id.tv_learn_num, "field 'mLearnView'");
    target.mLearnView = finder.castView(view, R.id.tv_learn_num, "field 'mLearnView'");
    // A tap on the download icon starts the word download path, which goes through a permission
    // check on newer platforms.
    view = finder.findRequiredView(source, R.id.iv_download, "field 'mDownloadView' and method 'downloadWords'");
    target.mDownloadView = finder.castView(view, R.id.iv_download, "field 'mDownloadView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.downloadWords();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_subject_desc, "field 'mSubjectHintView'");
    target.mSubjectHintView = finder.castView(view, R.id.tv_subject_desc, "field 'mSubjectHintView'");
    // No cast is needed here because the field is declared as a plain View; the fragment only pads
    // it.
    view = finder.findRequiredView(source, R.id.ll_head_layout, "field 'mContentView'");
    target.mContentView = view;
    // These three rows have no field and only a listener; the clicked view is passed on so
    // showWordList can choose a tab from its id.
    view = finder.findRequiredView(source, R.id.ll_word_learn, "method 'showWordList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showWordList(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_word_learning, "method 'showWordList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showWordList(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_word_learned, "method 'showWordList'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.showWordList(p0);
      }
    });
    // The start button opens learning through startLearn, after the storage permission check.
    view = finder.findRequiredView(source, R.id.bt_start_learn, "method 'startLearn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.startLearn();
      }
    });
  }

  /**
   * Listeners stay attached to the views and only the references held by the fragment are dropped,
   * so no field may be used after unbinding.
   */
  @Override public void unbind(T target) {
    target.mSubjectTitleView = null;
    target.mProgressBar = null;
    target.mLevelView = null;
    target.mLevelIconView = null;
    target.mPercentView = null;
    target.mLearnedView = null;
    target.mLearningView = null;
    target.mLearnView = null;
    target.mDownloadView = null;
    target.mSubjectHintView = null;
    target.mContentView = null;
  }
}
