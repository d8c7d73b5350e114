/*
 * Binds LearnStep2Fragment to its layout with Butter Knife. Required views are found by id in
 * source, cast and stored in the fragment's package-visible fields, and click listeners forward to
 * its handlers. All four answer views call choose with the clicked view, which is how choose tells
 * the options apart. Three colour resources are then read into int fields through the Context that
 * the finder gets from source. unbind nulls the seven view fields; the colour ints keep their
 * values.
 */
package com.weltero.dict.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.LearnScoreProgressBar;

public class LearnStep2Fragment$$ViewBinder<T extends LearnStep2Fragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_word, "field 'mWordView'");
    target.mWordView = finder.castView(view, R.id.tv_word, "field 'mWordView'");
    view = finder.findRequiredView(source, R.id.pg_score, "field 'mScoreBar'");
    target.mScoreBar = finder.castView(view, R.id.pg_score, "field 'mScoreBar'");
    view = finder.findRequiredView(source, R.id.tv_word_voice, "field 'mWordVoiceView'");
    target.mWordVoiceView = finder.castView(view, R.id.tv_word_voice, "field 'mWordVoiceView'");
    // A missing id makes findRequiredView fail with this description, which names both the field
    // and the method bound to the view.
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_1, "field 'mItem1View' and method 'choose'");
    target.mItem1View = finder.castView(view, R.id.tv_learn_ch_explain_1, "field 'mItem1View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        // Passes the view that was clicked rather than a field, so one handler serves all four
        // options.
        target.choose(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_2, "field 'mItem2View' and method 'choose'");
    target.mItem2View = finder.castView(view, R.id.tv_learn_ch_explain_2, "field 'mItem2View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.choose(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_3, "field 'mItem3View' and method 'choose'");
    target.mItem3View = finder.castView(view, R.id.tv_learn_ch_explain_3, "field 'mItem3View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.choose(view);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_4, "field 'mItem4View' and method 'choose'");
    target.mItem4View = finder.castView(view, R.id.tv_learn_ch_explain_4, "field 'mItem4View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.choose(view);
      }
    });
    // The voice row and the never-see icon get listeners only; no field holds them.
    view = finder.findRequiredView(source, R.id.ll_word_voice_layout, "method 'playMusic'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.playMusic();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_never_see, "method 'wordNeverSee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.wordNeverSee();
      }
    });
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    // Colours are resolved once here, and choose and refreshWord paint with these stored values.
    target.mWhiteColor = res.getColor(R.color.white);
    target.mGreenColor = res.getColor(R.color.learn_word_right_choose);
    target.mRedColor = res.getColor(R.color.learn_word_wrong_choose);
  }

  @Override public void unbind(T target) {
    target.mWordView = null;
    target.mScoreBar = null;
    target.mWordVoiceView = null;
    target.mItem1View = null;
    target.mItem2View = null;
    target.mItem3View = null;
    target.mItem4View = null;
  }
}
