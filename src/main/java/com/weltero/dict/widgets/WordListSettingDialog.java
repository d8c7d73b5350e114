/*
 * Builds a styled dialog with a single-choice list, whose entries come from a string-array
 * resource, and one or two buttons. The Builder records title, colour, button texts and the
 * starting index through chained setters. create() then inflates the layout, fills the list and
 * registers the Builder as click listener for the buttons and the list items. Later clicks read
 * and change the Builder's mSelect, mData, mDialog and mRecyclerView, so create() must run before
 * any click arrives. The dialog itself keeps the trimmed text from its TextWatcher callbacks for
 * getContent().
 */
package com.weltero.dict.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltero.dict.R;
import com.weltero.dict.adapter.CharacterItemAdapter;
import com.weltero.dict.model.Character;

import java.util.concurrent.CopyOnWriteArrayList;

public class WordListSettingDialog extends Dialog implements TextWatcher
{
  public WordListSettingDialog(Context context, int theme)
  {
    super(context, theme);
  }

  public WordListSettingDialog(Context context)
  {
    super(context);
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // Runs on every edit, so getContent() always reflects the latest text with surrounding
    // whitespace removed.
    mContent = s.toString().trim();
  }

  @Override
  public void afterTextChanged(Editable s)
  {
  }

  public String getContent()
  {
    // Stays null until onTextChanged has run at least once.
    return mContent;
  }

  private String mContent;

  /**
   * Setters only record values and return this for chaining; every view is made in create(). The
   * Builder stays alive as the listener, so its fields keep the selection after the dialog is
   * shown.
   */
  public static class Builder implements View.OnClickListener
  {
    public Builder(Context context)
    {
      this.mContext = context;
    }

    public Builder setTitle(int title)
    {
      this.mTitle = (String) mContext.getText(title);
      return this;
    }

    public Builder setTitle(String title)
    {
      this.mTitle = title;
      return this;
    }

    public Builder setTitleColor(int color)
    {
      this.mTitleColor = color;
      return this;
    }

    public Builder setTitleBackGround(int backGround)
    {
      this.mTitleBackGround = backGround;
      return this;
    }

    public Builder setMultiChoiceClickListener(DialogInterface.OnMultiChoiceClickListener listener)
    {
      this.mMultiChoiceClickListener = listener;
      return this;
    }

    public Builder setPositiveButton(int positiveButtonText)
    {
      this.mPositiveText = (String) mContext.getText(positiveButtonText);
      return this;
    }

    public Builder setPositiveButton(String positiveButtonText)
    {
      this.mPositiveText = positiveButtonText;
      return this;
    }

    public Builder setNegativeButton(int negativeButtonText)
    {
      this.mNegativeText = (String) mContext.getText(negativeButtonText);
      return this;
    }

    public Builder setNegativeButton(String negativeButtonText)
    {
      this.mNegativeText = negativeButtonText;
      return this;
    }

    /**
     * Index into the word_list_setting array that starts checked; the default 0 checks the first
     * entry, and an index outside the array leaves every entry unchecked.
     */
    public Builder setSelect(int select)
    {
      this.mSelect = select;
      return this;
    }

    public WordListSettingDialog create()
    {
      return create(R.layout.dialog_word_list_setting_layout);
    }

    public WordListSettingDialog create(int layoutId)
    {
      LayoutInflater inflater = (LayoutInflater) mContext
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Each create() call replaces mDialog, so button clicks on this Builder act on the most
      // recently created dialog.
      mDialog = new WordListSettingDialog(mContext, R.style.Dialog);
      mLayout = inflater.inflate(layoutId, null);
      mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT));
      // Any failure here, such as a layout without a dialog_title view, is printed and skipped, so
      // the dialog is still built with an unstyled title.
      try
      {
        TextView title = (TextView) mLayout.findViewById(R.id.dialog_title);
        // -1 means the colour was never set. When both the colour and the background are set, the
        // resource applied second replaces the colour as background.
        if(mTitleColor != -1){
          title.setBackgroundColor(mTitleColor);
          title.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
          title.setGravity(Gravity.CENTER);
        }
        if(mTitleBackGround != -1){
          title.setBackgroundResource(mTitleBackGround);
          title.setTextColor(mContext.getResources().getColor(R.color.custom_button_text_color));
          title.setGravity(Gravity.CENTER);
        }
      } catch(Exception e){
        e.printStackTrace();
      }

      // A negative text selects the two-button row. Without it, that row is hidden and the
      // positive text goes on the solo button instead.
      if (null != mNegativeText)
      {
        Button negative = (Button) mLayout
            .findViewById(R.id.dialog_negative_button);
        negative.setText(mNegativeText);
        negative.setOnClickListener(this);

        Button positive = (Button) mLayout
            .findViewById(R.id.dialog_positive_button);
        positive.setText(mPositiveText);
        positive.setOnClickListener(this);
      } else
      {
        mLayout.findViewById(R.id.double_button_layout)
            .setVisibility(View.GONE);
        Button positive = (Button) mLayout
            .findViewById(R.id.dialog_solo_button);
        positive.setText(mPositiveText);
        positive.setOnClickListener(this);
        positive.setVisibility(View.VISIBLE);
      }

      // A new list is built on each create(); entry i is checked only when i equals mSelect, so
      // mSelect 2 checks the third string.
      mData = new CopyOnWriteArrayList<>();
      String[] wordLists = mContext.getResources().getStringArray(R.array.word_list_setting);
      int i = 0;
      for (String string : wordLists)
      {
        Character character = new Character();
        character.setFirstWord(string);
        character.setSelect(i == mSelect);
        i++;
        mData.add(character);
      }
      CharacterItemAdapter adapter = new CharacterItemAdapter(mContext, mData);
      // The adapter reports item clicks to this Builder, and they reach the last branch of
      // onClick().
      adapter.setListener(this);
      mRecyclerView = (MyRecyclerView) mLayout.findViewById(R.id.dialog_list);
      mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
      mRecyclerView.setAdapter(adapter);

      // Without a title, the title view is hidden and the message view, if present, gets top
      // padding equal to the cardview corner-radius dimension.
      if (!TextUtils.isEmpty(mTitle))
      {
        ((TextView) mLayout.findViewById(R.id.dialog_title)).setText(mTitle);
      } else
      {
        View view = mLayout.findViewById(R.id.dialog_title);
        if (view != null)
        {
          view.setVisibility(View.GONE);
        }
        TextView message = (TextView) mLayout.findViewById(R.id.dialog_message);
        if (message != null)
        {
          final int padding = mContext.getResources().getDimensionPixelOffset(R.dimen.cardview_default_radius);
          message.setPadding(0, padding, 0, 0);
        }
      }
      mDialog.setContentView(mLayout);
      return mDialog;
    }

    public View getLayout()
    {
      return mLayout;
    }

    @Override
    public void onClick(View v)
    {
      // Any view whose id is not one of the three buttons is treated as a list item.
      int id = v.getId();
      if (R.id.dialog_negative_button == id)
      {
        // The negative button (the word list's "提交") reports the current selection with
        // isChecked false and leaves closing the dialog to the listener.
        if (null != this.mMultiChoiceClickListener)
        {
          this.mMultiChoiceClickListener
              .onClick(mDialog, mSelect, false);
        }
      } else if (R.id.dialog_positive_button == id
          || R.id.dialog_solo_button == id)
      {
        // The positive button (the word list's "取消") only closes the dialog, without reporting
        // the index in mSelect.
        mDialog.dismiss();
      } else
      {
        // list item clicked: its tag holds the item position
        mSelect = (int) v.getTag();
        // Every flag is reset, so exactly one entry stays checked when the tag is in range;
        // notifyDataSetChanged then redraws all rows.
        for (int i = 0; i < mData.size(); i++)
        {
          mData.get(i).setSelect(i == mSelect);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
      }
    }

    private Context mContext;
    private String mTitle;
    private int mTitleColor = -1;
    private int mTitleBackGround = -1;
    private String mPositiveText;
    private String mNegativeText;
    private DialogInterface.OnMultiChoiceClickListener mMultiChoiceClickListener;
    private WordListSettingDialog mDialog;
    private View mLayout;
    private MyRecyclerView mRecyclerView;
    /**
     * Created in create() and shared with the adapter, which is why onClick can change the flags
     * and only needs to request a redraw.
     */
    private CopyOnWriteArrayList<Character> mData;
    /**
     * Set by setSelect(), replaced by each item click, and passed to the listener by the negative
     * button.
     */
    private int mSelect;
  }

}
