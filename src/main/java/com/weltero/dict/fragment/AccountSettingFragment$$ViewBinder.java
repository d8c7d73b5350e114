/*
 * Connects AccountSettingFragment's views to its fields and click handlers. bind looks up each
 * required view in the source and assigns the name, level and avatar views to the target's fields.
 * It also installs debounced click listeners that call updateHead, updateName, changeLevel and
 * logout. unbind clears only those three field references and leaves the listeners on their views.
 * bind must run before the fields are read, and after unbind they are null.
 */
package com.weltero.dict.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltero.dict.R;
import com.weltero.dict.widgets.RoundedImageView;

public class AccountSettingFragment$$ViewBinder<T extends AccountSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mNameView'");
    target.mNameView = finder.castView(view, R.id.tv_name, "field 'mNameView'");
    view = finder.findRequiredView(source, R.id.tv_level, "field 'mLevelView'");
    target.mLevelView = finder.castView(view, R.id.tv_level, "field 'mLevelView'");
    // One lookup of the avatar view serves two purposes: it fills mHeadView and also receives the
    // updateHead listener.
    view = finder.findRequiredView(source, R.id.iv_head, "field 'mHeadView' and method 'updateHead'");
    target.mHeadView = finder.castView(view, R.id.iv_head, "field 'mHeadView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.updateHead();
      }
    });
    // The name row, level row and logout button are looked up only so a listener can be attached,
    // and no field keeps them.
    view = finder.findRequiredView(source, R.id.rl_name_layout, "method 'updateName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.updateName();
      }
    });
    view = finder.findRequiredView(source, R.id.rl_level_layout, "method 'changeLevel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.changeLevel();
      }
    });
    view = finder.findRequiredView(source, R.id.bt_logout, "method 'logout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.logout();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNameView = null;
    target.mLevelView = null;
    target.mHeadView = null;
  }
}
