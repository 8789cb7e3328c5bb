/*
 * An empty subclass of the androidx FragmentActivity; it adds no behaviour of its own.
 */
package com.alnetor.wanxin;

import androidx.fragment.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
