/*
 * Shows the user's reward tasks fetched from the server and opens the matching screen when a task
 * is tapped. onCreateView reads the prefs, wires the views in initView and then calls
 * useOpenThreadafter, which either shows the overlay or starts openThread. The worker thread posts
 * a signed request, and parseData appends the returned tasks to listentity. It then sends message
 * 288 to the handler, which gives that same list to the adapter on the main thread. Because item
 * clicks index listentity by position, the list and the adapter rows stay in step.
 */
package cn.torbedor.spb.gzyd.fra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.torbedor.spb.gzyd.activity.RewardItemActivity;
import cn.torbedor.spb.gzyd.activity.WebTwoActivity;
import cn.torbedor.spb.gzyd.adapter.TaskAdapter;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.entity.ListEntity;
import cn.torbedor.spb.gzyd.entity.TaskListEntity;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.MyApplication;
import cn.torbedor.spb.gzyd.helps.NetworkConnectedHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GRewardFragment1 extends Fragment {
	private View view;
    private LinearLayout back;
    private ListView listview;
    private TaskAdapter adapter;
    private RelativeLayout relative;
    SharedPreferences shareuser;
    private TaskListEntity taskentity;
    /**
     * Filled by parseData on the worker thread, handed to the adapter in the handler, read by item
     * clicks, and emptied in onDestroy.
     */
    private ArrayList<ListEntity> listentity = new ArrayList<ListEntity>();
    MyApplication application;
    @SuppressLint("InflateParams")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		application = MyApplication.getInstance();
        view = inflater.inflate(R.layout.details_reward, null);
        shareuser = UserPrefsHelps.getPrefs(getActivity());
        // initView must run first, because useOpenThreadafter uses relative, which initView
        // assigns.
        initView();  
        useOpenThreadafter();
        return view;
    }
    @SuppressLint("InflateParams")
	private void initView() {
    	back = (LinearLayout) view.findViewById(R.id.back);
    	relative = (RelativeLayout) view.findViewById(R.id.reward_rela);
    	listview = (ListView) view.findViewById(R.id.reward_listview);
    	
    	back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				application.exitaward();
			}
		});
        adapter = new TaskAdapter(getActivity());
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes listentity, the list the adapter was given, so the row and
				// the entity match.
				ListEntity entity = listentity.get(position);
				if(entity.getStatus().equals("0")){
					//0 未做
					if(entity.getOpenType().equals("1")){
						//1 本地
						boolean result = checkApplication(entity.getTaskUrl());
						if(result){
							Intent intent;
							try {
								intent = new Intent(getActivity(),Class.forName(entity.getTaskUrl()));
								startActivity(intent);
							} catch (ClassNotFoundException e) {
								// When the class cannot be loaded, the trace is printed and no
								// screen opens.
								e.printStackTrace();
							}
						}else{
							Intent intent = new Intent(getActivity(),RewardItemActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("key", entity.getTaskUrl());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}else{
						//2 H5 
						Intent intent = new Intent(getActivity(),WebTwoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("id", entity.getTaskId());
						bundle.putString("taskUrl", entity.getTaskUrl());
						bundle.putString("content", "注册填写邀请码或手机号码可获得最高10元现金奖励，开始赚钱啦！");
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{
					Toast.makeText(getActivity(), "该任务您已完成", Toast.LENGTH_SHORT).show();
				}
			}
		});

        
    }
    /**
     * The fetch starts only when every check passes. Otherwise the overlay shows if the network is
     * down, or if isLogin is false while userType is "3" (also its default). It also shows if
     * userId ends with "null", which covers a missing key because the default is "null". For
     * example, isLogin false with userType "2" passes the second check and then depends only on
     * userId.
     */
    public void useOpenThreadafter() {
        if (!NetworkConnectedHelps.detect(getActivity())) {// 网络不可用
        	relative.setVisibility(View.VISIBLE);
        }else if (!shareuser.getBoolean("isLogin", false)&&shareuser.getString("userType", "3").equals("3")) {// 登录状态
        	relative.setVisibility(View.VISIBLE);
        } else if (shareuser.getString("userId", "null").endsWith("null")) {// 登录状态
        	relative.setVisibility(View.VISIBLE);
        } else {
        	openThread();
        }
    }
    /**
     * Runs on a new thread because the HTTP post blocks.
     */
    public void openThread() {
		new Thread() {
			public void run() {
	    		String [] str;
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("version", "1.1");
				String sign = SignUtils.sign(paramValues,
						shareuser.getString("token", "null"));
				// The sign is added after signing, so it is not itself part of the signed map.
				paramValues.put("sign", sign);
				String result = HttpConnectionHelps.post(paramValues,
						SaveUtil.urlTaskList);
				// A null, empty or "0" reply counts as failure and is reported as 272.
				if (null == result || "".equals(result)|| result.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "URL为空第一个不成功";
					message.what = 272;
					handler.sendMessage(message);
				} else {
					// parseData always returns text with a comma, and the -1 limit keeps an empty
					// trailing field, so str[1] exists. For example, "0," splits to ["0",""] and
					// gives 288.
					str = parseData(result).split(",", -1);
					if(str[0].equals("0")){
						Message message = handler.obtainMessage();
						message.what = 288;
						handler.sendMessage(message);
					}else{
						Message message = handler.obtainMessage();
						message.what = 272;
						message.obj = str[1];
						handler.sendMessage(message);
					}
				}
			}
		}.start();
    }
    /**
     * Created on the thread that builds the fragment, so handleMessage runs there. Only 288 has a
     * case, so 272 messages arrive and do nothing.
     */
    private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 288:
				// Clearing before setting makes the adapter hold exactly the entries in
				// listentity.
				adapter.clearDeviceList();
				adapter.setDeviceList(listentity);
				listview.setAdapter(adapter);
				break;
			}
		}
	};
    /**
     * Missing keys make getString throw, and the default "250,…" text is returned. An empty marker
     * in data ("[]", "null", "", or a trailing space) also gives a "250" code. Otherwise Gson maps
     * data to TaskListEntity and its list is appended, so repeated fetches add to the existing
     * entries.
     */
    public String parseData(String result) {
    	String codes = "250,解析异常!!";
		try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			String desc = jsonObject.getString("desc");
			String adverts = jsonObject.getString("data");
			if (adverts.equals("[]") || adverts.equals("null")||adverts.equals("")||adverts.endsWith(" ")) {
				codes = "250,内容为空!!";
			} else {
				Gson gson = new Gson();
				taskentity = gson.fromJson(adverts, TaskListEntity.class);
				listentity.addAll(taskentity.getList());
				codes = code + "," + desc;
			}
		} catch (JSONException e) {
		}
		return codes;
	}
    @Override
	public void onDestroy() {															
		// Empties both the list and the adapter, so nothing stays referenced after the fragment is
		// gone.
		if(listentity.size() != 0){
			listentity.clear();																			
			adapter.clearDeviceList();
		}
		super.onDestroy();
	}

	public String splitString(String sp){
	  String sps =null;
	  String[] ss= sp.split("\\.");
	  int b =ss.length-1;
	  for(int i=0;i<b-1;i++)
	   sps+=ss[i]+".";
	  sps+=ss[b-1];
	  return sps;
	}

	/**
	 * Builds an explicit component from the fixed app package and the given class name. A null
	 * resolveActivity result means no such activity is declared, which gives false.
	 */
	public boolean checkApplication( String packageName) {
		Intent intent = new Intent();
		intent.setClassName("cn.torbedor.spb.gzyd.adwardlock", packageName);
		if (getActivity().getPackageManager().resolveActivity(intent, 0) == null) {
			return false;
		} else {
			return true;
		}
	}
}
