package com.skplanet.sdk.o2o.service.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.sdk.o2o.R;
import com.skplanet.sdk.o2o.core.O2OSDK;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.model.BenefitInventoryGroup;
import com.skplanet.sdk.o2o.core.support.cache.DefaultCacheManager;
import com.skplanet.sdk.o2o.service.view.content.BenefitCustomLayout;
import com.skplanet.sdk.o2o.service.view.content.BenefitImageView;
import com.skplanet.sdk.o2o.service.view.content.BenefitRotationImageView;
import com.skplanet.sdk.o2o.service.view.content.BenefitRotationImageViewConfigurer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class O2OBenefitViewTest {

	private Application context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		O2OSDK.init(context, "demo-key");
		DefaultCacheManager.getInstance(context).clear();
	}

	/** 이미지가 캐시에 있는 Benefit 들로 그룹을 만든다. */
	static BenefitInventoryGroup group(String... inventoryIds) throws Exception {
		StringBuilder inventories = new StringBuilder();
		for (String id : inventoryIds) {
			StringBuilder benefits = new StringBuilder();
			for (int i = 0; i < 2; i++) {
				String imageUrl = "http://127.0.0.1/" + id + i + ".png";
				DefaultCacheManager.getInstance(null).write(imageUrl, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
				benefits.append(i == 0 ? "" : ",").append(new JSONObject().put("name", id + " benefit " + i)
						.put("merchantName", "merchant " + i).put("imageUrl", imageUrl).put("actionUrl", "http://127.0.0.1/action/" + id + i));
			}
			inventories.append(inventories.length() == 0 ? "" : ",")
					.append("{\"id\":\"").append(id).append("\",\"displayType\":\"ROTATION\",\"benefits\":[").append(benefits).append("]}");
		}
		return new BenefitInventoryGroup(new JSONObject("{\"groupId\":\"G\",\"inventories\":[" + inventories + "]}"));
	}

	/** 화면에 붙여 레이아웃까지 마친 O2OBenefitView */
	private O2OBenefitView shown(O2OBenefitView view) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(view, new ViewGroup.LayoutParams(400, 200));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	private BenefitRotationImageView rotation(O2OBenefitView view) {
		return (BenefitRotationImageView) view.getChildAt(0);
	}

	@Test
	public void layoutAttributesGiveGroupAndInventoryIds() {
		O2OBenefitView view = new O2OBenefitView(context, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.BenefitGroupId, "CHRISTMAS_AR")
				.addAttribute(R.attr.BenefitInventoryId, "MAIN").build());

		assertEquals("CHRISTMAS_AR", view.getViewProperties().getGroupId());
		assertEquals("MAIN", view.getViewProperties().getInventoryId());
		assertTrue(view.getChildAt(0) instanceof ImageView);
	}

	@Test
	public void benefitClickOpensWebViewActivityWithActionUrl() throws Exception {
		BenefitInventoryGroup group = group("MAIN");
		O2OBenefitView view = shown(new O2OBenefitView(context, new O2OBenefitViewProperties("G", "MAIN"), group));
		BenefitImageView page = (BenefitImageView) rotation(view).getChildAt(0);
		assertEquals(page.getBenefit().getName(), ((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(1)).getText().toString());

		page.performClick();

		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(O2OWebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(page.getBenefit().getActionUrl(), intent.getStringExtra("url"));
		Activity web = Robolectric.buildActivity(O2OWebViewActivity.class, intent).setup().get();
		WebView webView = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getBenefit().getActionUrl(), shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void customClickListenerReplacesWebViewOpening() throws Exception {
		O2OBenefitView view = shown(new O2OBenefitView(context, new O2OBenefitViewProperties("G", "MAIN"), group("MAIN")));
		final View[] clicked = new View[1];
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clicked[0] = v;
			}
		});

		rotation(view).getChildAt(0).performClick();

		assertSame(rotation(view).getChildAt(0), clicked[0]);
		assertEquals(null, shadowOf(context).getNextStartedActivity());
	}

	@Test
	public void placeHolderSettersChangeThePlaceHolderImage() throws Exception {
		O2OBenefitView view = new O2OBenefitView(context, new O2OBenefitViewProperties("G", "MAIN"));
		ImageView placeHolder = (ImageView) view.getChildAt(0);
		assertSame(Resources.noImage(), ((BitmapDrawable) placeHolder.getDrawable()).getBitmap());

		Bitmap bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
		view.setPlaceHolderImageBitmap(bitmap);
		assertSame(bitmap, ((BitmapDrawable) placeHolder.getDrawable()).getBitmap());

		ColorDrawable drawable = new ColorDrawable(0xff336699);
		view.setPlaceHolderDrawable(drawable);
		assertSame(drawable, placeHolder.getDrawable());

		view.setPlaceHolderImageResource(android.R.drawable.ic_delete);
		assertEquals(android.R.drawable.ic_delete, shadowOf(placeHolder.getDrawable()).getCreatedFromResId());

		File png = new File(context.getCacheDir(), "holder.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		view.setPlaceHolderImageURL(png.toURI().toString());
		long end = System.currentTimeMillis() + 5000;
		while (placeHolder.getDrawable() == drawable || !(placeHolder.getDrawable() instanceof BitmapDrawable)
				|| ((BitmapDrawable) placeHolder.getDrawable()).getBitmap().getWidth() != 7) {
			assertTrue("URL placeholder not set", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void adapterGivesOneViewPerInventoryInListAndGrid() throws Exception {
		BenefitInventoryGroup group = group("A", "B");
		ListView listView = new ListView(context);
		O2OBenefitAdapter listAdapter = new O2OBenefitAdapter(listView, group);
		assertEquals(2, listAdapter.getCount());
		O2OBenefitView second = (O2OBenefitView) listAdapter.getView(1, null, listView);
		assertEquals("B", second.getViewProperties().getInventoryId());
		group.getInventories().add(null);
		assertNotNull(listAdapter.getView(2, null, listView));
		group.getInventories().remove(2);

		GridView gridView = new GridView(context);
		gridView.setNumColumns(2);
		O2OBenefitAdapter gridAdapter = new O2OBenefitAdapter(gridView, group);
		gridAdapter.setPlaceHolderResId(android.R.drawable.ic_delete);
		gridView.setAdapter(gridAdapter);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(gridView, new ViewGroup.LayoutParams(400, 800));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, gridAdapter.getCount());
		assertNull(gridAdapter.getItem(0));
		assertEquals(0, gridView.getChildAt(1).getHeight());
		O2OBenefitView first = (O2OBenefitView) gridView.getChildAt(2);
		assertEquals("A", first.getViewProperties().getInventoryId());
		assertEquals(android.R.drawable.ic_delete, shadowOf(first.getBackground()).getCreatedFromResId());

		BenefitImageView page = (BenefitImageView) rotation(first).getChildAt(0);
		assertTrue(page.getBenefit().getName().startsWith("A benefit"));
	}

	@Test
	public void rollingFollowsServerPushedProperties() throws Exception {
		O2OSDK.getProperties().updateForServerPushProperties(
				new JSONObject("{\"rotationDirection\":\"RIGHT\",\"rotationDelay\":1000,\"rotationDuration\":200}"));
		BenefitRotationImageView rotation = rotation(shown(new O2OBenefitView(context, new O2OBenefitViewProperties("G", "MAIN"), group("MAIN"))));
		int start = rotation.getCurrentItem();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(start, rotation.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(start - 1, rotation.getCurrentItem());
	}

	@Test
	public void rollingFollowsConfigurerSetOnTheView() throws Exception {
		O2OBenefitView view = new O2OBenefitView(context, new O2OBenefitViewProperties("G", "MAIN"), group("MAIN"));
		final int[] hooks = new int[2];
		view.setContentViewConfigurer(new BenefitRotationImageViewConfigurer.BenefitRotationImageViewConfigurerAdapter() {
			@Override
			public int getRollingDelay() {
				return 400;
			}

			@Override
			public void configBenefitImageView(ImageView imageView) {
				hooks[0]++;
			}

			@Override
			public void configBenefitInfoView(TextView benefitName, TextView merchantName) {
				hooks[1]++;
			}
		});
		BenefitRotationImageView rotation = rotation(shown(view));
		int start = rotation.getCurrentItem();
		assertTrue(hooks[0] > 0 && hooks[0] == hooks[1]);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(410));
		assertEquals(start + 1, rotation.getCurrentItem());

		rotation.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(start + 1, rotation.getCurrentItem());
		assertNotSame(null, rotation.getAdapter());
	}

	@Test
	public void customLayoutReplacesThePageLayout() throws Exception {
		O2OBenefitView view = new O2OBenefitView(context, new O2OBenefitViewProperties("G", "MAIN"), group("MAIN"));
		view.setContentViewConfigurer(new BenefitRotationImageViewConfigurer.BenefitRotationImageViewConfigurerAdapter() {
			@Override
			public BenefitCustomLayout getCustomLayout() {
				return new BenefitCustomLayout(android.R.layout.activity_list_item, android.R.id.icon, android.R.id.text1, android.R.id.text1);
			}
		});
		BenefitImageView page = (BenefitImageView) rotation(shown(view)).getChildAt(0);

		assertTrue(page.findViewById(android.R.id.icon) instanceof ImageView);
		assertEquals(page.getBenefit().getMerchantName(), ((TextView) page.findViewById(android.R.id.text1)).getText().toString());
	}
}
