/*
 * Posts a password-reset request for the activity's email as JSON and reports the outcome to the
 * activity's handler as a code that ForgotPwdHandler turns into a toast.
 */
package com.norletor.applocker;

import com.norletor.asmartuninstaller.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

class ForgotPwdRequest implements Runnable
{
    private String requestUrl;
    final AppLockerForgotPwd activity;

    public ForgotPwdRequest(AppLockerForgotPwd ac, String url)
    {
        activity =  ac;
        requestUrl = url;
    }

    public void run()
    {
        HttpClientHelper httpClient = new HttpClientHelper();
        try
        {
            JSONObject request = new JSONObject();
            // "k" is AppUtils.md5Hex of the email, a colon and a fixed string.
            request.put("k", AppUtils.md5Hex((new StringBuilder()).append(activity.email).append(":").append("YOUR_API_SECRET").toString()));
            // e carries the email in plain form beside the k digest.
            request.put("e", activity.email);

            String jsonResult = httpClient.postJson(requestUrl, request).trim();

            if(jsonResult != null && jsonResult.length() > 0)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // r is stored on the activity before any message is sent, so ForgotPwdHandler
                    // can read it for code 2; 0 means success and any other value is reported as
                    // 2.
                    activity.attemptCount = jsonObject.getInt("r");
                    if(activity.attemptCount != 0)
                        activity.handler.sendEmptyMessage(2);
                    else
                        activity.handler.sendEmptyMessage(0);
                }
                catch (JSONException e)
                {
                    // A reply that is not a JSON object with an integer r gives code 3.
                    activity.handler.sendEmptyMessage(3);
                }
            } else
            {
                activity.handler.sendEmptyMessage(1);
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(4);
        }
        finally
        {
            // Runs on every path, so the client's connections are shut down after each request.
            httpClient.close();
        }
    }
}
