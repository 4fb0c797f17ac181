/*
 * Tab screen that lists conversation threads from the engine's ContactManager, with a search box,
 * a long-press multi-select delete mode and a menu whose first entry deletes the listed threads.
 * threads holds the current list; refreshList or ThreadFilter replaces it, and the adapter reads
 * it directly. Between onStart and onStop the fragment is registered as a message listener, and
 * each refreshing callback just posts a refresh runnable through runOnUiThread.
 */
package com.zalrano.lion.message;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.hitalkphone.hitalk.R;
import com.tormerio.log.Logger2;
import com.zalrano.lion.BaseTabFragment;
import com.zalrano.lion.MainActivity;
import com.belrino.tiger.api.ConversationInfo;
import com.belrino.tiger.api.ContactManager;
import com.belrino.tiger.api.HistoryItem;
import com.belrino.tiger.api.Message2;
import com.belrino.tiger.api.MessageListener;
import com.belrino.tiger.api.MessageStatus;
import com.belrino.tiger.api.PhoneEngine;

import java.util.ArrayList;
import java.util.HashSet;

public class MessageThreadFragment extends BaseTabFragment
        implements View.OnClickListener, MessageListener {
  /**
   * Threads currently shown: the full list or a search result, depending on the search text at the
   * last refresh or filter.
   */
  ArrayList threads;
  /**
   * Threads picked in multi-select mode; ThreadLongClickListener clears and seeds it, and the
   * adapter toggles entries.
   */
  HashSet selectedThreads;
  ContactManager threadManager;
  ListView listView;
  MessageThreadAdapter adapter;
  RelativeLayout multiDeleteBar;
  RelativeLayout searchArea;
  EditText searchBox;
  ImageView searchBoxLine;

  /**
   * Does nothing until onCreateView has set threadManager; a missing search box counts as an empty
   * query and loads the full list. The list view is hidden when there are no threads.
   */
  final void refreshList() {
    if (threadManager != null) {
      String searchText = searchBox == null ? "" : searchBox.getText().toString();
      if (TextUtils.isEmpty(searchText)) {
        threads = threadManager.getContacts(false);
      } else {
        threads = threadManager.searchContacts(searchText);
      }
      if (listView != null) {
        if (threads.size() > 0) {
          listView.setVisibility(View.VISIBLE);
        } else {
          listView.setVisibility(View.GONE);
        }
      }
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * hideSoftInputFromWindow is given the search box's window token (nothing has focus once it is cleared).
   */
  final void hideSoftKeyboard() {
    searchBox.clearFocus();

    //hide keyboard
    InputMethodManager inputManager =
            (InputMethodManager) b().getSystemService(Context.INPUT_METHOD_SERVICE);
    if (inputManager != null) {
      inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(),
              InputMethodManager.HIDE_IMPLICIT_ONLY);
    } else {
      Logger2.error("hideSoftKeyboard fail");
    }
  }

  /**
   * Reloads the list when the tab appears, then empties and unfocuses the search box.
   */
  @Override
  public void onTabShown() {
    super.onTabShown();
    refreshList();

    if (searchBox != null) {
      searchBox.setText("");
      searchBox.clearFocus();
    }
  }

  /**
   * Leaving the tab drops selection mode, hides the search area and unregisters the delete
   * listener, so the next visit starts in plain list mode.
   */
  @Override public void onTabHidden() {
    super.onTabHidden();
    //clear state
    if (adapter != null) {
      adapter.setMultiSelectMode(false);
    }
    if (searchArea != null) {
      searchArea.setVisibility(View.GONE);
    }
    if (this.b() != null && this.b() instanceof MainActivity) {
      ((MainActivity) this.b()).clearDeleteListener( this);
    }
    refreshList();
  }

  @Override public View onCreateView(LayoutInflater mInflater, ViewGroup container,
                                   Bundle savedInstanceState) {
    View view = mInflater.inflate(R.layout.activity_message_thread, container, false);

    // This one InputMethodManager is shared by the search open, close and editor-action listeners.
    InputMethodManager inputManager =
            (InputMethodManager) b().getSystemService(Context.INPUT_METHOD_SERVICE);

    searchArea = (RelativeLayout) view.findViewById(R.id.message_thread_search_area);
    searchBox = (EditText) view.findViewById(R.id.message_thread_search_box);
    searchBox.setOnEditorActionListener(new SearchEditorActionListener(this, inputManager));
    searchBox.addTextChangedListener(new SearchTextWatcher(this));
    searchBoxLine = (ImageView) view.findViewById(R.id.message_thread_search_box_line);

    //set focus change listener to change background
    searchBox.setOnFocusChangeListener(new SearchFocusChangeListener(this));
    searchBoxLine.clearFocus();

    ImageView openSearchButton = (ImageView) view.findViewById(R.id.bottom_btn_search);
    openSearchButton.setOnClickListener(new SearchOpenClickListener(this, inputManager));
    ImageView closeSearchButton = (ImageView) view.findViewById(R.id.message_search_back_button);
    closeSearchButton.setOnClickListener(new SearchCloseClickListener(this, inputManager));

    // The first load ignores search text; later loads go through refreshList.
    threadManager = PhoneEngine.getInstance().getContactManager();
    threads = threadManager.getContacts(false);

    selectedThreads = new HashSet<HistoryItem>();
    adapter = new MessageThreadAdapter(this, b());

    listView = (ListView) view.findViewById(R.id.massage_message_thread);
    if (threads.size() > 0) {
      listView.setVisibility(View.VISIBLE);
    } else {
      listView.setVisibility(View.GONE);
    }
    listView.setAdapter(adapter);
    // The adapter is also the item click handler, so a tap toggles selection or opens a chat
    // depending on its mode.
    listView.setOnItemClickListener(adapter);
    listView.setOnItemLongClickListener(new ThreadLongClickListener(this));

    ImageView newMessageButton = (ImageView) view.findViewById(R.id.message_thread_new_messsage_button);
    newMessageButton.setOnClickListener(new NewMessageClickListener(this));

    ImageView moreButton = (ImageView) view.findViewById(R.id.message_thread_more_button);
    moreButton.setOnClickListener(new MoreButtonClickListener2(this));

    multiDeleteBar = (RelativeLayout) view.findViewById(R.id.message_thread_multi_delete_bottom_bar);
    multiDeleteBar.setOnClickListener(new MultiDeleteClickListener(this));

    return view;
  }

  /**
   * The callbacks below that refresh do it on the UI thread via runOnUiThread; onMessageUpdated
   * does nothing.
   */
  @Override public void onMessageStatusChanged(long id, MessageStatus status) {
    b().runOnUiThread(new RefreshOnUnreadChangedRunnable(this));
  }

  @Override public void onMessageUpdated(long id, Message2 m) {
  }

  @Override public void onMessagesLoaded(ArrayList conversations) {
    b().runOnUiThread(new RefreshOnThreadsLoadedRunnable(this));
  }

  /**
   * Posts a refresh and always answers false.
   */
  @Override public boolean shouldSync(ConversationInfo conversation) {
    b().runOnUiThread(new RefreshOnMessageAddedRunnable(this));
    return false;
  }

  @Override public void onSyncFinished(ConversationInfo conversation) {
    b().runOnUiThread(new RefreshOnMessageUpdatedRunnable(this));
  }

  @Override
  public void onTabSelected() {
    super.onTabSelected();
  }

  /**
   * Registration here pairs with removal in onStop, and the refresh picks up changes made while
   * the fragment was stopped.
   */
  @Override
  public void onStart() {
    super.onStart();
    threadManager.addListener(this);
    refreshList();
  }

  @Override
  public void onStop() {
    threadManager.removeListener(this);
    super.onStop();
  }

  /**
   * ThreadLongClickListener registers the fragment as MainActivity's delete listener; this handler
   * only leaves multi-select mode and unregisters itself, deleting nothing.
   */
  @Override public void onClick(View v) {
    adapter.setMultiSelectMode(false);
    ((MainActivity) this.b()).clearDeleteListener( this);
  }
}
