/*
 * Builds the "more" menu as a ListView fed by a SimpleAdapter over one map per row; getData
 * creates the rows once during onCreate. A click reads the name label of the clicked row and
 * matches on that text, so the optional invite-code row, which shifts positions, does not change
 * which handler runs. Depending on the label and the stored is_login value, it opens the login
 * screen, shares a text, or starts a detail activity.
 */
package com.alvilix.manggdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * MoreActivity.java 更多界面
 */
public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("***MoreActivity***onCreate:", "in");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more);
        init();
        ClientApplication.getInstance().addActivity(this);
    }

    /**
     * The keys icon, name and name2 map in order onto the icon, name and second-name views of
     * listitem_more. The icon values are drawable resource ints, which SimpleAdapter sets as the
     * image resource of the ImageView.
     */
    private void init() {
        simpleAdapter = new SimpleAdapter(this, getData(), R.layout.listitem_more, new String[]{"icon", "name", "name2"}, new int[]{R.id.img_listitem_more_icon, R.id.tv_listitem_more_name, R.id.tv_listitem_more_name2});
        listView = (ListView) findViewById(R.id.listview_activity_more);
        listView.setAdapter(simpleAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Returns six rows, or seven when isopen_invited is true, with the invite row third. The flag
     * is read only here, so a later change to it appears only when the activity is created again.
     * Every name2 is an empty string.
     */
    private List<Map<String, Object>> getData() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        boolean isInvite = getBooleanFromShared("isopen_invited", false);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("icon", R.drawable.more_0);
        map.put("name", "个人中心");
        map.put("name2", "");
        list.add(map);

        Map<String, Object> map6 = new HashMap<String, Object>();
        map6.put("icon", R.drawable.more_2);
        map6.put("name", "分享");
        map6.put("name2", "");
        list.add(map6);
        if (isInvite) {
            Map<String, Object> map5 = new HashMap<String, Object>();
            map5.put("icon", R.drawable.more_3);
            map5.put("name", "邀请码");
            map5.put("name2", "");
            list.add(map5);
        }
        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("icon", R.drawable.more_4);
        map2.put("name", "收费标准");
        map2.put("name2", "");
        list.add(map2);
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("icon", R.drawable.more_5);
        map3.put("name", "代驾协议");
        map3.put("name2", "");
        list.add(map3);
        Map<String, Object> map4 = new HashMap<String, Object>();
        map4.put("icon", R.drawable.more_6);
        map4.put("name", "意见反馈");
        map4.put("name2", "");
        list.add(map4);
        Map<String, Object> map7 = new HashMap<String, Object>();
        map7.put("icon", R.drawable.more_7);
        map7.put("name", "关于");
        map7.put("name2", "");
        list.add(map7);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
        // Matching uses the displayed text, so renaming a row in getData means changing the
        // matching string here too.
        TextView tvName = (TextView) v.findViewById(R.id.tv_listitem_more_name);
        String str = tvName.getText().toString();
        // Stays null when a login screen was opened or the share text was sent, so nothing further
        // is started.
        Intent intent = null;
        if ("个人中心".equals(str)) {
            if (!getBooleanFromShared("is_login", false)) {
                gotoLogin(4);
            } else {
                intent = new Intent(MoreActivity.this, PersonalCenterActivity.class);
            }
        } else if ("会员充值".equals(str)) {
            if (!getBooleanFromShared("is_login", false)) {
                gotoLogin(4);
            } else {
                intent = new Intent(MoreActivity.this, AccountTopupActivity.class);
            }
        } else if ("分享".equals(str)) {// 分享
            // Joins the service word, chosen the same way as in MainActivity's notification text,
            // with the share_msg string, and hands the result to shareMSG.
            String share = ("推荐你使用一款" + (Constants.t_Is_Enable_Change_AlviLix_To_Server ? Constants.t_Use_Change_AlviLix_To_Server : "代驾") + "软件，司机来得快，还很便宜。下载地址>>" + getString(R.string.share_msg));
            shareMSG(share);
        } else if ("邀请码".equals(str)) {
            if (!getBooleanFromShared("is_login", false)) {
                // The invite-code row passes 8 to gotoLogin, where the other login checks pass 4.
                gotoLogin(8);
            } else {
                intent = new Intent(MoreActivity.this, InviteCode.class);
            }
        } else if ("收费标准".equals(str)) {
            // HtmlActivity receives a title and a url, both taken from string resources.
            intent = new Intent(MoreActivity.this, HtmlActivity.class);
            intent.putExtra("title", "收费标准");
            intent.putExtra("url", getResources().getString(R.string.url_price));
        } else if ("代驾协议".equals(str)) {
            intent = new Intent(MoreActivity.this, HtmlActivity.class);
            intent.putExtra("title", "代驾协议");
            intent.putExtra("url", getResources().getString(R.string.url_protocol));
        } else if ("意见反馈".equals(str)) {// 意见反馈
            intent = new Intent(MoreActivity.this, FeedbackActivity.class);
        } else if ("关于".equals(str)) {
            intent = new Intent(MoreActivity.this, AboutActivity.class);
            // AboutActivity gets the clicked label as its title.
            intent.putExtra("title", str);
        } else if ("常见问题".equals(str)) {
            intent = new Intent(MoreActivity.this, HtmlActivity.class);
            intent.putExtra("title", "常见问题");
            intent.putExtra("url", getResources().getString(R.string.url_frequestion));
        } else if ("设置(仅内部使用)".equals(str)) {
            intent = new Intent(MoreActivity.this, ConfigActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }
}
