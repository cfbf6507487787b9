/*
 * Abstract Fragment base with no members of its own, typed as a
 * ScrollableHelper.ListRefreshListener so that its subclasses must implement that interface.
 */
package com.bokecc.szmainmodule.classlist;

import android.support.v4.app.Fragment;

import com.bokecc.utils.ScrollableHelper;

public abstract class LazyBaseFragment extends Fragment implements ScrollableHelper.ListRefreshListener {
}
