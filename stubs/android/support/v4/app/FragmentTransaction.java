/*
 * Stand-in for the support library's FragmentTransaction (shrunk names): a(id, f[, tag]) = add,
 * b(id, f) = replace, a(f) = detach, b(f) = attach, a() = commit, b() = commitAllowingStateLoss. Wraps the platform
 * android.app.FragmentTransaction.
 */
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** add */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** add with tag */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /** replace */
    public FragmentTransaction b(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** detach */
    public FragmentTransaction a(Fragment fragment) {
        transaction.detach(fragment);
        return this;
    }

    /** attach */
    public FragmentTransaction b(Fragment fragment) {
        transaction.attach(fragment);
        return this;
    }

    /** commit */
    public int a() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
