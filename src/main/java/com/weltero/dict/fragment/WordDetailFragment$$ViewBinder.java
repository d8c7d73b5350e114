/*
 * Connects WordDetailFragment's annotated fields and click handlers to views in its layout. bind
 * looks up each view by id from source, casts it to the field's type where the field is not a
 * plain View, and stores it on target. The two click bindings wrap playSound and feedback in
 * debouncing listeners. unbind nulls the same eleven fields, so those fields hold views only
 * between bind and unbind.
 */
package com.weltero.dict.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.MoveLayout;

public class WordDetailFragment$$ViewBinder<T extends WordDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // field in that failure. A layout missing any of these ids stops binding rather than leaving a
    // null field.
    view = finder.findRequiredView(source, R.id.tv_word, "field 'mWordTitleView'");
    target.mWordTitleView = finder.castView(view, R.id.tv_word, "field 'mWordTitleView'");
    view = finder.findRequiredView(source, R.id.tv_word_voice, "field 'mWordVoiceView'");
    target.mWordVoiceView = finder.castView(view, R.id.tv_word_voice, "field 'mWordVoiceView'");
    view = finder.findRequiredView(source, R.id.tv_word_help, "field 'mWordHelpView'");
    target.mWordHelpView = finder.castView(view, R.id.tv_word_help, "field 'mWordHelpView'");
    view = finder.findRequiredView(source, R.id.tv_word_derive, "field 'mDeriveView'");
    target.mDeriveView = finder.castView(view, R.id.tv_word_derive, "field 'mDeriveView'");
    view = finder.findRequiredView(source, R.id.iv_detail_up, "field 'mArrowView'");
    target.mArrowView = finder.castView(view, R.id.iv_detail_up, "field 'mArrowView'");
    view = finder.findRequiredView(source, R.id.arrow_layout, "field 'mArrowLayout'");
    // Fields typed as plain View are assigned without castView, since no narrower type is needed.
    target.mArrowLayout = view;
    view = finder.findRequiredView(source, R.id.move_layout, "field 'mMoveLayout'");
    target.mMoveLayout = finder.castView(view, R.id.move_layout, "field 'mMoveLayout'");
    view = finder.findRequiredView(source, R.id.recycler_word_explain, "field 'mExplainRecyclerView'");
    target.mExplainRecyclerView = finder.castView(view, R.id.recycler_word_explain, "field 'mExplainRecyclerView'");
    view = finder.findRequiredView(source, R.id.recycler_word_sentence, "field 'mSentenceRecyclerView'");
    target.mSentenceRecyclerView = finder.castView(view, R.id.recycler_word_sentence, "field 'mSentenceRecyclerView'");
    view = finder.findRequiredView(source, R.id.ll_help_layout, "field 'mHelpLayout'");
    target.mHelpLayout = view;
    view = finder.findRequiredView(source, R.id.ll_derive_layout, "field 'mDeriveLayout'");
    target.mDeriveLayout = view;
    // Method bindings fetch the view only to attach a listener, and no field keeps it, so unbind
    // has nothing to clear for these two ids.
    view = finder.findRequiredView(source, R.id.iv_word_voice, "method 'playSound'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playSound();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_feedback, "method 'feedback'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.feedback();
      }
    });
  }

  @Override public void unbind(T target) {
    // Only field references are cleared; the click listeners set in bind stay on their views.
    target.mWordTitleView = null;
    target.mWordVoiceView = null;
    target.mWordHelpView = null;
    target.mDeriveView = null;
    target.mArrowView = null;
    target.mArrowLayout = null;
    target.mMoveLayout = null;
    target.mExplainRecyclerView = null;
    target.mSentenceRecyclerView = null;
    target.mHelpLayout = null;
    target.mDeriveLayout = null;
  }
}
