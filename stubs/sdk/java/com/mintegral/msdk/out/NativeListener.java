// Stand-in for Mintegral's NativeListener: the SDK's two listener interfaces with their callbacks.
package com.mintegral.msdk.out;

import java.util.List;

public interface NativeListener {
    interface NativeAdListener {
        void onAdLoaded(List<Campaign> campaigns, int template);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onLoggingImpression(int adSourceType);

        void onAdFramesLoaded(List<Frame> frames);
    }

    interface NativeTrackingListener {
        void onDismissLoading(Campaign campaign);

        void onDownloadProgress(int progress);

        void onStartRedirection(Campaign campaign, String url);

        void onFinishRedirection(Campaign campaign, String url);

        void onRedirectionFailed(Campaign campaign, String url);

        void onDownloadStart(Campaign campaign);

        void onDownloadFinish(Campaign campaign);

        boolean onInterceptDefaultLoadingDialog();

        void onShowLoading(Campaign campaign);
    }
}
