// Small working replacement for AgentWeb 4.0.x (not served): builds the WebView into a parent and loads pages.
// with(fragment).setAgentWebParent(..).setWebLayout(..).setWebViewClient(..).createAgentWeb().ready().go(url).
package com.just.agentweb;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public final class AgentWeb {
    private final WebCreator webCreator;
    private final JsInterfaceHolder jsInterfaceHolder;

    private AgentWeb(WebCreator webCreator) {
        this.webCreator = webCreator;
        this.jsInterfaceHolder = new JsInterfaceHolder(webCreator.webView);
    }

    public static AgentBuilder with(Fragment fragment) {
        return new AgentBuilder(fragment.getActivity());
    }

    public WebCreator getWebCreator() {
        return webCreator;
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return jsInterfaceHolder;
    }

    public static final class AgentBuilder {
        private final Context context;
        private ViewGroup parent;
        private ViewGroup.LayoutParams layoutParams;
        private IWebLayout<?, ?> webLayout;
        private WebViewClient webViewClient;

        AgentBuilder(Context context) {
            this.context = context;
        }

        public AgentBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.layoutParams = lp;
            return this;
        }

        public AgentBuilder setWebLayout(IWebLayout webLayout) {
            this.webLayout = webLayout;
            return this;
        }

        public AgentBuilder setWebViewClient(WebViewClient client) {
            this.webViewClient = client;
            return this;
        }

        /** Frame (the web parent) <- the web layout (or a plain WebView); frame added to the parent. */
        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(context);
            WebView webView = webLayout == null ? null : webLayout.getWebView();
            View content = webLayout == null ? null : webLayout.getLayout();
            if (webView == null) {
                webView = new WebView(context);
                if (content == null) content = webView;
                else ((ViewGroup) content).addView(webView, -1, -1);
            }
            frame.addView(content, -1, -1);
            if (parent != null) parent.addView(frame, layoutParams);
            // Only JavaScript and DOM storage are switched on, whereas the library's default
            // settings also change the cache mode, zoom, file access and more.
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            if (webViewClient != null) webView.setWebViewClient(webViewClient);
            return new PreAgentWeb(new AgentWeb(new WebCreator(frame, webView)));
        }
    }

    public static final class PreAgentWeb {
        private final AgentWeb agentWeb;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        public PreAgentWeb ready() {
            return this;
        }

        /** Loads url (nothing for an empty one) and hands back the AgentWeb. */
        public AgentWeb go(String url) {
            if (!TextUtils.isEmpty(url)) agentWeb.webCreator.webView.loadUrl(url);
            return agentWeb;
        }
    }

    public static final class WebCreator {
        private final FrameLayout webParentLayout;
        private final WebView webView;

        WebCreator(FrameLayout webParentLayout, WebView webView) {
            this.webParentLayout = webParentLayout;
            this.webView = webView;
        }

        public WebView getWebView() {
            return webView;
        }

        public FrameLayout getWebParentLayout() {
            return webParentLayout;
        }
    }

    public static final class JsInterfaceHolder {
        private final WebView webView;

        JsInterfaceHolder(WebView webView) {
            this.webView = webView;
        }

        public JsInterfaceHolder addJavaObject(String name, Object object) {
            // The object is added without checks; the library first checks that it has methods
            // annotated with JavascriptInterface and throws otherwise.
            webView.addJavascriptInterface(object, name);
            return this;
        }
    }
}
