/*
 * Hosts a subclass's screen inside a shared layout that holds a title bar and a content container.
 * onCreateView inflates that layout and keeps the inflater, the container and the title bar. It
 * then calls the abstract initViews, where subclasses add their content with inflateContent and
 * look up views with findView or findClickableView. Those helpers search only the content
 * container, so they work only after onCreateView has set it.
 */
package com.webank.facelight.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.webank.facelight.R;
import com.webank.facelight.ui.component.TitleBar;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private LinearLayout contentLayout;
    private TitleBar titleBar;
    private LayoutInflater layoutInflater;

    public BaseFragment() {
    }

    public abstract void initViews();

    public void hideTitleBar() {
        this.titleBar.setVisibility(View.GONE);
    }

    public <T> T findView(int viewId) {
        // The cast is unchecked, so a wrong T fails with ClassCastException at the caller's
        // assignment rather than here.
        return (T) contentLayout.findViewById(viewId);
    }

    public <T extends View> T findClickableView(int viewId) {
        T view = contentLayout.findViewById(viewId);
        // Clicks go to this fragment's onClick, which subclasses supply. An id that is not inside
        // the content container gives null here and a NullPointerException.
        view.setOnClickListener(this);
        return view;
    }

    public View inflateContent(int layoutId) {
        View contentView = layoutInflater.inflate(layoutId, null);
        // The view is inflated with a null root, so it gets match-parent params here before being
        // appended. The method returns the container, not the new view.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        contentLayout.addView(contentView);
        return contentLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(R.layout.wbcf_base_fragment_layout, container, false);
        this.contentLayout = view.findViewById(R.id.wbcf_contain);
        this.titleBar = findView(R.id.wbcf_title_bar);
        // Runs only after contentLayout and titleBar are set, so initViews may use the find
        // helpers and hideTitleBar.
        initViews();
        return view;
    }
}
