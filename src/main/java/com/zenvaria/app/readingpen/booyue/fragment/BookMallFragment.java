/*
 * Shows the book store page: a ListView whose first header is an auto-scrolling banner pager and
 * whose second header is a category grid, followed by rows of recommended book groups. When the
 * fragment becomes visible, is not fully loaded and has no round in flight, loadData sends three
 * HTTP requests at once with this fragment as the callback. onFinish routes each answer by
 * HttpType to a parser that fills one adapter and sets that part's loaded flag. pending counts the
 * answers still due in the current round, so the refresh spinner stops after the last one.
 * Pull-to-refresh reruns loadData when the network check passes, and onDestroy detaches and
 * cancels whichever requests were started.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.BookCategoryDetailActivity;
import com.zenvaria.app.readingpen.booyue.activity.BookInfoActivity;
import com.zenvaria.app.readingpen.booyue.activity.RecommendBookListActivity;
import com.zenvaria.app.readingpen.booyue.adapter.bookmall.BookCategoryListAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.bookmall.BookMallBannerAdapter;
import com.zenvaria.app.readingpen.booyue.adapter.bookmall.BookRecommendListAdapter;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BannerResponse;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookCategoriesResponse;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookMallRecommendResponse;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookMallResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.BookCate;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpRequest;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.CustomSwipeRefreshLayout;
import com.zenvaria.app.readingpen.booyue.view.ProgressTextEmptyView;
import com.zenvaria.app.readingpen.booyue.widget.AutoScrollViewPager;
import com.zenvaria.app.readingpen.booyue.widget.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BookMallFragment extends BaseFragment implements HttpCallback{
	private CustomSwipeRefreshLayout swipeRefreshLayout;
	private ProgressTextEmptyView emptyView;
	
	/**
	 * 标识当前正在请求数据
	 */
	private boolean loading;
	
	/**
	 * 标识所有数据都加载成功
	 */
	private boolean loaded;
	
	/**
	 * Set when a category response parses with content. Together with bannerLoaded and
	 * recommendLoaded it decides loaded. None of the three is ever reset, so a part that succeeded
	 * in an earlier round still counts after a later failed round.
	 */
	private boolean categoryLoaded;
	
	private boolean bannerLoaded;
	
	private boolean recommendLoaded;
	
	/**
	 * Requests of the current round that have not answered yet.
	 */
	private int pending;
	
	/**
	 * Handles of the latest round, replaced by each loadData call and kept so onDestroy can detach
	 * and cancel them.
	 */
	private HttpRequest getCategoryRequest;
	
	private HttpRequest getBannerRequest;
	
	private HttpRequest getRecommendRequest;

	private View headerView;
	
	private AutoScrollViewPager viewPager;
	
	private CirclePageIndicator indicator;
	
	private BookMallBannerAdapter bannerAdapter;
	
	private BookCategoryListAdapter categoryListAdapter;
	
	private BookRecommendListAdapter recommendListAdapter;
	
	@Override
	protected void initBase() {
		bannerAdapter = new BookMallBannerAdapter(getChildFragmentManager());
		categoryListAdapter = new BookCategoryListAdapter(getActivity());
		recommendListAdapter = new BookRecommendListAdapter(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_book_mall;
	}

	@Override
	protected void initView() {
		emptyView = (ProgressTextEmptyView) findViewById(R.id.emptyView_bookmall);
		ListView lv = (ListView) findViewById(R.id.lv_book_mall);
		
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_banner_layout, lv, false);
		
		// The banner header is 40% of the screen width tall; for example, a 1080 px wide screen
		// gives a 432 px header.
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int height = (int) (widthPixels * 0.4f); 
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
		headerView.setLayoutParams(params);
		lv.addHeaderView(headerView);
		
		View categoryView = LayoutInflater.from(getActivity()).inflate(R.layout.header_bookmall_category, lv, false);
		GridView gv = (GridView) categoryView.findViewById(R.id.gv_bookcate);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(), BookCategoryDetailActivity.class);
				// The position argument is ignored, so the grid cell must carry its BookCate as a
				// tag under R.id.attach_data; without the tag, setBookmallCate would be called on
				// null.
				BookCate bookCate = (BookCate) view.getTag(R.id.attach_data);
				bookCate.setBookmallCate(true);
				intent.putExtra("book_cate", bookCate);
				startActivity(intent);
			}
		});
		
		// Category icons are one sixth of the screen width, for example 180 px on a 1080 px
		// screen.
		categoryListAdapter.setIconSize(widthPixels / 6);
		gv.setAdapter(categoryListAdapter);
		
		lv.addHeaderView(categoryView);
		
		// Each recommended book cell is 30% of the screen width, for example 324 px on 1080 px.
		recommendListAdapter.setItemWidth((int) (widthPixels * 0.300f));
		
		viewPager = (AutoScrollViewPager) headerView.findViewById(R.id.viewPager);
		viewPager.setAutoScroll(true, 4000L);
		
		indicator = (CirclePageIndicator) headerView.findViewById(R.id.indicator);
		
		lv.setAdapter(recommendListAdapter);
		recommendListAdapter.setOnInnerViewListener(new BookRecommendListAdapter.OnInnerViewClickListener() {
			@Override
			public void onMoreButtonClick(BookMallResponse.RecommendBooks recommendBooks) {
				Intent intent = new Intent(getActivity(), RecommendBookListActivity.class);
				intent.putExtra("recommend", recommendBooks);
				startActivity(intent);
			}

			@Override
			public void onBookClick(ReadingBook book) {
				Intent intent = new Intent(getActivity(), BookInfoActivity.class);
				intent.putExtra("book", book);
				startActivity(intent);
			}
		});
		
		swipeRefreshLayout = (CustomSwipeRefreshLayout) findViewById(R.id.refreshlayout);
		swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_swipe_refresh_bg);
		swipeRefreshLayout.setColorSchemeColors(Color.WHITE);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
            public void onRefresh() {
				// Without network no request goes out and no onFinish will arrive, so the spinner
				// has to be stopped here.
				if(checkNetwork(true)) {
					loadData();
				} else {
					swipeRefreshLayout.setRefreshing(false);
				}
            }
		});
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * All three requests go out at once and answer through onFinish in any order. loading is
	 * cleared once all three have answered, or all three have succeeded.
	 */
	private void loadData() {
		loading = true;
		// The count must match the three calls below and be set before any of them starts; adding
		// a request means raising it.
		pending = 3;
		getCategoryRequest = HttpFactory.getBookmallBookCategories(getActivity(), this);
		getBannerRequest = HttpFactory.getBookMallBanner(getActivity(), this);
		getRecommendRequest = HttpFactory.getBookMallRecommend(getActivity(), this);
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser) {
			// Both checks keep tab switches from starting a duplicate round, or reloading after
			// all three parts have succeeded.
			if(!loaded && !loading) {
				loadData();
			}
		}
	}
	
	@Override
	public void onStart(String threadName) {
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type, String threadName) {
		
		// The spinner stops and a new round may start once the last of the three has answered.
		if(--pending <= 0) {
			loading = false;
			swipeRefreshLayout.setRefreshing(false);
		}
		// The banner header's current height is passed to the refresh layout on every answer.
		swipeRefreshLayout.setmaxY(headerView.getHeight());
		
		if(success) {
			
			// Any single success hides the empty view, even if another part of the same round
			// failed.
			emptyView.setVisibility(View.GONE);
			
			if(type == HttpType.GET_BOOKMALL_BOOK_CATE) {
				onCategoryRespond(respond);
			} else if(type == HttpType.GET_BOOKMALL_BANNER) {
				onBannerRespond(respond);
			} else if(type == HttpType.GET_BOOKMALL_RECOMMEND) {
				onRecommendRespond(respond);
			}
			
			// If any part has not yet succeeded, loaded stays false, and the next time the
			// fragment becomes visible all three requests are sent again.
			if(categoryLoaded && bannerLoaded && recommendLoaded) {
				loading = false;
				loaded = true;
			}
			
		} else {
			// A failed answer shows the error text on the empty view, whatever the type.
			emptyView.setError(R.string.loading_failed);
		}
		
	}

	private void onCategoryRespond(String respond) {
		BookCategoriesResponse bookCateResponse = parse(respond, BookCategoriesResponse.class);
		if(bookCateResponse != null && bookCateResponse.getContent() != null) {
			categoryLoaded = true;
			categoryListAdapter.setData(bookCateResponse.getContent().getList());
		}
	}

	private void onBannerRespond(String respond) {
		BannerResponse bannerResponse = parse(respond, BannerResponse.class);
		if(bannerResponse != null && bannerResponse.getContent() != null) {
			bannerLoaded = true;
			List<BannerResponse.BookMallBanner> banners = bannerResponse.getContent().getList();
			bannerAdapter.setData(banners);
			
			// The pager is bound to the adapter only after the data is set, and then the indicator
			// is attached and auto-scroll started.
			viewPager.setAdapter(bannerAdapter);
			indicator.setViewPager(viewPager);
			viewPager.startScroll();
		}
	}

	private void onRecommendRespond(String respond) {
		BookMallRecommendResponse recommendResponse = parse(respond, BookMallRecommendResponse.class);
		if(recommendResponse != null && recommendResponse.getContent() != null) {
			recommendLoaded = true;
			List<BookMallRecommendResponse.Recommend> recommends = recommendResponse.getContent().getCovers();
			// If the covers list is null, the adapter keeps its previous rows.
			if(recommends != null) {
				List<BookMallRecommendResponse.Recommend> data = new ArrayList<BookMallRecommendResponse.Recommend>();
				for(BookMallRecommendResponse.Recommend recommend:recommends) {
					// Groups with no books are dropped; for example, four covers with one empty
					// give three rows.
					if(recommend.getBookinfos().size() > 0) {
						data.add(recommend);
					}
				}
				recommendListAdapter.setData(data);
			}
		}
	}
	
	@Override
	public void onCancel(String threadName) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover requests that were never sent, because loadData runs only once the
		// fragment has been shown.
		if(getCategoryRequest != null) {
			getCategoryRequest.removeHttpCallback();
			getCategoryRequest.cancel();
		}
		if(getBannerRequest != null) {
			getBannerRequest.removeHttpCallback();
			getBannerRequest.cancel();
		}
		if(getRecommendRequest != null) {
			getRecommendRequest.removeHttpCallback();
			getRecommendRequest.cancel();
		}
	}

}
