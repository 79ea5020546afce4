/*
 * Runs the personal-centre screen's network calls and passes parsed results to the attached
 * PersonContact.PersonView. These cover user info, message count, sign-in status, menus, tasks,
 * task rewards, task dialog books, book info and avatar upload. Most services return raw strings
 * that are parsed with Gson or org.json, and a "status" of 0 in a JSON body is treated as "do
 * nothing". The "usercenter" menu follows a show-cache-then-refresh path: getPersonMenuData
 * renders the cached data array, queryServerData fetches a fresh one, getMenuList flattens it into
 * header and item rows, and savePersonMenu stores it for a day. The "userbutton" menu and the task
 * list are cached in full for a day under keys that depend on the device country.
 */
package cn.fenlanix.hw01.ui.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.fenlanix.hw01.api.RetrofitWithGsonHelper;
import cn.fenlanix.hw01.api.RetrofitWithStringHelper;
import cn.fenlanix.hw01.application.MyApplication;
import cn.fenlanix.hw01.base.RxPresenter;
import cn.fenlanix.hw01.entity.BookEntity;
import cn.fenlanix.hw01.entity.CheckPointEntity;
import cn.fenlanix.hw01.entity.PersonMenuEntity;
import cn.fenlanix.hw01.entity.PersonMenuGroupEntity;
import cn.fenlanix.hw01.entity.TaskGetRewardEntity;
import cn.fenlanix.hw01.entity.TaskGoEntity;
import cn.fenlanix.hw01.entity.TaskGroupEntity;
import cn.fenlanix.hw01.entity.TaskListInterfaceEntity;
import cn.fenlanix.hw01.entity.UserEntity;
import cn.fenlanix.hw01.entity.UserMessageEntity;
import cn.fenlanix.hw01.tools.Tools;
import cn.fenlanix.hw01.ui.view.PersonContact;
import cn.fenlanix.hw01.utils.ACache;
import cn.fenlanix.hw01.utils.HttpUtils;
import cn.fenlanix.hw01.utils.RxUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人中心P
 */
public class PersonPresenter extends RxPresenter<PersonContact.PersonView> implements PersonContact.PersonPresenter<PersonContact.PersonView> {

    public static final String SHARE_PERSON_MENU_REQUEST_KEY = "person_menu_request";
    /**
     * ACache key for the "usercenter" menu's data array, not the whole response. savePersonMenu
     * writes it; readCachePersonMenu and getPersonMenuData read it.
     */
    public static final String PERSON_MENU_LIST_FILENAME = "person_menu";

    /**
     * 获取个人信息
     */
    @Override
    public void getUserInfo() {
        addDisposable(
                RetrofitWithStringHelper.getService().checkUserCode()
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                                    // An empty response is dropped with no callback, so the view
                                    // keeps whatever it showed before.
                                    if (!TextUtils.isEmpty(s)) {
                                        try {
                                            // Pretty printing and HTML escaping only affect how
                                            // Gson writes JSON, so these options make no
                                            // difference to the fromJson call below.
                                            Gson gson = new GsonBuilder()
                                                    .setPrettyPrinting()
                                                    .disableHtmlEscaping()
                                                    .create();
                                            UserEntity entity
                                                    = gson.fromJson(s, new TypeToken<UserEntity>() {
                                            }.getType());
                                            if (null != mView) {
                                                mView.getUserInfo(entity);
                                            }
                                        } catch (Exception e) {
                                            // Parse failures are written to stdout and the view is
                                            // not notified.
                                            System.out.println("PersonPresenter" + "个人中心数据解析异常" + e.toString());
                                        }
                                    }
                                }
                                , throwable -> {
                                    throwable.printStackTrace();
                                })
        );
    }

    /**
     * 获取消息条数
     */
    @Override
    public void getUserMessage() {
        // Only JsonSyntaxException is caught around parsing; an empty body produces no callback.
        addDisposable(
                RetrofitWithStringHelper.getService().getUserMsgNum()
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    UserMessageEntity entity
                                            = new Gson().fromJson(s, new TypeToken<UserMessageEntity>() {
                                    }.getType());
                                    if (null != mView) {
                                        mView.getMessageNumber(entity);
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        })
        );
    }

    /**
     * 获取签到状态
     */
    @Override
    public void getUserSignInStatus() {
        // Without a device id nothing is requested and the view receives no sign-in status at all.
        if (MyApplication.mDeviceId == null) {
            return;
        }
        addDisposable(
                RetrofitWithStringHelper.getService().newandroidrequest(MyApplication.mDeviceId)
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                            if (!TextUtils.isEmpty(s)) {
                                // Unlike the neighbouring handlers, this parse is not wrapped in a
                                // try block.
                                CheckPointEntity entity
                                        = new Gson().fromJson(s, new TypeToken<CheckPointEntity>() {
                                }.getType());
                                if (null != mView) {
                                    mView.getUserSignInStatus(entity);
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        })
        );
    }

    /**
     * 读取缓存的个人中心菜单
     */
    @Override
    public void readCachePersonMenu() {
        // Reuses getMenuList, so cached and freshly fetched menus are flattened and shown by the
        // same code. Any ACache or parse exception is printed and nothing is shown.
        ACache aCache = null;
        try {
            aCache = ACache.get(MyApplication.getMyApplication());
            String result = aCache.getAsString(PERSON_MENU_LIST_FILENAME);
            getMenuList(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 解析个人中心菜单并显示
     *
     * @param result
     */
    private void getMenuList(String result) {
        // Covers both a missing cache entry and an empty server array.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        Type type = new TypeToken<List<PersonMenuGroupEntity>>() {
        }.getType();
        // Expects a JSON array of groups, each carrying a "sub" list of PersonMenuEntity items.
        List<PersonMenuGroupEntity> menuEntityList = new Gson().fromJson(result, type);
        List<PersonMenuEntity> groupMenuEntityList = new ArrayList<>();
        if (menuEntityList == null) {
            return;
        }
        for (int i = 0; i < menuEntityList.size(); i++) {
            PersonMenuGroupEntity parent = menuEntityList.get(i);
            // Each group first contributes a header row with blank texts, item_id "header" and
            // item_type "group". For example, groups with 3 and 2 sub-items produce 7 rows:
            // header, 3 items, header, 2 items.
            PersonMenuEntity menuEntity = new PersonMenuEntity();
            menuEntity.setItem_title("");
            menuEntity.setItem_subtitle("");
            menuEntity.setShowRedPoint(false);
            menuEntity.setItem_id("header");
            menuEntity.setItem_target("");
            menuEntity.setItem_icon("");
            menuEntity.setItem_type("group");
            groupMenuEntityList.add(menuEntity);
            // Sub-items are added as the same objects Gson created, with their red-point flag
            // forced to false.
            for (int j = 0; j < parent.getSub().size(); j++) {
                PersonMenuEntity entity;
                entity = parent.getSub().get(j);
                entity.setShowRedPoint(false);
                entity.setShowRedPoint(false);
                groupMenuEntityList.add(entity);
            }
        }
        // Logs the whole JSON at error level before the flattened list is handed to the view.
        Log.e("PersonPresenter", result);
        if (mView != null) {
            mView.getPersonMenuList(groupMenuEntityList);
        }
    }

    /**
     * 上传用户头像
     *
     * @param newIcon
     * @param urlStr
     * @param uri
     */
    @Override
    public void uploadUserIcon(Bitmap newIcon, String urlStr, Uri uri) {
        // Only the bitmap is passed to HttpUtils.uploadIcon. On success the upload result goes to
        // updateUserIcon; on failure the upload dialog is dismissed.
        addDisposable(
                HttpUtils.uploadIcon(newIcon)
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(uploadResult -> {
                                    mView.updateUserIcon(uploadResult);
                                }
                                , throwable -> {
                                    mView.dismissUploadDialog();
                                    throwable.printStackTrace();
                                })
        );
    }

    /**
     * 请求个人中心按钮
     */
    @Override
    public void requestUserButton() {
        Log.e("获取个人中心菜单", "i 就是大祭司大");
        // Requests the "userbutton" menu config. A status of 0 stops the handler before anything
        // is shown or cached.
        addDisposable(RetrofitWithStringHelper.getService().getmenuconfig("userbutton")
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 0) {
                                return;
                            }
                            // A missing or non-array "data" field makes getJSONArray throw a
                            // JSONException, which the outer catch prints.
                            JSONArray array = object.getJSONArray("data");
                            if (array == null) {
                                return;
                            }

                            Type type = new TypeToken<List<PersonMenuGroupEntity>>() {
                            }.getType();
                            // Unlike the "usercenter" menu, these groups reach the view as they
                            // are, without getMenuList's header flattening.
                            List<PersonMenuGroupEntity> menuEntityList = new Gson().fromJson(array.toString(), type);
                            if (menuEntityList == null) {
                                return;
                            }
                            if (mView != null) {
                                mView.requestUserButton(menuEntityList);
                            }
                            // Caching happens after the view is updated and in its own try block,
                            // so a cache failure cannot undo or block what was shown.
                            try {
                                //缓存
                                String hor_menu = "";
                                // Simplified Chinese (country CN) selects the "_jianti" key and
                                // any other country selects "_fanti". The whole response is stored for 86400
                                // s, not just the data array.
                                if (Tools.getCurrentLanguage(MyApplication.getMyApplication()).getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                                    hor_menu = "person_hor_menu" + "_jianti";
                                } else {
                                    hor_menu = "person_hor_menu" + "_fanti";
                                }
                                ACache.get(MyApplication.getMyApplication()).put(hor_menu, s, 86400
                                );
                            } catch (Exception ignored) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    /**
     * 会员免费升级
     */
    @Override
    public void sendVipRecharge() {
        if (mView == null) {
            return;
        }
        // Maps the outcome to one message for the view. Status 0 shows the server's "message"; any
        // other status shows the fixed success text; bad JSON shows the exception message; an
        // empty body shows the failure text. A network error is only printed.
        addDisposable(RetrofitWithStringHelper.getService().vipRecharge()
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject object = new JSONObject(s);
                            if (object.getInt("status") == 0) {
                                mView.vipRechargeResult(object.getString("message"));
                            } else {
                                mView.vipRechargeResult("操作成功");
                            }
                        } catch (JSONException e) {
                            mView.vipRechargeResult(e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        mView.vipRechargeResult("请求失败");
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    /**
     * Formats the current time as year-month-day using the default time zone and locale, with a
     * new formatter on each call.
     */
    public String formatCurrentTime() {
        long currentTimeMillis = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleDateFormat.format(new Date(currentTimeMillis));
    }


    /**
     * 任务列表请求
     */
    @Override
    public void getTaskList() {
        // Status 0 or a null parse ends the handler with no callback and no caching.
        addDisposable(
                RetrofitWithStringHelper.getService().taskclientgetall()
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                            if (!TextUtils.isEmpty(s)) {
                                try {
                                    Type type = new TypeToken<TaskListInterfaceEntity>() {
                                    }.getType();
                                    TaskListInterfaceEntity taskEntityList = new Gson().fromJson(s, type);
                                    if (taskEntityList == null) {
                                        return;
                                    }
                                    if (taskEntityList.getStatus() == 0) {
                                        return;
                                    }
                                    // Index 0 is a placeholder group with an empty name, followed
                                    // by the server's groups in order. For example, 3 groups from
                                    // the server become a 4-entry list.
                                    List<TaskGroupEntity> taskList = new ArrayList<>();
                                    TaskGroupEntity taskEntity = new TaskGroupEntity();
                                    taskEntity.setName("");
                                    taskList.add(taskEntity);
                                    for (int i = 0; i < taskEntityList.getData().size(); i++) {
                                        TaskGroupEntity parent = taskEntityList.getData().get(i);
                                        taskList.add(parent);
                                    }
                                    if (mView != null) {
                                        mView.getTaskSucess(taskList);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Returning here means a response that failed to parse or
                                    // convert is never written to the cache.
                                    return;
                                }
                                // 缓存
                                try {
                                    String task_list = "";
                                    // The same country rule as the button cache:
                                    // "task_list_jianti" for CN, "task_list_fanti" otherwise.
                                    // The raw response is kept for one day and write errors are
                                    // ignored.
                                    if (Tools.getCurrentLanguage(MyApplication.getMyApplication()).getCountry().equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                                        task_list = "task_list" + "_jianti";
                                    } else {
                                        task_list = "task_list" + "_fanti";
                                    }
                                    ACache.get(MyApplication.getMyApplication()).put(task_list, s, 86400
                                    );
                                } catch (Exception ignored) {
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        }));
    }


    /**
     * 弹出模块布局
     *
     * @param taskId
     */
    @Override
    public void getTaskGo(String taskId) {
        // An empty taskId sends nothing. If parsing fails, the view still gets a callback, with a
        // null entity and the same taskId.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        addDisposable(
                RetrofitWithStringHelper.getService().taskgo(taskId)
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                            if (!TextUtils.isEmpty(s)) {
                                Type type = new TypeToken<TaskGoEntity>() {
                                }.getType();
                                try {
                                    TaskGoEntity taskGoEntity = new Gson().fromJson(s, type);
                                    mView.getTaskGoSuccess(taskGoEntity, taskId);
                                } catch (Exception e) {
                                    mView.getTaskGoSuccess(null, taskId);
                                    System.out.println("eeeee->" + e.getMessage());
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        }));
    }

    /**
     * 获取任务完成奖励
     *
     * @param taskId
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void getTaskReward(String taskId) {
        // An empty taskId sends nothing. The parsed reward entity is passed straight to
        // getTaskRewardResult with no status check.
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        addDisposable(
                RetrofitWithStringHelper.getService().taskgetreward(taskId)
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                            if (!TextUtils.isEmpty(s)) {
                                Type type = new TypeToken<TaskGetRewardEntity>() {
                                }.getType();
                                TaskGetRewardEntity taskGetRewardEntity = new Gson().fromJson(s, type);
                                mView.getTaskRewardResult(taskGetRewardEntity);
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        }));
    }

    /**
     * 获取任务弹出窗口书籍
     *
     * @param taskId
     * @param bookType
     * @param bookId
     */
    @SuppressWarnings("Duplicates")
    @Override
    public void getTaskDialog(String taskId, String bookType, String bookId) {
        // All three ids must be non-empty; otherwise no request is made and no callback fires.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(bookType) || TextUtils.isEmpty(bookId)) {
            return;
        }
        // The view is checked only before subscribing; the handlers below call it without a
        // further null check.
        if (mView == null) {
            return;
        }
        addDisposable(RetrofitWithStringHelper.getService().taskgetbook(taskId, bookType, bookId)
                .compose(RxUtil::toSimpleSingle)
                .subscribe(s -> {
                    if (!TextUtils.isEmpty(s)) {
                        Type type = new TypeToken<TaskGoEntity>() {
                        }.getType();
                        try {
                            TaskGoEntity taskGoEntity = new Gson().fromJson(s, type);
                            mView.getTaskDialogBook(taskGoEntity);
                        } catch (Exception e) {
                            mView.getTaskDialogBook(null);
                            System.out.println("换一换返回eeeeee->" + e.getMessage());
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                }));
    }

    /**
     * 获取书本信息
     *
     * @param bookId:书本id
     * @param source:书本来源
     */
    public void getBookInfo(String bookId, final String source) {

        // Requires a non-null bookId; an empty one sends no request.
        if (bookId.length() == 0) {
            return;
        }

        addDisposable(
                RetrofitWithGsonHelper.getService().getBookInfo(bookId)
                        .doOnSuccess(new Consumer<BookEntity>() {
                            @Override
                            public void accept(BookEntity bookEntity) throws Exception {

                            }
                        })
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(bookEntity -> {
                                    try {
                                        // ID is derived by parsing the site book id string. For
                                        // example, "1024" gives 1024. A non-numeric or missing
                                        // value throws and is caught below, so the view gets no
                                        // book info.
                                        bookEntity.getData().ID = Integer.parseInt(bookEntity.getData().getSiteBookID());
                                        if (null != mView) {
                                            mView.getBookInfo(bookEntity, source);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                , throwable -> {
                                    throwable.printStackTrace();
                                })
        );
    }

    /**
     * 获取个人中心菜单列表
     *
     * @param context
     */
    public void getPersonMenuData(final Context context) {
        // When cached menu JSON exists it is shown first. The server request below is then made
        // whether or not the cache existed, so the view can receive the menu twice.
        try {
            String menuStr = ACache.get(MyApplication.getMyApplication()).getAsString(PERSON_MENU_LIST_FILENAME);
            Log.e("个人中心菜", "" + menuStr);
            if (!TextUtils.isEmpty(menuStr)) {
                //如果缓存存在，取出并显示数据
                System.out.println("个人中心菜单当天已经请求了");
                // readCachePersonMenu reads the same cache entry again instead of reusing menuStr.
                readCachePersonMenu();
            }
            //无论缓存是否存在，都请求网络
            System.out.println("个人中心菜单请求了");
            queryServerData(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 从服务器获取个人中心菜单列表
     */
    private void queryServerData(Context context) {
        // Requests the "usercenter" menu config. Status 0, an empty body or an empty data array
        // leaves both the view and the cache unchanged.
        addDisposable(
                RetrofitWithStringHelper.getService().getmenuconfig("usercenter")
                        .compose(RxUtil::toSimpleSingle)
                        .subscribe(s -> {
                                    if (!TextUtils.isEmpty(s)) {
                                        try {
                                            JSONObject object = new JSONObject(s);
                                            if (object.getInt("status") == 0) {
                                                return;
                                            }
                                            JSONArray array = object.getJSONArray("data");
                                            System.out.println(array.toString());
                                            if (array != null && array.length() > 0) {
                                                // The fresh menu is shown before it is saved, so a
                                                // save failure, which the catch below prints, does
                                                // not stop it from being displayed.
                                                getMenuList(array.toString());
                                                savePersonMenu(array.toString());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                , throwable -> {
                                    throwable.printStackTrace();
                                })
        );
    }

    /**
     * 保存个人中心菜单列表
     *
     * @param menuJson
     */
    public void savePersonMenu(String menuJson) throws IOException {
        // Stores the menu's data array for 86400 seconds (one day). Callers must handle the
        // declared IOException; queryServerData does so with its generic catch.
        ACache.get(MyApplication.getMyApplication()).put(PERSON_MENU_LIST_FILENAME, menuJson, 86400);
    }

}
