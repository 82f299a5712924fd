package com.nordavex.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordavex.GlobalActivity;
import com.nordavex.R;

public class SecondaryLibraryFragment extends SecondaryGridFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.secondlibrary_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DBname="DBcategories";
        // Ids are offset by parent_id so nested instances don't share view ids. The views are
        // renamed before super runs because it looks them up by these ids. Grid and image take
        // generated ids: R offsets fell on ids of the top bar and user panel of the same screen.
        layoutId = R.id.secondlibrary_layout + 110 + parent_id;
        menuId = View.generateViewId();
        imageId = View.generateViewId();
        ((GlobalActivity)getActivity()).findViewById(R.id.secondlibrary_layout).setId(layoutId);
        ((GlobalActivity)getActivity()).findViewById(R.id.secondlibrary_menu).setId(menuId);
        ((GlobalActivity)getActivity()).findViewById(R.id.secondlibrary_image).setId(imageId);
        toX = 0;
        // Slides in from the right edge of the panel's width.
        if(GridFragment.config.smallestScreenWidthDp >= 600)
            fromX = GlobalActivity.width - GlobalActivity.width / 4;
        else
            fromX = GlobalActivity.width;
        fromY = 0;
        toY = 0;
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The banner here is a URL, which the library module loads with ImageLoader.
     */
    public void setData(String banner, int parent_id, int section, String type, String module, String nav)
    {
        this.bannerUrl = banner;
        this.parent_id = parent_id;
        this.section = Integer.toString(section);
        this.type = type;
        this.module = module;
        this.navcontrols = nav;
    }
}
