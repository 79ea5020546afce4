/*
 * Loads one native ad per call for the reader's chapter pages from Facebook Audience Network,
 * AdMob, MoPub or Mintegral. Each loader reads its placement id from the "gdt_ad_info" preferences
 * and hands the loaded ad to the listener registered through the matching setListener overload.
 * Before loading, a caller sets a fallback order with setReaderChapter. When a Facebook, AdMob or
 * MoPub load fails, reloadAdView takes names off the front of that list and starts the next
 * network whose stored time in "readpage_ad_notes" is older than its configured interval. All
 * state, including each network's last loaded ad and the fallback list, lives on the one instance
 * from getInstance.
 */
package cn.fenlanix.hw01.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.Constant;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InstreamVideoAdView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mintegral.msdk.out.Campaign;
import com.mintegral.msdk.out.Frame;
import com.mintegral.msdk.out.MtgNativeHandler;
import com.mintegral.msdk.out.NativeListener;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

import java.util.List;
import java.util.Map;

public class ChapterAdUtils {

    /**
     * Shared instance, created on the first getInstance call; reloadAdView also reaches the
     * loaders through it.
     */
    private static ChapterAdUtils chapterAdUtils;
    private final String TAG = ChapterAdUtils.class.getSimpleName();
    private com.facebook.ads.NativeAd nativeAd;
    private InstreamVideoAdView adView;
    private InterstitialAd mInterstitialAd; // admob广告
    private UnifiedNativeAd mUnifiedNativeAd;
    private LinearLayout adContainer;
    private int facebookADCount = 0;
    private int loadadViewFailcount = 0;
    /**
     * Receives the loaded Facebook ad; while it is null a loaded ad is kept in nativeAd but
     * delivered to no one.
     */
    loadFaceAdSuccess loadFaceAdSuccess;
    loadAdmobAdSuccess loadAdmobAdSuccess;
    MtgNativeHandler mNativeHandle;//原生广告
    private List<Campaign> mCampaigns;
    loadMintegralAdSuccess loadMintegralAdSuccess;
    /**
     * Network names in fallback order, consumed from index 0 by reloadAdView; the list is
     * shortened in place, so the list the caller passed to setReaderChapter shrinks too.
     */
    private List<String> reader_chapter;
    private int reader_page_trycount;
    /**
     * Returns the shared instance, building it when the field is still null.
     */
    public static ChapterAdUtils getInstance() {
        if (chapterAdUtils == null) {
            synchronized (ChapterAdUtils.class) {
                chapterAdUtils = new ChapterAdUtils();
            }
        }
        return chapterAdUtils;
    }

    /**
     * The four setListener overloads are chosen by listener type, and each replaces any earlier
     * listener for its network.
     */
    public void setListener(loadFaceAdSuccess listener) {
        this.loadFaceAdSuccess = listener;
    }

    public void setListener(loadAdmobAdSuccess listener) {
        this.loadAdmobAdSuccess = listener;
    }

    public com.facebook.ads.NativeAd getmNativeAd() {
        return nativeAd;
    }

    public UnifiedNativeAd getmUnifiedNativeAd() {
        return mUnifiedNativeAd;
    }

    private Context mContext;
    /**
     * Reads the Facebook placement id; when it is empty the method returns without calling the
     * listener or starting any fallback.
     */
    public void loadNativeAd(Context context) {
        this.mContext = context;
        SharedPreferences sp_adinfo = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        String unit_id = sp_adinfo.getString("reader_page_facebookidnativeid1","");
        reader_page_trycount = sp_adinfo.getInt("reader_page_trycount",3);
        // When the API base URL contains "mcdn", the stored id is replaced by the fixed placement
        // string.
        if (Constant.API_BASE_URL.contains("mcdn")) {
            unit_id = "YOUR_PLACEMENT_ID";
        }
        if (TextUtils.isEmpty(unit_id)) return;
        // Each call replaces the field with a new ad, so a late callback from an earlier request
        // fails the identity check in onAdLoaded and is ignored.
        nativeAd = new com.facebook.ads.NativeAd(context, unit_id);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e(TAG + "facebook", "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e(TAG + "facebook", "Native ad failed to load: " + adError.getErrorCode() + adError.getErrorMessage());
                // A failed Facebook load hands control to the fallback chain, passing the same
                // context on.
                reloadAdView(context);

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d(TAG + "facebook", "Native ad is loaded and ready to be displayed!");
                // Delivers only the ad created by the latest call; a stale or cleared ad is
                // dropped.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }
                nativeAd = (com.facebook.ads.NativeAd) ad;
                if (loadFaceAdSuccess != null) {
                    loadFaceAdSuccess.success(nativeAd);
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d(TAG + "facebook", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d(TAG, "Native ad impression logged!");
            }
        });
        // Request an ad
        nativeAd.loadAd(NativeAdBase.MediaCacheFlag.ALL);

    }
    /**
     * Requests, with the one "reader_chaye" unit id, both an interstitial into mInterstitialAd and
     * a unified native ad through AdLoader; only the native result goes to the listener.
     */
    public void loadAdmobNativeAd(Context context) {
        this.mContext = context;
        Log.i(TAG, "loadAdmobNativeAd: ");
        try {
            SharedPreferences shared = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
            String admobid = shared.getString("reader_chaye", "");
            // This check reads Constant.HOST, not the API base URL; when it contains "mcdn", the
            // fixed unit id string is used.
            if (Constant.HOST.contains("mcdn")) {
                admobid = "YOUR_ADMOB_AD_UNIT_ID";
            }
            if (TextUtils.isEmpty(admobid)) return;

            mInterstitialAd = new InterstitialAd(context);
            mInterstitialAd.setAdUnitId(admobid);
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            AdLoader.Builder builder = new AdLoader.Builder(context, admobid);
            //加载为Unified格式的广告
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                    Log.e(TAG + "admob", "hasloadAdmobNativeAd");
                    // Kept so getmUnifiedNativeAd can return it after the callback has run.
                    mUnifiedNativeAd = unifiedNativeAd;
                    if (loadAdmobAdSuccess != null) {
                        loadAdmobAdSuccess.success(mUnifiedNativeAd);

                    }
                }
            });

            // Video inside the native ad starts muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    Log.e(TAG + "admob", errorCode + "loadAdmobNativeAd");
                    // A failed native load also drops the interstitial reference before the
                    // fallback chain runs.
                    mInterstitialAd = null;
                    reloadAdView(context);
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());


        } catch (Exception e) {
            // Any exception during setup is only printed, so no fallback runs for that failure.
            e.printStackTrace();
        }

    }

    /**
     * 重新加载广告
     *
     * @param context
     */
    private void reloadAdView(Context context) {
        this.mContext = context;
        // The chain ends on a null or empty list. It also ends when the first name matches none of
        // the four branches, because that name is never removed.
        if (reader_chapter == null || reader_chapter.size() == 0) {
            return;
        }
        Log.i(TAG, "reloadAdView: 广告获取失败 获取其他广告" + reader_chapter.get(0));
        SharedPreferences sharedPreferences = MyApplication.getMyApplication().getSharedPreferences("readpage_ad_notes", Context.MODE_PRIVATE);
        // Worked example: for ["facebook_native","mopub_native"], a stored facebook_native_time
        // 5000 ms in the past and an interval of 60000, 5000 > 60000 is false. "facebook_native"
        // is removed and the call recurses to try mopub. When both keys are absent they default to
        // 0, so now - 0 > 0 holds and the network is tried.
        if (reader_chapter.get(0).equals("facebook_native")) {
            Long lastfacebook_native_time = sharedPreferences.getLong("facebook_native_time", 0);
            Long facebook_native_interval = sharedPreferences.getLong("facebook_native_ad_time_interval", 0);
            if (System.currentTimeMillis() - lastfacebook_native_time > facebook_native_interval) {
                reader_chapter.remove(0);
                // Stores the shortened list on the shared instance before loading, so a further
                // failure continues from the next name.
                ChapterAdUtils.getInstance().setReaderChapter(reader_chapter);
                ChapterAdUtils.getInstance().loadNativeAd(context);
            } else {
                // The network is skipped while its interval has not passed; the recursion depth is
                // at most the list length.
                reader_chapter.remove(0);
                reloadAdView(context);
            }
        } else if (reader_chapter.get(0).equals("admob_native")) {
            Long lastadmob_native_time = sharedPreferences.getLong("admob_native_time", 0);
            Long admob_native_interval = sharedPreferences.getLong("admob_native_ad_time_interval", 0);
            if (System.currentTimeMillis() - lastadmob_native_time > admob_native_interval) {
                reader_chapter.remove(0);
                ChapterAdUtils.getInstance().setReaderChapter(reader_chapter);
                ChapterAdUtils.getInstance().loadAdmobNativeAd(context);
            } else {
                reader_chapter.remove(0);
                reloadAdView(context);
            }
        } else if (reader_chapter.get(0).equals("mopub_native")) {
            Long lastmopubnativetime = sharedPreferences.getLong("mopub_native_time", 0);
            Long mopub_native_interval = sharedPreferences.getLong("mopub_native_ad_time_interval", 0);
            if (System.currentTimeMillis() - lastmopubnativetime > mopub_native_interval) {
                reader_chapter.remove(0);
                ChapterAdUtils.getInstance().setReaderChapter(reader_chapter);
                ChapterAdUtils.getInstance().loadMopubNativeAd(context);
            } else {
                reader_chapter.remove(0);
                reloadAdView(context);

            }
        } else if (reader_chapter.get(0).equals("mintegral_native")) {
            Long lastmintegralnativetime= sharedPreferences.getLong("mintegral_native_time", 0);
            Long mintegral_native_interval = sharedPreferences.getLong("mintegral_native_ad_time_interval", 0);
            if (System.currentTimeMillis() - lastmintegralnativetime > mintegral_native_interval) {
                reader_chapter.remove(0);
                ChapterAdUtils.getInstance().setReaderChapter(reader_chapter);
                ChapterAdUtils.getInstance().loadmintegralNativeAd(context);
            } else {
                reader_chapter.remove(0);
                reloadAdView(context);

            }
        }
    }

    public void setListener(loadMintegralAdSuccess listener) {
        this.loadMintegralAdSuccess = listener;
    }

    /**
     * Reads the Mintegral id, with no fixed-id substitution; an empty id returns without loading.
     */
    public void loadmintegralNativeAd(Context context) {
        this.mContext = context;
        Log.i(TAG, "loadmintegralNativeAd: ");
        SharedPreferences sp_adinfo = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        String unit_id = sp_adinfo.getString("reader_page_mintegralidnativeid", "");
        Log.e(TAG,"reader_page_mintegral_id"+ unit_id);

        if (TextUtils.isEmpty(unit_id)) return;
        Map<String, Object> nativeProperties = MtgNativeHandler.getNativeProperties(unit_id);
        // Requests a single campaign.
        nativeProperties.put("ad_num", 1);//请求广告的条数
        mNativeHandle = new MtgNativeHandler(nativeProperties, context);
        mNativeHandle.setAdListener(new NativeListener.NativeAdListener() {
            @Override

            public void onAdLoaded(List<Campaign> list, int i) {
                Log.i(TAG, "loadmintegralNativeAdsuccess ");
                // The campaign list is stored and passed to the listener together with the handler
                // that loaded it.
                mCampaigns = list;
                if (loadMintegralAdSuccess != null) {
                    loadMintegralAdSuccess.success(mCampaigns, mNativeHandle);

                }
            }

            @Override
            public void onAdLoadError(String s) {
                // Errors are only logged; reloadAdView is not called, so the fallback chain stops
                // here.
                Log.i(TAG, "loadmintegralNativeAderrror " + s);

            }

            @Override
            public void onAdClick(Campaign campaign) {
            }

            @Override
            public void onLoggingImpression(int i) {

            }

            @Override
            public void onAdFramesLoaded(List<Frame> list) {

            }
        });
        // The tracking callbacks only log download and redirection progress.
        mNativeHandle.setTrackingListener(new NativeListener.NativeTrackingListener() {
            @Override
            public void onDismissLoading(Campaign campaign) {

            }

            @Override
            public void onDownloadProgress(int i) {
                Log.e(TAG + "pro", "progress----" + i);
            }

            @Override
            public void onStartRedirection(Campaign campaign, String url) {
                Log.e(TAG + "min", "onStartRedirection---");

            }

            @Override
            public void onFinishRedirection(Campaign campaign, String url) {
                Log.e(TAG + "min", "onFinishRedirection---" + url);

            }

            @Override
            public void onRedirectionFailed(Campaign campaign, String url) {
                Log.e("min", "onRedirectionFailed---");

            }

            @Override
            public void onDownloadStart(Campaign campaign) {
                Log.e(TAG + "min", "start---");

            }

            @Override
            public void onDownloadFinish(Campaign campaign) {
                Log.e(TAG + "min", "finish---");

            }

            @Override
            public boolean onInterceptDefaultLoadingDialog() {
                // Returning false leaves the SDK's default loading dialog in place.
                return false;
            }

            @Override
            public void onShowLoading(Campaign campaign) {

            }
        });
        mNativeHandle.load();

    }

    public interface loadMintegralAdSuccess {
        void success(List<Campaign> list, MtgNativeHandler mtgNativeHandler);
    }


    /**
     * Keeps a reference to the caller's list, not a copy; reloadAdView removes entries from it.
     */
    public void setReaderChapter(List<String> reader_chapter) {

        this.reader_chapter = reader_chapter;
    }

    public interface loadFaceAdSuccess {
        void success(com.facebook.ads.NativeAd nativeAd);
    }

    public interface loadAdmobAdSuccess {
        void success(UnifiedNativeAd unifiedNativeAd);
    }

    private MoPubNative moPubNative;
    loadMopubAdSuccess loadMopubAdSuccess;
    private MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener;
    private String mopub_adid;
    private NativeAd mopubNativeAd;


    public void setListener(loadMopubAdSuccess listener) {
        this.loadMopubAdSuccess = listener;
    }


    public interface loadMopubAdSuccess {
        void success(NativeAd mopubNativeAd);

    }

    /**
     * Initializes the MoPub SDK with the ad unit id on every call. The MoPubNative instance, its
     * renderer and the request are created only once initialization finishes.
     */
    public void loadMopubNativeAd(Context context) {
        this.mContext = context;
        SharedPreferences sp_adinfo = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
        mopub_adid = sp_adinfo.getString("reader_page_mopubidnativeid", "");
        // When Constant.HOST contains "mcdn", the fixed unit id string replaces the stored one.
        if (Constant.HOST.contains("mcdn")){
            mopub_adid="YOUR_MOPUB_AD_UNIT_ID";
        }
        if (TextUtils.isEmpty(mopub_adid)) return;
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(mopub_adid).build();
        // Built before initialization because the MoPubNative created in the completion callback
        // needs it.
        moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativead) {
                Log.d(TAG + "MoPub", "Native ad has loaded.");
                mopubNativeAd = nativead;
                if (null != loadMopubAdSuccess) {
                    loadMopubAdSuccess.success(mopubNativeAd);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode nativeErrorCode) {
                // A failed MoPub load continues with the next network in the fallback list.
                reloadAdView(context);

            }
        };
        MoPub.initializeSdk(context, sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                // Reads mopub_adid when the callback runs, so a newer call that overwrote the
                // field first changes the id used here.
                moPubNative = new MoPubNative(context, mopub_adid, moPubNativeNetworkListener);
                // Maps the views of mopub_native_ad_layout to the ad's image, icon, title, text,
                // privacy icon and call-to-action.
                ViewBinder viewBinder = new ViewBinder.Builder(R.layout.mopub_native_ad_layout)
                        .mainImageId(R.id.native_ad_main_image)
                        .iconImageId(R.id.native_ad_icon_image)
                        .titleId(R.id.native_ad_title)
                        .textId(R.id.native_ad_text)
                        .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                        .callToActionId(R.id.ad_call_to_action)
                        .build();
                MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
                // The renderer is registered before makeRequest so the loaded ad can be bound to
                // the layout.
                moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
                moPubNative.makeRequest();
            }
        });
    }

}
