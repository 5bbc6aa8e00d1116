/*
 * Static bridge between Java and native code. It declares native entry points for lifecycle,
 * messaging, HTTP and game-service events, together with static fields of device and app data that
 * plain getters return. Methods that need HorqueActivity ask for it through GetActivity() and
 * return false, 0 or "" when it is null. The remaining methods forward directly to static
 * HorqueActivity or Utils calls.
 */
package com.privera.android.horque;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Build;
import android.view.Surface;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class NativeBindings {
	
	/**
	 * Plain static fields with no synchronization. Each getter below returns null, or 0 for the
	 * numeric fields, until the field has been assigned.
	 */
	public static String appVersion;
	public static String userName;
	public static String deviceId;
	public static String deviceMAC;
	public static String deviceSerial;
	public static String androidID;
	public static String imei;
	public static int displayWidth;
	public static int displayHeight;
	public static float dpiWidth;
	public static float dpiHeight;
	public static String externalCacheDir;
	public static String internalDir;
	public static String externalDir;
	public static String gcmRegId;
	public static String language;
	
	public static StringBuffer deepLinkString = new StringBuffer();
	
	/**
	 * shouldPurge is atomic, so it can be read and set across threads without a lock.
	 * getTokenFailed is a plain field with no such guarantee.
	 */
	public static AtomicBoolean shouldPurge = new AtomicBoolean(false);
	public static boolean getTokenFailed = false;
	
	/**
	 * The native methods are bound through JNI. Calling one before its library is loaded and
	 * registered throws UnsatisfiedLinkError.
	 */
	public static native void OnCreate(Activity mainActivity);
	
	public static native void OnStart();
	
	public static native void OnSurfaceChanged(Surface surface, int width, int height);
	
	public static native void OnResume();
	
	public static native void OnPause();
	
	public static native void OnStop();
	
	public static native void OnDestroy();
	
	public static native void OnRestart();
	
	public static native void SetAssetManager(AssetManager assetManager);
	
	/**
	 * The varargs reach the native side as one Object[] array.
	 */
	public static native void SendNativeMessage(String message, Object... args);

	public static native void PostNativeResult(Object object);
	
	public static native void HTTPPostComplete(long serverRequestID, boolean success, int statusCode);
	
	public static native boolean HTTPPostData(long requestId, byte[] byteArray, int byteArraySize);
	
	public static native void GoogleGameServicesSignedIn(String playerId, String displayName);
	
	public static native void GoogleGameServicesSignedOut();
	
	public static native void GoogleGameServicesQuestComplete(String questId, String name);
	
	public static native void GoogleGameServicesPic(long requestId, String playerId, String urlDomain, String urlPath);
	
	public static native void GoogleGameServicesFriendsList(long requestId, String nextToken, String statusToken, String[] userIds, String[] playerNames, String[] picPaths);
	
	public static native String At(int index);
	
	public static native String GetTuningKey(String dispatch_key);
	
    public static native boolean IsDevServer();
    
	public static native boolean IsConsumable(String sku);
    
	public static native boolean IsProductDelivered(String sku);
	
    public static native boolean IsProductDhonor(String sku);
    
    public static native String CreateOrderID();
    
    public static native String GetCurrentTeamID();
    
    public static native String GetCurrentPrivateCode();
    
    public static native String GetCurrentHostAddress();
    
    public static native boolean GetCanAffordTicket(String ticketString);
    
    public static native String GetScriptKey(String scriptName);

    /**
     * Returns the user-visible Android release string from Build, not the API level.
     */
    public static String GetOS() {
    	return Build.VERSION.RELEASE;
	}

    public static String GetDeviceType() {
    	return Build.MODEL;
	}

    public static String GetDeviceId() {
    	return deviceId;
	}

    /**
     * The Integer and Float return types autobox the primitive field on each call.
     */
    public static Integer GetDisplayWidth() {
    	return displayWidth;
	}
	
    public static Integer GetDisplayHeight() {
    	return displayHeight;
	}
	
    public static Float GetDpiWidth() {
    	return dpiWidth;
	}

    public static Float GetDpiHeight() {
    	return dpiHeight;
	}
    
    public static String GetDeviceMAC() {
    	return deviceMAC;
    }
    
    public static String GetDeviceSerial() {
    	return deviceSerial;
    }
    
    public static String GetAndroidID() {
    	return androidID;
    }
    
    public static String GetIMEI() {
    	return imei;
    }
    
    public static String GetInternalDir() {
    	return internalDir;
    }
    
    public static String GetExternalDir() {
    	return externalDir;
    }
    
    public static String GetExternalCacheDir() {
    	return externalCacheDir;
    }
    
    public static String GetLanguage() {
    	return language;
    }
    
    public static String GetAppVersion() {
    	return appVersion;
    }

    /**
     * Explicitly null until assigned, so their getters return null before then.
     */
    public static String appVersionName = null;
    public static String appKeyCode = null;
    public static String appChannelCode = null;
    public static String appSecretString = null;
    public static String appVendorName = null;
    
    public static String GetUserName() {
    	return userName;
    }
    
    public static String GetGcmRegId() {
    	return gcmRegId;
    }
    
    /**
     * When no activity is available this returns false, so "no activity" looks the same as "no
     * network" to the caller.
     */
    public static Boolean IsNetworkAvailable() {
    	HorqueActivity horqueActivity = HorqueActivity.GetActivity();
    	if (horqueActivity != null) {
    		return Utils.IsNetworkAvailable(horqueActivity);    		
    	}
    	
    	return false;
    }
    
    public static String GetAppSecretString() {
    	return appSecretString;
    }
    
    /**
     * getBytes() uses the platform default charset, so the hash of non-ASCII input depends on it.
     * A null input throws NullPointerException. If MD5 is unavailable the trace is printed and ""
     * is returned.
     */
    public static String GetMD5(String input) {
    	MessageDigest md;
    	try {
    		md = MessageDigest.getInstance("MD5");
			byte[] bytes = input.getBytes();
			md.update(bytes, 0, bytes.length);
			// Signum 1 keeps the value positive; %032x keeps leading zeros, so all 32 hex digits.
			BigInteger i = new BigInteger(1, md.digest());
			return String.format("%032x", i);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
    	
    	return "";
    }

    /**
     * The activity is checked only for null. The lookup itself is a static call on HorqueActivity.
     */
    public static String GetLocal(String name) {
    	if (HorqueActivity.GetActivity() != null) {
    		return HorqueActivity.getLocal(name);
    	}
    	
    	return "";
    }
    
    /**
     * Returns "" instead of calling through when no activity is available.
     */
    public static String GetLocalSetting(String name) {
    	if (HorqueActivity.GetActivity() != null) {
    		return HorqueActivity.GetLocalSetting(name);
    	}
    	
    	return "";
    }
    
    /**
     * Builds a new random version-4 UUID on every call, in the 36-character hyphenated form.
     */
    public static String GetUUID() {
    	return UUID.randomUUID().toString();
    }
    
    /**
     * Returns the buffered text and empties the buffer, so a second call with nothing appended in
     * between returns "". An end index of length()+1 is accepted because StringBuffer.delete
     * clamps an end past the length.
     */
    public static String GetDeepLinkString() {
    	// Save the result.
    	String result = deepLinkString.toString();
    	
    	// Clear the deep link string.
    	deepLinkString.delete(0, deepLinkString.length() + 1);
    	
		return result;
    }

    /**
     * Always passes 0L as the second argument of SendMessage.
     */
    public static void SendJavaMessage(String message, Object[] args) {
    	HorqueActivity.SendMessage(message, 0L, args);
    }
    
    public static void HTTPSendJSONRequest(long serverRequestID, String stringUrl, String requestMethod, String urlParam, byte [] bytesToSend, String[] headersKeysAndValues) {
    	HorqueActivity.HTTPSendJSONRequest(serverRequestID, stringUrl, requestMethod, urlParam, bytesToSend, headersKeysAndValues);
    }
    
    /**
     * Reports false, meaning "not low", when no activity is available.
     */
    public static Boolean IsAvailableMemoryLow() {
    	HorqueActivity horqueActivity = HorqueActivity.GetActivity();
    	if (horqueActivity != null) {
    		return horqueActivity.IsAvailableMemoryLow();
    	} else {
    		return false;
    	}
    }
    
    /**
     * Reports false, meaning "not a tablet", when no activity is available.
     */
    public static Boolean IsTablet() {
		HorqueActivity horqueActivity = HorqueActivity.GetActivity();
    	if (horqueActivity != null) {
    		return horqueActivity.IsTablet();
    	} else {
    		return false;
    	}
    }
    
    /**
     * The memory getters return 0 when no activity is available, which cannot be told apart from a
     * real reading of zero.
     */
    public static Long GetAvailableMemory() {
    	HorqueActivity horqueActivity = HorqueActivity.GetActivity();
    	if (horqueActivity != null) {
    		return horqueActivity.GetAvailableMemory();
    	} else {
        	return 0l;
    	}
    }
    
    public static Long GetAllocatedMemory() {
    	HorqueActivity horqueActivity = HorqueActivity.GetActivity();
    	if (horqueActivity != null) {
    		return horqueActivity.GetAllocatedMemory();
    	} else {
        	return 0l;
    	}
    }
    
    /**
     * The daylight-saving abbreviation while daylight time is in effect, else the standard one.
     * Zones without DST return their standard short name.
     */
    public static synchronized String GetTimeZoneAbbreviation() {
    	String result = "";
    	
    	TimeZone timeZone = TimeZone.getDefault();
    	if (timeZone != null) {
    		// Daylight time is checked at the current instant, so the result can change across a
    		// DST switch.
    		result = timeZone.getDisplayName(timeZone.inDaylightTime(new Date()), TimeZone.SHORT);
    	}
    	
    	return result;
    }
    
    public static void FlushMessageHandler() {
    	HorqueActivity.FlushMessageHandler();
	}
    
    public static void InitOnGameThread() {
    	HorqueActivity.InitOnGameThread();
	}
    
	public static String GetAppKeyCode(){
		return appKeyCode;
	}

	public static String GetChannelCode(){
		return appChannelCode;
	}

	public static String GetAppVersionName(){
		return appVersionName;
	}
	
	/**
	 * Returns a primitive boolean, unlike the boxed Boolean of the other activity checks; false
	 * when no activity is available.
	 */
	public static boolean isWifi(){
		HorqueActivity horqueActivity = HorqueActivity.GetActivity();
		if (horqueActivity != null) {
			return horqueActivity.isWifi();
    		
    	} else {
    		return false;
    	}
	}
	
	public static String getTeamIDFromExFile(){
		return Utils.getTeamIDFromExFile();
	}
	
	public static void saveTeamIDtoExFile(String teamID){
		Utils.saveTeamIDtoExFile(teamID);
	}
	
	/**
	 * Returns whatever DoVendorLogin reports, or false when no activity is available.
	 */
	public static Boolean DoNativeVendorLogin() {
		HorqueActivity horqueActivity = HorqueActivity.GetActivity();
		if (horqueActivity != null) {
			return horqueActivity.DoVendorLogin();
			
		} else {
			return false;
		}
	}
}
