/*
 * Feeds an epub table of contents to a list view, with one arrow row per TOCReference showing that
 * reference's title. The list can be replaced with setTocReferences, and a null list shows as
 * empty. Rows are recycled through convertView, and each row's tag holds its TOCReference so a
 * click handler can read it back.
 */
package com.ralnemex.xuancui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralnemex.xuancui.R;

import greendroid.widget.itemview.ArrowItemView;

import java.util.List;

import nl.siegmann.epublib.domain.TOCReference;

public class BookDirAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private java.util.List<TOCReference> tocReferences;

    public List<TOCReference> getTocReferences() {
        return tocReferences;
    }

    public void setTocReferences(List<TOCReference> tocReferences) {
        this.tocReferences = tocReferences;
    }

    public BookDirAdapter(Context context, List<TOCReference> tocReferences) {
    	mInflater = LayoutInflater.from(context);
		this.tocReferences= tocReferences;
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast runs before the null check, so any recycled view must be an ArrowItemView
        // inflated by this adapter.
        ArrowItemView itemView = (ArrowItemView) convertView;

        if (convertView == null) {
            itemView = (ArrowItemView) mInflater.inflate(R.layout.gd_drawable_arrow_item, null);
            // prepareItemView runs once, for newly inflated rows only; recycled rows skip it.
            itemView.prepareItemView();
        }

        TOCReference tocReference = (TOCReference) getItem(position);
        itemView.setTag(tocReference);
        // Each row gets the reference's title with a fixed arrow icon.
        itemView.setObject(tocReference.getTitle(), R.drawable.listarrow);
        return itemView;
    }

    @Override
    public final int getCount() {
        // A null list counts as zero rows, so getItem's null branch is reached only if a position
        // is requested anyway.
        return tocReferences == null ? 0 : tocReferences.size();
    }

    @Override
    public final Object getItem(int position) {
        return tocReferences == null ? null : tocReferences.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }
}
