/*
 * Shows one drawable resource in an image view and passes clicks on it to the subclass.
 * newInstance puts a resource id and a name into the arguments of the given subclass instance.
 * onAttach reads the name into imageName, and onActivityCreated, which runs after onCreateView has
 * found the view, sets the resource on it.
 */
package com.elnoren.mobile.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.mobile.R;

public abstract class ImageResourceFragment extends Fragment implements View.OnClickListener{
    private static final String KEY_IMAGE_RES = "image_resource";
    private static final String KEY_IMAGE_NAME = "image_name";

    protected ImageView imageView;

    protected String imageName;

    /**
     * Returns the same fragment with its arguments replaced; call it before the fragment is
     * attached, because onAttach reads these arguments.
     */
    public static ImageResourceFragment newInstance(ImageResourceFragment fragment, int imageResource, String imageName) {
        Bundle args = new Bundle();
        args.putInt(KEY_IMAGE_RES, imageResource);
        args.putString(KEY_IMAGE_NAME, imageName);
        fragment.setArguments(args);
        return fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutId(),container,false);
        // The subclass layout must contain an ImageView with id imageView.
        imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setOnClickListener(this);
        return view;
    }

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        imageName = getArguments().getString(KEY_IMAGE_NAME);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bundle.getInt gives 0 when the key is missing.
        int imageResource = getArguments().getInt(KEY_IMAGE_RES);
        imageView.setImageResource(imageResource);
    }
}
