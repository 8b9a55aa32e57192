/*
 * Handles progress callbacks for one upload: marks the task as begun, computes a transfer rate,
 * posts a Progress to the owning UploadAsyncTask and stores it on the task. allow returns false
 * once the owner is cancelled.
 */
package cn.norvavio.qing.ui.transmission.upload;

import cn.norvavio.qing.api.Throttle;
import cn.norvavio.qing.progress.Progress;
import cn.norvavio.qing.task.RequestState;

class UploadProgressListener extends Throttle
{

	public UploadProgressListener(UploadAsyncTask task)
	{
	    owner = task;
	    reset();
	}

	public void reset(){
		lastBytes = 0;
	}
	
	@Override
	public boolean allow(long bytes, long total)
	{
		owner.task.state = RequestState.RequestState_begin;
	    //计算速率
	    long bytesDelta = bytes - lastBytes;
	    // Rate is bytes per second over the interval from getIntervalMillis: 64000 bytes in 500 ms
	    // gives 128000; with no elapsed time the rate stays 0.
	    long delta = getIntervalMillis();
	    float rate = 0;
	    if(delta > 0)
	        rate = ((float)bytesDelta * 1000F) / (float)delta;
	    lastBytes = bytes;
	    Progress p = new Progress(bytes, total, rate);
	    owner.postResult(new Progress[] {
	        p
	    });
	    owner.task.info = p;
	    boolean  allow = !owner.isCancelled();
	    return allow;
	}
	
    private long lastBytes;
    final UploadAsyncTask owner;

}
