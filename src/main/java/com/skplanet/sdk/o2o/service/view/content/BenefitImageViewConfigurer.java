/*
 * Declares the hooks for customizing a benefit image view: an optional custom layout plus
 * callbacks that style its image and its two text views. Both nested classes return no custom
 * layout and leave the views untouched, so a caller can subclass either one and override only the
 * hooks it needs.
 */
package com.skplanet.sdk.o2o.service.view.content;

import android.widget.ImageView;
import android.widget.TextView;

public interface BenefitImageViewConfigurer extends BenefitContentViewConfigurer {
    BenefitCustomLayout getCustomLayout();

    void configBenefitImageView(ImageView view);

    void configBenefitInfoView(TextView benefitName, TextView merchantName);

    class DefaultBenefitImageViewConfigurer implements BenefitImageViewConfigurer {

        @Override
        public BenefitCustomLayout getCustomLayout() {
            // A null layout makes BenefitRotationImageView.isXmlSetLayout false, so pages are
            // built with the BenefitImageView constructor that takes no inflated parent view.
            return null;
        }

        @Override
        public void configBenefitImageView(ImageView imageView) {
        }

        @Override
        public void configBenefitInfoView(TextView benefitName, TextView merchantName) {
        }
    }

    class BenefitImageViewConfigurerAdapter implements BenefitImageViewConfigurer {

        @Override
        public BenefitCustomLayout getCustomLayout() {
            return null;
        }

        @Override
        public void configBenefitImageView(ImageView imageView) {
        }

        @Override
        public void configBenefitInfoView(TextView benefitName, TextView merchantName) {
        }
    }
}
