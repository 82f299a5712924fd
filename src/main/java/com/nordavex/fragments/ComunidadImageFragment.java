/*
 * Shows one tappable network image inside a fragment whose layout views get new ids for each
 * instance. setImageFile must run before onActivityCreated, since that method reads the drawable
 * name, instance number and link key it stores. onActivityCreated finds each view through its
 * shared layout id and then renames it, so an activity-wide lookup by that id next finds the
 * following instance's still-unrenamed view. It then loads the drawable by name, colours the
 * border and sizes the panel to the activity's grid. A tap passes the link key to the listener
 * given by setContentListener.
 */
package com.nordavex.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nordavex.GlobalActivity;
import com.nordavex.R;
import com.nordavex.data.AppInfo;
import com.nordavex.listeners.ActivityMethods;
import com.nordavex.utils.Utils;

import java.io.Serializable;

public class ComunidadImageFragment extends Fragment implements Serializable {

    String fileName,linkKey;
    ActivityMethods contentListener;
    int numberFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.comunidad_image_fragment, container, false);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity act = getActivity();
        ImageView network;
        RelativeLayout layout;
        int idNetwork,idLayout,idBorder;

        network = (ImageView) act.findViewById(R.id.comunidadImageNetwork);
        // Each view kind gets its own offset, and numberFragment keeps instances apart; for
        // example, instance 2 renames the image view to comunidadImageNetwork + 514.
        idNetwork = R.id.comunidadImageNetwork + 512 + numberFragment;
        idLayout = R.id.comunidadImageLayout + 612 + numberFragment;
        idBorder = R.id.borderComunidadImage + 412 + numberFragment;
        network.setId(idNetwork);

        network = (ImageView) act.findViewById(idNetwork);

        // getIdentifier returns 0 when no drawable has that name, and getDrawable(0) then throws
        // Resources.NotFoundException.
        int idImage = act.getResources().getIdentifier(fileName, "drawable", getActivity().getPackageName());

        network.setImageDrawable(act.getResources().getDrawable(idImage));

        layout = (RelativeLayout) getActivity().findViewById(R.id.comunidadImageLayout);
        layout.setId(idLayout);

        layout = (RelativeLayout) getActivity().findViewById(idLayout);

        network.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentListener.goSocialWeb(linkKey);
            }
        });

        layout = (RelativeLayout) getActivity().findViewById(R.id.borderComunidadImage);
        layout.setId(idBorder);

        layout = (RelativeLayout) act.findViewById(idBorder);
        layout.setBackgroundColor(AppInfo.navbar_bgcolor);

        layout = (RelativeLayout) getActivity().findViewById(idLayout);
        // Width comes from the activity, and height is the grid size gridS minus 50dp.
        layout.getLayoutParams().width = ((GlobalActivity) getActivity()).width;
        layout.getLayoutParams().height = (int) (((GlobalActivity) getActivity()).gridS - Utils.convertDpToPixel(50, act));

    }

    public void setImageFile(String f, int number, String key){
        fileName = f;
        numberFragment = number;
        linkKey = key;

        // getIdentifier wants a bare resource name, so "facebook.png" is stored as "facebook";
        // other extensions are kept.
        fileName = fileName.replace(".png", "");
        fileName = fileName.replace(".jpg", "");
    }

    public void setContentListener(ActivityMethods listener){
        contentListener = listener;
    }

}
