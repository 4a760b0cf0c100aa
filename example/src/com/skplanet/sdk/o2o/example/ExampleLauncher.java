/*
 * Runs the example end to end under Robolectric. It starts a backend stub that serves the "stubs"
 * directory and sets the stub's URL as the delivery API URL. It then builds ExampleActivity and
 * pumps the main looper until the list has an adapter, the benefit view shows a page and the stub
 * has seen image requests, or until 20 seconds pass. Finally it prints what is visible, draws the
 * window into a PNG under target and clicks the page currently in view. ExampleRunner points
 * Robolectric at the example's resource APK and manifest.
 */
package com.skplanet.sdk.o2o.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.sdk.o2o.core.support.delivery.DeliveryCommunicator;
import com.skplanet.sdk.o2o.service.view.O2OBenefitView;
import com.skplanet.sdk.o2o.service.view.content.BenefitImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import o2ostub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 예제 실행기: 백엔드 스텁을 띄우고 ExampleActivity 를 Robolectric(이 SDK 의 호스트)에서 실행해
 * 화면에 보이는 것을 출력하고 화면을 PNG 로 저장한다. (mvn -Pexample test)
 */
@RunWith(ExampleLauncher.ExampleRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        BackendStub stub = new BackendStub(new File("stubs"), 0);
        // Set before the activity is built, because onCreate already starts requests.
        System.setProperty(DeliveryCommunicator.API_URL_PROPERTY, stub.getUrl());
        System.out.println("backend stub: " + stub.getUrl());

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        O2OBenefitView benefitView = (O2OBenefitView) activity.findViewById(R.id.benefit_view);
        ListView listView = (ListView) activity.findViewById(R.id.benefit_list);
        // The deadline is 20000 ms from now. The loop ends earlier once all three conditions hold.
        long end = System.currentTimeMillis() + 20000;
        // Splitting the stub's request log on "/images/" gives one more piece than there are
        // matches, so length > 3 means at least three image paths were requested. Each pass sleeps
        // 50 ms to let background threads progress, then idles the main looper to run the
        // callbacks they posted.
        while (System.currentTimeMillis() < end && !(listView.getAdapter() != null && pages(benefitView).size() > 0
                && stub.getRequests().toString().split("/images/").length > 3)) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last 300 ms pause and idle lets callbacks from the final requests run before the
        // screen is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("O2OBenefitView inventory: " + benefitView.getViewProperties().getInventoryId());
        for (String page : pages(benefitView)) {
            System.out.println("  page: " + page);
        }
        // Prints 0 when the loader never set an adapter, for example after a failure or a timeout.
        System.out.println("O2OBenefitAdapter items: " + (listView.getAdapter() == null ? 0 : listView.getAdapter().getCount()));

        View root = activity.getWindow().getDecorView();
        // The decor view's laid-out width and height give the size of the ARGB_8888 bitmap it is
        // drawn into.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/example-screen.png").getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(png);
        // PNG is lossless, so the quality value of 100 has no effect.
        screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + png);

        // Null when no page's left edge matches the container's scroll position. In that case no
        // click is made.
        BenefitImageView first = firstPage(benefitView);
        if (first != null) {
            // The click is expected to start an activity. getNextStartedActivity returns that
            // intent, and its "url" extra is printed.
            first.performClick();
            System.out.println("click on '" + first.getBenefit().getName() + "' opens: "
                    + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        }
        stub.stop();
    }

    /** 보이는 페이지들의 "Benefit 이름 / 가맹점" */
    private static Set<String> pages(O2OBenefitView view) {
        // LinkedHashSet keeps pages in child order and drops repeats, so two pages with the same
        // name and merchant print once.
        Set<String> pages = new LinkedHashSet<String>();
        // The view's first child is treated as the rotating container. If it is not a ViewGroup,
        // the set stays empty.
        if (view.getChildAt(0) instanceof ViewGroup) {
            ViewGroup rotation = (ViewGroup) view.getChildAt(0);
            for (int i = 0; i < rotation.getChildCount(); i++) {
                if (rotation.getChildAt(i) instanceof BenefitImageView) {
                    // Each page's first child is read as a ViewGroup whose children at 1 and 2 are
                    // the name and merchant text views. Any other layout makes these casts fail.
                    ViewGroup page = (ViewGroup) ((ViewGroup) rotation.getChildAt(i)).getChildAt(0);
                    pages.add(((TextView) page.getChildAt(1)).getText() + " / " + ((TextView) page.getChildAt(2)).getText());
                }
            }
        }
        return pages;
    }

    /** 지금 보이는 페이지 */
    private static BenefitImageView firstPage(O2OBenefitView view) {
        // A page is current when its left edge equals the container's horizontal scroll. For
        // example, with 1080-pixel pages and scrollX 1080, the second child is returned.
        ViewGroup rotation = (ViewGroup) view.getChildAt(0);
        for (int i = 0; i < rotation.getChildCount(); i++) {
            if (rotation.getChildAt(i).getLeft() == rotation.getScrollX()) {
                return (BenefitImageView) rotation.getChildAt(i);
            }
        }
        return null;
    }

    /** 예제의 리소스 APK 와 매니페스트를 쓰는 Robolectric 실행기 */
    public static class ExampleRunner extends RobolectricTestRunner {

        public ExampleRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Supplies values the runner would otherwise take from the build system: the packaged
         * resources under target, the example manifest, and the package used for R.
         */
        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.setProperty("android_resource_apk", "target/example.ap_");
            properties.setProperty("android_merged_manifest", "example/AndroidManifest.xml");
            properties.setProperty("android_custom_package", "com.skplanet.sdk.o2o.example");
            return properties;
        }
    }
}
