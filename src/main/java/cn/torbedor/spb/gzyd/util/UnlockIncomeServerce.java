/*
 * Requests the unlock reward on a worker thread for each start command, posting userId and a fixed
 * version signed with the stored token. Data from a successful reply is saved to the suopinng
 * preferences as hongbaoId, moneyOrGold and money, where openHbActionServerce reads hongbaoId. An
 * empty or failed reply clears hongbaoId. The main-thread handler stops the service on every
 * outcome, so no request is retried.
 */
package cn.torbedor.spb.gzyd.util;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.torbedor.spb.gzyd.entity.UnlockIncome;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnlockIncomeServerce extends Service {
	private UnlockIncome unentity =null;
	SharedPreferences shareuser;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	MyApplication application;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override  
	public void onCreate() {  
	       super.onCreate(); 
	       shareuser = UserPrefsHelps.getPrefs(UnlockIncomeServerce.this);
	       application = (MyApplication) getApplicationContext();
	       // openHbActionServerce reads these same suopinng preferences for hongbaoId.
	       sharedPreferences = this.getSharedPreferences("suopinng", MODE_PRIVATE);  
	       // One editor serves the service's whole life. It is used both from the worker thread in
	       // parseData and from the handler on the main thread.
	       editor = sharedPreferences.edit();
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		openThread();
	}
	
	@Override
	public void onDestroy() {
		if(unentity!=null){
        	unentity = null;
        }
		super.onDestroy();
	}
	
	
	public void openThread() {
		new Thread() {
			public void run() {
				Map<String, String> paramValues = new HashMap<String, String>();
				// A missing value is sent as the literal string "null" rather than being left out.
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("version", "1.0");

				String accessToken = shareuser.getString("token", "null");
				// The signature is computed before sign is added, so it covers only userId and
				// version. Any parameter put after this line stays outside the signature.
				String sign = SignUtils.sign(paramValues, accessToken);
				paramValues.put("sign", sign);

				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlUnlockIncome);
				if (result != null && !result.equals("")&&!result.equals("0")) {

					// 解析
					String panber = parseData(result);
					String[] corde = panber.split(",", -1);
					if (corde[0].equals("0")) {// 全部成功
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					} else {// 注册失败等原因
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = corde[1];
						handler.sendMessage(message);
					}
				} else {// URL为空第一个不成功
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				}
			}

		}.start();

	}
	
	
	
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 272:
				// Clearing hongbaoId on failure keeps openHbActionServerce from using an id left
				// over from an earlier reply.
				editor.putString("hongbaoId", "");
				editor.commit();
				System.gc();
				stopSelf();
				break;
			case 288:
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
	 * Unlike the login parser, it also writes the reply data to suopinng, committing only after
	 * Gson decodes it. A JSON error leaves the default failure string, and the handler then clears
	 * hongbaoId.
	 */
	public String parseData(String result) {
		String corde = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String CorCode = jsonObject.getString("code");
			String Corlog = jsonObject.getString("desc");
			String content = jsonObject.getString("data");
			if(content.equals("[]") || content.equals("null")||content.equals("")||content.endsWith(" ")){
				editor.putString("hongbaoId", "");
				editor.commit();
				corde = "250,内容为空!!";
			}else{
				Gson gson = new Gson();
				unentity = gson.fromJson(content, UnlockIncome.class);
				// Passing null to putString removes the key, so later reads of hongbaoId return
				// their default "".
				editor.putString("hongbaoId", unentity.getHongbaoId());
				editor.putString("moneyOrGold", unentity.getMoneyOrGold());
				editor.putString("money", unentity.getMoney());
				editor.commit();	
				corde = CorCode + "," + Corlog;
			}
			
		} catch (JSONException e) {
		}
		return corde;
	}
}
