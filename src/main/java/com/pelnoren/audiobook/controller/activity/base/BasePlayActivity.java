/*
 * Wraps whatever content an activity sets inside a shared base layout. Both setContentView
 * overloads are final and route through inflateContent or attachContent, which inflate the layout
 * from getBaseLayoutId into container and let addToContainer place the child there; container, not
 * the child, becomes the window content. Subclasses change the wrapper by overriding
 * getBaseLayoutId and addToContainer together. Clicks routed through clickListener reach the
 * abstract onContentClick.
 */
package com.pelnoren.audiobook.controller.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnoren.audiobook.app.base.BaseActivity;
import com.mayday.readit.R;

import listener.ClickListener;

public abstract class BasePlayActivity extends BaseActivity {

    /**
     * Holds the base layout built by the latest setContentView call; it is null before that, so
     * addToContainer cannot run earlier.
     */
    public ViewGroup container;

    /**
     * Forwards every click it receives to onContentClick, so subclasses handle clicks in one
     * place.
     */
    public ClickListener clickListener = new ClickListener() {

        @Override
        public void onViewClick(View view) {
            onContentClick(view);
        }

    };

    public void addToContainer(View view) {
        container.addView(view);
    }

    public final void inflateContent(int layoutResID) {
        LayoutInflater inflater = LayoutInflater.from(this);
        container = (ViewGroup) inflater.inflate(getBaseLayoutId(), null);
        View child = inflater.inflate(layoutResID, null);
        attachContent(child);
    }

    public final void attachContent(View child) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Each call inflates a fresh base layout, so container is replaced and holds only this
        // child.
        container = (ViewGroup) inflater.inflate(getBaseLayoutId(), null);
        addToContainer(child);
    }


    public int getBaseLayoutId() {
        return R.layout.activity_base_play_layout;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public synchronized void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public final void setContentView(int layoutResID) {
        inflateContent(layoutResID);
        // The order matters: container must be built and filled before it is handed to the
        // framework.
        super.setContentView(container);
    }

    @Override
    public final void setContentView(View view) {
        attachContent(view);
        super.setContentView(container);
    }

    public abstract void onContentClick(View view);
}
