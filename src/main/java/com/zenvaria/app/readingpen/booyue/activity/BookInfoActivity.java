/*
 * Shows the details of one book from the intent and lets the user mark it as a favourite, rate it,
 * download it and open it. initData fetches the details using the logged-in user's id, or "0" when
 * nobody is logged in. onFinish routes each response by HttpType. The book-info reply replaces
 * readingBook, attaches any local download record found by bookcode, and fills the views, which
 * stay hidden until then. Download progress arrives through the download manager's listener and
 * drives the button label and progress bar. A rating is sent only from onPause, and onDestroy
 * unregisters the listener and cancels all three requests.
 */
package com.zenvaria.app.readingpen.booyue.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.application.MyApplication;
import com.zenvaria.app.readingpen.booyue.bean.Status;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookInfoResponse;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.SaveLoveBookResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.bean.user.User;
import com.zenvaria.app.readingpen.booyue.media.PlayerManager;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.reading.BookDownloadManager;
import com.zenvaria.app.readingpen.booyue.reading.decompress.BookZipDecompressUtil;
import com.zenvaria.app.readingpen.booyue.reading.decompress.ZipDecompressable;
import com.zenvaria.app.readingpen.booyue.util.Log;
import com.zenvaria.app.readingpen.booyue.util.WrapImageLoader;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.view.TitleView;
import com.sysazo.lib.downloader.DownloadInfo;

import java.text.DecimalFormat;

public class BookInfoActivity extends BaseActivity implements HttpCallback,
		BookDownloadManager.DownloadListener<ReadingBook> {
	/**
	 * Intent extra key holding a serializable ReadingBook; the instance is replaced by the
	 * server's copy once the details arrive.
	 */
	public static final String EXTRA_BOOK = "book";
	public ReadingBook readingBook;
	private TitleView titleView;
	private ScrollView scrollView;
	private ProgressTextEmptyView emptyView;
	private ImageView bookCoverIv;
	private TextView booknameTv;
	private CheckBox loveCb;
	private TextView headerArtistTv;
	private TextView buyEntityBookTv;
	private RatingBar ratingBar;
	private TextView briefIntroTv;
	private TextView artistTv;
	private TextView publisherTv;
	private TextView fileSizeTv;
	private TextView downlaodTv;
	private HttpRequest request;
	private HttpRequest bookEvaluateRequest;
	private HttpRequest setLoveRequest;
	private ProgressBar mProgressBar;
	private float score;
	/**
	 * Set only when the user moves the bar, so a score shown from the server is never sent back
	 * from onPause.
	 */
	private boolean ratingChanged;
	public DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private BookDownloadManager downloadManager;
	private boolean love;
	/**
	 * Last status rendered; -1 matches none of the statuses 1 to 4, so the first status received
	 * is always drawn.
	 */
	private int preStatus = -1;
	
	private BookZipDecompressUtil zipDecompress;

	@Override
	public int getLayoutId() {
		return R.layout.activity_bookinfo;
	}

	@Override
	public void initBase() {
		readingBook = (ReadingBook) getIntent().getSerializableExtra(EXTRA_BOOK);
		downloadManager = BookDownloadManager.getInstance(this);
		downloadManager.addDownloadListener(this);
		
		// May be null; downloadOrOpen checks for that before asking it to decompress.
		zipDecompress = MyApplication.zipDecompress;
	}
	
	private void setLove(boolean love) {
		// Any earlier favourite request is dropped, so only the latest toggle's reply is handled.
		if (setLoveRequest != null) {
			setLoveRequest.removeHttpCallback();
			setLoveRequest.cancel();
		}
		MyApplication application = (MyApplication) getApplication();
		if (application.getLoginUser() != null) {
			String userId = application.getLoginUser().getUid();
			setLoveRequest = HttpFactory.setLoveBook(this, this, readingBook.getId(), userId, love);
		} else {
			// Without a logged-in user the click is undone and nothing is sent.
			loveCb.setChecked(false);
			showToast(R.string.need_login);
		}
	}

	@Override
	public void initUI() {
		titleView = (TitleView) findViewById(R.id.title_bookinfo);
		titleView.setTitleText(readingBook.getTitle());

		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		bookCoverIv = (ImageView) findViewById(R.id.iv_coverImg);
		WrapImageLoader.getInstance(this).displayImage(readingBook.getCoverpath(), bookCoverIv, 1, null);
		
		View imageLayout = findViewById(R.id.image_layout);
		float screenWidth = getResources().getDisplayMetrics().widthPixels;
		// The cover box is 29% of the screen width with a 3:4 aspect: on a 1080-pixel screen it is
		// 313 wide and 313 * 4 / 3 = 417 high.
		int imageWidth = (int) (screenWidth * 0.29f);
		ViewGroup.LayoutParams params = imageLayout.getLayoutParams();
		params.width = imageWidth;
		params.height = (int) (imageWidth * 4 / 3.0f);
		imageLayout.setLayoutParams(params);

		booknameTv = (TextView) findViewById(R.id.tv_book_name);
		booknameTv.setText(readingBook.getTitle());

		loveCb = (CheckBox) findViewById(R.id.cb_love);
		// INVISIBLE rather than GONE, so the layout keeps its space until updateUI knows the
		// favourite state.
		loveCb.setVisibility(View.INVISIBLE);
		loveCb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setLove(loveCb.isChecked());
			}
		});

		headerArtistTv = (TextView) findViewById(R.id.tv_header_artist);

		buyEntityBookTv = (TextView) findViewById(R.id.tv_buy_entitybook);
		buyEntityBookTv.setVisibility(View.GONE);
		buyEntityBookTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(readingBook.getPurchaseLink())) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url;
					String url = readingBook.getPurchaseLink();
					if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
						content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					} else {
						showToast("暂无购买地址");
					}
				}
			}
		});

		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		ratingBar.setVisibility(View.GONE);

		briefIntroTv = (TextView) findViewById(R.id.tv_book_brief_intro);
		artistTv = (TextView) findViewById(R.id.tv_artist);
		publisherTv = (TextView) findViewById(R.id.tv_publisher);
		fileSizeTv = (TextView) findViewById(R.id.tv_file_size);
		downlaodTv = (TextView) findViewById(R.id.btn_download);
		downlaodTv.setVisibility(View.GONE);

		downlaodTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadOrOpen(readingBook);
			}
		});

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		// 120 of 255 leaves the progress drawable partly transparent.
		mProgressBar.getProgressDrawable().setAlpha(120);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void initData() {
		String userId = "0";
		if (getLoginUser() != null)
			userId = getLoginUser().getUid();
		request = HttpFactory.getBookInfo(this, this, readingBook.getId(), userId);
	}

	@Override
	public void initListener() {
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if (fromUser) {
					ratingChanged = true;
				}
			}
		});
	}

	@Override
	public void onStart(String thread) {
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type,
			String thread) {
		// Detail and favourite replies both arrive here and are told apart by type; any other type
		// is ignored.
		if (type == HttpType.GET_BOOK_DETAIL) {
			onBookInfoRespond(respond);
		} else if (type == HttpType.SAVE_LOVE_BOOK) {
			onSetLoveRespond(respond);
		}
	}

	private void onBookInfoRespond(String respond) {
		BookInfoResponse bookInfoResponse = parse(respond, BookInfoResponse.class);
		if (bookInfoResponse == null || bookInfoResponse.getContent() == null) {
			return;
		}
		// The server's copy, when it sends one, replaces the book from the intent. Local download
		// info is then looked up by bookcode and attached to it.
		if (bookInfoResponse.getContent().getBookinfo() == null) {
			return;
		}
		readingBook = bookInfoResponse.getContent().getBookinfo();
		readingBook.setFromBookMall(true);

		DownloadInfo info = downloadManager.getDownloadInfo(readingBook.getBookcode());
		if (info != null) {
			readingBook.setDownloadInfo(info);
			// Sets the button's label and style before updateUI makes it visible.
			renderDownloadStatus(info.getStatu());
		}

		updateUI();
	}
	
	private void onSetLoveRespond(String respond) {
		SaveLoveBookResponse saveLoveBookResponse = parse(respond, SaveLoveBookResponse.class);
		boolean statu = false;
		
		if (saveLoveBookResponse != null) {
			SaveLoveBookResponse.SaveLoveBookContent content = saveLoveBookResponse.getContent();
			if (content != null) {
				Status status = content.getStatus();
				// Only ret == 1 counts as success; a missing response or content leaves statu
				// false.
				if (status.getRet() == 1) {
					statu = true;
				}
			}
		}
		// on success the details are fetched again for the new count; on failure the checkbox
		// reverts to its previous state
		if (statu) {
			initData();
		} else {
			boolean love = loveCb.isChecked();
			showToast(love ? R.string.add_love_failed : R.string.cancel_love_failed);
			loveCb.setChecked(!love);
		}
	}

	private void updateUI() {
		Log.e("BookInfoActivity", ">>>>>读取当前课本: " + this.readingBook);
		WrapImageLoader.getInstance(this).displayImage(readingBook.getCoverpath(), bookCoverIv, 1, null);
		titleView.setTitleText(readingBook.getTitle());
		booknameTv.setText(readingBook.getTitle());
		// Mirrors the server's favourite flag, and the checkbox is set to match before it is
		// shown.
		love = readingBook.isLove();
		loveCb.setChecked(readingBook.isLove());
		loveCb.setVisibility(View.VISIBLE);
		loveCb.setText(String.format(getString(R.string.format_love_count), readingBook.getLovecount()));
		downlaodTv.setVisibility(View.VISIBLE);
		
		String purchaseLink = readingBook.getPurchaseLink();
		if (!TextUtils.isEmpty(purchaseLink) && purchaseLink.startsWith("http://")) {
			buyEntityBookTv.setVisibility(View.VISIBLE);
		}
		
		ratingBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		
		
		artistTv.setText(readingBook.getAuthor());
		headerArtistTv.setText(readingBook.getAuthor());
		score = readingBook.getScore();
		// A negative score leaves the bar editable; otherwise the score is shown read-only.
		if (score >= 0) {
			ratingBar.setIsIndicator(true);
			ratingBar.setRating(score);
		}
		briefIntroTv.setText(readingBook.getDescription());
		publisherTv.setText(readingBook.getPress());
		// Android formats the byte count with a unit suited to its size, such as KB or MB.
		fileSizeTv.setText(Formatter.formatFileSize(this, readingBook.getFileSize()));
	}

	@Override
	public void onCancel(String thread) {
	}

	@Override
	public void onStatusChange(final ReadingBook info) {

		// The manager reports downloads of any book, so only events for this bookcode are applied.
		if (TextUtils.equals(info.getBookcode(), readingBook.getBookcode())) {
			// Float division before scaling: 512 of 2048 bytes gives 0.25 * 100 = 25.
			mProgressBar
					.setProgress((int) ((info.getDownloadInfo().getDownloadSize() / (float) info.getDownloadInfo().getTotalSize()) * 100));
			renderDownloadStatus(info.getDownloadInfo().getStatu());
		}
	}

	// status: 1 running, 2 paused unfinished, 3 waiting, 4 finished
	private void renderDownloadStatus(int statu) {
		// Progress events repeat the same status, so the button is restyled only when the status
		// changes.
		if (preStatus == statu) {
			return;
		}
		preStatus = statu;

		if (statu == 3) {
			downlaodTv.setBackgroundResource(R.drawable.btn_book_xiazai_hov);
			mProgressBar.setVisibility(View.VISIBLE);
			downlaodTv.setText("等待下载");
		} else if (statu == 1) {
			mProgressBar.setVisibility(View.VISIBLE);
			downlaodTv.setBackgroundResource(R.drawable.btn_book_xiazai_hov);
			downlaodTv.setText("正在下载");
		} else if (statu == 4) {
			mProgressBar.setVisibility(View.INVISIBLE);
			downlaodTv.setBackgroundResource(R.drawable.selector_btn_download);
			downlaodTv.setText("打开");
			readingBook.getDownloadInfo().setStatu(4);
		} else if (statu == 2) {
			mProgressBar.setVisibility(View.INVISIBLE);
			downlaodTv.setBackgroundResource(R.drawable.selector_btn_download);
			downlaodTv.setText("下载");
		}
	}

	@Override
	public void onError(ReadingBook info, Throwable ex) {
	}

	protected void downloadOrOpen(ReadingBook readingbook) {		
		// A downloaded book opens its extracted copy if one exists; otherwise the code reports a
		// decompression in progress, reports a missing decompressor, or starts decompressing the
		// local zip. A book that is not downloaded has its download toggled.
		if (readingbook.isDownloaded()) {
			Log.e("BookInfoActivity", ">>>>>下载 完成的书: " + readingbook.toString());
			if (!goBookcontentIfExist(readingbook)) {
				// Checked first so a second decompression is not started while one is running.
				if (readingbook.getDecompressStatu() == ZipDecompressable.DecompressStatu.Decompressing) {
					showToast(R.string.decompressing);
				} else if (zipDecompress == null) {
					showToast(R.string.file_not_exist_or_damaged);
				} else if (decompressLocalZipIfExist(readingbook)) {
					showToast(R.string.decompressing);
				}
			}
			return;
		}else {
			Log.e("BookInfoActivity", ">>>>>下载 : " + readingbook.toString());
			toggleDownload(readingbook);
		}
	}
	
	private void toggleDownload(ReadingBook readingbook) {
		// Nothing is started when checkNetwork returns false.
		if (checkNetwork(true))
			downloadManager.toggleDownload(readingbook, true);
	}
	
	private boolean goBookcontentIfExist(ReadingBook readingbook) {
		// This local shadows the field; it is the extracted book, or null when no extracted files
		// exist.
		ReadingBook readingBook = existBookUncompressFile(readingbook);
		if (readingBook != null) {
			// Type 0 opens BookcontentActivity and type 1 opens Magic3DActivity; any other type
			// starts nothing but still pauses playback and returns true.
			if (readingBook.getType() == 0) {
				Intent intent = new Intent(BookInfoActivity.this, BookcontentActivity.class);
				intent.putExtra("readingbook", readingBook);
				startActivity(intent);
			} else if (readingBook.getType() == 1) {
				Intent intent = new Intent(BookInfoActivity.this, Magic3DActivity.class);
				intent.putExtra("readingbook", readingBook);
				startActivity(intent);
			}
			PlayerManager.getInstance(this).pause();
			return true;
		} else {
			return false;
		}
	}

	private ReadingBook existBookUncompressFile(ReadingBook readingbook) {
		return BookZipDecompressUtil.existBookDecompressFile(readingbook);
	}

	private boolean decompressLocalZipIfExist(ReadingBook readingbook) {
		return zipDecompress.decompressLocalZipIfExist(readingbook);
	}

	private void ratingBook() {
		if (getLoginUser() != null) {
			// Sent only for a logged-in user who moved the bar to a rating above zero, with a null
			// callback.
			if (ratingChanged && ratingBar.getRating() > 0) {
				bookEvaluateRequest = HttpFactory.bookEvaluation(this, null,
						getLoginUser().getUid(), readingBook.getId(),
						ratingBar.getRating(), "");
			}
		}
	}

	private User getLoginUser() {
		return ((MyApplication) getApplication()).getLoginUser();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The rating is submitted when the activity leaves the foreground rather than on each
		// change of the bar.
		ratingBook();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters this activity so the shared manager stops delivering status events to it.
		downloadManager.removeDownloadListener(this);
		if (bookEvaluateRequest != null) {
			bookEvaluateRequest.removeHttpCallback();
			bookEvaluateRequest.cancel();
		}
		if (request != null) {
			request.removeHttpCallback();
			request.cancel();
		}
		if (setLoveRequest != null) {
			setLoveRequest.removeHttpCallback();
			setLoveRequest.cancel();
		}
	}
	
}
