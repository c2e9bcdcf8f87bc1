/*
 * Base for the plugin SDK classes that SDKWrapper drives. init stores the host Activity so
 * subclasses can reach it through mainActive or getContext. classPath holds the path string that
 * the wrapper sets and reads back. Every lifecycle callback forwards to the SDKInterface default
 * method, so a subclass overrides only the hooks it needs.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cocos.service.SDKWrapper;

public abstract class SDKClass implements SDKWrapper.SDKInterface {
    /**
     * Null until init runs, so subclasses must not use it earlier.
     */
    protected Activity mainActive = null;
    /**
     * Public and mutable, so both setClassPath and direct assignment change what getClassPath
     * returns.
     */
    public String classPath = null;

    @Override
    public void init(Activity activity) {
        // Subclasses that override init must call super.init first so that mainActive is set
        // before they use it, as AppFlverSdk does.
        this.mainActive = activity;
    }

    @Override
    public String getClassPath() {
        return classPath;
    }

    @Override
    public void setClassPath(String path) {
        classPath = path;
    }

    public Activity getContext() {
        return this.mainActive;
    }

    @Override
    public void onBackPressed() {
        // The interface-super calls keep the default behaviour, and a subclass override can still
        // chain to it through super.
        SDKWrapper.SDKInterface.super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.SDKInterface.super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        SDKWrapper.SDKInterface.super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.SDKInterface.super.onLowMemory();
    }

    @Override
    public void onRestart() {
        SDKWrapper.SDKInterface.super.onRestart();
    }

    @Override
    public void onResume() {
        SDKWrapper.SDKInterface.super.onResume();
    }

    @Override
    public void onStop() {
        SDKWrapper.SDKInterface.super.onStop();
    }

    @Override
    public void onPause() {
        SDKWrapper.SDKInterface.super.onPause();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKWrapper.SDKInterface.super.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        SDKWrapper.SDKInterface.super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.SDKInterface.super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SDKWrapper.SDKInterface.super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart() {
        SDKWrapper.SDKInterface.super.onStart();
    }
}
