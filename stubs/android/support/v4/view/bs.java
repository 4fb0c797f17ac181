/*
 * Stand-in for the support library's page-change listener under its shrunk name
 * android.support.v4.view.bs: a(position, offset, offsetPixels) = onPageScrolled,
 * a_(position) = onPageSelected, b(state) = onPageScrollStateChanged.
 */
package android.support.v4.view;

public interface bs {
    void a(int position, float positionOffset, int positionOffsetPixels);

    void a_(int position);

    void b(int state);
}
