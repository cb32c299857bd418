/*
 * Sends JSON requests through one shared Volley queue and turns failures into retry dialogs for
 * the calling activity. Callers use getInstance, then sendRequest, which stores every argument in
 * instance fields, checks connectivity, can show a blocking progress dialog and enqueues a
 * JsonObjectRequest. Successful responses go to jsonCallback, and error bodies go either to
 * stringCallback or to an error dialog. The retry buttons and the header builder read the stored
 * fields, not the original arguments, so they use whatever the most recent sendRequest call stored
 * for any caller of the singleton.
 */
package com.fenrinor.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.fenrinor.callback.ButtonListener;
import com.fenrinor.callback.JsonCallback;
import com.fenrinor.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ApiRequestHelper {


    /**
     * Application object cast from the activity's application context, set on each sendRequest and
     * isNetworkAvailable call and used for error logging.
     */
    private GCS10ApplicationGlobal app;
    private RequestQueue requestQueue;
    private static ApiRequestHelper instance;
    /**
     * Arguments of the latest sendRequest call. The retry dialogs resend with them, and getHeaders
     * reads authToken and role from them.
     */
    private String url;
    private JSONObject requestBody;
    private Activity activity;
    private StringCallback stringCallback;
    private JsonCallback jsonCallback;
    private int method;
    private boolean showProgress;
    private String authToken;
    private String role;

    private ApiRequestHelper(Context context) {
        requestQueue = getRequestQueue(context);
    }

    /**
     * Synchronized so two threads cannot both see null and build two helpers. Only the first
     * caller's context is used, and later contexts are ignored once the instance exists.
     */
    public static synchronized ApiRequestHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ApiRequestHelper(context);
        }
        return instance;
    }

    /**
     * Retry resends with the stored fields, including the stored callbacks, and Cancel only closes
     * the dialog. A failure while building the dialog is logged, not thrown.
     */
    private void showNoInternetDialog(final Activity activity) {
        try {
            CustomDialog myDialog = new CustomDialog(activity);
            myDialog.showTwoButtonsDialog("No internet available.", "Retry", "Cancel", new ButtonListener() {
                @Override
                public void onPositiveClick(CustomDialog myDialog) {
                    // The anonymous Object's enclosing method is onPositiveClick, so that name is
                    // logged as the source. The same idiom names the surrounding method at each
                    // logError call.
                    app.logError(this, new Object() {
                    }.getClass().getEnclosingMethod().getName(), true, "Retrying to post data on inernet", LogLevels.LogLevel.ERROR_LOG);
                    myDialog.dismiss();
                    sendRequest(method, url, ApiRequestHelper.this.activity, requestBody, authToken, role, showProgress, jsonCallback, stringCallback);
                }

                @Override
                public void onNegativeClick(CustomDialog myDialog) {
                    myDialog.dismiss();
                }
            });
        } catch (Exception ex) {
            app.logError(this, new Object() {
            }.getClass().getEnclosingMethod().getName(), false, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }

    /**
     * Unlike showNoInternetDialog, the retry here takes its callbacks from the arguments, so a
     * caller can drop the string callback for the resend. Method, url, body and headers still come
     * from the stored fields.
     */
    private void showErrorDialog(String message, final JsonCallback jsonCallback, final StringCallback stringCallback) {
        CustomDialog myDialog = new CustomDialog(activity);
        myDialog.showTwoButtonsDialog(message, "Retry", "Cancel", new ButtonListener() {
            @Override
            public void onPositiveClick(CustomDialog myDialog) {
                myDialog.dismiss();
                sendRequest(method, url, activity, requestBody, authToken, role, showProgress, jsonCallback, stringCallback);

            }

            @Override
            public void onNegativeClick(CustomDialog myDialog) {
                myDialog.dismiss();
            }
        });
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array. For "[1,2]" the object
     * parse throws JSONException and the array parse succeeds, giving true. For "abc" the array
     * parse also throws inside the catch block, so it falls to the outer catch and gives false.
     * Null or empty text gives false without parsing.
     */
    private boolean isValidJson(String json) {
        try {
            if (json != null && json.length() > 0) {
                try {
                    new JSONObject(json);
                    return true;
                } catch (JSONException ex) {
                    new JSONArray(json);
                    return true;
                } catch (Exception ex) {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Builds the queue once from the application context, so it is not tied to the lifetime of the
     * activity passed in, and returns that same queue afterwards. A failure is logged and null is
     * returned.
     */
    private RequestQueue getRequestQueue(Context context) {
        try {
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }

            return requestQueue;
        } catch (Exception e) {
            app.logError(this, new Object() {
            }.getClass().getEnclosingMethod().getName(), true, e.toString(), LogLevels.LogLevel.ERROR_LOG);
            return null;
        }
    }

    /**
     * Only an active Wi-Fi or mobile network counts as available. No active network, any other
     * network type, or an exception (which is logged) gives false.
     */
    private boolean isNetworkAvailable(Activity activity) {
        this.app = (GCS10ApplicationGlobal) activity.getApplicationContext();
        boolean isNetworkAvailable = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null) {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    isNetworkAvailable = true;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    isNetworkAvailable = true;
                }
            }
        } catch (Exception ex) {
            app.logError(this, new Object() {
            }.getClass().getEnclosingMethod().getName(), false, ex.toString(), LogLevels.LogLevel.ERROR_LOG);

        }
        return isNetworkAvailable;
    }

    /**
     * Stores every argument first, so a retry from either dialog can resend the same request.
     * Without a usable network it shows the no-internet dialog and sends nothing. Otherwise the
     * request joins the shared queue: the response listener hands the JSON object to jsonCallback,
     * and the error listener chooses between stringCallback and an error dialog.
     */
    public void sendRequest(int method, String url, final Activity activity, final JSONObject requestBody, String authToken, String role, boolean showProgress, final JsonCallback jsonCallback, final StringCallback stringCallback) {
        // Set before the try block so that the catch at the end can log through it.
        this.app = (GCS10ApplicationGlobal) activity.getApplicationContext();
        try {
            this.method = method;
            this.url = url;
            this.activity = activity;
            this.requestBody = requestBody;
            this.jsonCallback = jsonCallback;
            this.stringCallback = stringCallback;
            this.showProgress = showProgress;
            this.authToken = authToken;
            this.role = role;
            boolean isNetworkAvailable = isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                app.logError(this, new Object() {
                }.getClass().getEnclosingMethod().getName(), true, "No internet available, so returning back with popup", LogLevels.LogLevel.ERROR_LOG);
                showNoInternetDialog(activity);
                return;
            }

            // Created even when showProgress is false, so both response handlers can call dismiss
            // without a null check. Each request keeps its own dialog, so an earlier request's
            // answer closes the dialog it opened.
            final CustomDialog progressDialog = new CustomDialog(activity);
            if (showProgress) {
                progressDialog.showBlockingDialog();
            }

            JsonObjectRequest request = new JsonObjectRequest(method, url, requestBody,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            // Marks that the callback was reached, so the catch block does not
                            // call it a second time when the callback itself throws.
                            boolean delivered = false;
                            try {
                                progressDialog.dismiss();
                                if (jsonCallback != null) {
                                    delivered = true;
                                    jsonCallback.onResult(response);
                                }
                            } catch (Exception ex) {
                                app.logError(this, new Object() {
                                }.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
                                // Only when dismissing failed before the callback was reached.
                                if (!delivered && jsonCallback != null) {
                                    jsonCallback.onResult(response);
                                }
                            }
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            try {
                                progressDialog.dismiss();
                                // When error.networkResponse or its data is missing, a fixed message
                                // is shown with both callbacks kept for retry.
                                if (error.networkResponse == null || error.networkResponse.data == null) {
                                    showErrorDialog("Failed to connect server.Please try again later.", jsonCallback, stringCallback);
                                    return;
                                }
                                // Decodes the error body with the platform default charset.
                                String json = new String(error.networkResponse.data);
                                boolean isValidJson = isValidJson(json);
                                // Example: a body of {"message":"Bad code"} with no stringCallback
                                // shows a retry dialog reading Bad code. With a stringCallback,
                                // the raw body goes to it and no dialog appears.
                                if (isValidJson) {
                                    if (stringCallback == null) {
                                        String errorMessage = "Failed to connect with server";
                                        // A JSON array has no "message" and keeps the default text.
                                        Object parsed = new JSONTokener(json).nextValue();
                                        if (parsed instanceof JSONObject && ((JSONObject) parsed).has("message")) {
                                            errorMessage = ((JSONObject) parsed).getString("message");
                                        }

                                        // The retry drops the string callback, so errors from the
                                        // resent request are also shown as dialogs.
                                        showErrorDialog(errorMessage, jsonCallback, null);
                                    } else {
                                        stringCallback.onResult(json);
                                    }
                                } else {
                                    // A body that is not JSON, such as an HTML error page, becomes
                                    // the dialog text unchanged.
                                    showErrorDialog(json, jsonCallback, stringCallback);
                                }

                            } catch (Exception ex) {
                                // Failures here, including one thrown by a callback, are only
                                // logged, and no dialog or further callback follows.
                                app.logError(this, new Object() {
                                }.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);

                            }

                        }
                    }) {


                /**
                 * Passing some request headers
                 * */
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = null;
                    try {

                        headers = new HashMap<>();
                        // Volley calls getHeaders when it prepares the request, so these values
                        // come from the helper's fields at that moment, not from this request's
                        // arguments. A header is left out when its value is null.
                        if (ApiRequestHelper.this.authToken != null) {
                            headers.put("auth-token", ApiRequestHelper.this.authToken);
                        }

                        if (ApiRequestHelper.this.role != null) {
                            headers.put("role", ApiRequestHelper.this.role);
                        }

                    } catch (Exception ex) {
                        app.logError(this, new Object() {
                        }.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
                        headers = null;
                    }

                    return headers;
                }
            };
            // Goes through getRequestQueue, which returns the queue built in the constructor, or
            // tries to build one again if that first attempt failed.
            getRequestQueue(activity).add(request);
        } catch (Exception ex) {
            app.logError(this, new Object() {
            }.getClass().getEnclosingMethod().getName(), true, ex.toString(), LogLevels.LogLevel.ERROR_LOG);
        }
    }
}
