/*
 * Shows the pages of a topic Book as grid cells, one per spine reference, each with the resource
 * title and a thumbnail. The Book comes from setZhuanti and is read on every getCount and getItem
 * call; with no book or an empty spine the grid has no cells. getView tags each cell with its
 * SpineReference and skips rebinding when a recycled cell already holds that same reference.
 */
package com.ralnemex.xuancui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnemex.xuancui.R;

import greendroid.widget.AsyncImageView;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;

public class ZhuantiImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    private Book zhuanti;

    public ZhuantiImageAdapter(Context context) {
    	mInflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        Log.d("ZhuantiImageAdapter","position:"+position+",convertView is null:"+(convertView==null));
        if (convertView == null) {
            itemView = mInflater.inflate(R.layout.zhuantigriditem, null);
        }

        SpineReference spineReference = (SpineReference) getItem(position);
        // This is an identity check: if the view already carries this exact reference, its title
        // and image stay as they are, so rebinding the same position does not reload the image.
        if(spineReference!=itemView.getTag()) {
        	itemView.setTag(spineReference);
        	Log.d("ZhuantiImageAdapter pos spineReference title", position + "," + spineReference.getResource().getTitle());
        	final TextView titleTextView = (TextView) itemView.findViewById(R.id.gd_text);
        	titleTextView.setText(spineReference.getResource().getTitle());

        	final AsyncImageView imageView = (AsyncImageView) itemView.findViewById(R.id.image_view);

        	// The thumbnail is found by the resource's thumbnail id among the book's resources,
        	// and that resource's href is used as the image URL; without one the default image shows.
        	Resource thumbnailResource = this.zhuanti.getResources().getById(spineReference.getResource().getThumbnailResId());
        	String thumbnail = thumbnailResource == null ? null : thumbnailResource.getHref();
        	imageView.setUrl(thumbnail);
        	Log.d("ZhuantiImageAdapter","mImageView thumbnail:"+thumbnail);
        }
        return itemView;
    }

    @Override
    public final int getCount() {
    	// Each level from the book down to the reference list is checked, so a book without a
    	// spine counts as zero cells.
    	if(zhuanti==null || zhuanti.getSpine()==null || zhuanti.getSpine().getSpineReferences()==null || zhuanti.getSpine().getSpineReferences().size()==0) return 0;
    	else return zhuanti.getSpine().getSpineReferences().size();
    }

    @Override
    public final Object getItem(int position) {
        // Reads straight through the book's spine with none of the null checks done in getCount.
        return zhuanti.getSpine().getSpineReferences().get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }
	/**
	 * @param zhuanti the zhuanti to set
	 */
	public void setZhuanti(Book zhuanti) {
		// Only stores the book; nothing here tells the view to refresh.
		this.zhuanti = zhuanti;
	}
	/**
	 * @return the zhuanti
	 */
	public Book getZhuanti() {
		return zhuanti;
	}
}
