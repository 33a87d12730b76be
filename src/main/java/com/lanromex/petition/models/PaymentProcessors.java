/*
 * Holds one payment processor entry as plain fields with getters and setters: a type id, a
 * settings string, an order value and a backup-only flag, with no validation and Java's zero
 * values until set.
 */
package com.lanromex.petition.models;

public class PaymentProcessors {

	private int processorTypeId;
	private String settings;
	private int preferenceOrder;
	private boolean backupOnly;

	public int getProcessorTypeId() {
		return processorTypeId;
	}

	public void setProcessorTypeId(int processorTypeId) {
		this.processorTypeId = processorTypeId;
	}

	public String getSettings() {
		return settings;
	}

	public void setSettings(String settings) {
		this.settings = settings;
	}

	public int getPreferenceOrder() {
		return preferenceOrder;
	}

	public void setPreferenceOrder(int preferenceOrder) {
		this.preferenceOrder = preferenceOrder;
	}

	public boolean isBackupOnly() {
		return backupOnly;
	}

	public void setBackupOnly(boolean backupOnly) {
		this.backupOnly = backupOnly;
	}

}
