/*
 * Hosts the app's four-tab main screen. onCreate posts an ongoing notification, creates one Intent
 * per tab and starts an UpdateTask. It then registers the tabs with the TabHost, wires the custom
 * bottom bar, and applies an optional start tab taken from the "result" extra. The bottom bar is a
 * separate set of RelativeLayout and TextView pairs: changeRadioColor restyles it, and then
 * onClick or resultIntent switches the TabHost by tag, so the bar and the tabs are kept in step by
 * hand. The back key either opens HuangjiHomePageActivity or shows an exit dialog guarded by flag,
 * and the preference helpers all use the private "jj_dj" file.
 */
package com.alvilix.manggdj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.utils.UpdateTask;
import com.tencent.mm.sdk.platformtools.Log;

/**
 * MainActivity.java 主界面
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class MainActivity extends TabActivity implements View.OnClickListener {
    /**
     * Assigned in setupIntent, so resultIntent and onClick depend on setupIntent having run first.
     */
    TabHost tabHost;
    /**
     * Content intents for tab_1 to tab_4 in that order; they must exist before setupIntent passes
     * them to buildTabSpec.
     */
    private Intent intent1, intent2, intent3, intent4;
    /**
     * Bottom bar labels in tab order; their text color and top icon show which item is selected.
     */
    private TextView tv1, tv2, tv3, tv4, tvCount;
    /**
     * Clickable bar items in tab order; their view ids are the values changeRadioColor and onClick
     * switch on.
     */
    private RelativeLayout rLay1, rLay2, rLay3, rLay4;

    /**
     * 0 when no exit dialog is pending; dispatchKeyEvent sets it to 1 before showing the dialog,
     * and the dialog's dismiss listener sets it back to 0.
     */
    private int flag = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i("***MainActivity***onCreate:", "in");
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        ClientApplication.getInstance().addActivity(this);

        // The word shown before "帮手" is Constants.t_Use_Change_AlviLix_To_Server when
        // t_Is_Enable_Change_AlviLix_To_Server is true, and "代驾" otherwise.
        String app_name = getResources().getString(R.string.app_name);
        // 显示系统通知消息
        showNotification(R.drawable.ic_launcher, app_name,
                app_name + "--您身边的"
                        + (Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server : "代驾")
                        + "帮手");
        // 各个标签页对应的子页面Intent
        intent1 = new Intent(this, DriverMapPickActivity.class);
        intent2 = new Intent(this, OnlineOrderActivity.class);
        intent3 = new Intent(this, OrderHomeActivity.class);
        intent4 = new Intent(this, MoreActivity.class);

        // The progress dialog option is set before execute() starts the task.
        UpdateTask upTask = new UpdateTask(this);
        upTask.showProgressDialog(false);
        upTask.execute();

        // setupIntent must run before resultIntent, which calls tabHost, and init must also run
        // before it, because resultIntent styles the views that init looks up.
        setupIntent();
        init();
        resultIntent();
    }

    /**
     * 根据传入的result选中对应的标签页
     */
    private void resultIntent() {
        // Missing or unmatched values, such as the default 0, fall through every branch and leave
        // the map item that init highlighted. For example, result 5 highlights the rlay_manager
        // item and shows tab_3, and result 4 shows tab_2. Value 9 only restyles the map item and
        // does not switch tabs, because tab_1 is the first tab added and so is already current
        // after setupIntent.
        int result = getIntent().getIntExtra("result", 0);

        if (9 == result) {
            changeRadioColor(rLay1.getId());
            tv1.setTextColor(this.getResources().getColor(R.color.theme));
            rLay1.setClickable(false);
            changeDrawableTop(tv1, R.drawable.tab_map2);
        } else if (11 == result || 5 == result || 3 == result) {
            changeRadioColor(rLay3.getId());
            tv3.setTextColor(this.getResources().getColor(R.color.theme));
            rLay3.setClickable(false);
            changeDrawableTop(tv3, R.drawable.tab_order2);
            tabHost.setCurrentTabByTag("tab_3");
        } else if (4 == result) {
            changeRadioColor(rLay2.getId());
            tv2.setTextColor(this.getResources().getColor(R.color.theme));
            rLay2.setClickable(false);
            changeDrawableTop(tv2, R.drawable.tab_makeorder2);
            tabHost.setCurrentTabByTag("tab_2");
        }
    }

    /*
	 * 使用TabHost添加各个标签页 通过Intent实现页面跳转
	 */
    private void setupIntent() {
        // The tags "tab_1" to "tab_4" are the strings that onClick and resultIntent pass to
        // setCurrentTabByTag; renaming one means changing every use.
        this.tabHost = getTabHost();
        tabHost.addTab(buildTabSpec("tab_1", R.string.main_map,
                R.drawable.tab_map, intent1));
        // Only intent2 gets FLAG_ACTIVITY_NEW_TASK, and the flag is set before its spec is built
        // from it.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tabHost.addTab(buildTabSpec("tab_2", R.string.main_iwant,
                R.drawable.tab_makeorder, intent2));
        tabHost.addTab(buildTabSpec("tab_3", R.string.main_orders,
                R.drawable.tab_order, intent3));
        tabHost.addTab(buildTabSpec("tab_4", R.string.more,
                R.drawable.tab_more, intent4));
    }

    /**
     * Combines the tag, the label string, the icon drawable and the activity Intent that the
     * TabHost starts as the tab's content.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
                                         final Intent content) {
        return this.tabHost
                .newTabSpec(tag)
                .setIndicator(getString(resLabel),
                        getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /*
	 * 获取各个模块控件 设置监听
	 */
    private void init() {
        // These four layout ids are the cases of the switches in changeRadioColor and onClick.
        rLay1 = (RelativeLayout) findViewById(R.id.rlay_map);
        rLay2 = (RelativeLayout) findViewById(R.id.rlay_single);
        rLay3 = (RelativeLayout) findViewById(R.id.rlay_manager);
        rLay4 = (RelativeLayout) findViewById(R.id.rlay_more);
        tv1 = (TextView) findViewById(R.id.tv_map);
        tv2 = (TextView) findViewById(R.id.tv_single);
        tv3 = (TextView) findViewById(R.id.tv_manager);
        tv4 = (TextView) findViewById(R.id.tv_more);
        tvCount = (TextView) findViewById(R.id.tv_order_count);

        rLay1.setOnClickListener(this);
        rLay2.setOnClickListener(this);
        rLay3.setOnClickListener(this);
        rLay4.setOnClickListener(this);
        // Highlights the map item at start, to match tab_1, the TabHost's first and current tab.
        changeRadioColor(rLay1.getId());
    }

    /**
     * 切换颜色
     *
     * @param rbtnid 被选中的标签布局id
     */
    private void changeRadioColor(int rbtnid) {
        // Resets all four items to white text, clickable and plain icon first, so at most one item
        // is highlighted after each call; an id not in the switch leaves every item plain.
        tv1.setTextColor(Color.WHITE);
        tv2.setTextColor(Color.WHITE);
        tv3.setTextColor(Color.WHITE);
        tv4.setTextColor(Color.WHITE);
        rLay1.setClickable(true);
        rLay2.setClickable(true);
        rLay3.setClickable(true);
        rLay4.setClickable(true);

        changeDrawableTop(tv1, R.drawable.tab_map);
        changeDrawableTop(tv2, R.drawable.tab_makeorder);
        changeDrawableTop(tv3, R.drawable.tab_order);
        changeDrawableTop(tv4, R.drawable.tab_more);
        switch (rbtnid) {
            default:
                break;
            case R.id.rlay_map:
                tv1.setTextColor(this.getResources().getColor(R.color.theme));

                // The selected item is made unclickable, so tapping the current tab does not call
                // onClick again until another item is chosen.
                rLay1.setClickable(false);
                changeDrawableTop(tv1, R.drawable.tab_map2);

                break;
            case R.id.rlay_single:
                tv2.setTextColor(this.getResources().getColor(R.color.theme));
                rLay2.setClickable(false);
                changeDrawableTop(tv2, R.drawable.tab_makeorder2);
                break;
            case R.id.rlay_manager:
                tv3.setTextColor(this.getResources().getColor(R.color.theme));
                rLay3.setClickable(false);
                changeDrawableTop(tv3, R.drawable.tab_order2);
                break;
            case R.id.rlay_more:
                tv4.setTextColor(this.getResources().getColor(R.color.theme));
                rLay4.setClickable(false);
                changeDrawableTop(tv4, R.drawable.tab_more2);
                break;
        }
    }

    /**
     * setCompoundDrawables draws a drawable only within bounds already set on it, so the bounds
     * are set to the drawable's minimum width and height before it goes above the text. Any old
     * top drawable is replaced and the other three sides are cleared.
     */
    private void changeDrawableTop(TextView tv, int topId) {
        Drawable drawableTop = this.getResources().getDrawable(topId);
        drawableTop.setBounds(0, 0, drawableTop.getMinimumWidth(),
                drawableTop.getMinimumHeight());
        tv.setCompoundDrawables(null, drawableTop, null, null);
    }

    /**
     * 在通知栏显示常驻的应用通知
     */
    public void showNotification(int icon, String appName, String message) {
        // The intent names MainActivity explicitly through setClass, and NEW_TASK with
        // RESET_TASK_IF_NEEDED lets the PendingIntent start it from the notification, outside any
        // activity.
        Intent intent = new Intent();
        // 点击消息启动MainActivity
        intent.setAction("Android.intent.action.MAIN");
        intent.addCategory("Android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setClass(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                intent, 0);
        // 更新通知栏相关属性
        Notification notif = new Notification(icon, appName + "正在运行",
                System.currentTimeMillis());
        // Assigning FLAG_NO_CLEAR replaces any earlier flags and keeps the notification when the
        // user clears all notifications.
        notif.flags = Notification.FLAG_NO_CLEAR;
        // 显示消息的相关信息
        notif.setLatestEventInfo(this, appName, message, contentIntent);
        // 启动消息提醒
        NotificationManager mNotiManager = (NotificationManager) this
                .getSystemService(NOTIFICATION_SERVICE);

        // The id R.string.app_name is reused by cancel in showExitDialog and doExit, so all three
        // must keep the same id; notifying again with this id replaces the earlier notification.
        mNotiManager.notify(R.string.app_name, notif);
    }

    /**
	 * 退出程序 提示对话框
	 */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String appName = this.getResources().getString(R.string.app_name);
        builder.setMessage("确定要退出" + appName + "吗?");
        builder.setTitle("提示");
        // 设置确定按钮
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm removes the ongoing notification before ClientApplication ends the app,
                // because FLAG_NO_CLEAR would otherwise leave it in the notification bar.
                NotificationManager mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                mNotiManager.cancel(R.string.app_name); // 清除通知
                ClientApplication.getInstance().exit();
            }

        });

        // A null listener means Cancel only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        // Called whenever the dialog is dismissed, whether after a button press or a cancel, so
        // flag returns to 0 and the next back press can show the dialog again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                flag = 0;
            }
        });

        dialog.show();
    }

    /**
     * Cancels the notification, then System.exit(0) ends the whole process at once, without going
     * through ClientApplication.
     */
    public void doExit() {
        NotificationManager mNotiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotiManager.cancel(R.string.app_name); // 清除通知
        System.exit(0);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In this branch the back key's press (not its release too) starts HuangjiHomePageActivity,
        // and the event still goes on to super.dispatchKeyEvent.
        if(Constants.is_huangji168){
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                Log.e("Main退出","。。。。。。。。。。。dispatchKeyEvent。。。。。。。");
                Intent intent = new Intent(this, HuangjiHomePageActivity.class);
                startActivity(intent);
            }

        }else{
            // The key action is not checked, so whichever back event first arrives with flag 0
            // opens the dialog and is consumed; back events that arrive while flag is 1 go on to
            // super.dispatchKeyEvent.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && flag == 0) {
                flag = 1;
                showExitDialog();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * changeRadioColor runs before the login check. For rlay_single or rlay_manager, a logged-out
     * user therefore sees that item highlighted while the TabHost stays on its old tab and
     * LoginActivity opens with result 4, the value resultIntent maps to tab_2.
     */
    @Override
    public void onClick(View v) {
        // 初始化全部Button
        changeRadioColor(v.getId());

        switch (v.getId()) {
            default:
                break;
            case R.id.rlay_map:
                tabHost.setCurrentTabByTag("tab_1");
                break;
            case R.id.rlay_single:
                if (!getBooleanFromShared("is_login", false)) {
                    gotoLogin(4);
                } else {
                    tabHost.setCurrentTabByTag("tab_2");
                }
                break;
            case R.id.rlay_manager:
                if (!getBooleanFromShared("is_login", false)) {
                    gotoLogin(4);
                } else {
                    tabHost.setCurrentTabByTag("tab_3");
                }
                break;
            case R.id.rlay_more:
                tabHost.setCurrentTabByTag("tab_4");
                break;
        }
    }

    /**
     * Returns a boxed Boolean read from the private "jj_dj" preferences; the login state is read
     * here under the key "is_login".
     */
    public Boolean getBooleanFromShared(String key, boolean defaultValue) {
        SharedPreferences sp = getSharedPreferences("jj_dj", MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * The int default is widened to long for getLong; if a value of another type is stored under
     * the key, getLong throws ClassCastException.
     */
    public Long getLongFromShared(String key, int defaultValue) {
        SharedPreferences sp = getSharedPreferences("jj_dj", MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    /**
     * Only Boolean, String, Integer and Long are written; any other object, or null, writes
     * nothing, but commit still runs synchronously and its result is ignored.
     */
    public void writeObjectToShared(String key, Object object) {
        SharedPreferences sp = getSharedPreferences("jj_dj", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        }
        editor.commit();
    }

    /**
     * 跳转到登录界面, result随Intent传给登录界面
     *
     * @param result 传给登录界面的result值
     */
    public void gotoLogin(int result) {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        intent.putExtra("result", result);
        startActivity(intent);
    }

    /**
     * Key "0" holds the last recorded time in milliseconds. If nothing is stored, the default 0
     * makes the gap the whole current epoch time, so is_login is cleared.
     */
    public void timeDifference() {

        long nowTime = System.currentTimeMillis();
        Long lastTime = getLongFromShared("0", 0);
        if (lastTime != null) {
            long timeDiff = nowTime - lastTime;
            // Integer division cuts the gap to whole hours, and only a value over 12 logs out: 13
            // hours is 46,800,000 ms and gives 13, while 12 h 59 min gives 12 and keeps the login.
            long timeresult = timeDiff / (1000 * 60 * 60);
            if (timeresult > 12) {
                writeObjectToShared("is_login", false);
            }
        }
        // The current time is stored whether or not the login was cleared, so each call measures
        // from the previous call.
        writeObjectToShared("0", System.currentTimeMillis());
    }

    @Override
    protected void onStart() {
        if (!"0".equals("0")) {
            timeDifference();
        }
        super.onStart();
    }
}
