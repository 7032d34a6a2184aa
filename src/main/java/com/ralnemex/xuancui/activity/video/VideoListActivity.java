/*
 * Lists video resources on the shared resource list screen, giving it a fixed title, the "video"
 * service model and quick-action position 3.
 */
package com.ralnemex.xuancui.activity.video;

import android.os.Bundle;

import com.ralnemex.xuancui.activity.ResourceListActivity;

public class VideoListActivity<Video> extends ResourceListActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("国图选粹--文化视听");
    }

	@Override
	protected String getServiceModel() {
		return "video";
	}
	
    @Override
    protected int getQuickActionPosition() {
        return 3;
    }
}
