/*
 * Base fragment for tab pages: the show, hide, select and index hooks do nothing by default, back
 * and key handling return false (not consumed), and bottom buttons are shown unless a subclass
 * overrides it.
 */
package com.zalrano.lion;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class BaseTabFragment extends Fragment {
	
	public void onTabShown() {
	}

	public void onTabHidden() {
	}

	public void onTabSelected() {
	}

	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Only stored by setChildFragment; nothing in this class reads it.
	 */
	public Fragment childFragment; 

	public void setChildFragment(Fragment f) {
		this.childFragment = f;
	}

	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onTabIndexChanged(int tabIndex) {
	}

	/**
	 * Whether the page wants its host's bottom buttons shown.
	 */
	public boolean isBottomShown() {
		return true;
	}

}
