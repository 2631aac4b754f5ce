package com.example.ndkapp;

public interface TaskCompleted {
    // Define data you like to return from AysncTask
    void onTaskCompleted(String str, String id);
}
