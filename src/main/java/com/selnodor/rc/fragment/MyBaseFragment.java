/*
 * Empty support-library Fragment subclass that adds no behaviour of its own.
 */
package com.selnodor.rc.fragment;

import android.support.v4.app.Fragment;

public class MyBaseFragment extends Fragment {
}
