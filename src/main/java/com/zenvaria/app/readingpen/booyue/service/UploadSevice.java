/*
 * Uploads locally stored reading-pen data to the server: reading records, family game time spans
 * and reading duration, chosen by the intent action in onStartCommand. Record uploads run on the
 * caller's thread and report to the reading manager's upload callback. Time uploads run on
 * background threads, first asking a connected pen for its latest reading time, and report on the
 * main looper to the time-statistics callback. Every HTTP result comes back through this class's
 * HttpCallback methods. The service stops itself once no record upload is pending.
 */
package com.zenvaria.app.readingpen.booyue.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;

import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecord;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecordContent;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingRecordResponse;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothDeviceManagerProxy;
import com.zenvaria.app.readingpen.booyue.bluetooth.BluetoothHelpService;
import com.zenvaria.app.readingpen.booyue.bluetooth.TimeStatisticsUtil;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.FamilyTimeData;
import com.zenvaria.app.readingpen.booyue.db.ReadingRecordDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeDAO;
import com.zenvaria.app.readingpen.booyue.db.ReadingTimeData;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.util.Log;
import com.zenvaria.lib.bluetooth.extend.devices.BluetoothDeviceReadingPenManager;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此服务，作用就是上传本地的点读数据到服务器
 */
public class UploadSevice extends Service implements HttpCallback {
	public static final String TAG = "UploadService";
	public static final String ACTION_UPLOAD_READINGTIME = "chiemy.upload.readingtime";
	public static final String ACTION_UPLOAD_FAMILYTIME = "chiemy.upload.familytime";
	
	public static final String ACTION_UPLOAD = "chiemy.upload";
	public static final String ACTION_UPLOAD_TIME = "chiemy.uploadtime";
	public static final String EXTRA_USER = "chiemy.user";
	public static final String EXTRA_DESTROY = "destroy";
	
	/**
	 * Bound to the main looper so time-upload results reach their callback on the main thread,
	 * even when they start on a worker thread.
	 */
	private Handler callbackHandler;
	private ReadingRecordDAO recordDao;
	// 是否销毁点读笔的各种资源
	private boolean destroy;
	
	// 是否正在上传点读记录
	private boolean uploadingReacords;
	/**
	 * Captured from the reading manager before that manager may be destroyed, so record-upload
	 * progress can still be forwarded afterwards; onDestroy clears it.
	 */
	private HttpCallback uploadCallback;
	
	// 点读相关的资源
	private ReadingManager readingMan;
	
	@Override
	public IBinder onBind(Intent intent) {
		// 不支持绑定
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		recordDao = ReadingRecordDAO.getInstance(this);
		readingMan = ReadingManager.getInstance(this);
		callbackHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no action, so the service does nothing and just returns the
		// default start mode.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		
		// 默认不销毁任何的资源
		destroy = false;
		// An earlier upload with destroy set has released the reading manager.
		readingMan = ReadingManager.getInstance(this);
		
		final String action = intent.getAction();
		if(TextUtils.equals(ACTION_UPLOAD, action)){
			uploadReadingRecords(intent);
		}else if(TextUtils.equals(ACTION_UPLOAD_FAMILYTIME, action)){ // 家庭游戏记录
			uploadFamilyTime();
		}else if(TextUtils.equals(ACTION_UPLOAD_READINGTIME, action)){ // 点读时长的记录
			uploadReadingTime();
		}else if(TextUtils.equals(ACTION_UPLOAD_TIME, action)){
			// The combined action starts two independent worker threads, so the family and reading
			// time uploads run concurrently and each reports its own finish.
			uploadFamilyTime();
			uploadReadingTime();
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 必须参数 user:上传点读记录所属的用户
	 * 可选参数 destroy: 上传完毕想销毁相应的资源
	 * @param intent
	 */
	private void uploadReadingRecords(Intent intent){
		// 获取服务所对应的用户
		final User user = (User) intent.getSerializableExtra(EXTRA_USER);
		// Read per request, so one upload asking for teardown does not carry over to the next
		// start, which resets the flag.
		destroy = intent.getBooleanExtra(EXTRA_DESTROY, false);
		

		//1>  时间
		String timeStamp = System.currentTimeMillis() + "";
		// 所有点读记录
		List<ReadingRecord>  all;
		// While a previous batch is still in flight, only records not yet picked up are sent;
		// otherwise every stored record is sent again.
		if(uploadingReacords){
			// 之前正在上传点读记录 那么在上传一次就是未上传的点读记录
			all = recordDao.queryAllUnUpload();
			// The queried records are stamped with this send time, and the same string is passed
			// to uploadRecords along with the records.
			recordDao.updateAllUnUploadStamp(timeStamp);
		}else{
			// 之前没有上传点读记录， 那么这次上传就是全量的点读记录
			all = recordDao.queryAll();
			recordDao.updateAllStamp(timeStamp);
		}
		
		
		
		// Yields null for an empty or null list, which is the no-new-records branch below.
		String json = changeArrayDateToJson2(all, user);
		uploadCallback = readingMan.getUploadCallback();
		
		// Runs after the callback has been taken, so tearing down the reading manager here still
		// leaves record-upload progress reportable.
		destroyReadingManagerNeccessary();
		if(json != null){
			uploadingReacords = true;
			HttpFactory.uploadRecords(this, this, all, json, timeStamp);
		}else{
			Log.d("", "uploadingReacords = " + uploadingReacords + ",没有新的点读记录");
			// With a batch already in flight the callback is told "uploading", otherwise an empty
			// respond, and in both cases success is false.
			if(uploadCallback != null){
				uploadCallback.onFinish(false, uploadingReacords ? "uploading" : "", HttpType.UPLOAD_ALL_RECORDS, "");
			}
			
			// 如果此时不是处于上传点读状态，那么就在这里结束这个service
			if(!uploadingReacords){
				stopSelf();
			}
		}
		
	}
	
	private HttpCallback getUploadTimeCallback(){
		TimeStatisticsUtil myTimeUtil = BluetoothDeviceManagerProxy.getInstance(getApplication()).getTimeStatisticsUtil();
		return myTimeUtil.getUploadCallback();
	}
	
	/**
	 * 家庭上传和点读上传 顶层回调
	 * @param success
	 * @param respond
	 * @param httpType
	 * @param thread_name
	 */
	private void onUploadTimeFinish(boolean success, String respond, HttpType httpType, String thread_name){
		// Looked up on every finish through the Bluetooth proxy, so the current statistics
		// object's callback is used.
		final HttpCallback callback = getUploadTimeCallback();
		if(callback != null){
			callbackHandler.post(new Runnable() {
				
				@Override
				public void run() {
					callback.onFinish(success, respond, httpType, thread_name);
				}
			});
			
		}
	}
	
	
	
	/**
	 * 上传家庭游戏共有多长时间
	 */
	private void uploadFamilyTime(){
		// Database reads and the HTTP call run off the main thread at background priority.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				FamilyTimeDAO dao = FamilyTimeDAO.getDao(getApplicationContext());
				List<FamilyTimeData> datas = dao.queryAll();
				MyApplication app = (MyApplication)getApplication();
				String upload_value = covertFamilyTimeToJson(datas);
				if(!TextUtils.isEmpty(upload_value)){
					HttpFactory.uploadFamilyTime(UploadSevice.this, UploadSevice.this, app.getLoginUser().getUid(), upload_value);
				}else{
					// With no stored spans there is nothing to send, so the listener is told the
					// upload failed without a server call.
					onUploadTimeFinish(false, null, HttpType.UPLOAD_FAMILY_TIME, null);
				}
			}
		}).start();
	}
	
	/**
	 * Builds [{"startTime":..,"endTime":..},...] in list order; a null or empty list gives "" so
	 * the caller skips the request.
	 */
	private String covertFamilyTimeToJson(List<FamilyTimeData> datas){
		if(datas == null || datas.isEmpty()){
			return "";
		}
		int len = datas.size();
		JsonArray json_array = new JsonArray();
		FamilyTimeData data = null;
		JsonObject sub_json = null;
		for (int i = 0; i < len; i++) {
			data = datas.get(i);
			sub_json = new JsonObject();
			sub_json.addProperty("startTime", data.startTime);
			sub_json.addProperty("endTime", data.endTime);
			json_array.add(sub_json);
		}
		
		return json_array.toString();
	}
	
	
	/**
	 * step1> 去设备读取点读时间 ， 若是没取到， 则使用原有的
	 * step2> 上传原有的点读时间
	 */
	private void uploadReadingTime(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Log.d("", ">>>uploadReadingTime");
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				BluetoothDeviceManagerProxy blutMan = BluetoothDeviceManagerProxy.getInstance(getApplicationContext());
				// Connected over BLE the pen is asked directly with a command packet; connected
				// otherwise the reading manager requests the time; disconnected, the stored value
				// is uploaded.
				if(blutMan.isConnected()){
					if(blutMan.isConnBLE()){
						Log.d("", ">>>uploadReadingTime BLE");
						
						byte[] datas = new byte[]{0x11,0x06,0x0d,0x0c,0x02,0x13};
						blutMan.getBluetoothHelpService().sendMessage(datas,
								new BluetoothHelpService.OnBluetoothDeviceReadingPenTimeListener() {
							
							@Override
							public void onBLEDeviceReadingPenTimeInfo(int time) {
								Log.d("", ">>>on BLE time info = " + time);
								saveANDuploadTimeDAO(time);
							}
						});
					}else{
						Log.d("", ">>>uploadReadingTime SPP");
						// The listener is installed before getTimeInfo so the reply is not missed.
						readingMan.setOnBluetoothDeviceReadingPenReadingListener(new BluetoothDeviceReadingPenManager.OnBluetoothDeviceReadingPenTimeInfoListener() {
							
							@Override
							public void onBluetoothDeviceReadingPenTimeInfo(int time) {
								Log.d("", ">>>on time info = " + time);
								saveANDuploadTimeDAO(time);
							}
						});
						
						readingMan.getTimeInfo();
					}
				}else{
					// No device to ask, so whatever duration was last saved in the database is
					// uploaded.
					uploadDBReadingTime();
				}
			}
		}).start();
	}
	
	/**
	 * 保存设备返回的点读时长，然后上传
	 * @param time
	 */
	private void saveANDuploadTimeDAO(int time){
		// 首先更新 如果<=0 ，那么说明失败
		if(time > 0){
			// 保存点读时长信息到数据库
			ReadingTimeData readingTime = new ReadingTimeData();
			readingTime.time = time;
			ReadingTimeDAO dataDAO = ReadingTimeDAO.getDao(getApplicationContext());
			// The table keeps only the latest device value: old rows are removed before the new
			// one goes in.
			dataDAO.deleteAll();
			dataDAO.insert(readingTime);
		}
		
		// Runs even when time is 0 or negative; in that case the previously stored duration is
		// uploaded, e.g. a device reply of 0 re-sends the last saved value.
		uploadDBReadingTime();
	}
	
	private void uploadDBReadingTime(){
		// 其次上传
		ReadingTimeDAO dao = ReadingTimeDAO.getDao(getApplicationContext());
		List<ReadingTimeData> datas = dao.queryAll();
		Log.d("", ">>>datas = " + datas);
		MyApplication app = (MyApplication)getApplication();
		String upload_value = covertReadingTimeToJson(datas);
		
		Log.d("", ">>>upload reading time = " + upload_value);
		// app.getLoginUser() is dereferenced here, so a logged-in user is expected whenever data
		// exists.
		if(!TextUtils.isEmpty(upload_value)){
			HttpFactory.uploadReadingTime(this, this, app.getLoginUser().getUid(), upload_value);
		}else{
			onUploadTimeFinish(false, null, HttpType.UPLOAD_READING_TIME, null);
		}
	}
	
	
	/**
	 * 转化成下面公有格式的数据
	 * [{"minustime":40000},{"minustime":40000}]
	 * @param datas
	 * @return
	 */
	private String covertReadingTimeToJson(List<ReadingTimeData> datas){
		if(datas == null || datas.isEmpty()){
			return "";
		}
		int len = datas.size();
		JsonArray json_array = new JsonArray();
		ReadingTimeData data = null;
		JsonObject sub_json = null;
		for (int i = 0; i < len; i++) {
			data = datas.get(i);
			sub_json = new JsonObject();
			// Multiplies minutes by 60000 in long arithmetic to give milliseconds, e.g. 5 becomes
			// 300000, without int overflow for large values.
			sub_json.addProperty("minustime", data.time * 60L * 1000L);
			json_array.add(sub_json);
		}
		
		return json_array.toString();
	}
	
	/**
	 * 销毁点读笔的资源
	 */
	private void destroyReadingManagerNeccessary(){
		// 上传完毕想销毁相应的资源
		if(destroy && readingMan != null){
			// Nulling the field makes the teardown run at most once until onStartCommand fetches a
			// new instance.
			readingMan.destroy();
			readingMan = null;
		}
	}
	
	private void destroyBluzNeccessary(){
		BluetoothDeviceManagerProxy bluzMan = BluetoothDeviceManagerProxy.getInstance();
		// The Bluetooth manager is torn down only when the last record request asked for it.
		if(bluzMan != null && destroy){
			Log.i("","走到这里来了");
			bluzMan.destory();
		}
	}
	
	 /**
	  * Produces {"user":{"uid","sid"},"records":[{"book_code","content_code","read_count"}]}, or
	  * null for a null or empty list; read_count stays numeric.
	  */
	 private  String changeArrayDateToJson(List<ReadingRecord> all, User user){
	        JsonObject recordLeaf = null;
	        
	        String json = null;
	        
	        if(all != null && !all.isEmpty()){
	        	JsonObject jsonObject = new JsonObject();
	        	JsonObject infoLeaf = new JsonObject();
	        	infoLeaf.addProperty("uid", user.getUid());
	        	infoLeaf.addProperty("sid", user.getSid());
	        	
	        	JsonArray array = new JsonArray();
	        	int len = all.size();
	        	for (int i = 0; i < len; i++) {
	        		recordLeaf = new JsonObject();
	        		ReadingRecord record = all.get(i);
	        		recordLeaf.addProperty("book_code", record.getBook_id());
	        		recordLeaf.addProperty("content_code", record.getContentCode());
	        		recordLeaf.addProperty("read_count", record.getReadTimes());
	        		array.add(recordLeaf);
				}
				
	        	jsonObject.add("user", infoLeaf);
	        	jsonObject.add("records", array);
	        	json = jsonObject.toString();
	        }
	        
	        return json;
	    }
	 
	 /**
	  * Produces {"records":[...]} with each entry carrying the user's uid as createuid, or null
	  * for a null or empty list, e.g. one record read 3 times gives readcount "3".
	  */
	 private  String changeArrayDateToJson2(List<ReadingRecord> all, User user){
	        JsonObject recordLeaf = null;
	        
	        String json = null;
	        
	        if(all != null && !all.isEmpty()){
	        	JsonObject jsonObject = new JsonObject();
	        	
	        	JsonArray array = new JsonArray();
	        	int len = all.size();
	        	String uid = user.getUid();
	        	for (int i = 0; i < len; i++) {
	        		recordLeaf = new JsonObject();
	        		ReadingRecord record = all.get(i);
	        		recordLeaf.addProperty("booklibrary_code", record.getBook_id());
	        		recordLeaf.addProperty("content_code", record.getContentCode());
	        		// The read count is sent as a string, unlike the numeric field in
	        		// changeArrayDateToJson.
	        		recordLeaf.addProperty("readcount", record.getReadTimes() + "");
	        		recordLeaf.addProperty("createuid", uid);
	        		array.add(recordLeaf);
				}
				
	        	jsonObject.add("records", array);
	        	json = jsonObject.toString();
	        }
	        
	        return json;
	    }
	 
	 

	@Override
	public void onStart(String threadName) {
		// Only record uploads have a progress listener here; time uploads report only on finish.
		if(uploadCallback != null){
			uploadCallback.onStart(threadName);
		}
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType httpType, String threadName) {
		Log.d(TAG, httpType + " upload respond = " + respond);
		
		// 上传点读相关的
		if(httpType == HttpType.UPLOAD_ALL_RECORDS){
			// Any parse failure or missing content or status leaves ret false, so records are kept
			// for a later attempt.
			boolean ret = false;
			// 1. 解析数据
			ReadingRecordResponse response = parse(respond, ReadingRecordResponse.class);
			// 2. 是否成功 
			if(response != null){
				ReadingRecordContent content = response.getContent();
				if(content != null){
					Status  status = content.getStatus();
					if(status != null){
						// Record uploads count as successful only when ret is 1, whereas isOk
						// treats ret 0 as success for time uploads.
						ret = status.getRet() == 1;
					}
				}
			}
			
			if(ret){
				// 如果返回的状态是成功的， 则删除本次上传的点读记录
				recordDao.deleteAll(threadName);
			}
			
			// Cleared regardless of outcome so the next record request sends the full set and the
			// stop check below can end the service.
			uploadingReacords = false;
			Log.d("", "uploadCallback = " + uploadCallback);
			if(uploadCallback != null){
				uploadCallback.onFinish(ret, respond, httpType, threadName);
			}
			
		}else if(httpType == HttpType.UPLOAD_FAMILY_TIME || httpType == HttpType.UPLOAD_READING_TIME){
			boolean isOk = isOk(respond);
			if(isOk){
				// Only family spans are deleted on success; the stored reading duration stays,
				// since saveANDuploadTimeDAO replaces it on the next device reply.
				if(httpType == HttpType.UPLOAD_FAMILY_TIME){
					FamilyTimeDAO dao = FamilyTimeDAO.getDao(getApplication());
					dao.deleteAll();
				}
			}
			
			onUploadTimeFinish(isOk, respond, httpType, threadName);
		}
		
		
		
		// A finished upload stops the service unless a record upload is still in flight.
		if(!uploadingReacords){
			stopSelf();
		}
	}
	
	
	private boolean isOk(String response){
		boolean isOk = false;
		// A missing "content", "status" or "ret" key throws JSONException, which is caught and
		// leaves the result false.
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			if(jsonObject != null){
				JSONObject contentObject = jsonObject.getJSONObject("content");
				if(contentObject != null){
					JSONObject statusJsonObject = contentObject.getJSONObject("status");
					if(statusJsonObject != null){
						int ret = statusJsonObject.getInt("ret");
						isOk = ret == 0;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return isOk;
	}

	@Override
	public void onCancel(String threadName) {
		Log.d("", "onCancel");
		if(uploadCallback != null){
			uploadCallback.onCancel(threadName);
		}
		// A cancelled request stops the service at once, unlike onFinish, which waits for any
		// pending record upload.
		stopSelf();
		
	}
	
	/**
	 * Gson returns null for a null input, and any parsing exception is swallowed, so callers must
	 * treat null as failure.
	 */
	protected static <T> T parse(String jsonString, Type typeOfT) {
		T t = null;
	    try {
	    	Gson gson = new Gson();
	    	t = gson.fromJson(jsonString, typeOfT);
	    } catch (Exception e) {
	    }
	    return t;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 取消相应的回调，因为你已经销毁了相应的资源。
		uploadCallback = null;
		// Teardown here still honours only the destroy flag from the last record request; without
		// it the reading and Bluetooth managers stay alive after the service stops.
		destroyReadingManagerNeccessary();
		destroyBluzNeccessary();
	}
	
	

}
