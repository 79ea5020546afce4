/*
 * Polls the server for advertising settings while the service is alive. startTimer creates a
 * single Timer that requests the advertises payload one minute after start and then every minute.
 * On success, saveAdData copies the ad counts and ad ids into the gdt_ad_info preferences and
 * posts an open or close event on RxBus, and the reported offline version is stored in
 * web_versions. Five seconds later, through AppUtils.runOnUIDelayed, that version is compared with
 * the stored offline version to decide whether OfflineUtils must fetch new router data. onDestroy
 * cancels the Timer.
 */
package cn.fenlanix.hw01.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.entity.Advertises;
import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.offline.OfflineUtils;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.RxBus;
import cn.fenlanix.hw01.utils.RxUtil;

import io.reactivex.functions.Consumer;

import java.util.Timer;
import java.util.TimerTask;

public class RequestVipService extends Service {

	private String routerVersion;
	private String offlineversion;
	/**
	 * One minute in milliseconds, used as both the first delay and the period.
	 */
	private static final long minute = 1000*60;
	private Timer mTimer;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		startTimer();

		return super.onStartCommand(intent, flags, startId);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 定时请求广告接口
	 */
	public void startTimer() {
		// onStartCommand calls this on every start; the null check keeps the service to one Timer
		// until onDestroy clears it.
		if (mTimer == null) {
			Log.e("zzzz","启动了 恩恩恩");
			mTimer = new Timer();
			// The timer task captures this; the service reads "offlineversion" and "routerversion"
			// from this file but never writes them.
			SharedPreferences sharedPreferences= MyApplication.getMyApplication().getSharedPreferences("web_versions", Context.MODE_PRIVATE);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.e("服务请求网络","请求网络");
					// The request is only sent because of the subscribe call at the end; the empty
					// success callback there leaves all the work to doOnSuccess.
					RetrofitWithGsonHelper.getService().getadvertises()
							.doOnSuccess(new Consumer<Advertises>() {
								@Override
								public void accept(final Advertises advertises) throws Exception {
									//保存数据
									saveAdData(advertises);

									// commit writes synchronously before the delayed version check
									// is queued.
									sharedPreferences.edit().putString("onlineversion", advertises.getOffline_ver()).commit();

									AppUtils.runOnUIDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												// A missing key defaults to "1".
												offlineversion=sharedPreferences.getString("offlineversion", "1");
												routerVersion = sharedPreferences.getString("routerversion", "1");
												// For example, a server offline_ver of 3 against a
												// stored 2 calls getrouter, while an equal or lower
												// value does nothing. A value that is not an integer
												// throws NumberFormatException, which the empty
												// catch drops, so no update happens.
												if(Integer.parseInt(""+advertises.getOffline_ver())>Integer.parseInt(offlineversion))
												{
													OfflineUtils instance = OfflineUtils.getInstance(MyApplication.getMyApplication());
													instance.getrouter();
												}

											} catch (Exception e) {
											}
										}
									}, 5000);

								}
							})
							.compose(RxUtil::toSimpleSingle)
							.subscribe(advertises -> {
							}, e -> e.printStackTrace());

				}
			}, minute ,minute);

		}
	}

	public void saveAdData(Advertises advertises){

		// Only a payload with status 1 is saved or changes ad visibility; a null payload or any
		// other status returns and leaves the stored values untouched.
		if(!(advertises!=null&&advertises.getStatus()==1)){
			return ;
		}

		SharedPreferences adSharedPreferencesinfo = MyApplication.getMyApplication().getSharedPreferences("gdt_ad_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor adSharedPreferencesinfoEdit = adSharedPreferencesinfo.edit();
		// All the nested getters share one try. If one section of data is null, the puts made
		// before it are still committed below, and the later keys keep their old values.
		try {
			adSharedPreferencesinfoEdit.putInt("ad_page_number", advertises.getData().getAd_page_number());
			adSharedPreferencesinfoEdit.putInt("adview_ad_number", advertises.getData().getAdview_ad_number());
			adSharedPreferencesinfoEdit.putInt("gdt_ad_number",advertises.getData().getGdt_ad_number());
			adSharedPreferencesinfoEdit.putInt("isAdVip",advertises.getIsAdVip());
			adSharedPreferencesinfoEdit.putInt("fill_page_number",advertises.getData().getFill_page_number());
			adSharedPreferencesinfoEdit.putInt("fill_chapter_number",advertises.getData().getFill_chapter_number());

			/* 广告id 和 banner图*/
			adSharedPreferencesinfoEdit.putString("sp_ad_id", advertises.getData().getSplah().getAdid());//启动页
			adSharedPreferencesinfoEdit.putString("reader_ad_id", advertises.getData().getReader_banner().getAdid());//阅读器-底部banner
			adSharedPreferencesinfoEdit.putString("bookdetail_ad_id",advertises.getData().getBook_detail_adid().getAdid());//详情页长图
			adSharedPreferencesinfoEdit.putString("class_ad_id", advertises.getData().getClass_page().getAdid());//排行榜
			adSharedPreferencesinfoEdit.putString("reader_adid",advertises.getData().getReader_video().getReader_adid());//阅读器-激励视频
			adSharedPreferencesinfoEdit.putString("reader_btnname",advertises.getData().getReader_video().getBtnname());//阅读器-激励视频
			adSharedPreferencesinfoEdit.putString("reward_guize",advertises.getData().getReader_video().getGuize());//阅读器-激励视频
			adSharedPreferencesinfoEdit.putString("reward_sucess",advertises.getData().getReader_video().getReward_sucess());//阅读器-激励视频
			adSharedPreferencesinfoEdit.putString("reader_chaye",advertises.getData().getReader_page().getAdid());//阅读器-插页广告
			adSharedPreferencesinfoEdit.putString("reader_chapter",advertises.getData().getChapter_end().getAdid());//阅读器-章节末
			adSharedPreferencesinfoEdit.putString("person_banner",advertises.getData().getPerson().getAdid());//个人中心-中间
			adSharedPreferencesinfoEdit.putString("full_chaye",advertises.getData().getFull_page().getAdid());//全文阅读插页
			adSharedPreferencesinfoEdit.putString("web_video",advertises.getData().getWeb_video().getWeb_adid());//内置浏览器视频广告
			adSharedPreferencesinfoEdit.putString("taskcenter_adid",advertises.getData().getTaskcenter_banner().getAdid());//任务中心banner
			adSharedPreferencesinfoEdit.putString("reader_video_link_url",advertises.getData().getReader_video().getLink_url());//激励视频 激励视频是否跳转 应用宝

		} catch (Exception e) {
			e.printStackTrace();
		}

		System.out.println("保存数据"+advertises.getIsAdVip());

		adSharedPreferencesinfoEdit.commit();

		// Runs even when the try above failed: isAdVip 0 opens ad views, and any other value
		// closes them.
		if(advertises.getIsAdVip()==0){
			RxBus.getInstance().post(new Event.openAdView());
		}else{
			RxBus.getInstance().post(new Event.closeAdView());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops future polls; a poll that is already running is allowed to finish.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;

			Log.e("服务停止请求网络","请求网络");
		}

	}
}
