/*
 * Callback that receives the page index of a clicked page indicator.
 */
package com.tormerio.paging;

public interface PageControlClickListener{
	void onPageControlClick(int position);
}
