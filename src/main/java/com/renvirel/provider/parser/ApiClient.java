package com.renvirel.provider.parser;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client and the request-body helpers. The server address is a setting: the system
 * property "provider.api.url" (default http://127.0.0.1:8080/), or setBaseUrl.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT = MediaType.parse("text/plain");
    private static final Gson gson = new Gson();

    private static String baseUrl = System.getProperty("provider.api.url", "http://127.0.0.1:8080/");
    private static Retrofit retrofit;

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        retrofit = null;
    }

    public static synchronized Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }

    /** A JSON body made from an org.json object. */
    public static RequestBody toRequestBody(JSONObject json) {
        return RequestBody.create(JSON, json.toString());
    }

    /** A JSON body made from a model object with Gson. */
    public static RequestBody toRequestBody(Object object) {
        return RequestBody.create(JSON, gson.toJson(object));
    }

    /** A plain-text multipart field; null becomes "". */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(TEXT, value == null ? "" : value);
    }

    public static RequestBody toRequestBody(int value) {
        return toRequestBody(String.valueOf(value));
    }

    public static RequestBody toRequestBody(boolean value) {
        return toRequestBody(String.valueOf(value));
    }

    /** The image file at filePath as the multipart part partName. */
    public static MultipartBody.Part createImagePart(Context context, String filePath, String partName) {
        File file = new File(filePath);
        return MultipartBody.Part.createFormData(partName, file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
