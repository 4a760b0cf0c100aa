/*
 * End-to-end tests that start the backend stub on a free loopback port and point the SDK at it
 * through the API URL system property. They then drive real benefit views. Tests count the stub's
 * recorded requests by path prefix and wait for async results by polling while running the main
 * looper. Setup fixes the device id, clears the cache, enables caching and forbids location.
 * Teardown drains the server executor before stopping the stub.
 */
package com.skplanet.sdk.o2o.service.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.loader.BenefitLoadFailureException;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.support.CommonsO2OSDK;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.core.support.cache.DefaultCacheManager;
import com.skplanet.sdk.o2o.core.support.concurrent.SDKExecutors;
import com.skplanet.sdk.o2o.core.support.delivery.DeliveryCommunicator;
import com.skplanet.sdk.o2o.service.view.content.BenefitImageView;
import com.skplanet.sdk.o2o.service.view.content.BenefitRotationImageView;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import o2ostub.BackendStub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * stubs/ 의 백엔드 스텁을 빈 loopback 포트에 띄우고 SDK 의 클래스로 주고받는다.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

	private Application context;
	private BackendStub stub;
	/**
	 * Load outcomes in arrival order: an inventory for a success, or the exception for a failure.
	 */
	private final List<Object> results = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		stub = new BackendStub(new File("stubs"), 0);
		System.setProperty(DeliveryCommunicator.API_URL_PROPERTY, stub.getUrl());
		context = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID lets the token test check that it is sent as the said parameter.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		DefaultCacheManager.getInstance(context).clear();
		O2OSDK.enableCacheMode();
		O2OSDK.forbidAccessLocation();
	}

	@After
	public void tearDown() throws Exception {
		// 이 테스트가 남긴 서버 작업이 끝난 뒤에 스텁을 멈춘다.
		SDKExecutors.serverProcessing().submitListenable(new Callable<Object>() {
			public Object call() {
				return null;
			}
		}).get();
		stub.stop();
	}

	private void await(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 10 seconds. Idling the main looper on each round lets posted
		// callbacks, such as the load listener, run on the test thread.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void initWithToken(String appKey) throws Exception {
		O2OSDK.init(context, appKey);
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !"".equals(O2OSDK.getAccessToken());
			}
		});
	}

	private int requests(String path) {
		int count = 0;
		// Counts a prefix match over a copy of the list. Example: with "/benefit/group?a=1" and
		// "/images/x.png" recorded, requests("/benefit/group") returns 1.
		for (String request : new ArrayList<String>(stub.getRequests())) {
			count += request.startsWith(path) ? 1 : 0;
		}
		return count;
	}

	/** 화면에 붙인 뷰를 load() 하고 결과(인벤토리 또는 예외)를 기다린다. */
	private O2OBenefitView load(String groupId, String inventoryId) throws Exception {
		O2OBenefitView view = new O2OBenefitView(context, new O2OBenefitViewProperties(groupId, inventoryId));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 200));
		view.setBenefitViewLoadListener(new O2OBenefitView.BenefitViewLoadListener() {
			public void onSuccess(BenefitInventory benefitInventory) {
				results.add(benefitInventory);
			}

			public void onFailure(SDKException e, ImageView imageView) {
				results.add(e);
			}
		});
		// Clearing before load makes the wait below end on this load's first outcome, not on an
		// earlier one.
		results.clear();
		view.load();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		return view;
	}

	private void assertFailure(Class<?> type, O2OBenefitView view) {
		// Checks only the newest outcome, and also that the view's first child is a plain image
		// view, the placeholder shown on failure.
		assertTrue(results.toString(), type.isInstance(results.get(results.size() - 1)));
		assertTrue(view.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void initGetsAndKeepsToken() throws Exception {
		initWithToken("demo-key");
		String token = O2OSDK.getAccessToken();
		assertEquals(1, requests("/token?"));
		assertTrue(stub.getRequests().get(0).contains("said=device-1"));

		// With the stored token blanked, a second init must reuse the earlier token without asking
		// the server again.
		O2OSDK.getProperties().setAccessToken("");
		O2OSDK.init(context, "demo-key");
		assertEquals(token, O2OSDK.getAccessToken());
		assertEquals(1, requests("/token?"));
	}

	@Test
	public void memberIdAuthenticatesToken() throws Exception {
		initWithToken("demo-key");
		// Setting a member id starts token authentication in the background, so the test polls for
		// the flag.
		O2OSDK.setMemberId("member-1");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return O2OSDK.getProperties().isTokenAuthenticate();
			}
		});
		assertEquals(64, O2OSDK.getProperties().getUserHashId().length());
	}

	@Test
	public void loadCarriesLastLocationWhileAllowed() throws Exception {
		initWithToken("demo-key");
		O2OSDK.updateLocation(new JSONObject("{\"latitude\":37.5}"));
		load("CHRISTMAS_AR", "MAIN");
		// While location access is forbidden, the stored location is left out of the group
		// request.
		assertFalse(stub.getRequests().toString().contains("location="));

		O2OSDK.allowAccessLocation();
		// The SIDE load is served from the group cached by the first load, so only the refresh
		// adds a second group request, and that request must carry the URL-encoded location.
		load("CHRISTMAS_AR", "SIDE").refresh();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return requests("/benefit/group") == 2;
			}
		});
		assertTrue(stub.getRequests().toString().contains("location=" + URLEncoder.encode("{\"latitude\":37.5}", "UTF-8")));
	}

	@Test
	public void loadShowsInventoryWithImages() throws Exception {
		initWithToken("demo-key");
		final O2OBenefitView view = load("CHRISTMAS_AR", "MAIN");

		assertEquals("MAIN", ((BenefitInventory) results.get(0)).getId());
		await(new Callable<Boolean>() {
			public Boolean call() {
				// The rotation view's first page holds a layout whose first child is the image
				// view. The wait ends once a 120-pixel-wide bitmap is shown there.
				BenefitImageView page = (BenefitImageView) ((BenefitRotationImageView) view.getChildAt(0)).getChildAt(0);
				ImageView image = (ImageView) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
				return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null
						&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120;
			}
		});
		assertEquals(2, requests("/images/"));
	}

	@Test
	public void refreshAsksAgainWhileLoadTakesCachedGroup() throws Exception {
		initWithToken("demo-key");
		O2OBenefitView view = load("CHRISTMAS_AR", "MAIN");
		results.clear();
		// A second load reuses the cached group: the result arrives after one looper idle, and no
		// new group request is sent.
		view.load();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, results.size());
		assertEquals(1, requests("/benefit/group"));

		// Refresh skips the cache, so a second group request and a second result must follow.
		view.refresh();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return requests("/benefit/group") == 2 && results.size() == 2;
			}
		});
	}

	@Test
	public void failuresShowPlaceHolderAndCallOnFailure() throws Exception {
		// Init without an app key must stop load before any request goes out. The sleep gives
		// background work time to run before the count is checked.
		O2OSDK.init(context);
		O2OBenefitView view = new O2OBenefitView(context, new O2OBenefitViewProperties("CHRISTMAS_AR", "MAIN"));
		view.load();
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, requests("/benefit/group"));

		initWithToken("demo-key");
		assertFailure(BenefitLoadFailureException.BenefitLoadEmptyResultException.class, load("CHRISTMAS_AR", "NONE"));
		// The first outcome can come from the inventory itself, so the test waits for a second
		// outcome to catch the later image load failure.
		view = load("BROKEN", "BROKEN");
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() == 2;
			}
		});
		assertFailure(BenefitImageLoadFailureException.class, view);
		view = load("UNKNOWN", "MAIN");
		// An unknown group gets an HTTP 404, which surfaces as a response exception with code
		// 1005.
		assertFailure(DeliveryCommunicator.DeliveryResponseException.class, view);
		assertTrue(((Exception) results.get(0)).getMessage().contains("404"));
		assertEquals(1005, ((SDKException) results.get(0)).getCode());

		O2OSDK.disableCacheMode();
		// With caching off and no active network, load must report the offline failure.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		view = load("CHRISTMAS_AR", "SIDE");
		assertFailure(DeliveryCommunicator.NetworkOfflineException.class, view);
	}

	@Test
	public void pushedPropertiesChangeRollingOfNextView() throws Exception {
		initWithToken("demo-key");
		load("CHRISTMAS_AR", "SIDE");
		// The SIDE reply pushes properties that set the rotation direction to RIGHT, and the next
		// view that is built reads them.
		assertEquals("RIGHT", O2OSDK.getProperties().getRotationdirection());
		long modified = O2OSDK.getProperties().getLastModifiedTime();

		O2OBenefitView view = load("CHRISTMAS_AR", "MAIN");
		BenefitRotationImageView rotation = (BenefitRotationImageView) view.getChildAt(0);
		int start = rotation.getCurrentItem();
		// RIGHT steps backward. Nothing moves in the first second, and one step back has happened
		// by 2.1 seconds, so the interval falls between those two times.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(start, rotation.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(start - 1, rotation.getCurrentItem());

		view.refresh();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return requests("/benefit/group") == 2;
			}
		});
		assertEquals(modified, O2OSDK.getProperties().getLastModifiedTime());
	}

	@Test
	public void suspendReplyStopsRequestsAndInvalidTokenIsCleared() throws Exception {
		initWithToken("demo-key");
		// A token the stub rejects makes the load fail as a communication error, and the SDK then
		// clears the stored token.
		O2OSDK.getProperties().setAccessToken("bogus");
		assertFailure(DeliveryCommunicator.DeliveryCommunicationException.class, load("CHRISTMAS_AR", "MAIN"));
		assertEquals("", O2OSDK.getAccessToken());

		// Under this app key the group request gets a suspend reply: status 503, with a 60000 ms
		// interval stored in the preferences.
		O2OSDK.init(context, "sleepy-key");
		O2OBenefitView view = load("CHRISTMAS_AR", "MAIN");
		assertFailure(DeliveryCommunicator.DeliverySuspendException.class, view);
		assertEquals(503, ((SDKException) results.get(0)).getCode());
		assertEquals(60000, context.getSharedPreferences("X-O2O-PROP", 0).getLong(CommonsO2OSDK.IS_SUSPEND_INTERVAL, 0));

		// While suspended, another load must fail the same way without any new group request
		// reaching the stub.
		int before = requests("/benefit/group");
		view.load();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return results.size() == 2;
			}
		});
		assertFailure(DeliveryCommunicator.DeliverySuspendException.class, view);
		assertEquals(before, requests("/benefit/group"));
	}
}
