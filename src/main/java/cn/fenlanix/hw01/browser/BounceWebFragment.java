/*
 * Hosts an AgentWeb WebView in a plain FrameLayout and loads the page named by the "url" argument.
 * onViewCreated reads paramKey and sex from the arguments, builds AgentWeb with the layout from
 * getWebLayout and a PageClient, passes AgentWeb's parent layout to addBGChild, posts the first
 * loadPage and subscribes to WebRefesh events to reload. PageClient records the URL when a page
 * starts and, on finish or error, calls pageDone, which reports the refresh as done through
 * smartRefreshLayoutRefreshdone and posts WebLoadSuccess on the RxBus. Subclasses change behaviour
 * through getUrl, getWebLayout, addBGChild and smartRefreshLayoutRefreshdone.
 */
package cn.fenlanix.hw01.browser;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.fenlanix.hw01.event.Event;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.RxBus;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.IWebLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 网页Fragment基类：用AgentWeb在getWebLayout()里显示参数"url"的页面
 */
public class BounceWebFragment extends Fragment {

    protected String TAG = getClass().getSimpleName();
    protected AgentWeb mAgentWeb;
    /**
     * Replaced by the argument list when one is given, otherwise left empty, so it is never null
     * after onViewCreated.
     */
    protected List<String> paramKey = new ArrayList<>();
    protected String sex;
    protected String online_url;
    protected boolean isFirstload = true; // 第一次加载完成前为true
    protected volatile String pageUrl; // 正在显示的页面(JS接口线程读取)
    /**
     * Holds the WebRefesh subscription; cleared in onDestroyView so events stop reaching this
     * fragment once its view is gone.
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();

    public static BounceWebFragment getInstance(Bundle bundle) {
        BounceWebFragment fragment = new BounceWebFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getUrl() {
        // null when there are no arguments or no "url" key; loadPage then does nothing.
        return getArguments() == null ? null : getArguments().getString("url");
    }

    protected IWebLayout getWebLayout() {
        return new WebLayout(getActivity());
    }

    protected void addBGChild(FrameLayout bgLayout) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty container: onViewCreated casts it to FrameLayout and AgentWeb places its own
        // layout inside.
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            if (args.getStringArrayList("paramKey") != null) {
                paramKey = args.getStringArrayList("paramKey");
            }
            sex = args.getString("sex");
        }
        online_url = getUrl();
        // go(null) starts AgentWeb without a URL; the first real load comes from the posted
        // loadPage.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent((FrameLayout) view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .setWebLayout(getWebLayout())
                .setWebViewClient(new PageClient())
                .createAgentWeb()
                .ready()
                .go(null);
        addBGChild(mAgentWeb.getWebCreator().getWebParentLayout());
        // 子类(SmartRefreshWebFragment)在super.onViewCreated返回后才添加"HongshuJs"等JS接口，
        // 而WebView的JS接口要到下一次加载才生效，所以首个页面推迟一条消息再加载。
        view.post(this::loadPage);
        // 登录状态变化后刷新页面
        disposables.add(RxBus.getInstance().toObservable(Event.WebRefesh.class)
                .subscribe(e -> AppUtils.runOnUI(this::loadPage), Throwable::printStackTrace));
    }

    /** 重新加载getUrl()(子类可让它带上新的会话参数) */
    protected void loadPage() {
        String url = getUrl();
        // Skips the load before AgentWeb exists, after the view is destroyed (getView is null), or
        // without a URL, e.g. when a WebRefesh event is handled late.
        if (mAgentWeb == null || getView() == null || url == null) return;
        // Set before loading so the onPageFinished that follows is treated as the end of a fresh
        // load.
        isFirstload = true;
        mAgentWeb.getWebCreator().getWebView().loadUrl(url);
    }

    public void smartRefreshLayoutRefreshdone(String url) {
        // The base version only clears isFirstload; subclasses override it to end their refresh,
        // receiving the address pageDone picks.
        isFirstload = false;
    }

    @Override
    public void onDestroyView() {
        // Disposed first so no further refresh event schedules a reload for this view; loadPage
        // also checks getView.
        disposables.clear();
        if (mAgentWeb != null) {
            mAgentWeb.getWebCreator().getWebView().stopLoading();
        }
        super.onDestroyView();
    }

    private void pageDone(String url) {
        // WebView callbacks can still arrive after the view is destroyed; in that case nothing is
        // reported.
        if (getView() == null) return;
        // 传getUrl()而非最终地址：重定向后SmartRefreshWebFragment的比较仍成立，刷新圈能结束
        String own = getUrl();
        smartRefreshLayoutRefreshdone(own != null ? own : url);
        RxBus.getInstance().post(new Event.WebLoadSuccess(url));
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pageUrl = url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageDone(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A load error is reported like a finished page, so the refresh ends and
            // WebLoadSuccess is posted either way.
            pageDone(failingUrl);
        }
    }
}
