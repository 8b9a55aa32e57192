package cn.norvavio.qing.ui.upload;

/**
 * 选择完成事件触发
 */
public interface FileSelectedListener {
    /**
     * 文件选中
     *
     * @param fullName 文件全名
     */
    public void onFileSelected(String fullName);
}
