package com.obdator.engine.common;

/**
 * One running process: id, owner and the packages it hosts.
 */
public final class ProcessInfo {

	private final int pid;
	private final int uid;
	private final String processName;
	private final String[] packageList;

	ProcessInfo(int pid, int uid, String processName, String[] packageList) {
		this.pid = pid;
		this.uid = uid;
		this.processName = processName;
		this.packageList = packageList != null ? packageList : new String[0];
	}

	public int getPid() {
		return pid;
	}

	public int getUid() {
		return uid;
	}

	public String getProcessName() {
		return processName;
	}

	public String[] getPackageList() {
		return packageList;
	}
}
