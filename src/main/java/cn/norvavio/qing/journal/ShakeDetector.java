/*
 * Detects shakes from accelerometer readings and reports them through ShakeListener. start
 * registers this object at game rate and stop unregisters it, so the two calls should be paired;
 * both do nothing when the device has no accelerometer. Each reading first goes through
 * applyLowPass, which splits gravity from linear acceleration. onSensorChanged then measures how
 * fast the size of the linear acceleration changes between samples taken more than 100 ms apart.
 * It counts the fast changes until enough arrive to fire onShake.
 */
package cn.norvavio.qing.journal;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 利用加速度变化检测摇晃
 * 
 * 对外的方法：
 * 
 * 1.构造方法。需要context来获取传感器服务
 * 
 * 2.start stop.配对使用
 * 
 * 3.setListener.检测到摇晃时调用listener.onShake()
 */
public class ShakeDetector implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private long lastUpdateTime = 0;
    private long lastMotionTime = 0;
    private long lastShakeTime = 0;
    private int shakeCount = 0;
    private ShakeListener listener;

    /**
     * Running gravity estimate, starting at zero, so the first readings are mostly counted as
     * linear acceleration until the filter settles.
     */
    private float[] gravity = new float[] { 0, 0, 0 };
    private float[] linearAcceleration = new float[] { 0, 0, 0 };
    /**
     * Linear acceleration at the last sample that passed the 100 ms gate; the next change is
     * measured against it.
     */
    private float[] lastAcceleration = new float[] { 0, 0, 0 };

    public ShakeDetector(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        } else {
            // A missing sensor service fails construction, while a missing accelerometer only
            // makes start and stop no-ops.
            throw new UnsupportedOperationException("Sensors not supported");
        }
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void stop() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (Sensor.TYPE_ACCELEROMETER == event.sensor.getType()) {
            applyLowPass(event.values);
            long currentTime = System.currentTimeMillis();
            // After 3 s with no fast change, the partial count is dropped, so the three counted
            // changes must come close together.
            if (currentTime - lastMotionTime > 3000) {
                shakeCount = 0;
            }
            long timeInterval = currentTime - lastUpdateTime;
            // Readings less than 100 ms after the last measured sample are skipped for measurement
            // but still update the gravity filter above.
            if (timeInterval > 100) {
                float energy = linearAcceleration[0] * linearAcceleration[0]
                        + linearAcceleration[1] * linearAcceleration[1]
                        + linearAcceleration[2] * linearAcceleration[2];
                float lastEnergy = lastAcceleration[0] * lastAcceleration[0]
                        + lastAcceleration[1] * lastAcceleration[1]
                        + lastAcceleration[2] * lastAcceleration[2];
                double changes = Math.sqrt(energy)
                        - Math.sqrt(lastEnergy);
                // The change in magnitude is scaled to units per second; for example, going from
                // 2.0 to 14.0 over 110 ms gives 12 / 110 * 1000 ≈ 109, which is above 100 and
                // counts.
                double speed = Math.abs(changes) / timeInterval * 1000.0;
                if (speed > 100) {
                    shakeCount++;
                    // Three counted changes fire onShake, but at most once per 2 s. Inside that
                    // window the count keeps growing, so the next fast change after the window
                    // fires at once.
                    if (shakeCount >= 3 && currentTime - lastShakeTime > 2000) {
                        lastShakeTime = currentTime;
                        shakeCount = 0;
                        if (listener != null) {
                            listener.onShake();
                        }
                    }
                    // Only fast changes refresh the motion time that keeps the count alive.
                    lastMotionTime = currentTime;
                }
                // The baseline moves on every measured sample, fast or not.
                lastUpdateTime = currentTime;
                lastAcceleration[0] = linearAcceleration[0];
                lastAcceleration[1] = linearAcceleration[1];
                lastAcceleration[2] = linearAcceleration[2];
            }
        }
    }

    // Low-pass filter isolates gravity; the remainder is linear acceleration
    private void applyLowPass(float[] values) {
        // Each axis keeps 0.8 of its old gravity value and adds about 0.2 of the new reading, so
        // gravity follows slow changes and linear acceleration keeps the quick ones.
        gravity[0] = gravity[0] * 0.8f + values[0] * 0.19999999f;
        gravity[1] = gravity[1] * 0.8f + values[1] * 0.19999999f;
        gravity[2] = gravity[2] * 0.8f + values[2] * 0.19999999f;
        linearAcceleration[0] = values[0] - gravity[0];
        linearAcceleration[1] = values[1] - gravity[1];
        linearAcceleration[2] = values[2] - gravity[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
