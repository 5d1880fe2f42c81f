package com.telrivio.library.application;

import android.app.Application;

import org.xutils.x;

public class BaseApplication extends Application {
	private float density;

	@Override
	public void onCreate() {
		super.onCreate();
		// xUtils 3 (x.http()) must be initialised before its first request.
		x.Ext.init(this);
	}

	public void setDensity(float density) {
		this.density = density;
	}

	public float getDensity() {
		return density;
	}
}
