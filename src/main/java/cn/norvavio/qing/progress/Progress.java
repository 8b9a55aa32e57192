/*
 * Holds current and total counts, a scale passed through untouched, and a percentage that update
 * maps into a min to max range.
 */
package cn.norvavio.qing.progress;

public class Progress {
	public long current;
	public long total;
    public float scale;
    public float percent;

    public Progress withPercent(float percent) {
        this.percent = percent;
        return this;
    }

    public Progress(long current, long total, float scale) {
        update(current, total, scale, 0, 100.0f);
    }

    public Progress(long current, long total, float scale, float min, float max) {
        update(current, total, scale, min, max);
    }

    public void update(long current, long total, float scale, float min, float max) {
        this.current = current;
        this.total = total;
        this.scale = scale;
        if (total > 0) {
            // 50 of 200 with range 0..100 gives 25; 300 of 200 gives 150, cut to 100 below. Only
            // the top is clamped, and a total of zero or less yields 0, not min.
            this.percent = min + (current / (float)total) * (max - min);
            if (this.percent >= max) {
                this.percent = max;
            }
        } else {
            this.percent = 0.0f;
        }
    }

}
