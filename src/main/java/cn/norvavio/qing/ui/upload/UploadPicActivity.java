/*
 * Photo picker for upload with two levels on one AsyncGridView: an album overview (OUTSIDE) and
 * image selection inside one album (INSIDE). onCreate starts loader 2 with UploadLoaderCallbacks
 * and loader 0 with ImageLoaderCallbacks, with this activity as the listener of both.
 * onImagesLoaded receives a FolderGroup, keeps it in picFolderInfo, and shows either the overview
 * or, after recreation, the album named by the saved picInfoTag. Grid callbacks, back and home
 * switch modes, and showAllPicsLabel and updateUploadButtonPic keep the header and upload button
 * in step. Upload queues one UploadTask per checked regular file under parentId.
 */
package cn.norvavio.qing.ui.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseActivity;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.journal.DeviceCompat;
import cn.norvavio.qing.sync.model.FileItem;
import cn.norvavio.qing.sync.model.GroupInfo;
import cn.norvavio.qing.net.ConnectionUtil;
import cn.norvavio.qing.task.RequestState;
import cn.norvavio.qing.task.RequestTask;
import cn.norvavio.qing.task.TransferTaskManager;
import cn.norvavio.qing.ui.filelist.PathSegmentAdapter;
import cn.norvavio.qing.ui.transmission.TransmissionNotifier;
import cn.norvavio.qing.ui.transmission.upload.UploadLoaderCallbacks;
import cn.norvavio.qing.ui.transmission.upload.UploadQueue;
import cn.norvavio.qing.ui.transmission.upload.UploadResultListener;
import cn.norvavio.qing.ui.transmission.upload.UploadTask;
import cn.norvavio.qing.widget.ContentWidthPopup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;

/**
 * 本地相册显示及上传，分为相册目录选择显示和相应相册图片选择两级，本界面布局文件中几乎所有控件均为处理相册目录选择页面时显示，文件夹内图片选择页面无布局控制
 * 需要单独处理并对逻辑做相应修改
 * 
 */
public class UploadPicActivity extends BaseActivity implements
	View.OnClickListener, UploadResultListener, ImageLoadListener,
	NavigationListener, GridItemCallback{
    /**
     * While false, onImagesLoaded drops results. onPause clears it, and it is set again in onStart,
     * after the loaders start and on item check.
     */
    private boolean listShown = true;

    // header views
    private TextView headerAction;
    /**
     * Select-all button in the action bar, shown only inside an album.
     */
    TextView headerButton;

    /**
     * Name of the open album. It is restored from saved state, used by onImagesLoaded to reopen
     * that album, and cleared on return to the overview.
     */
    private String picInfoTag = null;
    private Bundle argsBundle;
    private GroupInfo groupInfo;
    /**
     * Cloud id of the destination folder, "0" when the intent extras give none.
     */
    private String parentId;
    // normal views
    private TextView newFolderButton;
    private TextView pathText;
    private TextView cancelButton;
    private TextView uploadButton;

    private ProgressBar progressBar;
    private TextView emptyView;

    private LinearLayout bottomBar;

    // 异步图片加载器
    private AsyncImageLoader asyncImageLoader;
    private PathSegmentAdapter picListAdapter;

    // 图片选择 GirdView
    AsyncGridView picGridView;
    /**
     * Read by resetGridState and uploadSelectedPics; when true the bottom bar is hidden and
     * nothing is queued.
     */
    private boolean directMode;
    private UploadLoaderCallbacks picLoader;
    // 文件夹类，仅做从Loader到GridAdapter的数据传递
    FolderGroup picFolderInfo;

    // 相册下拉选择列表
    ContentWidthPopup folderDialog;
    /**
     * Set in restoreState, which runs before startImageLoaders calls showAllPicsLabel.
     */
    String allPicsLabel;

    public static Intent createIntent(final Context context, Bundle bundle) {
	Intent intent = new Intent(context, UploadPicActivity.class);
	if (bundle != null) {
	    intent.putExtras(bundle);
	}
	return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	getSupportActionBar().setHomeButtonEnabled(true);
	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	getSupportActionBar().setDisplayShowTitleEnabled(false);
	getSupportActionBar().setDisplayShowCustomEnabled(true);
	getSupportActionBar().setBackgroundDrawable(
		getResources().getDrawable(R.drawable.title_background));
	getSupportActionBar().setCustomView(
		R.layout.layout_normal_action_item_title);

	// setupHeader looks up views in the custom action bar layout, so it must follow setCustomView.
	setupHeader();

	setContentView(R.layout.image_grid);

	// Views are found before restoreState, which writes pathText. startImageLoaders comes last
	// because it reads picInfoTag and starts the loaders.
	findViewsPic();
	restoreState(savedInstanceState);
	setupClickListenersPic();
	startImageLoaders();
    }

    private void setupHeader() {
	headerButton = (TextView) getSupportActionBar().getCustomView()
		.findViewById(R.id.select_all);
	headerButton.setVisibility(View.GONE);
	headerButton.setOnClickListener(new PicSelectAllClickListener(this));

	headerAction = (TextView) getSupportActionBar().getCustomView()
		.findViewById(
			R.id.normal_action_item_default_color_transparent_title);
	headerAction.setText(R.string.file_manager_tab_images);
	headerAction.setClickable(false);
	if (DeviceCompat.hasJellyBean()){
		headerAction.setBackground(null);
	}else{
		headerAction.setBackgroundDrawable(null);
	}
	
	headerAction.setOnClickListener(new PicToolbarClickListener(this));
    }

    private void ensureFolderPopup() {
	// 设置对话框区域
	if (null == folderDialog) {
	    folderDialog = new ContentWidthPopup(this);
	}
    }

    /**
     * 设置及变换显示相册目录文字及对应相册内容
     * 
     */
    void showAllPicsLabel(boolean isAll, String folderLabel) {
	if (isAll) {
	    headerAction.setClickable(false);
	    headerAction.setText(allPicsLabel);
	    if (DeviceCompat.hasJellyBean()){
	    	headerAction.setBackground(null);
	    }else{
	    	headerAction.setBackgroundDrawable(null);
	    }
	    headerButton.setVisibility(View.GONE);
	} else {
	    headerButton.setVisibility(View.VISIBLE);
	    headerButton
		    .setText(R.string.all_check);
	    headerAction.setText(folderLabel);
	    headerAction.setBackgroundResource(R.drawable.background_navcaret);

	    // 设置相册列表内容...
	    String[] strings = { folderLabel, allPicsLabel };
	    picListAdapter = new PathSegmentAdapter(this, strings);
	    folderDialog.setAdapter(picListAdapter);
	    headerAction.setClickable(true);
	    folderDialog.setOnItemClickListener(new PicModeItemClickListener(this, strings));
	}
    }

    @Override
    protected void onDestroy() {
	// 取消图片提前加载任务
	super.onDestroy();
	asyncImageLoader.destroy();
	// folderDialog is created in findViewsPic during onCreate, so it is set by this point.
	if (folderDialog.isShowing()) {
	    folderDialog.dismiss();
	}
    }

    private void startImageLoaders() {
	// initial view mode
	if (null != picInfoTag) {
	    showAllPicsLabel(false, picInfoTag);
	}
	// 创建异步加载器并启动 Loader
	asyncImageLoader = AsyncImageLoader.getInstance();
	asyncImageLoader.resume();
	picGridView.setAsyncImageLoader(asyncImageLoader);
	// 如果当前 SDCard 处于不可用状态，则提示无法访问图片
	if (!FileUtil.isStorageMounted()) {
	    showCrouton(R.string.file_sd_not_found_tip, 0);
	} else {
	    LoaderManager fm = getSupportLoaderManager();
	    picLoader = new UploadLoaderCallbacks(this);
	    // Loader ids 2 and 0 use initLoader the first time and restartLoader afterwards, so the
	    // new callbacks replace the old ones. onPause stops the same two ids.
	    if (fm.getLoader(2) == null) {
		getSupportLoaderManager().initLoader(2, null, picLoader);
	    } else {
		getSupportLoaderManager().restartLoader(2, null, picLoader);
	    }

	    picLoader.setListener(this);

	    ImageLoaderCallbacks imcb = new ImageLoaderCallbacks(this);
	    imcb.setListener(this);
	    if (fm.getLoader(0) == null) {
		getSupportLoaderManager().initLoader(0, null, imcb);
	    } else {
		getSupportLoaderManager().restartLoader(0, null, imcb);
	    }

	    setListShownPic(true);
	}
    }

    /**
     * 设置文件夹列表是否允许显示
     * 
     */
    public void setListShownPic(boolean shown) {
	listShown = shown;
    }

    private void findViewsPic() {
	// 寻找基本命令区视图
	newFolderButton = (TextView) findViewById(R.id.cmd_newfolder);
	pathText = (TextView) findViewById(R.id.file_path_view);
	cancelButton = (TextView) findViewById(R.id.cmd_1);
	uploadButton = (TextView) findViewById(R.id.cmd_2);

	progressBar = (ProgressBar) findViewById(R.id.loading_data);
	emptyView = (TextView) findViewById(R.id.filebrowser_empty);

	bottomBar = (LinearLayout) findViewById(R.id.bottomBar);

	picGridView = (AsyncGridView) findViewById(R.id.image_directory);

	// resetGridState needs picGridView, progressBar, emptyView and bottomBar, all found above.
	resetGridState();

	// 创建相册选择弹出框
	ensureFolderPopup();
    }

    private void resetGridState() {
	picGridView.setEmptyView(emptyView);
	picGridView.setOnGridViewClickListener(this); // 设置图片加载后的点击监听

	progressBar.setVisibility(View.VISIBLE);
	emptyView.setVisibility(View.GONE);

	if (directMode) {
	    bottomBar.setVisibility(View.GONE);
	}
	// The grid is still in OUTSIDE mode here, so this leaves the upload button gray and disabled.
	this.updateUploadButtonPic();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	// Only the open album's name is saved. After recreation the images reload and onImagesLoaded
	// reopens that album.
	if (picGridView.getGridViewMode() == UploadScope.INSIDE) {
	    outState.putString("pic_info_tag", picGridView.getInAdapter()
		    .getCategory());
	}
    }

    /**
     * 设置各命令区域按钮响应监听
     * 
     */
    private void setupClickListenersPic() {
	uploadButton.setOnClickListener(this);
	cancelButton.setOnClickListener(this);
	newFolderButton.setOnClickListener(this);
	pathText.setOnClickListener(this);
    }

    /**
     * 1.在相册列表内：显示所有相册，无按钮执行 2.进入文件夹后：显示项目由 TextView 变为 Button
     * 
     */
    final void updateUploadButtonPic() {
	// In the overview nothing can be checked, so upload is disabled. Inside an album, 2 checked
	// images give the upload string followed by "(2)" on blue, and none gives "(0)" on gray with
	// taps ignored.
	if (picGridView.getGridViewMode() == UploadScope.OUTSIDE) {
	    uploadButton.setBackgroundResource(R.drawable.bg_cmd_short_gray);
	    uploadButton.setClickable(false);
	    uploadButton.setText(R.string.upload);
	    if (null != headerButton) {
		headerButton.setVisibility(View.GONE);
	    }
	    getSupportActionBar().setTitle(
		    R.string.file_manager_tab_images);
	} else {
	    // 内部模式，则显示文件夹LABEL，修改目录列表状态
	    if (null != headerButton) {
		headerButton.setVisibility(View.VISIBLE);
	    }
	    getSupportActionBar().setTitle(
		    R.string.pic_select);
	    int total = picGridView.getInAdapter().getCheckedCount();
	    if (total > 0) {
		uploadButton.setBackgroundResource(R.drawable.bg_cmd_short_blue);
		uploadButton.setClickable(true);

		uploadButton.setText(String.format("%1$s(%2$d)",
			getString(R.string.upload), total));
	    } else {
		uploadButton.setText(String.format("%1$s(%2$d)",
			getString(R.string.upload), total));
		uploadButton.setBackgroundResource(R.drawable.bg_cmd_short_gray);
		uploadButton.setClickable(false);
	    }
	}
    }

    private void restoreState(Bundle bundle) {
	allPicsLabel = getResources().getString(
		R.string.file_manager_tab_images);
	argsBundle = this.getIntent().getExtras();
	if (null != argsBundle) {
	    groupInfo = (GroupInfo) argsBundle
		    .getSerializable("GROUPINFO_ARGUMENT");

	    Stack<FileItem> parentStack = new Stack<FileItem>();
	    Collection<FileItem> collection = (Collection<FileItem>) argsBundle
		    .getSerializable("upload_path");
	    if (null != collection) {
		parentStack.addAll(collection);
	    }
	    StringBuffer path = new StringBuffer();
	    // Same path rule as UploadActivity: entries after the first each become "/name", so [root,
	    // A] with group G shows "/G/A".
	    if (parentStack != null && parentStack.size() > 1) {
		for (int i = 1; i < parentStack.size(); i++) {
		    path.append("/");
		    path.append(parentStack.get(i).fileName);
		}
	    }
	    String pathStr = path.toString();
	    String uploadPath = pathStr == null ? "/" + groupInfo.groupName
		    : String.format("/%1$s%2$s", groupInfo.groupName, pathStr);
	    parentId = argsBundle.getString("upload_file_id");
	    if (parentId == null) {
		parentId = "0";
	    }
	    pathText.setText(uploadPath);
	}
	if (null != bundle) {
	    // picInfoTag comes only from saved state; the intent does not carry it.
	    picInfoTag = (String) bundle.get("pic_info_tag");
	}
    }

    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
	if (!FileUtil.isStorageMounted()) {
	    popBackStackOrFinish();
	}
	// 目录内点击回退时，返回目录，目录内点击时返回上级
	if (picGridView.getGridViewMode() == UploadScope.INSIDE) {
	    picGridView.setModeOutSide(picFolderInfo);
	    showAllPicsLabel(true, null);
	    picInfoTag = null;
	} else {
	    popBackStackOrFinish();
	}
	this.updateUploadButtonPic();
    }

    @Override
    protected boolean isHomeHandled() {
	// 目录内点击回退时，返回目录，目录内点击时返回
	if (!FileUtil.isStorageMounted()) {
	    popBackStackOrFinish();
	}
	// Home follows the same path as back and reports the event as handled.
	if (picGridView.getGridViewMode() == UploadScope.INSIDE) {
	    picGridView.setModeOutSide(picFolderInfo);
	    showAllPicsLabel(true, null);
	    picInfoTag = null;
	} else {
	    popBackStackOrFinish();
	}
	this.updateUploadButtonPic();
	return true;
    }

    public void popBackStackOrFinish() {
	// Pops a fragment when the back stack has one; otherwise the activity finishes.
	if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
	    getSupportFragmentManager().popBackStack();
	} else {
	    this.finish();
	}
    }

    @Override
    protected void onPause() {
	// Loaders 2 and 0 are stopped, not destroyed. listShown is cleared so results that still
	// arrive are dropped until onStart sets it again.
	LoaderManager fm = getSupportLoaderManager();
	Loader loader;

	// Stop existing task
	loader = fm.getLoader(2);
	if (loader != null) {
	    if (loader.isStarted()) {
		loader.stopLoading();
	    }
	}
	// Stop existing task
	loader = fm.getLoader(0);
	if (loader != null) {
	    if (loader.isStarted()) {
		loader.stopLoading();
	    }
	}
	setListShownPic(false);
	super.onPause();
    }

    @Override
    protected void onStart() {
	// Set before super.onStart, which restarts the loaders and redelivers their results.
	setListShownPic(true);
	super.onStart();
    }

    @Override
    public void onClick(View v) {
	int id = v.getId();
	switch (id) {
	case R.id.cmd_newfolder:
	case R.id.file_path_view:
	    showUploadFolderDialogPic();
	    break;
	case R.id.cmd_1:
	    // Cancel uses popBackStackOrFinish, not onBackPressed, so it leaves even from inside an
	    // album.
	    popBackStackOrFinish();
	    break;
	case R.id.cmd_2:
	    uploadSelectedPics();
	    break;
	}
    }

    private void uploadSelectedPics() {
	if (!FileUtil.isStorageMounted()) {
	    showCrouton(R.string.file_sd_not_found_tip, 0);
	    return;
	}
	// Guards run in this order: storage mounted, at least one checked image, network available,
	// then a non-null checked list.
	if (picGridView.getInAdapter().getCheckedCount() == 0) {
	    return;
	}
	if (!ConnectionUtil.isNetworkAvailable(QingApp.getInstance())) {
	    showCrouton(getString(R.string.connection_not_find_tip), 0);
	    return;
	}

	ArrayList selectedFiles = picGridView.getInAdapter()
		.getCheckedItems();
	if (selectedFiles == null) {
	    return;
	}
	if (!directMode) {
	    // Each path is queued at most once, keyed by group id and path. Paths that are not
	    // regular files are skipped, and the rest are still queued.
	    for (String path : (ArrayList<String>) selectedFiles) {
		if (FileUtil.isFilePath(path)) {
		    UploadQueue queue = TransferTaskManager.getInstance().getUploadList();
		    if (!queue.hasActiveItem(UploadTask.buildTaskKey(
			    groupInfo.groupId, path))) {
			UploadTask task = new UploadTask(groupInfo.groupId, parentId,
				path);
			queue.addItem(task);
			task.state = RequestState.RequestState_wait;
			TransferTaskManager.getInstance().enqueue((RequestTask) task);
		    }
		} else {
		    continue;
		}
	    }
	    // The earlier upload notice is cancelled before the upload status is shown.
	    TransmissionNotifier.cancelUploadNotice(QingApp.getInstance());
	    TransmissionNotifier.showUploadStatus(QingApp.getInstance());
	    // After queuing, popBackStackOrFinish pops a fragment or finishes the activity.
	    this.popBackStackOrFinish();
	}
    }

    private void showUploadFolderDialogPic() {
	FileUploadDialogFragment dialogFragment = new FileUploadDialogFragment();
	dialogFragment.setArguments(argsBundle);
	dialogFragment.show(getSupportFragmentManager(), "upload_folder_dialog");
    }

    @Override
    public void onImagesLoaded(Loader loader, FolderGroup folders) {
	// Storage is checked before listShown, so an unmounted card shows a tip even while paused.
	if (!FileUtil.isStorageMounted()) {
	    // SD 卡不可用时，提示未找到 SD 卡
	    showCrouton(R.string.file_sd_not_found_tip, 0);
	    return;
	}
	if (!listShown) {
	    return;
	} else {
	    // Progress hides for any result delivered while listShown is true, even a null one. The
	    // grid changes only for a non-null FolderGroup.
	    progressBar.setVisibility(View.GONE);
	}
	// 从 LOADER 中获取显示文件夹列表
	if (null != folders) {
	    picFolderInfo = folders;
	    if (null != picInfoTag) {
		// filesByName is keyed by album name, and the list for picInfoTag goes to the grid's
		// inside adapter.
		picGridView.showInsideFolder(picInfoTag,
			(ArrayList) picFolderInfo.filesByName.get(picInfoTag));
	    } else {
		picGridView.setModeOutSide(picFolderInfo);
	    }
	    updateUploadButtonPic();
	}
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemTap(View v, int position) {
	if (!FileUtil.isStorageMounted()) {
	    // SD 卡不可用时，提示未找到 SD 卡
	    showCrouton(R.string.file_sd_not_found_tip, 0);
	} else {
	    // A tap only refreshes the upload button count; with storage unmounted it shows a tip
	    // instead.
	    this.updateUploadButtonPic();
	}
    }

    @Override
    public void onItemCheck(View view, int position) {
	if (!FileUtil.isStorageMounted()) {
	    // SD 卡不可用时，提示未找到 SD 卡
	    showCrouton(R.string.file_sd_not_found_tip, 0);
	} else {
	    // The header takes the album name from the inside adapter's category. The count is then
	    // refreshed and listShown is set true again.
	    showAllPicsLabel(false, picGridView.getInAdapter().getCategory());
	    this.updateUploadButtonPic();
	    setListShownPic(true);
	}
    }

    @Override
    public void onUploadResult(Loader loader, Boolean result) {
    }

    @Override
    public void onParentStackChanged(Stack parentStack) {
	StringBuffer paths = new StringBuffer();
	if (parentStack != null) {
	    for (FileItem i : (Stack<FileItem>) parentStack) {
		paths.append(i.fileName);
		paths.append("/");
	    }
	    pathText.setText(paths.toString());
	    FileItem item = (FileItem) parentStack.lastElement();
	    parentId = item.fileId;
	}
    }
}
