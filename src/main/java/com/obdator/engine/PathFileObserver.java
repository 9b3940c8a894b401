/*
 * FileObserver that keeps its watched path so subclasses can build event file paths.
 */
package com.obdator.engine;

import android.os.FileObserver;

abstract class PathFileObserver extends FileObserver
{
	String path;
	
	public PathFileObserver(String path)
	{
		super(path);
		this.path = path;
	}
	
	public String getPath()
	{
		return path;
	}
}
