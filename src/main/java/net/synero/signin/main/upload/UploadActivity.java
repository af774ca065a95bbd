/*
 * Screen for completing a sign-in record with photos and a work note. It either restores a cached
 * draft from the local database by guid or builds a new record from intent extras. Photos are
 * added by camera or gallery and shown in a grid, and mediaTables is the shared list of photos. On
 * submit, photos not yet uploaded are compressed on a background thread and uploaded one after
 * another as AVFiles. Each file URL is stored in its MediaTable.remark1. After that an
 * OriginalSignin object is saved once, with its objectId kept in signinRecord.remark1, followed by
 * a Poverty object that references it and the file URLs. The cache button writes or rewrites the
 * draft rows keyed by guid instead.
 */
package net.synero.signin.main.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.jaydenxiao.guider.HighLightGuideView;
import com.yanzhenjie.permission.PermissionListener;
import com.yuyh.library.imgsel.ImgSelActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.synero.shzh.signin.R;
import net.synero.signin.base.BaseActivity;
import net.synero.signin.dbmodel.MediaTable;
import net.synero.signin.dbmodel.SigninRecordTable;
import net.synero.signin.main.person.PersonActivity;
import net.synero.signin.main.upload.ImageCompressTask.CompressedImage;
import net.synero.signin.showimage.ShowImageActivity;
import net.synero.signin.util.GuideStore;
import net.synero.signin.util.ImagePicker;
import net.synero.signin.util.ParamStore;
import net.synero.signin.util2.DateUtils;
import net.synero.signin.util2.FileUtils;
import net.synero.signin.util2.PreferenceUtils;
import net.synero.signin.util2.StorageUtil;
import net.synero.signin.widget.dialog.LoadingDialog;
import net.synero.signin.widget.dialog.ProgressBarDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use：上传
 */
public class UploadActivity extends BaseActivity implements View.OnClickListener, ImageCompressTask.CompressCallback, PhotoGridAdapter.OnPhotoActionListener {

    //页面参数
    private Intent intent;

    //上传图片文件
    private List<MediaTable> mediaTables;

    //签到记录
    public SigninRecordTable signinRecord;
    //上传状态 1，立即上传，3，缓存记录上传
    private int uploadStatus = 1;

    //弹出框
    private com.flyco.dialog.widget.ActionSheetDialog actionDialog;
    //进度条
    private ProgressBarDialog uploadProgressDialog;
    /**
     * Shown during compression and record upload; its message is swapped between the two phases.
     */
    private LoadingDialog loadingDialog;
    /**
     * Holds its own path list, kept in step with mediaTables through addMediaFiles and
     * onDeleteClick.
     */
    private PhotoGridAdapter photoGridAdapter;
    //显示慰问对象控件
    private TextView personNameView;
    //缓存按钮
    private Button cacheButton;
    /**
     * Read directly at submit and save time, so its current text wins over signinRecord.worktip.
     */
    private EditText workTipInput;
    //家访随手记摄像机
    private Uri photoUri = null;
    //已上传几张图片
    private int uploadedCount = 0;

    @Override
    public void initView() {
        setContentView(R.layout.signin_activity_upload);
        cacheButton = (Button) findViewById(R.id.btnCache);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        cacheButton.setOnClickListener(this);
        //家访随手记
        workTipInput = (EditText) findViewById(R.id.etWorkTip);
        workTipInput.clearFocus();

        //慰问对象
        personNameView = (TextView) findViewById(R.id.tvPerson);
        personNameView.setOnClickListener(this);

        //上传文件进度条
        uploadProgressDialog = new ProgressBarDialog(this);

        //loadingDialog
        loadingDialog = new LoadingDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * The intent must be stored before loadData, which reads its extras, and signinRecord must
     * exist before the views below are filled from it.
     */
    @Override
    public void initListener() {
        intent = getIntent();
        loadData();
        // Defaults to 1, the immediate-upload mode; 3 marks an opened cached record.
        uploadStatus = intent.getIntExtra("UPLOAD_STATU", 1);

        findViewById(R.id.llHelper).setOnClickListener(this);
        updateTitle();

        String dutyManName = intent.getStringExtra("UPLOAD_DUTYMAN");
        if (!TextUtils.isEmpty(dutyManName)) {
            findViewById(R.id.llDutyMan).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvDutyMan)).setText(dutyManName);
        }

        ((TextView) findViewById(R.id.tvTime)).setText(signinRecord.signin_time);
        ((TextView) findViewById(R.id.tvLocate)).setText(buildLocationText());
        personNameView.setText(signinRecord.tname);
        workTipInput.setText(signinRecord.worktip);
        //初始化图片列表
        initRecycler();
        showGuideOnce();
    }

    private void updateTitle() {
        if (uploadStatus == 1) {
            setTitle(getString(R.string.signin_now));
        } else if (uploadStatus == 3) {
            setTitle(getString(R.string.signin_cache_record));
        }
    }

    /**
     * 加载缓存记录
     */
    private void loadData() {
        // A missing guid becomes an empty string so both queries below can still run.
        String guid = intent.getStringExtra("UPLOAD_GUID");
        if (guid == null) {
            guid = "";
        }

        List<MediaTable> list = new Select().from(MediaTable.class).where("guid = ?", guid).execute();

        // With no cached media rows, the photo list is built from the UPLOAD_FILES extra;
        // otherwise the stored rows, including any saved remark1 URLs, are reused.
        if (list == null || list.size() == 0) {
            mediaTables = new ArrayList<>();
            List<String> filePaths = intent.getStringArrayListExtra("UPLOAD_FILES");

            if (filePaths != null) {
                MediaTable mediaTable;
                int size = filePaths.size();
                for (int i = 0; i < size; ++i) {
                    String path = filePaths.get(i);
                    mediaTable = new MediaTable();
                    mediaTable.filepath = path;
                    mediaTable.filetype = FileUtils.getExtension(path);
                    mediaTable.filename = FileUtils.getNameWithoutExtension(path);
                    mediaTables.add(mediaTable);
                }
            }
        } else {
            mediaTables = list;
        }

        // 获取缓存的签到记录
        List<SigninRecordTable> signinRecords = new Select().from(SigninRecordTable.class).where("guid = ?", guid).execute();
        // No cached record for this guid means a fresh sign-in, built entirely from intent extras.
        if (signinRecords == null || signinRecords.size() == 0) {
            signinRecord = new SigninRecordTable();
            signinRecord.guid = guid;
            // 用户账号
            signinRecord.name = "" + PreferenceUtils.getPreference(this, "USERNAME", "");
            // 具体地址
            signinRecord.poiname = intent.getStringExtra("poidName");
            // 当前地址
            signinRecord.addr = intent.getStringExtra("addr");
            //经度
            signinRecord.lgtd = intent.getStringExtra("lgtd");
            signinRecord.lttd = intent.getStringExtra("lttd");
            // 签到时间
            signinRecord.signin_time = intent.getStringExtra("UPLOAD_TIME");
            // 签到类型
            signinRecord.signin_type = intent.getBooleanExtra("type", true) ? 1 : 0;
            // 慰问对象
            signinRecord.tuid = intent.getIntExtra("tuid", 0);
            signinRecord.tname = intent.getStringExtra("tname");
            signinRecord.tareacode = intent.getStringExtra("UPLOAD_AREACODE");
            // Stored as epoch milliseconds in string form, parsed from the same display-format
            // time string, with the current time passed as the third argument.
            signinRecord.timestamp = "" + DateUtils.parseDate(intent.getStringExtra("UPLOAD_TIME"), "yyyy\u5e74MM\u6708dd\u65e5 HH:mm", new Date()).getTime();
            signinRecord.worktip = intent.getStringExtra("worktip");
            // An empty remark1 means the OriginalSignin has not yet been saved to the cloud;
            // uploadRecord relies on this.
            signinRecord.remark1 = "";
        } else {
            // Only the first matching row is used.
            signinRecord = signinRecords.get(0);
        }

    }

    /**
     * 初始化回显图片列表
     */
    private void initRecycler() {
        ArrayList<String> filePaths = getFilePaths();
        RecyclerView recPhonto = (RecyclerView) findViewById(R.id.recPhonto);
        recPhonto.setHasFixedSize(true);
        // Four photos per row.
        recPhonto.setLayoutManager(new GridLayoutManager(this, 4));
        photoGridAdapter = new PhotoGridAdapter(filePaths, true);
        photoGridAdapter.setOnItemListener(this);
        recPhonto.setAdapter(photoGridAdapter);
    }

    /**
     * 显示添加照片对话框
     */
    private void showPickDialog() {
        String[] mItems = {getString(R.string.signin_takephoto), getString(R.string.signin_pickpic)};
        actionDialog = new com.flyco.dialog.widget.ActionSheetDialog(this, mItems, null);
        actionDialog.isTitleShow(false).show();

        actionDialog.setOnOperItemClickL(new com.flyco.dialog.listener.OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Camera goes through permission request 11, which reaches takePhoto via
                // permissionCallback; the gallery uses request code 100, handled in
                // onActivityResult.
                if (position == 0) {
                    requestPermission(11, getString(R.string.signin_takephoto_perm_tips),
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else if (position == 1) {
                    ImgSelActivity.startActivity(UploadActivity.this, ImagePicker.getPicker(UploadActivity.this), 100);
                }
                actionDialog.cancel();
            }
        });
    }

    /**
     * 调用系统摄像机
     */
    private void takePhoto() {
        // 调用系统相机
        Intent tackPhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tackPhotoIntent.addCategory(Intent.CATEGORY_DEFAULT);
        File filepath = new File(StorageUtil.getAppDir(this).getAbsolutePath() + File.separator + "photos");
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
        // The target file is named from the current time in milliseconds, and the Uri is kept in a
        // field because the request-101 result is read from it rather than from the returned
        // intent.
        photoUri = Uri.fromFile(new File(filepath, "IMG" + System.currentTimeMillis() + ".png"));
        tackPhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(tackPhotoIntent, 101);
    }

    /**
     * 权限回调
     */
    private PermissionListener permissionCallback = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode) {
            if (requestCode == 11) {
                takePhoto();
            }
        }

        @Override
        public void onFailed(int requestCode) {
            if (requestCode == 11) {
                // When the library reports a rationale should be shown, only a toast appears;
                // otherwise a confirm dialog with the denial tips is shown.
                if (com.yanzhenjie.permission.AndPermission.getShouldShowRationalePermissions(UploadActivity.this, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showToast(getString(R.string.signin_common_perm_deny));
                } else {
                    showConfirmDialog(getString(R.string.signin_photo_perm_deny_tips));
                }
            }

        }
    };

    /**
     * 拼地址信息，POI，地址
     */
    private String buildLocationText() {
        // Traced cases: poi "A" and addr "B" give "A，B"; poi "A" with empty addr gives "A"; empty
        // poi with addr "B" reaches the last branch and gives "B"; both empty give "".
        String shortName = "";
        if (!TextUtils.isEmpty(signinRecord.poiname) && !TextUtils.isEmpty(signinRecord.addr)) {
            shortName += signinRecord.poiname + "，" + signinRecord.addr;
        } else if (TextUtils.isEmpty(signinRecord.addr)) {
            // 地址为空
            shortName += TextUtils.isEmpty(signinRecord.poiname) ? "" : signinRecord.poiname;
        } else {
            shortName += TextUtils.isEmpty(signinRecord.poiname) ?
                    // 具体地址为空，地址不空
                    (TextUtils.isEmpty(signinRecord.addr) ? "" : signinRecord.addr)
                    // 两者都不空
                    : "";
        }
        return shortName;
    }

    /**
     * 上传一条记录,上传图片到云，
     */
    private void uploadRecord() {
        //显示等待框
        loadingDialog.show();

        // A non-empty remark1 holds the objectId from an earlier successful save, so a retry after
        // a failed Poverty save does not create a second OriginalSignin.
        if (!TextUtils.isEmpty(signinRecord.remark1)) {
            submitRecord();
        } else {
            //上传签到记录到云
            final AVObject originalSignin = new AVObject("OriginalSignin");
            originalSignin.put("userName", "" + PreferenceUtils.getPreference(this, "USERNAME", ""));
            originalSignin.put("fullName", "" + PreferenceUtils.getPreference(this, "LOGIN_REALNAME", ""));
            originalSignin.put("signinTime", DateUtils.parseDate(signinRecord.signin_time, "yyyy\u5e74MM\u6708dd\u65e5 HH:mm", new Date()));
            originalSignin.put("latitude", signinRecord.lttd);
            originalSignin.put("longitude", signinRecord.lgtd);
            //设置poiName,address
            originalSignin.put("poiName", signinRecord.poiname);
            originalSignin.put("address", signinRecord.addr);
            //设置是否是定位签到
            originalSignin.put("isLocateSignin", intent.getBooleanExtra("type", false));
            originalSignin.put("orgId", "jg2017049");
            originalSignin.put("appId", "cp2017003");
            originalSignin.put("areaCode", signinRecord.tareacode);
            originalSignin.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    // On failure, remark1 stays empty, so the next submit tries this save again.
                    if (e != null) {
                        loadingDialog.cancel();
                        showMessageDialog(getString(R.string.signin_net_error));
                        return;
                    }
                    //缓存记录中的已上传签到记录guid，上传其随手记照片，文字时需要使用
                    signinRecord.remark1 = originalSignin.getObjectId();
                    submitRecord();
                }
            });
        }
    }

    /**
     * 签到记录上传完成后，上传其随手记，
     */
    private void submitRecord() {

        AVObject poverty = new AVObject("Poverty");
        poverty.put("aidedPersonId", "" + signinRecord.tuid);
        poverty.put("aidedPersonName", signinRecord.tname);
        // Uses the live input text, so edits made after loading the draft are uploaded.
        poverty.put("workTip", TextUtils.isEmpty(workTipInput.getText()) ? "" : workTipInput.getText().toString());
        // Remote URLs in mediaTables order, one entry per photo.
        poverty.put("files", collectFileRemarks());
        poverty.put("areaCode", signinRecord.tareacode);
        // Links this object to the OriginalSignin saved in uploadRecord.
        poverty.put("signinRecord", AVObject.createWithoutData("OriginalSignin", signinRecord.remark1));
        poverty.put("signinTime", DateUtils.parseDate(signinRecord.signin_time, "yyyy\u5e74MM\u6708dd\u65e5 HH:mm", new Date()));
        poverty.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException avException) {
                loadingDialog.cancel();
                if (avException != null) {
                    showMessageDialog(getString(R.string.signin_net_error));
                } else {
                    showToast(getString(R.string.signin_upload_success));
                    // Only a record opened from the cache has local rows to remove after success.
                    if (uploadStatus == 3) {
                        // 上传缓存记录
                        deleteLocalCache();
                        //更新缓存列表
                        ParamStore.postEvent(new ParamStore("MSG_UPDATE_CACHE"));
                    }
                    //更新上传记录
                    ParamStore.postEvent(new ParamStore("MSG_UPDATE_RECORD"));
                    // The screen closes only on success; on failure it stays open for a retry.
                    finish();
                }
            }
        });
    }

    /**
     * 收集上传的附件在云上的地址
     */
    private List<String> collectFileRemarks() {
        // Adds remark1 for every entry, including entries whose upload never set it.
        List<String> result = new ArrayList<>();
        for (int i = 0, count = mediaTables.size(); i < count; ++i) {
            MediaTable mediaTable = mediaTables.get(i);
            result.add(mediaTable.remark1);
        }
        return result;
    }

    /**
     * 上传缓存记录成功后，删除本地记录
     */
    private void deleteLocalCache() {
        // Without a guid there are no rows to match, so the user is only told.
        String guid = intent.getStringExtra("UPLOAD_GUID");
        if (TextUtils.isEmpty(guid)) {
            showToast(getString(R.string.signin_upload_guid_not_find));
        } else {
            // 删除缓存签到记录和随手拍图片路径列表
            new Delete().from(SigninRecordTable.class).where("guid = ?", guid).execute();
            new Delete().from(MediaTable.class).where("guid = ?", guid).execute();
        }
    }

    //依次上传照片
    private void uploadNext(final int upCount, final List<CompressedImage> images) {
        // Uploads images[upCount] and, on success, calls itself with the incremented counter, so
        // files go up strictly one at a time. For example, with two images it uploads index 0,
        // then 1, and at index 2 it closes the progress dialog and moves on to the record upload.
        final int totalCount = images.size();
        if (upCount >= totalCount) {
            uploadProgressDialog.cancel();
            uploadRecord();
        } else {

            final CompressedImage image = images.get(upCount);
            uploadProgressDialog.show();
            // Display name is the source name without extension, followed by the extension from
            // FileUtils.
            uploadProgressDialog.setFileName(FileUtils.getNameWithoutExtension(image.sourcePath) + FileUtils.getExtension(image.sourcePath));
            uploadProgressDialog.setMessage((upCount + 1) + "/" + totalCount);
            try {
                // Uploads the compressed file's contents under a name derived from the source
                // path.
                final AVFile file = AVFile.withAbsoluteLocalPath(FileUtils.getNameWithoutExtension(image.sourcePath) + FileUtils.getExtension(image.sourcePath), image.compressedPath);

                file.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        // A failure ends the chain; entries already uploaded keep their remark1,
                        // so filterNewFiles skips them on the next submit.
                        if (e != null) {
                            uploadProgressDialog.cancel();
                            e.printStackTrace();
                            showMessageDialog(getString(R.string.signin_net_error));
                        } else {
                            uploadedCount++;
                            // The URL is attached by source path, because mediaTables holds the
                            // uncompressed paths.
                            updateRemark(image.sourcePath, file.getUrl());
                            // uploadedCount equals upCount + 1 here, because onCompressed resets
                            // it to 0 before the first call.
                            uploadNext(uploadedCount, images);
                        }
                    }
                }, new ProgressCallback() {
                    @Override
                    public void done(Integer percentDone) {
                        uploadProgressDialog.setProgress(percentDone);
                    }
                });
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
                // An unreadable file is counted as done and skipped, so the chain still reaches
                // uploadRecord.
                uploadedCount++;
                // 文件未找到
                uploadNext(uploadedCount, images);
            }
        }
    }

    //保存文件远程地址
    private void updateRemark(String sourcePath, String remoteUrl) {
        for (int i = 0, count = mediaTables.size(); i < count; ++i) {
            MediaTable mediaTable = mediaTables.get(i);
            // Fills only the first matching entry that has no URL yet, so the same path added
            // twice gets one URL per upload.
            if (mediaTable.filepath.equals(sourcePath) && TextUtils.isEmpty(mediaTable.remark1)) {
                //此变量其实作为远程服务器url的存储地址
                mediaTable.remark1 = remoteUrl;
                break;
            }
        }
    }

    /**
     * 过滤出新增文件
     */
    private ArrayList<String> filterNewFiles(List<String> oldPaths) {
        // Keeps only existing files without a stored URL, so a retry after a partial failure
        // uploads just the rest.
        ArrayList<String> result = new ArrayList<>();
        if (oldPaths == null) {
            // ImageCompressTask treats a null list as empty and goes straight to onCompressed.
            return null;
        }
        String path;
        for (int i = 0, count = oldPaths.size(); i < count; ++i) {
            path = oldPaths.get(i);
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            if (hasRemark(file)) {
                continue;
            }
            result.add(path);
        }
        return result;
    }

    /**
     * 文件是否已上传云
     */
    private boolean hasRemark(File file) {
        for (int i = 0, count = mediaTables.size(); i < count; ++i) {
            MediaTable mediaTable = mediaTables.get(i);
            // Compares with the absolute form of the path, so an entry's URL is only found when
            // its stored path is absolute.
            if (mediaTable.filepath.equals(file.getAbsolutePath())) {
                if (!TextUtils.isEmpty(mediaTable.remark1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 包装文件路径成mediaTable存储对象
     */
    private void addMediaFiles(List<String> paths) {
        // A null gallery result adds nothing.
        if (paths == null) {
            return;
        }
        String path;
        MediaTable mediaTable;
        for (int i = 0, count = paths.size(); i < count; ++i) {
            path = paths.get(i);
            mediaTable = new MediaTable();
            mediaTable.filepath = path;
            mediaTable.filetype = FileUtils.getExtension(path);
            mediaTable.filename = FileUtils.getNameWithoutExtension(path);
            mediaTables.add(mediaTable);
        }
    }

    /**
     * 保存签到记录和分签到记录文件
     */
    private boolean saveMediaToCache(String guid) {
        //缓存照片文件
        ActiveAndroid.beginTransaction();
        try {
            // Writes fresh rows tagged with the guid rather than saving the in-memory objects, and
            // copies remark1 so uploaded URLs survive in the draft.
            for (int i = 0, count = mediaTables.size(); i < count; ++i) {
                MediaTable source = mediaTables.get(i);
                MediaTable target = new MediaTable();
                target.filename = source.filename;
                target.filepath = source.filepath;
                target.filetype = source.filetype;
                target.guid = guid;
                target.create_time = DateUtils.formatDate(new Date(), null);
                target.remark1 = source.remark1;
                target.save();
            }
            // Reached only if every save succeeded; endTransaction in finally then commits, and
            // otherwise it rolls back.
            ActiveAndroid.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            // The finally block still runs, so the transaction is always closed.
            return false;
        } finally {
            ActiveAndroid.endTransaction();
        }
        return true;
    }

    /**
     * 初始化图片上传参数
     */
    private List<CompressedImage> buildUploadItems(List<String> paths) {
        // Each compressed path is the source path itself, so a failed compression falls back to
        // uploading the originals.
        List<CompressedImage> result = new ArrayList<>();
        String sourcePath, compressedPath;
        CompressedImage image;
        for (int i = 0, count = paths.size(); i < count; ++i) {
            sourcePath = paths.get(i);
            compressedPath = sourcePath;
            image = new CompressedImage();
            image.sourcePath = sourcePath;
            image.compressedPath = compressedPath;
            result.add(image);
        }
        return result;
    }

    /**
     * 显示引导
     */
    private void showGuideOnce() {
        // Keyed by class name, so the highlight on the cache button appears once per install for
        // this screen.
        if (!GuideStore.isGuideShown(this, this.getClass().getName())) {
            HighLightGuideView.builder(this).addHighLightGuidView(cacheButton, R.mipmap.signin_guide_5)
                    .setHighLightStyle(HighLightGuideView.VIEWSTYLE_OVAL)
                    .show();
            GuideStore.markGuideShown(this, this.getClass().getName());
        }
    }

    /**
     * 解析项目名称
     */
    private String parseProjectName(JSONObject person) {
        String projectName = "";
        JSONObject owner = person.optJSONObject("project");
        if (owner != null) {
            String orgFullName = owner.optString("name");
            if (!TextUtils.isEmpty(orgFullName)) {
                // Keeps the text after the first '#'; with no '#', indexOf gives -1 and the whole
                // name is kept. For example, "X#Y" becomes "Y".
                projectName = orgFullName.substring(orgFullName.indexOf("#") + 1);
            }
        }
        return projectName;
    }

    /**
     * 响应添加按钮
     */
    @Override
    public void onAddClick() {
        showPickDialog();
    }

    /**
     * 响应照片删除
     *
     * @param position 位置
     * @param path     路径
     * @param paths    新图片路径
     */
    @Override
    public void onDeleteClick(int position, String path, ArrayList<String> paths) {
        //文件发生更改，按剩余图片重建列表
        mediaTables.clear();
        // The rebuilt entries start with an empty remark1, so every remaining photo counts as not
        // yet uploaded at the next submit.
        for (int i = 0, count = paths.size(); i < count; ++i) {
            String fpath = paths.get(i);
            MediaTable mediaTable = new MediaTable();
            mediaTable.filepath = fpath;
            mediaTable.filename = FileUtils.getNameWithoutExtension(fpath);
            mediaTable.filetype = FileUtils.getExtension(fpath);
            mediaTables.add(mediaTable);
        }
    }

    @Override
    public void onItemClick(int position, ArrayList<String> paths) {
        // Opens the full-screen viewer at the tapped index with the adapter's path list.
        Intent i = new Intent(this, ShowImageActivity.class);
        i.putStringArrayListExtra("FILELIST", paths);
        i.putExtra("POSITION", position);
        startActivity(i);
    }

    @Override
    public void onCompressed(final List<CompressedImage> images) {
        //压缩完成，上传图片
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.cancel();
                // Resets the text left over from the compression phase, for when uploadRecord
                // shows the dialog again.
                loadingDialog.setMessage(getString(R.string.signin_common_waitting_text));
                // Must start at 0 because uploadNext advances this shared counter.
                uploadedCount = 0;
                uploadNext(uploadedCount, images);
            }
        });
    }

    @Override
    public void onCompressFailed(List<String> paths) {
        // Falls back to the uncompressed originals so the upload still proceeds.
        onCompressed(buildUploadItems(paths));
    }

    /**
     * 响应选择照片成功
     * @param requestCode  请求码
     * @param resultCode   返回状态码
     * @param data         返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers, camera or person selection change nothing.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 100:
                if (data == null) {
                    return;
                }
                ArrayList<String> paths = data.getStringArrayListExtra("result");

                // mediaTables and the grid are updated together so getFilePaths matches what is
                // shown.
                addMediaFiles(paths);

                // 数据是使用Intent返回
                photoGridAdapter.addPhotos(paths);
                break;
            case 101:
                // 数据保存Uri内
                if (photoUri == null) {
                    showToast(getString(R.string.signin_getpic_error));
                } else {
                    // The file path comes from the Uri prepared in takePhoto.
                    String capturedPath = photoUri.getPath();
                    List<String> capturedPaths = new ArrayList<>();
                    capturedPaths.add(capturedPath);
                    addMediaFiles(capturedPaths);
                    photoGridAdapter.addPhoto(capturedPath);
                }
                break;
            case 102:
                try {
                    JSONObject person = new JSONObject(data.getStringExtra("PERSONDATA"));
                    String name = person.optString("subject");
                    personNameView.setText(name);

                    // The project name parsed from the chosen person is stored as the area code.
                    signinRecord.tareacode = parseProjectName(person);
                    signinRecord.tname = name;
                    signinRecord.tuid = person.optInt("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSubmit) {
            // With no photos there is nothing to compress or upload, so the record goes up
            // directly.
            if (mediaTables.size() == 0) {
                uploadRecord();
            } else {
                loadingDialog.show();
                loadingDialog.setMessage(getString(R.string.signin_compressing));
                // Only files that still exist and have no stored URL are compressed, on a new
                // thread; results come back through onCompressed or onCompressFailed.
                new Thread(new ImageCompressTask(this, filterNewFiles(getFilePaths()), this)).start();
            }
        } else if (id == R.id.btnCache) {
            saveDraft();
        } else if (id == R.id.llHelper) {
            startActivityForResult(new Intent(this, PersonActivity.class), 102);
        } else if (id == R.id.tvPerson) {
            // 点击慰问对象无操作
        }
    }

    /**
     * 保存至本地
     */
    private void saveDraft() {
        // Immediate mode creates a new draft; cached mode rewrites the draft it was opened from.
        if (uploadStatus == 1) {
            saveNewCache();
        } else if (uploadStatus == 3) {
            updateCache();
        }
    }

    /**
     * 更新缓存记录
     */
    private void updateCache() {
        String guid = intent.getStringExtra("UPLOAD_GUID");
        if (TextUtils.isEmpty(guid)) {
            showToast(getString(R.string.signin_upload_guid_not_find));
        } else {
            // 更新了随手记或者慰问人
            new Update(SigninRecordTable.class)
                    .set("worktip = ? , tuid = ?,tareacode = ?, tname = ?",
                            TextUtils.isEmpty(workTipInput.getText()) ? "" : workTipInput.getText().toString(),
                            signinRecord.tuid, signinRecord.tareacode, signinRecord.tname)
                    .where("guid = ?", guid).execute();
            // 更新图片列表
            new Delete().from(MediaTable.class).where("guid = ?", guid).execute();

            if (saveMediaToCache(guid)) {
                showToast(getString(R.string.signin_upload_cache_success));

                //更新缓存列表
                ParamStore.postEvent(new ParamStore("MSG_UPDATE_CACHE"));
                finish();
            } else {
                showToast(getString(R.string.signin_upload_cache_failed));
            }
        }
    }

    /**
     * 保存为新的缓存记录
     */
    private void saveNewCache() {
        // Each save from immediate mode gets a fresh guid, so saving twice creates two drafts.
        signinRecord.guid = UUID.randomUUID().toString();
        signinRecord.worktip = TextUtils.isEmpty(workTipInput.getText()) ? "" : workTipInput.getText().toString();
        // The record is saved before its photo rows, which share its guid.
        signinRecord.save();
        if (saveMediaToCache(signinRecord.guid)) {
            showToast(getString(R.string.signin_upload_cache_success));

            // 更新缓存列表
            ParamStore.postEvent(new ParamStore("MSG_UPDATE_CACHE"));
            finish();
        } else {
            showToast(getString(R.string.signin_upload_cache_failed));
        }
    }

    @Override
    protected void onDestroy() {
        // Each dialog is released only if it was created.
        if (loadingDialog != null) {
            loadingDialog.release();
        }
        if (actionDialog != null) {
            actionDialog.release();
        }
        if (uploadProgressDialog != null) {
            uploadProgressDialog.release();
        }

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to AndPermission, which calls permissionCallback with the request
        // code.
        com.yanzhenjie.permission.AndPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, permissionCallback);
    }

    /**
     * Paths in mediaTables order, including entries whose files may no longer exist.
     */
    public ArrayList<String> getFilePaths() {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0, count = mediaTables.size(); i < count; ++i) {
            MediaTable mediaTable = mediaTables.get(i);
            result.add(mediaTable.filepath);
        }
        return result;
    }
}
