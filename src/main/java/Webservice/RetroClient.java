/*
 * Builds one Retrofit interface on first use and returns that same instance to every caller, with
 * string bodies produced by ToStringConverter. Its OkHttp client uses 30-second read and connect
 * timeouts and an interceptor that logs each outgoing request's headers. Cookies reach the server
 * through the Cookie header parameter that each interface method takes, which BaseFragmentActivity
 * fills from SatvrasApp.
 */
package Webservice;

import android.util.Log;

import com.lanvaria.satvaras984877.SatvrasApp;

import common.Constants;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public class RetroClient implements Constants{

    private static String TAG = "RetroClient";

    /**
     * Cached after the first successful build. If that build throws, it stays null and the caller
     * receives null.
     */
    private static SatvaRasAPIInterface apiInterface = null;

    /**
     * BASE_URL is read only while nothing is cached, so later calls with another base still get
     * the first client. Retrofit rejects a base URL whose path does not end in "/", which lands in
     * the catch below.
     */
    public static SatvaRasAPIInterface getClient(String BASE_URL) {

        try {

            if (apiInterface == null) {

                //our okhttpclient
                OkHttpClient okHttpClient = new OkHttpClient();

                OkHttpClient clientWith30sTimeout = okHttpClient.newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request original = chain.request();

                                Request.Builder requestBuilder = original.newBuilder();

                                requestBuilder.header("Content-Type", "application/x-www-form-urlencoded");

                                requestBuilder.method(original.method(), original.body());


                                for (int i = 0; i < SatvrasApp.cookieList.size(); i++) {
                                    requestBuilder.addHeader("Cookie", SatvrasApp.cookieList.get(i));
                                }

                                // The customized request is built, but the original request is sent
                                requestBuilder.build();

                                // Shows the headers as they go out, including the Cookie value
                                // supplied through the @Header parameter.
                                Log.e("reuqest headers ===>", original.headers().toString());

                                return chain.proceed(original);
                            }
                        })
                        .readTimeout(30, TimeUnit.SECONDS)
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build();

                Retrofit.Builder builder = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .addConverterFactory(new ToStringConverter())
                        .client(clientWith30sTimeout);

                Retrofit retrofit = builder.build();

                apiInterface = retrofit.create(SatvaRasAPIInterface.class);

            }

            return apiInterface;
        } catch (Exception e) {
            e.printStackTrace();

            return apiInterface;
        }
    }

    public interface SatvaRasAPIInterface {


        /**
         * Form encoding sends the map as a urlencoded request body; this is the only method whose
         * parameters travel in the body.
         */
        @Headers({

                "Content-Type:application/x-www-form-urlencoded",
                "Cache-Control:no-cache",
        })
        @FormUrlEncoded
        @POST
        Call<String> callWebservice(@Header("Cookie") String cookie, @Url String url, @FieldMap Map<String, String> query);


        @GET
        Call<String> callWebserviceGet(@Header("Cookie") String cookie, @Url String url, @QueryMap Map<String, String> query);


        /**
         * PUT and DELETE, like GET, send the map as query parameters rather than as form fields.
         */
        @PUT
        Call<String> callWebservicePut(@Header("Cookie") String cookie, @Url String url, @QueryMap Map<String, String> query);

        @DELETE
        Call<String> callWebserviceDelete(@Header("Cookie") String cookie, @Url String url, @QueryMap Map<String, String> query);

    }

}
