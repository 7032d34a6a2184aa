/*
 * Shows NlcResource items as grid cells, each with a title and an asynchronously loaded thumbnail.
 * Both the constructor and setItems turn a null list into an empty one. getView sets a placeholder
 * image by resourceType before applying the thumbnail URL: "video" and "book" get their own
 * pictures, and any other type, including null, gets the generic one. Each cell's tag holds its
 * resource.
 */
package com.ralnemex.xuancui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnemex.xuancui.R;
import com.ralnemex.xuancui.model.NlcResource;

import greendroid.widget.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageTextAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<? extends NlcResource> items;

    public List<? extends NlcResource> getItems() {
        return items;
    }

    public void setItems(List<? extends NlcResource> items) {
        // A null list becomes an empty list, so getCount returns 0 for it.
        this.items = items==null?new ArrayList<NlcResource>():items;
    }

    public ImageTextAdapter(Context context, List<? extends NlcResource> items) {
    	this.items = items==null?new ArrayList<NlcResource>():items;
    	mInflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;

        if (convertView == null) {
            itemView = mInflater.inflate(R.layout.imagegriditem, null);
        }

        NlcResource rsc = (NlcResource) getItem(position);
        itemView.setTag(rsc);
        final TextView titleTextView = (TextView) itemView.findViewById(R.id.gd_text);
        titleTextView.setText(rsc.title);
        final AsyncImageView imageView = (AsyncImageView) itemView.findViewById(R.id.image_view);
        // Calling equals on the constant means a null resourceType falls through to the default
        // picture without throwing.
        if("video".equals(rsc.resourceType)) {
        	imageView.setDefaultImageResource(R.drawable.movies);
        } else if("book".equals(rsc.resourceType)) {
        	imageView.setDefaultImageResource(R.drawable.book);
        } else {
        	imageView.setDefaultImageResource(R.drawable.default_picture);
        }
        // The placeholder is set first, so it is already in place when the thumbnail URL is
        // applied.
        imageView.setUrl(rsc.thumbImage);
        return itemView;
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
}
