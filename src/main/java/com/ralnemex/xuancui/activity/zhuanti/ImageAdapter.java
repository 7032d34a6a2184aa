/*
 * Supplies the ViewFlow in ImageViewFlowActivity with one full-screen page per spine reference of
 * a topic book. Each page shows the resource title with an "(n/total)" counter, a scrollable
 * description and an image loaded from the resource href. Tapping any page toggles the activity's
 * action bar, and the texts of every view the ViewFlow has loaded follow it, so captions and bar
 * show or hide together.
 */
package com.ralnemex.xuancui.activity.zhuanti;

import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnemex.xuancui.R;

import greendroid.widget.AsyncRecycleImageView;

import java.util.LinkedList;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;

/**
 * view图片详细页面，与ViewFlow绑定
 * @see ViewFlow
 *
 */
public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Book zhuanti;
	/**
	 * The constructor casts the given context to ImageViewFlowActivity, so this adapter can only
	 * be built from that activity; any other context throws ClassCastException.
	 */
	private ImageViewFlowActivity context;
	
	public ImageAdapter(Context context,Book zhuanti) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.zhuanti = zhuanti;
		this.context = (ImageViewFlowActivity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are reused as they are, because every child's text, visibility, image url
		// and click listener is reset below.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.zhuanti_image_item, null);
		}
		
		final SpineReference spineReference = (SpineReference) getItem(position);
		TextView title = (TextView)convertView.findViewById(R.id.title);
		View scrollDesc = convertView.findViewById(R.id.scrollDesc);
		TextView desc = (TextView)convertView.findViewById(R.id.desc);
		desc.setMovementMethod(new ScrollingMovementMethod());
		
		// New or reused pages copy the action bar's current visibility, so a page that scrolls in
		// while captions are hidden stays hidden too.
		title.setVisibility(context.getGDActionBar().getVisibility());
		desc.setVisibility(context.getGDActionBar().getVisibility());
		scrollDesc.setVisibility(context.getGDActionBar().getVisibility());
		// For position 2 of a twelve-page spine, the title reads "Name(3/12)".
		title.setText(spineReference.getResource().getTitle()+"("+(position+1)+"/"+ zhuanti.getSpine().getSpineReferences().size()+")");
		desc.setText(spineReference.getResource().getDescription());
		
		// Tapping a page toggles the action bar and the texts of all loaded pages
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// Only the views the ViewFlow holds right now are changed; pages built later pick
				// up the state through the visibility copying in getView.
				LinkedList<View> views = context.getViewFlow().getmLoadedViews();
				if(context.getGDActionBar().getVisibility()==View.GONE){
					context.getGDActionBar().setVisibility(View.VISIBLE);
					if(views!=null && views.size()>0){
						for(View container:views){
							TextView title = (TextView)container.findViewById(R.id.title);
							TextView desc = (TextView)container.findViewById(R.id.desc);
							title.setVisibility(View.VISIBLE);
							desc.setVisibility(View.VISIBLE);
							View scrollDesc = container.findViewById(R.id.scrollDesc);
							scrollDesc.setVisibility(View.VISIBLE);
						}
					}
				}else{
					context.getGDActionBar().setVisibility(View.GONE);
					if(views!=null && views.size()>0){
						for(View container:views){
							TextView title = (TextView)container.findViewById(R.id.title);
							TextView desc = (TextView)container.findViewById(R.id.desc);
							title.setVisibility(View.GONE);
							desc.setVisibility(View.GONE);
							View scrollDesc = container.findViewById(R.id.scrollDesc);
							scrollDesc.setVisibility(View.GONE);
						}
					}
				}
				
			}
			
		});
		
		AsyncRecycleImageView asyncImageView = (AsyncRecycleImageView) convertView.findViewById(R.id.imgView);
		asyncImageView.setUrl(spineReference.getResource().getHref());
		
		return convertView;
	}

	@Override
	public final int getCount() {
		// Any missing link (a null book, spine or reference list) gives 0 pages, so an empty or
		// unloaded topic yields an empty flow instead of an exception.
		return zhuanti == null || zhuanti.getSpine()==null|| zhuanti.getSpine().getSpineReferences()==null || zhuanti.getSpine().getSpineReferences().size()==0 ? 0 : zhuanti.getSpine().getSpineReferences().size();
	}
	
	@Override
	public final Object getItem(int position) {
		// Unlike getCount this has no null checks, so it relies on being called only for positions
		// below getCount.
		return zhuanti.getSpine().getSpineReferences().get(position);
	}
	
	@Override
	public final long getItemId(int position) {
		return position;
	}

	public void setZhuanti(Book zhuanti) {
		this.zhuanti = zhuanti;
	}

	public Book getZhuanti() {
		return zhuanti;
	}
}
