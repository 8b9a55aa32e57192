/*
 * Runnable that calls notifyUpdate on the shared TransferTaskManager; TransmissionTaskCallback
 * queues it on ioExecutor.
 */
package cn.norvavio.qing.task;

class ManagerStateRunnable implements Runnable {

    final TransmissionTaskCallback owner;

    ManagerStateRunnable(TransmissionTaskCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransferTaskManager.instance.notifyUpdate();
    }

}
