/*
 * Decides whether a day or a night style should be shown and reports each change once, through
 * LightSensorListener on the handler's thread. start() registers for ambient-light readings and
 * starts a timer. Every five minutes the timer waits for a last known location, computes sunrise
 * and sunset for it, and turns the sensor off at night and back on by day. During the day the
 * light readings choose the style through thresholds; at night, or when ignoreLightSensor is set,
 * the sunrise and sunset result chooses it. Both paths end in setStyleMode, which holds the
 * current style: 0 before the first decision, 1 for day and 2 for night.
 */
package com.norbelix.mobile.lbs.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Arrays;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LightSensorManager implements SensorEventListener {
    private Handler handler;
    /**
     * Sampling period passed to registerListener, which reads a value like this as microseconds,
     * so 10000000 asks for about ten seconds between readings.
     */
    private int sensorDelay = 10000000;
    private Sensor lightSensor;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Starts true so that the first start() registers the sensor before any sunrise and sunset
     * check has run.
     */
    private boolean daytime = true;
    /**
     * Lets swichLightSensor re-register the sensor at dawn only while started; stop() clears it.
     */
    private boolean running = false;
    /**
     * Only setStyleMode changes this value.
     */
    private int styleMode = 0;

    public static interface LightSensorListener {
        public void onLightChanged(boolean noDay);
    }

    public void setListener(LightSensorListener listener) {
        this.listener = listener;
    }

    private LightSensorListener listener;
    private SensorManager sensorManager;

    
    public LightSensorManager(Context appContext, LightSensorListener listener) {
        this.sensorManager = (SensorManager) appContext
                .getSystemService(Context.SENSOR_SERVICE);
        // Bound to the looper of the constructing thread, so listener callbacks run there, and
        // constructing on a thread without a looper throws; the other constructor takes an
        // explicit looper.
        this.handler = new Handler();
        this.listener = listener;
    }
    
    public LightSensorManager(Context appContext, LightSensorListener listener,Looper looper) {
        this.sensorManager = (SensorManager) appContext
                .getSystemService(Context.SENSOR_SERVICE);
        this.handler = new Handler(looper);
        this.listener = listener;
    }
    
    /**
     * When true, the sensor is never registered and the sun position alone decides the style.
     */
    public boolean ignoreLightSensor = false;
    public boolean debug = false;
    /**
     * Registers only when the sensor is not ignored and it is day; a device without a light sensor
     * yields null, and nothing is registered. If registration throws, the sensor is unregistered
     * and cleared so that a later call starts from scratch.
     */
    private void startLightSensor() {
        //只在白天使用传感器
        if (!ignoreLightSensor && daytime) {
            try {
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                if (lightSensor != null) {
                    sensorManager.registerListener(this, lightSensor,
                            this.sensorDelay);
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    // 注册失败时注销传感器
                    if (lightSensor != null) {
                        sensorManager.unregisterListener(this, lightSensor);
                        lightSensor = null;
                    }
                } catch (Exception ex) {
                }

            }
        }
    }
    /**
     * Registers the sensor before scheduling the timer; the first timer run happens at once on the
     * timer thread.
     */
    public void start() {
        LightSensorManager.this.startLightSensor();
        startTimer();
        this.running = true;
    }
    

    /**
     * Reuses the Timer but cancels any earlier task first, so repeated start() calls leave a
     * single periodic task. The task runs immediately and then every 300000 ms, which is five
     * minutes.
     */
    private void startTimer(){
        if (timer == null) {
            timer = new Timer();
        }
        if(timerTask != null){
            timerTask.cancel();
        }
        timerTask = new TimerTask() {
            public final void run() {
                LightSensorManager.this.getTimeByLocation();
            }
        };
        try {
            timer.scheduleAtFixedRate(timerTask, 0, 300000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void stopLightSensor(){
        try {
            if (lightSensor != null) {
                sensorManager.unregisterListener(this, lightSensor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void stop () {
        this.running = false;
        try {
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timer != null) {
                timer.cancel();
                // A cancelled Timer cannot take new tasks, so it is dropped and startTimer creates
                // a fresh one.
                timer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopLightSensor();
        
    }

    /**
     * When the sensor is ignored, daytime stays unchanged and the sensor is left untouched.
     */
    private void swichLightSensor(boolean isDayTime) {
        if (ignoreLightSensor) {
            return;
        }

        // lastDaytime holds the previous daytime value. The sensor is switched only when that value
        // flips.
        boolean lastDaytime = daytime;
        daytime = isDayTime;
        if (daytime != lastDaytime) {
            // At dusk the sensor is unregistered even if the manager is stopped; at dawn it is
            // registered again only while running, so a stopped manager stays off.
            if (!daytime) {
                stopLightSensor();
            } else {
                if(this.running){
                    startLightSensor();
                }
            }
        }
    }

    /**
     * Runs on the timer thread and may block it. While the last location is exactly 0,0, it sleeps
     * one second per try and breaks once count passes 20, so at most 22 sleeps, about 22 seconds.
     * If the location is still 0,0 after that, nothing changes until the next run.
     */
    private void getTimeByLocation() {
        double latitude = 0.0D;
        double longitude = 0.0D;
        int count = 0;
        while (QHLocationClient.LastLocation.latitude == 0.0D
                && QHLocationClient.LastLocation.longitude == 0.0D) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if(count > 20) {
                break;
            }
            count++;
        }
        if (QHLocationClient.LastLocation.latitude != 0.0D
                || QHLocationClient.LastLocation.longitude != 0.0D) {
            latitude = QHLocationClient.LastLocation.latitude;
            longitude = QHLocationClient.LastLocation.longitude;

            Date now = new Date();
            SunriseSunsetCalculator ssc = new SunriseSunsetCalculator(latitude,
                    longitude, now, 0.0D);
            ssc.calculate();
            Log.d("SunriseSunset", "adjust Sunrise:" + ssc.getSunrise()
                    + ",Sunset:" + ssc.getSunset());
            boolean isDayTime = ssc.isDaytime();
            swichLightSensor(isDayTime);

            // In daytime with the sensor in use, the light readings own the style, so the sun
            // result is applied only at night or when the sensor is ignored.
            if(!isDayTime || this.ignoreLightSensor) {
                setStyleMode(isDayTime ? 1 : 2);
            }
                
        }
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        
    }

    /**
     * Does nothing when the style is unchanged, so repeated equal decisions post no callback.
     * noDay is captured as final for the posted Runnable, which runs later on the handler's
     * thread.
     */
    private void setStyleMode(int newStyle) {
        if (styleMode != newStyle) {
            styleMode = newStyle;
            final boolean noDay = styleMode == 2;
            if (listener != null) {
                handler.post(new Runnable() {
                    public final void run() {
                        try {
                            LightSensorManager.this.listener.onLightChanged(noDay);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Example of the thresholds: from style 0, a reading of 80 gives 1 through the 60 rule. A
     * later 50 stays 1 because the middle band keeps any style already set. A reading of 15 then
     * gives 2, and a later 100 still stays 2 until a reading above 140 arrives.
     */
    private void onLightChanged(float[] data) {

        // Missing or empty values, and a first value of -1, are dropped without changing the
        // style.
        if(data == null || data.length <= 0 || data[0] == -1.0F) {
            return;
        }
        float lightValue = data[0];
        int nextStyleMode = this.styleMode; 
        if(this.debug) {
           Log.i("mapView", "light:" + Arrays.toString(data) + ",filter:" + lightValue);
        }

        if(lightValue > 140.0D) {
            nextStyleMode = 1;
        } else if(lightValue < 20.0D) {
               nextStyleMode = 2;
        } else if(this.styleMode != 0){
            nextStyleMode = this.styleMode;
        } else if(lightValue > 60.0D) {
               nextStyleMode = 1;
        } else {
               nextStyleMode = 2;
        }
        setStyleMode(nextStyleMode);
    }

    public void onSensorChanged(SensorEvent event) {
        // Only events whose sensor type is 5 are handled; exceptions from the decision are printed
        // so they do not escape into the sensor callback.
        if (event.sensor.getType() == 5)
            try {
                this.onLightChanged(event.values);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

}
