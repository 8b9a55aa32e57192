/*
 * Builds the navigation drawer as an expandable list whose section titles are fixed when the view
 * is created and whose children under the groups header come from a background task. onAttach
 * binds the host activity as the listener, onCreateView builds the titles and the adapter, and
 * onActivityCreated gets the task manager and loads the groups. The adapter and this fragment
 * share one groupInfos list, which task results refill in place. The task manager exists only from
 * onActivityCreated on, so a refresh before that submits nothing. The avatar loader lives exactly
 * as long as the view.
 */
package cn.norvavio.qing.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.norvavio.qing.R;
import cn.norvavio.qing.app.BaseFragment;
import cn.norvavio.qing.image.loader.ImageLoader;
import cn.norvavio.qing.task.BackgroundTask;
import cn.norvavio.qing.task.InteractTaskManager;
import cn.norvavio.qing.task.TaskListener;
import cn.norvavio.qing.util.AppPreferences;

import java.util.ArrayList;

/**
 * The drawer: the user row, the sections, and under the groups header the user's groups followed
 * by the create-group row. Taps go to the host's NavigationMenuListener.
 */
public class NavigationMenu extends BaseFragment implements ActionListener, TaskListener {
    /**
     * Set from the host activity in onAttach and cleared again in onDetach.
     */
    NavigationMenuListener listener;
    NavigationMenuAdapter adapter;
    /** The adapter's child list: the groups shown under the groups header. */
    ArrayList groupInfos = new ArrayList();
    private ExpandableListView listView;
    private ImageLoader avatarLoader;
    private InteractTaskManager taskManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that lacks the interface fails here, at attach time, with a message naming
            // the activity.
            listener = (NavigationMenuListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement NavigationMenuListener");
        }
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nav_menu, container, false);
        listView = (ExpandableListView) view.findViewById(R.id.navigation_menu);

        // The titles at the positions NavigationMenuAdapter.POSITION_* name.
        ArrayList sections = new ArrayList();
        // The first title is the user's nickname, read from preferences once each time the view is
        // built.
        sections.add(new AppPreferences(getActivity()).getNickName());
        sections.add(getString(R.string.nav_section_files));
        sections.add(getString(R.string.nav_section_messages));
        sections.add(getString(R.string.nav_section_lightlinks));
        sections.add(getString(R.string.nav_section_transfers));
        sections.add(getString(R.string.nav_section_groups));

        // The loader is created with the view and released in onDestroyView.
        avatarLoader = new ImageLoader();
        avatarLoader.init(getActivity());
        // The adapter gets the same groupInfos instance, so refilling that list and notifying the
        // adapter changes the children without a new adapter.
        adapter = new NavigationMenuAdapter(getActivity(), sections, groupInfos);
        adapter.setAvatarLoader(avatarLoader);
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
        // Null removes the list's built-in expand arrow from the rows.
        listView.setGroupIndicator(null);
        listView.setOnGroupClickListener(new NavGroupClickListener(this));
        listView.setOnChildClickListener(new ChildClickListener(this));
        listView.setOnGroupExpandListener(new GroupExpandListener(this));
        listView.setOnGroupCollapseListener(new GroupCollapseListener(this));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this line taskManager is null, and refresh returns without submitting.
        taskManager = InteractTaskManager.getInstance(this, this);
        if (new AppPreferences(getActivity()).isGroupDefaultExpand()) {
            // GroupExpandListener refreshes the groups.
            listView.expandGroup(NavigationMenuAdapter.POSITION_GROUPS);
        } else {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        avatarLoader.release();
        super.onDestroyView();
    }

    /**
     * Loads the user's groups from the server; the list is replaced when they arrive.
     */
    void refresh() {
        if (taskManager != null) {
            // The key must match the one the task callback checks, or the result never reaches the
            // list.
            taskManager.submit(getActivity(), "task_nav_groups", new GroupListTask(), true);
        }
    }

    /**
     * The groups header's toggle expands or collapses the group list.
     */
    @Override
    public void onItemAction(int position) {
        // The adapter passes the header's group position, and the list view's own expanded state
        // decides which way to toggle it.
        if (listView.isGroupExpanded(position)) {
            listView.collapseGroup(position);
        } else {
            listView.expandGroup(position);
        }
    }

    @Override
    public void onTaskSuccess(String key, BackgroundTask task, Object result) {
    }

    @Override
    public void onTaskFailure(String key, BackgroundTask task, Throwable error, Object result) {
        if ("task_nav_groups".equals(key) && error == null && result != null) {
            // Clearing and refilling keeps the list instance the adapter holds; the result must be
            // an ArrayList, or the cast throws.
            groupInfos.clear();
            groupInfos.addAll((ArrayList) result);
            adapter.notifyDataSetChanged();
        }
    }
}
