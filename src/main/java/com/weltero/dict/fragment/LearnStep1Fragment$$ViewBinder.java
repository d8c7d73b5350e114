/*
 * Binds LearnStep1Fragment to its layout with Butter Knife. bind finds each required view by id in
 * source, casts it where the field is not a plain View, and assigns it to the fragment's
 * package-visible fields, so those fields cannot become private. Seven views get debounced click
 * listeners that forward to the fragment's handlers, and tv_word_next is both a field and a click
 * target. unbind nulls the nine view fields but leaves the listeners on the views.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.LearnScoreProgressBar;

public class LearnStep1Fragment$$ViewBinder<T extends LearnStep1Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with its quoted description when the id is missing, so every id here must
    // exist in the layout being bound.
    view = finder.findRequiredView(source, R.id.tv_word, "field 'mWordView'");
    target.mWordView = finder.castView(view, R.id.tv_word, "field 'mWordView'");
    view = finder.findRequiredView(source, R.id.pg_score, "field 'mScoreBar'");
    target.mScoreBar = finder.castView(view, R.id.pg_score, "field 'mScoreBar'");
    view = finder.findRequiredView(source, R.id.tv_word_voice, "field 'mWordVoiceView'");
    target.mWordVoiceView = finder.castView(view, R.id.tv_word_voice, "field 'mWordVoiceView'");
    view = finder.findRequiredView(source, R.id.tv_word_help, "field 'mWordHelpView'");
    target.mWordHelpView = finder.castView(view, R.id.tv_word_help, "field 'mWordHelpView'");
    view = finder.findRequiredView(source, R.id.tv_word_ch_explain, "field 'mWordExplainView'");
    target.mWordExplainView = finder.castView(view, R.id.tv_word_ch_explain, "field 'mWordExplainView'");
    view = finder.findRequiredView(source, R.id.ll_word_explain_layout, "field 'mExplainLayout'");
    // No cast is needed because the field is declared as a plain View.
    target.mExplainLayout = view;
    view = finder.findRequiredView(source, R.id.ll_word_know_layout, "field 'mKnowLayout'");
    target.mKnowLayout = finder.castView(view, R.id.ll_word_know_layout, "field 'mKnowLayout'");
    view = finder.findRequiredView(source, R.id.tv_word_next, "field 'mNextView' and method 'nextWord'");
    target.mNextView = finder.castView(view, R.id.tv_word_next, "field 'mNextView'");
    // DebouncingOnClickListener drops a second click that arrives before the main thread
    // re-enables clicks, so a fast double tap on Next calls nextWord once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.nextWord();
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_slide_container, "field 'mWordDetailLayout'");
    target.mWordDetailLayout = view;
    // The voice row, the three rating buttons and the never-see icon have no fields; they are
    // looked up only to attach listeners.
    view = finder.findRequiredView(source, R.id.ll_word_voice_layout, "method 'playMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.playMusic();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_word_unknown, "method 'wordUnknown'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.wordUnknown();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_word_know, "method 'wordKnow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.wordKnow();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_word_blur, "method 'wordBlur'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.wordBlur();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_never_see, "method 'wordNeverSee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.wordNeverSee();
      }
    });
  }

  /**
   * Only field references are cleared; the listeners stay on the views and keep referencing the
   * fragment for as long as those views live.
   */
  @Override public void unbind(T target) {
    target.mWordView = null;
    target.mScoreBar = null;
    target.mWordVoiceView = null;
    target.mWordHelpView = null;
    target.mWordExplainView = null;
    target.mExplainLayout = null;
    target.mKnowLayout = null;
    target.mNextView = null;
    target.mWordDetailLayout = null;
  }
}
