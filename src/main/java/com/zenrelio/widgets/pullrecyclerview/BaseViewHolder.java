/*
 * Row holder that looks views up by id within its own row on each call, with a shortcut for
 * setting text.
 */
package com.zenrelio.widgets.pullrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

/**
 * 列表项的ViewHolder，按id查找行内控件
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Returns null when the row layout has no view with this id.
     */
    public View getView(int id) {
        return itemView.findViewById(id);
    }

    /**
     * The id must name a TextView in this row.
     */
    public void setText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
