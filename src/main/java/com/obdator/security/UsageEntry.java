/*
 * Holds one battery usage record: name, PowerComponent source, amount, uid, four time figures and
 * three percentages starting at zero. compareTo orders by amount, largest first.
 */
package com.obdator.security;

public class UsageEntry implements Comparable {
	String name;
	PowerComponent source;
	double amount;
	int uid;
	private long foregroundTime;
	private long backgroundTime;
	private long idleTime;
	private long totalTime;
	double percentA;
	double percentB;
	double percentC;

	@Override
	public int compareTo(Object arg0) {
		/*
		 * Sorts by amount, largest first.
		 */
		return this.compareAmount((UsageEntry) arg0);
	}

	/**
	 * Argument order: total time comes before the foreground, background and idle times.
	 */
	UsageEntry(String name, PowerComponent source, double batteryAmount, long totalTime, long foregroundTimeint, long backgroundTime, long idleTime, int uid) {
		this.name = name;
		this.source = source;
		this.amount = batteryAmount;
		this.uid = uid;
		this.foregroundTime = foregroundTimeint;
		this.backgroundTime = backgroundTime;
		this.idleTime = idleTime;
		this.totalTime = totalTime;

		this.percentA = 0;
		this.percentB = 0;
		this.percentC = 0;
	}

	public int compareAmount(UsageEntry arg0) {
		/*
		 * Returns 1 if the argument's amount is larger, -1 if it is smaller,
		 * 0 if they are equal.
		 */
		double difference = arg0.amount - this.amount;
		// Example: this amount 2.5 and argument 4.0 give difference 1.5 and result 1, so the
		// argument sorts first.
		int differenceInt = 0;
		if (difference > 0) {
			differenceInt = 1;
		} else if (difference < 0) {
			differenceInt = -1;
		} else {
			differenceInt = 0;
		}
		return differenceInt;
	}
}
