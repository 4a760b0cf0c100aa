/*
 * Adds rotation delay, duration and direction to the image view hooks used by the rotating benefit
 * pager. The default implementation reads each setting from SharedPreferences on every call and
 * falls back to constants when a key is absent. The adapter class always returns those same
 * constants and no custom layout, so it is ready to subclass.
 */
package com.skplanet.sdk.o2o.service.view.content;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.sdk.o2o.core.support.CommonsO2OSDK;

public interface BenefitRotationImageViewConfigurer extends BenefitImageViewConfigurer {
    int getRollingDelay();
    int getRollingDuration();
    RollingDirection getRollingDirection();

    /**
     * BenefitRotationImageView passes the ordinal to the pager, so the order RIGHT, then LEFT
     * matters.
     */
    enum RollingDirection {
        RIGHT, LEFT
    }

    class DefaultBenefitRotationImageViewConfigurer implements BenefitRotationImageViewConfigurer {
        /**
         * These fallbacks are used when a preference key is missing; the adapter class below
         * returns them directly.
         */
        final static int DEFAULT_ROLLING_DELAY = 3000;
        final static int DEFAULT_ROLLING_DURATION = 500;
        /**
         * This must equal a constant name, because it goes through RollingDirection.valueOf.
         */
        final static String DEFAULT_ROLLING_DIRECTION = "LEFT";
        final SharedPreferences sharedPreferences;

        /**
         * The constructor is package-private, so only code in this package can build the
         * preference-backed configurer.
         */
        DefaultBenefitRotationImageViewConfigurer(SharedPreferences sharedPreferences) {
            this.sharedPreferences = sharedPreferences;
        }

        @Override
        public int getRollingDelay() {
            // Reads the preference on each call, but BenefitRotationImageView asks only once, when
            // it is constructed.
            return sharedPreferences.getInt(CommonsO2OSDK.ROTATE_DELAY, DEFAULT_ROLLING_DELAY);
        }

        @Override
        public int getRollingDuration() {
            return sharedPreferences.getInt(CommonsO2OSDK.ROTATE_DURATION, DEFAULT_ROLLING_DURATION);
        }

        @Override
        public RollingDirection getRollingDirection() {
            String direction = sharedPreferences.getString(CommonsO2OSDK.ROTATE_DIRECTION, DEFAULT_ROLLING_DIRECTION);
            // valueOf is case-sensitive and throws IllegalArgumentException for any stored string
            // other than exactly RIGHT or LEFT.
            return RollingDirection.valueOf(direction);
        }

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

    class BenefitRotationImageViewConfigurerAdapter implements BenefitRotationImageViewConfigurer {

        @Override
        public int getRollingDelay() {
            return DefaultBenefitRotationImageViewConfigurer.DEFAULT_ROLLING_DELAY;
        }

        @Override
        public int getRollingDuration() {
            return DefaultBenefitRotationImageViewConfigurer.DEFAULT_ROLLING_DURATION;
        }

        @Override
        public RollingDirection getRollingDirection() {
            return RollingDirection.valueOf(DefaultBenefitRotationImageViewConfigurer.DEFAULT_ROLLING_DIRECTION);
        }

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
