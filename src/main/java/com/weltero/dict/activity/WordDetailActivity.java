/*
 * Shows one word: createFragment reads "word_id" from the intent, and onResume asks
 * WordDetailPresenter for that word once. The presenter calls back onRequestSuccess, which passes
 * the word to the hosted WordDetailFragment.
 */
package com.weltero.dict.activity;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseActivity;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.fragment.WordDetailFragment;
import com.weltero.dict.model.Word;
import com.weltero.dict.presenter.WordDetailPresenter;

public class WordDetailActivity extends BaseActivity implements IBaseView<Word> {

	private int mWordId;
	private boolean mRequest = false;
	private WordDetailPresenter mPresenter;

	@Override
	public int getLayoutResource() {
		return R.layout.base_activity_fragment_layout;
	}

	@Override
	protected Fragment createFragment() {
		mWordId = getIntent().getIntExtra("word_id", 0);
		Fragment fragment = null;
		// An id of 0, also the value when the extra is missing, closes the activity and returns no
		// fragment; the presenter is created only for a nonzero id.
		if (mWordId != 0) {
			mPresenter = new WordDetailPresenter(this);
			fragment = WordDetailFragment.newInstance(true);
		} else {
			finish();
		}
		return fragment;
	}

	@Override
	protected int getLeftButtonResId() {
		return R.mipmap.ic_back;
	}

	@Override protected void onResume() {
		super.onResume();
		// mRequest makes the fetch happen only on the first resume, so returning to the screen
		// does not request the word again.
		if (!mRequest) {
			mPresenter.getWord(mWordId);
			mRequest = true;
		}
	}

	@Override
	public Activity getContext() {
		return this;
	}

	@Override public void onRequestSuccess(Word word) {
		// The instanceof check also covers a null mFragment.
		if (mFragment instanceof WordDetailFragment) {
			((WordDetailFragment) mFragment).setWord(word);
			((WordDetailFragment) mFragment).setMoveOff();
		}
	}

	@Override
	public void onRequestNoData(String message) {

	}

	@Override
	public void onRequestError(String error_message) {

	}
}
