/*
 * Stand-in for the support library's Fragment (shrunk names) over the platform android.app.Fragment:
 * b() = getActivity, a(Intent) = startActivity, c(boolean) = setMenuVisibility, d() = getFragmentManager,
 * e() = getChildFragmentManager, i() = getView; the callbacks c(Bundle) = onCreate, j() = onStart,
 * k() = onResume, l() = onPause, o() = onDestroy.
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class Fragment extends android.app.Fragment {
    private FragmentManager childManager;

    public Fragment() {
    }

    /** getActivity */
    public final FragmentActivity b() {
        Activity activity = getActivity();
        return activity instanceof FragmentActivity ? (FragmentActivity) activity : null;
    }

    /** startActivity */
    public void a(Intent intent) {
        startActivity(intent);
    }

    /** setMenuVisibility */
    public void c(boolean visible) {
        setMenuVisibility(visible);
    }

    /** getFragmentManager */
    public final FragmentManager d() {
        android.app.FragmentManager manager = getFragmentManager();
        return manager == null ? null : new FragmentManager(manager);
    }

    /** getChildFragmentManager */
    public final FragmentManager e() {
        if (childManager == null) {
            childManager = new FragmentManager(getChildFragmentManager());
        }
        return childManager;
    }

    /** getView */
    public final View i() {
        return getView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        c(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        j();
    }

    @Override
    public void onResume() {
        super.onResume();
        k();
    }

    @Override
    public void onPause() {
        super.onPause();
        l();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        o();
    }

    /** onCreate */
    public void c(Bundle savedInstanceState) {
    }

    /** onStart */
    public void j() {
    }

    /** onResume */
    public void k() {
    }

    /** onPause */
    public void l() {
    }

    /** onDestroy */
    public void o() {
    }
}
