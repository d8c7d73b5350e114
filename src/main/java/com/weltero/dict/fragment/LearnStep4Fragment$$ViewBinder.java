/*
 * Connects LearnStep4Fragment to its layout through ButterKnife. bind finds each required view by
 * id, casts and stores it, and routes the Next button to nextWord. It sends all four answer views
 * to the single choose method, passing the tapped view, and the never-see icon to wordNeverSee. It
 * then reads three color resources into int fields. unbind nulls the twelve view fields but leaves
 * the colors, which are plain ints and hold no view.
 */
package com.weltero.dict.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.HighLightTextView;
import com.weltero.dict.widgets.LearnScoreProgressBar;

public class LearnStep4Fragment$$ViewBinder<T extends com.weltero.dict.fragment.LearnStep4Fragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws if the id is absent, with the quoted field name in the message, so a
    // layout lacking one of these ids fails at bind time.
    view = finder.findRequiredView(source, R.id.tv_word_en_sentence, "field 'mEnSentenceView'");
    target.mEnSentenceView = finder.castView(view, R.id.tv_word_en_sentence, "field 'mEnSentenceView'");
    view = finder.findRequiredView(source, R.id.tv_word_ch_sentence, "field 'mChSentenceView'");
    target.mChSentenceView = finder.castView(view, R.id.tv_word_ch_sentence, "field 'mChSentenceView'");
    view = finder.findRequiredView(source, R.id.rv_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.rv_list, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.rl_word_layout, "field 'mWordRelativeLayout'");
    // Stored without a cast since the field is a plain View; mChooseLayout below is handled the
    // same way.
    target.mWordRelativeLayout = view;
    view = finder.findRequiredView(source, R.id.tv_word_large, "field 'mWordBigView'");
    target.mWordBigView = finder.castView(view, R.id.tv_word_large, "field 'mWordBigView'");
    view = finder.findRequiredView(source, R.id.tv_word_next, "field 'mNextView' and method 'nextWord'");
    target.mNextView = finder.castView(view, R.id.tv_word_next, "field 'mNextView'");
    // ButterKnife's DebouncingOnClickListener discards a click that arrives before it re-enables
    // itself, which limits double taps on Next.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextWord();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_1, "field 'mItem1View' and method 'choose'");
    target.mItem1View = finder.castView(view, R.id.tv_learn_ch_explain_1, "field 'mItem1View'");
    // All four answer listeners pass p0, the clicked view, so choose can match it against its own
    // array of the four views and read the item from its tag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choose(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_2, "field 'mItem2View' and method 'choose'");
    target.mItem2View = finder.castView(view, R.id.tv_learn_ch_explain_2, "field 'mItem2View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choose(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_3, "field 'mItem3View' and method 'choose'");
    target.mItem3View = finder.castView(view, R.id.tv_learn_ch_explain_3, "field 'mItem3View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choose(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_learn_ch_explain_4, "field 'mItem4View' and method 'choose'");
    target.mItem4View = finder.castView(view, R.id.tv_learn_ch_explain_4, "field 'mItem4View'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.choose(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ll_choose_layout, "field 'mChooseLayout'");
    target.mChooseLayout = view;
    view = finder.findRequiredView(source, R.id.pg_score, "field 'mScoreBar'");
    target.mScoreBar = finder.castView(view, R.id.pg_score, "field 'mScoreBar'");
    // Calls wordNeverSee by its exact name, so renaming that method means updating this call.
    view = finder.findRequiredView(source, R.id.iv_never_see, "method 'wordNeverSee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.wordNeverSee();
      }
    });
    // The colors are resolved once here from the context of source; they are not read again unless
    // bind runs again.
    Context context = finder.getContext(source);
    Resources res = context.getResources();
    target.mWhiteColor = res.getColor(R.color.white);
    target.mGreenColor = res.getColor(R.color.learn_word_right_choose);
    target.mRedColor = res.getColor(R.color.learn_word_wrong_choose);
  }

  @Override
  public void unbind(T target) {
    // Nulls the view fields; mWhiteColor, mGreenColor and mRedColor keep their values.
    target.mEnSentenceView = null;
    target.mChSentenceView = null;
    target.mRecyclerView = null;
    target.mWordRelativeLayout = null;
    target.mWordBigView = null;
    target.mNextView = null;
    target.mItem1View = null;
    target.mItem2View = null;
    target.mItem3View = null;
    target.mItem4View = null;
    target.mChooseLayout = null;
    target.mScoreBar = null;
  }
}
