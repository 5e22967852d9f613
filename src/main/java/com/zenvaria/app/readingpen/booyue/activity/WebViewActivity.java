/*
 * Shows a web page in a WebView and lets that page request a photo upload. initUI takes the title
 * and URL from the intent. initView builds the views, reads the screen size and sets up the photo
 * popup and progress dialog, and then initWebview configures and loads the page. The page calls
 * showPop through the JavaScript object named pic, and the popup starts the gallery or the camera.
 * onActivityResult compresses and uploads the picture on a worker thread, then passes the uploaded
 * name and path to the page's showpic function. When a page from the starting host finishes
 * loading, the user's profile fields go into its createWebsocket function.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.net.HttpConfig;
import com.zenvaria.app.readingpen.booyue.pediatrician.CompressBitmap;
import com.zenvaria.app.readingpen.booyue.pediatrician.ImageClassOfCamera;
import com.zenvaria.app.readingpen.booyue.pediatrician.ImageUpload;
import com.zenvaria.app.readingpen.booyue.pediatrician.PopupWindowClass;
import com.zenvaria.app.readingpen.booyue.pediatrician.ToastLing;
import com.zenvaria.app.readingpen.booyue.pediatrician.UploadedImage;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;

import java.io.File;

public class WebViewActivity extends BaseActivity {
    private WebView webView;
    private TextView tv_name;
    private ImageView btn_left;
    /**
     * Title from the "bannerTitle" extra, shown in tv_name; it is blank until initUI runs.
     */
    private String titleName = "";
    private User user;
    private ProgressDialog pd;
    private PopupWindowClass mPop;
    private View parentView;
    /**
     * Screen size in pixels, filled in initView and passed to ImageClassOfCamera.getBitmap as the
     * target dimensions.
     */
    public int rqWidth, rqHeight;
    private Uri imageUri;
    /**
     * Request codes that tell onActivityResult which branch to take: camera capture or gallery
     * pick.
     */
    private static int FROM_CAMERA = 0;
    private static int FROM_FiILE = 1;
    private String realPath;// 上传后的图片地址
    private String realName;// 上传后的图片名字
    private String picUrl = HttpConfig.host("http://api.example/pic/uploadChatImg");// 上传图片地址

    @Override
    public int getLayoutId() {
        return R.layout.activity_advertising_content;
    }
    @Override
    public void initBase() {

    }
    @Override
    public void initUI() {
        Intent intent = getIntent();
        titleName = intent.getStringExtra("bannerTitle");
        // initView must run first, because initWebview uses the webView, pd and mPop that it
        // creates.
        initView();
        initWebview(intent.getStringExtra("WebViewURL"));
    }
    @Override
    public void initData() {

    }
    @Override
    public void initListener() {

    }

    private void initView() {
        // user is read once here and used later in onPageFinished to build the createWebsocket
        // call.
        user = PreferenceUtil.getIntance(getApplicationContext()).getUser();
        Log.e("---", ">>>>---------------titleName : " + titleName + "    user : " + user);
        webView = (WebView) findViewById(R.id.webview_advertising);
        btn_left = (ImageView) findViewById(R.id.btn_left);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_name.setText(titleName);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow steps back through the WebView's history and closes the activity
                // only when no history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metric = new DisplayMetrics();
        display.getMetrics(metric);
        rqWidth = metric.widthPixels; // 屏幕宽度（像素）
        rqHeight = metric.heightPixels; // 屏幕高度（像素）
        // Anchor view that showPop uses to place the popup.
        parentView = webView;
        View view = getLayoutInflater().inflate(R.layout.photograph_pop_item, null);
        mPop = new PopupWindowClass(WebViewActivity.this, view);
        mPop.camera_tv = (TextView) view.findViewById(R.id.camer_bt);
        mPop.file_tv = (TextView) view.findViewById(R.id.file_bt);
        mPop.cancle_tv = (TextView) view.findViewById(R.id.cancle_bt);
        // One dialog serves both page loading and uploads, and its message is switched between the
        // two texts.
        pd = new ProgressDialog(WebViewActivity.this);
        pd.setMessage("上传中...");
    }

    // 转义后才能放进单引号包围的 JavaScript 字符串
    private static String jsEscape(Object value) {
        String text = String.valueOf(value);
        // Backslashes are doubled before quotes are escaped, so the backslash added in front of
        // each quote is not doubled again; for example, it's becomes it\'s. String.valueOf turns a
        // null value into the text null.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initWebview(final String webViewURL) {
        Log.e("---", ">>>>---------url ; " + webViewURL);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);//开启Adob　Flash支持播放视频
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setInitialScale(5);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Exposes this activity to page scripts as pic; only methods marked @JavascriptInterface,
        // such as showPop, can be called from them.
        webView.addJavascriptInterface(this, "pic");
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        pd.setMessage("玩命加载中...");
        pd.setCanceledOnTouchOutside(false);
        // Dismissed in onPageFinished once the page has loaded.
        pd.show();
        webView.loadUrl(webViewURL);
        setOcCklickLisenerOfPop();
        // Replaces the plain WebViewClient set above, so this client handles later navigations and
        // page-finish events.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView, and returning true tells the WebView the
                // load was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 用户资料只交给打开时那个站点的页面
                if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(webViewURL).getHost())) {
                    // Each value passes through jsEscape, so quotes in the username, email, uid or
                    // avatar cannot end the single-quoted JavaScript strings early.
                    webView.loadUrl("javascript:var result = createWebsocket('"
                            + jsEscape(user.getUsername()) + "', '" + jsEscape(user.getEmail())
                            + "', '', '" + jsEscape(user.getUid()) + "', '"
                            + jsEscape(user.getAvatar()) + "','');");
                }
                // Closes the loading dialog, then restores the upload message so the next pd.show
                // in onActivityResult displays it.
                pd.dismiss();
                pd.setMessage("上传中...");
                super.onPageFinished(view, url);
            }
        });
    }

    public void setOcCklickLisenerOfPop() {
        mPop.file_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Gallery pick; the chosen Uri comes back in the result intent and is read in the
                // FROM_FiILE branch.
                startActivityForResult(pickIntent, FROM_FiILE);
                if (mPop.popupWindow.isShowing()) {
                    mPop.setAlphatoNormal();
                    mPop.popupWindow.dismiss();
                }
            }
        });
        mPop.camera_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent captureIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the photo to imageUri. The camera branch of onActivityResult
                // takes the path from ImageClassOfCamera's instance, not from the result intent.
                imageUri = ImageClassOfCamera.getImageUri(WebViewActivity.this);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(captureIntent, FROM_CAMERA);

                if (mPop.popupWindow.isShowing()) {
                    mPop.setAlphatoNormal();
                    mPop.popupWindow.dismiss();
                }
            }
        });
        mPop.cancle_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPop.setAlphatoNormal();
                mPop.popupWindow.dismiss();
            }
        });
        // Restores the window alpha however the popup closes, including a touch outside it.
        mPop.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPop.setAlphatoNormal();
                mPop.popupWindow.dismiss();
            }
        });
    }

    @JavascriptInterface
    public void showPop() {
        // Page scripts call this on a WebView thread, not the UI thread, so showing the popup is
        // posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dims the window before the popup appears at the bottom of the WebView;
                // setAlphatoNormal in the button handlers and the dismiss listener undoes it.
                mPop.setAlpha();
                mPop.popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                        0);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture does nothing, and the dialog is not shown.
        if (resultCode == RESULT_OK) {
            pd.show();
            if (requestCode == FROM_CAMERA) {

                ImageClassOfCamera mImg = ImageClassOfCamera.getInstance();
                final String imagePath = mImg.fileName;
                // Compression, upload and decoding run off the UI thread; only the toasts and the
                // showpic call are posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String filePath = CompressBitmap.compressBitmap(imagePath, WebViewActivity.this);
                        UploadedImage uploadedImage = ImageUpload.uploadFile(new File(filePath), picUrl);
                        Bitmap bitmap = ImageClassOfCamera.getBitmap(filePath,
                                rqWidth, rqHeight);

                        // If the compressed file cannot be decoded, failure is reported even when
                        // the upload returned a result.
                        if (null == bitmap) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastLing.showTime(WebViewActivity.this,
                                            "图片上传失败", 15);
                                }
                            });
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                        } else {
                            if (uploadedImage != null) {
                                // Stored in fields and read later by the UI-thread runnable that
                                // calls the page's showpic.
                                realPath = uploadedImage.getPath();
                                realName = uploadedImage.getName();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        webView.loadUrl("Javascript:var result = showpic('"
                                                + jsEscape(realName) + "','" + jsEscape(realPath) + "')");
                                    }
                                });
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastLing.showTime(WebViewActivity.this,
                                                "图片上传失败，请重试", 10);
                                    }
                                });
                            }
                        }
                    }
                }).start();
            } else if (requestCode == FROM_FiILE) {
                ImageClassOfCamera mImg = ImageClassOfCamera.getInstance();
                // Resolves the gallery Uri in data to a file path.
                final String filePath = mImg.switchUriToImagepath(data, WebViewActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String imagePath = CompressBitmap.compressBitmap(filePath, WebViewActivity.this);
                        // A null compressed path ends the branch with the dialog closed and no
                        // message shown.
                        if (imagePath == null) {
                            pd.dismiss();
                            return;
                        }
                        // Unlike the camera branch, the upload happens first here, and the bitmap
                        // is decoded only after a successful upload.
                        UploadedImage uploadedImage = ImageUpload.uploadFile(new File(imagePath), picUrl);
                        if (uploadedImage != null) {

                            Bitmap bim = ImageClassOfCamera.getBitmap(imagePath,
                                    rqWidth, rqHeight);

                            if (null == bim) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        ToastLing.showTime(WebViewActivity.this,
                                                "图片上传失败", 15);
                                    }
                                });
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            } else {
                                realPath = uploadedImage.getPath();
                                realName = uploadedImage.getName();

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        webView.loadUrl("Javascript:var result = showpic('"
                                                + jsEscape(realName) + "','" + jsEscape(realPath) + "')");
                                    }
                                });
                                if (pd.isShowing()) {
                                    pd.dismiss();
                                }
                            }
                        } else {
                            Looper.prepare();
                            if (pd.isShowing()) {
                                pd.dismiss();
                            }
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ToastLing.showTime(WebViewActivity.this,
                                            "图片上传失败", 15);
                                }
                            });
                        }
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's internal resources once the activity is gone.
        webView.destroy();
    }
}
