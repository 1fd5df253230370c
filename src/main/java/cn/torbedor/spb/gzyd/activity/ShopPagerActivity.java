/*
 * Shows a product's details taken from the launching intent's extras, lets the user choose a
 * quantity and a payment way, and sends a signed purchase order from a background thread. onCreate
 * first finds the views, then fills them from the bundle, hooks up the submit and share buttons,
 * and prepares a local share image. The text of way, either 现金 or 金币, is the shared state:
 * getMGWay reads it to compute the total into mg, and the submit click maps it to t_way.
 * openThread posts these values with the quantity and message to the server. It reports back
 * through handler, which dismisses the progress dialog and shows a toast.
 */
package cn.torbedor.spb.gzyd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.torbedor.spb.gzyd.adwardlock.R;
import cn.torbedor.spb.gzyd.helps.DownResImages;
import cn.torbedor.spb.gzyd.helps.HttpConnectionHelps;
import cn.torbedor.spb.gzyd.helps.UserPrefsHelps;
import cn.torbedor.spb.gzyd.lock.ImageDownloadSDCardCacheHelper.OnImageDownloadSDCardCacheListener;
import cn.torbedor.spb.gzyd.lock.MyAsyncTask;
import cn.torbedor.spb.gzyd.util.SaveUtil;
import cn.torbedor.spb.gzyd.util.SignUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import m.framework.utils.UIHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情页面
 * 
 */
public class ShopPagerActivity extends Activity {

	/**
	 * Path of the share image, set by initImagePath; it is null when preparing the file threw.
	 */
	public static String TEST_IMAGE;
	private ImageView iv;
	private ImageButton back;
	private ImageButton fenxiang;
	private TextView title;
	private TextView money;
	private TextView gold;
	private TextView inventory;
	private TextView sales;
	private TextView jianjie;
	private TextView shuoming;
	private TextView way;
	private LinearLayout linmoney;

	private Button subtraction;
	private TextView result;
	private Button add;
	private LinearLayout address;
	private EditText edit;
	private View adressview;
	private EditText message;
	private TextView zong;
	private Bundle bundle = null;
	/**
	 * Purchase quantity; it starts at 1 and the plus and minus buttons keep it between 1 and the
	 * inventory.
	 */
	private int num = 1;
	private Button submitOrders;
	/**
	 * Payment options for the choice dialog; the clicked item's index is read back from the same
	 * array.
	 */
	String[] arr1 = { "现金" };
	String[] arr2 = { "金币" };
	String[] arr3 = { "现金", "金币" };

	/**
	 * mg is the last total computed by getMGWay and is sent as orderValue; data is the "data"
	 * field of a successful reply, stored by parseData; t_way is the payment code chosen on
	 * submit.
	 */
	String mg = null;
	String data = null;
	String t_way = null;
	SharedPreferences shareuser;
	ProgressDialog dialog = null;
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, the main
	 * thread, so handleMessage can touch the dialog and show toasts; 272 carries a failure text
	 * and 288 the reply data on success.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 272:
				dialog.dismiss();
				Toast.makeText(ShopPagerActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case 288:
				dialog.dismiss();
				Toast.makeText(ShopPagerActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	public File file = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		setContentView(R.layout.guangdetails);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		shareuser = UserPrefsHelps.getPrefs(this);
		// initView must run first, because every later step uses the views it looks up.
		initView();
		addValueView();
		placeOrder();
		initImagePath();
		ShowToShare();
	}

	/**
	 * 下订单
	 */
	private void placeOrder() {
		submitOrders.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is created on each tap and stored in the field, so the handler
				// dismisses the one shown most recently.
				dialog = new ProgressDialog(ShopPagerActivity.this);
				dialog.setTitle("正在提交订单中...");
				dialog.setMessage("请稍后...");
				dialog.show();

				// 现金 maps to "0" and 金币 to "1"; any other text leaves t_way at its previous value.
				switch (way.getText().toString()) {
				case "现金":
					t_way = "0";
					break;
				case "金币":
					t_way = "1";
					break;
				}
				openThread(t_way); // 提交订单

			}
		});
	}

	private void initView() {
		iv = (ImageView) findViewById(R.id.details_image);
		back = (ImageButton) findViewById(R.id.details_tuichu);
		fenxiang = (ImageButton) findViewById(R.id.details_imagebutton);
		title = (TextView) findViewById(R.id.details_text);
		money = (TextView) findViewById(R.id.money);
		gold = (TextView) findViewById(R.id.gold);
		inventory = (TextView) findViewById(R.id.inventory);
		sales = (TextView) findViewById(R.id.sales);
		jianjie = (TextView) findViewById(R.id.details_jianjie);
		shuoming = (TextView) findViewById(R.id.details_shuoming);
		way = (TextView) findViewById(R.id.way);
		linmoney = (LinearLayout) findViewById(R.id.details_money);// 选择方式
		subtraction = (Button) findViewById(R.id.subtraction);
		add = (Button) findViewById(R.id.add);
		result = (TextView) findViewById(R.id.result);
		address = (LinearLayout) findViewById(R.id.details_linear3);
		edit = (EditText) findViewById(R.id.edit);
		adressview = findViewById(R.id.details_view5);
		message = (EditText) findViewById(R.id.message);// 留言
		zong = (TextView) findViewById(R.id.zong);
		submitOrders = (Button) findViewById(R.id.submitOrders);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShopPagerActivity.this.finish();
			}
		});

	}

	/**
	 * 给各个控件赋值
	 */
	@SuppressWarnings("deprecation")
	private void addValueView() {
		if (bundle != null) {
			// The large picture loads asynchronously, and the callback puts the bitmap into the
			// image view once it arrives.
			new MyAsyncTask(this, new OnImageDownloadSDCardCacheListener() {

				@Override
				public void onImageDownload(Bitmap bitmap, String imgUrl) {
					iv.setImageBitmap(bitmap);
				}
			}).execute(bundle.getString("largePicUrl"));

			title.setText(bundle.getString("title"));

			// "0" allows cash only, "1" gold only, and "2" both, with cash preselected and the
			// gold price shown alongside.
			switch (bundle.getString("moneyOrGold")) {
			case "0":
				money.setText("￥" + bundle.getString("moneyCurrentPrice"));
				way.setText("现金");
				break;
			case "1":
				money.setText("金币" + bundle.getString("goldCurrentPrice"));
				way.setText("金币");
				break;
			case "2":
				money.setText("￥" + bundle.getString("moneyCurrentPrice"));
				gold.setText("(金币" + bundle.getString("goldCurrentPrice") + ")");
				way.setText("现金");
				break;
			}

			// 选择方式
			linmoney.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder builder = new AlertDialog.Builder(ShopPagerActivity.this);
					builder.setIcon(R.drawable.checked);
					builder.setTitle("请选择购买方式：");

					// The dialog lists only the ways this product's moneyOrGold allows; after a
					// pick, the total is recomputed for the quantity currently displayed.
					switch (bundle.getString("moneyOrGold")) {

					// 如果返回商品的字段值为0，只支持现金购买
					case "0":
						builder.setItems(arr1, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								way.setText(arr1[which]);
								int quantity = Integer.valueOf(result.getText().toString());
								getMGWay(quantity);
							}
						});
						builder.show();
						break;

					// 如果返回商品的字段值为1，只支持金币购买
					case "1":
						builder.setItems(arr2, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								way.setText(arr2[which]);
								int quantity = Integer.valueOf(result.getText().toString());
								getMGWay(quantity);
							}
						});
						builder.show();
						break;

					// 如果返回商品的字段值为2，支持金币和现金购买
					case "2":

						builder.setItems(arr3, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								way.setText(arr3[which]);
								int quantity = Integer.valueOf(result.getText().toString());
								getMGWay(quantity);
							}
						});
						builder.show();
						break;
					}

				}

			});

			inventory.setText(bundle.getString("inventory"));
			sales.setText(bundle.getString("salesVolume"));
			jianjie.setText(bundle.getString("about"));// 商品简介
			shuoming.setText(bundle.getString("description"));// 商品说明

			// This must come after the switch above, because getMGWay reads the way text set
			// there.
			result.setText(String.valueOf(num));
			getMGWay(num);
			subtraction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count is re-read from the display before it is decremented; for example,
					// "1" becomes 0, which fails the check, so num goes back to 1 and the display
					// stays unchanged.
					num = Integer.parseInt(result.getText().toString());
					num--;
					if (num >= 1) {
						result.setText(String.valueOf(num));
						getMGWay(num);
					} else {
						num = 1;// 要购买的商品的件数只能大于或等于一 ,当等于0人，=1；

					}
				}
			});

			add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With inventory "5" and num at 5, num becomes 6, which is over the limit, so
					// it is set back to 5 and the display stays "5".
					int kucun = Integer.parseInt(bundle.getString("inventory"));
					num++;
					if (num <= kucun) {
						result.setText(String.valueOf(num));
						getMGWay(num);
					} else {
						num = kucun;// 要购买的商品的件数只能小于或等于商品的库存,当大于库存，=库存；
					}

				}
			});

			// Type "0" hides the address row and its divider; every other value leaves them
			// visible.
			switch (bundle.getString("type")) {
			case "0":
				address.setVisibility(View.GONE);
				adressview.setVisibility(View.GONE);
				break;
			}

		} else {
			// With no extras, only a placeholder picture is shown and no listeners are set.
			iv.setImageBitmap(DownResImages.readBitMap_0(this, R.drawable.beijing));
		}

	}

	/**
	 * Writes the summary line and mg for the current way; for gold the total is an integer
	 * product, e.g. price 50 × 3 = 150. A way text other than the two options changes nothing.
	 */
	public void getMGWay(int num) {

		// 通过现金购买
		String mgway = way.getText().toString();
		if ("现金".equals(mgway)) {
			float price = Float.parseFloat(bundle.getString("moneyCurrentPrice"));
			// Rounded to cents, so that 9.8 × 3 gives 29.4, not 29.400002.
			float total = Math.round(price * num * 100) / 100f;
			zong.setText("共" + num + "件商品,￥" + total + "元");
			mg = String.valueOf(total);
		}

		// 通过金币兑换
		if ("金币".equals(mgway)) {
			int price = Integer.valueOf(bundle.getString("goldCurrentPrice"));
			int total = price * num;
			zong.setText("共" + num + "件商品," + "金币" + total + "个");
			mg = String.valueOf(total);
		}
	}

	/**
	 * The worker thread reads the quantity and message text directly from the views, and the user
	 * id and token fall back to the string "null" when they are not stored.
	 */
	private void openThread(final String t_way) {
		new Thread() {

			public void run() {
				/**
				 * 拼接参数
				 */
				Map<String, String> paramValues = new HashMap<String, String>();
				paramValues.put("userId", shareuser.getString("userId", "null"));
				paramValues.put("version", "1.0");

				paramValues.put("shangpinId", bundle.getString("id"));
				paramValues.put("moneyOrGold", t_way);// 类型（ 0：现金1：金币）
				paramValues.put("amount", result.getText().toString());
				paramValues.put("buyerMessage", message.getText().toString()); // 买家留言

				paramValues.put("orderValue", mg);

				// token值
				String token = shareuser.getString("token", "null");
				// 调用签名方法
				String sign = SignUtils.sign(paramValues, token);
				// The sign is added only after it is computed, so it is not part of its own signed
				// input.
				paramValues.put("sign", sign);
				/**
				 * 发送请求，得到服务器返回的结果
				 */
				String strresult = HttpConnectionHelps.post(paramValues, SaveUtil.urlShangpinBuy);
				// 对服务器返回的结果进行解析
				if (strresult == null || strresult.equals("") || strresult.equals("0")) {
					Message message = handler.obtainMessage();
					message.obj = "提交订单失败";
					message.what = 272;
					handler.sendMessage(message);

				} else {

					// The limit -1 keeps trailing empty parts, so "0," still gives str[1] as ""; a
					// desc containing commas is cut at its first comma.
					String[] str = parseData(strresult).split(",", -1);
					// On success the reply's data, which parseData stored just before, is sent as
					// the toast text.
					if (str[0].equals("0")) {
						Message message = handler.obtainMessage();
						message.what = 288;
						message.obj = data;
						handler.sendMessage(message);

					} else {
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
	 * Returns "code,desc" when the code is non-zero, or when it is "0" and data is non-empty, in
	 * which case data is also stored; otherwise it returns errormsg. For example,
	 * {"code":"0","desc":"ok","data":""} gives errormsg, so openThread reports failure with its
	 * text, and a missing key throws JSONException, which gives errormsg as well.
	 */
	public String parseData(String strresult) {
		String errormsg = "250,提交订单失败!!";

		try {
			JSONObject j = new JSONObject(strresult);
			String code = j.getString("code");
			String desc = j.getString("desc");
			if (!code.equals("0")) {
				return code + "," + desc;
			} else {
				String jsonb = j.getString("data");
				if (!jsonb.equals("") && !jsonb.equals(null)) {
					data = jsonb;
					return code + "," + desc;
				}
			}
		} catch (JSONException e) {
			return errormsg;
		}
		return errormsg;
	}

	// 物理健返回退出
	@SuppressWarnings("deprecation")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the page at once and consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (bundle != null) {
			bundle = null;
		}

		arr1 = null;
		arr2 = null;
		arr3 = null;

		if (mg != null) {
			mg = null;
		}
		if (data != null) {
			data = null;
		}

		if (t_way != null) {
			t_way = null;
		}

		// The dialog is closed, not dropped: an order reply that comes later still dismisses it.
		if (dialog != null) {
			dialog.dismiss();
		}

		if (file != null) {
			file = null;
		}
	}

	/**
	 * 点击按钮实现分享
	 */
	public void ShowToShare() {
		fenxiang.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showShare();
			}
		});
	}

	/**
	 * 实现分享
	 */
	private void showShare() {
		// The share SDK is initialised on every tap, before the share dialog is built.
		ShareSDK.initSDK(this);
		UIHandler.prepare();
		// The same product page address is used as the title link, the content link and the site
		// link.
		String url = SaveUtil.urlhost + "/productDesc";
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// title标题
		oks.setTitle("推荐");
		// titleUrl是标题的网络链接
		oks.setTitleUrl(url);
		// text是分享文本
		oks.setText("指尖上的红包，一大波现金红包等你来拿，赶快下载开始赚钱吧！");
		// imagePath是图片的本地路径
		oks.setImagePath(MainActivity.TEST_IMAGE);
		// url链接
		oks.setUrl(url);
		// comment是对这条分享的评论
		oks.setComment("");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * 初始化要分享图标
	 */
	private void initImagePath() {
		try {
			// The image goes to the external storage root when it is mounted and exists, and
			// otherwise to the app's internal files directory.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pic.png";
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath() + "/pic.png";
			}
			File file = new File(TEST_IMAGE);
			// The drawable is written out only when the file is missing; an existing file is
			// reused unchanged.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(), R.drawable.pic);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

}
