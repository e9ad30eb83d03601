/*
 * Fetches a booking's details from the server by id, stores them in the session and opens
 * PopupActivity. mGetBooking records the id first, then posts a JSON body built with the session's
 * mid and listener channel. Only a reply with error "0" and a data field is parsed into
 * PubnubResponse and acted on. Failures and any other replies are only logged.
 */
package com.welvevia.utility;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.welvevia.pojo.PubnubResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookingHelper{

    private Context activity;
    private SessionManager session;

    public GetBookingHelper(Context activity) {
        this.activity = activity;
        this.session = new SessionManager(activity);
    }

    public void mGetBooking(long bid, String PingId) {
        // Saved before the request goes out, so the session holds this id even when the call fails
        // or returns an error.
        session.setmGetBookingApiLastBid(bid);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("a", "11");
            jsonObj.put("receiveDt", Utility.getCurrentGmtTime());
            // Ids are sent as strings; because PingId is concatenated, a null PingId is sent as
            // the text "null".
            jsonObj.put("bid","" + bid);
            jsonObj.put("PingId", "" + PingId);
            jsonObj.put("mid", "" + session.getMID());
            jsonObj.put("chn", session.getListenerChannel());
            Utility.printLog("AAAAAAAAA Calling GetBooking... " + jsonObj.toString());
            OkHttp3Connection.doOkHttp3Connection("https://203.0.113.10:2040/getBooking",
                    OkHttp3Connection.Request_type.POST, jsonObj, new OkHttp3Connection.OkHttp3RequestCallback() {
                @Override
                public void onSuccess(String result) {
                    Utility.printLog("mGetbooking Response = " + result);

                    if((result!=null)&&(!result.isEmpty())){

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.has("error")
                                    && jsonObject.getString("error").equals("0")
                                    && jsonObject.has("data")) {
                                Gson gson = new Gson();
                                PubnubResponse pubnubResponse = gson.fromJson(jsonObject.getString("data"), PubnubResponse.class);
                                // Replaces any stored booking detail before the popup is started.
                                session.setBookingDetail(pubnubResponse);
                                Intent popupIntent = new Intent(activity, PopupActivity.class);
                                // NEW_TASK is required because the context may not be an Activity.
                                // CLEAR_TOP removes any activities that sit above an existing
                                // PopupActivity in its task.
                                popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(popupIntent);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }


                }

                @Override
                public void onError(String error) {
                    Utility.printLog("getbooking Error" + error);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    }
