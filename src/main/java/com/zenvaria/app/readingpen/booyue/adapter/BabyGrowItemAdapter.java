/*
 * Shows BabyGrowFragment items as rows, each with its name and an icon set straight from the
 * item's resource id.
 */
package com.zenvaria.app.readingpen.booyue.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.fragment.BabyGrowFragment;

public class BabyGrowItemAdapter extends SimpleBaseAdapter<BabyGrowFragment.BabyGrowListItem> {

    public BabyGrowItemAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemResource() {
        return R.layout.itme_babygrow_item;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        BabyGrowFragment.BabyGrowListItem item = getItem(position);
        // The item rides on the row under attach_data, so code holding the row view can read it
        // back without the position.
        convertView.setTag(R.id.attach_data, item);

        TextView nameTv = (TextView) holder.getView(R.id.tv_name);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);

        nameTv.setText(item.name);
        ivIcon.setImageResource(item.imageResId);

        return convertView;
    }
}
