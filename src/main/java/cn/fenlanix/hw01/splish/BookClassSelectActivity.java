/*
 * Lets the user pick a reader gender by tapping one of two cards. The tapped card slides toward
 * the centre while the other fades out through one shared animation. The tap then stores a sex
 * flag and default category ids in the "select_class_id_file" preferences, starts a background
 * book import, and after 400 ms opens HomeActivity and finishes. Separately, the presenter hands
 * category data to resolveCategoryData, which preselects categories for the current gender and
 * gives the list to the adapter. The click handlers and saveSelectClassId read mContext and the
 * card fields that configViews assigns, so configViews must run before any tap.
 */
package cn.fenlanix.hw01.splish;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import cn.fenlanix.hw01.R;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.BaseActivity;
import cn.fenlanix.hw01.entity.ListmodulesBean;
import cn.fenlanix.hw01.thread.GeekThreadManager;
import cn.fenlanix.hw01.thread.ThreadPriority;
import cn.fenlanix.hw01.thread.ThreadType;
import cn.fenlanix.hw01.thread.task.GeekThread;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.activity.HomeActivity;
import cn.fenlanix.hw01.ui.adapter.BookClassSelectRecyAdapter;
import cn.fenlanix.hw01.ui.presenter.BookClassSelectPresenter;
import cn.fenlanix.hw01.ui.view.BookClassSelectContact;
import cn.fenlanix.hw01.utils.AppUtils;
import cn.fenlanix.hw01.utils.Utils;

import com.gyf.barlibrary.ImmersionBar;

import java.util.List;

public class BookClassSelectActivity extends BaseActivity<BookClassSelectPresenter> implements BookClassSelectContact.BookClassSelectContactView{

    private LinearLayout mLinearLayout_girl;
    private LinearLayout mLinearLayout_boy;

    private BookClassSelectRecyAdapter adapter;

    private List<ListmodulesBean.DataBean.ContentBean> contentBeanList;
    /**
     * One Animation instance serves both cards, so its end listener has to work out which card it
     * was attached to.
     */
    private Animation alphaOutAnimation;

    @Override
    protected BookClassSelectPresenter initPresenter() {
        return new BookClassSelectPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_book_class_select;
    }



    @Override
    protected void initData() {

    }

    /**
     * Assigned in configViews and read by the click handlers and saveSelectClassId; before
     * configViews runs it is null.
     */
    private Context mContext;
    @Override
    protected void configViews() {
        mContext = this;
        adapter = new BookClassSelectRecyAdapter(this);

        // Any failure here is only printed, so the rest of the view setup still runs.
        try {
            ImmersionBar.setTitleBar(this, getView(R.id.line));
        } catch (Exception e) {
            e.printStackTrace();
        }


        mLinearLayout_boy = getView(R.id.boy_select);
        mLinearLayout_girl = getView(R.id.girl_select);

        alphaOutAnimation = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
        alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The boy card's current animation is compared by identity with the shared one; if
                // it is not the boy card's, the girl card is assumed. Setting INVISIBLE lets the
                // visibility checks in the click handlers treat the faded card as gone.
                if(mLinearLayout_boy.getAnimation() == alphaOutAnimation){
                    mLinearLayout_boy.setVisibility(View.INVISIBLE);
                }else{
                    mLinearLayout_girl.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        getView(R.id.boy_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade is skipped once the girl card is no longer VISIBLE, so a repeated tap
                // does not replay it.
                if(mLinearLayout_girl.getVisibility() == View.VISIBLE){
                    mLinearLayout_girl.startAnimation(alphaOutAnimation);
                }
                slideRight(mLinearLayout_boy);
                Tools.saveSexFlag(BookClassSelectActivity.this, "nan");
                // The import runs on a worker thread with the application context; navigation
                // below does not wait for it to finish.
                GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
                    @Override
                    public void run() {
                        super.run();
                        Tools.importBook(MyApplication.getMyApplication(),null);
                    }
                }, ThreadType.NORMAL_THREAD);
                // Three separate editors each apply one key. The per-gender keys get the same
                // values in both handlers, so only select_class_id differs between a boy tap
                // ("1,3") and a girl tap ("9,8").
                SharedPreferences select_class_id_file = mContext.getSharedPreferences("select_class_id_file", MODE_PRIVATE);
                select_class_id_file.edit().putString("select_class_id","1,3").apply();
                select_class_id_file.edit().putString("nan_select_class_id","1,3").apply();
                select_class_id_file.edit().putString("nv_select_class_id","9,8").apply();
                // The 400 ms delay equals the slide duration, so HomeActivity starts once the card
                // has moved; finish drops this screen so Back does not return to it.
                AppUtils.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BookClassSelectActivity.this,HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },400);
            }
        });
        getView(R.id.girl_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the boy handler, except the flag is saved before the fade starts and the
                // card slides left.
                Tools.saveSexFlag(BookClassSelectActivity.this, "nv");
                if(mLinearLayout_boy.getVisibility() == View.VISIBLE){
                    mLinearLayout_boy.startAnimation(alphaOutAnimation);
                }
                slideLeft(mLinearLayout_girl);
                GeekThreadManager.getInstance().execute(new GeekThread(ThreadPriority.NORMAL) {
                    @Override
                    public void run() {
                        super.run();
                        Tools.importBook(MyApplication.getMyApplication(),null);
                    }
                }, ThreadType.NORMAL_THREAD);
                SharedPreferences select_class_id_file = mContext.getSharedPreferences("select_class_id_file", MODE_PRIVATE);
                select_class_id_file.edit().putString("select_class_id","9,8").apply();
                select_class_id_file.edit().putString("nv_select_class_id","9,8").apply();
                select_class_id_file.edit().putString("nan_select_class_id","1,3").apply();
                AppUtils.runOnUIDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(BookClassSelectActivity.this,HomeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                },400);
            }
        });
    }

    /**
     * 解析返回的数据，将其显示在界面上
     * @param response
     */
    @Override
    public void resolveCategoryData(ListmodulesBean response) {
        if(response == null){
            return;
        }
        // A null response or empty data list leaves contentBeanList and the adapter untouched.
        if(response.getData() == null || response.getData().size() == 0){
            //暂无更多数据
            return;
        }
        //直接取第一个
        contentBeanList = response.getData().get(0).getContent();
        // Ids 8 and 9 are preselected for a non-boy reader and 1 and 3 for a boy, matching the ids
        // the click handlers write. Every other item is set false, clearing older flags. Example:
        // class ids [1,2,3,8] for a boy give true,false,true,false.
        if(!Tools.isCurrentBoy()){
            for (int i = 0; i < contentBeanList.size(); i++) {
                ListmodulesBean.DataBean.ContentBean contentBean = contentBeanList.get(i);
                if(contentBean.getClassid() == 9 || contentBean.getClassid() == 8){
                    contentBean.setSelect(true);
                }else{
                    contentBean.setSelect(false);
                }
            }
        }else{
            for (int i = 0; i < contentBeanList.size(); i++) {
                ListmodulesBean.DataBean.ContentBean contentBean = contentBeanList.get(i);
                if(contentBean.getClassid() == 1 || contentBean.getClassid() == 3){
                    contentBean.setSelect(true);
                }else{
                    contentBean.setSelect(false);
                }
            }
        }
        adapter.setBookClassEntities(contentBeanList);
    }

    /**
     * Animates from the current translationX, so a second tap starts from wherever the card
     * already is. Width is the screen width less 40 dp in pixels, and the target is width/2 −
     * width/4 with integer division. Example: 1080 px and a dip2px result of 120 give 960, then
     * 480 − 240 = 240 px right.
     */
    private void slideRight(View view){
        float currentTranslationX=view.getTranslationX();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels-Utils.dip2px(this,40);
        Log.i("", "slideRight: "+currentTranslationX);
        Log.i("", "slideRight: "+screenWidth);
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX",currentTranslationX,(screenWidth/2-(screenWidth/4)));
        oa.setDuration(400);
        oa.start();
    }
    /**
     * Same arithmetic as slideRight but with a negated target; for 960 px the card ends at −240
     * px. The log tags still read "slideRight".
     */
    private void slideLeft(View view){
        float currentTranslationX=view.getTranslationX();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels-Utils.dip2px(this,40);
        Log.i("", "slideRight: "+currentTranslationX);
        Log.i("", "slideRight: "+screenWidth);
        ObjectAnimator oa = ObjectAnimator.ofFloat(view, "translationX",currentTranslationX,-(screenWidth/2-(screenWidth/4)));
        oa.setDuration(400);
        oa.start();
    }

    /**
     * Counts items whose select flag is true; a null list counts as 0 and an empty list also gives
     * 0.
     */
    private int getSelectedNumber(List<ListmodulesBean.DataBean.ContentBean> selectList){
        if(selectList == null){
            return 0;
        }
        int selectNumber = 0;
        for (int i = 0; i < selectList.size(); i++) {
            ListmodulesBean.DataBean.ContentBean contentBean = selectList.get(i);
            if(contentBean.isSelect()){
                selectNumber++;
            }
        }
        return selectNumber;
    }

    /**
     * Joins the selected class ids with a trailing comma, so ids 1 and 3 give "1,3,", unlike the
     * "1,3" written by the click handlers. With nothing selected an empty string is stored; a null
     * list writes nothing.
     */
    private void saveSelectClassId(List<ListmodulesBean.DataBean.ContentBean> selectList){
        if(selectList == null){
            return;
        }
        String select_id = "";
        for (int i = 0; i < selectList.size(); i++) {
            ListmodulesBean.DataBean.ContentBean contentBean = selectList.get(i);
            if(contentBean.isSelect()){
                select_id = select_id + contentBean.getClassid()+",";
            }
        }
        SharedPreferences select_class_id_file = mContext.getSharedPreferences("select_class_id_file", MODE_PRIVATE);
        select_class_id_file.edit().putString("select_class_id",select_id).apply();
    }
    /**
     * Pads every item by the same pixel offset on all four sides. Both constructors are private,
     * so only code inside the activity can create one.
     */
    public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {
        private int mItemOffset;

        private ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        private ItemOffsetDecoration(@NonNull Context context, @DimenRes int itemOffsetId) {
            // The dimension resource is converted to whole pixels for the current screen density
            // before it is stored.
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Each neighbour adds its own offset, so two adjacent items end up 2 × mItemOffset
            // apart; an offset of 8 px gives a 16 px gap.
            outRect.set(mItemOffset, mItemOffset, mItemOffset, mItemOffset);
        }
    }

    private class ViewOnClick implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            view.getId();
        }
    }
}
