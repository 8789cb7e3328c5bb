/*
 * Shows a PDF screen. onCreate reads a title and a file path from the launching intent, then
 * loadPdfFragment sets the header and adds a PdfFragment built from both values. Those two fields
 * must be set before loadPdfFragment runs.
 */
package com.alnetor.wanxin.pdf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alnetor.wanxin.BaseActivity;
import com.alnetor.wanxin.R;

public class PdfShowActivity extends BaseActivity {

    private String filePath;
    private String title;

    /**
     * 设置头部
     * @param title
     */
    protected void showTitleBar(String title) {
        TextView tv_title = findViewById(R.id.tv_title);
        // Layouts without a title view skip header setup entirely, and the back row is only looked
        // up when the title view exists.
        if(tv_title != null){
            LinearLayout ll_back = findViewById(R.id.ll_title_back);
            tv_title.setText(title);
            ll_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Going back closes this activity, because getActivity returns this.
                    getActivity().finish();
                }
            });
        }
    }

    protected void loadPdfFragment() {
        showTitleBar(title);
        FragmentManager manager = getSupportFragmentManager();
        PdfFragment pdfFragment = PdfFragment.newInstance(filePath,title);
        FragmentTransaction transaction = manager.beginTransaction();
        // The target frame comes from activity_pdf_show, so setContentView must run first.
        transaction.add(R.id.pdf_show_frame_layout, pdfFragment);
        transaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_show);
        // Extra keys are case-sensitive ("title" versus "FilePath"), and a missing extra leaves
        // the field null.
        title=this.getIntent().getStringExtra("title");
        filePath=this.getIntent().getStringExtra("FilePath");
        loadPdfFragment();
    }

    protected Activity getActivity() {
        return this;
    }

}
