/*
 * Shows recommendation groups, each row with a title, a more button and a nested grid of that
 * group's books. Every bind fills the grid through a new BookListAdapter. This adapter listens to
 * both the more buttons and the grid items and passes them to one OnInnerViewClickListener. A more
 * click rebuilds the group as a BookMallResponse.RecommendBooks, and a grid click passes the
 * ReadingBook that BookListAdapter stored on the item view. Clicks are dropped while no listener
 * is set.
 */
package com.zenvaria.app.readingpen.booyue.adapter.bookmall;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.adapter.SimpleBaseAdapter;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookMallRecommendResponse;
import com.zenvaria.app.readingpen.booyue.bean.bookmall.BookMallResponse;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;

public class BookRecommendListAdapter extends SimpleBaseAdapter<BookMallRecommendResponse.Recommend>implements View.OnClickListener,AdapterView.OnItemClickListener{

	private int width;//显示的宽度
	private OnInnerViewClickListener innerViewClickListener;
	public BookRecommendListAdapter(Context ctx) {
		super(ctx);
	}
	public void setItemWidth(int width){
		this.width=width;
	}

	@Override
	public int getItemResource() {
		return R.layout.item_book_recommend_list;
	}

	@Override
	public View getItemView(int position, View convertView,
			SimpleBaseAdapter.ViewHolder holder) {
		BookMallRecommendResponse.Recommend recommendBooks=getItem(position);
		TextView recommendNameTv = (TextView) holder.getView(R.id.tv_recommend_name);
		recommendNameTv.setText(recommendBooks.getCovername());
		View btnMoreView = holder.getView(R.id.btn_more);
		// The button carries its group so that onClick can tell which row was pressed, since this
		// one listener serves every row.
		btnMoreView.setTag(R.id.attach_data, recommendBooks);
		btnMoreView.setOnClickListener(this);
		
		GridView gridView = (GridView) holder.getView(R.id.gv_inner_bookmall);
		gridView.setOnItemClickListener(this);
		// A new inner adapter on every bind means a recycled row never keeps the previous group's
		// books. When a group's book list is null, setData is skipped.
		BookListAdapter innerAdapter = new BookListAdapter(context);
		gridView.setAdapter(innerAdapter);
		if(recommendBooks.getBookinfos()!=null){
			innerAdapter.setData(recommendBooks.getBookinfos());
		}
		// The inner adapter makes each cover this wide and width times 1024/768 tall.
		innerAdapter.setItemWidth(width);
		
		return convertView;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			if(innerViewClickListener!=null){
				// The tag is the server's group; the listener takes it as RecommendBooks.
				BookMallRecommendResponse.Recommend recommend = (BookMallRecommendResponse.Recommend) v.getTag(R.id.attach_data);
				BookMallResponse.RecommendBooks recommendBooks = new BookMallResponse.RecommendBooks();
				recommendBooks.id = recommend.getId();
				recommendBooks.name = recommend.getCovername();
				recommendBooks.books = recommend.getBookinfos();
				innerViewClickListener.onMoreButtonClick(recommendBooks);
			};
			break;
		default:
			if(innerViewClickListener!=null){
				// Any other view routed here must carry a ReadingBook under attach_data, or the
				// cast fails.
				innerViewClickListener.onBookClick((ReadingBook)v.getTag(R.id.attach_data));
			};
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(innerViewClickListener!=null){
			// BookListAdapter.getItemView set this tag, so it is the ReadingBook that was clicked.
			innerViewClickListener.onBookClick((ReadingBook)view.getTag(R.id.attach_data));
		};
	}
	
	
	/**
	 * 设置内部列表项点击监听回调
	 * @param listener
	 */
	public void setOnInnerViewListener(OnInnerViewClickListener listener){
		this.innerViewClickListener=listener;
	}
	/**
	 * Registered through setOnInnerViewListener, and one instance handles the clicks from every
	 * row.
	 */
	public interface OnInnerViewClickListener{
		/**
		 * 点击了更多
		 * @param recommend
		 */
		public void onMoreButtonClick(BookMallResponse.RecommendBooks recommend);
		/**
		 * 点击了本项
		 * @param book
		 */
		public void onBookClick(ReadingBook book);
	}
}
