/*
 * Wraps the app's HTTP calls to several backends (dashboard, MySoal, MySkool, MyHealth and Kospen,
 * MyShop, MyPlace and notifications), each method building one request and returning the raw
 * response body as a string for the caller to parse. URLs come either from caller arguments or
 * from string resources formatted with a root resource as their first argument. Form POSTs go
 * through the shared mPostDataParams map, JSON bodies go through sendJsonObjectRequest, and photo
 * uploads go through a multipart FileUploader. Each call returns its result directly on the
 * calling thread and also stores it in mResponse, so one instance must not run two calls at once.
 */
package com.quanomex.dashboarda.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.quanomex.dashboarda.R;
import com.quanomex.dashboarda.model.MyPlace;
import com.quanomex.dashboarda.model.Photo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Webservice {

    /**
     * Used to resolve the string resources holding endpoint templates and roots, and by
     * addMorePhoto to show a Toast.
     */
    private Context mContext;

    /**
     * One RequestHandler performs every GET, form POST and JSON POST; it is created once in the
     * constructor and reused by all methods.
     */
    private RequestHandler requestHandler;

    /**
     * Form parameters for the next POST, shared by every form-posting method. Each of them clears
     * it (myPlaceLogin replaces it) before adding its own keys; without that, keys from an earlier
     * call such as "token" or "page" would be sent with the next request.
     */
    private HashMap<String, String> mPostDataParams = new HashMap<>();

    /**
     * Body of the latest request and the value each method returns; the multipart upload methods
     * leave it at "" when their upload throws IOException or yields no lines.
     */
    private String mResponse = "";

    /**
     * The Context must hold the API string resources; the constructor also changes the StrictMode
     * policy of the thread it runs on.
     */
    public Webservice(Context c) {
        mContext = c;

        requestHandler = new RequestHandler();

        // permitAll turns off every StrictMode thread check for the current thread, so the
        // blocking network calls in this class raise no policy violation there; the policy belongs
        // to the thread, not to this object.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

    }

    //login
    public String getLoginData(String url, String ic, String pass, String regid, String imei, String os)
            throws Exception {
        System.out.println("Reg id: " + regid);
        System.out.println("imei: " + imei);
        System.out.println("os: " + os);

        mPostDataParams.clear();
        // The ic value is sent twice, under both "ic" and "username".
        mPostDataParams.put("ic", ic);
        mPostDataParams.put("username", ic);
        mPostDataParams.put("password", pass);
        mPostDataParams.put("regid", regid);
        mPostDataParams.put("imei", imei);
        mPostDataParams.put("os", os);
        System.out.println("login data: " + mPostDataParams.keySet());


        System.out.println("login data: " + url);
        // The url is used exactly as the caller gives it rather than coming from a resource.
        mResponse = requestHandler.sendPostRequest(url, mPostDataParams);


        return mResponse;
    }


    public String getTop10Scores(String token, int type, int currentMonth, String ic) throws Exception {
        mResponse = "";
        // The template receives the dashboard root, token, type, month and an empty string as a
        // fifth argument; e.g. type 1 and currentMonth 5 are rendered as "1" and "5" by
        // String.format.
        String url = mContext.getString(R.string.apiGetTop10Scores, mContext.getString(R.string.apiRootSolarisDashboard),
                token, type, currentMonth, "");
        mResponse = requestHandler.sendGetRequest(url);

        return mResponse;
    }

    public String getUserRank(String token, int type,
                              int currentMonth) throws Exception {
        mResponse = "";
        // Same template arguments as getTop10Scores, minus the trailing empty string.
        String url = mContext.getString(R.string.apiGetUserRank, mContext.getString(R.string.apiRootSolarisDashboard),
                token, type, currentMonth);

        mResponse = requestHandler.sendGetRequest(url);


        return mResponse;
    }

    public String getAgree(String token)
            throws Exception {
        mResponse = "";
        // The token goes into the URL; a plain GET with no body.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetAgreeTnc,
                mContext.getString(R.string.apiRootSolarisDashboard), token));

        return mResponse;
    }

    public String postAgree(String phone, String token)
            throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        mPostDataParams.put("phone", phone);
        // "verify" is always "1", and here the token travels in the form body rather than in the
        // URL.
        mPostDataParams.put("verify", "1");
        mPostDataParams.put("token", token);

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiAgreeTnc,
                mContext.getString(R.string.apiRootSolarisDashboard)), mPostDataParams);

        return mResponse;
    }

    public String checkHasQuiz(String token)
            throws Exception {
        mResponse = "";
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiQuiz,
                mContext.getString(R.string.apiRootSolarisDashboard), token));

        return mResponse;
    }

    public String postAnswer(String token, JSONArray list)
            throws Exception {
        mResponse = "";

        JSONObject jsonObject = new JSONObject();
        // The answers are wrapped as {"answer_id": [...]} and sent as a JSON body, while the token
        // is formatted into the URL.
        jsonObject.put("answer_id", list);

        mResponse = requestHandler.sendJsonObjectRequest(mContext.getString(R.string.apiPostAnswer,
                mContext.getString(R.string.apiRootSolarisDashboard), token), jsonObject);

        return mResponse;
    }

    public String getMyKomunitiFeed(String endPoint, String httpParams, int type, int page) throws Exception {
        mResponse = "";
        // Example: type 2 and page 3 give endPoint + httpParams + "/2?page=3&page_1=3", the same
        // page number under both query keys; httpParams is appended without encoding.
        String url = endPoint + httpParams + "/" + type + "?page=" + page + "&page_1=" + page;

        mResponse = requestHandler.sendGetRequest(url);

        return mResponse;
    }


    public String postAnnouncement(String token, String title, String content)
            throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // Token, title and content all go in the form body; the URL has only the root.
        mPostDataParams.put("token", token);
        mPostDataParams.put("title", title);
        mPostDataParams.put("content", content);

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiPostAnnouncement,
                mContext.getString(R.string.apiRootSolarisDashboard)), mPostDataParams);

        return mResponse;
    }

    /**
     * Mysoal
     */
    public String setMySoalAuthToken(String token)
            throws Exception {
        // MySoal calls use their own root resource, apiRootSolarisMySoal.
        mPostDataParams.clear();
        mPostDataParams.put("token", token);

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiMySoalAuth,
                mContext.getString(R.string.apiRootSolarisMySoal)), mPostDataParams);

        return mResponse;
    }

    public String getMySoalPetiMasuk(String token, int page) throws Exception {
        mPostDataParams.clear();
        mPostDataParams.put("token", token);
        // The page number rides in the form body as text, e.g. page 2 becomes "2".
        mPostDataParams.put("page", String.valueOf(page));

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiMySoalPetiMasuk,
                mContext.getString(R.string.apiRootSolarisMySoal)), mPostDataParams);

        return mResponse;
    }


    /**
     * Myskool
     */
    public String setMySkoolAuthToken(String endPoint, String token) throws Exception {
        mPostDataParams.clear();
        // The key here is "dash_token", whereas the MyShop and MyPlace logins send "dashtoken".
        mPostDataParams.put("dash_token", token);
        mResponse = requestHandler.sendPostRequest(endPoint, mPostDataParams);

        return mResponse;
    }

    public String getMySkoolPetiMasuk(String endPoint, String httpParam, int page) throws Exception {
        // Paging uses a path segment, not a query: page 4 appends "/page:4". mResponse is not
        // reset first, but the returned body overwrites it.
        mResponse = requestHandler.sendGetRequest(endPoint + httpParam + "/page:" + page);

        return mResponse;
    }


    public String getMySoalPBT(String token) throws Exception {
        mResponse = "";
        // The token is the second template argument after the MySoal root.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiMySoalGetPBT, mContext.getString(R.string.apiRootSolarisMySoal), token));

        return mResponse;
    }

    /**
     * MYHEALTH
     */
    public String getMyHealthBPRecords(String endPoint, String httpParams, int currPage) throws Exception {
        // Logs the exact URL built on the next line; currPage 1 gives endPoint + httpParams +
        // "?page=1", so httpParams must not already carry a query string.
        Log.d("RequestHandler", "apitoken?page=page: " + endPoint + httpParams + "?page=" + currPage);
        mResponse = requestHandler.sendGetRequest(endPoint + httpParams + "?page=" + currPage);

        return mResponse;
    }

    public String getMyHealthBWRecords(String endPoint, String httpParams, int currPage) throws Exception {
        // Same URL shape as getMyHealthBPRecords, without the log line.
        mResponse = requestHandler.sendGetRequest(endPoint + httpParams + "?page=" + currPage);
        return mResponse;
    }

    /**
     * MYSHOP
     */
    public String getMyShopToken(String baseUrl, String token) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // The MyShop login sends the token under "dashtoken" to a caller-supplied baseUrl.
        mPostDataParams.put("dashtoken", token);

        System.out.println("myshop url: " + baseUrl);
        System.out.println("myshop url: " + mPostDataParams.toString());


        mResponse = requestHandler.sendPostRequest(baseUrl, mPostDataParams);
        return mResponse;
    }

    public String getMyShopLocalProducts(String token, int page) throws Exception {

        mPostDataParams.clear();
        mPostDataParams.put("token", token);


        System.out.println("myshop local product: " + mPostDataParams.toString());
        // The page goes into the URL query while the token goes in the form body; page 2 yields
        // the formatted local-product URL followed by "?page=2".
        String url = mContext.getString(R.string.apiMyShopLocalProduct,
                mContext.getString(R.string.apiRootSolarisMyShop)) + "?page=" + page;

        mResponse = requestHandler.sendPostRequest(url, mPostDataParams);
        System.out.println("mResponse local product: " + mResponse);
        return mResponse;
    }


    public String getMyShopPopularProducts(String url, int page) throws Exception {
        Log.d("Webservice", "api: " + url + page);
        // Only "page=" is appended, with no separator, so url must already end in "?" or "&"; a
        // url ending in "?" with page 3 ends as "?page=3".
        mResponse = requestHandler.sendGetRequest(url + "page=" + page);
        return mResponse;
    }

    public String getMyShopLatestProducts(String url, int page) throws Exception {
        // Unlike the popular-products call, this one appends "?page=", so url must carry no query
        // string yet.
        mResponse = requestHandler.sendGetRequest(url + "?page=" + page);
        return mResponse;
    }

    public String getMyShopReviewProduct(String url, int page) throws Exception {
        mResponse = "";
        // Same rule as getMyShopPopularProducts: url must already end with "?" or "&".
        mResponse = requestHandler.sendGetRequest(url + "page=" + page);
        return mResponse;
    }

    public String getMyShopStateList() throws Exception {
        mResponse = "";
        // A fixed list request with no token or paging.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetApiMyShopStateList,
                mContext.getString(R.string.apiRootSolarisMyShop)));
        return mResponse;
    }

    public String searchProductByFilter(String productName, String cat, String priceFrom, String priceTo,
                                        String state, String sortby, String order, String site, String page) throws Exception {
        // Cleared first so exactly these nine keys are posted to the MyShop filter endpoint, each
        // value as the caller's string.
        mPostDataParams.clear();
        mPostDataParams.put("products", productName);
        mPostDataParams.put("category", cat);
        mPostDataParams.put("priceFrom", priceFrom);
        mPostDataParams.put("priceTo", priceTo);
        mPostDataParams.put("state", state);
        mPostDataParams.put("sortby", sortby);
        mPostDataParams.put("order", order);
        // The site argument is sent under the key "area".
        mPostDataParams.put("area", site);
        // page is passed through as a string, so the caller formats the page number.
        mPostDataParams.put("page", page);

        System.out.println("myShop: filter products= " + productName);
        System.out.println("myShop: filter category= " + cat);
        System.out.println("myShop: filter priceFrom= " + priceFrom);
        System.out.println("myShop: filter priceTo= " + priceTo);
        System.out.println("myShop: filter state= " + state);
        System.out.println("myShop: filter sortby= " + sortby);
        System.out.println("myShop: filter order= " + order);
        System.out.println("myShop: filter area= " + site);
        System.out.println("myShop: filter page= " + page);

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiSearchProductByFilter,
                mContext.getString(R.string.apiRootSolarisMyShop)), mPostDataParams);

        return mResponse;
    }

    public String getMyShopCategoryList() throws Exception {
        mResponse = "";
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetApiMyShopCategoryList,
                mContext.getString(R.string.apiRootSolarisMyShop)));
        return mResponse;
    }

    /**
     * MYPLACE
     */
    public String getMyplaceStateList() throws Exception {
        mResponse = "";
        // MyPlace lists are read from the MyPlace root, apiRootSolarisMyPlace.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetMyPlaceStateList,
                mContext.getString(R.string.apiRootSolarisMyPlace)));
        return mResponse;
    }

    public String getMyPlaceCategoryList() throws Exception {
        mResponse = "";
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetMyPlaceCategoryList,
                mContext.getString(R.string.apiRootSolarisMyPlace)));
        return mResponse;
    }

    public String getMyShopProductDetail(int product_id) throws Exception {
        mResponse = "";
        // Uses the MyShop root although it sits among the MyPlace calls; the int product_id is
        // formatted into the template.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiMyShopProductDetail,
                mContext.getString(R.string.apiRootSolarisMyShop), product_id));
        return mResponse;
    }


    public String getLocationByLatLng(String lat, String lng, String lang) throws Exception {
        mResponse = "";
        // lat and lng are passed as the caller's strings, so their precision and decimal format
        // are whatever the caller produced; lang is the third template argument.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetLocationFromLatLng,
                mContext.getString(R.string.apiRootSolarisMyPlace), lat, lng, lang));
        return mResponse;
    }

    public String getLocationDetails(int location_id) throws Exception {
        mResponse = "";
        // The int location_id is formatted into the template after the MyPlace root.
        mResponse = requestHandler.sendGetRequest(mContext.getString(R.string.apiGetLocationDetails,
                mContext.getString(R.string.apiRootSolarisMyPlace), location_id));
        return mResponse;
    }

    public String myPlaceLogin(String token) throws Exception {
        // Replaces the map with a new instance instead of clearing it; later methods read the
        // field, so they work on this new map.
        mPostDataParams = new HashMap<>();
        mPostDataParams.put("dashtoken", token);
        mResponse = "";
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiMyPlaceLogin,
                mContext.getString(R.string.apiRootSolarisMyPlace)), mPostDataParams);
        return mResponse;
    }

    public String myPlaceEdit(String token, MyPlace myPlace) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // toJsonObject runs twice, once for this log and again on the next put, each pass reading
        // the object's fields by reflection.
        System.out.println("jsonObject edit place: " + toJsonObject(myPlace).toString());

        // The whole place is sent as a single form value, its JSON text under "location",
        // alongside the token.
        mPostDataParams.put("location", toJsonObject(myPlace).toString());
        mPostDataParams.put("token", token);
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiUpdateLocationDetails,
                mContext.getString(R.string.apiRootSolarisMyPlace)), mPostDataParams);
        System.out.println("response myplace edit: " + mResponse);
        return mResponse;
    }

    public String deleteLocation(String token, String location_id) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // The id is sent as the caller's string, together with the token.
        mPostDataParams.put("id", location_id);
        mPostDataParams.put("token", token);
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiDeleteLocation,
                mContext.getString(R.string.apiRootSolarisMyPlace)), mPostDataParams);
        return mResponse;
    }

    public String searchPlace(String endPoint, String httpParam, int page) throws Exception {
        mResponse = "";
        // Built up front but appended only when page is positive.
        String immediateUrl = "/" + page;

        // Uri.encode percent-escapes httpParam, e.g. "a b" becomes "a%20b", so spaces or slashes
        // in the search text cannot split the path; endPoint itself is not encoded.
        String url = endPoint + android.net.Uri.encode(httpParam);
        // Page 0 or a negative page leaves no suffix; page 2 appends "/2".
        if (page > 0)
            url += immediateUrl;
        mResponse = requestHandler.sendGetRequest(url);
        return mResponse;
    }

    public String addMorePhoto(String token, String user_id, String location_id,
                               ArrayList<Photo> images) throws Exception {
        mResponse = "";
        String charset = "UTF-8";
        try {
            // The uploader is created first with the target URL and charset; parts and fields are
            // then added, and finish is called last to obtain the reply lines.
            FileUploader fileUploader = new FileUploader(mContext.getString(R.string.apiAddMorePhoto,
                    mContext.getString(R.string.apiRootSolarisMyPlace)), charset);
            System.out.println("url: " + mContext.getString(R.string.apiAddMorePhoto,
                    mContext.getString(R.string.apiRootSolarisMyPlace)));
            // With an empty list no file part is added, but the form fields are still posted.
            if (images.size() > 0) {
                File[] file = new File[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    // Each photo is read from getImageFileName here, while createNewLocation uses
                    // getPath.
                    file[i] = new File(images.get(i).getImageFileName());
                    System.out.println("location[ img: " + file[i]);
                    // Every file uses the same part name "img", so several photos go up as
                    // repeated parts under one name.
                    fileUploader.addFilePart("img", file[i]);
                }
            }

            fileUploader.addFormField("token", token);
            fileUploader.addFormField("location[user_id]", user_id);
            fileUploader.addFormField("location[location_id]", location_id);

            System.out.println("location token" + token);
            System.out.println("location[user_id]" + user_id);
            System.out.println("location[location_id]" + location_id);

            // All parts and fields must be added before finish, which completes the request.
            List<String> response = fileUploader.finish();

            Toast.makeText(mContext, "response: " + response, Toast.LENGTH_SHORT).show();
            System.out.println("SREPLIEERVER D:" + response);

            // Only the last line of the reply is kept: lines "a" and "b" give "b", and an empty
            // list leaves mResponse as "".
            for (String line : response) {
                mResponse = line;
            }
        } catch (IOException ex) {
            // An IOException is printed and swallowed, so the method returns ""; other exceptions
            // still propagate through the throws clause.
            System.err.println("IOException: " + ex);
        }
        return mResponse;
    }

    public String createNewLocation(String token, ArrayList<String> location_cat,
                                    String place_name, String content, String postcode,
                                    String street, String city, String state, double latitude,
                                    double longitude, ArrayList<Photo> images) throws Exception {
        mResponse = "";
        String charset = "UTF-8";
        try {
            FileUploader fileUploader = new FileUploader(mContext.getString(R.string.apiCreateNewLocation,
                    mContext.getString(R.string.apiRootSolarisMyPlace)), charset);

            // The file array is filled from getPath in a first pass, then added as parts in a
            // second pass.
            if (images.size() > 0) {
                File[] file = new File[images.size()];
                for (int i = 0; i < images.size(); i++) {
                    file[i] = new File(images.get(i).getPath());
                }

                for (int i = 0; i < images.size(); i++) {
                    // Parts are indexed in list order, so three photos become img[0], img[1] and
                    // img[2].
                    fileUploader.addFilePart("img[" + i + "]", file[i]);
                    System.out.println("location[image][" + i + "] " + images.get(i).getPath());
                }

            }

            fileUploader.addFormField("token", token);

            // Each selected category becomes its own flag field: categories "3" and "7" give
            // location[category][3]=true and location[category][7]=true; an empty list sends no
            // category field.
            for (int i = 0; i < location_cat.size(); i++) {
                fileUploader.addFormField("location[category][" + location_cat.get(i) + "]", "true");
                System.out.println("location[category][" + location_cat.get(i) + "]" + "true");
            }
            fileUploader.addFormField("location[place]", place_name);
            fileUploader.addFormField("location[content]", content);
            fileUploader.addFormField("location[postcode]", postcode);
            fileUploader.addFormField("location[street]", street);
            fileUploader.addFormField("location[city]", city);
            fileUploader.addFormField("location[state]", state);
            // Coordinates go through addFormFieldDouble rather than addFormField.
            fileUploader.addFormFieldDouble("location[latitude]", latitude);
            fileUploader.addFormFieldDouble("location[longitude]", longitude);

            System.out.println("location[place]:" + place_name);
            System.out.println("location[content]" + content);
            System.out.println("location[postcode]" + postcode);
            System.out.println("location[street]" + street);
            System.out.println("location[city]:" + city);
            System.out.println("location[state]" + state);
            System.out.println("location[latitude]" + latitude);
            System.out.println("location[longitude]" + longitude);

            List<String> response = fileUploader.finish();
            System.out.println("location create resp:" + response);

            // Same last-line rule as addMorePhoto: the final line wins, and no lines leave "".
            for (String line : response) {
                mResponse = line;
            }
        } catch (IOException ex) {
            // An IOException is printed and swallowed, so the method returns "".
            System.err.println("IOException: " + ex);
        }
        return mResponse;
    }

    // Builds a JSON object from the superclass fields followed by the class's own fields
    private JSONObject toJsonObject(Object obj) {
        JSONObject jsonObject = new JSONObject();
        // Counts only the class's own fields and those of its direct superclass; fields from
        // classes further up are not included. getDeclaredFields also lists static and private
        // fields, so those are written too.
        int size = obj.getClass().getDeclaredFields().length + obj.getClass().getSuperclass().getDeclaredFields().length;

        Log.d("MyPlaceAdd", "size: " + size);

        for (int x = 0; x < size; x++) {
            try {
                Log.d("MyPlaceAdd", "x: " + x);
                // Example: a superclass with 2 fields and a class with 3 give size 5; x 0 and 1
                // read superclass fields, and x 2 to 4 read the class's own fields at index 0 to
                // 2.
                if (x < obj.getClass().getSuperclass().getDeclaredFields().length) {
                    String key = obj.getClass().getSuperclass().getDeclaredFields()[x].getName();
                    // The field is looked up again by name, then setAccessible lets private fields
                    // be read.
                    Field field = obj.getClass().getSuperclass().getDeclaredField(key);
                    Log.d("MyPlaceAdd", "field: " + field);
                    field.setAccessible(true);
                    Log.d("MyPlaceAdd", "field: " + field.get(obj));
                    Object value = field.get(obj);
                    // With org.json, putting a null value removes the key, so null fields are left
                    // out of the result.
                    jsonObject.put(key, value);
                    Log.d("MyPlaceAdd", "value: " + value);
                } else {
                    // Subtracting the superclass field count maps x back to an index into the
                    // class's own fields.
                    String key = obj.getClass().getDeclaredFields()[x - obj.getClass().getSuperclass().getDeclaredFields().length].getName();
                    Field field = obj.getClass().getDeclaredField(key);
                    field.setAccessible(true);
                    Object value = field.get(obj);
                    jsonObject.put(key, value);
                    Log.d("MyPlaceAdd", "value: " + value);
                }

            } catch (Exception e) {
                // The first failure ends the loop and the object built so far is returned, so
                // every later field is dropped.
                e.printStackTrace();
                break;
            }
        }

        return jsonObject;
    }

    /**
     * KOSPEN
     */

    public String getKospenGraphData(int myHealthId, String type, int count) throws Exception {
        mResponse = "";
        mPostDataParams.clear();

        // The type string is sent unchanged beside the numeric fields.
        mPostDataParams.put("type", type);
        // The numeric id and count are sent as strings, since form parameters are strings.
        mPostDataParams.put("myhealth_id", String.valueOf(myHealthId));
        mPostDataParams.put("count", String.valueOf(count));

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiKospenGraphData,
                mContext.getString(R.string.apiRootSolarisDashboard)), mPostDataParams);

        return mResponse;
    }

    public String getKospenHealthRecord(String token) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // The health record is looked up by token in the form body.
        mPostDataParams.put("token", token);
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiKospenDetails,
                mContext.getString(R.string.apiRootSolarisDashboard)), mPostDataParams);

        return mResponse;
    }

    public String getKospenStatus(String user_id) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // Kospen status is looked up by user_id rather than by token.
        mPostDataParams.put("user_id", user_id);
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiKospenGetKospenStatus,
                mContext.getString(R.string.apiRootSolarisDashboard)), mPostDataParams);

        return mResponse;
    }


    /**
     * MYHEALTH
     */
    public String getHealthRecord(String token) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        mPostDataParams.put("token", token);
        // Uses the dashboard root, as the Kospen calls do.
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiMyhealthDetails,
                mContext.getString(R.string.apiRootSolarisDashboard)), mPostDataParams);

        return mResponse;
    }

    /**
     * The annotation silences lint's check that the format arguments match the resource's
     * placeholders.
     */
    @SuppressLint("StringFormatMatches")
    public String postData(String token, JSONArray disease_history, double height, int waist_measure,
                           int intervention_agree, int smoking_status, int want_to_quit_smoking) throws Exception {
        mResponse = "";

        // The body is JSON, so height stays a JSON number and disease_history a JSON array, and
        // the token is inside the body rather than in the URL.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("disease_history", disease_history);
        jsonObject.put("height", height);
        jsonObject.put("measure_waist", waist_measure);
        jsonObject.put("intervention_agree", intervention_agree);
        jsonObject.put("smoking_status", smoking_status);
        jsonObject.put("want_to_quit_smoking", want_to_quit_smoking);
        jsonObject.put("token", token);

        mResponse = requestHandler.sendJsonObjectRequest(mContext.getString(R.string.apiMyhealthAddDetails,
                mContext.getString(R.string.apiRootSolarisDashboard)), jsonObject);

        return mResponse;
    }

    public String getMedicalList() throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        // This uses the URL-only overload of sendPostRequest, so no form body is passed; the clear
        // only empties the shared map.
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiMyhealthMedicalList,
                mContext.getString(R.string.apiRootSolarisDashboard)));
        return mResponse;
    }


    /**
     * Notification
     */
    public String getNotificationData(String token) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        mPostDataParams.put("token", token);

        // Notification calls use the apiRootLocal root instead of a service root.
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiGetUserNoti, mContext.getString(R.string.apiRootLocal)), mPostDataParams);

        return mResponse;
    }

    public String getNotificationCount(String token) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        mPostDataParams.put("token", token);

        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiGetNotiCount,
                mContext.getString(R.string.apiRootLocal)), mPostDataParams);

        return mResponse;
    }

    @SuppressLint("StringFormatMatches")
    public String setNotificationIsRead(String token, int notiId) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        mPostDataParams.put("token", token);

        // notiId is formatted into the URL (e.g. 42 as "42") while the token goes in the form
        // body.
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiSetNotiIsRead,
                mContext.getString(R.string.apiRootLocal), notiId), mPostDataParams);

        System.out.println("mResponse: " + mResponse);
        return mResponse;
    }

    public String resetNotificationCount(String token) throws Exception {
        mResponse = "";
        mPostDataParams.clear();
        mPostDataParams.put("token", token);

        // Posts the token in the form body to the notification reset endpoint under apiRootLocal.
        mResponse = requestHandler.sendPostRequest(mContext.getString(R.string.apiResetNoti,
                mContext.getString(R.string.apiRootLocal)), mPostDataParams);

        return mResponse;
    }

}
