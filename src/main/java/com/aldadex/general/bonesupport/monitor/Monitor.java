/*
 * Tracks the elapsed seconds of the step sequence, maps them to the current step and pushes
 * changes to a single listener. A Counter thread drives it through start or setCurrentTimeSeconds,
 * then calls increaseCount once per second. Each tick may fire onStateChanged and a toast, reports
 * the seconds left in the step and, at stepDone, stops the count thread and resets. The start time
 * is persisted in shared preferences under one key so that a later Counter can resume.
 */
package com.aldadex.general.bonesupport.monitor;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.aldadex.general.bonesupport.helper.BSHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.LogHelper;

import java.util.ArrayList;

import org.joda.time.LocalDateTime;

public class Monitor {

    private String TAG = "Monitor";
    /**
     * -1 means not started; steps are found by comparing this value with cumulative durations.
     */
    private long currentTimeSeconds;
    private boolean counterIsRunning;
    /**
     * Set once stepDone is reached; reset does not clear it, only setDone does.
     */
    private boolean done;
    private ArrayList<Listener> listeners;
    private Global appState;
    private STEP currentStep;
    private String DATE_TAG = "bonesupport_timer_start_time";

    public Monitor(Global appState) {
        done = false;
        this.appState = appState;
        currentTimeSeconds = -1;
        listeners = new ArrayList<Listener>();
        currentStep = STEP.stepUndefined;
        counterIsRunning = false;
    }

    /**
     * Also drops every listener and the stored start date.
     */
    public synchronized void reset() {
        LogHelper.debug(TAG, "reset()");
        currentTimeSeconds = -1;
        listeners = new ArrayList<Listener>();
        currentStep = STEP.stepUndefined;
        counterIsRunning = false;
        removeStartDate();
    }

    /**
     * Sets the count to 0 without updating currentStep, which keeps its value until the first
     * increaseCount.
     */
    public synchronized void start() {
        currentTimeSeconds = 0;
    }

    /**
     * Used when resuming: the step is derived from the seconds so that the following increaseCount
     * reports a change only if a boundary is crossed.
     */
    public synchronized void setCurrentTimeSeconds(long seconds) {
        currentTimeSeconds = seconds;
        currentStep = getCurrentStepFromSeconds(currentTimeSeconds);
    }

    public synchronized void increaseCount() {

        currentTimeSeconds++;

        LogHelper.debug(TAG, "countThread, increaseCount, currentTimeSeconds: " + currentTimeSeconds);

        STEP prevState = currentStep;
        final STEP newState = updateCurrentState();

        LogHelper.debug(TAG, "countThread, increaseCount, oldStep: " + prevState + ", newStep: " + newState + ", currentTimeSeconds: " + currentTimeSeconds);
        // Listeners receive the new step. The toast is posted to the main looper because this runs
        // on the counter thread and a Toast needs a Looper.
        if(prevState.id != newState.id) {
            for (Listener listener : listeners) {
                listener.onStateChanged(currentStep);
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(appState, "New step: " + newState.title, Toast.LENGTH_LONG).show();
                }
            });
        }

        long currentStepSeconds = getCurrentStepSeconds();

        for(Listener listener: listeners) {
            listener.onCountUpReceived(currentStepSeconds);
        }

        // Reaching stepDone ends counting; setCounterRunning(false) then calls reset, which also
        // removes the listeners and the stored date.
        if(newState == STEP.stepDone) {
            appState.stopCountThread();
            setCounterRunning(false);
        }
    }

    /**
     * Returns the seconds left in the current step, whose end is the sum of the durations of
     * entries 0 through its id. Example: at 7 s in stepMixWait (id 1) the sum is 10, giving 3.
     */
    public synchronized long getCurrentStepSeconds() {

        LogHelper.debug(TAG, "getCurrentStepSeconds, currentTimeSeconds: " + currentTimeSeconds + ", sumList: " + sumList(BSHelper.stepList, currentStep.id + 1));

        if(currentTimeSeconds < 0) {
            return 0;
        } else {
            return -(currentTimeSeconds - sumList(BSHelper.stepList, currentStep.id + 1));
        }
    }

    /**
     * Thresholds are cumulative step ends: with 5-second steps, 0–4 is Mix, 5–9 MixWait, and so on
     * up to 25–29 MoldWait; 30 or more is Done.
     */
    public synchronized STEP updateCurrentState() {

        LogHelper.debug(TAG, "updateCurrentState, currentTimeSeconds: " + currentTimeSeconds);

        if(currentTimeSeconds < 0) {
            currentStep = STEP.stepUndefined;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 1)) {
            currentStep = STEP.stepMix;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 2)) {
            currentStep = STEP.stepMixWait;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 3)) {
            currentStep = STEP.stepInject;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 4)) {
            currentStep = STEP.stepInjectWait;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 5)) {
            currentStep = STEP.stepMold;
        } else if(currentTimeSeconds < sumList(BSHelper.stepList, 6)) {
            currentStep = STEP.stepMoldWait;
        } else {
            currentStep = STEP.stepDone;
            done = true;
        }

        return currentStep;
    }

    /**
     * Same mapping as updateCurrentState, but it changes no field.
     */
    private synchronized STEP getCurrentStepFromSeconds(long seconds) {

        if(seconds < 0) {
            return STEP.stepUndefined;
        } else if(seconds < sumList(BSHelper.stepList, 1)) {
            return STEP.stepMix;
        } else if(seconds < sumList(BSHelper.stepList, 2)) {
            return STEP.stepMixWait;
        } else if(seconds < sumList(BSHelper.stepList, 3)) {
            return STEP.stepInject;
        } else if(seconds < sumList(BSHelper.stepList, 4)) {
            return STEP.stepInjectWait;
        } else if(seconds < sumList(BSHelper.stepList, 5)) {
            return STEP.stepMold;
        } else if(seconds < sumList(BSHelper.stepList, 6)) {
            return STEP.stepMoldWait;
        } else {
            return STEP.stepDone;
        }
    }

    /**
     * Clears the list first, so at most one listener is registered at a time.
     */
    public synchronized void registerListener(Listener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public synchronized void removeListeners() {
        listeners.clear();
    }

    /**
     * Sums the durations of the first maxPos entries; 0 gives 0, and a maxPos above the list size
     * throws IndexOutOfBoundsException.
     */
    private synchronized int sumList(ArrayList<STEP> list, int maxPos) {
        int sum = 0;

        for(int i = 0; i < maxPos; i++) {
            sum += list.get(i).durationInSec;
        }

        return sum;
    }

    /**
     * Relies on ids matching list positions: stepDone yields stepUndefined, and stepUndefined (id
     * -1) yields stepMix.
     */
    public synchronized STEP getNextStateFromStep(STEP fromStep) {
        if(fromStep.id + 1 < BSHelper.stepList.size()) {
            return BSHelper.stepList.get(fromStep.id + 1);
        }

        return STEP.stepUndefined;
    }

    public synchronized STEP getCurrentState() {
        return currentStep;
    }

    /**
     * true sends a count of 0 to the listeners; false resets all state through reset.
     */
    public synchronized void setCounterRunning(boolean running) {
        counterIsRunning = running;

        if(counterIsRunning == false) {
            reset();
        } else {

            for(Listener listener: listeners) {
                listener.onCountUpReceived((long)0);
            }
        }
    }

    public synchronized boolean counterIsRunning() {
        return counterIsRunning;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public synchronized void addStartDate(LocalDateTime date) {

        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(DATE_TAG, date.toDate().getTime());
        // commit writes synchronously, so the value is stored before the method returns.
        editor.commit();
    }

    /**
     * When nothing is stored, the default 0 gives the epoch instant, which Counter treats as a
     * finished run.
     */
    public synchronized LocalDateTime getStartDate() {
        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        return new LocalDateTime(sharedPreferences.getLong(DATE_TAG, 0));
    }

    public synchronized void removeStartDate() {

        SharedPreferences sharedPreferences = appState.getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(DATE_TAG);
        editor.commit();
    }

    /**
     * Each id equals the step's position in BSHelper.stepList and durations are in seconds.
     * stepUndefined is outside the list, with id -1 and no duration.
     */
    public enum STEP {

        stepMix(0, "Mix", 5, 0xFF80B06F),
        stepMixWait(1, "Wait", 5, 0xFF7FB16C),
        stepInject(2, "Inject", 5, 0xFF75ACB1),
        stepInjectWait(3, "Wait", 5, 0xFF3BA3D9),
        stepMold(4, "Mold", 5, 0xFF3370B3),
        stepMoldWait(5, "Wait", 5, 0xFF344895),
        stepDone(6, "Drilling", 5, 0xFF33308B),
        stepUndefined(-1, "Not started", 0, 0xFF80B06F);

        public int id;
        public String title;
        public int durationInSec;
        public STEP currentStep;
        public int color;

        STEP(int id, String title, int durationSec, int color) {
            this.id = id;
            this.title = title;
            this.durationInSec = durationSec;
            this.color = color;
        }
    }

    /**
     * Callbacks run on whichever thread calls increaseCount or setCounterRunning, not necessarily
     * the UI thread.
     */
    public interface Listener {
        void onCountUpReceived(long seconds);
        void onStateChanged(STEP state);
    }

}
