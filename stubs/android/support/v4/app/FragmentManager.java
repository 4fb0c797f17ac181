/*
 * Stand-in for the support library's FragmentManager (shrunk names): a() = beginTransaction,
 * b() = executePendingTransactions. Wraps the platform android.app.FragmentManager.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** executePendingTransactions */
    public boolean b() {
        return manager.executePendingTransactions();
    }

    @Override
    public String toString() {
        return manager.toString();
    }
}
