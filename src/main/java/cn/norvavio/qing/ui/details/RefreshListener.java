package cn.norvavio.qing.ui.details;

import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.widget.LoadMoreListener;
import cn.norvavio.qing.widget.pulltorefresh.OnRefreshListener;

class RefreshListener implements LoadMoreListener, OnRefreshListener {

    final DetailsFragment fragment;

    RefreshListener(DetailsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The first pull loads comments; later pulls reload group members for the signed-in user. The
     * list's load-more state is reset right after either load starts.
     */
    @Override
    public void onRefresh() {
        if (fragment.isFirstRefresh) {
            fragment.loadComments();
        } else {
            fragment.loadGroupMembers(fragment.cardInfo.groupId, QingApp.getSession().getUser()
                    .userId);
        }

        fragment.listView.resetLoadMore();
        fragment.listView.setStackFromBottom(false);

        fragment.isFirstRefresh = false;
    }

    @Override
    public void onLoadMore() {
        fragment.loadMoreComments();
    }
}
