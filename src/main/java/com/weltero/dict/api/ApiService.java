/*
 * Declares the server calls as Retrofit methods; Retrofit builds the implementation in
 * ApiRetrofit. POST calls are form-encoded, with each @Field as one form entry, and GET calls pass
 * arguments as query parameters. Methods taking @Url receive a full URL that replaces BASE_URL.
 * Each call returns a Call that the caller enqueues, for example through
 * BasePresenter.addSubscription.
 */
package com.weltero.dict.api;

import com.weltero.dict.model.Banner;
import com.weltero.dict.model.Learn;
import com.weltero.dict.model.Level;
import com.weltero.dict.model.ResultResponse;
import com.weltero.dict.model.Strengthen;
import com.weltero.dict.model.Subject;
import com.weltero.dict.model.TestWord;
import com.weltero.dict.model.User;
import com.weltero.dict.model.Word;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * The server's API. Paths are relative to ApiRetrofit.BASE_URL; every answer but the audio comes in
 * the {code, message, data} envelope. Calls for a user carry its token (ApiRetrofit adds it).
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("user/login")
    Call<ResultResponse<User>> login(@Field("phone") String phone, @Field("password") String password);

    @FormUrlEncoded
    @POST("user/register")
    Call<ResultResponse<User>> register(@Field("phone") String phone, @Field("password") String password,
                                        @Field("code") int code);

    @FormUrlEncoded
    @POST("user/send-code")
    Call<ResultResponse<Boolean>> sendCode(@Field("phone") String phone, @Field("type") int type);

    @FormUrlEncoded
    @POST("user/reset-password")
    Call<ResultResponse<User>> resetpassword(@Field("phone") String phone, @Field("code") int code,
                                             @Field("password") String password,
                                             @Field("password_repeat") String passwordRepeat);

    @FormUrlEncoded
    @POST("user/update-nickname")
    Call<ResultResponse<Boolean>> updatenickname(@Field("nickname") String nickname);

    @FormUrlEncoded
    @POST("user/update-cat")
    Call<ResultResponse<User>> updateCat(@Field("catid") int catid, @Field("minor_catid") int minorCatid);

    @FormUrlEncoded
    @POST("system/feedback")
    Call<ResultResponse<Object>> feedback(@Field("content") String content);

    @GET
    Call<ResultResponse<Object>> checkVersion(@Url String url);

    @GET("subject/list")
    Call<ResultResponse<List<Subject>>> getSubjects();

    @GET("word/level")
    Call<ResultResponse<List<Level>>> getLevelList(@Query("catid") int catid);

    /**
     * The data is an untyped Object, so the caller must pick the fields out of Gson's generic map
     * or list form.
     */
    @GET("word/download")
    Call<ResultResponse<Object>> getWordsUrl(@Query("catid") int catid);

    /**
     * Takes a full URL, so the caller puts any query parameters into it.
     */
    @GET
    Call<ResultResponse<Learn>> getRecord(@Url String url);

    @FormUrlEncoded
    @POST("word/record")
    Call<ResultResponse<Learn>> sendRecord(@Field("catid") int catid, @Field("level") int level,
                                           @Field("record") String record);

    @GET("word/list")
    Call<ResultResponse<List<Word>>> getWords(@Query("catid") int catid, @Query("display_order") int displayOrder,
                                              @Query("level") int level);

    @GET("word/test")
    Call<ResultResponse<List<TestWord>>> getTestWords(@Query("catid") int catid);

    /**
     * ids is one string sent as a single query value; joining the ids is up to the caller.
     */
    @GET("word/ids")
    Call<ResultResponse<List<Word>>> getWordsByIds(@Query("ids") String ids);

    @FormUrlEncoded
    @POST("word/feedback")
    Call<ResultResponse<Object>> feedbackWords(@Field("word_id") int wordId, @Field("content") String content);

    @GET("banner/list")
    Call<ResultResponse<List<Banner>>> getBanners(@Query("catid") int catid, @Query("type") int type);

    @GET("intensify/list")
    Call<ResultResponse<List<Strengthen>>> getStrengthen(@Query("catid") int catid, @Query("type") int type,
                                                         @Query("order") int order, @Query("size") int size,
                                                         @Query("page") int page);

    @GET("intensify/num")
    Call<ResultResponse<Object>> getIntensifyWordNum(@Query("catid") Integer catid, @Query("type") Integer type);

    @GET("intensify/words")
    Call<ResultResponse<List<Word>>> getStrengthenDetailItemList(@Query("id") int id, @Query("type") int type);

    @Streaming
    @GET
    Call<ResponseBody> downloadMusic(@Url String url);
}
