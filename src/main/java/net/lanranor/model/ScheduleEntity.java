package net.lanranor.model;

/**
 * Entity with a time span and a reminder flag. Dates are in milliseconds; the database stores
 * seconds and the subclasses convert when reading.
 */
public class ScheduleEntity extends Entity {

	/**
	 * Store milliseconds here: 1,500,000,000 s from the database becomes 1,500,000,000,000 ms,
	 * which only fits in a long.
	 */
	private long startDate;
	private long endDate;
	private boolean alarm;

	public ScheduleEntity(String entity) {
		super(entity);
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	/**
	 * Named get, not is, so Kotlin callers see the property as alarm.
	 */
	public boolean getAlarm() {
		return alarm;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}
}
