/*
 * Shows a paged list of entries found by id or by keywords. newInstance stores the query type and
 * value in the arguments. initData reads them back and asks for page 1, and each success appends
 * the page to entries and records the current page and the total page count. Scrolling to a stop
 * with the footer row in view asks for the next page, and the loading flag keeps requests from
 * overlapping. The footer is removed once the last page arrives.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.EntryDetailActivity;
import com.zenvaria.app.readingpen.booyue.adapter.EntryListAdapter;
import com.zenvaria.app.readingpen.booyue.bean.baike.Entry;
import com.zenvaria.app.readingpen.booyue.bean.baike.EntryListResponse;
import com.zenvaria.app.readingpen.booyue.net.HttpCallback;
import com.zenvaria.app.readingpen.booyue.net.HttpFactory;
import com.zenvaria.app.readingpen.booyue.net.HttpType;
import com.zenvaria.app.readingpen.booyue.view.Footer4List;

import java.util.ArrayList;
import java.util.List;

public class EntryListFragment extends BaseFragment implements AdapterView.OnItemClickListener,HttpCallback,AbsListView.OnScrollListener{
	/**
	 * value is the int stored under QUERY_TYPE and sent as the type argument of getEntryList.
	 */
	public enum QueryType{
		QueryById(0),QueryByKeywords(1);
		public int value;
		private QueryType(int value) {
			this.value = value;
		}
	}
	
	public static final String EXTRA_VALUE="id";
	public static final String QUERY_TYPE="queryType";
	private ListView entryLv;
	private List<Entry> entries;
	private EntryListAdapter entryListAdapter;
	private Footer4List footView;
	/**
	 * currentPage starts at 0, so the first request asks for page 1. lastItem is the row count up
	 * to the last visible row, set in onScroll.
	 */
	private int currentPage=0,lastItem,totalPage;
	private String value;//查询编号;
	private int type;
	private boolean loading;
	
	public static EntryListFragment newInstance(QueryType type,String value) {
		EntryListFragment frag=new EntryListFragment();
		Bundle bundle=new Bundle();
		bundle.putString(EXTRA_VALUE, value);
		bundle.putInt(QUERY_TYPE, type.value);
		frag.setArguments(bundle);
		return frag;
	}
	
	private void query(int type,String value){
		if(!loading && checkNetwork(false)){
			loading=true;
			HttpFactory.getEntryList(getActivity(), this,type,value, currentPage+1);
		}else{
			// When the network check fails while nothing is loading, the footer is removed. When a
			// request is already running, the call is simply dropped.
			if(!loading)
			entryLv.removeFooterView(footView);
		}
	}
	
	private void onQueryEntryListSuccess(String json){
		EntryListResponse response=parse(json, EntryListResponse.class);
		if(response!=null && response.getContent()!=null){
			List<Entry> list=response.getContent().getList();
			if(list!=null){
				entries.addAll(list);
				entryListAdapter.setEntryList(entries);
				// The server's page numbers replace the local counter. For example, page 3 of 3
				// removes the footer and stops further paging.
				totalPage=response.getContent().getCountPage();
				currentPage=response.getContent().getPage();
				if(currentPage>=totalPage){
					entryLv.removeFooterView(footView);
				}
			}else{
				// With no list in the content, the footer stops its spinner and shows a no-data
				// text instead.
				footView.hideProgressBar();
				footView.setText("没有数据~");
			}
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		List<Entry> entryList=entryListAdapter.getEntryList();
		// The footer row, just past the last entry, opens nothing.
		if(position>=entryList.size()) return;
		Intent intent=new Intent(getActivity(), EntryDetailActivity.class);
		intent.putExtra("entry", entryList.get(position));
		startActivity(intent);
	}

	@Override
	public void onStart(String threadName) {
		
	}

	@Override
	public void onFinish(boolean success, String respond, HttpType type,String threadName) {
		// Cleared on failure too, so a later scroll can try the same page again.
		loading=false;
		dismissProgressDialog();
		if(success){
			if(type==HttpType.GET_ENTRYLIST){
				onQueryEntryListSuccess(respond);
			}
		}
		// The empty view is attached only after the first answer, so it does not show while the
		// first page is still loading.
		entryLv.setEmptyView(findViewById(R.id.emptyView));
	}

	@Override
	public void onCancel(String threadName) {
	}
	
	@Override
	protected void initBase() {
		entries=new ArrayList<Entry>();
		entryListAdapter=new EntryListAdapter(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_entrylist;
	}

	@Override
	protected void initView() {
		entryLv=(ListView) findViewById(R.id.lv_entrylist);
		entryLv.setOnItemClickListener(this);
		footView=new Footer4List(getActivity());
		entryLv.addFooterView(footView);
		entryLv.setAdapter(entryListAdapter);
		entryLv.setOnScrollListener(this);
	}

	@Override
	protected void initData() {
		Bundle bundle=getArguments();
		value=bundle.getString(EXTRA_VALUE);
		type=bundle.getInt(QUERY_TYPE);
		query(type,value);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&&lastItem==entryListAdapter.getCount()+1
				&& currentPage<totalPage){
			query(type,value);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem=firstVisibleItem+visibleItemCount;
		
	}
	
	
}
