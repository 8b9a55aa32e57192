package cn.norvavio.qing.ui.lightlink;

// 列表拉取方向，分别为向上拉取（加载更多）与向下拉取（刷新）
public enum PullDirection
{
    /**
     * UP_PULL appends the page at lastOffset plus 10. DOWN_PULL replaces the list starting at
     * offset 0.
     */
    UP_PULL,    // 向上拉
    DOWN_PULL   // 向下拉
}
