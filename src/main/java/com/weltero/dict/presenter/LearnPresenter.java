/*
 * Drives a vocabulary session: three placement rounds for a user without a level, then learning
 * and review steps whose pass marks rise step by step. checkStep picks the step from a saved
 * snapshot, from the stored placement round, or from learn-table rows whose score and age fit a
 * review step. initWordData or a start method then fills mOriginMap (word id to word) and the id
 * queue mLearnWordIdList from the API, the content provider or the test words saved in Settings,
 * and reports to the view. The view reads the queue head through getNextWord, which builds four
 * answer options, and reports each answer to saveProgress, which scores the word, requeues it
 * below the step's mark and snapshots progress. On exit saveProgressToDb writes the scores to the
 * learn table and uploads unsent rows, while mTempMap parks step-3 words during step 4 and
 * mRequestWordIds collects ids whose details must be fetched first.
 */
package com.weltero.dict.presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.weltero.dict.App;
import com.weltero.dict.api.SubscriberCallBack;
import com.weltero.dict.base.BasePresenter;
import com.weltero.dict.base.IBaseView;
import com.weltero.dict.common.Constant;
import com.weltero.dict.common.Settings;
import com.weltero.dict.manager.UserManager;
import com.weltero.dict.model.Explain;
import com.weltero.dict.model.Learn;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.TestWord;
import com.weltero.dict.model.Word;
import com.weltero.dict.provider.ProviderContract;
import com.weltero.dict.utils.Trace;
import com.weltero.dict.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class LearnPresenter extends BasePresenter {

    /**
     * Number of answer options per word. Half of it (2) is also the miss count at one level that
     * lowers the placement estimate in the first round.
     */
    private static final int DEFAULT_ANSWER_NUMBER = 4;
    /**
     * Misses in one slot during the third placement round that save the user's level; the second
     * round uses 3.
     */
    private static final int DEFAULT_AGAIN = 6;

    /**
     * Name of the fallback option, and the explanation of a correct option whose meanings could
     * not be read.
     */
    private static final String DEFAULT_ANSWER = "unknown";
    private Gson mGson;
    private Random mRandom;
    /**
     * 需要加入的总数量
     */
    private int mAllNum;
    /**
     * 这是总的正确的数量
     */
    private int mFirst;
    /**
     * Set to 0 in every step start and in setLearnParams; returned as the middle value of
     * getProgressParams.
     */
    private int mSecond;
    /**
     * Comma-separated ids of words held only as placeholders (rows with cat_id 0). changeToMap
     * appends to it and getWordsByIds clears it after a non-empty fetch.
     */
    private String mRequestWordIds;
    /**
     * Category of the user, read once at construction; the word and learn queries filter on it.
     */
    private int mCatId;
    /**
     * Placement words grouped by level, from the API in the first round and re-read from Settings
     * in later rounds.
     */
    private List<TestWord> mTestWords;
    /**
     * Missed placement words. In the first round there are four slots indexed by level minus one;
     * in later rounds there are two slots, for the estimated level and for the level above.
     */
    private ArrayList[] mUnknownCount;
    /**
     * Estimated placement level. It starts at 4, only drops during the first round, and later
     * rounds read it back from Settings.
     */
    private int mUnknownLevel = 4;
    /**
     * Ids still to answer. The head is the current word, and a failed answer puts its id back a
     * few places further on.
     */
    private List<Integer> mLearnWordIdList;
    /**
     * Current batch by word id, kept in insertion order; ids in mLearnWordIdList are looked up
     * here.
     */
    private LinkedHashMap<Integer, Word> mOriginMap;
    /**
     * Step-3 review words set aside while step 4 runs. It is null until checkStep finds some, and
     * startLearnStep3 swaps it with mOriginMap.
     */
    private LinkedHashMap<Integer, Word> mTempMap;
    /**
     * Current step. It is 0 until checkStep or a start method sets it, and isUnknownLevel treats 0
     * as neither placement nor learning.
     */
    private int mLearnStep;

    /**
     * Steps 1 to 3 are placement rounds and 4 to 7 are learning and review. Each value minus one
     * indexes a row of SCORE_LIMIT and TIME_LIMIT, so LEARN_STEP_3 (6) uses the score range 0.49
     * to 0.8 and the one-day interval.
     */
    public static final int LEARN_STEP_UNKNOWN_1 = 1;
    public static final int LEARN_STEP_UNKNOWN_2 = 2;
    public static final int LEARN_STEP_UNKNOWN_3 = 3;
    public static final int LEARN_STEP_1 = 4;
    public static final int LEARN_STEP_2 = 5;
    public static final int LEARN_STEP_3 = 6;
    public static final int LEARN_STEP_4 = 7;
    /**
     * checkStep walks this array from the end down to index 1. Review steps 4, 3 and 2 are looked
     * up in that order, and step 1 is never matched against stored scores.
     */
    public static final int[] LEARN_STEP = new int[]{LEARN_STEP_1, LEARN_STEP_2, LEARN_STEP_3, LEARN_STEP_4};

    //流程进入阶段所设定的掌握程度
    private static final float[][] SCORE_LIMIT = new float[][]{
            {-1, 0.3f},
            {-1, 0.3f},
            {-1, 0.3f},
            {-1, 0.3f},
            {0.29f, 0.5f},
            {0.49f, 0.8f},
            {0.79f, 1.0f},
    };
    //多久没学习之后，所达到的出现时间条件
    private static final long[] TIME_LIMIT = new long[]{
            24L * 60L * 60L * 1000L * 0,
            0,
            0,
            0,
            0,
            24L * 60L * 60L * 1000L * 1, //1天
            24L * 60L * 60L * 1000L * 2, //2天
    };

    /**
     * mTempMap stays null here. The category is copied into an int once, so later changes to the
     * user are not seen by this presenter.
     */
    public LearnPresenter(IBaseView<List<Word>> view) {
        super(view);
        mRandom = new Random();
        mGson = new Gson();
        mOriginMap = new LinkedHashMap<>();
        mCatId = UserManager.getInstance().getUser().getCatid();
        mLearnWordIdList = new ArrayList<>();
    }

    /**
     * Finds the highest display_order the learn table holds at the current level; new words are
     * fetched after that point. Falls back to 0 if the query throws or gives no row.
     */
    private int getDisplayOrder() {
        int display_order = 0;
        Cursor cursor = null;
        try {
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Learn.CONTENT_URI,
                    new String[]{"max(display_order)"},
                    "B.level =? ",
                    new String[]{String.valueOf(UserManager.getLevel())},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    display_order = cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return display_order;
    }

    /**
     * Offline users first try up to 20 local words after the last learned display_order. Only when
     * none are found, or when the user is online, is the API asked.
     */
    public void getWords() {
        final int display_order = getDisplayOrder();
        if (UserManager.isOffLine()) {
            LinkedHashMap<Integer, Word> originMap = getOfflineWords(display_order);
            if (originMap != null && originMap.size() > 0) {
                mOriginMap = originMap;
                mAllNum = mOriginMap.size();
                mLearnWordIdList = new ArrayList<>();
                for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                    mLearnWordIdList.add(wordEntry.getKey());
                }
                // The view gets the id queue here, but the fetched word list on the network path.
                mView.onRequestSuccess(mLearnWordIdList);
                return;
            }
        }
        // On the network path, ids and words are appended to the existing queue and map rather
        // than replacing them, and mAllNum counts only the new words.
        addSubscription(mApiService.getWords(mCatId, display_order, UserManager.getLevel()),
                new SubscriberCallBack<List<Word>>(mView.getContext()) {

                    @Override
                    protected void onSuccess(List<Word> result) {
                        if (result != null && result.size() > 0) {
                            Trace.i("http", "Get word size:" + result.size());
                            // Fetched words are stored in the words table, so offline sessions and
                            // the table fallback in getRandomChoose can find them.
                            saveWords(result);
                            for (Word word : result) {
                                mLearnWordIdList.add(word.getWord_id());
                                mOriginMap.put(word.getWord_id(), word);
                            }
                            mAllNum = result.size();
                            mView.onRequestSuccess(result);
                        }
                    }

                    @Override
                    protected boolean isShowProgress() {
                        return false;
                    }

                    @Override
                    protected void onFailure(ResultResponse result) {
                        Trace.i("http", "Get word Failed");
                    }
                });
    }

    /**
     * Returns null when no row matches. changeToMap may add placeholder ids to mRequestWordIds as
     * a side effect.
     */
    private LinkedHashMap<Integer, Word> getOfflineWords(int display_order) {
        LinkedHashMap<Integer, Word> originMap = null;
        Cursor cursor = null;
        try {
            // The limit rides on the sort order string, so at most 20 rows come back, lowest
            // display_order first.
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Words.CONTENT_URI, null,
                    "level =? AND cat_id=? AND display_order>?",
                    new String[]{String.valueOf(UserManager.getLevel()), String.valueOf(mCatId), String.valueOf(display_order)},
                    "display_order ASC limit 20");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    originMap = changeToMap(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return originMap;
    }

    /**
     * Runs the first placement round. The server's test words are stored in Settings for later
     * rounds, and up to five words from each level below 5 form a shuffled batch.
     */
    public void getTestWords() {
        addSubscription(mApiService.getTestWords(mCatId),
                new SubscriberCallBack<List<TestWord>>(mView.getContext()) {

                    @Override
                    protected void onSuccess(List<TestWord> result) {
                        Log.d("wjy", "get test word success");
                        if (result != null && result.size() > 0) {
                            // Later rounds read the whole list back from this key in
                            // getTestWordsByLevel and take words 5 to 14 and 15 to 24 of each
                            // level, so this round's first five words are not repeated.
                            Settings.setString(mView.getContext(), "prefs_user_unknown_learn_words", mGson.toJson(result));
                            mTestWords = result;
                            mLearnWordIdList = new ArrayList<>();
                            mUnknownCount = new ArrayList[4];
                            for (int i = 0; i < 4; i++) {
                                mUnknownCount[i] = new ArrayList();
                            }
                            for (TestWord testWord : mTestWords) {
                                // The group's level is copied into each word because
                                // checkQueueByScore uses it to pick the miss slot (level minus
                                // one).
                                int temp_level = Utils.parseInt(testWord.getLevel());
                                if (testWord != null && temp_level < 5) {
                                    int size = 0;

                                    for (Word word : testWord.getList()) {
                                        word.setLevel(temp_level);
                                        mLearnWordIdList.add(word.getWord_id());
                                        mOriginMap.put(word.getWord_id(), word);
                                        // Caps each level at five words, so levels 1 to 4 give a
                                        // batch of at most 20.
                                        if (++size >= 5) {
                                            break;
                                        }
                                    }
                                }
                            }
                            Log.d("wjy", "get first test word success");

                            // Shuffling mixes the levels, since they were added group by group.
                            Collections.shuffle(mLearnWordIdList);

                            Log.d("wjy", "shuffle word end");
                            mAllNum = mOriginMap.size();
                            mView.onRequestSuccess(result);
                        }
                    }

                    @Override
                    protected boolean isShowProgress() {
                        return false;
                    }

                    @Override
                    protected void onFailure(ResultResponse result) {
                        Trace.i("http", "Get word Failed");
                    }
                });
    }

    /**
     * Returns the queue head without removing it; saveProgress removes it after the answer.
     * Options are built only when the word has fewer than four.
     */
    public Word getNextWord() {
        Word word;
        if (mLearnWordIdList.size() > 0) {
            word = mOriginMap.get(mLearnWordIdList.get(0));
            if(word.getChooseItems()==null
                    ||word.getChooseItems().size()<DEFAULT_ANSWER_NUMBER){
                generateChoose(word);
            }
        } else {
            word = null;
            // First round finished: the estimate and round 2 are stored for the next start.
            if (mLearnStep==LEARN_STEP_UNKNOWN_1) {
                Settings.setInt(mView.getContext(), "prefs_user_unknown_step_level", mUnknownLevel);
                Settings.setInt(mView.getContext(), "prefs_user_unknown_step", LEARN_STEP_UNKNOWN_2);
            } else {
                // The rest applies only while UserManager.getLevel() is 0 or below.
                if (UserManager.getLevel() <= 0) {
                    // When the level above the estimate is the category's highest, it is saved as
                    // the user's level. For example, estimate 2 with a maximum of 3 saves 3.
                    if((mUnknownLevel + 1)==getMaxLevel(UserManager.getInstance().getUser().getCatid())){
                        UserManager.saveLevel(mUnknownLevel + 1);
                    }
                    Settings.setInt(mView.getContext(), "prefs_user_unknown_step_level", mUnknownLevel + 1);
                    Settings.setInt(mView.getContext(), "prefs_user_unknown_step", LEARN_STEP_UNKNOWN_3);
                }
            }
            // The temporary progress snapshot is cleared whenever the queue runs dry, in any step.
            Settings.clearTempLearnProgress();
        }
        return word;
    }

    /**
     * 一共4个选项，一个生成于单词本身的单词解释 每个选项对应中文意思
     *
     */
    public void generateChoose(Word word) {
        List<Word.ChooseItem> chooseItemList = word.getChooseItems();
        // An empty or missing list gets the correct option first. A non-empty list is assumed to
        // hold it already and is only topped up.
        if(chooseItemList==null
                ||chooseItemList.size()==0) {
            chooseItemList = new ArrayList<>();
            String right_answer = DEFAULT_ANSWER;
            try {
                // A random meaning of the word becomes the correct text. A null or empty meaning
                // list throws and leaves DEFAULT_ANSWER.
                right_answer = word.getClassX().get(mRandom.nextInt(word.getClassX().size())).getCh_explain();
            } catch (Exception e) {
                if (Constant.TRACE) {
                    Toast.makeText(mView.getContext(), "加载单词" + word.getName() + "选项出错：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
            Word.ChooseItem chooseItem = new Word.ChooseItem();
            chooseItem.setName(word.getName());
            chooseItem.setExplain(right_answer);
            chooseItem.setSelected(false);
            chooseItem.setWord_id(word.getWord_id());
            chooseItemList.add(chooseItem);
        }

        // For example, one existing option gives three calls to getRandomChoose, and each call
        // sees the options added so far, so no word repeats.
        int remain_num = DEFAULT_ANSWER_NUMBER - chooseItemList.size();
        for (int i = 0; i < remain_num; i++) {
            Word.ChooseItem chooseItem = getRandomChoose(chooseItemList,false);
            chooseItemList.add(chooseItem);
        }
        // Shuffling moves the correct option away from index 0. The list is set back on the word
        // so later calls reuse it.
        Collections.shuffle(chooseItemList);
        word.setChooseItems(chooseItemList);
    }

    /**
     * Picks a wrong option from the batch while at least two batch words are not options yet;
     * otherwise, or when isDb is set, it picks from the words table.
     */
    private Word.ChooseItem getRandomChoose(List<Word.ChooseItem> chooseItemList,boolean isDb) {
        // For example, one option needs a batch of 3 or more and three options need 5 or more.
        // That margin ensures the retry loop below has a free word to find.
        if (mOriginMap.size()-1 > chooseItemList.size()&&!isDb) {
            while (true) {
                Word word = null;
                // LinkedHashMap has no index access, so the r-th entry is found by walking the
                // entries.
                int r = mRandom.nextInt(mOriginMap.size());
                int temp = 0;
                for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                    if (temp == r) {
                        word = wordEntry.getValue();
                        break;
                    }
                    temp++;
                }
                // exist stays true only when the drawn word is not yet an option; a duplicate
                // makes the loop draw again.
                boolean exist = true;
                for (Word.ChooseItem chooseItem : chooseItemList) {
                    if (chooseItem.getWord_id() == word.getWord_id()) {
                        exist = false;
                        break;
                    }
                }
                if (exist) {
                    Word.ChooseItem chooseItem = new Word.ChooseItem();
                    chooseItem.setName(word.getName());
                    List<Word.ClassBean> classBeanList = word.getClassX();
                    if (classBeanList != null) {
                        if (classBeanList.size() > 0) {
                            Word.ClassBean classBean = classBeanList.get(mRandom.nextInt(classBeanList.size()));
                            chooseItem.setExplain(classBean.getCh_explain());
                            chooseItem.setSelected(false);
                            chooseItem.setWord_id(word.getWord_id());
                            return chooseItem;
                        } else {
                            // A batch word with no meanings cannot supply a wrong explanation, so
                            // the option comes from the table instead.
                            return getRandomChoose(chooseItemList, true);
                        }
                    } else {
                        return getRandomChoose(chooseItemList, true);
                    }
                }
            }
        } else {
            // Excludes every current option id. For example, ids 12 and 40 give "word_id <>? AND
            // word_id <>?" with those two arguments.
            StringBuilder sql_query = new StringBuilder();
            String[] arguments = new String[chooseItemList.size()];
            for (int i=0;i<chooseItemList.size();i++){
                if(sql_query.length()>0){
                    sql_query.append(" AND ");
                }
                sql_query.append("word_id <>? ");
                arguments[i] = String.valueOf(chooseItemList.get(i).getWord_id());
            }
            Cursor cursor = null;
            try {
                // The sort string orders by random() and appends limit 1, so one random other word
                // is returned.
                cursor = App.getInstance().getContentResolver().query(ProviderContract.Words.CONTENT_URI,
                        null,
                        sql_query.toString(),
                        arguments,
                        " random() limit 1");

                if (cursor != null && cursor.moveToFirst()) {
                    Word.ChooseItem chooseItem = new Word.ChooseItem();
                    chooseItem.setName(cursor.getString(cursor.getColumnIndex("name")));
                    String classStr = cursor.getString(cursor.getColumnIndex("classify"));
                    // A row without classify yields an option with no explanation text.
                    if(!TextUtils.isEmpty(classStr)) {
                        List<Word.ClassBean> classBeanList = mGson.fromJson(classStr, new TypeToken<List<Word.ClassBean>>() {
                        }.getType());
                        Word.ClassBean classBean = classBeanList.get(mRandom.nextInt(classBeanList.size()));
                        chooseItem.setExplain(classBean.getCh_explain());
                    }
                    chooseItem.setName(cursor.getString(cursor.getColumnIndex("name")));
                    chooseItem.setSelected(false);
                    chooseItem.setWord_id(cursor.getInt(cursor.getColumnIndex("word_id")));
                    return chooseItem;
                }
            } catch (Exception ex) {
                // 出错时使用默认的错误答案
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reached when the table query fails or finds no other word. The id -1 matches no
            // word, so getWordFromMap returns null for it.
            Word.ChooseItem chooseItem = new Word.ChooseItem();
            chooseItem.setName(DEFAULT_ANSWER);
            chooseItem.setExplain("错误答案");
            chooseItem.setSelected(false);
            chooseItem.setWord_id(-1);
            return chooseItem;
        }
    }

    /**
     * Values are returned in the order mFirst, mSecond, mAllNum.
     */
    public int[] getProgressParams(){
        return new int[]{mFirst,mSecond,mAllNum};
    }

    /**
     * Second placement round, built from the test words that getTestWords stored. mLearnStep is
     * set first because getTestWordsByLevel picks its start index from it.
     */
    public void startTestStep2(){
        mLearnStep = LEARN_STEP_UNKNOWN_2;
        mFirst = 0;
        mSecond=0;
        LinkedHashMap<Integer, Word> originMap = getTestWordsByLevel();
        // With no matching words, nothing is reported to the view.
        if (originMap != null && originMap.size() > 0) {
            mOriginMap = originMap;
            mAllNum = mOriginMap.size();
            mLearnWordIdList = new ArrayList<>();
            for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                mLearnWordIdList.add(wordEntry.getKey());
            }
            Collections.shuffle(mLearnWordIdList);
            mView.onRequestSuccess(mLearnWordIdList);
        }
    }

    /**
     * Same as startTestStep2, but this step makes getTestWordsByLevel start at index 15.
     */
    public void startTestStep3(){

        mLearnStep = LEARN_STEP_UNKNOWN_3;
        mFirst = 0;
        mSecond=0;
        LinkedHashMap<Integer, Word> originMap = getTestWordsByLevel();
        if (originMap != null && originMap.size() > 0) {
            mOriginMap = originMap;
            mAllNum = mOriginMap.size();
            mLearnWordIdList = new ArrayList<>();
            for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                mLearnWordIdList.add(wordEntry.getKey());
            }
            Collections.shuffle(mLearnWordIdList);
            mView.onRequestSuccess(mLearnWordIdList);
        }
    }

    /**
     * Emptying the map makes initWordData fetch a new batch, unless placeholder ids are pending,
     * in which case their details are fetched instead.
     */
    public void startLearnStep1(){
        mLearnStep = LEARN_STEP_1;
        mFirst = 0;
        mSecond = 0;
        mOriginMap.clear();
        initWordData();
    }

    /**
     * Words already scoring 1.0 or more leave the batch, and the rest are requeued in random
     * order.
     */
    public void startLearnStep2(){

        mLearnStep = LEARN_STEP_2;
        mFirst = 0;
        mSecond = 0;
        mLearnWordIdList = new ArrayList<>();
        // Keys are collected first because removing from the map while iterating its entry set
        // would throw.
        List<Integer> removeElements = new ArrayList<>();
        for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
            Word word = mOriginMap.get(wordEntry.getKey());
            if (word.getScore() >= 1.0f) {
                removeElements.add(wordEntry.getKey());
                continue;
            }
            mLearnWordIdList.add(wordEntry.getKey());
        }
        if (removeElements.size() > 0) {
            for (int removeElement : removeElements) {
                mOriginMap.remove(removeElement);
            }
        }
        mAllNum = mLearnWordIdList.size();
        Collections.shuffle(mLearnWordIdList);
        mView.onRequestSuccess(mLearnWordIdList);
    }

    /**
     * Expects mTempMap to hold the step-3 words found by checkStep. The finished step-4 batch is
     * parked in mTempMap and counts as done; for example, 8 parked and 5 active words give mFirst
     * 8 and mAllNum 13.
     */
    public void startLearnStep3(){
        mLearnStep = LEARN_STEP_3;
        LinkedHashMap<Integer, Word> tempMap = mOriginMap;
        mOriginMap = mTempMap;
        mTempMap = tempMap;
        mFirst = mTempMap.size();
        mSecond = 0;
        mAllNum = mOriginMap.size()+mTempMap.size();
        mLearnWordIdList = new ArrayList<>();
        for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
            mLearnWordIdList.add(wordEntry.getKey());
        }
        Collections.shuffle(mLearnWordIdList);
        mView.onRequestSuccess(mLearnWordIdList);
    }
    /**
     * Returns rows whose score lies strictly between the bounds and whose update_time is older
     * than now minus startMillis. Step 4, for example, asks for scores above 0.79 and below 1.0
     * untouched for two days. Returns null when nothing matches or the query throws.
     */
    public LinkedHashMap<Integer, Word> getWordsFromDb(long startMillis, float scoreStart, float scoreEnd) {
        long currentTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            cursor = mView.getContext().getContentResolver()
                    .query(ProviderContract.Learn.CONTENT_URI,
                            new String[]{"A.*, B.word_id, B.score", "LEFT_JOIN"},
                            "score >?  AND score <? AND B.cat_id =? AND B.update_time<?",
                            new String[]{
                                    String.valueOf(scoreStart), String.valueOf(scoreEnd), String.valueOf(mCatId),
                                    String.valueOf(currentTime - startMillis)
                            },
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return changeToMap(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
    /**
     * 根据当前阶段准备要学习或测试的单词
     */
    public void initWordData(){
        if (Constant.TRACE) {
            Toast.makeText(mView.getContext(), "初始化学习阶段" + mLearnStep + "单词数据", Toast.LENGTH_SHORT).show();
        }
        switch (mLearnStep) {
            // Test and review words that are already stored are used directly; the first round and
            // new learning fetch from the API.
            case LEARN_STEP_UNKNOWN_1:
                getTestWords();
                break;
            case LEARN_STEP_UNKNOWN_2:
            case LEARN_STEP_UNKNOWN_3:
                LinkedHashMap<Integer, Word> originMap = getTestWordsByLevel();
                if (originMap != null && originMap.size() > 0) {
                    mOriginMap = originMap;
                    mAllNum = mOriginMap.size();
                    mLearnWordIdList = new ArrayList<>();
                    for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                        mLearnWordIdList.add(wordEntry.getKey());
                    }
                    Collections.shuffle(mLearnWordIdList);
                    mView.onRequestSuccess(mLearnWordIdList);
                }
                break;
            case LEARN_STEP_1:
            case LEARN_STEP_2:
            case LEARN_STEP_3:
            case LEARN_STEP_4:
                // Placeholder ids are fetched before the batch is shown; getWordsByIds reports to
                // the view on success.
                if (!TextUtils.isEmpty(mRequestWordIds)) {
                    if (Constant.TRACE) {
                        Toast.makeText(mView.getContext(),"有单词需要去请求详情",Toast.LENGTH_SHORT).show();
                    }
                    getWordsByIds();
                    return;
                }
                if (mOriginMap == null || mOriginMap.size() == 0) {
                    getWords();
                } else {
                    // A restored queue is kept, and only an empty one is rebuilt from the map in
                    // insertion order.
                    if (mLearnWordIdList == null || mLearnWordIdList.size() == 0) {
                        mLearnWordIdList = new ArrayList<>();
                        for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                            mLearnWordIdList.add(wordEntry.getKey());
                        }
                    }
                    mAllNum = mOriginMap.size();
                    if(hasLearnStep3List()){
                        if(Constant.TRACE){
                            Toast.makeText(mView.getContext(),"同时有复习流程3需要进行",Toast.LENGTH_SHORT).show();
                        }
                        // Parked step-3 words count toward the total, so progress spans both
                        // steps.
                        mAllNum += mTempMap.size();
                    }
                    mView.onRequestSuccess(mLearnWordIdList);
                }
                break;
        }
    }

    /**
     * Reads the placement estimate and the stored test words, and takes up to 10 words each from
     * the estimated level and the level above. It starts at index 5 in round 2 and at 15
     * otherwise, and resets mUnknownCount to two slots.
     */
    private LinkedHashMap<Integer, Word> getTestWordsByLevel() {
        mUnknownCount = new ArrayList[2];
        mUnknownCount[1] = new ArrayList();
        mUnknownCount[0] = new ArrayList();
        LinkedHashMap<Integer, Word> tempMap = new LinkedHashMap<>();

        mUnknownLevel = Settings.getInt(mView.getContext(), "prefs_user_unknown_step_level", 4);

        String testWordStr = Settings.getString(mView.getContext(), "prefs_user_unknown_learn_words", "");
        mTestWords = mGson.fromJson(testWordStr, new TypeToken<List<TestWord>>() {
        }.getType());
        for (TestWord testWord : mTestWords) {
            int temp_level = Utils.parseInt(testWord.getLevel());
            if (temp_level == mUnknownLevel || temp_level == mUnknownLevel + 1) {
                int size = 0;
                List<Word> wordList = testWord.getList();
                int begin = mLearnStep == LEARN_STEP_UNKNOWN_2 ? 5 : 15;
                // For example, a level with 12 words in round 2 gives indices 5 to 11, which is
                // seven words; the size check stops at the end of the list.
                for (int i = 0; i < 10 && wordList.size() > (i + begin); i++) {
                    Word word = wordList.get(i + begin);
                    tempMap.put(word.getWord_id(), word);
                    if (++size >= 10) {
                        break;
                    }
                }
            }
        }
        return tempMap;
    }


    /**
     * Merges fetched details into whichever map holds each id, keeping the score already stored
     * there. Ids found in neither map are dropped. The pending ids are cleared only on a non-empty
     * result, so after a failure the next initWordData asks again. mAllNum becomes the number of
     * words in both maps, and the queue is rebuilt from mOriginMap in insertion order without
     * shuffling.
     */
    public void getWordsByIds() {
        addSubscription(mApiService.getWordsByIds(mRequestWordIds),
                new SubscriberCallBack<List<Word>>(mView.getContext()) {
                    @Override
                    protected void onSuccess(List<Word> result) {
                        if (result != null && result.size() > 0) {
                            mRequestWordIds="";//重置
                            Trace.i("http", "Get word size:" + result.size());
                            saveWords(result);
                            for (Word word : result) {
                                if (mOriginMap.containsKey(word.getWord_id())) {
                                    word.setScore(mOriginMap.get(word.getWord_id()).getScore());
                                    mOriginMap.put(word.getWord_id(), word);
                                } else if (mTempMap!=null
                                        &&mTempMap.containsKey(word.getWord_id())) {
                                    word.setScore(mTempMap.get(word.getWord_id()).getScore());
                                    mTempMap.put(word.getWord_id(), word);
                                }
                            }
                            mAllNum = mOriginMap.size() + (hasLearnStep3List() ? mTempMap.size() : 0);
                            mLearnWordIdList = new ArrayList<>();
                            for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                                mLearnWordIdList.add(wordEntry.getKey());
                            }
                            mView.onRequestSuccess(result);
                        }
                    }

                    @Override
                    protected boolean isShowProgress() {
                        return false;
                    }

                    @Override
                    protected void onFailure(ResultResponse result) {
                        Trace.i("http", "Get word Failed");
                    }
                });
    }

    /**
     * Updates the answered word and the queue first, so that Settings receives both maps, the
     * queue and the step after this answer.
     */
    public void saveProgress(final int wordId, float score) {
        checkQueueByScore(wordId, score);
        Settings.saveLearnProgress(mOriginMap,mTempMap, mLearnWordIdList,mLearnStep);
    }

    public boolean isUnknownLevel() {
        // True only for steps 1 to 3.
        return mLearnStep < LEARN_STEP_1 && mLearnStep>0;
    }

    public int getTempLevel(){
        return mUnknownLevel;
    }
    /**
     * 从队列中移除当前单词，累加分数；定级阶段统计没掌握的单词以调整等级。
     * 分数未达到当前阶段上限的单词重新插入队列，否则把分数限制在上限内。
     * @param word_id
     * @param score
     */
    private void checkQueueByScore(final int word_id, float score) {
        // Removes the answered word from the queue (usually its head); word_id must be a key of
        // mOriginMap.
        if (mLearnWordIdList.size() > 0) {
            mLearnWordIdList.remove(Integer.valueOf(word_id));
        }

        final Word word = mOriginMap.get(word_id);

        // In placement rounds, a score under 0.3 counts as a miss.
        if (mLearnStep < LEARN_STEP_1) {
            if (score < 0.3f) {
                if (mLearnStep == LEARN_STEP_UNKNOWN_1) {
                    // Levels 1 to 4 map to slots 0 to 3. Two distinct misses at a level below the
                    // estimate lower it; for example, misses on two level-2 words with estimate 4
                    // set it to 2.
                    int position = word.getLevel()-1;
                    if (!mUnknownCount[position].contains(word)) {

                        mUnknownCount[position].add(word);
                        if (mUnknownCount[position].size() >= (DEFAULT_ANSWER_NUMBER/2) && mUnknownLevel > word.getLevel()) {
                            mUnknownLevel = word.getLevel();
                        }
                    }
                } else {
                    /**
                     * 有规定量的词汇没掌握好要分阶段测试再循环
                     */
                    int position = word.getLevel() == mUnknownLevel ? 0 : 1;
                    // Slot 0 holds misses at the estimate, and slot 1 holds misses at the level
                    // above.
                    if (!mUnknownCount[position].contains(word)) {
                        mUnknownCount[position].add(word);
                        // Reaching 3 misses in round 2, or 6 in round 3, in one slot saves the
                        // estimate as the user's level; each further new miss saves it again.
                        if (mUnknownCount[position].size() >= (mLearnStep==LEARN_STEP_UNKNOWN_2?3:(DEFAULT_AGAIN))) {
                            UserManager.saveLevel(mUnknownLevel);
                        }
                    }
                }
            }
        }

        // Adds this answer to the stored score, capped at 3.0. Column 1 of SCORE_LIMIT row
        // mLearnStep-1 is the pass mark, for example 0.5 in learn step 2 and 0.3 in every
        // placement round.
        float totalScore = (word.getScore() + score) > 3.0f ? 3.0f : (word.getScore() + score);

        //分数不够通过当前阶段，就重新插入队列（最多后移6位），否则把分数限制在上限内
        if (totalScore < SCORE_LIMIT[mLearnStep - 1][1]) {
            // A failed word goes back after at most six other words. With 10 ids left it goes to
            // index 6; with 3 left it goes last.
            int insertPos = mLearnWordIdList.size() > 6 ? 6 : mLearnWordIdList.size();
            mLearnWordIdList.add(insertPos, word_id);
        } else {
                // A pass stores the pass mark unless the sum reached 3.0. For example, 0.3 plus
                // 0.3 in learn step 2 is stored as 0.5.
                if(totalScore>=3.0f){
                    totalScore = 3f;
                }else if(totalScore>SCORE_LIMIT[mLearnStep-1][1]){
                    totalScore = SCORE_LIMIT[mLearnStep-1][1];
                }
        }
        word.setScore(totalScore);
        // mFirst is recounted over the whole batch after each answer.
        setLearnParams();
    }

    /**
     * mFirst counts batch words at or above the pass mark. In step 3, the parked step-4 words are
     * added because they were finished earlier.
     */
    private void setLearnParams() {
        mFirst = 0;
        mSecond = 0;
        for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
            Word loopWord = wordEntry.getValue();
            if (loopWord.getScore() >= SCORE_LIMIT[mLearnStep - 1][1]) {
                mFirst++;
            }
        }
        if (hasLearnStep3List()) {
            if (mLearnStep == LEARN_STEP_3) {
                mFirst += mTempMap.size();
            }
        }
    }

    /**
     * Sends every learn row with upload 0 in one request. create_time is the sending time in
     * seconds, not the row's own time.
     */
    private void uploadProgress() {
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Learn.CONTENT_URI,
                    null,
                    "upload=?",
                    new String[]{"0"},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    List<Learn.RecordBean> recordBeanList = new ArrayList<>();
                    do {
                        Learn.RecordBean recordBean = new Learn.RecordBean();
                        recordBean.setWord_id(cursor.getInt(cursor.getColumnIndex("word_id")));
                        recordBean.setCreate_time(System.currentTimeMillis() / 1000L);
                        recordBean.setScore(cursor.getString(cursor.getColumnIndex("score")));
                        recordBean.setDisplay_order(cursor.getInt(cursor.getColumnIndex("display_order")));
                        recordBean.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                        recordBeanList.add(recordBean);
                    } while (cursor.moveToNext());
                    if (recordBeanList.size() > 0) {
                        final String record = mGson.toJson(recordBeanList);
                        addSubscription(mApiService.sendRecord(UserManager.getInstance().getUser().getCatid(),
                                UserManager.getLevel(),
                                record),
                                new SubscriberCallBack<Learn>(mView.getContext()) {
                                    @Override
                                    protected void onSuccess(Learn result) {
                                        // On success, the server's version is stored for the
                                        // category and this category's unsent rows are marked as
                                        // sent. A failure leaves them at 0 for the next upload.
                                        UserManager.saveVersion(result.getCurrent_version(), mCatId);
                                        ContentValues contentValues = new ContentValues(1);
                                        contentValues.put("upload", 1);
                                        App.getInstance().getContentResolver().update(ProviderContract.Learn.CONTENT_URI,
                                                contentValues,
                                                "upload =? AND cat_id=?",
                                                new String[]{"0", String.valueOf(UserManager.getInstance().getUser().getCatid())});
                                    }

                                    @Override
                                    protected boolean isShowProgress() {
                                        return false;
                                    }

                                    @Override
                                    protected void onFailure(ResultResponse result) {
                                        Trace.i("http", "Get word Failed");
                                    }
                                });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public boolean hasLearnStep3List(){
        return mTempMap!=null&&mTempMap.size()>0;
    }
    /**
     * 退出保存学习信息到本地
     */
    public void saveProgressToDb() {
        // Only learning and review steps are written; placement rounds write nothing. Each batch
        // word becomes a learn row with upload 0, while mTempMap words are not included, and an
        // upload follows when the insert reports rows.
        if (mLearnStep >= LEARN_STEP_1 ){
            ContentValues[] contentValuesArray = new ContentValues[mOriginMap.size()];
            int num = 0;

            String uid = UserManager.getInstance().getUser().getUid();
            for (Map.Entry<Integer, Word> wordEntry : mOriginMap.entrySet()) {
                Word word = wordEntry.getValue();
                int level = word.getLevel();
                ContentValues contentValues = new ContentValues(5);
                contentValues.put("word_id", word.getWord_id());
                contentValues.put("cat_id", mCatId);
                contentValues.put("user_id", uid);
                contentValues.put("level", level);
                contentValues.put("display_order", word.getDisplayorder());
                contentValues.put("score", word.getScore());
                contentValues.put("upload", 0);
                // getWordsFromDb compares this millisecond time against the review intervals.
                contentValues.put("update_time", System.currentTimeMillis());
                contentValuesArray[num] = contentValues;
                num++;
            }
            boolean success = App.getInstance().getContentResolver().bulkInsert(ProviderContract.Learn.CONTENT_URI,
                    contentValuesArray) > 0;
            if (success) {
                uploadProgress();
            }
        }
    }

    /**
     * 开始测试or学习的时候，检查是哪个阶段
     * @return 返回最外层对应的阶段
     */
    public int checkStep() {
        if(Constant.TRACE){
            Toast.makeText(mView.getContext(),"检查学习是哪个阶段",Toast.LENGTH_SHORT).show();
        }
        // Step 1 remains when there is no snapshot, the user has a level, and no stored word fits
        // a review step; initWordData then fetches new words.
        mLearnStep = LEARN_STEP_1;
        LinkedHashMap<Integer, Word> wordMap = Settings.getLearnProgressWords();
        //优先级1：假如本地有数据
        if (wordMap != null
                &&wordMap.size()>0) {
            if(Constant.TRACE){
                Toast.makeText(mView.getContext(),"检查到本地有上次未学完的单词",Toast.LENGTH_SHORT).show();
            }
            mOriginMap = wordMap;
            mLearnWordIdList = Settings.getLearnProgressList();
            // The restored step falls back to the first placement round if none was stored.
            mLearnStep = Settings.getInt(mView.getContext(), "prefs_user_learn_step", LEARN_STEP_UNKNOWN_1);
            // Only steps 3 and 4 can have parked words, so the parked map is restored only for
            // them.
            if (mLearnStep == LEARN_STEP_4 || mLearnStep == LEARN_STEP_3) {
                mTempMap = Settings.getTempLearnProgressList();
            }
            // Recomputes mFirst for the restored batch.
            setLearnParams();
        }
        else {
            int level = UserManager.getLevel();
            //假如等级为0的情况
            if (level <= 0) {
                if(Constant.TRACE){
                    Toast.makeText(mView.getContext(),"准备进行定级流程",Toast.LENGTH_SHORT).show();
                }
                //没有等级时，读取保存的定级阶段
                mLearnStep = Settings.getInt(mView.getContext(), "prefs_user_unknown_step", LEARN_STEP_UNKNOWN_1);
            } else {
                /**
                 * 检查是否有等级复习：从高阶段往低阶段查找
                 * 满足间隔时间和分数范围的单词
                 */
                for (int i = LEARN_STEP.length - 1; i > 0; i--) {
                    // i runs 3, 2, 1, so steps 7, 6 and 5 are checked with their own interval and
                    // score range, and the first non-empty set wins.
                    wordMap = getWordsFromDb(
                            TIME_LIMIT[LEARN_STEP[i] - 1],
                            SCORE_LIMIT[LEARN_STEP[i] - 1][0],
                            SCORE_LIMIT[LEARN_STEP[i] - 1][1]
                    );
                    if (wordMap != null&&wordMap.size()!=0) {
                        mOriginMap = wordMap;
                        mLearnStep = LEARN_STEP[i];
                        if(Constant.TRACE){
                            Toast.makeText(mView.getContext(),"有复习流程"+mLearnStep+"需要进行",Toast.LENGTH_SHORT).show();
                        }
                        /*
                         * 假如检查到第4阶段，那么继续查询有没有
                         * 第3阶段的学习任务，就在暂存起来
                         */
                        if (mLearnStep == LEARN_STEP_4) {
                            // With step 4 chosen, step-3 words (older than one day, scoring above
                            // 0.49 and below 0.8) are parked for startLearnStep3. The result is
                            // null when there are none.
                            mTempMap = getWordsFromDb(
                                    TIME_LIMIT[LEARN_STEP[i-1] - 1],
                                    SCORE_LIMIT[LEARN_STEP[i-1] - 1][0],
                                    SCORE_LIMIT[LEARN_STEP[i-1] - 1][1]
                                    );
                        }
                        break;
                    }
                }
            }
        }
        return mLearnStep;
    }

    /**
     * Deletes any existing record for each word before inserting, so each cat_id and word_id pair
     * keeps one row. update_time is in milliseconds, as everywhere in learn.
     */
    public void saveProgress(List<Word> learnWords) {
        ContentValues[] contentValuesArray = new ContentValues[learnWords.size()];
        int num = 0;
        String uid = UserManager.getInstance().getUser().getUid();

        for (Word word : learnWords) {
            // One delete per word runs before the single bulkInsert below.
            App.getInstance().getContentResolver().delete(ProviderContract.Learn.CONTENT_URI,
                    "cat_id=? AND word_id=?",
                    new String[]{String.valueOf(mCatId),String.valueOf(word.getWord_id())});

            int level = word.getLevel();
            ContentValues contentValues = new ContentValues(5);
            contentValues.put("word_id", word.getWord_id());
            contentValues.put("cat_id", mCatId);
            contentValues.put("user_id", uid);
            contentValues.put("level", level);
            contentValues.put("display_order", word.getDisplayorder());
            contentValues.put("score", word.getScore());
            contentValues.put("upload", 0);
            contentValues.put("update_time", System.currentTimeMillis());
            contentValuesArray[num] = contentValues;
            num++;
        }
        boolean success = App.getInstance().getContentResolver().bulkInsert(ProviderContract.Learn.CONTENT_URI,
                contentValuesArray) > 0;
        // The upload runs only when the insert reports at least one row.
        if (success) {
            uploadProgress();
        }
    }

    /**
     * The first entry holds the word's own meanings, one "class.meaning" line each. One entry
     * follows per sign word of the example at sentPosition, flagged as other, and sentPosition
     * must be a valid index into the metaphor list.
     */
    public CopyOnWriteArrayList<Explain> getExplainList(Word word,int sentPosition) {
        CopyOnWriteArrayList<Explain> explainArray = new CopyOnWriteArrayList<>();
        //释义数据
        Explain explain = new Explain();
        explain.setWord_id(word.getWord_id());
        explain.setWord_name(word.getName());
        List<Word.ClassBean> classBeans = word.getClassX();
        StringBuilder classifyBuilder = new StringBuilder();
        if (classBeans != null) {
            for (Word.ClassBean classX : classBeans) {
                if (classifyBuilder.length() != 0) {
                    classifyBuilder.append("\n");
                }
                classifyBuilder.append(classX.getWord_class() + "." + classX.getCh_explain());
            }
        }
        explain.setOther(false);
        explain.setExplains(classifyBuilder.toString());
        explainArray.add(explain);
        List<Word.MetaphorBean.SignBean> signWord = word.getMetaphor().get(sentPosition).getSign_word();
        if (signWord != null) {
            for (Word.MetaphorBean.SignBean signBean : signWord) {
                Explain signWordExplain = new Explain();
                signWordExplain.setWord_name(signBean.getName());
                signWordExplain.setWord_id(Utils.parseInt(signBean.getWord_id()));
                StringBuilder signWordExplainStr = new StringBuilder();
                List<Word.MetaphorBean.SignBean.SignClassBean> signClass = signBean.getClassX();
                // A sign word without classes is still added, with no explanations and without the
                // other flag.
                if (signClass != null) {
                    for (Word.MetaphorBean.SignBean.SignClassBean signClassBean : signClass) {
                        if (signWordExplainStr.length() != 0) {
                            signWordExplainStr.append("\n");
                        }
                        signWordExplainStr.append(signClassBean.getClassX() + "." + signClassBean.getCh_explain());
                    }
                    signWordExplain.setExplains(signWordExplainStr.toString());
                    signWordExplain.setOther(true);
                }
                explainArray.add(signWordExplain);
            }
        }
        return explainArray;
    }

    /**
     * A word of the batch, else its row in the words table (an option's word that left the batch or
     * was drawn from the table); null when neither holds it, as for the fallback option (-1).
     */
    public Word getWordFromMap(int word_id) {
        Word word = mOriginMap.get(word_id);
        if (word != null) {
            return word;
        }
        Cursor cursor = null;
        try {
            cursor = mView.getContext().getContentResolver().query(ProviderContract.Words.CONTENT_URI, null,
                    "word_id=?", new String[]{String.valueOf(word_id)}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // changeToMap also records the id as pending if the row is a placeholder. Query
                // exceptions are not caught here.
                word = changeToMap(cursor).get(word_id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return word;
    }

    /**
     * 把查询结果转换为单词表；没有详情（cat_id为0）的单词id记入待请求列表
     */
    private LinkedHashMap<Integer, Word> changeToMap(Cursor cursor) {
        // The cursor must already be on its first row, because the loop reads before moving.
        // Pending ids carry over; for example, pending "7" plus placeholder rows 12 and 40 give
        // "7,12,40".
        StringBuilder requestWordIds = new StringBuilder();
        if (!TextUtils.isEmpty(mRequestWordIds)) {
            requestWordIds.append(mRequestWordIds);
        }
        LinkedHashMap<Integer, Word> wordMap = new LinkedHashMap<>();
        do {
            Word word = new Word();
            int word_id = cursor.getInt(cursor.getColumnIndex("word_id"));
            word.setWord_id(word_id);
            try {
                // If the score cannot be read, it is 0.
                word.setScore(cursor.getFloat(cursor.getColumnIndex("score")));
            } catch (Exception e) {
                word.setScore(0);
            }

            try {
                int cat_id = cursor.getInt(cursor.getColumnIndex("cat_id"));
                // cat_id 0 marks a row without details, so the word keeps only its id and score.
                if (cat_id == 0) {
                    if (requestWordIds.length() != 0) {
                        requestWordIds.append(",");
                    }
                    requestWordIds.append(word_id);
                } else {
                    word.setCatid(cat_id);
                    word.setBook_id(cursor.getInt(cursor.getColumnIndex("book_id")));
                    word.setSoundmark(cursor.getString(cursor.getColumnIndex("soundmark")));
                    word.setName(cursor.getString(cursor.getColumnIndex("name")));
                    word.setAudio(cursor.getString(cursor.getColumnIndex("audio")));
                    word.setDisplayorder(cursor.getInt(cursor.getColumnIndex("display_order")));
                    word.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                    word.setMnemonics(cursor.getString(cursor.getColumnIndex("mnemonics")));
                    word.setPrefix(cursor.getString(cursor.getColumnIndex("prefix")));
                    word.setPrefix_explain(cursor.getString(cursor.getColumnIndex("prefix_explain")));
                    word.setEtyma(cursor.getString(cursor.getColumnIndex("etyma")));
                    word.setEtyma_explain(cursor.getString(cursor.getColumnIndex("etyma_explain")));
                    word.setSuffix(cursor.getString(cursor.getColumnIndex("suffix")));
                    word.setSuffix_explain(cursor.getString(cursor.getColumnIndex("suffix_explain")));
                    String classify = cursor.getString(cursor.getColumnIndex("classify"));
                    if (!TextUtils.isEmpty(classify)) {
                        List<Word.ClassBean> classX = mGson.fromJson(classify, new TypeToken<List<Word.ClassBean>>() {
                        }.getType());
                        word.setClassX(classX);
                    }

                    String derive = cursor.getString(cursor.getColumnIndex("derive"));
                    if (!TextUtils.isEmpty(derive)) {
                        List<Word.DeriveBean> deriveX = mGson.fromJson(derive, new TypeToken<List<Word.DeriveBean>>() {
                        }.getType());
                        word.setDerive(deriveX);
                    }
                    String metaphor = cursor.getString(cursor.getColumnIndex("metaphor"));
                    if (!TextUtils.isEmpty(metaphor)) {
                        List<Word.MetaphorBean> metaphors = mGson.fromJson(metaphor, new TypeToken<List<Word.MetaphorBean>>() {
                        }.getType());
                        word.setMetaphor(metaphors);
                    }
                }
            } catch (Exception e) {
                // A failure while reading details still keeps the partly filled word in the map.
                e.printStackTrace();
            }

            wordMap.put(word.getWord_id(), word);
        } while (cursor.moveToNext());
        mRequestWordIds = requestWordIds.toString();
        return wordMap;
    }

    /**
     * Exceptions are logged and dropped, so a failed insert is not reported to the caller.
     */
    public void saveWords(List<Word> words) {
        try {
            ContentValues[] wordContentValues = new ContentValues[words.size()];
            int cnt = 0;
            for (Word word : words) {
                wordContentValues[cnt] = changeToContentValue(word);
                cnt++;
            }
            mView.getContext().getContentResolver().bulkInsert(ProviderContract.Words.CONTENT_URI, wordContentValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists are stored as JSON text; Gson writes a null list as "null", which changeToMap parses
     * back to null. create_time and update_time are both the current time in milliseconds.
     */
    private ContentValues changeToContentValue(Word word) {
        if (word == null) {
            return null;
        } else {
            ContentValues values = new ContentValues();
            values.put("word_id", word.getWord_id());
            values.put("cat_id", word.getCatid());
            values.put("book_id", word.getBook_id());
            values.put("name", word.getName());
            values.put("soundmark", word.getSoundmark());
            values.put("audio", word.getAudio());
            values.put("display_order", word.getDisplayorder());
            values.put("level", word.getLevel());
            values.put("mnemonics", word.getMnemonics());
            values.put("prefix", word.getPrefix());
            values.put("prefix_explain", word.getPrefix_explain());
            values.put("etyma", word.getEtyma());
            values.put("etyma_explain", word.getEtyma_explain());
            values.put("suffix", word.getSuffix());
            values.put("suffix_explain", word.getSuffix_explain());
            values.put("create_time", System.currentTimeMillis());
            values.put("update_time", System.currentTimeMillis());
            values.put("classify", mGson.toJson(word.getClassX()));
            values.put("derive", mGson.toJson(word.getDerive()));
            values.put("metaphor", mGson.toJson(word.getMetaphor()));
            return values;
        }
    }

    /**
     * Returns the highest level of the category in the level table, or 0 when there is none or the
     * query fails. getNextWord compares it with the estimate plus one.
     */
    public int getMaxLevel(int cat_id){
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Level.CONTENT_URI,
                    new String[]{"max(level)"},
                    "cat_id=? ",
                    new String[]{String.valueOf(cat_id)},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * The total word count of the category's levels below the estimated level; 0 when none is
     * found or the query fails.
     */
    public int getLevelBeforeNumber(){
        Cursor cursor = null;
        try {
            // Uses mUnknownLevel, so the result follows the placement estimate; for example,
            // estimate 3 sums word_number over the levels below 3.
            cursor = App.getInstance().getContentResolver().query(ProviderContract.Level.CONTENT_URI,
                    new String[]{"sum(word_number)"},
                    "cat_id=? AND level < ? ",
                    new String[]{String.valueOf(mCatId), String.valueOf(mUnknownLevel)},
                    null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            }
        } catch (Exception e) {
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return 0;
    }
}
