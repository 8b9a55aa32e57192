/*
 * Background request that fetches a cloud file by id through CloudFileCache.openCloudFile and
 * returns the File, posting progress through ProgressThrottle. It keeps the file name and an
 * open-in-place flag alongside, and exposes the flag and the id to whoever handles the result.
 */
package cn.norvavio.qing.ui.transmission.editupload;

import cn.norvavio.qing.api.CloudFileCache;
import cn.norvavio.qing.g.exception.QingException;
import cn.norvavio.qing.app.QingApp;
import cn.norvavio.qing.task.TypedRequest;

import java.io.File;

public class EditUploadTask extends TypedRequest {

    private String fileId;
    private String fileName;
    private boolean openInPlace;
    private ProgressThrottle throttle = new ProgressThrottle(this);

    public EditUploadTask(String fileId, String fileName, boolean openInPlace) {
        this.fileId = fileId;
        this.fileName = fileName;
        this.openInPlace = openInPlace;
    }

    protected File openFile(String... params) throws QingException {
        // The reset makes the first progress report measure speed from zero bytes.
        throttle.reset();
        return CloudFileCache.openCloudFile(QingApp.getSession(), fileId, throttle, 0);
    }

    @Override
    protected Object doInBackground(Object[] objects) throws QingException {
        return openFile((String[])objects);
    }

    public boolean isOpenInPlace() {
        return openInPlace;
    }

    public String getFileId() {
        return fileId;
    }
}
