/*
 * Adds image loading to the pull-to-refresh custom list base. Once the view exists, a
 * SampleScrollListener is installed on the list. An inner adapter base loads images with Picasso
 * into centered, fixed-size targets, adding Const2.IMG_HOST in front of relative paths.
 */
package com.velreren.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velreren.publicLib.R;
import com.velreren.utils.Const2;
import com.squareup.picasso.Picasso;

public abstract class BaseLoaderPtrCustomListFragment<T> extends BasePtrCustomListFragment<T>{

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must come after super.onViewCreated, because mPullRefreshListView is used here.
        mPullRefreshListView.setOnScrollListener(getPauseOnScrollListener());
    }

    /**
     * The list's current external listener is handed to the new listener; subclasses may override
     * this to supply their own.
     */
    protected SampleScrollListener getPauseOnScrollListener(){
        return new SampleScrollListener(getActivity(), mPullRefreshListView.getExternalListener());
    }
   
    protected abstract class BaseLoaderDataAdapter extends BaseDataAdapter {
        /**
         * A value of 0, left by the no-argument constructor, makes the loaders use
         * R.drawable.transparent as the placeholder.
         */
        private int showImageOnLoading ; //需要转换框资源
        
        public BaseLoaderDataAdapter(int showImageOnLoading) {
            this.showImageOnLoading = showImageOnLoading;
        }
        
        public BaseLoaderDataAdapter() {
        }

        public void displayImage(String url, ImageView iv){
            // The path is joined to the host with plain concatenation, for example "a.jpg" becomes
            // Const2.IMG_HOST + "a.jpg".
            displayImageHostUrl(Const2.IMG_HOST + url,  iv);
        }
        
        public void displayImageHostUrl(String hostUrl, ImageView iv){
            // Each image is resized to the list_image_size dimension on both sides and fit inside
            // without cropping.
            Picasso.with(getActivity())
                .load(hostUrl)
                .placeholder(showImageOnLoading==0?R.drawable.transparent:showImageOnLoading)
	            .resizeDimen(R.dimen.list_image_size, R.dimen.list_image_size)
	            .centerInside()
	            .into(iv);
        }
        
        public void displayImageHostUrl(int resourceId, ImageView iv){
            // This does the same for a drawable resource in place of a URL.
            Picasso.with(getActivity())
                .load(resourceId)
                .placeholder(showImageOnLoading==0?R.drawable.transparent:showImageOnLoading)
	            .resizeDimen(R.dimen.list_image_size, R.dimen.list_image_size)
	            .centerInside()
	            .into(iv);
        }
    }
     
   
}
