/*
 * Works as an adapter for an AdapterView backed by a list of T. getCount and getItem read the
 * list, and getView either reuses a recycled row or builds a new one. The ViewHolder travels in
 * the row view's tag, so a recycled row brings its cached child lookups back with it. setData and
 * remove change the list and then notify, so the view asks for its rows again.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the app's list adapters: holds the caller's own list (not a copy), inflates
 * getItemResource() once per row and hands the row and its ViewHolder to getItemView.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected List<T> data;

    public SimpleBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list may be null, in which case getCount reports 0 and the view shows no rows.
     */
    public void setData(List<T> data) {
        this.data = data;
        // BaseAdapter's own: subclasses such as BookCateListAdapter override the no-argument one.
        super.notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    /**
     * The position must lie in 0..size-1, or List.remove throws. This calls the possibly
     * overridden notifyDataSetChanged, unlike setData.
     */
    public void remove(int position) {
        data.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes after an insert or remove above it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // No recycled row is available, so inflate one with attachToRoot false: the parent's
        // layout params apply, but the AdapterView adds the row itself. A new holder is stored in
        // the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(getItemResource(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row was built by the branch above, so its tag already holds a ViewHolder
            // with its lookups cached.
            holder = (ViewHolder) convertView.getTag();
        }
        return getItemView(position, convertView, holder);
    }

    public abstract int getItemResource();

    public abstract View getItemView(int position, View convertView, ViewHolder holder);

    public class ViewHolder {
        private final View itemView;
        /**
         * Caches findViewById results keyed by view id. A null result is stored too, but get
         * returns null for it, so that id is searched again next time.
         */
        private final SparseArray<View> views = new SparseArray<View>();
        private Object tag;
        private int position;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /**
         * Searches the row only on the first request for an id; later requests for the same id get
         * the cached view.
         */
        public View getView(int id) {
            View view = views.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return view;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        public Object getTag() {
            return tag;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }
}
