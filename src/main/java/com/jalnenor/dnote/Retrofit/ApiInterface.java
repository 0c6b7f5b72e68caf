/*
 * Retrofit service declaration: each method names an HTTP method and a path resolved against the
 * base URL of the Retrofit instance that creates it, and returns a Call that sends the request
 * when executed or enqueued. Bodies and replies are the small classes of this package, converted
 * to and from JSON.
 */
package com.jalnenor.dnote.Retrofit;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiInterface {

    @POST("loginuser")
    Call<StringResponse> loginUser(@Body StringRequest phone);

    @POST("fetchQuestions")
    Call<QuestionResponse> getQuestion(@Body UserQuestion userQuestion);

    /**
     * {phone} in the path is filled with the argument, URL-encoded.
     */
    @GET("getstudentprofile/{phone}")
    Call<StringRequest> profile(@Path("phone") String phone);

    @GET("php/classes.php")
    Call<List<OrderClass>> getClasses();

    @POST("php/order.php")
    Call<OrderResponse> orderNow(@Body Order order);

    @POST("php/activation_check_new.php")
    Call<UserActivation> activateCheck(@Body Params params);

    @POST("php/activation_now_new.php")
    Call<StringResponse> activateNow(@Body Params params);

    /**
     * Arguments are appended as query parameters; Retrofit leaves out any parameter whose value is
     * null.
     */
    @GET("php/get_content.php")
    Call<ContentResponse> getContent(@Query("uniqueKey") String uniqueKey, @Query("deviceId") String deviceId);

    @GET("php/get_video.php")
    Call<ContentResponse> getVideoUrls(@Query("uniqueKey") String uniqueKey, @Query("deviceId") String deviceId, @Query("param") String moduleName);

    @GET("php/get_demo_content.php")
    Call<ContentResponse> getDemoContent(@Query("uniqueKey") String uniqueKey);

    @GET("php/get_demo_video.php")
    Call<ContentResponse> getDemoVideoUrls(@Query("uniqueKey") String uniqueKey, @Query("param") String cardClass);

    @GET("php/price.php")
    Call<StringResponse> getUpdatedPrice();
}
