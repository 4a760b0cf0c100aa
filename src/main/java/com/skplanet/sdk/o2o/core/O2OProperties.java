/*
 * Holds the SDK's runtime settings in memory and keeps the server-pushed and consent values in a
 * private SharedPreferences file named "X-O2O-PROP". setApplicationContext must run first with a
 * non-null context, because it is the only place that opens the preferences. Every
 * preference-backed getter and updater reads or writes that file. validate checks the fields that
 * init needs before the SDK is used. Setting the member id clears the cache and, for a non-empty
 * id, starts user token authentication.
 */
package com.skplanet.sdk.o2o.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.skplanet.sdk.o2o.core.support.CommonsO2OSDK;
import com.skplanet.sdk.o2o.core.support.InitStatus;
import com.skplanet.sdk.o2o.core.support.LogUtil;
import com.skplanet.sdk.o2o.core.support.cache.DefaultCacheManager;
import com.skplanet.sdk.o2o.core.support.token.SharedPreferenceTokenManager;
import com.skplanet.sdk.o2o.core.support.token.TokenManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class O2OProperties {

	private static final String VERSION = "1.2.5";

	/**
	 * These are the key names inside the server's JSON; the values are saved under the separate
	 * CommonsO2OSDK preference keys.
	 */
	private static final String ROTATIONDIRECTION_KEY = "rotationDirection";
	private static final String ROTATIONDELAY_KEY = "rotationDelay";
	private static final String ROTATIONDURATION_KEY = "rotationDuration";

	public Context getApplicationContext() {
		return applicationContext;
	}

	public void setApplicationContext(Context applicationContext) {
		this.applicationContext = applicationContext;
		// A null context still replaces applicationContext but leaves the previously opened
		// preferences in place.
		if (applicationContext != null) {
			sharedPreferences = applicationContext.getSharedPreferences("X-O2O-PROP", Context.MODE_PRIVATE);
		}
	}

	/*
		* *****************************************************************
		* Property.
		* *****************************************************************
	 */
	private Context applicationContext;
	/**
	 * String fields start as empty strings, so validate's isNullOrEmpty treats an unset value the
	 * same as a null one.
	 */
	private String appKey = "";
	private String memberId = "";
	private String accessToken = "";
	private String userHashId = "";
	private boolean isTokenAuthenticate = false;
	private boolean debug = false;
	private boolean accessLocation = false;
	private boolean marketingAgree = false;
	private boolean cacheMode = true;
	private int timeout = 5000;
	private String said = "";

	/**
	 * Device Prference
	 */
	private SharedPreferences sharedPreferences;

	private InitStatus status;

	/**
	 * getLastLogTrackTime returns this live map, so callers share and change the same instance
	 * until setLastLogTrackTime replaces it.
	 */
	private Map<String, Date> lastLogTrackTime = new HashMap<String, Date>();

	public String getVersion() {
		return VERSION;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {

		this.memberId = memberId;

		// The cache is cleared on every call, even for a null or empty id, so entries cached under
		// a previous member are dropped.
		DefaultCacheManager cacheManager = DefaultCacheManager.getInstance(getApplicationContext());
		cacheManager.clear();
		// Token authentication runs only for a non-empty id, so logging out with null or "" just
		// clears the cache.
		if (memberId != null && !"".equals(memberId)) {
			TokenManager m = SharedPreferenceTokenManager.getInstance(applicationContext);
			m.userAuthenticateToken();
		}

	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getUserHashId() {
		return userHashId;
	}

	public void setUserHashId(String userHashId) {
		this.userHashId = userHashId;
	}

	public boolean isTokenAuthenticate() {
		return isTokenAuthenticate;
	}

	public void setIsTokenAuthenticate(boolean isTokenAuthenticate) {
		this.isTokenAuthenticate = isTokenAuthenticate;
	}

	public boolean isMarketingAgree() {
		// The value is read from preferences rather than the marketingAgree field, so it survives
		// process restarts and defaults to false.
		return sharedPreferences.getBoolean( CommonsO2OSDK.MARKETING_AGREE , false );
	}

	public void setMarketingAgree(boolean marketingAgree) {
		this.marketingAgree = marketingAgree;
		// commit writes synchronously, so a later isMarketingAgree call sees the new value at
		// once.
		sharedPreferences.edit().putBoolean( CommonsO2OSDK.MARKETING_AGREE, marketingAgree ).commit();
	}

	public String getSaid() {
		return said;
	}

	public void setSaid(String said) {
		this.said = said;
	}

	public O2OSDK.MODE getMode() {
		return O2OSDK.getMODE();
	}

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isAccessLocation() {
		return accessLocation;
	}

	public void setAccessLocation(boolean accessLocation) {
		this.accessLocation = accessLocation;
	}

	public boolean isCacheMode() {
		return cacheMode;
	}

	public void setCacheMode(boolean cacheMode) {
		this.cacheMode = cacheMode;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public InitStatus getStatus() {
		return status;
	}

	public void setStatus(InitStatus status) {
		this.status = status;
	}

	/**
	 * Properties last modified time.
	 */
	public long getLastModifiedTime() {
		// Returns 0 until updateForServerPushProperties has run at least once on this device.
		return this.sharedPreferences.getLong("X-O2O-PROP-MODIFIED", 0);
	}

	public String getRotationdirection() {
		// If the server has never pushed a rotation value, the CommonsO2OSDK defaults apply; the
		// same holds for delay and duration below.
		return this.sharedPreferences.getString(CommonsO2OSDK.ROTATE_DIRECTION, CommonsO2OSDK.DEFAULT_ROLLING_DIRECTION);
	}

	public int getRotationdelay() {
		return this.sharedPreferences.getInt(CommonsO2OSDK.ROTATE_DELAY, CommonsO2OSDK.DEFAULT_ROLLING_DELAY);
	}

	public int getRotationduration() {
		return this.sharedPreferences.getInt(CommonsO2OSDK.ROTATE_DURATION, CommonsO2OSDK.DEFAULT_ROLLING_DURATION);
	}

	public Map<String, Date> getLastLogTrackTime() {
		return lastLogTrackTime;
	}

	public void setLastLogTrackTime(Map<String, Date> lastLogTrackTime) {
		this.lastLogTrackTime = lastLogTrackTime;
	}



	/**
	 * * *******************************************************************
	 * * ** validate. *
	 * * ********************************************************************
	 */
	public boolean validate() {

		// The checks run in order and stop at the first failure, so a missing context is reported
		// before a missing appKey.
		if (this.applicationContext == null) {
			LogUtil.d("ApplicationContext 객체는 필수입니다.");
			return false;
		}

		/**
		 * test AppKey.
		 */
		if (isNullOrEmpty(this.appKey)) {
			LogUtil.d("AppKey 정보는 필수입니다.");
			return false;
		}

		// An empty member id is not an error: it is logged and validation still returns true, and
		// the SDK runs unauthenticated.
		if (isNullOrEmpty(this.memberId)) {
			LogUtil.d("미인증 회원정보로 동작합니다.");
		}

		return true;

	}

	/**
	 * ** Saves rotationDirection, rotationDelay, rotationDuration pushed by the server to SharedPreference
	 * @param properties server properties
	 */
	public void updateForServerPushProperties (JSONObject properties) {
		SharedPreferences.Editor editor = sharedPreferences.edit();

		// Only keys present in the JSON are overwritten; for example, a payload with just
		// rotationDelay leaves the stored direction and duration unchanged.
		if (properties.has(ROTATIONDIRECTION_KEY)) {
			editor.putString(CommonsO2OSDK.ROTATE_DIRECTION, properties.optString(ROTATIONDIRECTION_KEY));
			LogUtil.i("Setting RotationDirection To '" + properties.optString(ROTATIONDIRECTION_KEY) + "'");
		}
		if (properties.has(ROTATIONDELAY_KEY)) {
			// optInt yields 0 when the value can't be read as a number, so a malformed delay is
			// stored as 0.
			editor.putInt(CommonsO2OSDK.ROTATE_DELAY, properties.optInt(ROTATIONDELAY_KEY));
			LogUtil.i("Setting RotationDelay To '" + properties.optInt(ROTATIONDELAY_KEY) + "'");
		}
		if (properties.has(ROTATIONDURATION_KEY)) {
			editor.putInt(CommonsO2OSDK.ROTATE_DURATION, properties.optInt(ROTATIONDURATION_KEY));
			LogUtil.i("Setting RotationDuration To '" + properties.optInt(ROTATIONDURATION_KEY) + "'");
		}

		// The modified time is stamped even when none of the three keys was present, and the
		// single commit applies all edits together.
		editor.putLong("X-O2O-PROP-MODIFIED", System.currentTimeMillis());
		editor.commit();

		LogUtil.i("Properties Update Time : " + System.currentTimeMillis());
	}

	public void updateForSuspend(JSONObject properties){
		// Without a sleepInterval key nothing is written, and any earlier suspend values stay as
		// they were.
		if(properties.has( "sleepInterval" ) ){
			// The suspend start time is the moment of this call in milliseconds since the epoch;
			// the interval is stored exactly as the server sent it.
			long suspendTime = Calendar.getInstance().getTimeInMillis();
			long suspendInterval = properties.optLong( "sleepInterval");

			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putLong( CommonsO2OSDK.IS_SUSPEND_TIME, suspendTime );
			LogUtil.i( "Setting SuspendTime To '" + suspendTime + "'" );

			editor.putLong( CommonsO2OSDK.IS_SUSPEND_INTERVAL, suspendInterval  );
			LogUtil.i( "Setting SuspendInterval To '" + suspendInterval + "'" );

			editor.commit();

		}
	}
	
	/**
	 * * ****************************************************************** **
	 * common Util. **
	 * ****************************************************************
	 */
	private boolean isNullOrEmpty(String value) {
		return value == null || "".equals(value);
	}

}
