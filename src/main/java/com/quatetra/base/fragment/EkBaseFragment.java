package com.quatetra.base.fragment;

import android.support.v4.app.Fragment;

/**
 * Common base fragment class of the support library's Fragment
 */
public abstract class EkBaseFragment extends Fragment {
}
