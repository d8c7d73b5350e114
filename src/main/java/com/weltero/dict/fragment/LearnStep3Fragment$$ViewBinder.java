/*
 * Wires LearnStep3Fragment to its inflated layout through ButterKnife. bind looks up each required
 * view by id, casts it to the field's declared type and stores it. It also attaches debounced
 * click listeners that forward to the fragment's nextWord, wordUnknown, wordKnow, wordBlur and
 * wordNeverSee. unbind later clears the stored view fields, so bind must run before the fragment
 * touches any of them.
 */
package com.weltero.dict.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.HighLightTextView;
import com.weltero.dict.widgets.LearnScoreProgressBar;

public class LearnStep3Fragment$$ViewBinder<T extends com.weltero.dict.fragment.LearnStep3Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from source, and the quoted text names the field
    // in that error, so a layout missing an id fails here rather than as a later null field
    // access.
    view = finder.findRequiredView(source, R.id.tv_word_en_sentence, "field 'mEnSentenceView'");
    target.mEnSentenceView = finder.castView(view, R.id.tv_word_en_sentence, "field 'mEnSentenceView'");
    view = finder.findRequiredView(source, R.id.tv_word_ch_sentence, "field 'mChSentenceView'");
    target.mChSentenceView = finder.castView(view, R.id.tv_word_ch_sentence, "field 'mChSentenceView'");
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.rl_word_layout, "field 'mWordRelativeLayout'");
    // No cast is needed because the field is declared as a plain View.
    target.mWordRelativeLayout = view;
    view = finder.findRequiredView(source, R.id.tv_word_large, "field 'mWordBigView'");
    target.mWordBigView = finder.castView(view, R.id.tv_word_large, "field 'mWordBigView'");
    view = finder.findRequiredView(source, R.id.tv_word_next, "field 'mNextView' and method 'nextWord'");
    target.mNextView = finder.castView(view, R.id.tv_word_next, "field 'mNextView'");
    // The same view is both stored as mNextView and given the click handler; the listener captures
    // target, which must be final for the anonymous class to use it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextWord();
      }
    });
    view = finder.findRequiredView(source, R.id.pg_score, "field 'mScoreBar'");
    target.mScoreBar = finder.castView(view, R.id.pg_score, "field 'mScoreBar'");
    // Views bound only for clicks get no field, so unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tv_word_unknown, "method 'wordUnknown'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wordUnknown();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_word_know, "method 'wordKnow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wordKnow();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_word_blur, "method 'wordBlur'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wordBlur();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_never_see, "method 'wordNeverSee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wordNeverSee();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clears only the seven view fields set in bind; the click listeners attached to the views are
    // not removed here.
    target.mEnSentenceView = null;
    target.mChSentenceView = null;
    target.mRecyclerView = null;
    target.mWordRelativeLayout = null;
    target.mWordBigView = null;
    target.mNextView = null;
    target.mScoreBar = null;
  }
}
