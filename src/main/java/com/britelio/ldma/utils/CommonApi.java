/*
 * Builds shared request parameters and reads the stored user profile. addCommonParams adds an
 * owner ID, a version and a daily auth code, and addAuthenticationParams adds the user's
 * credentials and type. setAppUrls lets server URLs kept in preferences override the defaults in
 * Constants. The profile is the JSON stored under "User_Profile" and is parsed anew on each call,
 * so every method sees whatever was saved last.
 */
package com.britelio.ldma.utils;

import android.content.Context;
import android.util.Log;

import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.models.userLoginInfo;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class CommonApi {

    private static final String TAG = "CommonApi";
    public static void addCommonParams(HashMap<String, String> params){

        params.put("applicationOwnerId", "1");
        params.put("applicationVersion", "1.1");
        params.put("authCode", getMD5AuthCode());
    }

    /**
     * Precondition: a profile must be stored. With none, user is null and reading its fields
     * throws.
     */
    public static void addAuthenticationParams(Context context, HashMap<String, String> params){

        String userLoginString = DataController.getValue(context, "User_Profile");
        userLoginInfo user = userLoginInfo.fromJsonToObject(userLoginString, userLoginInfo.class);

        params.put("userName", user.UserName);
        params.put("userId", Integer.toString(user.id));
        // Sent as it is: ServiceController URL-encodes every value of the query
        params.put("userPassword", user.Password);

        // The type code comes from the first true flag in the order doctor, payer, center, giving
        // 3, 1 and 5, or 2 when none is set. A user flagged as both doctor and payer is sent as 3.
        params.put("userType", Integer.toString(user.IsDoctor
                ? 3
                : user.IsPayer
                ? 1
                : user.IsCenter
                ? 5
                : 2));
    }

    public static String getCurrentUserType(Context context) {
        String userLoginString = DataController.getValue(context, "User_Profile");
        userLoginInfo user = userLoginInfo.fromJsonToObject(userLoginString, userLoginInfo.class);
        // Same mapping as addAuthenticationParams but as a string, with "4" when no profile is
        // stored.
        if (user == null)
            return "4";
        else
        return (user.IsDoctor
                ? "3"
                : user.IsPayer
                ? "1"
                : user.IsCenter
                ? "5"
                : "2");
    }

    public static userLoginInfo getCurrentLoggedInUser(Context context) {
        String userLoginString = DataController.getValue(context, "User_Profile");
        return userLoginInfo.fromJsonToObject(userLoginString, userLoginInfo.class);
    }

    /**
     * A stored URL that is missing or blank is replaced by saving the current default. Otherwise
     * the stored value overwrites the static field in Constants, so requests built after this call
     * use it.
     */
    public static void setAppUrls(){

        String url = DataController.getValue(Utility.getApplicationContext(), "HOST_URL");
        String login_url = DataController.getValue(Utility.getApplicationContext(), "LOGIN_URL");

        if(url == null || url.trim().isEmpty()){
            DataController.saveValue(Utility.getApplicationContext(), "HOST_URL", Constants.BASE_URL);
        }
        else
            Constants.BASE_URL = url;

        if(login_url== null || login_url.trim().isEmpty()){
            DataController.saveValue(Utility.getApplicationContext(), "LOGIN_URL", Constants.USER_LOGIN_URL);
        }
        else
            Constants.USER_LOGIN_URL = login_url;
    }

    /**
     * Function to calculate auth code
     */
    public static String getMD5AuthCode() {

        // Uses the UTC calendar day, so the code changes at UTC midnight rather than local
        // midnight. MONTH is zero-based, hence the +1.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int d = calendar.get(Calendar.DAY_OF_MONTH);
        int m = calendar.get(Calendar.MONTH) + 1;
        int y = calendar.get(Calendar.YEAR);
        Log.d(TAG, "d : " + d + " m : " + m + " y : " + y);

        // The hashed text is 2m + 2 + (d + 2) + 2y written as a decimal string. For month 3 and
        // day 5 that is 15 plus twice the year.
        String mD5d = MD5(Integer.toString((m * 2) + 2 + (d + 2) + (y * 2)));
        return mD5d;
    }

    private static String MD5(String md5) {
        byte[] array;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            array = md.digest(md5.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // Each digest byte becomes two lowercase hex digits, with a leading zero below 0x10. A
        // byte of 0x0a gives "0a", and the 16-byte MD5 gives 32 characters.
        StringBuilder sb = new StringBuilder(array.length * 2);
        for (byte anArray : array) {
            int b = anArray & 0xFF;
            if (b < 0x10) sb.append('0');
            sb.append(Integer.toHexString(b));
        }
        return sb.toString();
    }

}
