/*
 * Applies a finished contact load on the UI thread: with contacts it sets them on the adapter,
 * hides the invite panel and asks ContactsFragment for search and create buttons; with none it
 * shows the invite panel and turns every button off, which hides the bar. The tab index passed is
 * 0 for the ALL filter and 1 otherwise, so updateBottomButtons only acts if that tab is current. 8
 * and 0 are the View.GONE and View.VISIBLE values.
 */
package com.zalrano.lion.contacts;

class ContactsUpdateRunnable implements Runnable {
                        final LoadContactsTask2 task;
                        ContactsUpdateRunnable(LoadContactsTask2 task){
                            super();
                            this.task = task;
                        }
                        @Override
                        public void run() {
                if (task.fragment.contacts.size() > 0) {
                    if (task.fragment.contactAdapter != null) {
                        task.fragment.contactAdapter.setContacts(task.fragment.contacts);
                    }
                    task.fragment.inviteWrapper.setVisibility(8);
                    if (task.fragment.childFragment != null) {
                        ((ContactsFragment) task.fragment.childFragment).updateBottomButtons(
                                task.fragment.getFilterType() == ContactTab.ALL ? 0 : 1,
                                true, true, false);
                    }
                } else {
                    task.fragment.inviteWrapper.setVisibility(0);
                    if (task.fragment.childFragment != null) {
                        ((ContactsFragment) task.fragment.childFragment).updateBottomButtons(
                                task.fragment.getFilterType() == ContactTab.ALL ? 0 : 1,
                                false, false, false);
                    }
                }
            }
}
