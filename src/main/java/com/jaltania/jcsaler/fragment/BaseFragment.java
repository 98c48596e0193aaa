/*
 * Support-library Fragment subclass with no members of its own; all behaviour is inherited.
 */
package com.jaltania.jcsaler.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
