/*
 * Shows a one-minute countdown after a one-key order is placed while polling the server for
 * whether a driver took it. onCreate binds views, reads the order ID and start address from the
 * launching intent, then startCountDown runs a per-second CountDownTimer, a 60-second rotation
 * animation and a java.util.Timer that launches an OrderStatus AsyncTask every 5 seconds. An
 * accepted status stops the timers and leads to MainActivity. A busy status or the countdown
 * ending offers a call to the service phone or closing, and closing after the countdown also sends
 * CancelOrders.
 */
package com.alvilix.manggdj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilix.manggdj.BaseActivity;
import com.alvilix.manggdj.ClientApplication;
import com.alvilix.manggdj.Constants;
import com.alvilix.manggdj.R;
import com.alvilix.manggdj.service.HttpData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 
 *一键下单倒计时界面
 */

public class OneKeyOrederDownTime extends BaseActivity {

		public TextView time;			//代驾时间
		public TextView adr;			//代驾地点
		public TextView notify;			//提示
		public TextView countTime;		//倒计时
		private Timer timer;			//执行task的定时器线程
		private TimerTask task;			//获取司机信息线程
		private DownTime downTime;		//倒计时程序
		/**
		 * Set to the seconds passed to startStatusTimer and lowered by 5 on each timer run; the
		 * timer stops only when it equals 0, so the start value is expected to be a multiple of 5.
		 */
		private int threadtime;			//线程中程序倒计时变量
		private TextView alviLixAddress;	//替船用车服务代驾位置
		private TextView alviLixTime;	//替船用车服务代驾时间
		
		/**
		 * Holds the launching intent first, then is overwritten by the outgoing call, MainActivity
		 * or result intents built in the dialogs.
		 */
		private Intent intent;
		private ImageView count_progressPic;	//倒计时进度旋转图片
		
		private int animationMillis=0;			//旋转动画时间
		/**
		 * Used as the turn count in getRotateAnimation: 60 turns over 60000 ms gives one full turn
		 * per second, matching the number shown.
		 */
		private float cylinderNumber=0;			//旋转圈数
		private int countDownMillis=0;				//倒计时时间
		
		private OrderStatus orderStatus;
		/**
		 * Order ID from the "orderID" extra, sent by both OrderStatus and CancelOrders; it stays
		 * null if the extra is absent.
		 */
		private String orders=null;
				
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_countdown);
		// Views must be bound before getIntentInfo and startCountDown, which write to adr, time and
		// countTime.
		init();
		//将自己添加到activity集合中
		ClientApplication.getInstance().addActivity(this);
		
		getIntentInfo();
		startCountDown();
	}
	
	
	private void init(){
		countTime=(TextView)findViewById(R.id.activity_count_countTime);
		time=(TextView)findViewById(R.id.activity_countdown_alvilixTime);
		adr=(TextView)findViewById(R.id.activity_countdown_dajiaAdr);
		notify=(TextView)findViewById(R.id.activity_count_notify);
		count_progressPic=(ImageView)findViewById(R.id.activity_count_progressPic);
		//如果开启了替船用车服务
		if(Constants.t_Is_Enable_Change_AlviLix_To_Server){
			alviLixTime=(TextView)findViewById(R.id.alvilixTime);
			// Labels are built from a configured service name plus a suffix; when the flag is off
			// these two views are never looked up and the fields stay null.
			alviLixTime.setText(Constants.t_Use_Change_AlviLix_To_Server+"时间");
			alviLixAddress=(TextView)findViewById(R.id.alvilixAddress);
			alviLixAddress.setText(Constants.t_Use_Change_AlviLix_To_Server+"位置");
		}
	}
	
	private void getIntentInfo(){
		intent=getIntent();
		orders=intent.getStringExtra("orderID");
		adr.setText(intent.getStringExtra("startAdr"));
		//获取当前系统时间
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");     
        // Shows the moment this screen opened, to the minute, in the device's default time zone.
        time.setText(sDateFormat.format(new Date()));
	}
	
	/**
	 * 返回倒计时旋转动画
	 * @param duration 旋转动画时间
	 */
	private AnimationSet getRotateAnimation(int duration){
		AnimationSet mAnimaSet=new AnimationSet(true);
		// End angle is 360 times cylinderNumber (60 gives 21600 degrees), pivoting on the image's
		// own centre (0.5 of its width and height).
		RotateAnimation mRotateAnima=new RotateAnimation(0f,360f*cylinderNumber,Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator mlin=new LinearInterpolator();
		mRotateAnima.setRepeatCount(0);
		//保持旋转后的状态
		mRotateAnima.setFillAfter(true);
		//设置旋转时间
		mRotateAnima.setDuration(duration);
		mAnimaSet.addAnimation(mRotateAnima);
		// The set was built with shareInterpolator true, so this linear interpolator drives the
		// child rotation at constant speed rather than easing in and out.
		mAnimaSet.setInterpolator(mlin);
		
		return mAnimaSet;
	}
	
	
	
	public void startCountDown(){
		//设置倒计时时间
		countDownMillis=60*1000;
		countTime.setTextSize(75);
		//设置动画旋转时间
		animationMillis=60*1000;
		//设置旋转圈数
		cylinderNumber=60f;
		//中间数字倒计时，每秒更新一次
		downTime = new DownTime(countDownMillis, 1000);
		downTime.start();
		//获取自定义启动的动画实例
		AnimationSet mAnimaSet=getRotateAnimation(animationMillis);
		//启动动画
		count_progressPic.startAnimation(mAnimaSet);
		//启动获取司机信息任务线程
		startStatusTimer(65);
	}
	
	private void startStatusTimer(int seconds){
		threadtime = seconds;
		timer = new Timer(false);
		//每隔5s启动一次任务,判断订单状态
		task = new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the Timer's own thread, not the UI thread; the decrement happens even
				// when offline, so polling still stops on schedule without network.
				threadtime-=5;
				if(isNetWorkAvailable(OneKeyOrederDownTime.this)){
					
					// A new task is built on every run because an AsyncTask instance can be
					// executed only once.
					orderStatus= new OrderStatus(getVer(),orders,getProtocol());
					orderStatus.execute();
					
				}
				
				if(threadtime==0){
					task.cancel();
					timer.cancel();
				}
				
			}
		};
		// Passing the current Date makes the first check run at once; with 65 seconds the task
		// runs at 0, 5, …, 60 s, 13 times, until threadtime reaches 0.
		timer.schedule(task, new Date(), 5000);
	}
	
	
	/**
	 * 取消定时器
	 */
	public void cancelCountTime(){
		// Called from onDestroy and from OrderStatus, sometimes twice in a row; Timer, TimerTask
		// and CountDownTimer all accept repeated cancel calls.
		task.cancel();
		timer.cancel();
		downTime.cancel();
	}
	
	/**
	 * 界面销毁时倒计时和订单状态查询一并停止
	 */
	@Override
	protected void onDestroy() {
		cancelCountTime();
		super.onDestroy();
	}
	
	
	
	
	class DownTime extends CountDownTimer{

		public DownTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			
		}

		@Override
		public void onFinish() {
			
				// Sets the final value directly; the rotation animation is not stopped here and
				// keeps its own 60-second duration.
				countTime.setText("0");

				final String phone=getResources().getString(R.string.service_phone);
				new AlertDialog.Builder(OneKeyOrederDownTime.this).setTitle("温馨提示"+":司机无应答,请选择其他司机或拔打客服电话")
				.setMessage("客服电话："+phone)
				.setPositiveButton("呼叫客服", new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//直接打电话给客服
						intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
						startActivity(intent);
						finish();
							
					}
				})
				.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
							
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//取消该笔订单
						CancelOrders cancelOrders=new CancelOrders();
						// finish follows right after execute, so the result toast from
						// onPostExecute appears while the screen is already closing.
						cancelOrders.execute();
						finish();
							
					}
				})
				.show();

		}

		@Override
		public void onTick(long millisUntilFinished) {
			countTime.setText((millisUntilFinished/1000)+"");
			
		}
		
	}
	
	
	class CancelOrders extends AsyncTask<String,Integer,Integer>{

		@Override
		protected Integer doInBackground(String ... arg0) {
			HttpData httpData=new HttpData(OneKeyOrederDownTime.this);
			Integer result=null;
			String orderIDsStatus=null;
			try{
				String value= httpData.getCancelOrders(getVer(),orders,getAgentId(), getClientTel(),getProtocol());
				JSONObject jsonObject=new JSONObject(value);
				// The casts require an integer "result" and a string "orderIDsStatus"; a missing
				// key, wrong type or unparsable reply lands in the catch and returns null, shown
				// as an error toast.
				result=(Integer) jsonObject.get("result");
				orderIDsStatus=(String)jsonObject.get("orderIDsStatus");
			}catch(Exception e){
				e.printStackTrace();
				result=null;
			}
			return result;
		}

		@Override
		protected void onPostExecute( Integer result) {
			super.onPostExecute(result);
			
			
			if(result!=null){

				// Server codes: 0 means cancelling failed, 1 means a driver already accepted, 2
				// means the order is now cancelled; any other value shows nothing.
				if(result==0){

					showToast("订单取消失败");

				}else if(result==1){

					showToast("司机已接单");

				}else if(result==2){

					showToast("当前订单已取消");
					finish();

				}
			}else{
				showToast("出现异常");
			}
		}
		
	}
	
	
	
	/**
	 * 订状态查询
	 */
	class OrderStatus extends AsyncTask<String,Integer,Integer>{
		/**
		 * Values are captured when the timer task runs, so each request uses the order ID and
		 * protocol current at that moment.
		 */
		String ver;
		String orderIDs;
		String protocol;
		String status=null;
		
		public OrderStatus(String ver, String orderIDs, String protocol) {
			this.ver = ver;
			this.orderIDs = orderIDs;
			this.protocol = protocol;
		}

		@Override
		protected Integer doInBackground(String ... arg0) {
			HttpData httpData=new HttpData(OneKeyOrederDownTime.this);
			Integer result=null;
			try{
				String value= httpData.getOrderStatus(ver, orderIDs, protocol);
				JSONObject jsonObject=new JSONObject(value);
				// Status is read before result, so a reply without "orderIDsStatus" leaves result
				// null and onPostExecute does nothing.
				status=(String) jsonObject.get("orderIDsStatus");
				result=(Integer) jsonObject.get("result");
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return result;
			
		}

		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			
			// Only result 1 with status "1" or "2" acts; any other status leaves the timers
			// running so the next 5-second poll tries again.
			if(result!=null && result==1){//查询成功
				//订单状态: "1"--------表示订单已接受,"2"--------表示订单未接受
				if(status.equals("1")){
					// Stopping the countdown first keeps onFinish from opening its no-answer
					// dialog over this one.
					cancelCountTime();
					new AlertDialog.Builder(OneKeyOrederDownTime.this)
					.setTitle("温馨提示：")
					.setMessage("您的订单已成功派发司机")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									intent=new Intent(OneKeyOrederDownTime.this,MainActivity.class);
									// MainActivity receives 3 under the "result" extra to mark a
									// dispatched order.
									intent.putExtra("result", 3);
									startActivity(intent);
									finish();
								}
							}).show();
					
					
					cancelCountTime();
					
				}else if(status.equals("2")){
					cancelCountTime();
					
					final String phone=getResources().getString(R.string.service_phone);
					new AlertDialog.Builder(OneKeyOrederDownTime.this)
					.setMessage("司机正在忙碌中，请选择其他的司机")
					.setPositiveButton("呼叫客服", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							//直接打电话给客服
							intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phone));
							startActivity(intent);
							finish();
						}
					})
					.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						//返回结果码6并关闭界面
						intent = new Intent();
						OneKeyOrederDownTime.this.setResult(6, intent);
						finish();	
					}
				})
					.show();
				}
				
			}
		}
		
	}
	
	/**
	 * 屏蔽手机返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if(keyCode==KeyEvent.KEYCODE_BACK){
			showToast("正在倒计时中，不能够返回");
		}
		
		// super.onKeyDown is never called, so the default back handling does not run and every key
		// press is reported as unhandled.
		return false;
	}
	
	
}
