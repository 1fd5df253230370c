/*
 * Opens the reward whose id is stored as hongbaoId in the suopinng preferences, posting userId,
 * hbId and version signed with the stored token. Each start command resets the attempt counter and
 * sends a request only when an id is stored. A failure reply (273) makes the main-thread handler
 * resend while the counter allows, rereading the id each time. Success (289), or finding the id
 * empty on a retry, stops the service.
 */
package cn.torbedor.spb.gzyd.util;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.torbedor.spb.gzyd.entity.OpenHbActionEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class openHbActionServerce extends Service {
	private OpenHbActionEntity openEntity =null;
	/**
	 * onStart sets this to 1, and each request raises it first, so the first request makes it 2.
	 * Failures retry at 2 and 3, giving at most three requests per start.
	 */
	private int i;
	private SharedPreferences sharedPreferences;
	SharedPreferences shareuser;
	MyApplication application;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override  
	public void onCreate() {  
	       super.onCreate(); 
	       shareuser = UserPrefsHelps.getPrefs(openHbActionServerce.this);
	       application = (MyApplication) getApplicationContext();
	       sharedPreferences = this.getSharedPreferences("suopinng", MODE_PRIVATE);
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		i = 1;
		String hongbaoId = sharedPreferences.getString("hongbaoId", "");
		// With no stored id, no request is made.
		if(!hongbaoId.equals("")){
			openThread_3(hongbaoId);
		}
	}
	
	@Override
	public void onDestroy() {
		if(openEntity!=null){
			openEntity = null;
        }
		super.onDestroy();
	}
	
	
	
	public void openThread_3(final String hongbaoId) {
		i++;
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				// The id is the one captured when this attempt began; the handler rereads
				// preferences before each retry.
				paramValues.put("hbId", hongbaoId);
				paramValues.put("version", "1.0");

				String accessToken = shareuser.getString("token", "null");
				// The signature covers userId, hbId and version only, because sign is added
				// afterwards.
				String sign = SignUtils.sign(paramValues, accessToken);
				paramValues.put("sign", sign);

				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlOpenHbAction);
				if (result != null && !result.equals("")&&!result.equals("0")) {

					// 解析
					String panber = parseData_3(result);
					String[] corde = panber.split(",", -1);
					if (corde[0].equals("0")) {// 全部成功
						Message message = handler.obtainMessage();
						message.what = 289;
						handler.sendMessage(message);
					} else {// 注册失败等原因
						Message message = handler.obtainMessage();
						message.what = 273;
						message.obj = corde[1];
						handler.sendMessage(message);
					}
				} else {// URL为空第一个不成功
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 273;
					handler.sendMessage(message);
				}
			}

		}.start();

	}
	

	
	private final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 273:
					// The counter is checked before the id, so even a valid id is not resent once
					// three requests were made.
					if(i<=3){
						String hongbaoId = sharedPreferences.getString("hongbaoId", "");
						if(!hongbaoId.equals("")){
							openThread_3(hongbaoId);
							// Breaking here skips the stop below so the retry can report back.
							break;
						}else{
							System.gc();
							stopSelf();
						}
					}
					break;
				case 289:
					System.gc();
					stopSelf();
					break;
				default:
					System.gc();
					stopSelf();
					break;
				}
			}
		};


	/**
	 * Reads data only when the code is "0". Any other code, an empty object, empty data or
	 * space-ended data maps to a "250,…" string, which sends the handler into its retry branch. A
	 * JSON error leaves the default string.
	 */
	public String parseData_3(String result) {
		String corde = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String CorCode = jsonObject.getString("code");
			String Corlog = jsonObject.getString("desc");
			if(CorCode.equals("0")){
				String content = jsonObject.getString("data");
				if(content.equals("{}")||content.equals("")||content.endsWith(" ")){
					corde = "250,内容为空!!";
				}else{
					Gson gson = new Gson();
					openEntity = gson.fromJson(content, OpenHbActionEntity.class);
					corde = CorCode + "," + Corlog;
				}
			}else{
				// This fixed message replaces the server's desc for every non-zero code.
				corde = "250,红包已收取，不能再次获取哦";
			}
		} catch (JSONException e) {
		}
		return corde;
	}
}
