// Stands in for the one-key-login SDK (not served): the look of its sign-in page, every value kept as set;
// the page (LoginAuthActivity) reads what it shows.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;

public class ShanYanUIConfig {
    private final Builder builder;

    private ShanYanUIConfig(Builder builder) {
        this.builder = builder;
    }

    public boolean isDialogTheme() {
        return builder.dialogTheme;
    }

    public int getDialogWidth() {
        return builder.dialogWidth;
    }

    public int getDialogHeight() {
        return builder.dialogHeight;
    }

    public float getDialogDimAmount() {
        return builder.dialogDimAmount;
    }

    public Drawable getAuthBGImgPath() {
        return builder.authBGImgPath;
    }

    public Drawable getNavReturnImgPath() {
        return builder.navReturnImgPath;
    }

    public Drawable getLogoImgPath() {
        return builder.logoImgPath;
    }

    public boolean isLogoHidden() {
        return builder.logoHidden;
    }

    public int getNumberColor() {
        return builder.numberColor;
    }

    public int getNumberSize() {
        return builder.numberSize;
    }

    public String getLogBtnText() {
        return builder.logBtnText;
    }

    public int getLogBtnTextColor() {
        return builder.logBtnTextColor;
    }

    public Drawable getLogBtnImgPath() {
        return builder.logBtnImgPath;
    }

    public int getLogBtnTextSize() {
        return builder.logBtnTextSize;
    }

    public String getPrivacyOneName() {
        return builder.privacyOneName;
    }

    public String getPrivacyTwoName() {
        return builder.privacyTwoName;
    }

    public int getPrivacyBaseColor() {
        return builder.privacyBaseColor;
    }

    public int getPrivacyColor() {
        return builder.privacyColor;
    }

    public Drawable getUncheckedImgPath() {
        return builder.uncheckedImgPath;
    }

    public Drawable getCheckedImgPath() {
        return builder.checkedImgPath;
    }

    public boolean isPrivacyState() {
        return builder.privacyState;
    }

    public static class Builder {
        private boolean dialogTheme;
        private int dialogWidth;
        private int dialogHeight;
        /**
         * dialogX, dialogY and dialogBottom are kept but no getter returns them, so this stub's
         * page never moves or bottom-aligns the dialog as the SDK's page does.
         */
        private int dialogX;
        private int dialogY;
        private boolean dialogBottom;
        private Drawable authBGImgPath;
        private float dialogDimAmount;
        /**
         * The navigation bar's color, text and text color have no getter either; the stub page
         * draws no navigation bar.
         */
        private int navColor;
        private String navText;
        private int navTextColor;
        private Drawable navReturnImgPath;
        private int navReturnBtnWidth;
        private int navReturnBtnHeight;
        private int navReturnBtnOffsetRightX;
        private Drawable logoImgPath;
        /**
         * Logo size and offset, the number's offset and the login button's offset, width and
         * height are stored unread, so the stub page lays these views out at their natural sizes
         * in one centered column.
         */
        private int logoWidth;
        private int logoHeight;
        private int logoOffsetY;
        private boolean logoHidden;
        private int numberColor;
        private int numFieldOffsetY;
        private int numberSize;
        private String logBtnText;
        private int logBtnTextColor;
        private Drawable logBtnImgPath;
        private int logBtnOffsetY;
        private int logBtnTextSize;
        private int logBtnWidth;
        private int logBtnHeight;
        private String privacyOneName;
        /**
         * The privacy URLs are stored unread: the page shows the agreement names as plain text,
         * with nothing to open.
         */
        private String privacyOneUrl;
        private String privacyTwoName;
        private String privacyTwoUrl;
        private int privacyBaseColor;
        private int privacyColor;
        /**
         * privacyOffsetBottomY and the three slogan settings are unread as well; the stub page
         * shows no slogan.
         */
        private int privacyOffsetBottomY;
        private Drawable uncheckedImgPath;
        private Drawable checkedImgPath;
        private boolean privacyState;
        private int sloganTextColor;
        private int sloganOffsetY;
        private int sloganTextSize;

        public Builder setDialogTheme(boolean dialogTheme, int dialogWidth, int dialogHeight, int dialogX, int dialogY, boolean dialogBottom) {
            this.dialogTheme = dialogTheme;
            this.dialogWidth = dialogWidth;
            this.dialogHeight = dialogHeight;
            this.dialogX = dialogX;
            this.dialogY = dialogY;
            this.dialogBottom = dialogBottom;
            return this;
        }

        public Builder setAuthBGImgPath(Drawable authBGImgPath) {
            this.authBGImgPath = authBGImgPath;
            return this;
        }

        public Builder setDialogDimAmount(float dialogDimAmount) {
            this.dialogDimAmount = dialogDimAmount;
            return this;
        }

        public Builder setNavColor(int navColor) {
            this.navColor = navColor;
            return this;
        }

        public Builder setNavText(String navText) {
            this.navText = navText;
            return this;
        }

        public Builder setNavTextColor(int navTextColor) {
            this.navTextColor = navTextColor;
            return this;
        }

        public Builder setNavReturnImgPath(Drawable navReturnImgPath) {
            this.navReturnImgPath = navReturnImgPath;
            return this;
        }

        public Builder setNavReturnBtnWidth(int navReturnBtnWidth) {
            this.navReturnBtnWidth = navReturnBtnWidth;
            return this;
        }

        public Builder setNavReturnBtnHeight(int navReturnBtnHeight) {
            this.navReturnBtnHeight = navReturnBtnHeight;
            return this;
        }

        public Builder setNavReturnBtnOffsetRightX(int navReturnBtnOffsetRightX) {
            this.navReturnBtnOffsetRightX = navReturnBtnOffsetRightX;
            return this;
        }

        public Builder setLogoImgPath(Drawable logoImgPath) {
            this.logoImgPath = logoImgPath;
            return this;
        }

        public Builder setLogoWidth(int logoWidth) {
            this.logoWidth = logoWidth;
            return this;
        }

        public Builder setLogoHeight(int logoHeight) {
            this.logoHeight = logoHeight;
            return this;
        }

        public Builder setLogoOffsetY(int logoOffsetY) {
            this.logoOffsetY = logoOffsetY;
            return this;
        }

        public Builder setLogoHidden(boolean logoHidden) {
            this.logoHidden = logoHidden;
            return this;
        }

        public Builder setNumberColor(int numberColor) {
            this.numberColor = numberColor;
            return this;
        }

        public Builder setNumFieldOffsetY(int numFieldOffsetY) {
            this.numFieldOffsetY = numFieldOffsetY;
            return this;
        }

        public Builder setNumberSize(int numberSize) {
            this.numberSize = numberSize;
            return this;
        }

        public Builder setLogBtnText(String logBtnText) {
            this.logBtnText = logBtnText;
            return this;
        }

        public Builder setLogBtnTextColor(int logBtnTextColor) {
            this.logBtnTextColor = logBtnTextColor;
            return this;
        }

        public Builder setLogBtnImgPath(Drawable logBtnImgPath) {
            this.logBtnImgPath = logBtnImgPath;
            return this;
        }

        public Builder setLogBtnOffsetY(int logBtnOffsetY) {
            this.logBtnOffsetY = logBtnOffsetY;
            return this;
        }

        public Builder setLogBtnTextSize(int logBtnTextSize) {
            this.logBtnTextSize = logBtnTextSize;
            return this;
        }

        public Builder setLogBtnWidth(int logBtnWidth) {
            this.logBtnWidth = logBtnWidth;
            return this;
        }

        public Builder setLogBtnHeight(int logBtnHeight) {
            this.logBtnHeight = logBtnHeight;
            return this;
        }

        public Builder setAppPrivacyOne(String privacyOneName, String privacyOneUrl) {
            this.privacyOneName = privacyOneName;
            this.privacyOneUrl = privacyOneUrl;
            return this;
        }

        public Builder setAppPrivacyTwo(String privacyTwoName, String privacyTwoUrl) {
            this.privacyTwoName = privacyTwoName;
            this.privacyTwoUrl = privacyTwoUrl;
            return this;
        }

        public Builder setAppPrivacyColor(int privacyBaseColor, int privacyColor) {
            this.privacyBaseColor = privacyBaseColor;
            this.privacyColor = privacyColor;
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int privacyOffsetBottomY) {
            this.privacyOffsetBottomY = privacyOffsetBottomY;
            return this;
        }

        public Builder setUncheckedImgPath(Drawable uncheckedImgPath) {
            this.uncheckedImgPath = uncheckedImgPath;
            return this;
        }

        public Builder setCheckedImgPath(Drawable checkedImgPath) {
            this.checkedImgPath = checkedImgPath;
            return this;
        }

        public Builder setPrivacyState(boolean privacyState) {
            this.privacyState = privacyState;
            return this;
        }

        public Builder setSloganTextColor(int sloganTextColor) {
            this.sloganTextColor = sloganTextColor;
            return this;
        }

        public Builder setSloganOffsetY(int sloganOffsetY) {
            this.sloganOffsetY = sloganOffsetY;
            return this;
        }

        public Builder setSloganTextSize(int sloganTextSize) {
            this.sloganTextSize = sloganTextSize;
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
