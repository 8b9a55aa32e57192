/*
 * Measures the time left from a fixed budget: remainingMillis subtracts the span between start()
 * and pause(), so a total of 5000 with start at 1000 and pause at 3000 gives 3000.
 */
package cn.norvavio.qing.ui.filelist;

public class CountdownTimer {
	private long startMillis;

	private long totalMillis;

	private long pauseMillis;

	public CountdownTimer(long totalMillis) {
		super();
		this.totalMillis = totalMillis;
	}

	public void start() {
		startMillis = System.currentTimeMillis();
	}

	public void pause() {
		pauseMillis = System.currentTimeMillis();
	}

	public long remainingMillis() {
		return totalMillis - (pauseMillis - startMillis);
	}

}
