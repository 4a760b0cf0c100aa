/*
 * Shows a benefit inventory as an auto-rotating pager of benefit image views that cycles without
 * end. onLoadSuccess(BenefitInventory) must run first: it installs the adapter, jumps to the
 * middle of a huge virtual page range and registers one rotation item per benefit. Each later
 * onLoadSuccess(Benefit, Bitmap) attaches an image to its matching item and makes the pager
 * rebuild its pages. The adapter maps every virtual position onto a benefit by modulo and builds
 * one BenefitImageView per page, passing on the stored click listener.
 */
package com.skplanet.sdk.o2o.service.view.content;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.sdk.o2o.core.model.Benefit;
import com.skplanet.sdk.o2o.core.model.BenefitInventory;
import com.skplanet.sdk.o2o.core.support.SDKException;
import com.skplanet.sdk.o2o.service.client.O2OClient;
import com.skplanet.sdk.o2o.service.view.O2OBenefitView;
import com.skplanet.sdk.o2o.service.view.support.RollingViewPager;

import java.util.ArrayList;
import java.util.List;

public class BenefitRotationImageView extends RollingViewPager implements BenefitContentViewContext {
    private O2OClient o2oClient;
    private O2OBenefitView o2OBenefitView;
    private BenefitRotationImageViewConfigurer viewConfigurer;
    private OnClickListener clickListener;

    public BenefitRotationImageView(O2OBenefitView o2OBenefitView, BenefitRotationImageViewConfigurer viewConfigurer, O2OClient o2oClient) {
        super(o2OBenefitView.getContext());
        this.o2OBenefitView = o2OBenefitView;
        this.viewConfigurer = viewConfigurer;
        this.o2oClient = o2oClient;
        this.initBenefitRotationImageView();
    }

    /**
     * Reads the rotation settings from the configurer once, at construction, so later changes to
     * the configurer are not picked up by this view.
     */
    private void initBenefitRotationImageView() {
        // Auto-scroll stays off until the inventory has loaded, touching pauses it, and cycle
        // border mode wraps past the ends.
        stopAutoScroll();
        setStopScrollWhenTouch(true);
        setSlideBorderMode(SLIDE_BORDER_MODE_CYCLE);
        setInterval(viewConfigurer.getRollingDelay());
        // The enum's ordinal is what the pager receives, so RIGHT is 0 and LEFT is 1.
        setDirection(viewConfigurer.getRollingDirection().ordinal());
        // The same duration value scales both automatic page moves and page moves triggered by a
        // swipe.
        setAutoScrollDurationFactor(viewConfigurer.getRollingDuration());
        setSwipeScrollDurationFactor(viewConfigurer.getRollingDuration());
    }

    @Override
    public void onLoadSuccess(BenefitInventory benefitInventory) {
        // The inventory must hold at least one benefit, because the start item below takes a
        // remainder by its size. With two benefits, Integer.MAX_VALUE / 2 is 1073741823 with
        // remainder 1, so the pager starts at 1073741822, which maps to benefit 0.
        setAdapter(new BenefitRotationImageAdapter(benefitInventory));
        // start near the middle of the virtually endless page range, aligned to the first benefit
        setCurrentItem(Integer.MAX_VALUE / 2 - (Integer.MAX_VALUE / 2 % benefitInventory.getBenefits().size()));

        // Items are added in inventory order, so item i matches benefit i for getPosition. Only
        // the last addition triggers notifyDataSetChanged.
        for (int i = 0; i < benefitInventory.getBenefits().size(); i++) {
            ((BenefitRotationImageAdapter) getAdapter()).addRotationItem(benefitInventory.getBenefits().get(i));
        }
        // Rotation starts only once every item is registered; onLoadFailure stops it again.
        startAutoScroll();
    }

    /**
     * Relies on the adapter installed by onLoadSuccess(BenefitInventory) already being set.
     */
    @Override
    public void onLoadSuccess(Benefit benefit, Bitmap benefitImage) {
        ((BenefitRotationImageAdapter) getAdapter()).addRotationItem(benefit, benefitImage);
    }

    @Override
    public void onLoadFailure(SDKException e) {
        stopAutoScroll();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // The listener is stored so that pages built later get it too; the loop covers pages that
        // are already attached.
        this.clickListener = l;
        for (int idx = 0; idx < getChildCount(); idx++) {
            getChildAt(idx).setOnClickListener(l);
        }
    }

    @Override
    public View getContentView() {
        return this;
    }

    /**
     * Turns virtual pager positions into benefit pages and rebuilds every page whenever the data
     * changes.
     */
    class BenefitRotationImageAdapter extends PagerAdapter {
        final BenefitInventory benefitInventory;
        /**
         * Holds one entry per benefit, in inventory order; each entry's image stays null until it
         * arrives.
         */
        final List<BenefitRotationItem> rotationItems = new ArrayList<BenefitRotationItem>();
        /**
         * Tracks the live page views by virtual position. Entries are added when a page is built
         * and removed when it is destroyed.
         */
        SparseArray<View> views = new SparseArray<View>();

        BenefitRotationImageAdapter(BenefitInventory benefitInventory) {
            this.benefitInventory = benefitInventory;
        }

        @Override
        public int getCount() {
            // A single benefit gets exactly one page and does not rotate. With more benefits the
            // count is effectively endless and getPosition wraps positions around.
            return benefitInventory.getBenefits().size() == 1 ? 1 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Until the matching item is registered, no page is built and the container is
            // returned instead. Because getItemPosition answers POSITION_NONE, a later
            // notifyDataSetChanged makes the pager request the page again.
            if (rotationItems.isEmpty()) return container;
            // Covers partly registered lists: with 3 benefits and only 2 items so far, position
            // 1073741825 maps to index 2, which is not yet filled, so it is skipped.
            if (getPosition(position) >= rotationItems.size()) return container;

            BenefitRotationItem rotationItem = rotationItems.get(getPosition(position));
            BenefitImageView benefitImageView;

            // With a custom layout, the layout resource is inflated and handed to BenefitImageView
            // as its parent view; otherwise the constructor without a parent view is used.
            if (isXmlSetLayout()) {
                BenefitCustomLayout benefitCustomLayout = viewConfigurer.getCustomLayout();
                // Passing false keeps the inflated view out of the container; only the
                // BenefitImageView is added to it below.
                View parentView = LayoutInflater.from(o2OBenefitView.getContext()).inflate(benefitCustomLayout.getLinearLayoutId(), container, false);
                benefitImageView = new BenefitImageView(o2OBenefitView, parentView, viewConfigurer, o2oClient, rotationItem.getBenefit());
            } else {
                benefitImageView = new BenefitImageView(o2OBenefitView, viewConfigurer, o2oClient, rotationItem.getBenefit());
            }

            // The image may still be null if it has not arrived yet; addRotationItem(benefit,
            // image) later triggers a rebuild that shows it.
            benefitImageView.onLoadSuccess(rotationItem.getBenefit(), rotationItem.getBenefitImage());
            if (clickListener != null) benefitImageView.setOnClickListener(clickListener);
            container.addView(benefitImageView);
            views.put(position, benefitImageView);

            return benefitImageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = (View) object;
            container.removeView(v);
            views.remove(position);
        }

        /**
         * Reduces a virtual position to a benefit index; for example, position 1073741824 with 3
         * benefits gives 1.
         */
        public int getPosition(int position) {
            return position % benefitInventory.getBenefits().size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Answering POSITION_NONE makes every notifyDataSetChanged destroy and re-create all
            // current pages, which is how newly arrived images reach the screen.
            return POSITION_NONE;
        }

        public void addRotationItem(Benefit benefit) {
            rotationItems.add(new BenefitRotationItem(benefit));
            // Notifies only when the last benefit is registered, so pages are not rebuilt once per
            // item.
            if (rotationItems.size() == benefitInventory.getBenefits().size())
                notifyDataSetChanged();
        }

        /**
         * Matches items with Benefit.equals. Each matching item gets the image and triggers its
         * own rebuild, and an image for a benefit that has no item is dropped.
         */
        public void addRotationItem(Benefit benefit, Bitmap benefitImage) {
            for (int i = 0; i < rotationItems.size(); i++) {
                if (rotationItems.get(i).getBenefit().equals(benefit)) {
                    rotationItems.get(i).setBenefitImage(benefitImage);
                    notifyDataSetChanged();
                }
            }
        }

        private boolean isXmlSetLayout() {
            return viewConfigurer.getCustomLayout() != null;
        }
    }

    /**
     * Pairs a benefit with its image, which is null until the image is delivered.
     */
    class BenefitRotationItem {
        final Benefit benefit;
        Bitmap benefitImage;

        BenefitRotationItem(Benefit benefit) {
            this.benefit = benefit;
        }

        public Benefit getBenefit() {
            return benefit;
        }

        public Bitmap getBenefitImage() {
            return benefitImage;
        }

        public void setBenefitImage(Bitmap benefitImage) {
            this.benefitImage = benefitImage;
        }

        @Override
        public String toString() {
            return "BenefitRotationItem{" +
                    "benefit=" + benefit +
                    ", benefitImage=" + benefitImage +
                    '}';
        }
    }
}
