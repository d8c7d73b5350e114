/*
 * A placeholder view that switches between a loading spinner and an image with text, for no data
 * and for network or server errors. It inflates empty_view into itself. setState records the new
 * state, text and image, skips redundant updates, and then refreshes the three child views through
 * internalSetState.
 */
package com.weltero.dict.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltero.dict.R;

/**
 * 空网络布局页面
 */

public final class EmptyView extends LinearLayout {

    /**
     * Starts as LOADING without refreshing the children, so the layout's own visibilities show
     * until the first setState that changes the state or text.
     */
    private State mState = State.LOADING;
    private TextView mTextView;
    private ImageView mEmptyView;
    private View mLoadingView;
    private String mEmptyString;
    private int mEmptyImageRes;
    private int mEmptyNetErrorRes;
    /**
     * Shared cache of State.values(), filled by the first constructed instance.
     */
    public static State[] stateValues;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (stateValues == null) {
            stateValues = State.values();
        }
        LayoutInflater.from(context).inflate(R.layout.empty_view, this, true);
        mLoadingView = findViewById(R.id.empty_view_progress);
        mTextView = (TextView) findViewById(R.id.empty_view_text);
        mEmptyView = (ImageView) findViewById(R.id.empty_view_image);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    /**
     * Server and network errors look the same: the caller's error image (or the default when it is
     * 0) with the empty_net_error string. Only NO_DATA shows mEmptyString.
     */
    private void internalSetState() {
        int errorRes = R.mipmap.empty_view_network_error;
        switch (mState) {
            case LOADING:
                mLoadingView.setVisibility(VISIBLE);
                mTextView.setVisibility(GONE);
                mEmptyView.setVisibility(GONE);
                break;
            case SERVER_ERROR:
                mLoadingView.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                mEmptyView.setVisibility(VISIBLE);
                mEmptyView.setImageResource(mEmptyNetErrorRes != 0 ? mEmptyNetErrorRes : errorRes);
                mTextView.setText(R.string.empty_net_error);
                break;
            case NETWORK_ERROR:
                mLoadingView.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                mEmptyView.setVisibility(VISIBLE);
                mEmptyView.setImageResource(mEmptyNetErrorRes != 0 ? mEmptyNetErrorRes : errorRes);
                mTextView.setText(R.string.empty_net_error);
                break;
            case NO_DATA:
                mLoadingView.setVisibility(GONE);
                mTextView.setVisibility(VISIBLE);
                mEmptyView.setVisibility(VISIBLE);
                mEmptyView.setImageResource(mEmptyImageRes != 0 ? mEmptyImageRes : R.mipmap.empty_view_no_data);
                mTextView.setText(mEmptyString);
                break;
            default:
                break;
        }
    }

    public final State getState() {
        return mState;
    }

    /**
     * The image is stored before the early-return check, so it is kept even when the display is
     * not refreshed. Example: from NETWORK_ERROR with null text, setState(NO_DATA, null) returns
     * early and the error stays visible, while setState(NO_DATA, "Nothing found") switches.
     * Exceptions while updating the views are dropped.
     */
    public final void setState(State state, String emptyString, int emptyImageRes) {
        if (state == State.NO_DATA)
            mEmptyImageRes = emptyImageRes;
        else
            mEmptyNetErrorRes = emptyImageRes;
        // An error state is not replaced by NO_DATA unless the text changes
        if (TextUtils.equals(mEmptyString, emptyString)
                && (state == mState || (state == State.NO_DATA
                && (mState == State.NETWORK_ERROR || mState == State.SERVER_ERROR)))) {
            return;
        }
        mEmptyString = emptyString;
        mState = state;
        try {
            internalSetState();
        } catch (Exception e) {
        }
    }

    /**
     * Passes 0 as the image, which resets that state's stored image so the default one is shown.
     */
    public final void setState(State state, String emptyString) {
        setState(state, emptyString, 0);
    }

    public final void setState(State state, int emptyImageRes) {
        setState(state, null, emptyImageRes);
    }

    public enum State {
        LOADING, NO_DATA, SERVER_ERROR, NETWORK_ERROR
    }
}
