package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This view holds at most one guide view at a time.
 */
public class UserGuidanceView {
    private View container;

    public UserGuidanceView() {

    }

    private void initUi(Context context, int layoutId){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent, so the XML root's layout params are not
        // applied. showUserGuide supplies MATCH_PARENT params instead.
        container = inflater.inflate(layoutId, null);
    }

    /**
     * 去除用户引导
     */
    public void hideUserGuide(){
        // This does nothing if the guide was never shown or is already detached, so it can be
        // called more than once.
        if (container != null && container.getParent() != null) {
            container.setVisibility(View.GONE);
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    /**
     * 展示用户引导
     */
    public View showUserGuide(ViewGroup viewGroup, int layoutId){
        // Each call inflates a new view and replaces container. A guide shown earlier is removed
        // first, so only one guide is attached at a time.
        hideUserGuide();
        initUi(viewGroup.getContext(), layoutId);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(container, params);
        container.setVisibility(View.VISIBLE);
        return container;
    }
}
