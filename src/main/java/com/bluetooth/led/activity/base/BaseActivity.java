/*
 * Adds a shared title bar, a modal tip dialog and a timed tip bar on top of RootBaseActivity. Each
 * instance registers a receiver in onCreate for two app broadcasts: Dialog_Extra_Message leads to
 * showDialog and Activity_Top_Tips to showTitleTips. showCurrentActivityTitleTips sends the
 * latter, so the tip reaches every live instance. The tip bar is added to the decor view. A Timer
 * then counts seconds off the main thread and posts message 1 to handler, which removes the bar on
 * the main thread.
 */
package com.bluetooth.led.activity.base;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bluetooth.led.R;
import com.bluetooth.led.dialog.CommitProgress;
import com.bluetooth.led.dialog.TipDialog;
import com.bluetooth.led.util.BroadcastConstant;
import com.bluetooth.led.util.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;
import com.bluetooth.led.util.RefreshConstant;

public abstract class BaseActivity extends RootBaseActivity {
    private final static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Holds at most one dialog: showDialog dismisses the previous one before creating the next,
     * and onDestroy dismisses the last.
     */
    public TipDialog mTipDialog;
    public CommitProgress cp;


    public ClipboardManager cmb;
    public View tipsBarView;
    public ViewGroup viewGroup;
    /**
     * Timer of the tip that is currently counting down; it is null after stopTipsTimer.
     */
    public Timer timerBase;
    /**
     * Ticks counted by the current tip's task; reset to 0 whenever a new timer starts.
     */
    public int timeNumBase = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is already set here, because super.onCreate runs RootBaseActivity.onCreate,
        // which calls the subclass's initView. Layouts without a title_left view get no back
        // handler.
        if (findViewById(R.id.title_left) != null) {
            findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The receiver lives from onCreate to onDestroy, so activities lower in the back stack
        // also receive these broadcasts and show the dialog or tip.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BroadcastConstant.Dialog_Extra_Message);
        intentFilter.addAction(BroadcastConstant.Activity_Top_Tips);
        mReceiver = new Receiver();
        registerAppReceiver(mReceiver, intentFilter);
    }

    /**
     * Registers a receiver for the app's own broadcasts; from API 33 other apps' broadcasts do not
     * reach it (Context.RECEIVER_NOT_EXPORTED exists only from then).
     */
    public void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        // Dismissing here keeps the dialog window from outliving its activity.
        if (mTipDialog != null) {
            mTipDialog.dismiss();
        }
    }

    private Receiver mReceiver;

    /**
     * Both actions carry their text in the RefreshConstant.Message extra; a missing or empty text
     * is ignored.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastConstant.Dialog_Extra_Message)) {
                String message = intent.getStringExtra(RefreshConstant.Message);
                if (!TextUtils.isEmpty(message)) {
                    showDialog(message);
                }
            } else if (intent.getAction().equals(BroadcastConstant.Activity_Top_Tips)) {
                String tipsString = intent.getStringExtra(RefreshConstant.Message);
                if (!TextUtils.isEmpty(tipsString)) {
                    showTitleTips(tipsString);
                }
            }
        }
    }

    /**
     * Text and image titles are exclusive: each of these two setters shows its own view and hides
     * the other. The layout must contain both tv_title and iv_title.
     */
    public void titleText(String str) {
        ((TextView) findViewById(R.id.tv_title)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_title)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(str);
    }

    public void titleImg(int resid) {
        ((TextView) findViewById(R.id.tv_title)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.iv_title)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_title)).setImageResource(resid);
    }


    /**
     * These two are null-checked, unlike the setters below, which need their view to exist in the
     * layout.
     */
    public void hideTitleBar() {
        if (findViewById(R.id.title_bar) != null) {
            findViewById(R.id.title_bar).setVisibility(View.GONE);
        }
    }

    public void hideLeftBackBtn() {
        if (findViewById(R.id.title_left) != null) {
            findViewById(R.id.title_left).setVisibility(View.GONE);
        }
    }

    /**
     * Returns the now visible button so the caller can attach its click listener.
     */
    public ImageButton setLeftBtnImg(int resid) {
        ImageButton iv_left = (ImageButton) findViewById(R.id.iv_left);
        iv_left.setVisibility(View.VISIBLE);
        iv_left.setImageResource(resid);
        return iv_left;
    }

    public TextView setLeftText(String text) {
        TextView tv_left_txt = (TextView) findViewById(R.id.title_left_txt);
        tv_left_txt.setVisibility(View.VISIBLE);
        tv_left_txt.setText(text);
        return tv_left_txt;
    }

    public ImageButton setRightBtnImg01(int resid) {
        ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right_img_01);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resid);
        return rightBtn;
    }

    public ImageButton setRightBtnImg02(int resid) {
        ImageButton rightBtn = (ImageButton) findViewById(R.id.title_right_img_02);
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setImageResource(resid);
        return rightBtn;
    }


    public TextView setRightText(String text) {
        TextView rightText = (TextView) findViewById(R.id.title_right_txt);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(text);
        return rightText;
    }


    /**
     * 弹出一个TipDialog
     *
     * @param content
     */
    public TipDialog showDialog(String content) {
        // Replaces any open dialog. The new one has only an OK button and empty callbacks, and it
        // cannot be dismissed by the back key or an outside touch. It is stored and returned even
        // when not shown because the activity is finishing, so onDestroy still dismisses it.
        if (mTipDialog != null) {
            mTipDialog.dismiss();
            mTipDialog = null;
        }
        mTipDialog = new TipDialog(this, new TipDialog.TipInterface() {
            @Override
            public void okClick() {
            }

            @Override
            public void cancelClick() {
            }
        });
        mTipDialog.setBtnOkTxt(getString(R.string.dialog_ok_button));
        mTipDialog.hideCancelBtn();
        mTipDialog.setTip(content);
        mTipDialog.setCanceledOnTouchOutside(false);
        mTipDialog.setCancelable(false);
        if (!BaseActivity.this.isFinishing()) {
            mTipDialog.show();
        }
        return mTipDialog;
    }


    /**
     * Shows nothing directly: the broadcast comes back through Receiver to this and every other
     * registered BaseActivity.
     */
    public void showCurrentActivityTitleTips(String tips) {
        Intent mIntent = new Intent(BroadcastConstant.Activity_Top_Tips);
        mIntent.putExtra(RefreshConstant.Message, tips);
        sendBroadcast(mIntent);
    }

    /**
     * Stopping first cancels the previous timer and any hide it has posted, so an old tip's
     * countdown cannot remove the new bar early.
     */
    public void showTitleTips(String tipsString) {
        stopTipsTimer();
        setTipsTimer();
        showTipsBar(tipsString);
    }

    public void setTipsTimer() {
        // Starts a fresh count for this tip.
        timeNumBase = 0;
        final Timer timer = new Timer();
        timerBase = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread at 0, 1, 2 and 3 s; the count reaches 4 on the fourth
                // run, so the bar hides about 3 s after it appears. Hiding goes through handler
                // because views may only be touched on the main thread. Only this task's own timer
                // is stopped, so a newer tip's timer keeps running.
                timeNumBase++;
                if (4 == timeNumBase) {
                    handler.sendEmptyMessage(1);
                    timer.cancel();
                }
            }
        };
        // No initial delay, then one run every 1000 ms.
        timerBase.schedule(task, 0, 1000);
    }

    public void stopTipsTimer() {
        if (timerBase != null) {
            timerBase.cancel();
            timerBase = null;
        }
        // This also drops a hide that was posted by a timer firing just before the cancel.
        handler.removeMessages(1);
    }

    /**
     * Reuses one inflated bar view. On repeat calls the view is first removed from the decor view,
     * since a view that still has a parent cannot be added again.
     */
    private void showTipsBar(String tipsString) {
        int titleHight = 0;
        viewGroup = (ViewGroup) getWindow().getDecorView().getRootView();
        if (tipsBarView == null) {
            tipsBarView = View.inflate(BaseActivity.this, R.layout.tips_bar, null);
        } else {
            viewGroup.removeView(tipsBarView);
        }
        TextView ok_title = (TextView) tipsBarView.findViewById(R.id.tv_tips_title);
        ok_title.setText("" + tipsString);
        RelativeLayout title_bar_layout = (RelativeLayout) findViewById(R.id.title_bar);
        if (title_bar_layout != null) {
            // getHeight is 0 before the title bar is laid out, so in that case only the status bar
            // height is used.
            titleHight = title_bar_layout.getHeight();
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // Places the bar just below the title bar. For example, a 24 px status bar and a 48 px
        // title bar give a topMargin of 72 px. The decor view is a FrameLayout, hence the
        // FrameLayout params.
        params.topMargin = ScreenUtil.getStatusHeight(this) + titleHight;

        // A finishing activity gets the text set but no bar added.
        if (!BaseActivity.this.isFinishing()) {
            viewGroup.addView(tipsBarView, params);
        }
    }

    public void hideTipsBar() {
        if (tipsBarView != null && viewGroup != null) {
            TextView ok_title = (TextView) tipsBarView.findViewById(R.id.tv_tips_title);
            ok_title.setText("");
            viewGroup.removeView(tipsBarView);
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so messages sent from the
     * Timer thread are handled there. Only what == 1 does anything.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    hideTipsBar();
                    break;
                default:
                    break;
            }
        }
    };


}
