/*
 * Shows a shelf of book categories fetched from a server, with a header for the most recently read
 * book, and lets the user download, open, update or delete each book. initBase wires the adapter,
 * the zip decompressor and the download manager listeners. initView builds the list and header,
 * and initData requests the category list or falls back to the JSON cached in preferences.
 * parseJson caches a good response and hands it to initCateBookList, which attaches local books
 * and download info off the calling thread before filling the adapter. Download and decompress
 * callbacks re-render single books and recompute the library-wide state that controls the
 * download-all toggle.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.BookCategoryDetailActivity;
import com.zenvaria.app.readingpen.booyue.activity.BookcontentActivity;
import com.zenvaria.app.readingpen.booyue.activity.Magic3DActivity;
import com.zenvaria.app.readingpen.booyue.adapter.BookCateListAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.BooklistAdapter;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.CateBooklistResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.reading.RecentViewBook;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.BookDownloadManager;
import com.zenvaria.app.readingpen.booyue.reading.OnBookDeleteListener;
import com.zenvaria.app.readingpen.booyue.reading.ReadingManager;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressable;
import com.zenvaria.app.readingpen.booyue.util.BookDownloadViewUtil;
import com.zenvaria.app.readingpen.booyue.util.PixelUtil;
import com.zenvaria.app.readingpen.booyue.util.PreferenceUtil;
import com.zenvaria.app.readingpen.booyue.util.StringUtil;
import com.zenvaria.app.readingpen.booyue.view.IDialog;
import com.zenvaria.app.readingpen.booyue.view.MyAlertDialog;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.widget.IMaskProgress;
import com.zenvaria.app.readingpen.booyue.widget.supertoast.SuperCardToast;
import com.sysazo.lib.downloader.DownloadInfo;
import com.sysazo.lib.downloader.error.NoMemoryException;

import java.lang.ref.WeakReference;
import java.util.List;

public class BabyStackFragment extends BaseFragment implements HttpCallback,AdapterView.OnItemClickListener,ZipDecompressUtil.OnZipDecompressListener<ReadingBook>,View.OnClickListener,IDialog.OnClickListener,AdapterView.OnItemLongClickListener,CompoundButton.OnCheckedChangeListener,OnBookDeleteListener{
	
	/**
	 * Height-to-width ratio of a cover cell: a 322 px wide cell becomes (int)(322 * 4/3) = 429 px
	 * high.
	 */
	private static final float HW_SCALE = 4.0f/3.0f;
	/**
	 * Tags stored on the confirm dialog so the single onClick(IDialog, int) can tell which action
	 * the positive button confirms.
	 */
	private static final String DIALOG_DOWNLOAD = "1";
	private static final String DIALOG_UPDATE = "2";
	private static final String DIALOG_DELETE = "3";
	protected AbsListView bookstackGv;
	protected BooklistAdapter adapter;
	protected View headerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	private ImageView coverIv;
	private View flagIv;
	private TextView bookNameTv;
	private TextView bookAuthorTv;  
	private TextView bookIntroTv;
	private TextView bookPreReadingPageTv;
	protected ProgressTextEmptyView emptyView;
	protected PreferenceUtil preferenceUtil;
	private ToggleButton downloadToggleBtn;
	protected int itemWidth;
	protected int itemHeight;
	private Handler callerHandler;
	protected ReadingManager readingMan;
	private BookZipDecompressUtil zipDecompress;
	private MyApplication app;
	protected BookDownloadManager downloadMan;
	private MyDownloadListener downloadListener;
	private Handler handler;
	private ReadingBookDAO bookdao;
	private Runnable runnable;
	/**
	 * Set by render after its one full notify, and cleared by UpdateRunnable 300 ms after each
	 * onResume, which lets the next render notify again.
	 */
	private boolean firstUpdate;
	private PopupWindow popupWindow;
	private View popupView;
	/**
	 * Book whose newer version is wanted; it is set before the book is deleted so onBookDelete
	 * knows to start the download afterwards.
	 */
	private ReadingBook updatingBook;
	/**
	 * Builds the category adapter; a click on a category's more view reads the BookCate from the
	 * view's attach_data tag and opens its detail activity. It is public, so a subclass can supply
	 * another adapter.
	 */
	public BooklistAdapter getAdapter(){
		BookCateListAdapter adapter = new BookCateListAdapter(getActivity());
		adapter.setMoreViewClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookCate cate = (BookCate) v.getTag(R.id.attach_data);
				Intent intent = new Intent(getActivity(),BookCategoryDetailActivity.class);
				intent.putExtra("book_cate", cate);
				startActivity(intent);
			}
		});
		return adapter;
	}
	@Override
	protected void initBase() {
		// Must run before initView, which hands this adapter to the list view.
		preferenceUtil = PreferenceUtil.getIntance(getActivity());
		readingMan = ReadingManager.getInstance(getActivity().getApplicationContext());
		app = (MyApplication) getActivity().getApplication();
		zipDecompress = new BookZipDecompressUtil(getActivity(),this);
		app.zipDecompress= zipDecompress;
		// Usable width is the screen width less 38 dp, split into three columns; for example, 1080
		// px with dp2px giving 114 px leaves 966, so itemWidth is 322.
		int width = getResources().getDisplayMetrics().widthPixels-PixelUtil.dp2px(38, getActivity());
		adapter = getAdapter();
		adapter.setOnItemClickListener(this);
		adapter.setOnItemLongClickListener(this);
		
		// The update button's view carries its book in the attach_data tag, and confirming goes
		// through the DIALOG_UPDATE branch of onClick(IDialog, int).
		adapter.setOnUpdateVersionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadingBook book = (ReadingBook) v.getTag(R.id.attach_data);
				showConfirmDialog(book, R.string.is_sure_to_download_newversion, BabyStackFragment.this, DIALOG_UPDATE);
			}
		});
		itemWidth = width/3;
		itemHeight=(int)(itemWidth*HW_SCALE);
		adapter.setItemWidthAndHeight(itemWidth, itemHeight);
		
		downloadMan = BookDownloadManager.getInstance(getActivity().getApplicationContext());
		downloadListener = new MyDownloadListener(this);
		// The listener holds this fragment weakly, and both registrations are removed in
		// onDestroy.
		downloadMan.addDownloadListener(downloadListener);
		downloadMan.addBookDeleteListener(this);
		bookdao = ReadingBookDAO.getInstance(getActivity().getApplicationContext());
	}
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_baby_stack;
	}

	/**
	 * Inflated with the grid as parent but not attached; initView adds it only when the grid is a
	 * ListView.
	 */
	public View getHeaderView(){
		return LayoutInflater.from(getActivity()).inflate(R.layout.include_baby_stack_header, bookstackGv, false);
	}
	@Override
	protected void initView() {
		emptyView = (ProgressTextEmptyView)findViewById(R.id.emptyView);
		bookstackGv = (AbsListView)findViewById(R.id.gv_bookstack_grid);
		headerView = getHeaderView();
		// Only a ListView can take a header, so a GridView layout shows no recent-book header,
		// although initHeaderView still fills in the header fields.
		if(bookstackGv instanceof ListView){
			((ListView) bookstackGv).setHeaderDividersEnabled(false);
			((ListView) bookstackGv).addHeaderView(headerView);
			((ListView) bookstackGv).setAdapter(adapter);
		}else if(bookstackGv instanceof GridView){
			
			((GridView) bookstackGv).setAdapter(adapter);
		}
		initHeaderView();
		// The download-all toggle may be absent from the layout; it starts hidden and is shown or
		// hidden by checkLibaryDownloadState.
		View downloadAllBtn = findViewById(R.id.iv_download_all);
		if(downloadAllBtn!=null){
			downloadAllBtn.setVisibility(View.GONE);
			downloadToggleBtn = (ToggleButton)downloadAllBtn;
			downloadToggleBtn.setOnCheckedChangeListener(this);
		}

		swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.refreshlayout);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_swipe_refresh_bg);
		swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without a network the spinner is stopped here; otherwise onFinish stops it when
				// the request completes.
				if (checkNetwork(true)) {
					initData();
				} else {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});
		
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Starting needs a network and a non-empty category list. Otherwise the check is reverted
		// with toggle, which calls this listener again with false and so runs onPauseAll.
		if(isChecked){
			if(checkNetwork(true) && adapter.getData() !=null && !adapter.getData().isEmpty()){
				onStartDownloadAll();
				adapter.notifyDataSetChanged();
			}else{
				downloadToggleBtn.toggle();
			}
		}else{
			onPauseAll();
		}
	}
	/**
	 * Subclasses may override these three methods to work on a different book list; getAllStatus
	 * and the toggle both go through getLibary.
	 */
	protected List<ReadingBook> getLibary(){
		return readingMan.getLibary();
	}
	protected void onStartDownloadAll() {
		downloadMan.startDownload(getLibary());
	}
	protected void onPauseAll(){
		downloadMan.pauseAll(getLibary());
	}
	/**
	 * The header stays invisible until updateHeader receives a recent book, and the intro is
	 * capped at four lines with an ellipsis.
	 */
	protected void initHeaderView() {
		coverIv = (ImageView) headerView.findViewById(R.id.iv_coverImg);
		flagIv = headerView.findViewById(R.id.iv_flag);
		bookNameTv = (TextView) headerView.findViewById(R.id.tv_book_name);
		bookAuthorTv = (TextView) headerView.findViewById(R.id.tv_book_author);
		bookIntroTv = (TextView) headerView.findViewById(R.id.tv_book_intro);
		bookIntroTv.setLines(4);
		bookIntroTv.setEllipsize(TextUtils.TruncateAt.END);
		bookPreReadingPageTv = (TextView) headerView.findViewById(R.id.tv_book_pre_reading_page);
		headerView.setVisibility(View.INVISIBLE);
	}

	
	@Override
	protected void initData() {
		// Online, the request's result arrives in onFinish. Offline, only JSON cached by an
		// earlier successful parse can fill the list; with none cached, the empty view shows a
		// no-network error.
		if(checkNetwork(false)){
			String uid = "0";
			if(MyApplication.mUser !=null){
				uid = MyApplication.mUser.getUid();
			}
			HttpRequest request = HttpFactory.getCateBooklist(getActivity(),this,uid);
			requests.add(request);
		}else {
			String cacheJson = preferenceUtil.getString("json");
			if(!TextUtils.isEmpty(cacheJson)){
				boolean success = parseJson(cacheJson);
				if(!success){
					emptyView.setError(R.string.loading_failed);
				}else{
					((ListView)bookstackGv).setHeaderDividersEnabled(false);
					emptyView.setVisibility(View.INVISIBLE);
				}
			}else{
				emptyView.setError(R.string.no_network);
			}
		}
	}
	
	
	
	
	@SuppressLint("InflateParams") 
	public void showPopup(View parent,final ReadingBook book){
		if(popupWindow==null){
			popupView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_delete_popwindow,null);
			popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.setOutsideTouchable(true);
			popupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReadingBook book = (ReadingBook)popupView.getTag();
					showConfirmDialog(book, R.string.is_sure_to_delete, BabyStackFragment.this, DIALOG_DELETE);
				}
			});
		}
		popupView.setTag(book);
		View ivView = parent.findViewById(R.id.iv_coverImg);
		// The horizontal offset puts the delete icon's centre on the cover's right edge: a 300 px
		// cover and a 60 px icon give dx = 270. A vertical offset of minus the anchor height lifts
		// the popup from below the anchor up to its top.
		int dx; 
		Drawable drawable = getResources().getDrawable(R.drawable.icon_del);
		if(ivView!=null){
			dx=ivView.getWidth() -drawable.getIntrinsicWidth()/2;
		}else{
			dx=parent.getWidth() -drawable.getIntrinsicWidth()/2;
		}
		popupWindow.showAsDropDown(parent,dx,-parent.getHeight());
	}
	private void deleteBook(ReadingBook book){
		downloadMan.delete(book, true);
	}
	@Override
	public void onBookDelete(ReadingBook book) {
		// Clears the update and download state so the cell renders as not downloaded, then
		// recomputes the toggle. If the delete came from an update confirmation, the new download
		// starts now.
		book.setHasNewVersion(false);
		book.setDownloadInfo(null);
		adapter.render(book);
		adapter.notifyDataSetChanged(book);
		checkLibaryDownloadState(false);
		if(book == updatingBook){
			updatingBook = null;
			toggleDownload(book);
		}
	}
	
	/**
	 * Tags the header with the book id first, because updateHeaderImageLayout only renders
	 * progress for a book whose id matches that tag.
	 */
	protected void updateHeader(RecentViewBook recentBook) {
		if(recentBook!=null){
			
			
			headerView.setTag(recentBook.getId());
			DownloadInfo info = downloadMan.getDownloadInfo(recentBook.getBookcode());
			if(info!=null){
				recentBook.setDownloadInfo(info);
			}
			updateHeaderImageLayout(recentBook);
			imageloader.displayImage(recentBook.getCoverpath(), coverIv, 1, null);
			bookNameTv.setText(formatNullString(recentBook.getTitle()));
			bookAuthorTv.setText(formatString(R.string.author_format, formatNullString(recentBook.getAuthor())));
			bookIntroTv.setText(formatString(R.string.intro_format, formatNullString(recentBook.getDescription())));
			// A page of "0" shows the flag in place of the last-read page line. Any other value is
			// colored from index 6 for its length; for example, "12" spans indices 6 to 8.
			String page = recentBook.pagenuber;
			if(!TextUtils.equals("0", page)){
				String prePageFormatText = formatString(R.string.pre_page_format, page);
				CharSequence colorStr = StringUtil.getColorString(prePageFormatText, 6, page.length()+6, Color.parseColor("#ed7a97"));
				bookPreReadingPageTv.setText(colorStr);
				flagIv.setVisibility(View.INVISIBLE);
			}else{
				flagIv.setVisibility(View.VISIBLE);
				bookPreReadingPageTv.setVisibility(View.INVISIBLE);
			}
			headerView.setVisibility(View.VISIBLE);
			// The cover cell is sized like the grid items, and its tag holds the book for onClick
			// and the long-click popup.
			View imageLayout = headerView.findViewById(R.id.image_layout);
			ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
			params.width =itemWidth;
			params.height =itemHeight;
			imageLayout.setLayoutParams(params);
			imageLayout.setTag(recentBook);
			imageLayout.setOnClickListener(this);
			imageLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					ReadingBook book = (ReadingBook) v.getTag();
					boolean handled = false;
					// The delete popup is offered only for a book that is downloaded or has a
					// download record; otherwise the long click is not consumed.
					if(book.isDownloaded() || downloadMan.getDownloadInfo(book.getBookcode())!=null){
						showPopup(v, book);
						handled=true;
					}
					return handled;
				}
			});
		}
	}
	
	/**
	 * Called for every rendered book, but it does nothing unless the book's id equals the header
	 * tag set in updateHeader. So only the recent book's progress mask and state icon are redrawn.
	 */
	protected void updateHeaderImageLayout(ReadingBook book){
		String tag = (String) headerView.getTag();
		String bookId = book.getId();
		if(tag !=null && TextUtils.equals(tag, bookId)){
			IMaskProgress maskProgressView = (IMaskProgress) headerView.findViewById(R.id.mask_progress);
			ImageView downloadStateIv = (ImageView) headerView.findViewById(R.id.iv_download_state);
			View imageLayout = headerView.findViewById(R.id.image_layout);
			imageLayout.setTag(book);
			BookDownloadViewUtil.render(book, maskProgressView, downloadStateIv);
		}
	}
	
	private String formatString(int formatResId,Object... args){
		return getString(formatResId, args);
	}
	
	/**
	 * Empty text and the literal string "null", in any case, are both replaced by the content_null
	 * resource text.
	 */
	private String formatNullString(String text){
		String nullContentHint = getString(R.string.content_null);
		if (TextUtils.isEmpty(text) || "null".equalsIgnoreCase(text)) {
			text = nullContentHint;
		}
		return text;
	}
	
	private void initCateBookList(final CateBooklistResponse.ContentEntity content) {
		// callerHandler is bound to the looper of the calling thread. Download info is attached to
		// every book off that thread, and only then are the categories, the header and the adapter
		// updated on it.
		callerHandler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<BookCate> cates = content.getList();
				appendBookmallBook(cates);
				renderDownloadInfo(cates);
				callerHandler.post(new Runnable() {
					
					@Override
					public void run() {
						readingMan.setCategeorys(cates);
						RecentViewBook recentBook = content.getRecentReadBook();
						updateHeader(recentBook);
						
						adapter.setData(cates);
						checkLibaryDownloadState(true);
					}
				});
			}
		}).start();
	}
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)  
	{  
	    super.setUserVisibleHint(isVisibleToUser);  
	}  

	@Override
	public void onStart(String threadName) {}
	
	
	/**
	 * Returns true only for ret 1 with a non-null list, and only then is the raw response saved
	 * under the "json" key. It returns before the adapter is filled, since initCateBookList
	 * finishes asynchronously.
	 */
	private boolean parseJson(String respond){
		boolean success = false;
		Log.e("---", "------"+respond);
		CateBooklistResponse response = parse(respond, CateBooklistResponse.class);
		if (response != null && response.getContent() != null) {
			CateBooklistResponse.ContentEntity content = response.getContent();
			int resultCode = content.getStatus().getRet();
			if (resultCode == 1 && content.getList() != null) {
				
				preferenceUtil.putString("json", respond);
				success = true;
				
				initCateBookList(content);
			}
		}
		return success;
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type, String threadName) {
		// The response is parsed whatever the success flag says, and if that fails the cached JSON
		// is tried. The cache is rewritten only on a successful parse, so a bad response never
		// replaces a good cache.
		swipeRefreshLayout.setRefreshing(false);
		boolean parsed = parseJson(respond);
		if(!parsed){
			String cacheJson = preferenceUtil.getString("json");
			if(!TextUtils.isEmpty(cacheJson)){
				parsed = parseJson(cacheJson);
			}
		}
		if(!parsed){
			emptyView.setError(R.string.loading_failed);
		}else{
			((ListView)bookstackGv).setHeaderDividersEnabled(false);
			emptyView.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Runs on the worker thread from initCateBookList: for each category, it adds the books the
	 * DAO holds for that category's id to its list.
	 */
	private void appendBookmallBook(List<BookCate> cates){
		int size = cates.size();
		for (int i = 0; i < size; i++) {
			BookCate cate = cates.get(i);
			List<ReadingBook> bookmallBooks = bookdao.queryBookmallBook(cate.getId());
			int unoriginalSize = bookmallBooks.size();
			for (int j = 0; j < unoriginalSize; j++) {
				ReadingBook book = bookmallBooks.get(j); 
				cate.addBook(book);				
			}
		}
	}
	
	/**
	 * Also runs on the worker thread: it attaches the download manager's record to every book that
	 * has one, before the adapter first receives the categories.
	 */
	private void renderDownloadInfo(List<BookCate> cates){
		int cateCount = cates.size();
		for (int i = 0; i < cateCount; i++) {//每一种
			List<ReadingBook> books = cates.get(i).getBooks();
			int bookCount = books.size();
			for (int j = 0; j < bookCount; j++) {//每一种里面的书
				DownloadInfo info = downloadMan.getDownloadInfo(books.get(j).getBookcode());
				if(info!=null){
					books.get(j).setDownloadInfo(info);
				}
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked grid carries its category in the attach_data tag, and position indexes that
		// category's books.
		BookCate cate = (BookCate) parent.getTag(R.id.attach_data);
		ReadingBook readingbook = cate.getBooks().get(position);
		downloadOrOpen(readingbook);
	}
	
	/**
	 * A downloaded book opens if an unpacked copy exists; otherwise its local zip is unpacked, or
	 * else the user is offered a re-download. A book that is not downloaded either toggles its
	 * existing download or, with a network, asks before starting one.
	 */
	protected void downloadOrOpen(ReadingBook readingbook) {
		if(readingbook.isDownloaded()){
			if(!goBookcontentIfExist(readingbook)){
				if(readingbook.getDecompressStatu() ==ZipDecompressable.DecompressStatu.Decompressing){
					showToast(R.string.decompressing);
				}else{
					if(decompressLocalZipIfExist(readingbook)){
						showToast(R.string.decompressing);
					}else{
						showZipFileNotExistDialog(readingbook);
					}
				}
				
			}
			
		}else{
			DownloadInfo info = readingbook.getDownloadInfo();
			if(info!=null){
				toggleDownload(readingbook);
			}else{
				if(checkNetwork(true)){
					showConfirmDialog(readingbook, R.string.is_sure_to_download, this, DIALOG_DOWNLOAD);
				}
			}
		}
	}
	
	/**
	 * Does nothing without a network.
	 */
	private void toggleDownload(ReadingBook readingbook){
		if(checkNetwork(true)){
			adapter.notifyDataSetChanged(readingbook);
			downloadMan.toggleDownload(readingbook, true);
			
		}
	}
	/**
	 * The book and action tag ride on the dialog, so the listener reads them back with getExtra
	 * and getTag.
	 */
	private void showConfirmDialog(ReadingBook readingbook,int msg,IDialog.OnClickListener listener,String tag){
		MyAlertDialog dialog = new MyAlertDialog(getActivity(), listener);
		dialog.setExtra(readingbook);
		dialog.setTag(tag);
		dialog.setMessage(msg);
		dialog.show();
	}
	/**
	 * Type 0 opens the plain reader and type 1 the 3D one; any other type starts nothing but still
	 * counts as opened and pauses playback. Returns false only when no unpacked copy exists.
	 */
	private boolean goBookcontentIfExist(ReadingBook readingbook){
		boolean turn = true;
		ReadingBook book = existBookUncompressFile(readingbook);
		if(book!=null){
			if(book.getType()==0){
				Intent intent = new Intent(getActivity(),BookcontentActivity.class);
				intent.putExtra("readingbook", book);
				startActivity(intent);
			}else if(book.getType()==1){
				Intent intent = new Intent(getActivity(),Magic3DActivity.class);
				intent.putExtra("readingbook", book);
				startActivity(intent);
			}
			PlayerManager.getInstance(getActivity()).pause();
		}else{
			turn = false;
		}
 		return turn;
	}
	private ReadingBook existBookUncompressFile(ReadingBook readingbook) {
		return BookZipDecompressUtil.existBookDecompressFile(readingbook);
	}
	private boolean decompressLocalZipIfExist(ReadingBook readingbook) {
		return zipDecompress.decompressLocalZipIfExist(readingbook);
	}
	/**
	 * Only the positive button re-downloads, and only with a network.
	 */
	private void showZipFileNotExistDialog(final ReadingBook book){
		MyAlertDialog dialog = new MyAlertDialog(getActivity(), new IDialog.OnClickListener() {
			
			@Override
			public void onClick(IDialog dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE://重新下载
					if(checkNetwork(true)){
						downloadMan.reDownload(book);
					}
					break;

				}
			}
		});
		dialog.setMessage(R.string.zip_file_not_exist_redownload);
		dialog.show();
	}

	
	

	@Override
	public void onCancel(String threadName) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes both manager listeners and the pending firstUpdate reset posted by onResume.
		downloadMan.removeDownloadListener(downloadListener);
		downloadMan.removeBookDeleteListener(this);
		handler.removeCallbacks(runnable);
	}
	/**
	 * Re-renders one book after a download event. Only the first call after firstUpdate is cleared
	 * triggers notifyDataSetChanged; later calls until the next reset rely on adapter.render
	 * alone.
	 */
	private void render(ReadingBook book){
		adapter.render(book);
		if(!firstUpdate){
			firstUpdate=true;
			adapter.notifyDataSetChanged(book);
		}
		updateHeaderImageLayout(book);
	}
	/**
	 * A finished download is unpacked straight away; the decompress callbacks re-render the book
	 * when unpacking ends.
	 */
	private void onDownloadFinish(ReadingBook book){
		zipDecompress.decompress(book);
		adapter.renderDecompress(book);
		checkLibaryDownloadState(false);
	}
	/**
	 * The listener is detached while unchecking, so onCheckedChanged does not fire and pause the
	 * library.
	 */
	protected void onAllDownloadFinish(){
		if(downloadToggleBtn!=null){
			downloadToggleBtn.setVisibility(View.GONE);
			downloadToggleBtn.setOnCheckedChangeListener(null);
			downloadToggleBtn.setChecked(false);
			downloadToggleBtn.setOnCheckedChangeListener(this);
		}
	}
	/**
	 * Walks the library's books that are not downloaded. The first with statu 1 or 3 returns that
	 * value at once. Otherwise any statu 5 gives 5, else any 2 or 6 gives 2, else -1 if some book
	 * is not downloaded, and 4 when every book is downloaded or the list is empty. Example: books
	 * with statu 5 and 2 return 5.
	 */
	private int getAllStatus(){
		int status = 4;
		int size =getLibary().size();
		boolean failed = false;
		boolean pause = false;
		for (int i = 0; i < size; i++) {
			ReadingBook book = getLibary().get(i);
			if(!book.isDownloaded()){
				status =-1;
				if(book.getDownloadInfo()!=null){
					int statu = book.getDownloadInfo().getStatu();
					if(statu ==1||statu ==3){
						return statu;
					}
					if(statu ==5){
						failed = true;
					}
					if(statu ==2 ||statu==6){
						pause = true;
					}
				}
			}
		}
		if(failed){
			status = 5;
		}else if(pause){
			status = 2;
		}
		return status;
	}
	/**
	 * Status 4 hides the toggle. A status of -1, 5, 2 or 6, or a true showButton, shows it
	 * unchecked, with the listener detached so no pause fires. For 1 or 3 with showButton false,
	 * the toggle is left as it is.
	 */
	protected void checkLibaryDownloadState(boolean showButton) {
		int status = getAllStatus();
		if(status==(4)){
			onAllDownloadFinish();
		} else if(status == -1 ||status==5||status ==2 ||status ==6||showButton){
			if(downloadToggleBtn!=null){
				downloadToggleBtn.setVisibility(View.VISIBLE);
				downloadToggleBtn.setOnCheckedChangeListener(null);
				downloadToggleBtn.setChecked(false);
				downloadToggleBtn.setOnCheckedChangeListener(this);
			}
		}
	}
	/**
	 * Type 0 books belong to this fragment and any subclass other than Magic3DFragment. Type 1
	 * books belong only to Magic3DFragment. Events for the other type are ignored. A null book
	 * (no download path) counts as type 0, so its message shows once.
	 */
	private boolean isInThisFragment(ReadingBook book){
		int type = book == null ? 0 : book.getType();
		return (type ==0 && !(this  instanceof Magic3DFragment)) ||(type ==1 && this instanceof Magic3DFragment);
	}
	/**
	 * The extra, when present, is saved as the book's index HTML path before the cell is redrawn.
	 */
	@Override
	public void onZipDecompressFinished(ReadingBook entity) {
		if(entity.getExtra() !=null){
			bookdao.updateIndexHtmlPath(entity.getBookcode(), entity.getExtra().toString());
		}
		adapter.renderDecompress(entity);
		adapter.notifyDataSetChanged(entity);
	}
	@Override
	public void onZipDecompressError(ReadingBook entity, Throwable error) {
		adapter.renderDecompress(entity);
	}
	@Override
	public void onClick(IDialog dialog, int which) {
		// Only the positive button is acted on. An update deletes the local copy first and then
		// starts the download again.
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			final ReadingBook book = (ReadingBook) dialog.getExtra();
			String tag = dialog.getTag();
			if(TextUtils.equals(DIALOG_DOWNLOAD, tag)){
				toggleDownload(book);
			}else if(TextUtils.equals(DIALOG_DELETE, tag)){
				deleteBook(book);
				updateHeaderImageLayout(book);
				popupWindow.dismiss();
			}else if(TextUtils.equals(DIALOG_UPDATE, tag)){
				// The new version is fetched in onBookDelete, once the old one is gone.
				updatingBook = book;
				deleteBook(book);
			}
			break;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_layout:
			ReadingBook tagBook = (ReadingBook) v.getTag();
			// Acts on the book the reading manager holds for that bookcode rather than on the
			// header's RecentViewBook.
			ReadingBook book = readingMan.findTheSameBook(tagBook.getBookcode());
			downloadOrOpen(book);
			
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Always consumes the long click; the popup appears only for a book with a download
		// record.
		ReadingBook readingbook = (ReadingBook) (view.getTag(R.id.attach_data));
		if(readingbook.getDownloadInfo() !=null){
			showPopup(view,readingbook);
		}
		return true;
	}
	
	/**
	 * Holds the fragment weakly and drops events once the fragment is gone, or when the book's
	 * type belongs to the other fragment. A statu of 4 leads to unpacking, and 2 recomputes the
	 * toggle.
	 */
	private static class MyDownloadListener implements BookDownloadManager.DownloadListener<ReadingBook>{
		private WeakReference<BabyStackFragment> ref;
		
		public MyDownloadListener(BabyStackFragment frag) {
			ref = new WeakReference<BabyStackFragment>(frag);
		}

		@Override
		public void onStatusChange(ReadingBook info) {
			BabyStackFragment frag = ref.get();
			if(frag !=null && frag.isInThisFragment(info)){
				frag.render(info);
				if(info.getDownloadInfo().getStatu() ==4){
					frag.onDownloadFinish(info);
				}else if(info.getDownloadInfo().getStatu() ==2){
					frag.checkLibaryDownloadState(false);
				}
			}
		}

		@Override
		public void onError(ReadingBook info, Throwable error) {
			// A null book still passes isInThisFragment as type 0, so it skips render but still
			// updates the toggle and may show the storage error with a duration of 1000.
			BabyStackFragment frag = ref.get();
			if(frag !=null && frag.isInThisFragment(info)){
				if(info !=null){
					frag.render(info);
				}
				frag.checkLibaryDownloadState(false);
				if(error instanceof NoMemoryException || error instanceof BookDownloadManager.NoSDCardException){
					SuperCardToast.create(frag.getActivity(), error.getMessage(), 1000).show();
				}
			}
		}
		
	}
	/**
	 * Clears firstUpdate so the next render does a full notify; it holds the fragment weakly so a
	 * pending post does not keep the fragment alive.
	 */
	private static class UpdateRunnable implements Runnable{
		private WeakReference<BabyStackFragment> reference;
		
		public UpdateRunnable(BabyStackFragment frag){
			this.reference = new WeakReference<BabyStackFragment>(frag);
		}

		@Override
		public void run() {
			BabyStackFragment fragment = reference.get();
			if(fragment!=null){
				fragment.firstUpdate=false;
			}
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// The handler and runnable are made once; each resume posts the reset again 300 ms later.
		if(handler ==null){
			handler = new Handler();
			runnable = new UpdateRunnable(this);
		}
		handler.postDelayed(runnable,300);
	}
	
	
}
