/*
 * Runnable that calls notifyFinish on the shared TransferTaskManager; TransmissionTaskCallback
 * queues it on ioExecutor.
 */
package cn.norvavio.qing.task;

class ManagerFlushRunnable implements Runnable {

    final TransmissionTaskCallback owner;

    ManagerFlushRunnable(TransmissionTaskCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TransferTaskManager.instance.notifyFinish();
    }
}
