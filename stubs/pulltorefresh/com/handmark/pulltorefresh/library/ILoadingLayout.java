// Stand-in for PullToRefresh's com.handmark.pulltorefresh.library.ILoadingLayout: the texts of the
// indicator shown while the list is pulled or refreshing.
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout
{
	/** A second line under the indicator's text, e.g. when the list was last updated; null hides it. */
	void setLastUpdatedLabel(CharSequence label);
}
