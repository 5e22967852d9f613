/*
 * Lays out a multi-column grid inside a ListView by wrapping the caller's adapter in
 * ColumnAdapter, whose rows are horizontal LinearLayouts holding up to mNumColumns item views
 * each. The observer on the wrapped adapter recomputes rowCount and forwards change events to
 * ColumnAdapter. Item clicks go from each cell's own click listener to the stored listener, using
 * a position tag. The column count has to be set before setAdapter and setOnItemClickListener,
 * since each of them picks between the grid path and the plain ListView path at the time it is
 * called.
 */
package com.zenvaria.app.readingpen.booyue.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zenvaria.app.readingpen.booyue.R;

public class HeaderGridView extends ListView {
    private ListAdapter   mAdapter;

    private int           mNumColumns = 1;

    private int           horisontalSpace = 1;
    private int           verticalaSpace  = 1;

    private ColumnAdapter columnAdapter   = new ColumnAdapter();
    private boolean        visible = false;
    private int            rowCount;

    private DataSetObserver observer      = new DataSetObserver() {
                                              @Override
                                              public void onChanged() {
                                                  computeRowCount();
                                                  columnAdapter.notifyDataSetChanged();
                                              }

                                              @Override
                                              public void onInvalidated() {
                                                  computeRowCount();
                                                  columnAdapter.notifyDataSetInvalidated();
                                              }
                                          };

    private AdapterView.OnItemClickListener itemClickListener;
    private int                 gridPadding;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray tf = context.obtainStyledAttributes(attrs, R.styleable.HeaderGridView);
        // Attributes are read by index in the styleable array; the defaults are 1 column, 5 px
        // spacing both ways and no outer padding.
        mNumColumns = tf.getInt(0, 1);
        horisontalSpace = tf.getDimensionPixelOffset(2, 5);
        verticalaSpace = tf.getDimensionPixelOffset(1, 5);
        gridPadding = tf.getDimensionPixelOffset(3, 0);
        tf.recycle();
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setNumColumns(int numColumns) {
        // Values below 1 become 1, which keeps the divisions in computeRowCount and computeWidth
        // off zero.
        this.mNumColumns = Math.max(numColumns, 1);
    }

    /**
     * 设置分割线是否显示,当列数为1时,该属性无作用
     * 
     * @param visible
     */
    public void setDividerVisibility(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is ignored and the current one stays attached.
        if (adapter == null) {
            return;
        }
        if (mNumColumns > 1)
        {
            if (!visible) {
                setDivider(null);
            }
            super.setSelector(android.R.color.transparent);
            // Unregistering the old adapter keeps its later changes from resizing this grid.
            if (this.mAdapter != null) {
                this.mAdapter.unregisterDataSetObserver(observer);
            }
            this.mAdapter = adapter;
            this.mAdapter.registerDataSetObserver(observer);
            // rowCount must be current before super.setAdapter, which asks ColumnAdapter for its
            // count.
            computeRowCount();
            super.setAdapter(columnAdapter);
            columnAdapter.notifyDataSetChanged();
        }
        else
        {
            // With one column the adapter is used directly, and mAdapter and the observer are left
            // unchanged.
            super.setAdapter(adapter);
        }
    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        itemClickListener = l;
        // In grid mode the ListView listener is not set, since a row spans several items; the cell
        // click listeners call the stored one instead.
        if (mNumColumns == 1) {
            super.setOnItemClickListener(l);
        }
    }

    private void computeRowCount() {
        rowCount = 0;
        int size = this.mAdapter.getCount();
        if (size > 0) {
            // Rounds up so a partial last row is counted, e.g. 7 items in 3 columns gives 2 full
            // rows plus 1, so 3 rows.
            rowCount = size % mNumColumns == 0 ? size / mNumColumns : (size / mNumColumns) + 1;
        }
    }

    // Each list row holds up to mNumColumns items of the wrapped adapter
    private class ColumnAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rowCount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout;
            if (convertView == null) {
                layout = new LinearLayout(getContext());
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
            } else {
                layout = (LinearLayout) convertView;
            }
            for (int i = 0; i < mNumColumns; i++) {
                // Maps row and column to a wrapped-adapter position, e.g. row 2, column 1 with 3
                // columns is item 7.
                int pos = mNumColumns * position + i;
                if (pos < mAdapter.getCount()) {
                    View rowItemView = layout.getChildAt(i);
                    View newItemView = mAdapter.getView(pos, rowItemView, parent);
                    // The tag is rewritten on every bind, so a reused cell that keeps its old
                    // click listener still reports its current position.
                    newItemView.setTag(newItemView.getId(), pos);
                    // A view handed back unchanged keeps its layout params and click listener.
                    if (newItemView != rowItemView) {
                        if (rowItemView != null) {
                            layout.removeViewAt(i);
                        }
                        layout.addView(newItemView, i, generateLayoutParams(newItemView, position, i));
                        newItemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = (Integer) v.getTag(v.getId());
                                if (HeaderGridView.this.itemClickListener != null) {
                                    HeaderGridView.this.itemClickListener.onItemClick(HeaderGridView.this, v, pos,
                                            mAdapter.getItemId(pos));
                                }
                            }
                        });
                    }
                } else {
                    // A short last row drops this cell and every later one, e.g. with 7 items in 3
                    // columns row 2 holds only item 6, so cells 1 and 2 are removed.
                    if (layout.getChildAt(i) != null) {
                        layout.removeViews(i, layout.getChildCount() - i);
                    }
                }
            }
            return layout;
        }

        private LinearLayout.LayoutParams generateLayoutParams(View rowItemView, int row, int column) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(computeWidth(),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            ViewGroup.LayoutParams p = rowItemView.getLayoutParams();
            if (p != null) {
                params.height = p.height;
                // An item's own width is capped at the column width; match_parent and wrap_content
                // take the column width.
                params.width = p.width < 0 ? computeWidth() : Math.min(p.width, computeWidth());
            }
            // Each gap is split in half between neighbours, so adjacent columns or rows sit about
            // horisontalSpace or verticalaSpace apart, while the outer edges of the first and last
            // column use gridPadding instead.
            int marginLeft = horisontalSpace / 2;
            int marginRight = horisontalSpace / 2;
            int marginTop = verticalaSpace / 2;
            int marginBottom = verticalaSpace / 2;
            if (column == 0) {
                marginLeft = gridPadding;
            }
            if (column == mNumColumns - 1) {
                marginRight = gridPadding;
            }
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
            return params;
        }

    }

    private int computeWidth() {
        // Column width after outer padding, gaps and list padding, in integer pixels, e.g. width
        // 720, gridPadding 10, 3 columns, spacing 6 and no list padding gives (720-20-12)/3 = 229;
        // before layout getWidth is 0.
        return (getWidth() - gridPadding * 2 - (mNumColumns - 1) * horisontalSpace - getPaddingLeft() - getPaddingRight())
                / mNumColumns;
    }

}
