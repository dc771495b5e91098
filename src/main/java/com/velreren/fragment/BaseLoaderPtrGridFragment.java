/*
 * Adds image loading to the pull-to-refresh grid base, in the same way as the list variants. Once
 * the view exists, a SampleScrollListener wraps the grid's external listener. An inner adapter
 * base loads images with Picasso at a fixed size, with each request tagged by the hosting
 * activity.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velreren.publicLib.R;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

public abstract class BaseLoaderPtrGridFragment<T> extends BasePtrGridFragment<T>{

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come after super.onViewCreated, because mPullToRefreshGridView is used here.
        mPullToRefreshGridView.setOnScrollListener(getPauseOnScrollListener());
    }

    protected SampleScrollListener getPauseOnScrollListener(){
        // Subclasses may override this to install a different scroll listener.
        return new SampleScrollListener(getActivity(), mPullToRefreshGridView.getExternalListener());
    }
   
    protected abstract class BaseLoaderDataAdapter extends BaseDataAdapter {
        /**
         * Passed to placeholder exactly as given, with no zero fallback; only the one-argument
         * constructor exists.
         */
        private int showImageOnLoading ; //需要转换框资源
        
        public BaseLoaderDataAdapter(int showImageOnLoading) {
            this.showImageOnLoading = showImageOnLoading;
        }
        
        public void displayImage(String url, ImageView iv){
            // The relative path is joined to Const2.IMG_HOST by plain concatenation.
            displayImageHostUrl(Const2.IMG_HOST + url,  iv);
        }
        
        public void displayImageHostUrl(String hostUrl, ImageView iv){
            // Tagging with the activity lets Picasso pause, resume or cancel all of this screen's
            // requests by that one tag.
            Picasso.with(getActivity())
                .load(hostUrl)
                .placeholder(showImageOnLoading)
	            .resizeDimen(R.dimen.list_image_size, R.dimen.list_image_size)
	            .centerInside()
                .tag(getActivity())
	            .into(iv);
        }
        
        public void displayImageHostUrl(int resourceId, ImageView iv){
            // This loads a drawable resource with the same size, placeholder and tag.
            Picasso.with(getActivity())
                .load(resourceId)
                .placeholder(showImageOnLoading)
                .resizeDimen(R.dimen.list_image_size, R.dimen.list_image_size)
                .centerInside()
                .tag(getActivity())
                .into(iv);
        }
    }
   
}
