/*
 * Reward result popup whose text depends on type and on a reward_type value parsed from the data
 * JSON. show, dismiss and text updates are routed to the thread of the handler returned by
 * mainOwned, so callers can use it from any thread. The constructor first makes sure the calling
 * thread has a Looper. Off the main thread, it then points the Dialog's internal handler at the
 * main thread.
 */
package cn.fenlanix.hw01.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * 激励视频结果提示：type 0 按 reward_type 提示奖励到账，type 1 未看完无奖励。
 * 可在任何线程创建与 show/dismiss：窗口工作都在主线程做。
 */
public class VideoEgoldDialog extends Dialog {
    /**
     * Handler for the thread that does the window work: the main thread, or the constructing
     * thread if the reflective swap failed.
     */
    private final Handler owner;
    private final int type;
    /**
     * Not final, so setData can replace it after the view exists.
     */
    private String data;
    private TextView text;

    public VideoEgoldDialog(Context context, String data, int themeResId, int type) {
        // withLooper has to run before the Dialog constructor, which is why it is called inside
        // the super argument.
        super(withLooper(context), themeResId);
        owner = mainOwned(this);
        this.type = type;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        text = new TextView(getContext());
        // 24 dp converted to pixels; at density 3.0 this is 72 px.
        int pad = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(16);
        text.setTextColor(0xFFFFFFFF);
        text.setBackgroundColor(0xCC000000);
        text.setText(message());
        setContentView(text);
    }

    public void setData(String data) {
        this.data = data;
        owner.post(() -> {
            // text stays null until onCreate runs. An update before then only changes data, and
            // onCreate reads the new value later.
            if (text != null) text.setText(message());
        });
    }

    private String message() {
        // Any type other than 0 gives the no-reward text, whatever data holds.
        if (type != 0) return "未完成观看，无奖励";
        String reward = "";
        try {
            // Null or malformed data throws, and the exception is swallowed, leaving reward empty.
            reward = new JSONObject(data).optString("reward_type");
        } catch (Exception ignored) {
        }
        // Only an exact "coins" value gives the coin message. Anything else, including an empty
        // reward, gives the ad-free message.
        return "coins".equals(reward) ? "金币已到账" : "免广告已生效";
    }

    @Override
    public void show() {
        // On the owner thread the call runs at once; on any other thread it is queued and runs
        // later.
        if (Looper.myLooper() == owner.getLooper()) super.show();
        else owner.post(super::show);
    }

    @Override
    public void dismiss() {
        if (Looper.myLooper() == owner.getLooper()) super.dismiss();
        else owner.post(super::dismiss);
    }

    /**
     * Dialog 的构造要当前线程有 Looper（它建 Handler）；没有就先准备一个
     */
    public static Context withLooper(Context context) {
        // Looper.prepare is called only when the thread has no Looper, because preparing twice on
        // one thread throws.
        if (Looper.myLooper() == null) Looper.prepare();
        return context;
    }

    /**
     * Dialog 内部 Handler 绑在构造线程上，dismiss 会转到那里做窗口工作；非主线程构造时把它换成主线程的。
     * 返回窗口工作所在线程的 Handler（换不成就是构造线程的）。
     */
    public static Handler mainOwned(Dialog dialog) {
        Looper main = Looper.getMainLooper();
        // The main thread needs no swap. After a successful swap, the Dialog's handler and the
        // returned one both use the main looper. On failure, the returned handler uses the current
        // thread's looper, which matches the Dialog's handler that was not swapped.
        if (Looper.myLooper() != main) {
            try {
                Field f = Dialog.class.getDeclaredField("mHandler");
                f.setAccessible(true);
                f.set(dialog, new Handler(main));
            } catch (Exception e) {
                return new Handler(Looper.myLooper());
            }
        }
        return new Handler(main);
    }
}
