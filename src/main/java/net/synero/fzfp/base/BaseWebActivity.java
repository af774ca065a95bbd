/*
 * Base for screens that host a WebView, which subclasses create in initViews and initPage then
 * configures. Page loads show a loading dialog, and the host of the first page is recorded so
 * downloads from that host carry stored credentials. Downloads and the camera both go through
 * requestPermissions, whose results come back to permissionCallback under request codes 10 and 11.
 * A page's file input opens an action sheet leading to the camera (activity request 101) or the
 * image selector (100). Whichever way that ends, deliverResult must give the page exactly one
 * answer, and onResume sends null when the user came back without one.
 */
package net.synero.fzfp.base;

import okhttp3.Call;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.imgsel.ImgSelActivity;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.List;

import net.synero.fzfp.R;
import net.synero.fzfp.config.ImgSelHolder;
import net.synero.fzfp.util.AppStorage;
import net.synero.fzfp.util.AppUtils;
import net.synero.fzfp.util.PreferenceUtils;
import net.synero.fzfp.widget.dialog.LoadingDialog;
import net.synero.signin.util2.FileUtils;

/**
 * webactivity基类
 */
public abstract class BaseWebActivity extends BaseActivity {
    protected WebView webView;
    private LoadingDialog loadingDialog = null;
    /**
     * When set, deliverResult answers this single-Uri callback before the array form.
     */
    public ValueCallback<Uri> uploadCallback;
	/**
	 * Set by onShowFileChooser and cleared after its one answer, so the page is never answered
	 * twice.
	 */
	public ValueCallback<Uri[]> uploadCallbackArray;
    /**
     * File the camera writes the full-size photo to; takePhoto fills it in.
     */
    private Uri cameraImageUri = null;
    /**
     * True once the current chooser request has been answered; onResume reads it to detect a
     * request left open.
     */
    private boolean fileChooserDone = false;
    /**
     * Set when the camera is launched and cleared in onActivityResult for request 101; while it is
     * true, onResume does not answer the page.
     */
    private boolean cameraPending = false;
    /**
     * Records whether the user picked an item from the action sheet; if the sheet closes without a
     * pick, the dismiss listener answers null.
     */
    boolean chooserSelected = false;
    private com.flyco.dialog.widget.ActionSheetDialog chooserDialog = null;
    /**
     * Holds the URL from the WebView's download event until the permission grant that starts
     * downloadFile.
     */
    private String pendingDownloadUrl;
    /**
     * Host of the first page that started loading; it is never updated, so later navigation does
     * not change which host gets credentials.
     */
    private String pageHost;

    private class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            // The download waits for storage permission and onSucceed reads this field, so a
            // second download event before the grant replaces the first URL.
            pendingDownloadUrl = url;
            requestPermissions(10, getString(R.string.web_file_download_perm_tips), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * 将文件返回给页面，因为处理方式不同拆开处理
     *
     * @param result uri
     */
    private void deliverResult(Uri result) {
        // Marked done even when no callback is waiting, as on the first onResume, so later resumes
        // do nothing until onShowFileChooser resets the flag.
        fileChooserDone = true;

        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result);
            // Nulled after use so that a later result cannot reach the same callback.
            uploadCallback = null;
        } else if (uploadCallbackArray != null) {
            try {
                if (result != null) {
                    uploadCallbackArray.onReceiveValue(new Uri[]{result});
                } else {
                    // null tells the WebView that no file was chosen; an empty array is never
                    // sent.
                    uploadCallbackArray.onReceiveValue(null);
                }
                uploadCallbackArray = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 下载文件
     *
     * @param url 下载地址
     */
    private void downloadFile(String url) {
        try {
            // Saves into the app storage directory under the name FileUtils.getFileName gives for
            // the URL. The request is tagged with this activity so BaseActivity.onDestroy cancels
            // it if the screen closes first.
            FileCallBack fileCallback = new FileCallBack(AppStorage.getStorageDir(this).getAbsolutePath(), FileUtils.getFileName(url)) {
                        @Override
                        public void onAfter(int index) {
                            super.onAfter(index);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            e.printStackTrace();
                            showToast(getString(R.string.web_file_download_failed));
                        }

                        @Override
                        public void onResponse(final File file, int id) {
                            // Hands the finished file to whatever app handles its MIME type;
                            // FLAG_ACTIVITY_NEW_TASK starts that app in its own task.
                            Uri uri = Uri.fromFile(file);
                            String mimeTypeString = AppUtils.getMimeType(file.getAbsolutePath());
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setDataAndType(uri,mimeTypeString);
                            startActivity(intent);
                        }
                    };
            // Credentials go only to the host of the first loaded page. The stored USERNAME and
            // PASSWORD are joined with a colon and Base64-encoded with no line breaks, e.g. user
            // "a" and password "b" give "Basic YTpi".
            if (isPageHost(url)) {
                com.zhy.http.okhttp.OkHttpUtils
                        .get()
                        .tag(BaseWebActivity.this)
                        .url(url)
                        .addHeader("Authorization", "Basic " + Base64.encodeToString((PreferenceUtils.getPreference(this, "USERNAME", "") + ":" + PreferenceUtils.getPreference(this, "PASSWORD", "")).getBytes(), Base64.NO_WRAP))
                        .build()
                        .execute(fileCallback);
            } else {
                com.zhy.http.okhttp.OkHttpUtils
                        .get()
                        .tag(BaseWebActivity.this)
                        .url(url)
                        .build()
                        .execute(fileCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断地址是否与首个加载页面属于同一主机
     *
     * @param url 地址
     * @return 是否同一主机
     */
    private boolean isPageHost(String url) {
        // Returns false until a page has started loading, so earlier downloads never carry
        // credentials. Host names match ignoring case, but a subdomain counts as a different host.
        if (pageHost == null || url == null) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(pageHost);
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Photos go to a photos folder under app storage, which is created on first use; the
        // millisecond timestamp gives each capture its own name.
        File imageFolder = new File(AppStorage.getStorageDir(this).getAbsolutePath() + File.separator + "photos");
        if (!imageFolder.exists()) {
            imageFolder.mkdirs();
        }
        cameraImageUri = Uri.fromFile(new File(imageFolder, "IMG" + System.currentTimeMillis() + ".png"));
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        cameraPending = true;
        startActivityForResult(takePictureIntent, 101);
    }

    /**
     * 拍照或选取
     */
    private void showImageChooser() {
        // Reset on every request so the dismiss listener can tell a pick from a cancel.
        chooserSelected = false;
        String[] items = {getString(R.string.web_takephoto),
                getString(R.string.web_pickpic)};
        chooserDialog = new com.flyco.dialog.widget.ActionSheetDialog(this, items, null);
        chooserDialog.isTitleShow(false).show();
        // 拍照或选取
        chooserDialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Must be set before dismiss() below, because dismissing fires the dismiss
                // listener, which would otherwise answer null.
                chooserSelected = true;
                if (position == 0) {
                    // The camera needs both permissions; a grant makes permissionCallback call
                    // takePhoto.
                    requestPermissions(11, getString(R.string.web_photo_perm_tips), Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (position == 1) {
                    // The selector's result comes back to onActivityResult under request code 100.
                    ImgSelActivity.startActivity(BaseWebActivity.this, ImgSelHolder.getImgSelConfig(), 100);
                }
                chooserDialog.dismiss();
            }
        });
        chooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!chooserSelected) {
                    deliverResult(null);
                }
            }
        });
    }

    @Override
    public void initPage(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(BaseWebActivity.this);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        // LOAD_NO_CACHE makes every load go to the network and ignore the WebView cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The dialog is closed both here and at 100% progress, whichever comes first.
                loadingDialog.cancel();
                CookieManager cookieManager = CookieManager.getInstance();
                // flush writes cookies to persistent storage so the page session survives
                // restarts; the method exists only from Lollipop on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.flush();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only the very first load sets pageHost; redirects and later pages do not change
                // it.
                if (pageHost == null && url != null) {
                    pageHost = Uri.parse(url).getHost();
                }
                if (!BaseWebActivity.this.isFinishing()) {
                    loadingDialog.show();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays in this WebView; returning true reports that the load was
                // handled here.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    loadingDialog.cancel();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true commits to answering filePathCallback exactly once;
                // fileChooserDone is reset so onResume treats this request as open.
                uploadCallbackArray = filePathCallback;
                fileChooserDone = false;
                showImageChooser();
                return true;
            }
        });
        //下载文件监听器
        webView.setDownloadListener(new DownloadStartListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for request 101 whatever the result code, so a cancelled camera lets the
        // following onResume answer null.
        if (requestCode == 101) {
            cameraPending = false;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // The selector returns paths in the "result" extra and only the first is used.
                    // An empty list answers nothing here, which leaves onResume to send null.
                    List<String> images = data.getStringArrayListExtra("result");
                    String result = null;
                    if (images != null && images.size() > 0) {
                        result = images.get(0);
                        deliverResult(Uri.fromFile(new File(result)));
                    }
                    break;
                case 101:
                    if (cameraImageUri == null) {
                        showToast(getString(R.string.web_getpic_error));
                    } else {
                        deliverResult(cameraImageUri);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Cache, history and form data are cleared so nothing from this session stays in the
            // WebView.
            webView.stopLoading();
            webView.clearCache(true);
            webView.clearHistory();
            webView.clearFormData();
        }
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        if (chooserDialog != null) {
            chooserDialog.release();
        }
        super.onDestroy();
    }

    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode) {
            // Code 11 is the camera request from the action sheet and code 10 is the download
            // request; a grant starts the action that was waiting.
            if (requestCode == 11) {
                takePhoto();
            } else if (requestCode == 10) {
                downloadFile(pendingDownloadUrl);
            }
        }

        @Override
        public void onFailed(int requestCode) {
            if (requestCode == 11) {
                // While a rationale is still allowed, the denial was not permanent and a toast is
                // enough. Otherwise the system will not ask again, so the settings dialog points
                // to the manual route.
                if (com.yanzhenjie.permission.AndPermission.getShouldShowRationalePermissions(BaseWebActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.common_perm_deny));
                } else {
                    showSettingsDialog(getString(R.string.web_photo_perm_deny_tips));
                }
            } else if (requestCode == 10) {
                if (com.yanzhenjie.permission.AndPermission.getShouldShowRationalePermissions(BaseWebActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.common_perm_deny));
                } else {
                    showSettingsDialog(getString(R.string.web_photo_perm_deny_tips));
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the raw result to the permission library, which calls
        // permissionCallback.onSucceed or onFailed with the request code.
        com.yanzhenjie.permission.AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

    @Override
    protected void onResume() {
        // Covers a user who comes back without choosing, e.g. pressing back in the selector. In
        // that case onActivityResult answers nothing, so null is sent here, unless the camera is
        // still marked open.
        if (!fileChooserDone && !cameraPending) {
            deliverResult(null);
        }
        super.onResume();
    }
}
