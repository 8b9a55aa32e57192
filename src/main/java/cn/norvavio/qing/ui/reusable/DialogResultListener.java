package cn.norvavio.qing.ui.reusable;

/**
 * Implemented by ConfirmDialog's parent fragment, or by its activity when it has no parent.
 */
public interface DialogResultListener {

    /**
     * user has selected (confirmed) the dialog
     *
     * @param operationType specified type when create dialog instance,
     * see {@link ConfirmDialog#newInstance(String, String, boolean, int)}
     *
     */
    void onResult(int operationType);
}
