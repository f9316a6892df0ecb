/*
 * Declares Retrofit multipart uploads to main.php, each carrying file parts plus a string part
 * named "json"; main.php is resolved against the base URL of whichever Retrofit instance creates
 * it.
 */
package Webservice;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface WebAPIService {

    /**
     * Sends several file parts in one request alongside the json part.
     */
    @Multipart
    @POST("main.php")

    Call<String> addEvents(@Part List<MultipartBody.Part> files, @Part("json") String json);

    @Multipart
    @POST("main.php")
    Call<String> addEvent(@Part MultipartBody.Part file, @Part("json") String requestBody);
    // MultipartFormData
    @Multipart
    @POST("main.php")
    Call<String> postFile(@PartMap Map<String, RequestBody> partMap,@Part("json") String json);

    /**
     * Like the map-based postFile but with a single file part; it also asks for a JSON reply
     * through Accept.
     */
    @Headers({ "Accept: application/json" })
    @Multipart
    @POST("main.php")
    Call<String> postFile(@Part MultipartBody.Part file,@Part("json") String json);

}
