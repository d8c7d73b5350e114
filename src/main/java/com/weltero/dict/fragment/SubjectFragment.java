/*
 * Lets the user pick an exam subject with two wheels: the left wheel picks a type from 1 to 3, and
 * the right wheel lists the subjects of that type. Loaded subjects reach showSubjects through
 * onRequestSuccess. showSubjects splits every entry into three pairs of parallel name and catid
 * lists by type and preselects the user's current catid. The wheel listeners keep selectedType,
 * selectedCatid and selectedName in step with the wheels. start() then sends the chosen catid
 * through SubjectPresenter.
 */
package com.weltero.dict.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.weltero.dict.R;
import com.weltero.dict.base.BaseFragment;
import com.weltero.dict.base.SubjectView;
import com.weltero.dict.manager.AccountManager;
import com.weltero.dict.presenter.SubjectPresenter;
import com.weltero.dict.util.CommonUtils;
import com.weltero.dict.util.NetworkUtils;
import com.weltero.dict.util.ToastUtils;
import com.weltero.dict.model.Subject;
import com.weltero.dict.widgets.WheelView;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseFragment implements SubjectView {

    @Bind(R.id.wheel_view_left)
    WheelView mLeftWheelView;
    @Bind(R.id.wheel_view_right)
    WheelView mRightWheelView;

    private SubjectPresenter presenter;
    /**
     * Parallel lists per type: index i in a names list and index i in the matching catids list
     * describe the same subject.
     */
    private List<String> typeOneNames;
    private List<String> typeTwoNames;
    private List<String> typeThreeNames;
    private List<String> typeOneCatids;
    private List<String> typeTwoCatids;
    private List<String> typeThreeCatids;
    /**
     * The current choice. selectedType (1 to 3) names the active pair of lists, and an empty
     * selectedCatid means nothing is chosen, which start() refuses.
     */
    private String selectedName;
    private String selectedCatid = "";
    private int selectedType;

    public static SubjectFragment newInstance() {
        Bundle args = new Bundle();
        SubjectFragment fragment = new SubjectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewCreated(LayoutInflater inflater, View view) {
        super.onViewCreated(inflater, view);
        presenter = new SubjectPresenter(this);
        presenter.loadSubjects();
        // Type 1 is the default until showSubjects or the left wheel changes it.
        selectedType = 1;
        typeOneNames = new ArrayList<>();
        typeTwoNames = new ArrayList<>();
        typeThreeNames = new ArrayList<>();

        typeOneCatids = new ArrayList<>();
        typeTwoCatids = new ArrayList<>();
        typeThreeCatids = new ArrayList<>();

        // The left wheel's index is compared with selectedType directly, so it is read as the
        // 1-based type number, matching selectedType = leftDefaultIndex + 1 in showSubjects.
        mLeftWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Picking the same type again changes nothing. A new type refills the right wheel
                // and selects its first entry; a type with no subjects leaves nothing chosen.
                if (selectedType != selectedIndex) {
                    selectedType = selectedIndex;
                    mRightWheelView.setItems(getCurrentNames());
                    selectedCatid = getCurrentCatids().isEmpty() ? "" : getCurrentCatids().get(0);
                    selectedName = getCurrentNames().isEmpty() ? null : getCurrentNames().get(0);
                }
            }
        });
        mRightWheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // The right wheel's index is 1-based, so index 1 maps to catid entry 0. An empty
                // wheel reports 0, and nothing is chosen.
                if (selectedIndex > 0) {
                    selectedCatid = getCurrentCatids().get(selectedIndex - 1);
                    selectedName = item;
                }
            }
        });
    }

    public void showSubjects(List<Subject> subjects) {
        try {
            // Both indexes default to 0, which is what is used when the user's catid matches no
            // entry.
            int leftDefaultIndex, rightDefaultIndex = 0;
            List<String> left = new ArrayList<>(subjects.size());
            String currentCatid = String.valueOf(AccountManager.getInstance().getUser().getCatid());
            leftDefaultIndex = 0;
            // Each left entry is a subject's name, but the type lists are filled from each entry's
            // own type, not from the subject's position. Any type other than "1" or "2" goes to
            // type three.
            for (Subject subject : subjects) {
                left.add(subject.getName());
                for (Subject.ListBean bean : subject.getList()) {
                    if (TextUtils.equals(bean.getType(), "1")) {
                        typeOneNames.add(bean.getName());
                        typeOneCatids.add(bean.getCatid());
                    } else if (TextUtils.equals(bean.getType(), "2")) {
                        typeTwoNames.add(bean.getName());
                        typeTwoCatids.add(bean.getCatid());
                    } else {
                        typeThreeNames.add(bean.getName());
                        typeThreeCatids.add(bean.getCatid());
                    }
                    // On a match, the left index is the type minus 1. The right index is the
                    // match's position in its type list, taken as that list's size minus 1 just
                    // after adding it. For example, the third type-2 entry gives left 1 and right
                    // 2, and a later matching entry overrides an earlier one.
                    if (TextUtils.equals(bean.getCatid(), currentCatid)) {
                        leftDefaultIndex = CommonUtils.parseInt(bean.getType()) - 1;
                        if (leftDefaultIndex == 0) {
                            rightDefaultIndex = typeOneNames.size();
                        } else if (leftDefaultIndex == 1) {
                            rightDefaultIndex = typeTwoNames.size();
                        } else {
                            rightDefaultIndex = typeThreeNames.size();
                        }
                        --rightDefaultIndex;
                    }
                }
            }
            mLeftWheelView.setItems(left);
            //设置选中
            mLeftWheelView.setSelection(leftDefaultIndex);
            // setSelection reports nothing, so the type follows the preselected wheel entry here.
            selectedType = leftDefaultIndex + 1;
            List<String> rightList = null;
            if (leftDefaultIndex == 0) {
                rightList = typeOneNames;
            } else if (leftDefaultIndex == 1) {
                rightList = typeTwoNames;
            } else {
                rightList = typeThreeNames;
            }
            mRightWheelView.setItems(rightList);
            mRightWheelView.setSelection(rightDefaultIndex);
            // If the chosen type list is empty, get throws and the catch below logs it, leaving
            // selectedCatid and selectedName as they were.
            if (leftDefaultIndex == 0) {
                selectedCatid = typeOneCatids.get(rightDefaultIndex);
                selectedName = typeOneNames.get(rightDefaultIndex);
            } else if (leftDefaultIndex == 1) {
                selectedCatid = typeTwoCatids.get(rightDefaultIndex);
                selectedName = typeTwoNames.get(rightDefaultIndex);
            } else {
                selectedCatid = typeThreeCatids.get(rightDefaultIndex);
                selectedName = typeThreeNames.get(rightDefaultIndex);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps selectedType 1 and 2 to their lists and any other value to type three. getCurrentCatids
     * uses the same switch, so the two always return a matching pair.
     */
    private List<String> getCurrentNames() {
        List<String> list = null;
        switch (selectedType) {
            case 1:
                list = typeOneNames;
                break;
            case 2:
                list = typeTwoNames;
                break;
            default:
                list = typeThreeNames;
                break;
        }
        return list;
    }

    private List<String> getCurrentCatids() {
        List<String> catids = null;
        switch (selectedType) {
            case 1:
                catids = typeOneCatids;
                break;
            case 2:
                catids = typeTwoCatids;
                break;
            default:
                catids = typeThreeCatids;
                break;
        }
        return catids;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subject_layout;
    }

    @Override
    public void onRequestError(String error) {
        ToastUtils.show(mContext, error);
    }

    @Override
    public void onRequestNoData(String message) {
        ToastUtils.show(mContext, message);
    }

    @Override
    public void onRequestSuccess(Object data) {
        showSubjects((List<Subject>) data);
    }

    @OnClick(R.id.bt_start)
    void start() {
        // A network connection is checked first and a chosen catid second; either failure only
        // shows a toast.
        if (!NetworkUtils.isConnected(mContext)) {
            ToastUtils.show(mContext, "联网才能更换考试哦");
        } else {
            if (TextUtils.isEmpty(selectedCatid)) {
                ToastUtils.show(mContext, R.string.subject_choose_toast);
                return;
            }
            // Choosing type 2 sets the stored level to 1 before the change is sent.
            if (selectedType == 2) {
                AccountManager.setLevel(1);
            }
            // The catid string is converted to an int; the other three arguments are fixed values
            // besides the chosen name.
            presenter.changeSubject(CommonUtils.parseInt(selectedCatid), 0, selectedName, "");
        }
    }
}
