/*
 * Runs the app's main browser screen. It builds the window and toolbars from AppConfig flags, adds
 * a device-derived key to the home URL, and loads pages into whichever web view currentWebView
 * holds. Almost every method branches on whether currentWebView is a FileChooserWebView: that case
 * uses xWebView and filePathCallbackLollipop, and the other uses systemWebView and
 * fileUploadCallback. onCreate runs the welcome, agreement, update and online-law flows, and
 * showWebsite later reveals the site and loads initialUrl or currentUrl. Listener classes receive
 * this activity plus an integer code that selects the action they run.
 */
package app.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;

import app.core.AppConfig;
import app.core.AppUtils;
import app.core.LawChecker;

import app.browser.CountDownTask;
import app.browser.DialogKeyListener;
import app.browser.EnterKeyListener;
import app.browser.HideOnClickListener;
import app.browser.ImageMenuListener;
import app.browser.NavClickListener;
import app.browser.RefreshHandler;
import app.browser.TipsDialog;

import app.dialog.AppDialog;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;

import app.law.LawDialogListener;

import app.listener.EditTouchListener;
import app.listener.SearchFocusListener;
import app.listener.SearchTextWatcher;
import app.listener.ViewTask;

import app.permission.PermissionHelper;

import app.task.UrlTask;

import app.update.Event;
import app.update.PreferenceStore;
import app.update.UpdateCancelListener;
import app.update.UpdateChecker;
import app.update.UpdateConfirmListener;

import app.util.ActivityHelper;

import app.web.view.BrowserView;
import app.web.view.X5WebView;
import app.web.widget.FileChooserWebView;

import app.web2.FilePathCallback;
import app.web2.ValueCallback2;
import app.web2.WebViewHandler;

import com.umeng.commonsdk.UMConfigure;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import kebm.evhv.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Listener objects built with this activity reach its public views, fields and callbacks directly,
 * so those members act as shared state across the browser package.
 */
public class MainActivity extends Activity {
	/**
	 * Starts as the configured home URL. onCreate picks one entry when several are listed, then
	 * appends a query parameter and the device key, and showWebsite loads the result unless an
	 * intent URL was given.
	 */
	public String currentUrl = "";

	/**
	 * Two fixed strings, decoded once when the class loads.
	 */
	public static final String[] PRESET_STRINGS = { StringDecoder.decode(""),
			StringDecoder.decode("") };

	/**
	 * The application's shared handler, the same one handleUrlLoad posts to when it is called off
	 * the UI thread.
	 */
	public final Handler mainHandler = App.mainHandler;

	/**
	 * Set to this at the very start of onCreate; handleBackExit and requestStartupPermissions read
	 * it, so they must not run before onCreate.
	 */
	public MainActivity activity;

	public WebView welcomeWebView;
	public EditText searchText;
	public ImageView qrCodeIcon;

	public ImageButton backButton, forwardButton, homeButton, moreButton,
			exitButton;

	/**
	 * Only one of these two views is driven at a time, chosen by whether currentWebView is a
	 * FileChooserWebView.
	 */
	public X5WebView xWebView;
	public BrowserView systemWebView;

	/**
	 * Sent as the single result to the pending upload callback when a request with code 11 returns
	 * RESULT_OK.
	 */
	public Uri cameraImageUri;

	/**
	 * onDestroy removes all of this handler's pending messages and callbacks before the web view
	 * is destroyed.
	 */
	public final WebViewHandler messageHandler = new WebViewHandler(this);

	/**
	 * Pending upload callback for the system web view path; it is set to null after each delivery
	 * or cancellation so it is answered once.
	 */
	public ValueCallback fileUploadCallback;
	/**
	 * Pending upload callback for the FileChooserWebView path, cleared the same way as
	 * fileUploadCallback.
	 */
	public FilePathCallback filePathCallbackLollipop;

	/**
	 * Its runtime type selects the branch in nearly every method; loadUrl does nothing and
	 * onDestroy destroys no view while it is null.
	 */
	public ViewGroup currentWebView;

	/**
	 * 更新前进和后退的按钮状态
	 */
	public final void updateNavButtons() {

		// Alpha 255 shows a button as active and 120 dims it; both branches apply the same rule,
		// one to the X5 wrapper and one to the system view.
		if (currentWebView instanceof FileChooserWebView) {
			// 后退
			if (xWebView.canGoBack()) {
				this.backButton.setAlpha(255);
			} else {
				this.backButton.setAlpha(120);
			}
			// 前进
			if (xWebView.useX5) {
				throw new NullPointerException();
			}
			// Forward availability is read from the wrapped webView, while back availability is
			// read from the wrapper itself.
			if (xWebView.webView.canGoForward()) {
				this.forwardButton.setAlpha(255);
			} else {
				this.forwardButton.setAlpha(120);
			}
		} else {
			// 后退
			if (this.systemWebView.canGoBack()) {
				this.backButton.setAlpha(255);
			} else {
				this.backButton.setAlpha(120);
			}
			// 前进
			if (this.systemWebView.canGoForward()) {
				this.forwardButton.setAlpha(255);
			} else {
				this.forwardButton.setAlpha(120);
			}
		}

	}

	/**
	 * At most one permission dialog is kept; any earlier one is closed before a new one is shown.
	 */
	public AppDialog permissionDialog;
	/**
	 * Written by checkStoragePermission and by onRequestPermissionsResult for request code 100.
	 */
	public boolean permissionsGranted = false;


	/**
	 * 检查存储权限，如果没有则提示并返回false，有则返回true
	 */
	public final boolean checkStoragePermission() {
		// Reset first so that any call which ends by showing a dialog returns false.
		permissionsGranted = false;
		// On Android 11 and later the all-files-access state is checked instead of a runtime
		// permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			if (Environment.isExternalStorageManager()) {
				// 已有权限
				permissionsGranted = true;
			} else {
				if (permissionDialog != null) {
					permissionDialog.close();
					permissionDialog = null;
				}

				// This dialog has a negative button (ImageMenuListener code 1) and a positive
				// button (code 0).
				DialogBuilder builder = new DialogBuilder(this);
				DialogParams params = builder.params;
				params.title = params.context.getText(R.string.pgtt);
				params.message = params.context.getText(R.string.ob7y);
				params.negativeText = params.context.getText(R.string.b6wa);
				params.negativeListener = new ImageMenuListener(this, 1);
				builder.setPositiveListener(new ImageMenuListener(this, 0));
				permissionDialog = builder.create();
				permissionDialog.show();
			}
		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
				|| PermissionHelper.checkPermission(this,
						StringDecoder.decode("")) == PackageManager.PERMISSION_GRANTED) {
			// 兼容 Android 6 以下版本，忽略权限检查
			permissionsGranted = true;
		} else {

			if (permissionDialog != null) {
				permissionDialog.close();
				permissionDialog = null;
			}

			// On Android 7 through 10 without the permission, a dialog with a single positive
			// button (ImageMenuListener code 2) is shown instead.
			DialogBuilder builder = new DialogBuilder(this);
			DialogParams params = builder.params;
			params.title = params.context.getText(R.string.pgtt);
			params.message = params.context.getText(R.string.ob7y);
			builder.setPositiveListener(new ImageMenuListener(this,
					2));
			permissionDialog = builder.create();
			permissionDialog.show();
		}

		// True only when access was already present at call time; a grant made later through the
		// dialog does not change this return value.
		return permissionsGranted;
	}

	/**
	 * Static and set when the class loads, so the two-second window is measured from that moment
	 * until the first toast.
	 */
	public static long lastBackPressTime = System.currentTimeMillis();

	public final void handleBackExit() {
		if (!AppConfig.ONLY_BACK_ENABLED) {
			// Example: presses at t=0 and t=1500 ms. The first shows the toast and stores the
			// time; the second sees 1500 ≤ 2000 and exits.
			if (System.currentTimeMillis() - lastBackPressTime > 2000) {
				// 两秒内没有第二次点击，提示用户再次点击退出
				Toast.makeText(getApplicationContext(),
						getString(R.string.ehwi), Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// 两秒内第二次点击，退出应用
				finish();
				// Calling System.exit after finish ends the whole process, not just this activity.
				System.exit(0);
			}
		} else {

			// When ONLY_BACK_ENABLED is set, a confirmation dialog replaces the double-press rule;
			// its cancel and confirm buttons run ImageMenuListener codes 5 and 4.
			TipsDialog tip = new TipsDialog(this);

			tip.title = activity.getString(R.string.pgtt);
			tip.htmlText = getString(R.string.nebz);
			tip.cancelText = activity.getString(R.string.gj9l);
			tip.cancelListener = new ImageMenuListener(this, 5);
			tip.sureText = getString(R.string.vg6u);
			tip.sureListener = new ImageMenuListener(this, 4);
			tip.show();

		}
	}

	/**
	 * Like welcomeWebView and countDownLabel, these are looked up only after onCreate's
	 * SHOW_WELCOME check, so they stay null when the welcome screen is off.
	 */
	public FrameLayout websiteFrame, lawLayout;
	public LinearLayout websiteLayout;
	public ViewGroup welcomeLayout;

	public TextView countDownLabel;
	/**
	 * Data URI of the launching intent, or null when it is absent or not a valid URL; showWebsite
	 * prefers it over currentUrl.
	 */
	public URL initialUrl;

	public final void requestStartupPermissions() {
		// The analytics SDK is initialized only when an app key is configured.
		if (!AppConfig.UMS_APPKEY.equals(""))
			UMConfigure.init(activity, UMConfigure.DEVICE_TYPE_PHONE, null);

		if (AppConfig.AUTO_REQUEST_PERMISSIONS && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			// PERMISSION_TYPES must hold exactly three comma-separated booleans: storage, phone,
			// location. Any other count skips the request. Example: "true,false,true" requests the
			// two storage permissions and the location one.
			String[] permissionTypes = AppConfig.PERMISSION_TYPES.split(",");
			ArrayList<String> needRequestPermissions = new ArrayList<String>();
			boolean needRequest = false;

			if (permissionTypes.length == 3) {

				boolean storage = Boolean.parseBoolean(permissionTypes[0]);
				boolean phone = Boolean.parseBoolean(permissionTypes[1]);
				boolean location = Boolean.parseBoolean(permissionTypes[2]);

				if (storage) {
					String permission1 = StringDecoder.decode("");
					String permission2 = StringDecoder
							.decode("");
					if (PermissionHelper.checkPermission(activity, permission1) != PackageManager.PERMISSION_GRANTED
							|| PermissionHelper.checkPermission(activity,
									permission2) != PackageManager.PERMISSION_GRANTED) {
						needRequest = true;
					}

					// Each enabled group is added to the list even when already granted. Once any
					// permission is missing, needRequest stays true and the whole list is
					// requested together.
					needRequestPermissions.add(permission1);
					needRequestPermissions.add(permission2);
				}
				if (phone) {
					String permission = StringDecoder.decode("");
					if (needRequest || PermissionHelper.checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
						needRequest = true;
					}
					needRequestPermissions.add(permission);
				}
				if (location) {
					String permission1 = StringDecoder
							.decode("");

					if (needRequest
							|| PermissionHelper.checkPermission(activity,
									permission1) != PackageManager.PERMISSION_GRANTED) {
						needRequest = true;
					}
					needRequestPermissions.add(permission1);
				}

				// Nothing is requested when every enabled permission is already granted.
				if (needRequest) {
					PermissionHelper.requestPermissions(activity,
							needRequestPermissions.toArray(new String[0])); // 请求这个权限
				}

			}
		}
	}

	/**
	 * 设置进度条样式
	 */
	public final void setupProgressBar() {
		progressBar = findViewById(R.id.progressBar1);
		// Progress values are expected in the range 0..100.
		progressBar.setMax(100);

		// 保险处理
		try {
			Drawable drawable = getResources().getDrawable(
					R.drawable.uqt0);
			progressBar.setProgressDrawable(drawable);
		} catch (Exception e) {
		}
	}

	/**
	 * Null until setupProgressBar runs.
	 */
	public ProgressBar progressBar = null;

	/**
	 * Returns true when the URL was handled here, either by a toast for a matching prefix or by a
	 * scheduled UrlTask. Returns false when downloads are disabled, the header probe fails, or the
	 * header check rejects the URL.
	 */
	public final boolean handleUrlLoad(Activity activity, String url) {
		if (!AppConfig.DOWNLOAD_ENABLED) {
			AppUtils.showToast(activity,
					activity.getString(R.string.z_p0));
			return false;
		}

		// URLs with this prefix are not probed. A nested prefix match also posts ViewTask action 8
		// with a URL that embeds the original one twice.
		if (url.startsWith(StringDecoder.decode(""))) {
			AppUtils.showToast(this,
					activity.getString(R.string.tr3_));
			if (url.startsWith(StringDecoder.decode(""))) {

				final String url2 = StringDecoder.decode(
						"") + url + StringDecoder
						.decode("")
						+ url
						+ StringDecoder
								.decode("");
				final String url3 = StringDecoder
						.decode("") + url2;

				currentWebView.post(new ViewTask(this, 8, url3));
			}

			return true;
		}
		try {
			// A GET connection is opened only to read the response headers, which decide whether
			// the URL continues to the task below.
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
			urlConnection.setRequestMethod("GET");

			Map<String, List<String>> headers = urlConnection
					.getHeaderFields();
			List<String> headerValues = headers
					.get(StringDecoder.decode(""));
			// A missing header, or one whose values contain a certain text, disconnects and
			// returns false.
			if (headerValues == null || headerValues.toString().contains(
					StringDecoder.decode(""))) {
				urlConnection.disconnect();
				return false;
			}

			// A second header, when present, is stored with the URL as its key.
			headerValues = headers.get(StringDecoder.decode(""));
			if (headerValues != null) {
				AppUtils.storeSetting(url, headerValues.toString());
			}

			urlConnection.disconnect();

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		UrlTask task = new UrlTask(this, activity, url, 4);

		// UrlTask action 4 runs on the main thread: inline when already there, otherwise posted to
		// the main handler.
		boolean isRunOnUIThread = App.mainThreadId == android.os.Process
				.myTid();
		if (isRunOnUIThread) {
			task.run();
		} else {
			App.mainHandler.post(task);
		}

		return true;

	}

	public final void showWebsite() {

		// The site layout is made visible and loading starts before the welcome layout is hidden.
		websiteLayout.setVisibility(View.VISIBLE);

		loadUrl(this.initialUrl == null ? this.currentUrl : this.initialUrl
				.toString());

		welcomeLayout.setVisibility(View.GONE);
	}

	public final void loadUrl(String url) {
		// Calls made before a web view is attached are silently ignored.
		if (currentWebView == null)
			return;

		if (currentWebView instanceof FileChooserWebView) {
			xWebView.loadUrl(url);
		} else {
			systemWebView.loadUrl(url);
		}
		currentWebView.requestFocus();
	}

	/**
	 * Only request code 10000 is handled; both branches build the same result and differ only in
	 * which callback receives it.
	 */
	public final void deliverFileChooserResult(int requestCode, int resultCode, Intent i) {
		if (currentWebView instanceof FileChooserWebView) {
			if (requestCode == 10000) {
				if (filePathCallbackLollipop != null) {

					// Stays null when the intent is missing or the result is not RESULT_OK, and
					// null is what gets delivered then.
					Uri[] result = null;

					if (i != null && resultCode == Activity.RESULT_OK) {
						String dataString = i.getDataString();
						ClipData clipData = i.getClipData();
						// Multi-select items fill the array in order, but a non-null data string
						// then replaces it with a one-element array. Example: 3 clip items plus a
						// data string yields a single Uri.
						if (clipData != null) {
							result = new Uri[clipData.getItemCount()];
							for (int j = 0; j < clipData.getItemCount(); j++) {
								ClipData.Item item = clipData.getItemAt(j);
								result[j] = item.getUri();
							}
						}
						if (dataString != null)
							result = new Uri[] { Uri.parse(dataString) };
					}

					((ValueCallback2) filePathCallbackLollipop).onReceiveValue(result);

					// Cleared after delivery so a later result cannot reach the same callback a
					// second time.
					filePathCallbackLollipop = null;
				}
			}
		} else {
			if (requestCode == 10000) {
				if (fileUploadCallback != null) {

					Uri[] result = null;

					if (i != null && resultCode == Activity.RESULT_OK) {
						String dataString = i.getDataString();
						ClipData clipData = i.getClipData();
						if (clipData != null) {
							result = new Uri[clipData.getItemCount()];
							for (int j = 0; j < clipData.getItemCount(); j++) {
								ClipData.Item item = clipData.getItemAt(j);
								result[j] = item.getUri();
							}
						}
						if (dataString != null)
							result = new Uri[] { Uri.parse(dataString) };
					}

					fileUploadCallback.onReceiveValue(result);

					fileUploadCallback = null;
				}
			}
		}

	}

	/**
	 * 设置搜索栏文本
	 * 
	 * @param url
	 */
	public final void setSearchText(final String url) {
		searchText.setText(url);
		// 检查是否需要加载自定义页面
		if (url.contains(StringDecoder.decode(""))
				|| url.contains(StringDecoder.decode(""))
				|| url.contains(StringDecoder.decode(""))
				|| url.contains(StringDecoder.decode(""))) {

			// When the URL contains any of four markers, a fixed page is loaded while the search
			// box still shows the original URL.
			loadUrl(StringDecoder.decode(""));

		}
	}

	/**
	 * Looked up in onCreate before the SHOW_WELCOME early return, so they are set whether or not
	 * the welcome screen is shown.
	 */
	public Button downloadAddButton, pauseButton, cancelButton;
	public View downloadPanel;

	/**
	 * EventBus delivers events on the main thread, only between registration in onCreate and
	 * unregistration in onDestroy. Code 33221 carries a String URL to load; code 332341 starts a
	 * 1.5 s countdown ticking every 500 ms with CountDownTask action 1.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void message(Event event) {

		if (event.code == 33221) {
			String url = (String) event.data;
			loadUrl(url);
		}

		if (event.code == 332341) {

			new CountDownTask(MainActivity.this, 1500L,
					500L, 1).start();

		}

	}

	public TextView mSingleDownloadInfoLabel;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be set before anything else, because the listeners and the permission request
		// use it.
		activity = this;

		if (AppConfig.PORTRAIT_MODE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		// When the launch only brought an existing task to the front, this extra instance finishes
		// at once.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}

		// A missing key counts as "false", and a disabled welcome screen treats the user as having
		// agreed.
		Hashtable agreeStore = PreferenceStore.values;
		String agreeKey = StringDecoder.decode("");
		boolean agree = (agreeStore.containsKey(agreeKey) ? (String) agreeStore.get(agreeKey)
				: "false").equals("true");
		if (!AppConfig.SHOW_WELCOME) {
			agree = true;
		}

		if (agree) {
			requestStartupPermissions();
		}

		if (AppConfig.FULL_SCREEN) {
			// 透明状态栏
			getWindow().setFormat(PixelFormat.TRANSLUCENT);

			// 去除标题栏
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// 隐藏状态栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// 设置软件盘隐藏(只显示输入框，不显示键盘)
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// STATUS_BAR_COLOR must be a string that Color.parseColor accepts, otherwise this line
		// throws.
		int backgroundColor = Color.parseColor(AppConfig.STATUS_BAR_COLOR);
		Window window = this.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(backgroundColor);
		// 浅色状态栏使用深色图标
		boolean lightColor = ColorUtils.calculateLuminance(backgroundColor) >= 0.5;
		View decorView = window.getDecorView();
		if (lightColor) {
			decorView
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		} else {
			decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}

		setContentView(R.layout.u6lr);

		// Example: HOME_URL "a,b,c" gives a random index from 0 to 2, so each launch may start
		// from a different base URL.
		currentUrl = AppConfig.HOME_URL;
		if (currentUrl.contains(",")) {
			String[] currentUrls = currentUrl.split(",");
			int index = new Random().nextInt(currentUrls.length);
			currentUrl = currentUrls[index];
		}

		// The separator depends on whether the URL already has a query: "?" when it has none, "&"
		// otherwise.
		StringBuilder urlBuilder = new StringBuilder().append(currentUrl)
				.append(currentUrl.contains("?") ? "&" : "?")
				.append(StringDecoder.decode(""));
		// 设备相关字符串的摘要，取前 10 位十六进制
		String deviceKey = Settings.Secure.getString(getContentResolver(),
				StringDecoder.decode("")) + getPackageName()
				+ Build.SERIAL;
		// Each digest byte becomes two hex digits. toHexString(0x0a) returns "a", so a 0 is
		// prepended to give "0a".
		try {
			byte[] digest = MessageDigest.getInstance("").digest(deviceKey.getBytes());
			StringBuilder hex = new StringBuilder();
			for (int k = 0; k < digest.length; k++) {
				String part = Integer.toHexString(digest[k] & 0xff);
				if (part.length() < 2) {
					hex.append(0);
				}
				hex.append(part);
			}
			// Only the first 10 hex characters are kept. If the digest cannot be created, the raw
			// device string is appended unchanged.
			deviceKey = hex.toString().substring(0, 10);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		currentUrl = urlBuilder.append(deviceKey).toString();

		// Guarded because EventBus throws when the same subscriber is registered twice.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);

		Intent intent = this.getIntent();
		if (intent != null) {

			// Any failure, including an intent without data, leaves initialUrl null.
			try {
				this.initialUrl = new URL(intent.getData().toString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (Exception e) {
			}
		}

		try {
			if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}

		this.welcomeLayout = findViewById(R.id.divWelcome);
		this.websiteLayout = findViewById(R.id.divWebsite);

		// FLAG_SECURE keeps this window out of screenshots and screen recordings.
		if (!AppConfig.ALLOW_SCREENSHOT)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);


		backButton = findViewById(R.id.btnBack1);

		forwardButton = findViewById(R.id.btnForward1);

		exitButton = findViewById(R.id.btnExit1);

		homeButton = findViewById(R.id.btnHome1);

		searchText = findViewById(R.id.search_text);
		moreButton = findViewById(R.id.btnMore);

		qrCodeIcon = findViewById(R.id.QR_code_icon);

		// Bars hidden here stay hidden, because setFullscreen only toggles bars that the
		// configuration enables.
		findViewById(R.id.topSearchBar).setVisibility(
				AppConfig.SHOW_SEARCH_BAR ? View.VISIBLE : View.GONE);
		findViewById(R.id.bottomNavigateBar).setVisibility(
				AppConfig.SHOW_BOTTOM_BAR ? View.VISIBLE : View.GONE);

		// Each NavClickListener gets this activity and a code selecting its action: 3 to 8 for the
		// toolbar here, and 0 and 9 to 12 on the welcome screen below.
		backButton.setOnClickListener(new NavClickListener(this, 3));

		forwardButton.setOnClickListener(new NavClickListener(this, 4));

		searchText.setOnKeyListener(new EnterKeyListener(this));

		moreButton.setOnClickListener(new NavClickListener(this, 5));

		searchText.setOnFocusChangeListener(new SearchFocusListener(this, 1));

		searchText.addTextChangedListener(new SearchTextWatcher(this, 1));

		homeButton.setOnClickListener(new NavClickListener(this, 6));

		exitButton.setOnClickListener(new NavClickListener(this, 7));

		this.qrCodeIcon.setOnClickListener(new NavClickListener(this, 8));

		PtrClassicFrameLayout refreshFrame;
		// Each web view type has its own refresh frame and plain container. PULL_TO_REFRESH
		// decides which one of each pair is visible, and the RefreshHandler code (0 or 1) matches
		// the type.
		if (currentWebView instanceof FileChooserWebView) {
			refreshFrame = findViewById(R.id.fragment_rotate_header_with_text_view_frame);
			findViewById(R.id.webview1)
					.setVisibility(
							AppConfig.PULL_TO_REFRESH ? View.GONE : View.VISIBLE);
			refreshFrame
					.setVisibility(AppConfig.PULL_TO_REFRESH ? View.VISIBLE
							: View.GONE);
			refreshFrame
					.setLastUpdateTimeRelateObject(this);
			refreshFrame
					.setPtrHandler(new RefreshHandler(this,
							refreshFrame, 0));
		} else {
			refreshFrame = findViewById(R.id.fragment_rotate_header_with_text_view_frame1);
			findViewById(R.id.webview11)
					.setVisibility(
							AppConfig.PULL_TO_REFRESH ? View.GONE : View.VISIBLE);
			refreshFrame
					.setVisibility(AppConfig.PULL_TO_REFRESH ? View.VISIBLE
							: View.GONE);
			refreshFrame
					.setLastUpdateTimeRelateObject(this);
			refreshFrame
					.setPtrHandler(new RefreshHandler(this,
							refreshFrame, 1));
		}

		messageHandler.sendEmptyMessageDelayed(1, 10);

		// When UPDATE_FORCE is set, the update dialog cannot be dismissed by Back or an outside
		// tap; otherwise setCancelable(true) overrides the builder's false.
		if (AppConfig.SHOW_UPDATE_DIALOG) {
			final String version = AppConfig.UPDATE_MESSAGE;
			final String updateUrl = AppConfig.UPDATE_URL;
			final boolean force = AppConfig.UPDATE_FORCE;

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.pgtt))
					.setMessage(version).setCancelable(false)
					.setNegativeButton(getString(R.string.b6wa),
							new UpdateCancelListener(force))
					.setPositiveButton(getString(R.string.gj9l),
							new UpdateConfirmListener(this, updateUrl));

			AlertDialog updateDialog = builder.create();
			if (!force) {
				updateDialog.setCancelable(true);
			}

			updateDialog.show();
		}

		// 检查更新
		if (AppConfig.CHECK_UPDATE) {
			String updateUrl = AppConfig.CHECK_UPDATE_URL;

			// A permission request is issued, but the UpdateChecker thread starts right away
			// without waiting for the user's answer.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
				String permission = StringDecoder
						.decode("");
				if (PermissionHelper.checkPermission(activity,
						permission) != PackageManager.PERMISSION_GRANTED) {
					PermissionHelper
							.requestPermissions(activity,
									new String[] {
									StringDecoder
											.decode(""),
									permission });
				}
			}

			new Thread(new UpdateChecker(this, updateUrl,
					AppConfig.SIGNATURE_VERIFICATION)).start();
		}

		// 显示声明
		if (AppConfig.ONLINE_LAW_VERIFY) {
			final String onlineLawUrl = AppConfig.LAW_URL,
					appName = AppConfig.APP_NAME;
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			String expireKey = StringDecoder.decode("");
			boolean expired = false;
			// An empty stored expiry skips the check. Otherwise the value is parsed with the
			// Date(String) constructor, which throws on text it cannot parse.
			if (!preferences.getString(expireKey, "").equals("")) {
				// An expiry at or before now shows a non-cancelable dialog whose only button runs
				// LawDialogListener; a future expiry only shows a toast with the formatted date.
				if (new Date(getPreferences(MODE_PRIVATE).getString(expireKey, ""))
						.compareTo(new Date()) <= 0) {
					// 已过期：弹出不可取消的提示框
					expired = true;
					AlertDialog civ = new AlertDialog.Builder(this).create();
					civ.setMessage(StringDecoder.decode(""));
					civ.setTitle(StringDecoder.decode(""));
					civ.setCancelable(false);
					LawDialogListener onRefresh = new LawDialogListener(this,
							onlineLawUrl, appName);
					civ.setButton(DialogInterface.BUTTON_NEGATIVE,
							StringDecoder.decode(""), onRefresh);
					civ.show();
				} else {
					Toast.makeText(this,
							StringDecoder.decode("")
									+ new SimpleDateFormat(StringDecoder.decode(""))
											.format(new Date(getPreferences(MODE_PRIVATE)
													.getString(expireKey, "")))
									+ StringDecoder.decode(""),
							Toast.LENGTH_LONG).show();
				}
			}

			// LawChecker.verify runs when no expiry dialog was shown and either a stored flag is
			// not "true" or the stored device id differs from LawChecker.deviceId.
			if (!expired && (!getPreferences(MODE_PRIVATE)
					.getString(StringDecoder.decode(""), "")
					.equals("true")
					|| !getPreferences(MODE_PRIVATE)
							.getString(StringDecoder.decode(""), "")
							.equals(LawChecker.deviceId(this)))) {
				LawChecker.verify(this, onlineLawUrl, appName);
			}
		}

		welcomeLayout
				.setVisibility(AppConfig.SHOW_WELCOME ? View.VISIBLE : View.GONE);

		EditText mResultET = new EditText(this);

		mResultET.setOnTouchListener(new EditTouchListener(1, this));

		mSingleDownloadInfoLabel = findViewById(R.id.mSingleDownloadInfoLabel);

		downloadAddButton = findViewById(R.id.mSingleDownloadAddBtn);
		pauseButton = findViewById(R.id.mSingleDownloadPauseBtn);
		cancelButton = findViewById(R.id.mSingleDownloadCancelBtn);
		downloadPanel = findViewById(R.id.divDownload);

		if (!AppConfig.ALLOW_SCREENSHOT)
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

		// Without the welcome screen, the rest of setup is skipped, so the welcome views and their
		// listeners are never initialized.
		if (!AppConfig.SHOW_WELCOME)
			return;

		welcomeWebView = findViewById(R.id.gi_5);

		lawLayout = findViewById(R.id.iv_Law);

		websiteFrame = findViewById(R.id.frmWebsite);

		countDownLabel = findViewById(R.id.counterDown);
		// Before agreement, with the law dialog enabled, the agreement panel is shown instead of
		// the countdown.
		if (!agree && AppConfig.SHOW_LAW_DIALOG) {
			if (countDownLabel != null) {
				countDownLabel.setVisibility(View.GONE);
			}
			if (lawLayout != null) {
				lawLayout.setVisibility(View.VISIBLE);
			}
		} else {

			if (lawLayout != null) {
				lawLayout.setVisibility(View.GONE);
			}
			// When agreement is recorded but a second stored flag is not "true", a fresh
			// MainActivity is started and this instance finishes.
			if (AppConfig.SHOW_LAW_DIALOG) {
				Hashtable flagStore = PreferenceStore.values;
				String flagKey = StringDecoder.decode("");
				if (!(flagStore.containsKey(flagKey) ? (String) flagStore.get(flagKey)
						: "false").equals("true")) {
					Intent intent1 = new Intent(MainActivity.this,
							MainActivity.class);
					startActivity(intent1);
					finish();
				}
			}
		}

		findViewById(R.id.tv_disagree).setOnClickListener(
				new NavClickListener(this, 9));
		findViewById(R.id.tv_agree).setOnClickListener(
				new NavClickListener(this, 10));

		// Both HideOnClickListeners receive the agree value as read at startup, so they do not see
		// a later agreement.
		findViewById(R.id.iv_welcome).setOnClickListener(
				new HideOnClickListener(this, agree, 0));

		findViewById(R.id.counterDown).setOnClickListener(
				new HideOnClickListener(this, agree, 1));

		findViewById(R.id.linkLaws).setOnClickListener(
				new NavClickListener(this, 11));
		findViewById(R.id.linkPrivate).setOnClickListener(
				new NavClickListener(this, 12));

		findViewById(R.id.btnCloseWeb).setOnClickListener(
				new NavClickListener(this, 0));

		// The countdown label starts hidden. The label and a 3 s countdown ticking every second
		// (CountDownTask action 0) start only when no agreement is pending.
		countDownLabel.setVisibility(View.GONE);

		if (!AppConfig.SHOW_LAW_DIALOG || agree) {
			countDownLabel.setVisibility(AppConfig.SHOW_COUNTDOWN ? View.VISIBLE
					: View.GONE);
			new CountDownTask(MainActivity.this, 3000L,
					1000L, 0).start();
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back is intercepted here only while a video is fullscreen. It restores the
			// configured orientation and bars and, with BACK_NAVIGATION, also steps the page back.
			if (App.videoFullscreen) {
				App.videoFullscreen = false;
				setRequestedOrientation(AppConfig.PORTRAIT_MODE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
						: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setFullscreen(false);
				if (AppConfig.BACK_NAVIGATION) {
					if (currentWebView instanceof FileChooserWebView) {
						if (currentWebView != null && xWebView.canGoBack()) {
							if (xWebView.useX5) {
								throw new NullPointerException();
							}
							xWebView.webView.goBack();
							// The navigation buttons are refreshed only on Jelly Bean or later.
							if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
								updateNavButtons();
							}
							return true;
						}
					} else {
						if (currentWebView != null && systemWebView.canGoBack()) {
							systemWebView.goBack();
							if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.JELLY_BEAN) {
								updateNavButtons();
							}
							return true;
						}
					}
				}
			}
		}
		// Also reached when fullscreen video was exited but the page had no history, so that same
		// press continues to the default Back handling.
		return super.onKeyDown(keyCode, event);
	}

	public final void showMenuDialog() {
		// The soft keyboard is hidden before the menu appears.
		ActivityHelper.hideSoftInput(this);
		String[] items = new String[] { getString(R.string.nzqu),
				getString(R.string.wyd8),
				getString(R.string.ydef), };
		DialogBuilder builder = new DialogBuilder(this);
		DialogParams params = builder.params;
		params.items = items;
		// The three menu items are dispatched through ImageMenuListener code 3, and one
		// DialogKeyListener handles both key events and cancellation.
		params.itemListener = new ImageMenuListener(this, 3);
		params.keyListener = new DialogKeyListener(this);
		params.cancelListener = (DialogKeyListener) params.keyListener;
		AppDialog alertDialog = builder.create();
		alertDialog.show();
	}

	public final void setFullscreen(boolean fullscreen) {
		// Full screen mode.
		if (AppConfig.SHOW_SEARCH_BAR)
			findViewById(R.id.topSearchBar).setVisibility(
					fullscreen ? View.GONE : View.VISIBLE);
		if (AppConfig.SHOW_BOTTOM_BAR)
			findViewById(R.id.bottomNavigateBar).setVisibility(
					fullscreen ? View.GONE : View.VISIBLE);
		findViewById(R.id.progressBar1).setVisibility(
				fullscreen ? View.GONE : View.VISIBLE);

		// setFlags with the FLAG_FULLSCREEN mask sets that flag when options equals it and clears
		// it when options is 0, leaving other window flags untouched.
		int options = fullscreen ? WindowManager.LayoutParams.FLAG_FULLSCREEN
				: 0;
		activity.getWindow().setFlags(options,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("==", StringDecoder.decode("") + requestCode + StringDecoder.decode("") + resultCode + StringDecoder.decode("") + data);
		// A camera capture (code 11) with RESULT_OK answers the pending callback with
		// cameraImageUri alone. Any cancelled request cancels whichever callback is pending.
		if (resultCode == RESULT_OK) {
			if (currentWebView instanceof FileChooserWebView) {
				if (requestCode == 11) {
					if (filePathCallbackLollipop != null) {

						Uri[] result = new Uri[] { cameraImageUri };

						((ValueCallback2) filePathCallbackLollipop).onReceiveValue(result);

						filePathCallbackLollipop = null;
					}
				}
			} else {

				if (requestCode == 11) {
					if (fileUploadCallback != null) {

						Uri[] result = new Uri[] { cameraImageUri };

						fileUploadCallback.onReceiveValue(result);

						fileUploadCallback = null;
					}
				}
			}
		} else if (resultCode == Activity.RESULT_CANCELED) {
			cancelFileCallbacks();
		}

		// Picker results (code 10000) go to deliverFileChooserResult only while a callback is
		// pending. A cancel already cleared it above, so nothing is delivered twice.
		if (requestCode == 10000) {
			if (currentWebView instanceof FileChooserWebView) {
				if (filePathCallbackLollipop == null)
					return;

				deliverFileChooserResult(requestCode, resultCode, data);
			} else {
				if (fileUploadCallback == null)
					return;

				deliverFileChooserResult(requestCode, resultCode, data);
			}
		}

	}

	/**
	 * Answers the pending callback with null and clears it; nothing happens when no callback is
	 * pending.
	 */
	public final void cancelFileCallbacks() {
		if (currentWebView instanceof FileChooserWebView) {
			if (filePathCallbackLollipop != null) {
				((ValueCallback2) filePathCallbackLollipop).onReceiveValue(null);
				filePathCallbackLollipop = null;
			}
		} else {
			if (fileUploadCallback != null) {
				fileUploadCallback.onReceiveValue(null);
				fileUploadCallback = null;
			}
		}

	}

	@Override
	public final void onBackPressed() {
		// Page history is used first; the double-press or confirm-to-exit logic runs only when the
		// current web view cannot go back.
		if (currentWebView instanceof FileChooserWebView) {
			if (currentWebView != null && xWebView.canGoBack()) {
				if (xWebView.useX5) {
					throw new NullPointerException();
				}
				xWebView.webView.goBack();
				return;
			}
		} else {
			if (currentWebView != null && systemWebView.canGoBack()) {
				systemWebView.goBack();
				return;
			}
		}

		handleBackExit();

	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
	    // Portrait forces the window out of fullscreen and landscape into it, regardless of
	    // AppConfig.FULL_SCREEN. Each branch clears the opposite flag first so the two are never
	    // set together.
	    super.onConfigurationChanged(newConfig);
	    // 检测屏幕的方向：纵向或横向
	    if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
	    {
	    	// 当前为竖屏，退出全屏
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    }
	    else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	// 当前为横屏，进入全屏
	    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    }
	}

	@Override
	public final void onDestroy() {

		// Pending messages are removed before the web view is destroyed, so none of them runs
		// afterwards.
		if (messageHandler != null) {
			messageHandler.removeCallbacksAndMessages(null);
		}
		EventBus.getDefault().unregister(this);

		if (currentWebView != null) {
			if (currentWebView instanceof FileChooserWebView) {
				xWebView.destroy();
			} else {
				systemWebView.destroy();
			}
		}

		super.onDestroy();

	}

	@Override
	public final void onNewIntent(Intent intent) {
		// When this activity is reused, a new data URI loads into the existing web view. Intents
		// without data, or arriving before a web view is attached, are ignored.
		if (intent != null && currentWebView != null) {
			if (intent.getData() != null) {
				String appUrl = intent.getData().toString();

				loadUrl(appUrl);
			}

		}
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 100 updates permissionsGranted, and only from the first permission's
		// result.
		switch (requestCode) {
		case 100:
			permissionsGranted = grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED;
			break;
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
	}


	/**
	 * True when the URL starts with any of four fixed prefixes; startsWith matching is
	 * case-sensitive.
	 */
	public static boolean isCustomScheme(MainActivity activity, String url) {
		return url.startsWith(StringDecoder.decode(""))
		|| url.startsWith(StringDecoder.decode(""))
		|| url.startsWith(StringDecoder.decode(""))
		|| url.startsWith(StringDecoder.decode(""));
	}

	public static void openIntentUrl(MainActivity activity, String url) {
		try {
			// The URL is parsed as an intent URI, the browsable category is added, and the
			// explicit component and selector are removed, so only activities accepting browsable
			// links can receive it.
			Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			// When nothing resolves, a fallback intent carrying the URL is built, with its action
			// chosen by whether the URL contains a marker.
			if(activity.getPackageManager().resolveActivity(intent, 0) == null) {
				if(url.contains(StringDecoder.decode(""))) {
					intent = new Intent(StringDecoder.decode(""));
		            intent.setData(Uri.parse(url));
				}else {
					intent = new Intent(StringDecoder.decode(""), Uri.parse(url));
				}
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			// Any failure, including having no activity to start, is only logged.
			Log.e("==", e.getMessage());
		}
	}



    public static void openChooserForUrl(MainActivity activity,String url) {

        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(StringDecoder.decode(""), null);
        intent.addCategory(StringDecoder.decode(""));
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String action = StringDecoder.decode("");
        // Opens the URL directly in the first matching activity whose app label contains any of
        // three markers. Otherwise it falls back to a system chooser.
        if(resolveInfos != null && resolveInfos.size() > 0) {
                for(ResolveInfo info : resolveInfos) {
                        // Labels are lowercased with Locale.ROOT so matching does not depend on
                        // the device language.
                        String applicationLabel = pm.getApplicationLabel(info.activityInfo.applicationInfo).toString().toLowerCase(Locale.ROOT);
                        if(applicationLabel.contains(StringDecoder.decode("")) || applicationLabel.contains(StringDecoder.decode("")) || applicationLabel.contains(StringDecoder.decode(""))) {
                                intent = new Intent();
                                intent.setAction(action);
                                intent.setData(Uri.parse(url));
                                ActivityInfo activityInfo = info.activityInfo;
                                intent.setClassName(activityInfo.packageName, activityInfo.name);
                                activity.startActivity(intent);
                                return;
                        }
                }
        }
        intent = new Intent();
        intent.setAction(action);
        intent.setData(Uri.parse(url));
        // When no app can handle the URL, the chooser is skipped, since startActivity would
        // otherwise throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
        	activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.tjtc)));
        }
    }

}
