/*
 * Lets a subclass have the user choose an image for a view, either from the camera or from the
 * gallery, and receive it through onPickPhoto. showPickPhotoMenu records the view id and output
 * size, then opens a popup. Each choice targets a temp file named after the view id.
 * onActivityResult sends a camera result on to a crop request and passes gallery and crop results
 * to onPickPhoto. The state is saved and restored so that results still arrive after the fragment
 * is recreated.
 */
package com.velreren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;

import com.velreren.publicLib.R;
import com.velreren.utils.PControler2;

import java.io.File;

public class BasePickPicFragment extends BaseFragment{
	/**
	 * These request codes route each result in onActivityResult.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int CHOOSE_PHOTO = 2;
	private static final int CROP_PHOTO= 3;
    /**
     * These are the bundle keys for the state written in onSaveInstanceState.
     */
    private static final String IN_IMAGE_URI = "inImageUri";
    private static final String VIEW_ID = "viewId";
    private static final String OUTPUT_X = "outputX";
    private static final String OUTPUT_Y = "outputY";
    /**
     * 临时照片文件名前缀
     */
	public final String TEMP_PHOTO_FILE_NAME = "temp_photo";

    /**
     * The temp file Uri shared by the camera, pick and crop steps; it stays null until a menu item
     * is clicked, and results are ignored while it is null.
     */
    private Uri inImageUri;
    /**
     * 返回的输出宽度
     */
    private int mOutputX;
    /**
     * 返回的输出高度
     */
    private int mOutputY;
    private int viewId;
	
    /**
     * This does nothing here; subclasses override it to receive the final image Uri and the id of
     * the view that started the pick.
     */
    protected void onPickPhoto(Uri imageUri, int viewId){
    }
    
	protected void showPickPhotoMenu(final View v, int outputX, int outputY){
        // The id and size are stored in fields so that onActivityResult can use them later.
        viewId = v.getId();
        mOutputX = outputX;
        mOutputY = outputY;
        
        final PopupMenu popupmenu = new PopupMenu(getActivity(), v);
        popupmenu.inflate(R.menu.pickup_pic_menu);
        popupmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                //以view的id做文件命名
                File tempPhoto = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME+v.getId()+".jpg");
                inImageUri = Uri.fromFile(tempPhoto);
                if (item.getItemId() == R.id.takePhoto) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full photo to the temp file, and onActivityResult then
                    // sends it to be cropped.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, inImageUri);
                    startActivityForResult(intent, TAKE_PHOTO);
                } else if (item.getItemId() == R.id.choosePhoto) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    PControler2.cropImageUri(BasePickPicFragment.this, mOutputX, mOutputY, intent, inImageUri, false, CHOOSE_PHOTO);

                }
                return false;
            }
        });
        popupmenu.show();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Uri, view id and output size are restored because the fragment may be recreated while
        // the camera or gallery is in front. Without them the result would be dropped or cropped to
        // no size.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(IN_IMAGE_URI))
                inImageUri = savedInstanceState.getParcelable(IN_IMAGE_URI);
            if (savedInstanceState.containsKey(VIEW_ID))
                viewId = savedInstanceState.getInt(VIEW_ID);
            mOutputX = savedInstanceState.getInt(OUTPUT_X);
            mOutputY = savedInstanceState.getInt(OUTPUT_Y);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (inImageUri != null)
            outState.putParcelable(IN_IMAGE_URI, inImageUri);
        // Zero is not stored; on restore, a missing key leaves viewId at its default of 0 anyway.
        if (viewId != 0)
            outState.putInt(VIEW_ID, viewId);
        outState.putInt(OUTPUT_X, mOutputX);
        outState.putInt(OUTPUT_Y, mOutputY);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results, and results that arrive with no temp Uri, are dropped.
		if (resultCode == Activity.RESULT_OK && inImageUri != null) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    Intent intent = new Intent("com.android.camera.action.CROP");
                    // The camera photo is cropped to mOutputX by mOutputY, and it is reported only
                    // when the CROP_PHOTO result comes back.
                    PControler2.cropImageUri(BasePickPicFragment.this, mOutputX, mOutputY, intent, inImageUri, false, CROP_PHOTO);
                    break;
                case CHOOSE_PHOTO:
                    // The returned data is not read; the Uri reported is inImageUri, the same as
                    // in the crop case.
                    onPickPhoto(inImageUri, viewId);
                    break;
                case CROP_PHOTO: //裁剪完成，直接回调
                    onPickPhoto(inImageUri, viewId);
                    break;
                default:
                    break;
            }
		}
	}
}
