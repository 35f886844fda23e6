/*
 * Stores all training records as one JSON array under a single SharedPreferences key, read through
 * Gson into a list. Each public method reads the whole list and works on it in memory. Methods
 * that change records write the whole list back with commit, so every call sees the latest saved
 * state and nothing is cached between calls. Records are matched by id for update and removal, and
 * by date for lookup.
 */
package com.aldadex.general.operation.trainingCalendar;

import android.content.SharedPreferences;

import com.aldadex.general.global.Global;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;

public class TrainingCalendarHelper {

    private static final String TRAININGS = "operation_trainings_array";

    private static final Gson gson = new Gson();

    /**
     * Does not check for an existing record on the same date; callers look one up first, as the
     * calendar screen does.
     */
    public static void addTraining(OperationTraining training, Global appState) {
        ArrayList<OperationTraining> trainings = readTrainings(appState);
        trainings.add(training);
        writeTrainings(trainings, appState);
    }

    /**
     * Replaces only the first record with the same id; with no match, the list is written back
     * unchanged.
     */
    public static void updateTraining(OperationTraining training, Global appState) {
        ArrayList<OperationTraining> trainings = readTrainings(appState);
        for (int i = 0; i < trainings.size(); i++) {
            OperationTraining t = trainings.get(i);
            if (t.getId() == training.getId()) {
                trainings.set(i, training);
                break;
            }
        }
        writeTrainings(trainings, appState);
    }

    /**
     * Removes only the first match; an unknown id leaves the stored list as it was, though the
     * list is still rewritten.
     */
    public static void removeTraining(long id, Global appState) {
        ArrayList<OperationTraining> trainings = readTrainings(appState);
        for (int i = 0; i < trainings.size(); i++) {
            OperationTraining t = trainings.get(i);
            if (t.getId() == id) {
                trainings.remove(i);
                break;
            }
        }
        writeTrainings(trainings, appState);
    }

    /**
     * Returns the first record whose Date equals the argument to the millisecond, or null when
     * none does.
     */
    public static OperationTraining getTrainingWithDate(Date date, Global appState) {
        ArrayList<OperationTraining> trainings = readTrainings(appState);
        for (int i = 0; i < trainings.size(); i++) {
            OperationTraining t = trainings.get(i);
            if (t.getDate().equals(date)) {
                return t;
            }
        }
        return null;
    }

    public static ArrayList<OperationTraining> getTrainings(Global appState) {
        return readTrainings(appState);
    }

    /**
     * Without the key, an empty list is returned so callers can iterate over it and add to it
     * without a null check.
     */
    private static ArrayList<OperationTraining> readTrainings(Global appState) {
        SharedPreferences settings = appState.getSharedPreferences();
        ArrayList<OperationTraining> trainings = new ArrayList<OperationTraining>();
        if (settings.contains(TRAININGS)) {
            String string = settings.getString(TRAININGS, "");
            java.lang.reflect.Type listType = new TypeToken<ArrayList<OperationTraining>>() {}.getType();
            trainings = gson.fromJson(string, listType);
        }
        return trainings;
    }

    private static void writeTrainings(ArrayList<OperationTraining> trainings, Global appState) {
        SharedPreferences.Editor editor = appState.getSharedPreferences().edit();
        java.lang.reflect.Type listType = new TypeToken<ArrayList<OperationTraining>>() {}.getType();
        String json = gson.toJson(trainings, listType);
        editor.putString(TRAININGS, json);
        // commit writes synchronously, so a read that follows sees the new list.
        editor.commit();
    }
}
