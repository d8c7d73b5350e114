/*
 * Connects SignShareActivity to its layout. bind looks up each required view in source by id,
 * casts it into the matching package-visible field, and wires the back and share icons to back()
 * and share() through debouncing click listeners. unbind clears the nine view fields so the
 * activity no longer holds those views, while the two click listeners stay on their views.
 */
package com.weltero.dict.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;

public class SignShareActivity$$ViewBinder<T extends SignShareActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted field name is used only in
    // that error message, so every id here must exist in the inflated layout.
    view = finder.findRequiredView(source, R.id.rl_share, "field 'mShareView'");
    target.mShareView = finder.castView(view, R.id.rl_share, "field 'mShareView'");
    view = finder.findRequiredView(source, R.id.tv_days, "field 'mDaysView'");
    target.mDaysView = finder.castView(view, R.id.tv_days, "field 'mDaysView'");
    view = finder.findRequiredView(source, R.id.tv_words, "field 'mWordsView'");
    target.mWordsView = finder.castView(view, R.id.tv_words, "field 'mWordsView'");
    view = finder.findRequiredView(source, R.id.tv_percent, "field 'mPercentView'");
    target.mPercentView = finder.castView(view, R.id.tv_percent, "field 'mPercentView'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.tv_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.iv_head, "field 'mHeadView'");
    target.mHeadView = finder.castView(view, R.id.iv_head, "field 'mHeadView'");
    view = finder.findRequiredView(source, R.id.iv_share_bg, "field 'mBgView'");
    target.mBgView = finder.castView(view, R.id.iv_share_bg, "field 'mBgView'");
    view = finder.findRequiredView(source, R.id.tv_word_en_sentence, "field 'mEnSentence'");
    target.mEnSentence = finder.castView(view, R.id.tv_word_en_sentence, "field 'mEnSentence'");
    view = finder.findRequiredView(source, R.id.tv_word_ch_sentence, "field 'mChSentence'");
    target.mChSentence = finder.castView(view, R.id.tv_word_ch_sentence, "field 'mChSentence'");
    view = finder.findRequiredView(source, R.id.iv_back, "method 'back'");
    // DebouncingOnClickListener drops further clicks until a re-enable posted to the main thread
    // runs, so a quick double tap calls back() or share() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_share, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.share();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mShareView = null;
    target.mDaysView = null;
    target.mWordsView = null;
    target.mPercentView = null;
    target.mNameView = null;
    target.mHeadView = null;
    target.mBgView = null;
    target.mEnSentence = null;
    target.mChSentence = null;
  }
}
