/*
 * Runs the first-use guide: a ScrollLayout of pages, a row of dots with one dot for every page but
 * the last, and a WebView that loads the protocol URL from resources. onTouch drives the
 * ScrollLayout directly by reading and setting its public fields (velocity tracker, scroller, last
 * x, current screen, touch state), and after each event it syncs the dots, hiding them on the last
 * page. Agree stores is_frist_used as false, opens the home screen, clears the dots and finishes.
 * Refuse ends the app through ClientApplication.
 */
package com.alvilix.manggdj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.view.ScrollLayout;

/**
 * NaviActivity.java 闪屏引导界面
 */
public class NaviActivity extends BaseActivity implements View.OnTouchListener, View.OnClickListener {
    private LinearLayout layLine;
    /**
     * One dot per page except the last; the dot at index i marks page i.
     */
    private ImageView[] imgItems;
    private TextView btn_Refuse, btn_Agree;
    private ScrollLayout scrollLayout;
    private WebView webView;
    private TextView navi_HtmlTilte;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("***NaviActivity***onCreate:", "in");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navi);
        init();
        addListener();
        ClientApplication.getInstance().addActivity(this);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    private void init() {
        layLine = (LinearLayout) findViewById(R.id.linear_navi);
        btn_Refuse = (TextView) findViewById(R.id.btn_Refuse);
        btn_Agree = (TextView) findViewById(R.id.btn_Agree);
        scrollLayout = (ScrollLayout) findViewById(R.id.scrolllayout_navi);

        navi_HtmlTilte = (TextView) findViewById(R.id.navi_html_tilte);
        navi_HtmlTilte.setText("代驾协议");

        webView = (WebView) findViewById(R.id.webview_introduce_html);

        // 为除最后一屏外的每一屏添加一个指示小圆点
        int size = scrollLayout.getChildCount();
        // The layout needs at least one page, because zero pages would give a negative array size.
        // With four pages, three dots are made, for pages 0 to 2.
        imgItems = new ImageView[size - 1];
        for (int i = 0; i < size - 1; i++) {
            ImageView imgItem = new ImageView(this);
            imgItem.setImageResource(R.drawable.mine_exhibitors_information_3);
            imgItem.setPadding(5, 5, 5, 5);
            imgItems[i] = imgItem;
            layLine.addView(imgItem);
        }
        String url = getResources().getString(R.string.url_protocol);
        webView.loadUrl(url);
    }

    private void addListener() {
        scrollLayout.setOnTouchListener(this);
        btn_Agree.setOnClickListener(this);
        btn_Refuse.setOnClickListener(this);
    }

    /**
     * Marks the dot at index as selected and every other dot as plain; an index outside the array
     * leaves every dot plain.
     */
    private void setSelect(int index) {
        for (int i = 0; i < imgItems.length; i++) {
            if (index == i) {
                imgItems[i].setImageResource(R.drawable.mine_exhibitors_information_4);
            } else {
                imgItems[i].setImageResource(R.drawable.mine_exhibitors_information_3);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The tracker is obtained on the first event of a gesture and recycled on ACTION_UP, so
        // each gesture measures its own velocity.
        if (scrollLayout.mVelocityTracker == null) {
            scrollLayout.mVelocityTracker = VelocityTracker.obtain();
        }
        scrollLayout.mVelocityTracker.addMovement(event);
        int action = event.getAction();
        float x = event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch down stops any running snap animation, so the drag starts from where the
                // page is now.
                if (!scrollLayout.mScroller.isFinished()) {
                    scrollLayout.mScroller.abortAnimation();
                }
                scrollLayout.mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive deltaX means the finger moved left, which scrolls the pages forward.
                // A drag past the first or last page is dropped without updating mLastMotionX, so
                // later movement is still measured from the last accepted point.
                int deltaX = (int) (scrollLayout.mLastMotionX - x);
                boolean leftBorder = (scrollLayout.mCurScreen == 0 && deltaX < 0);
                boolean rightBorder = (scrollLayout.mCurScreen + 1 == scrollLayout.getChildCount() && deltaX > 0);
                if (leftBorder || rightBorder) {
                    break;
                }
                scrollLayout.mLastMotionX = x;
                scrollLayout.scrollBy(deltaX, 0);
                break;
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = scrollLayout.mVelocityTracker;
                // Units of 1000 give pixels per second. A positive speed over 600 goes back one
                // page and a speed under -600 goes forward one, each only when such a page exists;
                // otherwise snapToDestination chooses the page.
                velocityTracker.computeCurrentVelocity(1000);
                int velocityX = (int) velocityTracker.getXVelocity();
                if (velocityX > 600 && scrollLayout.mCurScreen > 0) {
                    // Fling enough to move left
                    scrollLayout.snapToScreen(scrollLayout.mCurScreen - 1);
                } else if (velocityX < -600 && scrollLayout.mCurScreen < scrollLayout.getChildCount() - 1) {
                    // Fling enough to move right
                    scrollLayout.snapToScreen(scrollLayout.mCurScreen + 1);
                } else {
                    scrollLayout.snapToDestination();
                }
                if (scrollLayout.mVelocityTracker != null) {
                    scrollLayout.mVelocityTracker.recycle();
                    scrollLayout.mVelocityTracker = null;
                }
                // The touch state is reset to 0 on both ACTION_UP and ACTION_CANCEL.
                scrollLayout.mTouchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                scrollLayout.mTouchState = 0;
                break;
            default:
                break;
        }
        // With four pages and three dots, screens 0 to 2 highlight their dot and show the row, and
        // screen 3 hides the row.
        if (scrollLayout.getCurScreen() <= imgItems.length - 1) {
            setSelect(scrollLayout.getCurScreen());
            if (layLine.getVisibility() == View.GONE) {
                layLine.setVisibility(View.VISIBLE);
            }
        } else {
            layLine.setVisibility(View.GONE);
        }
        // Returning true consumes every event, so the ScrollLayout's own onTouchEvent is not
        // called for these touches.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.btn_Refuse:
                ClientApplication.getInstance().exit();
                break;
            case R.id.btn_Agree:
                // The home screen depends on is_huangji168, the same switch MainActivity checks
                // for the back key; is_frist_used is stored as false before that screen starts.
                Intent intent;
                if(Constants.is_huangji168){
                     intent = new Intent(this, HuangjiHomePageActivity.class);
                }else{
                     intent = new Intent(this, MainActivity.class);
                }
                writeObjectToShared("is_frist_used", false);
                startActivity(intent);
                // destroy clears the dot images and removes them from the row before finish ends
                // this screen.
                destroy(v);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        Log.i("***NaviActivity***onDestroy:", "in");
        super.onDestroy();
    }

    public void destroy(View v) {
        // Returns at once when the dots were never made or the array is empty; otherwise each
        // dot's bitmap is cleared and the dot is removed from layLine, while imgItems keeps its
        // references.
        if (imgItems == null || imgItems.length <= 0) {
            return;
        }
        for (int i = 0; i < imgItems.length; i++) {
            Log.i("***NaviActivity***destroy:", "in number:" + i);
            imgItems[i].setImageBitmap(null);
            layLine.removeView(imgItems[i]);
        }
    }

}
