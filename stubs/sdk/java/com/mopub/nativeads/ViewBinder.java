// Stand-in for MoPub's ViewBinder: the layout and view ids a native ad would be drawn into.
package com.mopub.nativeads;

/**
 * Unlike the SDK's ViewBinder, this one has no addExtra method and keeps no map of further view
 * ids.
 */
public final class ViewBinder {
    final int layoutId;
    final int mainImageId;
    final int iconImageId;
    final int titleId;
    final int textId;
    final int privacyInformationIconImageId;
    final int callToActionId;

    private ViewBinder(Builder b) {
        layoutId = b.layoutId;
        mainImageId = b.mainImageId;
        iconImageId = b.iconImageId;
        titleId = b.titleId;
        textId = b.textId;
        privacyInformationIconImageId = b.privacyInformationIconImageId;
        callToActionId = b.callToActionId;
    }

    public static final class Builder {
        private final int layoutId;
        private int mainImageId;
        private int iconImageId;
        private int titleId;
        private int textId;
        private int privacyInformationIconImageId;
        private int callToActionId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
