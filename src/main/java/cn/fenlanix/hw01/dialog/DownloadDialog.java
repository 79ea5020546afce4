/*
 * Shows a bottom sheet with two download choices for a book: the free first chapters or the whole
 * book, plus a cancel row. The five-argument constructor inflates the layout and builds both
 * labels from the order data and the locally stored download record. The label builders also set
 * the two flags that decide whether each row reacts to taps. A tap either queues the download
 * through DbSeeionHelper or, for a paid full-book download, opens a confirmation dialog that leads
 * to the user center or to a coin deduction request. Server replies are JSON strings with status
 * and message fields, results appear as toasts, and the VIP request drives a loading indicator
 * through CallBack.
 */
package cn.fenlanix.hw01.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.db.DbSeeionHelper;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.BookOrderEntity;
import cn.fenlanix.hw01.entity.DownloadEntity;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.widght.CenterAnimDialog;
import cn.fenlanix.hw01.utils.MyToast;
import cn.fenlanix.hw01.utils.RxUtil;

import io.reactivex.functions.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the constructor taking a theme, order, book and callback builds the content. The other two
 * leave the view fields null unless initDownloadDialog is called later.
 */
public class DownloadDialog extends Dialog {
    private LinearLayout firstLT;
    private LinearLayout allLt;
    private TextView firstItemText;
    private TextView secondItemText;
    private Context mContext;
    /**
     * Starts true and is rewritten by firstItemShowString on every label build.
     * secondItemShowString can also clear it when a full-book record exists.
     */
    private boolean firstItemClickStatus=true;
    /**
     * Set by secondItemShowString; it is false whenever there is no order data.
     */
    private boolean secondItemClickStatus=true;
    private TextView second_sub_item;
    private BookOrderEntity bookOrderEntity;
    /**
     * Kept in a field so the deduction reply handler can dismiss the confirmation that started the
     * request.
     */
    private CenterAnimDialog centerAnimDialog;
    private CallBack callBack;
    /**
     * Book title placed in the paid-download confirmation message; set by initDownloadDialog.
     */
    private String bookName;
    private BookEntity bookEntity;
    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the dialog. handleMessage adds nothing, and the handler is used only to post toast runnables
     * onto that thread.
     */
    private Handler downloadDialogHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Both label builders must run before the colour checks, because they set the flags and
     * secondItemShowString can clear the first flag as well. For example, a stored record with
     * onlyfree 0 and status 1 leaves both rows grey and hides the cost line. If the views were
     * never inflated, the first setText throws, the exception is printed, and only the field
     * assignment takes effect.
     */
    public void setBookOrderEntity(BookOrderEntity bookOrderEntity) {
        this.bookOrderEntity=bookOrderEntity;
        try{
            firstItemText.setText(firstItemShowString(bookOrderEntity));
            secondItemText.setText(secondItemShowString(bookOrderEntity));
            second_sub_item.setText(subItemString(bookOrderEntity));
            if(!firstItemClickStatus){
                firstItemText.setTextColor(mContext.getResources().getColor(R.color.downlod_un_select_text_color));
            }else{
                firstItemText.setTextColor(mContext.getResources().getColor(R.color.download_select_text_color));
            }
            if(!secondItemClickStatus){
                secondItemText.setTextColor(mContext.getResources().getColor(R.color.downlod_un_select_text_color));
                // The cost line is hidden only on this path; initDownloadDialog leaves it visible.
                second_sub_item.setVisibility(View.GONE);
            }else{
                secondItemText.setTextColor(mContext.getResources().getColor(R.color.download_select_text_color));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public DownloadDialog(@NonNull Context context) {
        super(context);
        this.mContext=context;
    }

    public DownloadDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext=context;
    }

    /**
     * The data is stored before initDownloadDialog because the label builders read bookEntity from
     * the field, not from a parameter. The title comes from the book data's name. Appending ""
     * turns a null name into the text null, while a missing book or missing data gives an empty
     * title.
     */
    public DownloadDialog(@NonNull Context context, int themeResId,BookOrderEntity entity,BookEntity bookEntity,CallBack callBack) {
        super(context, themeResId);
        this.mContext=context;
        this.bookOrderEntity=entity;
        this.bookEntity=bookEntity;
        this.callBack=callBack;
        if(bookEntity!=null&&bookEntity.getData()!=null){
            initDownloadDialog(entity,bookEntity.getData().getName()+"");
        }else{
            initDownloadDialog(entity,"");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Fills the labels, colours the rows, and wires the first-chapters, full-book and cancel rows
     * to the shared click listener, then docks the window at the bottom. Label text must be set
     * before the colour checks, since building the labels sets the click flags.
     */
    public void initDownloadDialog(BookOrderEntity bookOrderEntity,String name){
        this.bookName=name;
        LinearLayout linearLayout=(LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.download_dialog,null);
        firstItemText=linearLayout.findViewById(R.id.first_item_tv);
        firstItemText.setText(firstItemShowString(bookOrderEntity));
        secondItemText=linearLayout.findViewById(R.id.second_item_tv);
        secondItemText.setText(secondItemShowString(bookOrderEntity));
        second_sub_item=linearLayout.findViewById(R.id.second_sub_item) ;
        second_sub_item.setText(subItemString(bookOrderEntity));

        firstLT=linearLayout.findViewById(R.id.first_lt);
        allLt=linearLayout.findViewById(R.id.all_item_lt);
        if(!firstItemClickStatus){
            firstItemText.setTextColor(mContext.getResources().getColor(R.color.downlod_un_select_text_color));
        }else{
            firstItemText.setTextColor(mContext.getResources().getColor(R.color.download_select_text_color));
        }
        if(!secondItemClickStatus){
            secondItemText.setTextColor(mContext.getResources().getColor(R.color.downlod_un_select_text_color));
        }else{
            secondItemText.setTextColor(mContext.getResources().getColor(R.color.download_select_text_color));
        }
        LinearLayout cancelLt=linearLayout.findViewById(R.id.download_cancel_lt);
        firstLT.setOnClickListener(new DownloadDialogItemClick());
        allLt.setOnClickListener(new DownloadDialogItemClick());
        cancelLt.setOnClickListener(new DownloadDialogItemClick());
        setContentView(linearLayout);
        setContentView(linearLayout);
        setCanceledOnTouchOutside(true); //设置屏幕外点击是否可以取消对话框
        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM); //显示的位置
        dialogWindow.setWindowAnimations(R.style.dialogstyle); //动画 样式
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; //x轴移动
        lp.y = 0;
        //设置宽高
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels; //全屏 宽
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT; //高 包裹 内容
        // measure(0,0) passes the MeasureSpec value 0, which is UNSPECIFIED in both directions, so
        // the layout reports its natural height. That measured height then replaces the
        // WRAP_CONTENT set just above.
        linearLayout.measure(0,0);
        lp.height = linearLayout.getMeasuredHeight();
        lp.alpha = 9.0f; //透明度
        dialogWindow.setAttributes(lp); //应用 更改
    }
    /**
     * With no order, the label is empty and the row is enabled. With no stored record, the label
     * offers the free chapter count and the row is enabled; for example, a count of 20 gives
     * 下载前20章节. A record with onlyfree 1 disables the row, showing in-progress text for status 0
     * and done text for status 1. Any other record leaves the offer enabled here, though
     * secondItemShowString may disable it afterwards.
     */
    private String firstItemShowString(BookOrderEntity bookOrderEntity){
        String resultString="";
        if(bookOrderEntity==null){
            firstItemClickStatus=true;
            resultString+="";
        }else{
            // The record is looked up by the book's site ID, so both bookEntity and its data are
            // needed. If either is missing, the case is treated as having no record.
            DownloadEntity downloadEntity= bookEntity==null||bookEntity.getData()==null ? null : DbSeeionHelper.getInstance().getDownLoadEntity(bookEntity.getData().getSiteBookID());
            if(downloadEntity==null){
                firstItemClickStatus=true;
                resultString="下载前"+bookOrderEntity.getFree_chapter_count()+"章节";
            }else{
                if(downloadEntity.getOnlyfree()==1&&downloadEntity.getStatus()==0){
                    firstItemClickStatus=false;
                    resultString="正在下载前"+bookOrderEntity.getFree_chapter_count()+"章节";
                }else if(downloadEntity.getOnlyfree()==1&&downloadEntity.getStatus()==1){
                    firstItemClickStatus=false;
                    resultString="前"+bookOrderEntity.getFree_chapter_count()+"章节已下载";
                }else{
                    firstItemClickStatus=true;
                    resultString="下载前"+bookOrderEntity.getFree_chapter_count()+"章节";
                }
            }
        }
        return resultString;
    }

    /**
     * With no order, the label is empty and the row is disabled. With no record, or a record whose
     * onlyfree is not 0, the row is enabled. A record with onlyfree 0 and status 0 or 1 disables
     * both rows. This method must run after firstItemShowString, or that method's own assignment
     * would undo the clearing of the first flag.
     */
    private String secondItemShowString(BookOrderEntity bookOrderEntity){
        String resultString="";
        if(bookOrderEntity==null){
            secondItemClickStatus=false;
            resultString+="";
        }else{
            DownloadEntity downloadEntity= bookEntity==null||bookEntity.getData()==null ? null : DbSeeionHelper.getInstance().getDownLoadEntity(bookEntity.getData().getSiteBookID());
            if(downloadEntity==null){
                secondItemClickStatus=true;
                resultString="下载全部章节";
            }else{
                if(downloadEntity.getOnlyfree()==0&&downloadEntity.getStatus()==0){
                    firstItemClickStatus=false;
                    secondItemClickStatus=false;
                    resultString="正在下载全部章节";
                }else if(downloadEntity.getOnlyfree()==0&&downloadEntity.getStatus()==1){
                    firstItemClickStatus=false;
                    secondItemClickStatus=false;
                    resultString="已下载全部章节";
                }else{
                    secondItemClickStatus=true;
                    resultString="下载全部章节";
                }
            }
        }
        return resultString;
    }

    /**
     * With a download count of exactly 0, the line shows the cost from need_total_money; for
     * example, 50 gives 需要花费50金币. Any other count, including a negative one, is shown as
     * remaining; for example, 3 gives 剩余下载次数:3. The line is empty when there is no order.
     */
    private String subItemString(BookOrderEntity bookOrderEntity){
        String resultString="";
        if(bookOrderEntity==null){
            resultString="";
        }else{
            if(bookOrderEntity.getHave_download_num()==0){
                resultString="需要花费"+bookOrderEntity.getNeed_total_money()+"金币";
            }else{
                resultString="剩余下载次数:"+bookOrderEntity.getHave_download_num();
            }
        }
        return resultString;
    }




    /**
     * Dispatches on the tapped view's id and reads the flags and order data at tap time. A later
     * setBookOrderEntity therefore changes what taps do.
     */
    class DownloadDialogItemClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.first_lt:
                    // A row showing in-progress or done text ignores taps and leaves the dialog
                    // open.
                    if(!firstItemClickStatus){
                        return;
                    }
                    MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("已添加到后台下载列表"));
                    // Passes true here, where both full-book paths pass false.
                    DbSeeionHelper.getInstance().addToDownloadDb(bookEntity,true,0);
                    DownloadDialog.this.dismiss();
                    break;
                case R.id.download_cancel_lt:
                    DownloadDialog.this.dismiss();
                    break;
                // Shows the loading indicator through callBack before the request. sendVipRecharge
                // hides it again on each reply path.
                case R.id.vip_lt:
                    callBack.showLoadding();
                    sendVipRecharge();
                    break;
                case R.id.all_item_lt:
                    // Non-VIP users get a toast and the dialog stays open. The enabled check comes
                    // after it, so they see the toast even when the item is disabled. With no order
                    // data the item is disabled and the tap does nothing.
                    if(bookOrderEntity!=null&&bookOrderEntity.getIs_vip()==0){
                        MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("对不起，不能下载全部章节"));
                        return;
                    }
                    if(!secondItemClickStatus){
                        return;
                    }
                    // A positive remaining count queues the whole book at once without payment and
                    // returns. A count of zero or less closes this sheet and continues to the paid
                    // confirmation below.
                    if(bookOrderEntity.getHave_download_num()<=0){
                        DownloadDialog.this.dismiss();
                    }else{
                        MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("已添加到后台下载列表"));
                        DbSeeionHelper.getInstance().addToDownloadDb(bookEntity,false,0);
                        DownloadDialog.this.dismiss();
                        return;
                    }
                    String message="";
                    String yesString="";
                    // For example, a need of 50 against a balance of 30 gives the
                    // insufficient-coins message with 赚金币 as the button. A need of 50 against 80
                    // gives a message naming 50 coins and the book title.
                    if(bookOrderEntity.getNeed_total_money()>bookOrderEntity.getUser_money()){
                        message= "抱歉,您的金币不足,快去赚金币吧";
                        yesString="赚金币";
                    }else{
                        message= "需要使用"+bookOrderEntity.getNeed_total_money()+"金币下载书籍《"+bookName+"》";
                        yesString="立即下载";
                    }
                    centerAnimDialog=new CenterAnimDialog(getContext());
                    centerAnimDialog.setMessage(message);
                    centerAnimDialog.setYesString(yesString);
                    centerAnimDialog.setClickListener(new CenterAnimDialog.CenterAimDialogLisener() {
                        @Override
                        public void confirmListneer() {
                            // The comparison is repeated with the values present when confirm is
                            // pressed. Too few coins opens the user center through
                            // Tools.openBroActivity; otherwise the deduction request is sent.
                            if(bookOrderEntity.getNeed_total_money()>bookOrderEntity.getUser_money()){
                                Tools.openBroActivity(mContext,"usercenter");
                            }else{
                                clientDownloadCutMoney();
                            }
                        }
                    });
                    centerAnimDialog.show();
                    break;
            }
        }
    }

    /**
     * An empty reply shows a failure toast. Status 0 shows the server's message and, if the
     * optional url field equals usercenter, opens HomeActivity on tab 3. Any other status shows a
     * fixed success toast. A missing status or message field raises JSONException, which shows the
     * network failure toast; loading is dismissed in every one of these cases.
     */
    @SuppressLint("CheckResult")
    public void sendVipRecharge() {
        RetrofitWithStringHelper.getService()
                .vipRecharge()
                .doOnSuccess(new Consumer<String>(){

                    @Override
                    public void accept(String s) throws Exception {

                    }
                })
                .compose(RxUtil::toSimpleSingle)
                .subscribe(responseRecharge -> {
                    if(responseRecharge==null||responseRecharge.length()==0){
                        // Toasts are posted through downloadDialogHandler so they run on the
                        // thread that built the dialog.
                        downloadDialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("数据获取失败"));
                            }
                        });
                        callBack.dissmissLoadding();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(responseRecharge);
                        int status=jsonObject.getInt("status");
                        String message= jsonObject.getString("message");
                        if(status==0){
                            downloadDialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage(message));
                                }
                            });
                            String url="";
                            // The url field is optional; when it is missing, url stays empty and
                            // no navigation happens.
                            try{
                                url=jsonObject.getString("url");
                            }catch(Exception e){

                            }
                            callBack.dissmissLoadding();
                            if(!TextUtils.isEmpty(url)) {
                               if(url.equals("usercenter")){
                                   // CLEAR_TOP together with SINGLE_TOP removes the activities
                                   // above an existing HomeActivity and hands it this intent
                                   // instead of creating another instance. The tab extra selects
                                   // tab 3.
                                   Intent intent = new Intent(mContext, HomeActivity.class);
                                   intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                   intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                   Bundle bundle=new Bundle();
                                   bundle.putInt("tab",3);
                                   intent.putExtras(bundle);
                                   mContext.startActivity(intent);
                               }
                            }
                        }else{
                            downloadDialogHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("操作成功"));
                                }
                            });
                            callBack.dissmissLoadding();
                            return;
                        }


                    } catch (JSONException e) {
                        downloadDialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("网络连接失败"));
                            }
                        });
                        callBack.dissmissLoadding();
                        e.printStackTrace();
                    }

                }, throwable -> {
                    if(callBack!=null) {
                        callBack.dissmissLoadding();
                    }
                });
    }
    /**
     * Sent after the user confirms a paid full-book download, and the confirmation is dismissed as
     * soon as any reply arrives. An empty reply shows a retry toast. An unparseable reply or
     * missing fields return silently. Status 0 shows the server's message. Any other status queues
     * the whole book with false, the same as the free-count path. Toasts here are shown directly
     * rather than through the handler.
     */
    @SuppressLint("CheckResult")
    private void clientDownloadCutMoney() {
        RetrofitWithStringHelper.getService()
                .clientDownloadDeuctMoney()
                .doOnSuccess(new Consumer<String>(){
                    @Override
                    public void accept(String s) throws Exception {

                    }
                })
                .compose(RxUtil::toSimpleSingle)
                .subscribe(response -> {
                    if(centerAnimDialog!=null){
                        centerAnimDialog.dismiss();
                    }
                    if(response==null||response.length()==0){
                        downloadDialogHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                MyToast.showShortToast(mContext, Tools.convertToCurrentLanguage("下载失败,请重试"));
                            }
                        });
                        return;
                    }
                    // These defaults are never read after a parse failure, because that branch
                    // returns first.
                    int status=0;
                    String message="";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        status = jsonObject.getInt("status");
                        message= jsonObject.getString("message");
                    } catch (Exception e) {
                        if(centerAnimDialog!=null){
                            centerAnimDialog.dismiss();
                        }
                        return;
                    }
                    if(status==0){
                        if(centerAnimDialog!=null){
                            centerAnimDialog.dismiss();
                        }
                        MyToast.showShortToast(mContext,Tools.convertToCurrentLanguage(message));
                        return;
                    }else{
                        MyToast.showShortToast(mContext,Tools.convertToCurrentLanguage("已添加到后台下载列表"));
                        DbSeeionHelper.getInstance().addToDownloadDb(bookEntity,false,0);
                        return;
                    }

                }, throwable -> {
                    if(callBack!=null) {
                        callBack.dissmissLoadding();
                    }
                });
    }

    /**
     * Lets the host show a loading indicator when the VIP row is tapped and hide it after each
     * reply path of sendVipRecharge and after a failed deduction request.
     */
    public interface CallBack{

        void showLoadding();
        void dissmissLoadding();

    }
}
